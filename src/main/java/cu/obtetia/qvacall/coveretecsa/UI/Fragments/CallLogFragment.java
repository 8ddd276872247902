/*
 * Shows the device call log in four tabs: all calls, incoming, outgoing and missed. Each tab is
 * its own loader, and the loader id is also the call type it filters on. onCreateView builds
 * either the list or a permission prompt, depending on whether the helper plugin reports call-log
 * access. Loader results pass through onLoadFinished into showCursor, which only shows them while
 * the fragment is attached and the loader id matches currentLoaderId. Tapping or swiping a row
 * builds a CallLogPhoneRegistry from the row's text and opens one of the public static menus,
 * which do the calling, SMS, favorite, block and delete actions.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import cu.obtetia.qvacall.coveretecsa.UI.adapters.calllog.CallLogAdapter.CallLogViewHolder;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.recycler.CallLogAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.recycler.ContactAction;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.recycler.ContactSwipeListener;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ColorUtils;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.CallLogActionAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.CallLogMenuAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.CallTypeAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ContactEditListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogBooleanListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogItemListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaButton;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaImageView;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaTextView;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.ContactRegistryCache;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CallLogFragment extends Fragment implements LoaderManager.LoaderCallbacks, OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {


    /**
     * Set only by newInstance and never cleared here, so it keeps the last fragment made that way
     * even after that fragment is detached.
     */
    public static CallLogFragment instance;
    private LinearLayout tabLayout;
    private LinearLayout allCallLayout;
    private LinearLayout incomingLayout;
    private LinearLayout missedLayout;
    private LinearLayout outgoingLayout;
    private LinearLayout mainTabLayout;
    private ProgressBar progressBar;
    private QvaTextView permissionText;
    private QvaButton permissionButton;
    boolean loading = false;
    /**
     * True between onStart and onStop. The delayed first load in initViews checks it, so no loader
     * is started for a fragment that was stopped before the delay ran out.
     */
    boolean active = true;
    /**
     * Set by onAttach and cleared by onDetach. reload, showCursor and onLoaderReset do nothing
     * while it is false, because they need the loader manager, the views or the adapter.
     */
    boolean attached = false;

    /**
     * Loader id of the tab currently shown; only that loader's cursor reaches the adapter.
     */
    private int currentLoaderId = 0;

    private View rootView;



    /**
     * Static, so all instances share one adapter. Each initViews call replaces it, and tab clicks,
     * showCursor and onLoaderReset act on whichever adapter was made last.
     */
    private static CallLogAdapter adapter;
    private RecyclerView recyclerView;
    private int selectedPosition;

    /**
     * Returns a new instance of this fragment.
     */
    public static CallLogFragment newInstance() {
        instance = new CallLogFragment();
        return instance;
    }

    public CallLogFragment() {
    }

    /**
     * The fragment last made by newInstance, or null.
     */
    public static CallLogFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_calllog, container, false);

        // The call log is read through a proxy content URI. The list is only built when the helper
        // plugin reports READ_CALL_LOG; otherwise the prompt takes the place of the tabs and the
        // list.
        if (ProxyUris.isPluginInstalled(getActivity(), Manifest.permission.READ_CALL_LOG)) {
            initViews();
        }else{
            showPermissionPrompt();
        }

        return rootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Every context menu in this fragment is filled from the same main menu resource, whatever
        // view it was opened for.
        MenuInflater inflater = getActivity().getMenuInflater();

        inflater.inflate(R.menu.menu_main, menu);
    }

    /**
     * Looks up only the views this prompt needs and swaps the tab strip and list for the
     * permission text and button. The tab layouts, progress bar, adapter and loaders are set up
     * only in initViews, which this path never reaches.
     */
    private void showPermissionPrompt(){

        LinearLayout backLayout     = (LinearLayout) rootView.findViewById(R.id.backly);
        tabLayout                   = (LinearLayout) rootView.findViewById(R.id.tab_call);
        recyclerView                = (RecyclerView) rootView.findViewById(R.id.list);

        permissionButton=(QvaButton)rootView.findViewById(R.id.buttonPerm);
        permissionText=(QvaTextView)rootView.findViewById(R.id.textPerm);

        permissionButton.setVisibility(View.VISIBLE);
        permissionText.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);


        permissionButton.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {

                if("gplay".equals("gplay")){

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/qvacallservice1.0.0.apk?dl=1"));
                    startActivity(browserIntent);
                }else if ("gplay".equals("community")){
                    // Collects only the call-log permissions that are not yet granted and asks for
                    // them in one request with request code 90. When both are already granted,
                    // nothing is requested.
                    ArrayList<String> permissions = new ArrayList<>();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity().checkSelfPermission( Manifest.permission.READ_CALL_LOG )
                                != PackageManager.PERMISSION_GRANTED){
                            permissions.add(Manifest.permission.READ_CALL_LOG);
                        }
                        if (getActivity().checkSelfPermission( Manifest.permission.WRITE_CALL_LOG )
                                != PackageManager.PERMISSION_GRANTED){
                            permissions.add(Manifest.permission.WRITE_CALL_LOG);
                        }
                        if (permissions.size()>0) {
                            getActivity().requestPermissions(permissions.toArray(new String[0]),
                                    90);
                        }
                    }
                }

            }
        });




    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {

        // Builds the full call-log screen: tab strip, theme listeners, the list with its adapter
        // and swipe callbacks, and finally a delayed start of the all-calls loader.
        LinearLayout backLayout     = (LinearLayout) rootView.findViewById(R.id.backly);
        progressBar                 = (ProgressBar) rootView.findViewById(R.id.progressBar);
        tabLayout                   = (LinearLayout) rootView.findViewById(R.id.tab_call);
        allCallLayout               = (LinearLayout) rootView.findViewById(R.id.all_call);
        mainTabLayout               = (LinearLayout) rootView.findViewById(R.id.main_tab);

        // Initial tab-strip color comes from the stored dark style color. The theme listener below
        // later overwrites it with a darkened theme color.
        mainTabLayout.setBackgroundColor(getResources().getColor(Preferences.getDarkStyleColor()));


        incomingLayout              = (LinearLayout) rootView.findViewById(R.id.incoming_call);
        outgoingLayout              = (LinearLayout) rootView.findViewById(R.id.outgoing_call);
        missedLayout                = (LinearLayout) rootView.findViewById(R.id.missed_call);

        // All four tabs share this fragment's onClick, which tells them apart by view id.
        allCallLayout.setOnClickListener(this);
        incomingLayout.setOnClickListener(this);
        outgoingLayout.setOnClickListener(this);
        missedLayout.setOnClickListener(this);

        permissionButton=(QvaButton)rootView.findViewById(R.id.buttonPerm);
        permissionText=(QvaTextView)rootView.findViewById(R.id.textPerm);

        // The prompt views are in the same layout, so they are hidden here to show only the list
        // once access is available.
        permissionButton.setVisibility(View.GONE);
        permissionText.setVisibility(View.GONE);


        // On a theme change the tab strip gets a darkened theme color, and each of the four tab
        // icons is tinted with the text-on-primary color so it stays visible on that background.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void refresh(String key) {

                mainTabLayout.setBackgroundColor(ColorUtils.darken(ThemeManager.getColor()));


                QvaImageView allCallImg = (QvaImageView)allCallLayout.findViewById(R.id.img_all_call);
                // mutate() gives this drawable its own state, so the color filter does not spread
                // to other views that use the same icon resource.
                Drawable wrappedDrawable = allCallImg.getDrawable().mutate();
                wrappedDrawable.setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP);

                QvaImageView incomingCallImg = (QvaImageView)incomingLayout.findViewById(R.id.img_incoming_call);
                Drawable wrappedDrawable2 = incomingCallImg.getDrawable().mutate();
                wrappedDrawable2.setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP);

                QvaImageView outCallImg = (QvaImageView)outgoingLayout.findViewById(R.id.img_outgoing_call);
                Drawable wrappedDrawable3 = outCallImg.getDrawable().mutate();
                wrappedDrawable3.setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP);

                QvaImageView missCallImg = (QvaImageView)missedLayout.findViewById(R.id.img_missed_call);
                Drawable wrappedDrawable4 = missCallImg.getDrawable().mutate();
                wrappedDrawable4.setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP);

            }
        });

        LiveViewManager.registerView(LiveViewType.BACKGROUND, this, new RefreshListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void refresh(String key) {

                // Only the outer background layout is recolored on a background change; the list
                // rows are left to the adapter.
                backLayout.setBackgroundColor(ThemeManager.getBackgroundColor());
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts with a null cursor. Rows appear only once a loader delivers data
        // through showCursor.
        adapter = new CallLogAdapter(getActivity(), null, new ContactSwipeListener() {
            @Override
            public void onSwipeReset() {
                DialogManager.getInstance().showHelp(getActivity(),"Registro de Llamada", getResources().getString(R.string.help_calllog_list));
            }

            @Override
            public void onClick(int position) {
                // The entry is rebuilt from the row's visible number and name text. The row's call
                // id goes into the address field as a string, which deleteEntry later uses as the
                // call-log row id.
                CallLogAdapter.ViewHolder holder = (CallLogAdapter.ViewHolder)recyclerView.findViewHolderForAdapterPosition( position);

                String number = holder.getNumberText().getText().toString();
                String name = holder.getNameText().getText().toString();
                // The contact cache is used only for a photo URI; name and number always come from
                // the row itself.
                ContactPhoneRegistry term = ContactRegistryCache.lookup(number);
                final CallLogPhoneRegistry entry = new CallLogPhoneRegistry();
                entry.setNumber(number);
                entry.setName(name);
                entry.setAddress(""+holder.getCallId());

                if (term != null) {
                    entry.setPhotouri(term.getPhotouri());
                }
                // The favorite check runs on a new thread. The menu is then opened through
                // runOnUiThread, because dialogs must be shown on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is a string, "1" or "0", and is looked up with the number as
                        // stored, the same key toggleFavorite uses.
                        if (FavoriteContact.Exist(getActivity(), entry.getNumber()) ) {
                            entry.setIsFavorite("1");
                        }else {
                            entry.setIsFavorite("0");
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Mobile numbers get the longer contact menu, with SMS and
                                // transfer; all other numbers get the shorter call menu.
                                if (PhoneNumbers.isMobile(entry.getNumber())) {
                                    showContactOptions(getActivity(),entry);
                                }else{
                                    showCallOptions(getActivity(),entry);
                                }

                            }
                        });
                    }
                }).start();


            }

            @Override
            public void onActionSelected(ContactAction actionId, int position) {
                CallLogAdapter.ViewHolder holder = (CallLogAdapter.ViewHolder)recyclerView.findViewHolderForAdapterPosition( position);

                String number = holder.getNumberText().getText().toString();
                String name = holder.getNameText().getText().toString();
                ContactPhoneRegistry term = ContactRegistryCache.lookup(number);
                CallLogPhoneRegistry entry = new CallLogPhoneRegistry();
                entry.setNumber(number);
                entry.setName(name);
                entry.setAddress(""+holder.getCallId());

                if (term != null) {
                    entry.setPhotouri(term.getPhotouri());
                }




                // Swipe actions skip the menu. CALL asks for the call mode, DELETE removes the
                // entry at once, and SMS opens an empty message to the normalized number.
                switch (actionId) {
                    case CALL: {
                        CallLogFragment.showCallTypeDialog(getActivity(), entry);
                        break;
                    }
                    case DELETE: {
                        CallLogFragment.deleteEntry(getActivity(), entry);
                        break;
                    }
                    case SMS: {

                        String fixPhoneNumber = PhoneNumbers.normalizeNumber(entry.getNumber());
                        DialManager.senSMS(getActivity(), fixPhoneNumber, "");

                        break;
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // The first load is posted 100 ms later and skipped if the fragment was stopped meanwhile.
        // An exception from starting the loader is only printed, leaving the list empty.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(active) {
                    try {
                        getLoaderManager().initLoader(0, null, CallLogFragment.this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, 100);

    }


    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Restarts loader 0 alone, dropping its old cursor and querying again with the current row
     * limit. The new cursor reaches the list only while the all-calls tab is current, because
     * showCursor filters by currentLoaderId.
     */
    public void reload(){
        if(attached) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any open swipe row is closed before the list content changes to another tab.
        adapter.resetSwipes();

        // Each tab id maps to its own loader id: 0 all, 1 incoming, 2 outgoing, 3 missed, matching
        // the CallLog.Calls type values. currentLoaderId is set before initLoader because a loader
        // that already holds data delivers it at once, and showCursor would reject it if the ids
        // differed. initLoader reuses an existing loader, so returning to a tab shows its earlier
        // result rather than querying again.
        switch (id){
            case R.id.all_call :
                currentLoaderId = 0;
                getLoaderManager().initLoader(0, null, CallLogFragment.this);
                break;
            case R.id.incoming_call :
                currentLoaderId = 1;
                getLoaderManager().initLoader(1, null, CallLogFragment.this);
                break;
            case R.id.missed_call :
                currentLoaderId = 3;
                getLoaderManager().initLoader(3, null, CallLogFragment.this);
                break;
            case R.id.outgoing_call :
                currentLoaderId = 2;
                getLoaderManager().initLoader(2, null, CallLogFragment.this);
                break;
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // A long press only shows the list help text and records the position; no item action is
        // taken.
        DialogManager.getInstance().showHelp(getActivity(),"Registro de Llamada", getResources().getString(R.string.help_calllog_list));
        selectedPosition = position;
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Expects each row view to carry a CallLogViewHolder as its tag. Then follows the same
        // path as the swipe listener's onClick: build the entry, check the favorite flag off the
        // UI thread, and open the menu that fits the number.
        CallLogViewHolder holder = (CallLogViewHolder)view.getTag();



        String number= holder.numberText.getText().toString() ;
        String name = holder.nameText.getText().toString();
        ContactPhoneRegistry term = ContactRegistryCache.lookup(number);

        final CallLogPhoneRegistry entry = new CallLogPhoneRegistry();
        entry.setNumber(number);
        entry.setName(name);
        entry.setAddress(""+holder.callId);

        if(term != null){
            entry.setPhotouri(term.getPhotouri());
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                if (FavoriteContact.Exist(getActivity(), entry.getNumber()) ) {
                    entry.setIsFavorite("1");
                }else {
                    entry.setIsFavorite("0");
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (PhoneNumbers.isMobile(entry.getNumber())) {
                            showContactOptions(getActivity(),entry);
                        }else{
                            showCallOptions(getActivity(),entry);
                        }

                    }
                });
            }
        }).start();

    }


    /**
     * Opens the short action menu for numbers that are not mobile. The index passed to
     * onItemSelect is the row position in CallLogMenuAdapter, so the cases below must keep the
     * same order as that adapter's rows.
     */
    public static void showCallOptions(final Activity activity, final CallLogPhoneRegistry entry) {
        DialogManager dManager = DialogManager.getInstance();
        CallLogMenuAdapter cadapter=new CallLogMenuAdapter(activity, entry,true);


        final DialogInputListener listener = new DialogInputListener() {

            @Override
            public void onItemSelect(int index, DialogPlus trm) {
                switch (index){
                    case 0:
                    {
                        String fixPhoneNumber = PhoneNumbers.normalizeNumber(entry.getNumber());
                        // Calls the number exactly as stored in the entry, in normal call mode.
                        DialManager.doCall(activity,entry.getNumber(), CallMode.NORMAL);
                        break;}
                    case 1:{

                        // Looks the number up in the phone registry. On a match, the found entry's
                        // number is rewritten with country code and province before the detail
                        // dialog shows it; with no match only a toast appears.
                        PhoneRegistry entry2 = PhoneRegistry.searchNumber(activity, entry.getNumber(),false);
                        if(entry2 != null ){

                            entry2.setNumber(PhoneNumbers.formatWithCountryCode(entry2.getNumber(), entry2.getProvince()));

                            DialogManager.getInstance().showContactDetailDialog(activity, entry2, new SmsClickListener() {
                                @Override
                                public void onClick(int index, SMS sms) {
                                    switch (index){
                                        // Detail-dialog buttons are told apart by integer resource
                                        // ids. Call and SMS use the number carried by the SMS
                                        // argument, while add, copy and share use the registry
                                        // entry.
                                        case R.integer.btn_addcontact:
                                            Utils.addContact(activity, entry2);
                                            break;
                                        case R.integer.btn_call:
                                            DialManager.dial(activity,sms.getNumber());
                                            break;
                                        case R.integer.btn_copy:
                                            Utils.addClipBoard(activity, entry2);
                                            break;
                                        case R.integer.btn_share:
                                            Utils.shareContact(activity, entry2);
                                            break;
                                        case R.integer.btn_sms:
                                            DialManager.senSMS(activity, sms.getNumber(),"");
                                            break;
                                    }

                                }

                                @Override
                                public void onDissmis() {

                                }
                            });
                        }else{
                            Utils.shownToast(activity,"No encontrado");
                        }
                        break;}
                    case 2:{

                        // Adds or removes the favorite and updates the entry's flag to match.
                        toggleFavorite(activity,entry);
                        break;}
                    case 3:{
                        // The shortcut gets the number with country code and province added, plus
                        // the entry's name and photo URI.
                        String phoneNumberWihtProvince = PhoneNumbers.formatWithCountryCode(entry.getNumber(), entry.getProvince());
                        Utils.showDialogCreateContactShortcut( activity,phoneNumberWihtProvince, entry.getName(), entry.getPhotouri(), null);
                        break;}

                    case 4:{deleteEntry(activity,entry);break;}
                    case 5:{
                        // ResumeActivity reads the entry and hideSms from static fields, so both
                        // must be set before startActivity. This menu hides the SMS option;
                        // showContactOptions shows it.
                        Intent intent = new Intent(activity, ResumeActivity.class);
                        ResumeActivity.currentCallLog = entry;
                        ResumeActivity.hideSms = true;
                        activity.startActivity(intent);
                        break;}

                    case 6:{
                        // Works as a toggle. A number with no block record is blocked under the
                        // entry's name; an existing record is removed.
                        BlockCallModel m = BlockCallModel.getByNumber(activity,entry.getNumber());
                        if (m == null){
                            BlockCallModel.add(activity,new BlockCallModel(entry.getName(),entry.getNumber()));
                        }
                        else{
                            BlockCallModel.remove(activity,m);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onEditTextReady(EditText editText) {

            }

            @Override
            public void onConfirm() {

            }
        };

        dManager.showDetailDialog(activity, cadapter,entry, listener);

    }



    /**
     * Favorites are keyed here by the number exactly as stored, with no normalization, so the key
     * must match the one used when the favorite flag is read in the click handlers. Removing sets
     * the flag to "0", adding sets it to "1".
     */
    public static void toggleFavorite(Context context,PhoneRegistry entry){

        if(FavoriteContact.Exist(context, entry.getNumber()) ) {
            FavoriteContact.Remove(context,entry.getNumber());
            entry.setIsFavorite("0");
        }else {
            String phoneNumberWithspace = entry.getNumber();
            FavoriteContact fc = new FavoriteContact();
            fc.setName(entry.getName());
            fc.setNumber(phoneNumberWithspace);
            fc.setPhotoUri(entry.getPhotouri());

            DialogBooleanListener listener_dialog = new DialogBooleanListener() {
                @Override
                public void onResult(Boolean done) {

                }
            };

            // The result listener is empty, and the flag becomes "1" right after Add is called,
            // without waiting for the result.
            FavoriteContact.Add(context, fc,listener_dialog);

            entry.setIsFavorite("1");
        }

    }
    /**
     * Opens the longer menu used for mobile numbers. The index passed to onItemSelect is the row
     * position in CallLogActionAdapter, so cases 0 to 8 must follow that adapter's row order.
     */
    public static void showContactOptions(final Activity activity, final CallLogPhoneRegistry entry) {
        DialogManager dManager = DialogManager.getInstance();
        CallLogActionAdapter cadapter=new CallLogActionAdapter(activity, entry,true);


        final DialogInputListener listener = new DialogInputListener() {


            @Override
            public void onItemSelect(int index, DialogPlus trm) {
                switch (index){
                    case 0:
                    {
                        showCallTypeDialog(activity, entry);
                        break;}
                    case 1:{
                        String fixPhoneNumber = PhoneNumbers.normalizeNumber(entry.getNumber());
                        // The SMS screen opens with the normalized number and an empty body.
                        DialManager.senSMS(activity,fixPhoneNumber,"");
                        break;}
                    case 2:{

                        showTransferDialog(activity, entry);
                        break;}
                    case 3:{

                        toggleFavorite(activity,entry);
                        break;}
                    case 4:{
                        // With no registry match, a bare entry carrying only name and number is
                        // built, so the detail dialog still opens for any number in the log.
                        PhoneRegistry entry2 = PhoneRegistry.searchNumber(activity, entry.getNumber(),false);
                        if(entry2 == null ){
                            entry2 = new CallLogPhoneRegistry();
                            if(entry.getName() !=null) entry2.setName(entry.getName());
                            entry2.setNumber(entry.getNumber());
                        }
                        if(entry2 != null ){
                            entry2.setNumber(PhoneNumbers.formatWithCountryCode(entry2.getNumber(), entry2.getProvince()));
                            // A separate final reference is needed because entry2 is reassigned
                            // above, and the anonymous listener can only capture effectively final
                            // variables.
                            final PhoneRegistry contact = entry2;

                            DialogManager.getInstance().showContactDetailDialog(activity, entry2, new SmsClickListener() {
                                @Override
                                public void onClick(int index, SMS sms) {
                                    switch (index){
                                        case R.integer.btn_addcontact:
                                            Utils.addContact(activity, contact);
                                            break;
                                        case R.integer.btn_call:
                                            DialManager.dial(activity,sms.getNumber());
                                            break;
                                        case R.integer.btn_copy:
                                            Utils.addClipBoard(activity, contact);
                                            break;
                                        case R.integer.btn_share:
                                            Utils.shareContact(activity, contact);
                                            break;
                                        case R.integer.btn_sms:
                                            DialManager.senSMS(activity, sms.getNumber(),"");
                                            break;
                                    }

                                }

                                @Override
                                public void onDissmis() {

                                }
                            });
                        }else{
                            Utils.shownToast(activity,"No encontrado");
                        }
                        break;}
                    case 5:{
                        String phoneNumberWihtProvince = PhoneNumbers.formatWithCountryCode(entry.getNumber(), entry.getProvince());
                        Utils.showDialogCreateContactShortcut( activity, phoneNumberWihtProvince, entry.getName(), entry.getPhotouri(), null);
                        break;}

                    case 6:{

                        Intent intent = new Intent(activity, ResumeActivity.class);
                        ResumeActivity.currentCallLog = entry;
                        // Unlike showCallOptions, this menu leaves the SMS option visible in
                        // ResumeActivity.
                        ResumeActivity.hideSms = false;
                        activity.startActivity(intent);

                        break;}
                    case 7:{

                        // Same block toggle as in showCallOptions: block when no record exists,
                        // unblock when one does.
                        BlockCallModel m = BlockCallModel.getByNumber(activity,entry.getNumber());
                        if (m == null){
                            BlockCallModel.add(activity,new BlockCallModel(entry.getName(),entry.getNumber()));
                        }
                        else{
                            BlockCallModel.remove(activity,m);
                        }

                        break;
                    }
                    case 8:{
                        deleteEntry(activity,entry);
                        break;}
                }
            }

            @Override
            public void onEditTextReady(EditText editText) {

            }

            @Override
            public void onConfirm() {

            }


        };

        // The same entry and adapter go to a different dialog than showCallOptions uses, so the
        // two menus can have different layouts.
        dManager.showCallLogDialog(activity, cadapter,entry, listener);

    }

    /**
     * The entry type picks the store to delete from. Type 0 is treated as an SMS row, type 3 as a
     * favorite, and every other type as a call-log row whose id is held in the address field.
     */
    public static void deleteEntry(Context context, PhoneRegistry entry){
        if(entry.getType() == 0) {
            //checking if this app is default sms app

            boolean defaultall = true;
            // From KitKat on, only the default SMS app may write to the SMS provider, so the
            // direct delete is allowed only when this package is the default. Before KitKat,
            // defaultall stays true and the delete always goes straight to the provider.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String myPackageName = context.getPackageName();
                String defau = android.provider.Telephony.Sms.getDefaultSmsPackage(context);

                defaultall = (defau == null) ? false : defau.equals(myPackageName);
            }


                if(defaultall) {
                // The id is passed as the selection argument.
                context.getContentResolver().delete(Uri.parse("content://sms"),"_id = ?",new String[]{""+entry.getId()});
            }else {
                // When this app is not the default, the delete is handed to the companion SMS app
                // by broadcast with the message id; if that app is missing, only a toast is shown.
                if (Utils.isQQvasmsAvailable(context)) {
                    Intent delete = new Intent("cu.example.obtetia.qvasms.action.REMOTEMESSAGEDELETE");
                    Bundle extras = new Bundle();
                    extras.putLong("message_id", entry.getId());
                    delete.putExtras(extras);
                    context.sendBroadcast(delete);
                } else {
                    Utils.shownToast(context, context.getResources().getString(R.string.app_menssage));
                }
            }
        }else if(entry.getType() == 3){
            // Favorites go through toggleFavorite, which removes the number when it is already a
            // favorite.
            toggleFavorite(context,entry);
        }else {
            // The call-log row is deleted through the proxy URI only when the plugin holds
            // WRITE_CALL_LOG; otherwise nothing is deleted and no message is shown.
            if (ProxyUris.isPluginInstalled(context, Manifest.permission.WRITE_CALL_LOG)) {
                context.getContentResolver().delete(ProxyUris.callLogsProxyUri, CallLog.Calls._ID + " = ? ", new String[]{String.valueOf(entry.getAddress())});
            }
        }


    }
    /**
     * Shows the transfer dialog for the entry and places a normal call to whatever number the user
     * confirms.
     */
    public static void showTransferDialog(final Activity context, CallLogPhoneRegistry registry) {
        DialogManager dManager = DialogManager.getInstance();
        dManager.showTransferDialog(context, registry, false, new ContactEditListener() {
            @Override
            public void onTransfer(String phoneNumber) {
                // An empty number is ignored, so cancelling without typing places no call.
                if (!phoneNumber.contentEquals("")) DialManager.doCall(context, phoneNumber, CallMode.NORMAL);
            }

            @Override
            public void onDissmis() {
            }

            // The cast means this photo action only works when the dialog was opened from
            // MainActivity, which picks a contact and fills the given views for a transfer.
            @Override
            public void onClickPhoto(CircleImageView imageView, EditText phoneNumber, TextView nameTextView) {
                ((MainActivity)context).pickContactWithFlag( imageView, phoneNumber, nameTextView, CallAction.TRANSFER, true);
            }

        });
    }


    /**
     * Asks which call mode to use and dials the normalized number. Index 0 is a normal call, 1 a
     * free call and 2 a hidden-number call.
     */
    public static void showCallTypeDialog(final Context context, final CallLogPhoneRegistry entry) {
        DialogManager dManager = DialogManager.getInstance();

        dManager.showCallTypeDialog(context, entry, new CallTypeAdapter(context,true),false ,new DialogItemListener() {
            @Override
            public void onItemSelect(int index, DialogPlus trm, String number) {
                // The number is normalized once and shared by all three modes.
                String fixPhoneNumber = PhoneNumbers.normalizeNumber(entry.getNumber());
                switch (index){
                    case 0:
                        DialManager.doCall(context,fixPhoneNumber, CallMode.NORMAL);
                        break;
                    case 1:
                        DialManager.doCall(context,fixPhoneNumber, CallMode.FREE);
                        break;
                    case 2:
                        DialManager.doCall(context,fixPhoneNumber, CallMode.HIDE);
                        break;
                }
            }

            @Override
            public void onDissmis() {
                // When the dialog was opened from the widget event activity, closing the dialog
                // also finishes that activity, so no empty screen is left behind.
                if(context instanceof WidgetReciverEventActivity){
                    ((WidgetReciverEventActivity)context).finish();
                }
            }
        });

    }


    /**
     * The loader id doubles as the call type filter. For example, id 3 with a row-count preference
     * of "50" queries with selection "type == 3" and sort order "date DESC  LIMIT 50", newest
     * first and at most 50 rows.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int type, Bundle args) {

        String criteria =  "type == " + type;
        String limit =Preferences.getRegCount();

        // An empty preference means no limit. Any other value must parse as an integer, or
        // parseInt throws while the loader is being created.
        if (!limit.equals("")){
            limit = " LIMIT "+Integer.parseInt(limit);
        }


        // Id 0 uses a null selection, which returns every call type.
        if (type == 0) {
            criteria = null;
        }

        // Only these five columns are fetched, so the adapter can read no other column from the
        // cursor.
        return new CursorLoader(getActivity(), ProxyUris.callLogsProxyUri, new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.DURATION,
                CallLog.Calls.DATE
        }, criteria, null, CallLog.Calls.DATE+ " DESC " +limit);
    }

    /**
     * Does nothing while detached, for a loader other than the shown tab's, or when
     * parseCursorforErrors reports an error. A null cursor
     * hides the list and shows an explanation in the permission text instead.
     */
    public void showCursor(Loader<Cursor> loader, Cursor data){
            if(attached && loader.getId() == currentLoaderId && !Utils.parseCursorforErrors(getActivity(),data)) {
                if (data != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    permissionText.setVisibility(View.GONE);

                    adapter.swapCursor(data);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    permissionText.setVisibility(View.VISIBLE);
                    permissionText.setText("Al parecer no hay información que mostar, esto puede suceder porque quizas a qvacall services le faltan permisos de acceso al registro de llamadas");

                }
            }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        // The loader callbacks use raw types, so the data is cast back to the Cursor that
        // onCreateLoader's CursorLoader produces.
        showCursor(loader,(Cursor)data);

    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Swapping in null makes the adapter drop its reference to the cursor the loader is about
        // to close.
        if(attached) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }
}
