/*
 * Presents one PhoneRegistry record to Android code as a cursor with one row and three string
 * columns: number, name and address, at indexes 0, 1 and 2. The string getters read straight from
 * the wrapped record, and the numeric getters and getType return 0. Row iteration depends only on
 * the position field. The first moveToNext passes to moveToFirst, which reports a row only when
 * the record and its name and number are non-null. The next call returns false, so a standard
 * while (moveToNext()) loop sees at most one row. getExtras gives the same three values as a
 * Bundle, and the lifecycle, observer and notification methods have empty bodies.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.Provider;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;

public class EDataCursor implements Cursor {
    /**
     * The wrapped record. It may be null, and moveToFirst and getExtras check for that.
     */
    PhoneRegistry result;
    /**
     * -1 means before the row, 0 means on it and 1 means past it. Only moveToFirst and moveToNext
     * change this value.
     */
    private int position = -1;

    public EDataCursor(PhoneRegistry result) {
        this.result = result;
    }

    @Override
    public int getCount() {
        // Reports one row whatever the record holds, so callers must rely on what moveToFirst or
        // moveToNext returns.
        return 1;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public boolean move(int offset) {
        return true;
    }

    @Override
    public boolean moveToPosition(int position) {
        return true;
    }

    @Override
    public boolean moveToFirst() {
        position = 0;
        // The address may be missing, but a null record, name or number means no row. Position is
        // set to 0 either way.
        return (result != null && result.getName() != null && result.getNumber() != null);
    }

    @Override
    public boolean moveToLast() {
        return true;
    }

    @Override
    public boolean moveToNext() {
        // Trace: at position -1 this defers to moveToFirst, which returns true for a complete
        // record. The next call sets position to 1 and returns false, which ends the loop.
        if (position < 0) {
            return moveToFirst();
        }
        position = 1;
        return false;
    }

    @Override
    public boolean moveToPrevious() {
        return true;
    }

    @Override
    public boolean isFirst() {
        return true;
    }

    @Override
    public boolean isLast() {
        return true;
    }

    @Override
    public boolean isBeforeFirst() {
        return true;
    }

    @Override
    public boolean isAfterLast() {
        return false;
    }

    @Override
    public int getColumnIndex(String columnName) {
        // These indexes match the order of getColumnNames and the cases in getString.
        switch (columnName) {
            case "number":
                return 0;
            case "name":
                return 1;
            case "address":
                return 2;
            default:
                return -1;
        }
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        switch (columnName) {
            case "number":
                return 0;
            case "name":
                return 1;
            case "address":
                return 2;
            default:
                // Unknown names throw here instead of returning -1 as getColumnIndex does.
                throw new IllegalArgumentException();
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Any index outside 0..2 throws ArrayIndexOutOfBoundsException from the array lookup.
        return getColumnNames()[columnIndex];
    }

    @Override
    public String[] getColumnNames() {
        return new String[]
                {"number", "name", "address"};
    }

    @Override
    public int getColumnCount() {
        return getColumnNames().length;
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return new byte[0];
    }

    @Override
    public String getString(int columnIndex) {
        // Values are read from the record on each call. An index outside 0..2 gives an empty
        // string, not null.
        switch (columnIndex) {
            case 0:
                return result.getNumber();

            case 1:
                return result.getName();

            case 2:
                return result.getAddress();

            default:
                return "";
        }
    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        switch (columnIndex) {
            case 0:
                // Replaces the buffer's data array with a new char array. An unknown index leaves
                // the buffer untouched.
                buffer.data = result.getNumber().toCharArray();
                break;
            case 1:
                buffer.data = result.getName().toCharArray();
                break;
            case 2:
                buffer.data = result.getAddress().toCharArray();
                break;

            default:
                break;
        }
    }

    @Override
    public short getShort(int columnIndex) {
        return 0;
    }

    @Override
    public int getInt(int columnIndex) {
        return 0;
    }

    @Override
    public long getLong(int columnIndex) {
        return 0;
    }

    @Override
    public float getFloat(int columnIndex) {
        return 0;
    }

    @Override
    public double getDouble(int columnIndex) {
        return 0;
    }

    @Override
    public int getType(int columnIndex) {
        return 0;
    }

    @Override
    public boolean isNull(int columnIndex) {
        return false;
    }

    @Override
    public void deactivate() {

    }

    @Override
    public boolean requery() {
        return false;
    }

    @Override
    public void close() {

    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {

    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {

    }

    @Override
    public Uri getNotificationUri() {
        return null;
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return false;
    }

    @Override
    public Bundle getExtras() {
        Bundle result = new Bundle();
        // The local Bundle shadows the field, so the record is reached through this.result. Each
        // missing value becomes "" so no key maps to null.
        result.putString("name", this.result != null
                && this.result.getName() != null ? this.result.getName() : "");
        result.putString("number", this.result != null
                && this.result.getNumber() != null ? this.result.getNumber() : "");
        result.putString("address", this.result != null
                && this.result.getAddress() != null ? this.result.getAddress() : "");
        return result;
    }

    @Override
    public Bundle respond(Bundle extras) {
        return null;
    }

    @Override
    public void setExtras(Bundle extras) {

    }
}
