package com.obtetia.qvacall.qvacall_core.util;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.R;
import com.obtetia.qvacall.qvacall_core.callback.IndexClickListener;
import com.obtetia.qvacall.qvacall_core.callback.ResultListener;
import com.obtetia.qvacall.qvacall_core.views.AutoCompleteMobileContactView;

/**
 * A single shared instance, created lazily on the first getInstance call.
 */
public class DialogHelper {
    static DialogHelper instance;

    public static DialogHelper getInstance(){
        if(instance==null)
            instance = new DialogHelper();

        return instance;
    }

    /**
     * The positive button keeps the dialog open unless dismissOnClick is set, and reports index 0.
     * The negative button has no handler of its own.
     */
    public void showDialog(final Activity activity, String title, String msg, final String positiveText, String negativeText, final IndexClickListener listener, final boolean dismissOnClick){
        final MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);

        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setPositiveButtonKeepOpen(positiveText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onClick(0);

                if(dismissOnClick)
                    dialog.dismiss();
            }
        });

        dialog.setNegativeButton(negativeText, null);

        dialog.showDialog();
    }

    /**
     * Shows only a "Cerrar" button. When finish is true, pressing it also finishes the activity.
     */
    public void showConfirm(final Activity activity, String title, String msg, final boolean finish){
        final MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);

        dialog.setTitle(title);
        dialog.setMessage(msg);

        dialog.setNegativeButton("Cerrar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finish && activity instanceof Activity)
                    activity.finish();
            }
        });

        dialog.showDialog();
    }

    public void showMessage(final Activity activity, String title, String msg){
        showConfirm(activity, title, msg, false);
    }

    /**
     * Asks for a number and a local flag. The send button leaves the dialog open and passes it to
     * the listener, which must dismiss it. When showdesc is false, the description text is hidden.
     */
    public void showAddRemove(final Activity activity, final ResultListener listener, boolean showdesc){
        final MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);

        dialog.setTitle("Número");

        View v = View.inflate(activity, R.layout.dialog_add_remove_planamigo, null);
        dialog.setCustomView(v);

        final CheckBox chklocal = (CheckBox)v.findViewById(R.id.chkLocal);
        final AutoCompleteMobileContactView number = (AutoCompleteMobileContactView) v.findViewById(R.id.etnumber);
        if(!showdesc){
            TextView txtdesc = (TextView)v.findViewById(R.id.txtdesc);
            txtdesc.setVisibility(View.GONE);
        }

        dialog.setPositiveButtonKeepOpen(activity.getResources().getString(R.string.btn_send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onResult(dialog, number.getText().toString(), chklocal.isChecked());
            }
        });

        dialog.setNegativeButton("Cerrar", null);

        dialog.showDialog();
    }
}
