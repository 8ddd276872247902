/*
 * Static helpers on packed ARGB ints: one replaces the alpha, one brightens a color by 10% while
 * keeping its channels in range, and one darkens it by lowering its HSV value.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils;

import android.graphics.Color;

public class ColorUtils {
    public static int withAlpha(int color, int alpha)
    {
        return Color.argb(
                alpha,
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    /**
     * Scales each channel by 1.1. If any channel then exceeds 255.999, the channels are remapped
     * so the largest lands on 255.999 while their sum is kept. For example, (250,200,100) becomes
     * (275,220,110); scale ≈ 0.741 and offset ≈ 52.25 then give (255,215,133). The returned alpha
     * is always 255.
     */
    public static int boost(int color) {
        double r = Color.red(color);
        double g = Color.green(color);
        double b = Color.blue(color);

        r *= 1.1;
        g *= 1.1;
        b *= 1.1;

        double max = Math.max(r,Math.max(g,b));
        if(max > 255.999) {
            double sum = r + g + b;
            if(sum >= 767.997) {
                return 0xffffffff;
            }

            double scale = (767.997-sum)/(max*3-sum);
            double offset = 255.999-(scale*max);

            r = (scale*r)+offset;
            g = (scale*g)+offset;
            b = (scale*b)+offset;
        }

        return Color.argb(255, (int) r, (int) g, (int) b);
    }

    /**
     * Multiplies the HSV value by 0.85, so V 1.0 becomes 0.85; HSVToColor returns an opaque color,
     * dropping the input alpha.
     */
    public static int darken(int c) {

        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);
        hsv[2] *= 0.85f;
        c = Color.HSVToColor(hsv);
        return c;
    }
}
