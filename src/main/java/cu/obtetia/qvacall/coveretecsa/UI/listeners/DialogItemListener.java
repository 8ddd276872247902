/*
 * Reports a selected index with its DialogPlus holder and item text, or a dismissal.
 */
package cu.obtetia.qvacall.coveretecsa.UI.listeners;

import com.orhanobut.dialogplus.DialogPlus;

public interface DialogItemListener {
    void onItemSelect(int index, DialogPlus holder, String text);
    void onDissmis();
}
