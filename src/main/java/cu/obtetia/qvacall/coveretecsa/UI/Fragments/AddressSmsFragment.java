/*
 * Shows, newest first, the SMS messages whose address contains the currently selected phone
 * number, read from a proxy content URI by a support CursorLoader. On API 23 and later the list is
 * set up only when ProxyUris.isPluginInstalled passes for the READ_SMS permission string.
 * Otherwise the list and top bar are hidden and a prompt button is shown instead. Once set up,
 * loader 1 swaps each result cursor into a SmsCursorAdapter. Tapping a row builds a
 * CallLogPhoneRegistry, checks favorites on a worker thread, then opens CallLogFragment's contact
 * or call options on the UI thread.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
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
import android.widget.LinearLayout;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CallLogPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.FavoriteContact;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.ResumeActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Widgets.CustomListView;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.calllog.SmsCursorAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaButton;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaTextView;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.ContactRegistryCache;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;

import java.util.ArrayList;

public class AddressSmsFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static, so all instances share it; each setupList call replaces it, and the loader callbacks
     * always fill the adapter created last.
     */
    private static SmsCursorAdapter adapter;
    /**
     * Filled only by getInstance; onCreateView never assigns it, so an instance created any other
     * way is not recorded here.
     */
    public static AddressSmsFragment instance;
    private View rootView;
    private CustomListView listView;
    private LinearLayout topBar;

    private QvaTextView permissionText;
    private QvaButton permissionButton;


    /**
     * Creates the fragment on the first call and returns the same object afterwards, so every
     * caller reaches one shared fragment.
     */
    public static AddressSmsFragment getInstance() {
        if (instance == null)
            instance = new AddressSmsFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(cu.obtetia.qvacall.R.layout.fragment_sms,
                container, false);
        rootView.setBackgroundColor(ThemeManager.getBackgroundColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ProxyUris.isPluginInstalled(getActivity(),"android.permission.READ_SMS")) {
                setupList();
            } else {
                showPermissionPrompt();
            }
        } else {
            setupList();
        }
        return rootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getActivity().getMenuInflater();

        inflater.inflate(cu.obtetia.qvacall.R.menu.menu_main, menu);
    }

    /**
     * On this path no adapter is created and no loader is started, so the list stays hidden until
     * the view is created again and the check passes.
     */
    private void showPermissionPrompt() {

        final LinearLayout layout = (LinearLayout) rootView.findViewById(cu.obtetia.qvacall.R.id.backly);

        topBar = (LinearLayout) rootView.findViewById(cu.obtetia.qvacall.R.id.topbar);

        // Get a reference to our ListView
        listView = (CustomListView) rootView.findViewById(cu.obtetia.qvacall.R.id.listView);

        permissionButton = (QvaButton) rootView.findViewById(cu.obtetia.qvacall.R.id.buttonPerm);

        permissionText = (QvaTextView) rootView.findViewById(cu.obtetia.qvacall.R.id.textPerm);



        permissionButton.setVisibility(View.VISIBLE);
        permissionText.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.GONE);

        listView.setVisibility(View.GONE);

        // The click starts an ACTION_VIEW intent for a download link and leaves this screen
        // unchanged; setupList runs only from onCreateView.
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {

                if("gplay".equals("gplay")){
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example/s/placeholder/qvacallservice1.0.0.apk?dl=1"));
                    startActivity(browse);
                }else if("gplay".equals("community")){

                    ArrayList<String> permList = new ArrayList<String>();


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (getActivity().checkSelfPermission(Manifest.permission.READ_SMS)
                                != PackageManager.PERMISSION_GRANTED) {
                            permList.add(Manifest.permission.READ_SMS);
                        }


                        if (permList.size() > 0)
                            getActivity().requestPermissions(permList.toArray(new String[0]), 90);

                    }
                }
            }
        });

    }


    /**
     * Binds the list to an empty adapter and starts the query; rows appear only after
     * onLoadFinished swaps in a cursor.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupList() {
        // Get a reference to our ListView
        listView = (CustomListView) rootView.findViewById(cu.obtetia.qvacall.R.id.listView);

        listView.setOnDetectScrollListener(new CustomListView.OnDetectScrollListener() {
            @Override
            public void onScrollUp() {
                Log.i("ScrollUp","ScrollUp");
            }

            @Override
            public void onScrollDown() {
                Log.i("ScrollDown","ScrollDown");
            }
        });
        listView.setDividerHeight(0);
        topBar = (LinearLayout) rootView.findViewById(cu.obtetia.qvacall.R.id.topbar);



        topBar.setVisibility(View.GONE);

        adapter = new SmsCursorAdapter(rootView.getContext(), null, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // initLoader registers this fragment as the callbacks for loader 1. The reload that
        // follows rebuilds the selection from the current ResumeActivity.currentNumber instead of
        // reusing an earlier query.
        getLoaderManager().initLoader(1, null, this);

        reload();
    }

    /**
     * restartLoader discards any existing loader 1 and calls onCreateLoader again, so calling this
     * after the current number changes refreshes the list. It needs setupList to have run first,
     * because the callbacks write into the adapter that setupList creates.
     */
    public void reload() {
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row's tag must be a SmsCursorAdapter.ViewHolder; any other tag makes this cast throw
        // ClassCastException.
        SmsCursorAdapter.ViewHolder holder = (SmsCursorAdapter.ViewHolder) view.getTag();
        final String phone = holder.phoneNumber;
        String nom = holder.senderText.getText().toString();

        // Null when the number is not in the cache, in which case the registry gets no photo URI.
        ContactPhoneRegistry fon = ContactRegistryCache.lookup(phone);

        final CallLogPhoneRegistry callLog = new CallLogPhoneRegistry();
        callLog.setNumber(phone);
        callLog.setName(nom);
        // The address field carries the holder's id as text, and the type is always 0 here.
        callLog.setAddress(holder.id + "");
        callLog.setType(0);
        if (fon != null) {
            callLog.setPhotouri(fon.getPhotouri());
        }

        // The favorite lookup runs off the UI thread, and the options open only afterwards, so
        // isFavorite is already "1" or "0" when they are shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(FavoriteContact.Exist(getActivity(), PhoneNumbers.normalizeNumber(callLog.getNumber()))){
                    callLog.setIsFavorite("1");
                }else{
                    callLog.setIsFavorite("0");
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Mobile numbers get the contact options and all others get the call
                        // options; the result of getInstance is discarded.
                        if(PhoneNumbers.isMobile(callLog.getNumber())) {
                            CallLogFragment.getInstance();
                            CallLogFragment.showContactOptions(getActivity(), callLog);
                        }else{
                            CallLogFragment.getInstance();
                            CallLogFragment.showCallOptions(getActivity(), callLog);
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // This is a substring match. If the normalized current number is N, the selection is
        // address LIKE "%N%", so any address that contains N matches.
        String ConsultaSms = "address LIKE " + "\"%" + PhoneNumbers.normalizeNumber(ResumeActivity.currentNumber) + "%\"";
        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                ProxyUris.smsProxyUri, null, ConsultaSms, null, "date DESC");
        return cursorLoader;
    }

    /**
     * When parseCursorforErrors returns true, this returns without swapping, and the previous
     * cursor stays shown.
     */
    public void showCursor(Loader<Cursor> loader, Cursor cursor){


        if(Utils.parseCursorforErrors(getActivity(), cursor)) return;

        // swapCursor hands back the old cursor without closing it, because the loader owns the
        // cursors it delivers.
        adapter.swapCursor(cursor);
        listView.setSelectionAfterHeaderView();


    }

    /**
     * The raw LoaderCallbacks type passes an Object, which is cast here to the Cursor produced by
     * this fragment's CursorLoader.
     */
    @Override
    public void onLoadFinished(Loader loader, Object o) {
        Cursor cursor = (Cursor) o;
        showCursor(loader, cursor);
    }

    /**
     * Drops the adapter's reference before the loader closes the cursor, so the list never reads a
     * closed cursor.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }
}
