/*
 * Builds the compact quick-action grid of fragment_quick2 from the selected profile's functions,
 * placing up to 14 items in six rows. Each item's icon and label are colored with ThemeManager's
 * theme color. createFillView inflates the root into the inherited v and calls IniPortrait, which
 * caches the row containers, sets up the vote banner and calls refreshView. refreshView adds the
 * ad banner, registers the background listener and fills the rows with views from getViewbyEnum.
 * resetView clears the six rows and calls refreshView, so it depends on IniPortrait having run.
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

public class LittleQuickFragment extends AbstractQuickFragment {
    /**
     * The six row fields are assigned once in IniPortrait and are emptied and refilled on each
     * resetView.
     */
    private LinearLayout layout1;
    private LinearLayout layout2;
    private LinearLayout layout3;
    private LinearLayout layout4;
    private LinearLayout layout5;
    private LinearLayout layout6;
    PublisherAdView mAdView;

    @Override
    public View createFillView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

        // v has to be inflated before IniPortrait, because all its lookups go through it.
        v = inflater.inflate(R.layout.fragment_quick2, container, false);
        IniPortrait();

        return v;

    }

    @Override
    public void resetView() {
        // The rows are emptied first, otherwise refreshView would add the new items after the old
        // ones.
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

        // The banner stays visible and clickable only when isVotaVisible is true and no positive
        // vote is stored in the default shared preferences. Clicking passes the banner to
        // showVotaDialog.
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

        refreshView();
    }

    private void refreshView() {
        LinearLayout container = (LinearLayout) v.findViewById(R.id.containers);
        mAdView = (PublisherAdView) v.findViewById(R.id.adView);

        // The view found by id is overwritten by the banner AdsManager builds inside container.
        mAdView = AdsManager.createPublishedBannerAds(getActivity(), container, 0, AdSize.BANNER);

        // Declared final so the background listener can capture it. The listener sets the same
        // ThemeManager background color on every SDK level.
        final LinearLayout backLY = (LinearLayout) v.findViewById(R.id.backly);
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

        // With 10 items, count 0 goes to layout1, counts 1-2 to layout2, 3-5 to layout3, 6-8 to
        // layout4 and 9 to layout5, so layout6 stays empty. The row sizes are capped at 1, 2, 3,
        // 3, 3 and 2.
        int count = 0;
        LinearLayout.LayoutParams lp_layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        lp_layout.weight = 1;
        // Every item shares this one LayoutParams object. Weight 1 splits a row evenly, and the
        // side margins are 10 px.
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
                // The 15th item stops the loop, and any later functions are not shown.
                return;
            }

        }
    }

    /**
     * Inflates quick_item with no parent, leaving refreshView to supply the layout params. A null
     * quick produces an empty item that still occupies a grid slot, with no label, icon, listeners
     * or theme registration.
     */
    public LinearLayout getViewbyEnum(QuickModel quick, int pos) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.quick_item, null);
        final LinearLayout item_layout = (LinearLayout) layout.findViewById(R.id.btn_quick);
        final QvaTextView item_text = (QvaTextView) layout.findViewById(R.id.btn_quick_text);
        final QvaImageView img = (QvaImageView) layout.findViewById(R.id.btn_quick_img);
        if (quick != null) {
            img.setBackgroundDrawable(getActivity().getResources().getDrawable(quick.getIcon()));
            // On Lollipop and later the icon is tinted through a background tint list. On earlier
            // versions its drawable is mutated before the MULTIPLY filter, so other views sharing
            // it keep their color. The label takes the same theme color.
            LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void refresh(String s) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        img.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getThemeColor()));
                    } else {
                        img.getBackground().mutate().setColorFilter(ThemeManager.getThemeColor(), PorterDuff.Mode.MULTIPLY);
                    }
                    item_text.setTextColor(ThemeManager.getThemeColor());
                }
            });
            item_text.setText(quick.getText());
            // Listeners attach to the whole inflated item, and pos gives the item's position in
            // the plotted list.
            setListeners(quick, pos, layout);
        }

        return layout;
    }
}
