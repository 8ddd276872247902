/*
 * Shows every QuickModel value in a vertical RecyclerView list and hands the adapter the starting
 * index and the hosting activity's listener. newInstance stores the index in the arguments bundle,
 * and onCreate reads it back into selectIndex. In the Fragment lifecycle onAttach runs before
 * onCreate and onCreateView, so mListener is already set when onCreateView builds the adapter.
 * onDetach clears the fragment's own listener reference.
 */
package cu.obtetia.qvacall.coveretecsa.UI.quick.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.quick.adapters.QuickItemRecyclerViewAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.quick.listeners.OnNewOptionSelected;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnNewOptionSelected}
 * interface.
 */
public class QuickEditionFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the index and onCreate reads it.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Stays 0 when the fragment was created without an arguments bundle.
     */
    private int selectIndex;
    private OnNewOptionSelected mListener;
    private View view;
    private QuickItemRecyclerViewAdapter adapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuickEditionFragment() {
    }

    /**
     * The index goes into the arguments rather than a field so it is still there when the fragment
     * manager re-creates the fragment through the empty constructor.
     */
    public static QuickEditionFragment newInstance(int index) {
        QuickEditionFragment fragment = new QuickEditionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getInt returns 0 if the bundle lacks the key.
            selectIndex = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set the adapter
        view = inflater.inflate(R.layout.fragment_quick_edition, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Copies the enum constants in declaration order, so list positions match QuickModel
        // ordinals.
        List<QuickModel> models = new ArrayList<>();
        QuickModel[] valArray = QuickModel.values();
        for (QuickModel value : valArray) {
            models.add(value);
        }
        // mListener was assigned in onAttach, which the lifecycle runs before this method.
        adapter = new QuickItemRecyclerViewAdapter(getActivity(), selectIndex, models, mListener);
        recyclerView.setAdapter(adapter);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnNewOptionSelected, otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnNewOptionSelected) {
            mListener = (OnNewOptionSelected) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
