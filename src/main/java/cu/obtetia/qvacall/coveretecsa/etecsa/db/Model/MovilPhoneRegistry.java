/*
 * Phone-registry subtype stored in the movil table and tagged type 2, adding an identification
 * column to the inherited fields. Birthday.convert relies on the type 2 tag to cast a
 * PhoneRegistry to this class and reads a birth date from its identification. fromCursor maps a
 * query row and expands the number.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.db.Model;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

@DatabaseTable(tableName = "movil")
public class MovilPhoneRegistry extends PhoneRegistry {
	
	public MovilPhoneRegistry() {
		super();
		
		this.setType(2);
	}

	/**
	 * Once non-digits are stripped, exactly 11 remaining digits give Birthday its year, month and
	 * day from the first six.
	 */
	@DatabaseField(columnName = "identification")
	private String identification;

	public String getIdentification() {
		return identification;
	}

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	public static MovilPhoneRegistry fromCursor(Cursor cursor) {
		MovilPhoneRegistry phoneRegistry = new MovilPhoneRegistry();
		phoneRegistry.setName(cursor.getString(cursor.getColumnIndex("name")));
		phoneRegistry.setNumber(cursor.getString(cursor.getColumnIndex("number")));
		phoneRegistry.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		phoneRegistry.setIdentification(cursor.getString(cursor.getColumnIndex("identification")));
		// Replaces the raw number read above with PhoneNumbers.toFullNumber's result; no province
		// is read here.
		phoneRegistry.setNumber(PhoneNumbers.toFullNumber(phoneRegistry.getNumber()));
		return phoneRegistry;
	}

	
	
	 
	
}
