package cu.obtetia.qvacall.coveretecsa.UI.listeners;

import com.orhanobut.dialogplus.a_2;

/**
 * Reports the selected index with its text. A dismissal comes through onDissmis instead.
 */
public interface DialogItemListener {
    void onItemSelect(int index, a_2 holder, String text);
    void onDissmis();
}
