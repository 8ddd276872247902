/*
 * Answers number lookups from other apps through a content provider. A URI of the form
 * edata/<digits> under the EData authority is matched, its last segment goes to
 * PhoneRegistry.searchNumber, and the result comes back wrapped in a one-row EDataCursor. Insert,
 * update and delete do nothing and report no change.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.Provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;

public class EDataProvider extends ContentProvider{
    /**
     * Callers add the number as one more path segment, for example CONTENT_URI with "/12345678"
     * appended.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://cu.obtetia.qvacall.provider.EData/edata");

    private static final int CLICOD = 2;
    private static final UriMatcher uri_matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The "#" wildcard matches only a segment made of digits, so edata/abc and a bare edata
        // both give NO_MATCH.
        uri_matcher.addURI("cu.obtetia.qvacall.provider.EData", "edata/#", CLICOD);
    }

    /**
     * Returns the content-provider-style MIME types of the various
     * types accessible through this content provider.
     */
    @Nullable
    @Override
    public String getType(Uri uri) {
        switch (uri_matcher.match(uri)) {

            case CLICOD:
                return "vnd.android.cursor.item/vnd.obtetia.edata";

            default:
                throw new IllegalArgumentException("Uri no admitida " + uri);
        }
    }

    /**
     * Looks up the number given as the second path segment and returns
     * its registry data as a single-row cursor.
     */
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        switch (uri_matcher.match(uri)) {
            case CLICOD:
                String carnet = uri.getPathSegments().get(1);

                Preferences.Init(getContext());

                // The third argument is true only when the caller passed no selection. The
                // selection text is never read, so any non-null selection flips this flag.
                PhoneRegistry result = PhoneRegistry.searchNumber(getContext(), carnet,
                        selection == null);

                return new EDataCursor(result);
            default:
                // Unmatched URIs give null here, while getType throws for them.
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up ahead of time, and true tells the system the provider loaded.
        return true;
    }
}
