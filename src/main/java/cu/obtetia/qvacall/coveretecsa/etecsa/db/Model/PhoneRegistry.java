/*
 * Defines the shared ORMLite-mapped phone record, with number, address, name and province columns
 * plus non-persisted display fields, and the static helpers that look numbers up and run paged
 * searches. Filters are built by calling initFilters and then addFilter, which fill the static map
 * keyed by column name; search turns that map into an AND-joined where clause on the fixed-line or
 * mobile DAO, or hands off to the native helper when the preference is "2". searchNumber
 * normalizes and validates a number, consults the static cache, then asks the content provider,
 * whose cursor extras carry the record as JSON that Gson decodes into a subclass. extractDbPrefix
 * reads one mobile row to derive the dialing prefix. The static map and cache are shared by every
 * caller.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.db.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.obtetia.qvacall.qvacall_core.db.schema.ContactBook;
import com.obtetia.qvacall.qvacall_core.db.schema.ContactDetails;
import com.obtetia.qvacall.qvacall_core.db.schema.ContactEntry;
import com.obtetia.qvacall.qvacall_core.db.schema.PhoneType;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.coveretecsa.UI.Fragments.ContactUriHelper;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.SearchQuery;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Helpers.EtecsaHelper;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Helpers.EtecsaNativeHelper;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Columns common to fixed-line and mobile tables; FixPhoneRegistry and MovilPhoneRegistry are the
 * concrete types used for DAO queries and Gson decoding.
 */
public abstract class PhoneRegistry {

    /**
     * Codes for the non-persisted type field, which defaults to TYPE_NONE; TYPE_MOVIL has the same
     * value, 2, that the provider's "type" extra uses to select mobile decoding.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_FIX = 1;
    public static final int TYPE_MOVIL = 2;
    public static final int TYPE_PUBLIC = 3;
    public static final int TYPE_CONTACT = 4;
    public static final int TYPE_CALLOG = 5;

    /**
     * Match modes that QuerySintax turns into LIKE wildcards.
     */
    public enum QueryType
    {
        eq,
        startWith,
        endWith,
        contain
    }

    @DatabaseField(columnName = "number")
    protected String number;

    @DatabaseField(columnName = "address")
    protected String address;

    @DatabaseField(columnName = "name")
    protected String name;

    @DatabaseField(columnName = "province")
    protected int province;

    /**
     * The fields marked persisted = false are ignored by ORMLite; Gson still fills them when the
     * provider JSON carries fields with these names.
     */
    @DatabaseField(persisted = false)
    protected String photouri;

    @DatabaseField(persisted = false)
    protected String isFavorite;

    @DatabaseField(persisted = false)
    protected int type = TYPE_NONE;


    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getIsFavorite() {
        return isFavorite;
    }


    public String getPhotouri() {
        return photouri;
    }

