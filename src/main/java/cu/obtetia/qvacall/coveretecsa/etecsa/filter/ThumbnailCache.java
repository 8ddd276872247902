/*
 * Keeps one thumbnail bitmap per normalized phone number in a static map and creates it from the
 * contact name on the first request. Later calls with a different name for the same number get the
 * stored bitmap.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.filter;

import android.graphics.Bitmap;

import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import java.util.HashMap;
import java.util.Map;

public class ThumbnailCache {
    private static Map<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();

    public static Bitmap getThumbnail(String number, String name) {
        if ((name == null) || name.equals("")) name = "Desconocido";
        if ((number == null) || number.equals("")) number = "Desconocido";
        String q_num = PhoneNumbers.normalizeNumber(number);
        if (thumbnails.containsKey(q_num)) return thumbnails.get(q_num);
        else {
            Bitmap bmthumb = Utils.createThumbForContact((name == null) ? q_num : name);
            thumbnails.put(q_num, bmthumb);
            return bmthumb;
        }
    }
}
