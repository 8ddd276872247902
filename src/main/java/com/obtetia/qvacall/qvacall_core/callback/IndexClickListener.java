/*
 * Callback for a tapped choice; DialogHelper.showDialog's positive button reports index 0.
 */
package com.obtetia.qvacall.qvacall_core.callback;

public interface IndexClickListener {
    void onClick(int index);
}
