package com.obtetia.mobiledata;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The mobile data switch kept in the APN table: an APN whose apn and type carry the "apndroid"
 * suffix can't be used, so data is off while the APNs carry it.
 */
class ContentResolverSettings {

	private static final Uri CARRIERS = Uri.parse("content://telephony/carriers");

	private final ContentResolver resolver;

	ContentResolverSettings(ContentResolver resolver) {
		this.resolver = resolver;
	}

	/* 1 while no APN carries the suffix, 0 once one does. */
	int getMobileDataValue() {
		Cursor cursor = resolver.query(CARRIERS, new String[]{"_id"}, "apn LIKE ?",
				new String[]{"%" + StringSuffixes.appendSuffix(null)}, null);
		if (cursor == null) {
			return 1;
		}
		try {
			return cursor.getCount() > 0 ? 0 : 1;
		} finally {
			cursor.close();
		}
	}

	/* 1 strips the suffix from the APNs that carry it, any other value appends it to the others. */
	void setMobileDataValue(int value) {
		Cursor cursor = resolver.query(CARRIERS, new String[]{"_id", "apn", "type"}, null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String apn = cursor.getString(1);
				String type = cursor.getString(2);
				boolean suffixed = apn != null && apn.endsWith(StringSuffixes.appendSuffix(null));
				ContentValues values = new ContentValues();
				if (value == 1 && suffixed) {
					values.put("apn", StringSuffixes.stripSuffix(apn));
					values.put("type", StringSuffixes.stripSuffix(type));
				} else if (value != 1 && !suffixed) {
					values.put("apn", StringSuffixes.appendSuffix(apn));
					values.put("type", StringSuffixes.appendSuffix(type));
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
