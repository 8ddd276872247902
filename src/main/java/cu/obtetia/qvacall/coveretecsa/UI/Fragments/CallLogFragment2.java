/*
 * Shows the call-log rows whose number contains ResumeActivity.currentNumber, and offers actions
 * on each row. A CursorLoader reads the rows from ProxyUris.callLogsProxyUri, and the adapter gets
 * each cursor in onLoadFinished. The loader id picks the call-type filter: 0 keeps all types and 1
 * to 3 keep one type. Tapping a row builds a CallLogPhoneRegistry from the row's view holder and
 * checks its favorite flag on a worker thread. Then, on the UI thread, it opens the call-options
 * dialog for mobile numbers or the contact-options dialog for other numbers. Each dialog maps the
 * position of the chosen item to calling, SMS, transfer, favorite toggling, details, licensed
 * shortcuts or deletion.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CallLogPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.FavoriteContact;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallAction;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallMode;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.ResumeActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Widgets.CustomListView;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.calllog.CallLogAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.CallLogActionAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.CallLogMenuAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.CallTypeAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ContactEditListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogBooleanListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogItemListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.ContactRegistryCache;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Serves as its own loader callbacks and as the click listener for the filter tabs and list rows,
 * so every loader id and every click arrives in one of the methods below.
 */
