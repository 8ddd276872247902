package cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app's typefaces from the assets once and hands out the same instance afterwards.
 * A family and a weight (the constants below, as FontManager gives them) name one font file.
 */
public class TypefaceManager {

    public static final int FAMILY_ROBOTO = 0;
    public static final int FAMILY_AVENIR = 1;

    public static final int WEIGHT_LIGHT = 0;
    public static final int WEIGHT_REGULAR = 1;
    public static final int WEIGHT_MEDIUM = 2;
    public static final int WEIGHT_BOLD = 3;

    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * An unknown family is taken as Roboto, an unknown weight as regular.
     */
    public static Typeface obtainTypeface(Context context, int family, int weight) {
        String asset = assetFor(family, weight);
        synchronized (cache) {
            Typeface typeface = cache.get(asset);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), asset);
                cache.put(asset, typeface);
            }
            return typeface;
        }
    }

    private static String assetFor(int family, int weight) {
        if (family == FAMILY_AVENIR) {
            switch (weight) {
                case WEIGHT_MEDIUM:
                    return "AvenirNext-Medium.otf";
                case WEIGHT_BOLD:
                    return "AvenirNextLTPro-Bold.otf";
                default:
                    return "AvenirNextLTPro-Regular.otf";
            }
        }
        switch (weight) {
            case WEIGHT_LIGHT:
                return "Roboto-Light.ttf";
            case WEIGHT_MEDIUM:
                return "Roboto-Medium.ttf";
            case WEIGHT_BOLD:
                return "Roboto-Bold.ttf";
            default:
                return "Roboto-Regular.ttf";
        }
    }
}
