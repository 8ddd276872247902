package cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a barcode (a QR code for every caller) as a square bitmap with zxing. "TEXT_TYPE" encodes
 * the text as given; "CONTACT_TYPE" encodes the name and phone of a contacts insert bundle as a
 * MECARD, which scanners offer to add as a contact.
 */
public class QrCodeEncoder {
    private final String contents;
    private final BarcodeFormat format;
    private final int dimension;

    public QrCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        if ("CONTACT_TYPE".equals(type)) {
            contents = "MECARD:N:" + escape(bundle.getString(ContactsContract.Intents.Insert.NAME))
                    + ";TEL:" + escape(bundle.getString(ContactsContract.Intents.Insert.PHONE)) + ";;";
        } else {
            contents = data;
        }
        this.format = BarcodeFormat.valueOf(format);
        this.dimension = dimension;
    }

    private static String escape(String value) {
        return value == null ? "" : value.replaceAll("([\\\\;:,])", "\\\\$1");
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Same as encodeAsBitmap.
     */
    public Bitmap encode() throws WriterException {
        return encodeAsBitmap();
    }
}