    public void setPhotouri(String photouri) {
        this.photouri = photouri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Not read from the table, so it stays 0 unless a caller or the decoded JSON sets it.
     */
    @DatabaseField(persisted = false)
    private long id;

    public long getId() {

        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Holds a search value and its match mode; the value is normalized every time it is set.
     */
    public static class QuerySintax
    {
        public QuerySintax(){

        }
        /**
         * The value is normalized here and again in setValue; the second pass changes nothing
         * because accents and quotes are already gone.
         */
        public QuerySintax(String value, QueryType type){
            setType(type);
            setValue(normalizeText(value));
        }

        /**
         * Replaces accented vowels with plain ones in both cases and turns double and single
         * quotes into spaces, so the value cannot end the quoted literal that format1 builds.
         * Example: José's becomes Jose s. A null text throws NullPointerException.
         */
        private String normalizeText(String text)
        {
            String text1 = text.replace("á","a");
            text1 = text1.replace("é","e");
            text1 = text1.replace("í","i");
            text1 = text1.replace("ó","o");
            text1 = text1.replace("ú","u");
            text1 = text1.replace("Á","A");
            text1 = text1.replace("É","E");
            text1 = text1.replace("Í","I");
            text1 = text1.replace("Ó","O");
            text1 = text1.replace("Ú","U");
            text1 = text1.replace('"',' ');
            text1 = text1.replace('\'',' ');
            return text1;
        }
        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = normalizeText(value);
        }

        public QueryType getType() {
            return type;
        }

        public void setType(QueryType type) {
            this.type = type;
        }

        private QueryType type;
        private String value;


        /**
         * Builds the bare LIKE pattern; for value ana, startWith gives ana%, endWith %ana, contain
         * %ana%, and eq the value alone. A null type throws NullPointerException in the switch.
         */
        public String format()
        {
            switch (this.type)
            {
                case eq:
                    return this.value;
                case startWith:
                    return this.value+"%";
                case endWith:
                    return "%"+this.value;
                case contain:
                    return "%"+this.value+"%";
                default:
                    return this.value;
            }
        }

        /**
         * Builds the operator and quoted literal that go after a column name; for example
         * startWith ana gives LIKE "ana%". The default branch returns the value with no operator.
         */
        public String format1()
        {
            switch (this.type)
            {
                case eq:
                    return " = \"" + this.value + "\"";
                case startWith:
                    return " LIKE \""+this.value+"%\"";
                case endWith:
                    return " LIKE \"%"+this.value+"\"";
                case contain:
                    return " LIKE \"%"+this.value+"%\"";
                default:
                    return this.value;
            }
        }

    }

    /**
     * Fixed-line matches for this record; the three-argument getContactFromProvider puts the
     * decoded record into its own list.
     */
    @DatabaseField(persisted = false)
    private List<FixPhoneRegistry> allFind = null;

    /**
     * Creates the filter map on first use and empties it; it must run before addFilter, which
     * throws otherwise, and before search, which iterates the map directly.
     */
    public static void initFilters()
    {
        if(map == null)
        {
            map = new HashMap<String,List<SearchQuery>>() ;
        }
        map.clear();
    }

    /**
     * The key is used as the column name in the where clause; queries reported empty are dropped,
     * and several queries under one key are kept in insertion order. A null query throws at
     * isEmpty.
     */
    public static void addFilter(String key, SearchQuery query)
    {
        if(map == null)
        {
            throw new ExceptionInInitializerError("Filtros no inicializados");
        }

        if(key == null || key.equals(""))
        {
            throw new RuntimeException("La llave de la table no puede ser ni nula ni vacia");
        }

        if(query.isEmpty())
        {
            return;
        }

        if(!map.containsKey(key))
        {
            map.put(key,new ArrayList<SearchQuery>());
        }

        map.get(key).add(query);
    }

    /**
     * Shared static filter state; being a HashMap, its key order, and so the order of conditions
     * in search, is unspecified.
     */
    @DatabaseField(persisted = false)
    public static Map<String, List<SearchQuery>> map;
    /**
     * Keyed by normalized number; searchNumber returns a hit from here without calling the
     * provider, and clearCache empties it.
     */
    public static Map<String, PhoneRegistry> cache = new TreeMap<String, PhoneRegistry>();

    public static void clearCache(){
        cache.clear();
    }

    /**
     * These overloads fix the table choice: null searches without restriction, true only fixed
     * lines, false only mobile.
     */
    public static PhoneRegistry searchNumber(Context context, String number,boolean provincefix){
        return  searchNumber(context,number,provincefix,null);
    }

    public static PhoneRegistry searchNumberInFix(Context context, String number,boolean provincefix){
        return  searchNumber(context,number,provincefix,true);
    }

    public static PhoneRegistry searchNumberInMovil(Context context, String number,boolean provincefix){
        return  searchNumber(context,number,provincefix,false);
    }

    /**
     * A null registry throws NullPointerException when its number is read.
     */
    public static PhoneRegistry searchNumber(Context context, ContactPhoneRegistry registry,boolean provincefix){
        return  searchNumber(context,registry.getNumber(),provincefix);
    }

    /**
     * Returns null for a null, invalid or empty number; otherwise a cache hit if present, else the
     * provider result.
     */
    public static PhoneRegistry searchNumber(Context context, String number,boolean provincefix, Boolean fixfilter){

        if(number == null){
            return null;
        }

        String normalized = PhoneNumbers.normalizeNumber(number);

        boolean invalid = PhoneNumbers.isInvalidNumber(normalized);

        if(invalid){
            return null;
        }


        
        // The cache is checked with the normalized form, so inputs that normalize to the same
        // string share one entry.
        if(cache.containsKey(normalized))
        {
            return cache.get(normalized);
        }

        
        SharedPreferences preferencess = PreferenceManager.getDefaultSharedPreferences(context);
        preferencess.getString(EtecsaHelper.DBPATHTAG, "/mnt/extSdCard/etecsa/etecsa.db");
        if(number != null && !number.equals("")) {

            // Numbers ending in 3866161 are never looked up
            if (number.endsWith("3866161")) {
                return null;
            }

            // The raw number is passed on; getContactFromProvider normalizes it again when it
            // builds the search URI.
            return getContactFromProvider(context,number,fixfilter);

        } else {
            return null;
        }


    }

    public List<FixPhoneRegistry> getAllFind() {
        return allFind;
    }

    public void setAllFind(List<FixPhoneRegistry> allFind) {
        this.allFind = allFind;
    }

    /**
     * Returns {fixOffset, movilOffset, results}, reading offsets[0] for fixed lines and offsets[1]
     * for mobile. Only the queried side gets a new offset; the other comes back as 0, so callers
     * must keep their own value. Example: count 50, fix true, offsets {100, 40} returns {150, 0,
     * list}.
     */
    public static Object[] search(Context context, boolean fix, Long[] offsets)
    {
        long count = Preferences.searchMaxCount(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String dbpath = prefs.getString(EtecsaHelper.DBPATHTAG, "/mnt/sdcard/coveretecsa/etecsa.db");
        String value = Preferences.UseAlternativeSearchModule(context);

        // "2" sends the whole search to the native helper with the same arguments and database
        // path.
        if(value.equals("2"))
        {
            return EtecsaNativeHelper.search(context, fix,offsets, dbpath);
        }
        else
        {
            List<PhoneRegistry> answers = new ArrayList<PhoneRegistry>();
            if(!(new File(dbpath)).exists())
            {
                // With no database file both offsets are 0 and the list is empty.
                return new Object[]{0L, 0L,  answers};
            }

            // One helper per call; both branches catch their exceptions, so the close at the end
            // always runs.
            EtecsaHelper helper = new EtecsaHelper(context,dbpath);

            long movilOffset = 0;
            long fixOffset = 0;

            if(fix)
            {
                try{
                    QueryBuilder<FixPhoneRegistry, Integer> builder = helper.getFixDao().queryBuilder();
                    Where<FixPhoneRegistry, Integer> where = builder.where();
                    // Once a first condition exists, and() goes before each later one, so every
                    // filter of every key is AND-joined; each create call may itself add several
                    // AND-joined terms.
                    boolean first = false;

                    for(String key :  map.keySet())
                    {
                        for(SearchQuery query : map.get(key))
                        {
                            if(first)
                            {
                                where.and();
                            }

                            createFixWhere(where,key,query);
                            first = true;

                        }
                    }
                    // The next offset grows by the full count whatever the row count: 12 rows with
                    // count 50 still give offsets[0] + 50. If the query then throws, the offset is
                    // already advanced and the list is empty.
                    builder.limit(count);
                    builder.offset(offsets[0]);
                    fixOffset = offsets[0] + count;
                    List<FixPhoneRegistry> results = helper.getFixDao().query(builder.prepare());
                    for(PhoneRegistry result : results)
                    {
                        // Each number is rewritten by PhoneNumbers.formatWithAreaCode using its
                        // province before it is returned.
                        result.setNumber(PhoneNumbers.formatWithAreaCode(result.getNumber(),result.getProvince()));
                        answers.add(result);
                    }

                }
                catch (Exception ex){
                    // Errors are only printed; search still returns whatever was added to answers.
                    ex.printStackTrace();
                }

            }
            else
            {
                try{
                    QueryBuilder<MovilPhoneRegistry, Integer> builder = helper.getMovilDao().queryBuilder();
                    Where<MovilPhoneRegistry, Integer> where = builder.where();
                    boolean first = false;
                    if(map.size() > 0) {
                        for (String key : map.keySet()) {
                            for (SearchQuery query : map.get(key)) {
                                if (first) {
                                    where.and();
                                }
                                createMovilWhere(where, key, query);
                                first = true;
                            }
                        }
                    }
                    // Same paging rule as the fixed branch, using offsets[1].
                    builder.limit(count);
                    builder.offset(offsets[1]);
                    movilOffset = offsets[1] + count;
                    List<MovilPhoneRegistry> result2s = helper.getMovilDao().query(builder.prepare());
                    for (PhoneRegistry result : result2s) {
                        result.setNumber(PhoneNumbers.formatWithAreaCode(result.getNumber(), result.getProvince()));
                        answers.add(result);
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }

            }
            helper.close();

            return new Object[]{fixOffset, movilOffset,answers};
        }


    }

    /**
     * An exact value wins and adds a single eq. Otherwise suffix, prefix and each keyword pattern
     * add a LIKE, AND-joined in that order. Example: suffix, prefix and two keywords give four
     * LIKE terms. An empty key adds nothing.
     */
    private static void createMovilWhere(Where<MovilPhoneRegistry, Integer> where,String key, SearchQuery query) throws SQLException
    {

        if(key == null || key.equals(""))
        {
            return;
        }
            if(!query.getExact().equals("")){
                where.eq(key,query.getExactValue());
            }
            else
            {
                boolean added = false;
                if(!query.getSuffix().equals("")){
                    where.like(key,query.getSuffixPattern());
                    added = true;
                }
                if(!query.getPrefix().equals("")){
                    if(added){
                        where.and();
                    }
                    where.like(key,query.getPrefixPattern());
                    added = true;
                }
                // The and() before the first keyword is only needed when a suffix or prefix term
                // came first; later keywords always chain with and().
                if(!query.getKeywords().equals("")){
                    String[] words  = query.getKeywordPatterns();
                    for(int i = 0; i < words.length; i++)
                    {
                        if(i == 0){
                            if(added){
                                where.and();
                            }
                            where.like(key,words[i]);
                        }
                        else
                        {
                            where.and().like(key,words[i]);
                        }
                    }

                }
            }

    }

    /**
     * Same term rules as createMovilWhere but without the empty-key guard; addFilter already
     * rejects null and empty keys, so keys from the map pass.
     */
    private static  void createFixWhere(Where<FixPhoneRegistry, Integer> where,String key, SearchQuery query) throws SQLException
    {

            if(!query.getExact().equals("")){
                where.eq(key,query.getExactValue());
            }
            else
            {
                boolean added = false;
                if(!query.getSuffix().equals("")){
                where.like(key,query.getSuffixPattern());
                added = true;
            }
                if(!query.getPrefix().equals("")){
                    if(added){
                        where.and();
                    }
                    where.like(key,query.getPrefixPattern());
                    added = true;
                }
                if(!query.getKeywords().equals("")){
                    String[] words  = query.getKeywordPatterns();
                    for(int i = 0; i < words.length; i++)
                    {
                        if(i == 0){
                            if(added){
                                where.and();
                            }
                            where.like(key,words[i]);
                        }
                        else
                        {
                            where.and().like(key,words[i]);
                        }
                    }

                }
            }

    }




    /**
     * Derives the prefix from the first mobile row; returns an empty string when the file is
     * missing, the table is empty, the number has 8 or fewer characters, or a SQL error occurs.
     * The path comes from Preferences.DBPath with its own default, and mode "2" uses the native
     * helper instead.
     */
    public static String extractDbPrefix(Context context)
    {

        String defaultPath = "/mnt/extSdCard/etecsa/etecsa.db";
        String path = Preferences.DBPath(context, defaultPath);
        String value = Preferences.UseAlternativeSearchModule(context);
        if(value.equals("2"))
        {
            return EtecsaNativeHelper.extractDbPrefix(context, path);
        }
        else
        {
            if(!(new File(path)).exists())
            {
                return "";
            }
            EtecsaHelper openHelper = new EtecsaHelper(context,path);
            try{
                QueryBuilder<MovilPhoneRegistry, Integer> queryBuilder = openHelper.getMovilDao().queryBuilder();
                queryBuilder.limit(1L);
                MovilPhoneRegistry reg = openHelper.getMovilDao().queryForFirst(queryBuilder.prepare());
                if(reg != null)
                {
                    String number = reg.getNumber();
                    if(number.length() <= 8)
                    {
                        return "";
                    }
                    else{
                        // A number starting with 53 yields 53 whatever its length.
                        if(number.startsWith("53"))
                        {
                            return "53";
                        }
                        else
                        {
                            // Everything before the last 8 digits is the prefix
                            return number.substring(0, Math.abs(number.length() - 8));
                        }
                    }
                }
                else
                {
                    return "";
                }

            } catch (SQLException ex) {
                return "";
            }


        }



    }

    /**
     * Queries the provider for the normalized number and decodes the JSON under the "all" extra
     * into ContactDetails. It returns null for no cursor, no JSON, or any exception, null extras
     * included; the finally block closes the cursor on each path inside the try.
     */
    public static ContactDetails getContactFromProvider(Context context,String number){

        Uri searchUri = ContactUriHelper.buildSearchUri(PhoneNumbers.normalizeNumber(number));
        Cursor cursor = context.getContentResolver().query(searchUri, null, null, null, null);
        if (cursor == null) return null;

        Bundle extras = cursor.getExtras();
        Gson gson = new Gson();
        try {
            String jsonData = extras.getString("all", null);
            if (jsonData == null) return null;

            return gson.fromJson(jsonData, ContactDetails.class);
        } catch (Exception e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The fixfilter choice picks the FIJO or MOVIL entry of the schema book, and its title is sent
     * as the selection string; a null fixfilter or a missing entry sends none. The cursor is
     * closed in the finally block, and the method returns null when the JSON is missing or
     * decoding fails.
     */
    public static PhoneRegistry getContactFromProvider(Context context,String number, Boolean fixfilter){

        Cursor cursor;
        ContactBook book = Preferences.GetDatabaseSchema(context);

        String entryName = null;
        if(fixfilter != null)
        {
            if(fixfilter)
            {
                ContactEntry entry = book.findEntry(PhoneType.FIJO);
                entryName = entry!=null?entry.getTitle():null;
            }
            else{
                ContactEntry entry = book.findEntry(PhoneType.MOVIL);
                entryName = entry!=null?entry.getTitle():null;
            }
        }

        final String selection =
                entryName != null
                        ? entryName
                        : null;

        Uri searchUri = ContactUriHelper.buildSearchUri(PhoneNumbers.normalizeNumber(number));
        cursor = context.getContentResolver().query(searchUri, null, selection, null, null);


        if (cursor != null) {
            // The provider returns the registry as JSON in the cursor extras

            Bundle extras = cursor.getExtras();

            Gson gson = new Gson();
            try {
                String jsonData = extras.getString("all", null);
                if (jsonData != null){
                    PhoneRegistry contact = null;
                    // Bundle.getInt returns 0 when "type" is absent, so only an explicit 2 decodes
                    // as mobile; any other value decodes as fixed line.
                    Integer type = Integer.valueOf(extras.getInt("type"));

                    if(type.equals(2)){
                        contact = gson.fromJson(jsonData, MovilPhoneRegistry.class);
                    }
                    else
                    {
                        FixPhoneRegistry reg = gson.fromJson(jsonData, FixPhoneRegistry.class);
                        contact = reg;
                        // allFind may already hold entries decoded from the JSON; the record is
                        // added after them, so getAllFind always contains at least this record.
                        if(reg.getAllFind() == null){
                            reg.setAllFind(new ArrayList<FixPhoneRegistry>());
                        }
                        reg.getAllFind().add(reg);
                    }

                    return contact;
                }
            } catch (Exception e) {
                return null;
            } finally {
                cursor.close();
            }

        }
        return null;

    }



}
