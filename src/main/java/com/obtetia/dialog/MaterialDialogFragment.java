/*
 * Builds a Material-styled dialog through chained setters that only record text, listeners and
 * flags. onCreateDialog later inflates one layout and reveals only the panels and buttons whose
 * flags were set. setActivity has to run first, because the resource-id overloads read resources,
 * and onCreateDialog and the list setters build views from the stored activity. onStart sizes the
 * window to 90% of the screen width with a dimmed background, onPause dismisses the dialog, and
 * showDialog shows it through the stored activity's FragmentManager.
 */
package com.obtetia.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obtetia.core.util.DisplayUtils;
import com.obtetia.libs.build_core.R;

import java.util.ArrayList;

public class MaterialDialogFragment extends DialogFragment {

    private final String TAG = "QvaDialog";

    protected Activity activity;
    protected Resources resources;

    /**
     * Passed to buttonPanel.setOrientation; 0 equals LinearLayout.HORIZONTAL, so the buttons sit
     * side by side.
     */
    private int orientation=0;

    // Dialog Layout

    private LinearLayout contentPanel, buttonPanel, customPanel;

    // Title

    private boolean titleEnabled;
    private String title;
    private TextView titleView;

    // Message

    private boolean messageEnabled;
    private String message;
    private TextView messageView;

    // Positive Button

    private boolean positiveEnabled;
    private String positiveText;
    private OnClickListener positiveListener;
    private TextView positiveButton;

    // Neutral Button

    private boolean neutralEnabled;
    private String neutralText;
    private OnClickListener neutralListener;
    private TextView neutralButton;

    // Negative Button

    private boolean negativeEnabled;
    private String negativeText;
    private OnClickListener negativeListener;
    private TextView negativeButton;

    // Custom View

    private boolean customEnabled;
    private View customView;


    /**
     * Row labels and the ids reported on click, kept index-aligned by addItem so that row n maps
     * to itemIds.get(n).
     */
    private ArrayList<String> items = new ArrayList<String>();
    private ArrayList<Long> itemIds = new ArrayList<Long>();


    @Override @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Built on the activity stored by setActivity rather than on getActivity(), so setActivity
        // must have been called before the dialog is shown.
        Dialog dialog = new Dialog(activity);

        Window window = dialog.getWindow();
        // Window features must be requested before setContentView below, or the window rejects the
        // request.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The transparent window background lets the inflated layout's own background show in
        // place of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Inflated with no parent because the dialog window becomes its parent through
        // setContentView. Each section below is switched to VISIBLE only when its setter ran.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_material, null);

        // Title and message share contentPanel, so the panel is shown when either one is set.
        if(titleEnabled || messageEnabled) {
            contentPanel = (LinearLayout)dialogView.findViewById(R.id.contentPanel);
            contentPanel.setVisibility(View.VISIBLE);


        }
        if(titleEnabled) {
            titleView = (TextView)dialogView.findViewById(R.id.alertTitle);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);

