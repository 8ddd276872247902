package cu.obtetia.qvacall.apnOnOff;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The mobile data flag kept in the APN table: ApnNameCodec's postfix on an APN's apn and type
 * makes it unusable, so data is off (0) while the APNs carry it and on (1) otherwise.
 */
class MobileDataSettings {

    private static final Uri CARRIERS = Uri.parse("content://telephony/carriers");

    private final ContentResolver resolver;

    MobileDataSettings(ContentResolver resolver) {
        this.resolver = resolver;
    }

    int getValue() {
        Cursor cursor = resolver.query(CARRIERS, new String[]{"_id"}, "apn LIKE ?",
                new String[]{"%" + ApnNameCodec.APN_POSTFIX}, null);
        if (cursor == null) {
            return 1;
        }
        try {
            return cursor.getCount() > 0 ? 0 : 1;
        } finally {
            cursor.close();
        }
    }

    /** 1 decodes the APNs that carry the postfix, any other value encodes the others. */
    void setValue(int value) {
        Cursor cursor = resolver.query(CARRIERS, new String[]{"_id", "apn", "type"}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String apn = cursor.getString(1);
                String type = cursor.getString(2);
                boolean encoded = apn != null && apn.endsWith(ApnNameCodec.APN_POSTFIX);
                ContentValues values = new ContentValues();
                if (value == 1 && encoded) {
                    values.put("apn", ApnNameCodec.decode(apn));
                    values.put("type", ApnNameCodec.decode(type));
                } else if (value != 1 && !encoded) {
                    values.put("apn", ApnNameCodec.encode(apn));
                    values.put("type", ApnNameCodec.encode(type));
                } else {
                    continue;
                }
                resolver.update(CARRIERS, values, "_id=?", new String[]{cursor.getString(0)});
            }
        } finally {
            cursor.close();
        }
    }
}
