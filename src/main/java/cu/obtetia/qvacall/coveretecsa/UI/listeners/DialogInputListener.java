package cu.obtetia.qvacall.coveretecsa.UI.listeners;

import android.widget.EditText;

import com.orhanobut.dialogplus.a_2;

/**
 * onConfirm carries no value, so the input has to be read from the field passed to
 * onEditTextReady.
 */
public interface DialogInputListener {
    void onItemSelect(int index, a_2 holder);
    void onEditTextReady(EditText field);
    void onConfirm();
}
