/*
 * Offers a palette of theme colors on a welcome page and stores the one picked. onCreateView fills
 * the palette from ThemeManager.PALETTE with the stored color as current; onColorSelected saves
 * the pick and refills the palette with it. onScrolled fades a dark overlay on the palette as the
 * pager moves.
 */
package cu.obtetia.qvacall.coveretecsa.UI.view.welcome;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.view.colorpicker.ColorPickerPalette;
import cu.obtetia.qvacall.coveretecsa.UI.view.colorpicker.ColorSwatchView;

public class WelcomeThemeFragment extends WelcomePageFragment implements ColorSwatchView.OnColorSelectedListener, WelcomePageFragment.PageScrollListener {
    private final String tag="WelcomeThemeFragment";
    private ColorPickerPalette palette;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome_theme, container, false);
        palette = (ColorPickerPalette) rootView.findViewById(R.id.welcome_themes);

        palette.setup(19,4, this);
        palette.setColors(ThemeManager.PALETTE, ThemeManager.getColor());
        return rootView;
    }

    @Override
    public void onColorSelected(int color) {
        ThemeManager.setColor(activity2,color);
        // Passes the new color where onCreateView passes the stored one, so the palette reflects
        // the choice at once.
        palette.setColors(ThemeManager.PALETTE,color);
    }

    @Override
    public void onScrolled(WelcomeActivity parent, float progress) {
       if(palette!=null){

           // Alpha falls off steeply: progress 0 gives 153, 0.5 gives 0.0625*153 = 9, and 1 gives
           // 0.
           float f=(float) Math.pow(1.0f-progress,4.0f);
           int c=(int)(f*153.0);
           palette.setBackgroundColor(Color.argb(c,0,0,0));
       }
    }
}
