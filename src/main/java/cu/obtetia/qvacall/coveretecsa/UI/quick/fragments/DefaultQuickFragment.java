/*
 * Builds the default quick-action grid of fragment_quick2 from the selected profile's functions:
 * up to 14 items in six rows. Each item uses its model's own background drawable and an icon
 * tinted with ThemeManager's text-on-primary color. createFillView inflates the root into the
 * inherited v and calls IniPortrait, which caches the rows, sets up the vote banner and shows or
 * hides the metter view by edit mode. IniPortrait then calls refreshView to add the ad banner,
 * register the background listener and fill the rows through getViewbyEnum. resetView clears the
 * rows and refills them through refreshView.
 */
package cu.obtetia.qvacall.coveretecsa.UI.quick.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.AdsManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.quick.managers.ProfilesManager;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaImageView;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaTextView;

public class DefaultQuickFragment extends AbstractQuickFragment {
    /**
     * Row containers cached by IniPortrait. resetView needs them to be set, so it must not run
     * before createFillView.
     */
    private LinearLayout layout1, layout2, layout3, layout4, layout5, layout6;
    private PublisherAdView mAdView;

    @Override
    public View createFillView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

        // v must be set before IniPortrait, which reads every child view through it.
        v = inflater.inflate(R.layout.fragment_quick2,
                container, false);

        IniPortrait();

        return v;
    }

    @Override
    public void resetView() {
        // Clearing first keeps refreshView from appending a second copy of each item after the
        // existing ones.
        layout1.removeAllViews();
        layout2.removeAllViews();
        layout3.removeAllViews();
        layout4.removeAllViews();
        layout5.removeAllViews();
        layout6.removeAllViews();
        refreshView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void IniPortrait() {

        layout1 = (LinearLayout) v.findViewById(R.id.linearLayout1);
        layout2 = (LinearLayout) v.findViewById(R.id.linearLayout2);
        layout3 = (LinearLayout) v.findViewById(R.id.linearLayout3);
        layout4 = (LinearLayout) v.findViewById(R.id.linearLayout4);
        layout5 = (LinearLayout) v.findViewById(R.id.linearLayout5);
        layout6 = (LinearLayout) v.findViewById(R.id.linearLayout6);

        final LinearLayout votaQvaCall = (LinearLayout) v.findViewById(R.id.votaqvacall);
        // The vote banner shows and responds to clicks only when isVotaVisible is true and the
        // stored vote preference is 0 or missing. A stored value above zero, or isVotaVisible
        // being false, hides it.
        if (isVotaVisible()) {
            int voto = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("voto_tuandroid_2018", 0);
            if (voto > 0) {
                votaQvaCall.setVisibility(View.GONE);
            } else {
                votaQvaCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showVotaDialog(getActivity(), votaQvaCall);
                    }
                });
            }
        } else {
            votaQvaCall.setVisibility(View.GONE);
        }

        // Visibility is set in both branches, so the inflated visibility of metter never decides
        // the result.
        if (isEditmode()) {
            v.findViewById(R.id.metter).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.metter).setVisibility(View.VISIBLE);
        }

        refreshView();
    }

    private void refreshView() {
        final LinearLayout backLY = (LinearLayout) v.findViewById(R.id.backly);
        LinearLayout container = (LinearLayout) v.findViewById(R.id.containers);
        mAdView = (PublisherAdView) v.findViewById(R.id.adView);

        // This replaces the PublisherAdView found by id with the banner AdsManager creates inside
        // container.
        mAdView = AdsManager.createPublishedBannerAds(getActivity(), container, 0, AdSize.BANNER);

        LiveViewManager.registerView(LiveViewType.BACKGROUND, this, new RefreshListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void refresh(String s) {

                int bkc = ThemeManager.getBackgroundColor();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    backLY.setBackgroundColor(bkc);
                } else {
                    backLY.setBackgroundColor(bkc);
                }

            }

        });

        // With 5 items, count runs from 0 to 4: one item goes to layout1, two to layout2 and two
        // to layout3, while layout4 to layout6 stay empty. The rows can hold at most 1, 2, 3, 3, 3
        // and 2 items.
        int count = 0;
        LinearLayout.LayoutParams lp_layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        lp_layout.weight = 1;
        // The same LayoutParams instance is passed for every item. Weight 1 shares each row's
        // width equally, with 10 px left and right margins.
        lp_layout.setMargins(10, 0, 10, 0);
        int i = 0;
        for (QuickModel quick : getPlotList(ProfilesManager.getSelectProfile().getFunctions())) {
            LinearLayout layout = getViewbyEnum(quick, i++);
            if (count < 1) {
                layout1.addView(layout, lp_layout);
                count++;
            } else if (count < 3) {
                layout2.addView(layout, lp_layout);
                count++;
            } else if (count < 6) {
                layout3.addView(layout, lp_layout);
                count++;
            } else if (count < 9) {
                layout4.addView(layout, lp_layout);
                count++;
            } else if (count < 12) {
                layout5.addView(layout, lp_layout);
                count++;
            } else if (count < 14) {
                layout6.addView(layout, lp_layout);
                count++;
            } else {
                // The 15th item ends the fill. Its view was already inflated by getViewbyEnum but
                // is never added.
                return;
            }

        }
    }

    /**
     * Inflates quick_item without a parent, and lp_layout in refreshView supplies its layout
     * params. For a null quick the item stays blank, has no listeners and no theme registration,
     * but still fills a slot.
     */
    public LinearLayout getViewbyEnum(QuickModel quick, int pos) {
        LinearLayout layout;
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        layout = (LinearLayout) layoutInflater.inflate(R.layout.quick_item, null);
        final LinearLayout item_layout = (LinearLayout) layout.findViewById(R.id.btn_quick);
        final QvaTextView item_text = (QvaTextView) layout.findViewById(R.id.btn_quick_text);
        final QvaImageView img = (QvaImageView) layout.findViewById(R.id.btn_quick_img);
        if (quick != null) {
        // The container background comes from the model's own background resource. Only the icon
        // is tinted, and the label color is not set here.
        item_layout.setBackgroundDrawable(getActivity().getResources().getDrawable(quick.getBackground()));
            img.setBackgroundDrawable(getActivity().getResources().getDrawable(quick.getIcon()));
            LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void refresh(String s) {
                    // On versions before Lollipop the icon drawable is mutated before the MULTIPLY
                    // filter is applied, so the tint does not spread to other views sharing that
                    // drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        img.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()));
                    } else {
                        img.getBackground().mutate().setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.MULTIPLY);
                    }
                }
            });

            item_text.setText(quick.getText());
            // Listeners attach to the whole inflated item, and pos gives the item's index in the
            // plotted list.
            setListeners(quick, pos, layout);
        }

        return layout;
    }
}
