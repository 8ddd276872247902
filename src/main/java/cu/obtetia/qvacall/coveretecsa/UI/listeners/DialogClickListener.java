package cu.obtetia.qvacall.coveretecsa.UI.listeners;

import com.orhanobut.dialogplus.a_2;

/**
 * onClick receives the a_2 holder and an id. onCancel takes no arguments.
 */
public interface DialogClickListener {

    void onClick(a_2 holder, int id);
    void onCancel();

}
