package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CallLogPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.ResumeActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Widgets.CustomListView;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.calllog.SmsCursorAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * The SMS tab of the main screen: one row per address, its latest message, read through the SMS
 * proxy of the support app. The last "count_sms" messages are read (all for an empty count). A tap
 * opens ResumeActivity for that address, whose SMS page is AddressSmsFragment.
 */
public class SmsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Set by newInstance, so it holds the last tab created; the settings screen refreshes it.
     */
    public static SmsFragment instance;
    private SmsCursorAdapter adapter;
    private CustomListView listView;
    private View rootView;
    boolean attached = false;

    public static SmsFragment newInstance() {
        instance = new SmsFragment();
        return instance;
    }

    public SmsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sms, container, false);
        rootView.findViewById(R.id.topbar).setVisibility(View.GONE);
        listView = (CustomListView) rootView.findViewById(R.id.listView);
        if (ProxyUris.isPluginInstalled(getActivity(), "android.permission.READ_SMS")) {
            rootView.findViewById(R.id.buttonPerm).setVisibility(View.GONE);
            rootView.findViewById(R.id.textPerm).setVisibility(View.GONE);
            listView.setDividerHeight(0);
            adapter = new SmsCursorAdapter(getActivity(), null, 0);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            getLoaderManager().initLoader(0, null, this);
        } else {
            // Without the support app holding READ_SMS the list stays hidden and the button offers
            // its download.
            listView.setVisibility(View.GONE);
            rootView.findViewById(R.id.buttonPerm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/qvacallservice1.0.0.apk?dl=1")));
                }
            });
        }
        return rootView;
    }

    /**
     * Reads the messages again, so a changed count or name setting shows; does nothing while
     * detached or without the list.
     */
    public void refresh() {
        if (attached && adapter != null) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String limit = Preferences.getSMSCount();
        if (!limit.equals("")) {
            limit = " LIMIT " + Integer.parseInt(limit);
        }
        return new CursorLoader(getActivity(), ProxyUris.smsProxyUri, null, null, null, "date DESC" + limit);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (!attached || Utils.parseCursorforErrors(getActivity(), data)) return;
        adapter.swapCursor(data == null ? null : latestByAddress(data));
    }

    /**
     * Keeps the first row of each address from a cursor sorted newest first, with all its columns.
     */
    static Cursor latestByAddress(Cursor data) {
        MatrixCursor result = new MatrixCursor(data.getColumnNames());
        int addressColumn = data.getColumnIndex("address");
        Set<String> seen = new HashSet<>();
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            if (!seen.add(String.valueOf(data.getString(addressColumn)))) continue;
            Object[] row = new Object[data.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = data.getString(i);
            }
            result.addRow(row);
        }
        return result;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SmsCursorAdapter.ViewHolder holder = (SmsCursorAdapter.ViewHolder) view.getTag();
        CallLogPhoneRegistry entry = new CallLogPhoneRegistry();
        entry.setNumber(holder.phoneNumber);
        entry.setName(holder.senderText.getText().toString());
        // ResumeActivity takes its entry from these statics; the SMS page stays shown.
        ResumeActivity.currentCallLog = entry;
        ResumeActivity.hideSms = false;
        startActivity(new Intent(getActivity(), ResumeActivity.class));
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
