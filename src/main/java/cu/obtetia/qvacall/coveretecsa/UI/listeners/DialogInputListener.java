/*
 * Reports a selected index with its DialogPlus holder, hands over the EditText field, and signals
 * confirmation.
 */
package cu.obtetia.qvacall.coveretecsa.UI.listeners;

import android.widget.EditText;

import com.orhanobut.dialogplus.DialogPlus;

public interface DialogInputListener {
    void onItemSelect(int index, DialogPlus holder);
    void onEditTextReady(EditText field);
    void onConfirm();
}
