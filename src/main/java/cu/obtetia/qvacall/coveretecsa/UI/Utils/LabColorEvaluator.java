/*
 * An animator TypeEvaluator that blends two colors through CIE LCh space rather than straight RGB
 * channels. The constructor converts both endpoint colors once. evaluate ignores the start and end
 * values the animator passes and blends the stored endpoints, so the animator should be given the
 * same two colors. interpolate blends lightness and chroma linearly and hue along the shorter arc,
 * then converts back through Lab and XYZ (D65) to clamped, opaque sRGB.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils;

import android.animation.TypeEvaluator;

public class LabColorEvaluator implements TypeEvaluator {
    private final LabColor startColor, endColor;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // startValue and endValue are cast but not used by interpolate; only the constructor's
        // colors matter.
        return interpolate(fraction, (Integer) startValue, (Integer) endValue);
    }

    public LabColorEvaluator(int startColor, int endColor) {
        this.startColor = toLab(startColor);
        this.endColor = toLab(endColor);
    }

    /**
     * A fraction of 0 yields the start color and 1 yields the end color, up to rounding.
     */
    public Integer interpolate(float fraction, Integer r1, Integer r2) {

        double L = startColor.lightness * (1 - fraction) + endColor.lightness * fraction;
        double C = startColor.chroma * (1 - fraction) + endColor.chroma * fraction;
        // Wraps the hue difference into the range -180 to 180 so the blend takes the shorter way
        // round. For example, 350 to 10 gives dH = -340 + 360 = 20, so the midpoint is H = 360.
        double dH = endColor.hue - startColor.hue;
        if (dH > 180) dH -= 360;
        else if (dH < -180) dH += 360;
        double H = startColor.hue + dH * fraction;

        // Concertir el color LCH a LAB
        double a = C * Math.cos(Math.toRadians(H));
        // Converts the polar chroma and hue back to Cartesian a and b.
        double b = C * Math.sin(Math.toRadians(H));

        // Transforma LAB a XYZ para poder convertir entonces a RGB
        double fY = (L + 16) / 116;
        // Inverts the Lab formulas: a is 500 times the X-Y difference and b is 200 times the Y-Z
        // difference.
        double fX = fY + (a / 500);
        double fZ = fY - (b / 200);

        // white point D65
        double Y = Math.pow(fY, 3) > 0.008856 ? Math.pow(fY, 3) : (fY - 16.0 / 116) / 7.787;
        // Cubes each value above the linear threshold and otherwise undoes the linear segment used
        // in toLab.
        double X = Math.pow(fX, 3) > 0.008856 ? Math.pow(fX, 3) : (fX - 16.0 / 116) / 7.787;
        double Z = Math.pow(fZ, 3) > 0.008856 ? Math.pow(fZ, 3) : (fZ - 16.0 / 116) / 7.787;

        // Rescales by the D65 reference white that toLab divided by.
        X = X * 95.047 / 100;
        Y = Y * 100.000 / 100;
        Z = Z * 108.883 / 100;

        // convertir XYZ a RGB
        double r = 3.2406 * X - 1.5372 * Y - 0.4986 * Z;
        // This matrix is the inverse of the RGB-to-XYZ matrix in toLab, giving linear RGB.
        double g = -0.9689 * X + 1.8758 * Y + 0.0415 * Z;
        double b_ = 0.0557 * X - 0.2040 * Y + 1.0570 * Z;

        // Applies sRGB gamma encoding, the reverse of toLab's linearisation.
        r = r > 0.0031308 ? 1.055 * Math.pow(r, 1 / 2.4) - 0.055 : 12.92 * r;
        g = g > 0.0031308 ? 1.055 * Math.pow(g, 1 / 2.4) - 0.055 : 12.92 * g;
        b_ = b_ > 0.0031308 ? 1.055 * Math.pow(b_, 1 / 2.4) - 0.055 : 12.92 * b_;

        // Estirar al rango RGB
        int R = (int) (Math.round(r * 255));
        int G = (int) (Math.round(g * 255));
        int B = (int) (Math.round(b_ * 255));

        // Recortar los valores RGB para mantener entre 0-255.
        R = Math.min(255, Math.max(0, R));
        // Clamping is needed because a blended LCh color can fall outside the sRGB gamut and give
        // channels below 0 or above 255.
        G = Math.min(255, Math.max(0, G));
        B = Math.min(255, Math.max(0, B));

        // Packs the channels with 255 in the top byte, giving a negative int, which is the normal
        // form of an opaque ARGB color.
        return (R << 16) | (G << 8) | (B << 0) | (255 << 24);
    }

    // Convertir el valor de un color en int RGB a un valor LAB y LCH
    private LabColor toLab(int rgb) {
        // extraer los fields RGB de el int
        double r = (rgb >> 16 & 0xFF) / 255.0;
        // The top byte (alpha) is ignored, so the input alpha has no effect.
        double g = (rgb >> 8 & 0xFF) / 255.0;
        double b = (rgb >> 0 & 0xFF) / 255.0;

        // Estirar al rango LAB
        r = r > 0.04045 ? Math.pow((r + 0.055) / 1.055, 2.4) : r / 12.92;
        // Removes sRGB gamma, giving linear channels from 0 to 1.
        g = g > 0.04045 ? Math.pow((g + 0.055) / 1.055, 2.4) : g / 12.92;
        b = b > 0.04045 ? Math.pow((b + 0.055) / 1.055, 2.4) : b / 12.92;

        // Scaled to 0–100 to match the white-point values that the XYZ step divides by.
        r *= 100;
        g *= 100;
        b *= 100;

        // Conversión a XYZ
        double x = (0.4124 * r + 0.3576 * g + 0.1805 * b) / 95.047;
        // Dividing by the D65 white normalises each axis so that white maps to 1.
        double y = (0.2126 * r + 0.7152 * g + 0.0722 * b) / 100.000;
        double z = (0.0193 * r + 0.1192 * g + 0.9505 * b) / 108.883;

        // Conversión a Lab
        x = x > 0.008856 ? Math.pow(x, 1.0 / 3) : 7.787 * x + 16.0 / 116;
        // Cube root above the threshold, and a linear segment below it for very dark values.
        y = y > 0.008856 ? Math.pow(y, 1.0 / 3) : 7.787 * y + 16.0 / 116;
        z = z > 0.008856 ? Math.pow(z, 1.0 / 3) : 7.787 * z + 16.0 / 116;

        // L runs from 0 to 100; A and B are the red-green and yellow-blue opponent axes.
        double L = (116 * y) - 16;
        double A = 500 * (x - y);
        double B = 200 * (y - z);

        // Conversión a LCH
        double H = Math.atan2(B, A);

        // Converts atan2's radians to degrees in the range 0 to 360: positive angles are converted
        // directly and negative ones map to 360 - |deg|, so -90° becomes 270. Exactly 0 becomes
        // 360, which points the same way.
        H = H > 0 ? H / Math.PI * 180 : 360 - Math.toDegrees(Math.abs(H));
        // Chroma is the distance from the neutral grey axis in the A–B plane.
        double C = Math.hypot(A, B);
        return new LabColor(L, C, H);
    }

    /**
     * An immutable triple of lightness, chroma and hue, with hue in degrees.
     */
    private static class LabColor {
        public final double lightness, chroma, hue;

        public LabColor(double lightness, double chroma, double hue) {
            this.lightness = lightness;
            this.chroma = chroma;
            this.hue = hue;
        }

        @Override
        public String toString() {
            return "{L:" + lightness + ", C:" + chroma + ", H:" + hue + "}";
        }
    }
}
