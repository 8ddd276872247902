package cu.obtetia.qvacall.coveretecsa.UI.listeners;

import com.orhanobut.dialogplus.a_2;

public interface ItemMoreListener {
    /**
     * args is an untyped Object[], so implementers must cast each element to the type the caller
     * stored there.
     */
    void onMoreClick(a_2 holder, Object[] args);
    void onItemSelect(int index, a_2 holder);
}
