package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.net.Uri;

/**
 * Uris of the directory provider of the database app (the one DbManagerFragment reads), which
 * answers a number looked up as the last path segment of its edata path.
 */
public class ContactUriHelper {
    private static final Uri CONTENT_URI = Uri.parse("content://cu.obtetia.dbprovider.provider.EData/edata");

    public static Uri buildSearchUri(String number) {
        return CONTENT_URI.buildUpon().appendPath(number).build();
    }
}
