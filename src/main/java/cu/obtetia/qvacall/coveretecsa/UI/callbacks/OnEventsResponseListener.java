package cu.obtetia.qvacall.coveretecsa.UI.callbacks;

import android.os.Bundle;

/**
 * Gets the result of the events request: the result code and the bundle that holds the body.
 */
public interface OnEventsResponseListener {
    void onResponse(int resultCode, Bundle data);
}
