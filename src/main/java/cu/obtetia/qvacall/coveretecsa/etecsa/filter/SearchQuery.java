/*
 * Holds four text criteria for one column (an exact value, a prefix, comma-separated keywords and
 * a suffix) and turns them into a SQL WHERE fragment or LIKE patterns. Each setter strips accents
 * and quotes before storing. Setting an exact value clears the other three, since an exact value
 * overrides them in buildWhereClause and toString.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.filter;

//Clase útil para construir consultas a la base de datos
public class SearchQuery {
    private String exactValue;
    private String prefix;
    private String keywords;
    private String suffix;

    public SearchQuery() {
        clear();
    }

    /**
     * Maps accented vowels to plain ones and turns both quote characters into spaces, so a stored
     * value cannot end the double-quoted literal that buildWhereClause wraps it in.
     */
    private String stripAccents(String t) {
        return t.replace("á", "a")
                .replace("é", "e")
                .replace("í", "i")
                .replace("ó", "o")
                .replace("ú", "u")
                .replace("Á", "A")
                .replace("É", "E")
                .replace("Í", "I")
                .replace("Ó", "O")
                .replace("Ú", "U")
                .replace('"', ' ')
                .replace('\'', ' ');
    }

    public void clear() {
        exactValue = "";
        prefix = "";
        keywords = "";
        suffix = "";
    }

    public void setKeywords(String t) {
        keywords = stripAccents(t);
    }

    public void setSuffix(String t) {
        suffix = stripAccents(t);
    }

    public void setExactValue(String t) {
        exactValue = stripAccents(t.toUpperCase());
        prefix = "";
        keywords = "";
        suffix = "";
    }

    public String getKeywords() {
        return keywords;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getExact() {
        return exactValue;
    }

    public String getExactValue() {
        return exactValue;
    }

    public String getSuffixPattern() {
        return "%" + suffix;
    }

    public String getPrefixPattern() {
        return prefix + "%";
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * An empty keywords string still splits into one empty element, giving the single pattern
     * "%%".
     */
    public String[] getKeywordPatterns() {
        String[] kws = keywords.split(",");
        for (int t = 0; t < kws.length; t++) kws[t] = ("%" + kws[t] + "%");
        return kws;
    }

    public boolean isEmpty() {
        return (exactValue.length() + prefix.length() + keywords.length() + suffix.length() == 0);
    }

    /**
     * A non-empty exact value returns at once; otherwise each non-empty criterion adds a LIKE
     * test, joined by and. Example: prefix "52", keywords "ana, luis" and column name give name
     * like "52%" and name like "%ana%" and name like "%luis%"; all criteria empty give "".
     */
    public String buildWhereClause(String columnName) {
        String wh = "";
        if (exactValue.length() > 0) return columnName + " = \"" + exactValue + "\"";
        if (prefix.length() > 0) wh = columnName + " like \"" + prefix + "%\"";
        if (keywords.length() > 0) {
            String[] kws = keywords.split(",");
            if (kws != null && kws.length > 0) {
                if (wh.length() == 0) wh = columnName + " like \"%" + kws[0] + "%\"";
                else wh += (" and " + columnName + " like \"%" + kws[0].trim() + "%\"");
                for (int t = 1; t < kws.length; t++)
                    wh += (" and " + columnName + " like \"%" + kws[t].trim() + "%\"");
            }
        }
        if (suffix.length() > 0) {
            if (wh.length() == 0) wh = columnName + " like \"%" + suffix + "\"";
            else wh += (" and " + columnName + " like \"%" + suffix + "\"");
        }
        return wh;
    }

    public void setPrefix(String t) {
        prefix = stripAccents(t);
    }

    @Override
    public String toString() {
        // Builds a short display form, so prefix "52" with keywords "ana" gives "52*|*ana*|".
        if (exactValue.length() > 0) return "= " + exactValue;
        String result = "";
        if (!prefix.equals("")) result = prefix + "*|";
        if (!keywords.equals("")) result += "*" + keywords + "*|";
        if (!suffix.equals("")) result += "*" + suffix;
        return result;
    }
}
