/*
 * Lays out the selected profile's quick functions as themed buttons across six rows, together with
 * a time-limited voting banner and an ad banner. createFillView inflates the layout, and
 * IniPortrait looks up the rows, sets up the banner and fills the rows through refreshView.
 * resetView, which the base class calls when a quick edit completes, empties all six rows and runs
 * refreshView again; clearing comes first because addView only appends, so refilling without it
 * would duplicate every item.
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
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ColorUtils;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.quick.managers.ProfilesManager;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaImageView;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaTextView;

public class BorderFillQuickFragment extends AbstractQuickFragment
{
     /**
      * The six row containers, assigned in IniPortrait; resetView uses them, so it can run only
      * after the view has been created.
      */
     private LinearLayout layout1;
     private LinearLayout layout2;
     private LinearLayout layout3;
     private LinearLayout layout4;
     private LinearLayout layout5;
     private LinearLayout layout6;
    private PublisherAdView mAdView;
    public BorderFillQuickFragment() {

    }



    @Override
    public View createFillView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_quick2, container, false);
        IniPortrait();
        return v;
    }


    @Override
    public void resetView() {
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

        //Mostrar oferta de voto por qvacall en el concurso tuandroid2018
        final LinearLayout qvacall = (LinearLayout) v.findViewById(R.id.votaqvacall);

        // The banner keeps its layout visibility and gets a click handler only before the cutoff
        // and while voto_tuandroid_2018 is still 0; after a vote or an ignore, or past the cutoff,
        // it is hidden. Passing the banner to showVotaDialog lets that dialog hide it once the
        // user votes or ignores.
        if(isVotaVisible())
        {
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("voto_tuandroid_2018", 0) > 0)
                {
                    qvacall.setVisibility(View.GONE);
                }
                else
                {
                    qvacall.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            showVotaDialog(getActivity(), qvacall);
                        }
                    });
                }
        }
        else
        {
            qvacall.setVisibility(View.GONE);
        }

        refreshView();
    }

    /**
     * Runs on the first build and again on every resetView, so each call asks AdsManager for a
     * banner in the containers view and registers another background listener that paints backly
     * with the theme background color.
     */
    private void refreshView() {


        LinearLayout containerTop = (LinearLayout) v.findViewById(R.id.containers);
        //Create and Shown short banner
        mAdView=(PublisherAdView)v.findViewById(R.id.adView);
        mAdView= AdsManager.createPublishedBannerAds(getActivity(),containerTop,0, AdSize.BANNER);
        final LinearLayout backly=(LinearLayout)v.findViewById(R.id.backly);
        LiveViewManager.registerView(LiveViewType.BACKGROUND, this, new RefreshListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void refresh(String id) {backly.setBackgroundColor(ThemeManager.getBackgroundColor());
            }
        });
        // One params object shared by all items: full height, weight 1 and side margins of 10
        // pixels, so the items in a row split its width equally.
        LinearLayout.LayoutParams elementParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        elementParam.weight = 1;
        elementParam.setMargins(10,0,10,0);

        int i=0;
        // rows hold 1, 2, 3, 3, 3 and 2 items; the rest is not shown
        int count=0;
        // Items arrive in getPlotList order; i is the item's position in that list and becomes its
        // tag, while count picks the row using the thresholds 1, 3, 6, 9, 12 and 14. For example
        // the fifth item has count 4 and lands in layout3, and a fifteenth item finds count at 14
        // and ends the loop.
        for (final QuickModel enumfunct : getPlotList(ProfilesManager.getSelectProfile().getFunctions())) {

            LinearLayout res = getViewbyEnum(enumfunct,i);
            i++;
            if (count < 1) {
                layout1.addView(res, elementParam);
                count++;
            } else if (count < 3) {
                layout2.addView(res, elementParam);
                count++;
            } else if (count < 6) {
                layout3.addView(res, elementParam);
                count++;
            } else if (count < 9) {
                layout4.addView(res, elementParam);
                count++;
            } else if (count < 12) {
                layout5.addView(res, elementParam);
                count++;
            } else if (count < 14) {
                layout6.addView(res, elementParam);
                count++;
            }
            else
                break;
        }

    }

    /**
     * Inflates one quick item without a parent, so its layout params come from the addView call in
     * refreshView. A null func yields the bare item with no icon, text, tint or listeners;
     * otherwise the listeners go on the inner btn_quick_int view, not on the returned root.
     */
    public LinearLayout getViewbyEnum(final QuickModel func,int count){
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
       LinearLayout result=(LinearLayout)mInflater.inflate(R.layout.quick_item_flat, null);
        final LinearLayout res=(LinearLayout)result.findViewById(R.id.btn_quick);
        final LinearLayout btn_quick_int=(LinearLayout)result.findViewById(R.id.btn_quick_int);
        QvaTextView textView=(QvaTextView)result.findViewById(R.id.btn_quick_text);
        QvaImageView imageView=(QvaImageView)result.findViewById(R.id.btn_quick_img);
        if(func!=null){
            imageView.setBackgroundDrawable(getActivity().getResources().getDrawable(func.getIcon()));
                LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void refresh(String id) {
                        // If boosting the theme color changes it, the inner layer gets the boosted
                        // shade and the outer layer the darkened one; if boosting leaves it
                        // unchanged, the roles swap, with the inner layer darkened and the outer
                        // boosted.
                        int main_button=!(ThemeManager.getThemeColor()==ColorUtils.boost(ThemeManager.getThemeColor()))?ColorUtils.boost(ThemeManager.getThemeColor()):ColorUtils.darken(ThemeManager.getThemeColor());//Create ligth

                        int backgroun_button_colorQui=!(ThemeManager.getThemeColor()==ColorUtils.boost(ThemeManager.getThemeColor()))?ColorUtils.darken(ThemeManager.getThemeColor()):ColorUtils.boost(ThemeManager.getThemeColor());
                        // API 21 and later tint the backgrounds through tint lists; older versions
                        // multiply a color filter onto a mutated drawable so that other items
                        // sharing the drawable state keep their own colors.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                            btn_quick_int.setBackgroundTintList(ColorStateList.valueOf(main_button));
                        else {
                            Drawable background=btn_quick_int.getBackground();
                            if(background!=null)
                                background.mutate().setColorFilter(main_button, PorterDuff.Mode.MULTIPLY);
                        }
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                            res.setBackgroundTintList(ColorStateList.valueOf(backgroun_button_colorQui));
                        else{
                            Drawable background=res.getBackground();
                            if(background!=null)
                                background.mutate().setColorFilter(backgroun_button_colorQui, PorterDuff.Mode.MULTIPLY);
                        }

                    }
                });
                 textView.setText(func.getText());
            setListeners(func,count,btn_quick_int);
        }

        return result;
    }
}
