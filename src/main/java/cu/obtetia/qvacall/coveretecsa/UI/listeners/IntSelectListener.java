package cu.obtetia.qvacall.coveretecsa.UI.listeners;

import com.orhanobut.dialogplus.DialogPlus;

/**
 * Two ways to report a selection: by index alone, or by index together with the DialogPlus dialog.
 */
public interface IntSelectListener {
    void onSelect(int index);
    void onSelectWithDialog(int index, DialogPlus dialog);
}
