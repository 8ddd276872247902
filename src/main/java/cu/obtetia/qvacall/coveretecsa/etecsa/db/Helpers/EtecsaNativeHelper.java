/*
 * Looks up and pages through phone registry rows in a SQLite file, reading them with raw Android
 * cursors rather than ORMLite. searchNumber resolves one number: it tries the fix table first,
 * splitting a landline into province and local part, then the movil table with a stored or
 * detected number prefix. search returns one page of fix or movil rows filtered by the SearchQuery
 * lists in PhoneRegistry.map, together with the next offsets. Each method opens the file itself
 * and closes the cursor and database before it returns.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.db.Helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.FixPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.MovilPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.SearchQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EtecsaNativeHelper {

    public static String table_fix = "fix";
    public static String table_movil = "movil";
    public static String column_name = "name";
    public static String column_address = "address";
    public static String column_number = "number";
    public static String column_province = "province";
    public static String column_identification = "identification";

    public static String AllMovilFields = column_number+", "+
            column_name+", "+column_address+", "+column_identification+" , "+column_province;
    public static String[] ProjectionFixFields = {column_number,column_name,
            column_address,column_province};

    /**
     * Returns null instead of throwing when the file cannot be opened, so callers must check the
     * result; path is opened as given.
     */
    public static SQLiteDatabase getReadableBd(Context context, String path) {
        try {
            return SQLiteDatabase.openDatabase(path,null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Unlike getReadableBd, a failure to open propagates as an exception.
     */
    public static SQLiteDatabase getReadableAndWriteBd(Context context, String path) {
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Splits a landline into a province code and the number within it, chosen by the length of
     * PhoneNumbers.toLocalNumber(fullNumber). At 8 characters a leading 7 is province 7 with the
     * rest as number; otherwise the first two digits are the province, so 45123456 gives {45,
     * 123456}. At 10 or 11 characters the first two or three are skipped the same way, so
     * 5345123456 gives {45, 123456}. Other lengths return a null province and the number argument
     * unchanged.
     */
    private static String[] extractProvinceAndLocalNumber(String fullNumber, String number){
        String province = null;
        String localNumber = PhoneNumbers.toLocalNumber(fullNumber);

        if (localNumber.length() > 5) {
            if (localNumber.length() == 8) {
                if (localNumber.startsWith("7")) {
                    province = "7";
                    number = localNumber.substring(1);
                } else {
                    province = localNumber.substring(0, 2);
                    number = localNumber.substring(2);
                    PhoneNumbers.getProvinceName(province);

                }
            } else if (localNumber.length() == 10) {
                if (localNumber.startsWith("537")) {
                    province = "7";
                    number = localNumber.substring(3);
                } else {
                    province = localNumber.substring(2, 4);
                    number = localNumber.substring(4);
                    PhoneNumbers.getProvinceName(province);
                }

            } else if (localNumber.length() == 11) {
                if (localNumber.startsWith("+537")) {
                    province = "7";
                    number = localNumber.substring(4);
                } else {
                    province = localNumber.substring(3, 5);
                    number = localNumber.substring(5);
                    PhoneNumbers.getProvinceName(province);
                }
            }
        }
        return new String[]{province,number};

    }

    /**
     * Reads the number of one movil row, the first by name, to learn what is prepended to stored
     * mobile numbers. A number longer than 8 characters yields 53 if it starts that way, else its
     * first length-minus-8 characters, so 0112345678 gives 01. A shorter number, an empty table or
     * any failure yields an empty string.
     */
    public static String extractDbPrefix(Context context, String databasePath) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableBd(context, databasePath);
        try {
            // Used to get the length of the prefix for the Phone Numbers
            cursor = db.query(table_movil, null, null, null, null,
                    null, " name limit 1");
            if (!cursor.moveToFirst()) {
                return "";
            }
            String number = cursor.getString(cursor.getColumnIndex("number"));
            if (number.length() > 8) {
                if (number.startsWith("53")) {
                    return "53";
                }
                int diff = Math.abs(number.length() - 8);
                return number.substring(0, diff);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return "";
    }


    /**
     * Returns the cached registry for the normalized number when present. Otherwise it tries the
     * fix table unless isFix is false, then the movil table unless isFix is true; null means both.
     * PhoneNumbers.isMobile decides which table actually applies. Null or empty input, a missing
     * file or no match returns null.
     */
    public static PhoneRegistry searchNumber(Context context, String number, boolean fullNumber, Boolean isFix,
                                             String databasePath){
        if (number == null) return null;
        String fullNumber1 = PhoneNumbers.normalizeNumber(number);
        if (PhoneRegistry.cache.containsKey(fullNumber1)) return PhoneRegistry.cache.get(fullNumber1);

        if (number == null || number.equals("")) return null;
        // Numbers ending in this suffix are never looked up.
        if (number.endsWith("3866161")) return null;
        String dbPath = databasePath;
        File dbPathFile = new File(dbPath);
        if (!dbPathFile.exists()) return null;
        String phoneNumber = PhoneNumbers.normalizeNumber(number);
        // Primero intentar en Fijos, siempre si no es solo de Móvil

        PhoneRegistry portafijo = null;
        if ((isFix == null || isFix) && !PhoneNumbers.isMobile(phoneNumber)) {
            String[] extract = extractProvinceAndLocalNumber(number,phoneNumber);
            String province = extract[0];
            String localNumber = extract[1];

            SQLiteDatabase db = getReadableBd(context, dbPath);
            String[] args;
            // When a province was split off, the local part is the query key; otherwise the whole
            // normalized number is.
            if (province != null)
                args = new String[]{localNumber};
            else
                args = new String[]{phoneNumber};

            Cursor cursor = null;
            List<FixPhoneRegistry> AllFixCandidate= new ArrayList<>();
            try {
                // Rows come back ordered by province ascending, so with no known province the
                // first candidate is the lowest-numbered one.
                cursor = db.query(table_fix,
                        null,
                        "number = ?", args, null,
                        null, "province ASC");
                if (cursor.moveToFirst()) {

                    do{
                        AllFixCandidate.add(FixPhoneRegistry.fromCursor(cursor));
                    }while (cursor.moveToNext());

                    if (province != null) {
                        // A single match is taken as is. With several, the first whose province
                        // equals the parsed code wins; if none equals it, portafijo stays null
                        // and, since the number is not mobile, the method returns null.
                        if (AllFixCandidate.size() == 1)
                            portafijo = AllFixCandidate.get(0);
                        else {
                            int provId = Integer.parseInt(province);
                            for (FixPhoneRegistry fix: AllFixCandidate) {
                                if (fix.getProvince() == provId){
                                    portafijo = fix;
                                    break;
                                }
                            }
                        }
                    } else {
                        if (AllFixCandidate.size() == 1)
                            portafijo = AllFixCandidate.get(0);

                        // With several rows and no province to choose by, the first is returned
                        // and carries the full candidate list through setAllFind.
                        if (AllFixCandidate.size() > 1) {
                            portafijo = AllFixCandidate.get(0);
                            portafijo.setAllFind(AllFixCandidate);
                        }
                    }
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }

            if (portafijo != null)
                return portafijo;
        }

        // Si no está en Fijos, entonces buscar en Móviles
        if ((isFix == null || !isFix) && PhoneNumbers.isMobile(phoneNumber)) {
            // The prefix is computed once and saved in Preferences, so later calls skip the extra
            // database read.
            String dbPrefix = Preferences.getDBPrefix();
            if (dbPrefix == null) {
                dbPrefix = PhoneRegistry.extractDbPrefix(context);
                Preferences.setDBPrefix(context,dbPrefix);
            }
            SQLiteDatabase db = getReadableBd(context, dbPath);
            if (db == null) return null;
            // The query key is the prefix followed by the normalized number: prefix 53 with
            // 51234567 queries 5351234567.
            String[] args = {dbPrefix + phoneNumber};
            Cursor cursor = null;
            PhoneRegistry phoneRegistry = null;
            try {
                cursor = db.query(table_movil,
                        null,
                        "number = ?", args, null,
                        null, null);
                if (cursor.moveToFirst()) {
                    phoneRegistry = MovilPhoneRegistry.fromCursor(cursor);
                    // The stored number is rewritten in full form before it is returned.
                    if (phoneRegistry != null)
                        phoneRegistry.setNumber(PhoneNumbers.toFullNumber(phoneRegistry.getNumber()));
                }

            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            return phoneRegistry;
        }
        return null;
    }

    /**
     * Returns {next fix offset, next movil offset, rows}. Only the searched table's offset
     * advances; the other comes back as 0. With searchMaxCount 50, isFix true and parts[0] 100,
     * fix rows 100 to 149 sorted by name are read and the result is {150, 0, rows}. A missing file
     * returns {0, 0, empty list}.
     */
    public static Object[] search(Context context, boolean isFix, Long[] parts,
                                String databasePath){
        long stepCount = Preferences.searchMaxCount(context);
        List<Object> resultDatabase = new ArrayList<>();
        String dbPath = databasePath;
        File dbPathFile = new File(dbPath);
        long part0 = 0;
        long part1 = 0;
        if (!dbPathFile.exists()) return new Object[]{part0,part1,resultDatabase};
        String whereClause = "";
        Cursor cursor = null;
        boolean first = true;
        // Every SearchQuery of every key in PhoneRegistry.map is joined with AND into one raw
        // WHERE clause built by buildWhereClause; no values are passed as bound arguments.
        for (String key :PhoneRegistry.map.keySet()){
            for (SearchQuery sq :PhoneRegistry.map.get(key)) {
                if (!first)
                    whereClause += " AND ";
                first = false;
                whereClause += ' ' + sq.buildWhereClause(key);
            }
        }
        SQLiteDatabase db = getReadableBd(context, dbPath);
        if (isFix) {
            try {
                // The new offset is set before the query runs, so it advances by stepCount even
                // when the query fails or returns fewer rows.
                part0 = parts[0] + stepCount;
                cursor = db.query(table_fix,
                        null,
                        whereClause, null, null,
                        null, " name limit " + stepCount + " OFFSET " + parts[0]);
                List<PhoneRegistry> chunk = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        chunk.add(FixPhoneRegistry.fromCursor(cursor));
                    } while (cursor.moveToNext());
                    resultDatabase.addAll(chunk);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } else {
            try {
                part1 = parts[1] + stepCount;
                cursor = db.query(table_movil,
                        null,
                        whereClause, null, null,
                        null, " name limit " + stepCount +
                                " OFFSET " + parts[1]);
                List<PhoneRegistry> chunk = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        chunk.add(MovilPhoneRegistry.fromCursor(cursor));
                    } while (cursor.moveToNext());
                    resultDatabase.addAll(chunk);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        // The database is closed once for both branches, after the cursor.
        if (db != null) {
            db.close();
        }
        return new Object[]{part0,part1,resultDatabase};
    }


}
