/*
 * Column names for up to three phones and three emails per contact; the arrays are parallel, so
 * index i of a value array pairs with index i of its type array.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.filter;

public class ContactFieldNames {
    public static final String[] phoneColumns = {
            "phone",
            "secondary_phone",
            "tertiary_phone"
    };
    public static final String[] phoneTypeColumns = {
            "phone_type",
            "secondary_phone_type",
            "tertiary_phone_type"
    };
    public static final String[] emailColumns = {
            "email",
            "secondary_email",
            "tertiary_email"
    };
    public static final String[] emailTypeColumns = {
            "email_type",
            "secondary_email_type",
            "tertiary_email_type"
    };
}
