package cu.obtetia.qvacall.coveretecsa.UI.listeners;

import com.orhanobut.dialogplus.DialogPlus;

/**
 * onClick receives the DialogPlus holder and an id. onCancel takes no arguments.
 */
public interface DialogClickListener {

    void onClick(DialogPlus holder, int id);
    void onCancel();

}
