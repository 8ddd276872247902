/*
 * Receives the dialog, its typed text and a checkbox state, as DialogHelper.showAddRemove sends
 * them.
 */
package com.obtetia.qvacall.qvacall_core.callback;

import com.obtetia.dialog.MaterialDialogFragment;

public interface ResultListener {
    void onResult(MaterialDialogFragment dialog, String value, boolean flag);
}
