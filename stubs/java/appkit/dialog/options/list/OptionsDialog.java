// Stands in for appkit.dialog.options.list.OptionsDialog, a library that no registry here serves.
package appkit.dialog.options.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a title and either a list of options, each with its own id, or a message with
 * positive and negative buttons. A chosen option reaches the item click listener with its id, and
 * closes the dialog unless setDismissOnClick(false) was called.
 */
public class OptionsDialog {

    private Context context;
    private String title;
    private String message;
    private boolean cancelable = true;
    private boolean dismissOnClick = true;
    private final List<String> labels = new ArrayList<>();
    private final List<Long> ids = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClickListener;
    private String positiveText, negativeText;
    private View.OnClickListener positiveListener, negativeListener;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    public void addItem(String label, long id) {
        labels.add(label);
        ids.add(id);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        ListView list = null;
        if (!labels.isEmpty()) {
            list = new ListView(context);
            list.setAdapter(new OptionsAdapter());
            builder.setView(list);
        }
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                View.OnClickListener listener = which == DialogInterface.BUTTON_POSITIVE ? positiveListener : negativeListener;
                if (listener != null) listener.onClick(((AlertDialog) d).getButton(which));
            }
        };
        if (positiveText != null) builder.setPositiveButton(positiveText, buttons);
        if (negativeText != null) builder.setNegativeButton(negativeText, buttons);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (dismissOnClick) dialog.dismiss();
                    if (onItemClickListener != null) onItemClickListener.onItemClick(parent, view, position, id);
                }
            });
        }
        dialog.show();
    }

    private class OptionsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return ids.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(context);
                int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                row.setTextSize(16);
            }
            row.setText(labels.get(position));
            return row;
        }
    }
}