public class CallLogFragment2 extends Fragment implements
        LoaderManager.LoaderCallbacks, View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Filled in lazily by getInstance, which returns this same object on every later call.
     */
    public static CallLogFragment2 instance;
    /**
     * Static, so it is shared by every instance of the fragment; initViews replaces it each time a
     * view is created, and onClick and the loader callbacks act on whichever adapter was set last.
     */
    private static CallLogAdapter adapter;
    private CustomListView listView;
    private LinearLayout callTabLayout;
    private View rootView;
    /**
     * Records the position of the last long-pressed row.
     */
    private int selectedPosition;
    private ProgressBar progressBar;
    boolean initialized = false;

    /**
     * Creates the fragment on the first call and returns that object on each later call.
     */
    public static CallLogFragment2 getInstance() {
        if (instance == null) instance = new CallLogFragment2();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_personal_calllog, container, false);
        rootView.setBackgroundColor(ThemeManager.getBackgroundColor());
        // Must run after rootView is assigned, since initViews finds every child view through it.
        initViews();
        return rootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {

        // The lookups depend on fragment_personal_calllog containing these ids; a missing id
        // leaves the field null.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        callTabLayout = (LinearLayout) rootView.findViewById(R.id.tab_call);

        listView = (CustomListView) rootView.findViewById(R.id.listView);
        // The scroll callbacks only write log lines and do not change the list.
        listView.setOnDetectScrollListener(new CustomListView.OnDetectScrollListener() {
            @Override
            public void onScrollDown() {
                Log.i("ScrollDown", "ScrollDown");
            }

            @Override
            public void onScrollUp() {
                Log.i("ScrollUp", "ScrollUp");
            }
        });

        //ListView
        listView.setDividerHeight(0);
        // Starts with no cursor and flags 0, so the list stays empty until onLoadFinished hands
        // over the first result.
        adapter = new CallLogAdapter(rootView.getContext(), null, 0);
        listView.setAdapter(adapter);
        // initLoader reuses an existing loader 0 if one is present. reloadCallLog then restarts
        // it, so onCreateLoader runs again and reads the current ResumeActivity.currentNumber.
        getLoaderManager().initLoader(0, null, this);
        reloadCallLog();
    }

    /**
     * Always restarts loader 0, so a reload shows every call type for the current number,
     * whichever type tab was chosen before.
     */
    public void reloadCallLog() {
        getLoaderManager().restartLoader(0, null, this);
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Resets the adapter's date headers before a different type filter's rows arrive.
        adapter.resetDateHeaders();

        // The loader id equals the call type that onCreateLoader filters on: all is 0, incoming is
        // 1, outgoing is 2 and missed is 3. With initLoader, an id that already ran returns its
        // existing loader and last result instead of a new query. Any other view id only resets
        // the headers.
        switch (id) {
            case R.id.all_call:
                getLoaderManager().initLoader(0, null, this);
                break;
            case R.id.incoming_call:
                getLoaderManager().initLoader(1, null, this);
                break;
            case R.id.outgoing_call:
                getLoaderManager().initLoader(2, null, this);
                break;
            case R.id.missed_call:
                getLoaderManager().initLoader(3, null, this);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {

        // A long press shows only a help dialog. Returning true consumes the event, so no item
        // click follows it.
        DialogManager.getInstance().showHelp(getActivity(), "Registro de Llamada", getResources().getString(R.string.help_calllog_list));

        selectedPosition = position;

        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        // The number and name come from the text the row currently shows, not from the cursor.
        // Whatever format the adapter displays is what later lookups receive.
        final CallLogAdapter.CallLogViewHolder holder = (CallLogAdapter.CallLogViewHolder) v.getTag();
        final String number = holder.numberText.getText().toString();
        final String name = holder.nameText.getText().toString();

        // A cache hit supplies the photo URI for the dialogs and shortcuts. On a miss the photo
        // stays unset.
        final ContactPhoneRegistry contact = ContactRegistryCache.lookup(number);
        final CallLogPhoneRegistry callLog = new CallLogPhoneRegistry();
        callLog.setNumber(number);
        callLog.setName(name);
        callLog.setAddress("" + holder.callId);
        if (contact != null) callLog.setPhotouri(contact.getPhotouri());

        // The favorite lookup runs off the UI thread. The dialog opens only after the flag is set,
        // so toggleFavorite reads a value that is already filled in.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag = FavoriteContact.Exist(getActivity(), PhoneNumbers.normalizeNumber(callLog.getNumber()));
                // Stores the result as the string "1" or "0", the form toggleFavorite compares
                // against.
                if (flag) {
                    callLog.setIsFavorite("1");
                } else {
                    callLog.setIsFavorite("0");
                }

                // Dialogs must be created on the UI thread, so the worker thread posts the choice
                // of dialog back to it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Mobile numbers get the full action menu with call type, SMS, transfer,
                        // details, shortcut, summary and delete. Other numbers get the shorter
                        // contact menu.
                        if (PhoneNumbers.isMobile(callLog.getNumber()))
                            showCallOptions(getActivity(), callLog);
                        else
                            showContactOptions(getActivity(), callLog);
                    }
                });
            }
        }).start();
    }

    /**
     * The which values handled below are 0 call, 1 details, 2 favorite, 3 shortcut and 4 delete.
     * The context is used by the delete branch, while the other branches use getActivity().
     */
    public void showContactOptions(final Context context, final CallLogPhoneRegistry callLog) {
        DialogManager dialogManager = DialogManager.getInstance();
        CallLogMenuAdapter menuAdapter = new CallLogMenuAdapter(getActivity(), callLog, true);
        dialogManager.showDetailDialog(getActivity(), menuAdapter, callLog, new DialogInputListener() {
            @Override
            public void onItemSelect(final int which, final DialogPlus dialog) {
                switch (which) {
                    case 0:
                        final String number = PhoneNumbers.normalizeNumber(callLog.getNumber());
                        // Dials the number as the row showed it, with the normal call mode.
                        DialManager.doCall(getActivity(), callLog.getNumber(), CallMode.NORMAL);
                        break;
                    case 1:
                        // When the search returns null, no dialog opens and a "No encontrado"
                        // toast is shown instead.
                        final PhoneRegistry registry = PhoneRegistry.searchNumber(getActivity(), callLog.getNumber(), false);
                        if (registry != null) {
                            DialogManager manager = DialogManager.getInstance();
                            // Rewrites the found registry's number with the country code for its
                            // province before the detail dialog shows it.
                            registry.setNumber(PhoneNumbers.formatWithCountryCode(registry.getNumber(), registry.getProvince()));
                            manager.showContactDetailDialog(getActivity(), registry, new SmsClickListener() {
                                @Override
                                public void onDissmis() {
                                }

                                @Override
                                public void onClick(int id, SMS sms) {

                                    // Button ids come from integer resources, and each one maps to
                                    // one Utils or DialManager action. The call and SMS buttons
                                    // use the number carried by the SMS argument.
                                    switch (id) {
                                        case R.integer.btn_addcontact:
                                            Utils.addContact(getActivity(), registry);
                                            break;
                                        case R.integer.btn_call:
                                            DialManager.dial(getActivity(), sms.getNumber());
                                            break;
                                        case R.integer.btn_copy:
                                            Utils.addClipBoard(getActivity(), registry);
                                            break;
                                        case R.integer.btn_share:
                                            Utils.shareContact(getActivity(), registry);
                                            break;
                                        case R.integer.btn_sms:
                                            DialManager.senSMS(getActivity(), sms.getNumber(), "");
                                            break;
                                    }
                                }
                            });
                        } else
                            Utils.shownToast(getActivity(), "No encontrado");
                        break;
                    case 2:
                        toggleFavorite(getActivity(), callLog);
                        break;
                    case 3:
                        // Shortcuts require the full license; without it only a toast explains
                        // this.
                        boolean licensed = LicenseManager2.hasFullLicense(getActivity());
                        if (licensed) {
                            // Uri.encode escapes characters such as # that would otherwise cut the
                            // tel: URI short by starting a fragment.
                            Uri callUri = Uri.parse("tel:" + Uri.encode(PhoneNumbers.normalizeNumber(callLog.getNumber())));
                            Intent shortcut = new Intent(Intent.ACTION_CALL);
                            shortcut.setData(callUri);
                            Utils.createShorcutContactBitmap(getActivity(), shortcut, callLog.getName(), callLog.getPhotouri());
                        } else
                            Utils.shownToast(getActivity(), "Para usar los atajos compre la licencia completa");
                        break;
                    case 4:
                        // Type 0 deletes the SMS row with that id, and type 3 toggles the favorite
                        // instead of deleting anything. Any other type deletes the call-log row
                        // whose _id equals the stored address.
                        if (callLog.getType() == 0) {
                            // Deleting from content://sms requires being the default SMS app on KitKat and later
                            boolean ok = true;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                String myPackageName = context.getPackageName();
                                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);

                                // A null default package counts as not being the default, so the
                                // delete is skipped and the toast is shown.
                                if (defaultSmsPackageName == null || !defaultSmsPackageName.equals(myPackageName)) {
                                    ok = false;
                                }
                            }
                            if (ok)
                                context.getContentResolver().delete(Uri.parse("content://sms/" + callLog.getAddress()), null, null);
                            else {
                                Utils.shownToast(context, context.getResources().getString(R.string.app_menssage));
                            }
                        } else if (callLog.getType() == 3) {

                            toggleFavorite(getActivity(), callLog);
                        } else
                            context.getContentResolver().delete(ProxyUris.callLogsProxyUri, "_id = ? ", new String[]{String.valueOf(callLog.getAddress())});
                        break;
                }
            }

            @Override
            public void onEditTextReady(EditText editText) {
            }

            @Override
            public void onConfirm() {

            }
        });
    }


    /**
     * Static, so it can be called without a fragment. getIsFavorite must be non-null because
     * equals is called on it, which onItemClick guarantees by setting "1" or "0" first. The add
     * result is ignored and the callLog's own flag is left unchanged.
     */
    public static void toggleFavorite(Context context, CallLogPhoneRegistry callLog) {
        // Any value other than "1" is treated as not a favorite and adds one. Add and Remove both
        // use the normalized number, the same key the favorite flag is looked up with.
        if (callLog.getIsFavorite().equals("1")) {//IsFavorite
            FavoriteContact.Remove(context, PhoneNumbers.normalizeNumber(callLog.getNumber()));
        } else {
            String number = PhoneNumbers.normalizeNumber(callLog.getNumber());
            FavoriteContact favoriteContact = new FavoriteContact();
            favoriteContact.setName(callLog.getName());
            favoriteContact.setNumber(number);
            favoriteContact.setPhotoUri(callLog.getPhotouri());
            FavoriteContact.Add(context, favoriteContact, new DialogBooleanListener() {
                @Override
                public void onResult(Boolean isSuccess) {
                }
            });
        }
    }

    /**
     * The which values are 0 call type, 1 SMS, 2 transfer, 3 favorite, 4 details, 5 shortcut, 6
     * summary and 7 delete. The branches mostly use the activity argument.
     */
    public void showCallOptions(final Activity activity, final CallLogPhoneRegistry callLog) {

        DialogManager dialogManager = DialogManager.getInstance();
        CallLogActionAdapter actionAdapter = new CallLogActionAdapter(activity, callLog, true);
        dialogManager.showCallLogDialog(activity, actionAdapter, callLog, new DialogInputListener() {
            @Override
            public void onItemSelect(final int which, final DialogPlus dialog) {
                switch (which) {
                    case 0:
                        // Opens a second dialog where the user picks a normal, free or hidden
                        // call.
                        showCallTypeDialog(getActivity(), callLog);
                        break;
                    case 1:
                        // The SMS goes to the normalized number, unlike option 0 of the contact
                        // menu, which dials the raw one.
                        String number = PhoneNumbers.normalizeNumber(callLog.getNumber());
                        DialManager.senSMS(activity, number, "");
                        break;
                    case 2:
                        showTransferDialog(callLog);
                        break;
                    case 3:
                        toggleFavorite(getActivity(), callLog);
                        break;
                    case 4:
                        // When the search finds nothing, a CallLogPhoneRegistry is built from the
                        // log's name and number, so the detail dialog still opens.
                        PhoneRegistry registry = PhoneRegistry.searchNumber(activity, callLog.getNumber(), false);
                        if (registry == null) {
                            registry = new CallLogPhoneRegistry();
                            if (callLog.getName() != null)
                                registry.setName(callLog.getName());
                            registry.setNumber(callLog.getNumber());
                        }
                        if (registry != null) {
                            // The anonymous listener can capture only an effectively final local,
                            // and registry is reassigned above, so a final copy is taken.
                            final PhoneRegistry registry1 = registry;
                            DialogManager manager = DialogManager.getInstance();
                            // The number is rewritten with the country code for the province
                            // before display, as in the contact menu.
                            registry.setNumber(PhoneNumbers.formatWithCountryCode(registry.getNumber(), registry.getProvince()));

                            manager.showContactDetailDialog(activity, registry, new SmsClickListener() {
                                @Override
                                public void onDissmis() {
                                }

                                @Override
                                public void onClick(int id, SMS s) {
                                    switch (id) {
                                        case R.integer.btn_addcontact:
                                            Utils.addContact(activity, registry1);
                                            break;
                                        case R.integer.btn_call:
                                            DialManager.dial(activity, s.getNumber());
                                            break;
                                        case R.integer.btn_copy:
                                            Utils.addClipBoard(activity, registry1);
                                            break;
                                        case R.integer.btn_share:
                                            Utils.shareContact(activity, registry1);
                                            break;
                                        case R.integer.btn_sms:
                                            DialManager.senSMS(activity, s.getNumber(), "");
                                            break;
                                    }
                                }
                            });
                        } else
                            Utils.shownToast(activity, "No encontrado");
                        break;
                    case 5:
                        // This branch matches option 3 of the contact menu: it requires a license
                        // and builds an encoded tel: URI for an ACTION_CALL shortcut.
                        boolean licensed = LicenseManager2.hasFullLicense(activity);
                        if (licensed) {
                            Uri callUri = Uri.parse("tel:" + Uri.encode(PhoneNumbers.normalizeNumber(callLog.getNumber())));
                            Intent shortcut = new Intent(Intent.ACTION_CALL);
                            shortcut.setData(callUri);
                            Utils.createShorcutContactBitmap(activity, shortcut, callLog.getName(), callLog.getPhotouri());
                        } else
                            Utils.shownToast(activity, "Para usar los atajos compre la licencia completa");
                        break;
                    case 6:
                        // ResumeActivity reads the row from its static currentCallLog field, so
                        // the field is set before the activity starts.
                        Intent cb = new Intent(getActivity(), ResumeActivity.class);
                        ResumeActivity.currentCallLog = callLog;
                        getActivity().startActivity(cb);
                        break;
                    case 7:
                        // Uses the same type rules as the contact menu's delete: 0 is an SMS row,
                        // 3 toggles the favorite, and anything else is a call-log row matched by
                        // _id.
                        if (callLog.getType() == 0) {
                            // Deleting from content://sms requires being the default SMS app on KitKat and later
                            boolean ok = true;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                String myPackageName = activity.getPackageName();
                                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);

                                if (defaultSmsPackageName == null || !defaultSmsPackageName.equals(myPackageName)) {
                                    ok = false;
                                }
                            }
                            if (ok)
                                activity.getContentResolver().delete(Uri.parse("content://sms/" + callLog.getAddress()), null, null);
                            else
                                Utils.shownToast(activity, activity.getResources().getString(R.string.app_menssage));
                        } else if (callLog.getType() == 3) {

                            toggleFavorite(getActivity(), callLog);
                        } else
                            activity.getContentResolver().delete(ProxyUris.callLogsProxyUri, "_id = ? ", new String[]{String.valueOf(callLog.getAddress())});
                        break;
                }
            }

            @Override
            public void onEditTextReady(EditText editText) {
            }

            @Override
            public void onConfirm() {

            }
        });
    }

    /**
     * The number dialed comes from the transfer dialog, not directly from callLog. An empty string
     * places no call.
     */
    public void showTransferDialog(final CallLogPhoneRegistry callLog) {
        final DialogManager dialogManager = DialogManager.getInstance();
        dialogManager.showTransferDialog(getActivity(), callLog, false, new ContactEditListener() {
            @Override
            public void onClickPhoto(CircleImageView imageView, EditText editText, TextView nameTextView) {
                ((MainActivity) getActivity()).pickContactWithFlag(imageView, editText, nameTextView, CallAction.TRANSFER, true);
            }

            @Override
            public void onDissmis() {

            }

            @Override
            public void onTransfer(String number) {
                if (!number.contentEquals("")) {
                    DialManager.doCall(getActivity(), number, CallMode.NORMAL);
                }
            }
        });
    }

    /**
     * Positions 0, 1 and 2 select the normal, free and hidden call modes, and each one dials the
     * normalized number.
     */
    public void showCallTypeDialog(final Context context, final CallLogPhoneRegistry cl) {

        DialogManager dialogManager = DialogManager.getInstance();
        dialogManager.showCallTypeDialog(context, cl, new CallTypeAdapter(context, true), false, new DialogItemListener() {
            @Override
            public void onItemSelect(int which, DialogPlus dialog, String Name) {
                String number = PhoneNumbers.normalizeNumber(cl.getNumber());
                switch (which) {
                    case 0:
                        DialManager.doCall(context, number, CallMode.NORMAL);
                        break;
                    case 1:
                        DialManager.doCall(context, number, CallMode.FREE);
                        break;
                    case 2:
                        DialManager.doCall(context, number, CallMode.HIDE);
                        break;
                }
            }

            @Override
            public void onDissmis() {
                // When the dialog was opened from a WidgetReciverEventActivity, dismissing it
                // finishes that activity as well.
                if (context instanceof WidgetReciverEventActivity)
                    ((WidgetReciverEventActivity) context).finish();

            }
        });
    }

    /**
     * Builds the query for rows whose number contains the normalized ResumeActivity.number,
     * newest first. The loader id is the call type (1 incoming, 2 outgoing, 3 missed) the rows
     * must have; id 0 keeps every type. For a normalized number of 5351234567 the argument is
     * %5351234567%, which also matches longer stored numbers that contain it.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The static field is read each time a loader is created. A changed number is picked up
        // only through restartLoader, as reloadCallLog does, not by initLoader on an id that
        // already ran.
        String number = ResumeActivity.currentNumber;
        number = PhoneNumbers.normalizeNumber(number);
        String selection = " number LIKE ?" + (id == 0 ? "" : " AND type == ?");
        String[] selectionArgs = id == 0 ? new String[]{"%" + number + "%"} : new String[]{"%" + number + "%", String.valueOf(id)};
        // A null projection returns every column the proxy URI provides.
        return new CursorLoader(getActivity(), ProxyUris.callLogsProxyUri, null, selection, selectionArgs, "date DESC ");

    }

    /**
     * The cursor reaches the adapter only when parseCursorforErrors returns false. On success the
     * list moves to the first row after any header views.
     */
    public void swapCursor(Loader<Cursor> loader, Cursor c) {
        if (!Utils.parseCursorforErrors(getActivity(), c)) {
            adapter.swapCursor(c);
            listView.setSelectionAfterHeaderView();
        }
    }

    @Override
    public void onLoadFinished(Loader arg0, Object arg1) {
        // The callbacks are raw-typed, so the loader and its data are cast to the Cursor types the
        // query produces.
        swapCursor((Loader<Cursor>) arg0, (Cursor) arg1);
    }


    @Override
    public void onLoaderReset(Loader arg0) {
        // Swapping in null drops the adapter's reference to the old cursor when the loader resets
        // it.
        adapter.swapCursor(null);
    }

}
