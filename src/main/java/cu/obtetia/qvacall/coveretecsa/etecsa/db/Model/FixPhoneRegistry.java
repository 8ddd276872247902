/*
 * Phone-registry subtype stored in the fix table and tagged type 1. fromCursor builds one from a
 * query row, reading name, number, address and province.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.db.Model;

import android.database.Cursor;

import com.j256.ormlite.table.DatabaseTable;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

@DatabaseTable(tableName = "fix")
public class FixPhoneRegistry extends PhoneRegistry {
	
	public FixPhoneRegistry() {
		super();
		
		this.setType(1);
	}

	public static FixPhoneRegistry fromCursor(Cursor cursor) {
		FixPhoneRegistry bs = new FixPhoneRegistry();
		bs.setName(cursor.getString(cursor.getColumnIndex("name")));
		bs.setNumber(cursor.getString(cursor.getColumnIndex("number")));
		bs.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		bs.setProvince(cursor.getInt(cursor.getColumnIndex("province")));
		// Must run after setProvince, since PhoneNumbers.formatWithAreaCode takes the province
		// just read to rewrite the raw number.
		bs.setNumber(PhoneNumbers.formatWithAreaCode(bs.getNumber(), bs.getProvince()));
		return bs;
	}

	

}
