/*
 * Shows the selected profile's plotted functions as a vertical RecyclerView list instead of a
 * grid, together with an ad banner in the containers view. createFillView copies the result of
 * getPlotList into list and hands it to QuickListRecyclerViewAdapter together with a selection
 * callback, then adds the banner. resetView later refills that same list. Outside edit mode a tap
 * runs the item's executeOnClick and a long press runs its executeOnLongClick.
 */
package cu.obtetia.qvacall.coveretecsa.UI.quick.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.AdsManager;
import cu.obtetia.qvacall.coveretecsa.UI.quick.adapters.QuickListRecyclerViewAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.quick.listeners.OnNewOptionSelected;
import cu.obtetia.qvacall.coveretecsa.UI.quick.managers.ProfilesManager;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;

import java.util.ArrayList;
import java.util.List;

public class ListQuickFragment extends AbstractQuickFragment {

    private LinearLayout layout1, layout2, layout3, layout4, layout5, layout6;
    private RecyclerView recyclerView;
    QuickListRecyclerViewAdapter adapter;
    private List<QuickModel> list;
    PublisherAdView mAdView;

    @Override
    public View createFillView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_quick2_list,container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Copying into a new ArrayList gives the fragment its own list, which it can clear and
        // refill without touching the collection getPlotList returned.
        list = new ArrayList<QuickModel>(getPlotList(ProfilesManager.getSelectProfile().getFunctions()));
        // In edit mode both action callbacks do nothing. OnEditBeginItemSelected is empty in every
        // mode.
        adapter = new QuickListRecyclerViewAdapter(getActivity(), this, 0, list, new OnNewOptionSelected() {
            @Override
            public void OnEditEndItemSelected(int position, QuickModel quickModel) {
                if (!isEditmode()) {
                    quickModel.executeOnClick(getActivity());
                }
            }


            @Override
            public void OnEditBeginItemSelected(int position) {

            }

            @Override
            public void OnEditModeLongPress(QuickModel quickModel) {
                if (!isEditmode()) {
                    quickModel.executeOnLongClick(getActivity());
                }
            }
        });
        recyclerView.setAdapter(adapter);

        LinearLayout container2 = (LinearLayout) v.findViewById(R.id.containers);
        mAdView = (PublisherAdView) v.findViewById(R.id.adView);
        // The PublisherAdView found by id is replaced by the banner AdsManager creates in
        // container2.
        mAdView = AdsManager.createPublishedBannerAds(getActivity(), container2, 0, AdSize.BANNER);

        return v;
    }

    /**
     * Calls getPlotList again for the selected profile, refills the list the adapter received in
     * createFillView and asks the adapter to rebind it.
     */
    @Override
    public void resetView() {

        // Clearing first means no entry from the previous profile survives. If getPlotList returns
        // nothing, the list is left empty.
        list.clear();
        list.addAll(getPlotList(ProfilesManager.getSelectProfile().getFunctions()));
        adapter.notifyDataSetChanged();
    }

}
