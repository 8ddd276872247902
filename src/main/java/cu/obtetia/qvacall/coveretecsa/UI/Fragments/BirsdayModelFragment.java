/*
 * Shows birthdays in a single vertical list. The adapter starts empty, and BirthdayListTask loads
 * the birthdays and passes them back through a callback that replaces the adapter's contents.
 * Other code can update the list through the static instance that onCreateView sets, using
 * setBirthdays, addBirthday or refresh. The hosting context must implement BirthdayClickListener,
 * which onAttach checks, and that listener is passed to the adapter.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.etecsa.tasks.BirthdayListTask;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.Birthday;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters.BirthdayAdapter;

import java.util.ArrayList;
import java.util.List;

public class BirsdayModelFragment extends Fragment {
    /**
     * Reassigned on every onCreateView, so it points to the fragment that last built its view.
     */
    public static BirsdayModelFragment instance;
    /**
     * Read from the "column-count" argument when arguments exist; otherwise it stays 1.
     */
    private int columnCount = 1;
    private BirthdayClickListener listener;
    private BirthdayAdapter adapter;

    public BirsdayModelFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance = this;
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_birsdaymodel_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // onAttach runs before onCreateView, so listener already holds the host when the adapter
        // is built.
        adapter = new BirthdayAdapter(getActivity(), new ArrayList<Birthday>(), listener);
        recyclerView.setAdapter(adapter);
        // The list is loaded anew each time the view is created, and its result replaces whatever
        // the adapter holds.
        new BirthdayListTask(getActivity(), new BirthdayListTask.BirthdayListener() {
            @Override
            public void onBirthdaysLoaded(List<Birthday> birthdays) {
                setBirthdays(birthdays);
            }
        }).execute();
        return view;
    }

    /**
     * Redraws the current rows without changing the data.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void setBirthdays(List<Birthday> birthdays) {
        adapter.replaceBirthdays(birthdays);
    }

    public void addBirthday(Birthday birthday) {
        adapter.addBirthday(birthday);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time with a
        // RuntimeException.
        if (context instanceof BirthdayClickListener) {
            listener = (BirthdayClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface BirthdayClickListener {
        public void onBirthdaySelected(Birthday item);
    }
}
