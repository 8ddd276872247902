/*
 * Reports a more-click carrying an untyped Object array, or an indexed selection, each with its
 * DialogPlus holder.
 */
package cu.obtetia.qvacall.coveretecsa.UI.listeners;

import com.orhanobut.dialogplus.DialogPlus;

public interface ItemMoreListener {
    void onMoreClick(DialogPlus holder, Object[] args);
    void onItemSelect(int index, DialogPlus holder);
}
