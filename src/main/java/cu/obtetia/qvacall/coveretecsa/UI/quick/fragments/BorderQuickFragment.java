/*
 * Builds a grid of quick-action items from the selected profile's functions, placing up to 14 of
 * them in six rows of fragment_quick2 and coloring them from ThemeManager. createFillView inflates
 * the root into the inherited v and calls IniPortrait, which caches the six row containers, sets
 * up the vote banner and then calls refreshView. refreshView adds the ad banner, registers the
 * background listener and fills the rows. resetView empties the rows and calls refreshView again,
 * so it depends on IniPortrait having set the row fields first. Each item comes from
 * getViewbyEnum, which inflates the flat item layout and registers its own theme listener.
 */
package cu.obtetia.qvacall.coveretecsa.UI.quick.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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

public class BorderQuickFragment extends AbstractQuickFragment {
    /**
     * Row containers linearLayout1 to linearLayout6. IniPortrait looks them up once, and
     * refreshView and resetView reuse them. They stay null until createFillView has run.
     */
    private LinearLayout layout1, layout2, layout3, layout4, layout5, layout6;
    PublisherAdView mAdView;

    @Override
    public View createFillView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

        // v must be assigned before IniPortrait, because every lookup there and in refreshView
        // goes through it.
        v = inflater.inflate(R.layout.fragment_quick2, container, false);
        IniPortrait();

        return v;
    }

    @Override
    public void resetView() {
        // The rows are emptied before refreshView so the new items replace the ones added on the
        // previous pass instead of being appended after them.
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

        // The vote banner is hidden when isVotaVisible is false, or when the default shared
        // preferences hold a stored vote greater than zero. Otherwise it keeps its inflated
        // visibility, and a click passes the banner itself to showVotaDialog.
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
        // backLY is final because the background listener below captures it.
        final LinearLayout backLY = (LinearLayout) v.findViewById(R.id.backly);
        LinearLayout container = (LinearLayout) v.findViewById(R.id.containers);
        mAdView = (PublisherAdView) v.findViewById(R.id.adView);

        // The PublisherAdView found by id is replaced by the one AdsManager returns for container
        // at banner size.
        mAdView = AdsManager.createPublishedBannerAds(getActivity(), container, 0, AdSize.BANNER);

        LiveViewManager.registerView(LiveViewType.BACKGROUND, this, new RefreshListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void refresh(String s) {

                // The listener paints backLY with ThemeManager's background color on every SDK
                // level.
                int bkc = ThemeManager.getBackgroundColor();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    backLY.setBackgroundColor(bkc);
                } else {
                    backLY.setBackgroundColor(bkc);
                }

            }

        });

        // count picks the row. Slot 0 goes to layout1, slots 1-2 to layout2, 3-5 to layout3, 6-8
        // to layout4, 9-11 to layout5 and 12-13 to layout6, so the rows hold 1, 2, 3, 3, 3 and 2
        // items. For example, the 7th item arrives with count 6, fails count < 6 and lands in
        // layout4.
        int count = 0;
        // One LayoutParams object serves every child. Weight 1 with FILL_PARENT splits a row's
        // width equally among its items, and each item gets 10 px side margins.
        LinearLayout.LayoutParams lp_layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        lp_layout.weight = 1;
        lp_layout.setMargins(10, 0, 10, 0);
        // i is the item's position in the plotted list. It is passed to getViewbyEnum before count
        // is checked, so a 15th item is still inflated before the method returns.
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
                // From the 15th item on, the method returns and the remaining functions stay off
                // the grid.
                return;
            }

        }
    }


    /**
     * Inflates one quick_item_flat view with no parent, so it has no layout params until
     * refreshView adds it with lp_layout. A null quick yields a blank item that still takes a grid
     * slot, with no text, icon, listeners or theme registration.
     */
    public LinearLayout getViewbyEnum(QuickModel quick, int pos) {
        LinearLayout layout;
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        layout = (LinearLayout) layoutInflater.inflate(R.layout.quick_item_flat,
                null);
        final LinearLayout item_layout = (LinearLayout) layout
                .findViewById(R.id.btn_quick);
        final LinearLayout innerLY = (LinearLayout) layout
                .findViewById(R.id.btn_quick_int);
        final QvaTextView item_text = (QvaTextView) layout
                .findViewById(R.id.btn_quick_text);
        final QvaImageView img = (QvaImageView) layout
                .findViewById(R.id.btn_quick_img);
        if (quick != null) {
            item_text.setText(quick.getText());
            // Listeners attach to the inner btn_quick_int view, not to the whole inflated item.
            setListeners(quick, pos, innerLY);
            img.setBackgroundDrawable(getActivity().getResources().getDrawable(quick.getIcon()));
            // On Lollipop and later the icon and the btn_quick container are tinted through
            // background tint lists. On earlier versions each drawable is mutated first, so the
            // MULTIPLY color filter stays on this view and does not reach other views sharing the
            // drawable. There, the btn_quick background is null-checked, while the icon background
            // was set just above. The label takes the same theme color.
            LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void refresh(String s) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        img.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getThemeColor()));
                    } else {
                        img.getBackground().mutate().setColorFilter(ThemeManager.getThemeColor(), PorterDuff.Mode.MULTIPLY);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        item_layout.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getThemeColor()));
                    } else {
                        Drawable btnLYBackground = item_layout.getBackground();
                        if (btnLYBackground != null) {
                            btnLYBackground.mutate().setColorFilter(ThemeManager.getThemeColor(), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                    item_text.setTextColor(ThemeManager.getThemeColor());
                }
            });


        }

        return layout;
    }
}