            Log.d("QvaDialog","title enabled");
        }
        if(messageEnabled) {
            messageView = (TextView)dialogView.findViewById(R.id.message);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        if(customEnabled) {

            customPanel = (LinearLayout)dialogView.findViewById(R.id.customPanel);
            customPanel.setVisibility(View.VISIBLE);



            // A ListView scrolls on its own, so it is added directly. Any other view is wrapped in
            // a ScrollView so that tall content can scroll inside the dialog.
            if(customView instanceof ListView) {
                customPanel.addView(customView);

            } else {
                ScrollView scrollView = new ScrollView(activity);
                scrollView.addView(customView);
                customPanel.addView(scrollView);
            }

        }
        // The button row is shown for a positive or negative button and is laid out with the
        // orientation field.
        if(positiveEnabled || negativeEnabled) {
            buttonPanel = (LinearLayout)dialogView.findViewById(R.id.buttonPanel);
            buttonPanel.setVisibility(View.VISIBLE);
            buttonPanel.setOrientation(orientation);
        }
        if(positiveEnabled) {
            positiveButton = (TextView)dialogView.findViewById(R.id.buttonPositive);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);
            // positiveListener is the wrapper built by the setter, which may also dismiss the
            // dialog after the caller's listener runs.
            positiveButton.setOnClickListener(positiveListener);
        }

        if(neutralEnabled) {
            neutralButton = (TextView)dialogView.findViewById(R.id.buttonNeutral);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(neutralText);
            neutralButton.setOnClickListener(neutralListener);
        }
        if(negativeEnabled) {
            negativeButton = (TextView)dialogView.findViewById(R.id.buttonNegative);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(negativeListener);
        }
        dialog.setContentView(dialogView);


        return dialog;
    }

    /**
     * Window attributes set here apply after the dialog exists: the background is dimmed to 33%,
     * and the width is fixed at 90% of the display with the height wrapping the content. For
     * example, a 1080 px wide display gives (int)(1080 * 0.9) = 972 px.
     */
    @Override public void onStart() {
        super.onStart();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.33f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // This full-width value is replaced by the setLayout call below, which sets the final
        // width.
        params.width = metrics.widthPixels;

        window.setAttributes(params);
        window.setLayout((int) (metrics.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
    }


   /**
    * Must be called before any setter that takes a resource id and before showing, since both
    * resources and activity are read from these fields.
    */
   public MaterialDialogFragment setActivity(Activity a){
        activity = a;
       resources = activity.getResources();
       return this;
    }



    /**
     * Resolves the string immediately, so resources must already be set by setActivity.
     */
    public MaterialDialogFragment setTitle(int resId){
        return setTitle(resources.getString(resId));
    }

    public MaterialDialogFragment setTitle(String title){
        titleEnabled = true;
        this.title = title;
        return this;
    }

    public MaterialDialogFragment setMessage(int resId){
        return setMessage(resources.getString(resId));
    }

    public MaterialDialogFragment setMessage(String msg){
        messageEnabled = true;
        this.message = msg;
        return this;
    }

    /**
     * Goes through DialogFragment.setCancelable, which decides whether back press or an outside
     * touch can close the dialog.
     */
    public MaterialDialogFragment allowCancel(boolean cancel){
        setCancelable(cancel);
        return this;
    }

    /**
     * Only the last view set is kept. setItems and setDualItems both end here, so they replace any
     * earlier custom view.
     */
    public MaterialDialogFragment setCustomView(View v){
        customEnabled = true;
        customView = v;
        return this;
    }

    /**
     * Appends a label and its id at the same index; that id is what the setItems listener receives
     * for this row.
     */
    public MaterialDialogFragment addItem(String item,long id){
        items.add (item);
        itemIds.add(id);
        return this;
    }

    /**
     * Builds a ListView over items and makes it the custom view. On a click, the caller's listener
     * gets the id stored by addItem rather than the adapter's row id, and the dialog is then
     * dismissed. For example, after addItem("Call", 7), a tap on row 0 reports id 7. The listener
     * is called without a null check, so it must be non-null.
     */
    public MaterialDialogFragment setItems(OnItemClickListener listener){
        // Set up the dialog box
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, com.obtetia.libs.build_core.R.layout.list_item_simple, items);
        ListView listView = new ListView(activity);
        listView.setAdapter(arrayAdapter);
        listView.setDivider(null);
        listView.setPadding(0, DisplayUtils.dpToPx(activity, 8), 0, DisplayUtils.dpToPx(activity, 8));
        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position, itemIds.get(position));
                dismiss();
            }
        });
        return setCustomView(listView);
    }

    /**
     * Pairs t[i] with b[i] into two-text rows and drops the extra entries of the longer array, so
     * 3 titles and 2 bodies give 2 rows. A tap passes the adapter's row id. With a null listener,
     * taps do nothing and the dialog stays open.
     */
    public MaterialDialogFragment setDualItems(String[] t,String[] b,OnItemClickListener listener){
        int numLst = Math.min(t.length,b.length);
        DualItem dualItems[] = new DualItem[numLst];

        for(int i = 0; i < numLst; i++) {

            dualItems[i] = new DualItem();
            dualItems[i].title = t[i] ;
            dualItems[i].body =  b[i];
        }
        // Set up the dialog box
        ItemAdapter itemAdapter = new ItemAdapter(activity,dualItems);
        ListView listView = new ListView(activity);
        listView.setAdapter(itemAdapter);
        listView.setDivider(null);
        listView.setPadding(0, DisplayUtils.dpToPx(activity, 8), 0, DisplayUtils.dpToPx(activity, 8));
        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener != null) {
                    listener.onItemClick(parent, view, position, id);
                    dismiss();
                }
            }
        });
        return setCustomView(listView);
    }
    /**
     * The caller's listener runs first, if it is non-null, and then the dialog is dismissed.
     */
    public MaterialDialogFragment setPositiveButton(String text, OnClickListener listener){
        positiveEnabled = true;
        positiveText = text;
        positiveListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        };
        return this;
    }

    /**
     * Like setPositiveButton, but the wrapper does not call dismiss, so closing the dialog is left
     * to the caller, for example after validating input.
     */
    public MaterialDialogFragment setPositiveButtonKeepOpen(String text, OnClickListener listener){
        positiveEnabled = true;
        positiveText = text;
        positiveListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }

            }
        };
        return this;
    }
    /**
     * Wraps the listener the same way as the positive button: it runs the listener if non-null,
     * then dismisses.
     */
    public MaterialDialogFragment setNeutralButton(String text, OnClickListener listener){
        neutralEnabled = true;
        neutralText = text;
        neutralListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        };
        return this;
    }

    /**
     * Resolves the text through resources, so setActivity must have run first.
     */
    public MaterialDialogFragment setNegativeButton(int resId, OnClickListener listener){
        return setNegativeButton(resources.getString(resId), listener);
    }

    public MaterialDialogFragment setNegativeButton(String text, OnClickListener listener){
        negativeEnabled = true;
        negativeText = text;
        negativeListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        };
        return this;
    }

    /**
     * Closes the dialog whenever the host pauses, for example when the app goes to the background,
     * so it is not shown again when the activity resumes.
     */
    @Override
    public void onPause() {

        super.onPause();
        dismiss();
    }

    /**
     * Shows through the stored activity's FragmentManager with no tag. An IllegalStateException,
     * such as the one thrown when showing after the activity's state was saved, is swallowed, and
     * the dialog simply does not appear.
     */
    public void showDialog(){
        try{
           super.show(activity.getFragmentManager(),null);
        }catch (IllegalStateException e){
            //ignored
        }

    }

    /**
     * Only delegates to DialogFragment.show. The deprecation marker flags direct calls, which
     * leaves showDialog as the way in.
     */
    @Override
    @Deprecated
    public void show(FragmentManager manager, String tag) {
            super.show(manager,tag);
    }

    /**
     * Holds one title and body pair built by setDualItems.
     */
    private class DualItem {
        String title;
        String body;
    }
    private class ItemAdapter extends ArrayAdapter<DualItem> {
        public ItemAdapter(Context context,DualItem[] dualItems) {
            super(context, R.layout.list_item_dual, dualItems);
        }

        /**
         * Inflates list_item_dual only when the list has no recycled row to hand back, then fills
         * both text views from the item at position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_dual, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.list_item_title)).setText(getItem(position).title);
            ((TextView) convertView.findViewById(R.id.list_item_body)).setText(getItem(position).body);
            return convertView;
        }
    }
}
