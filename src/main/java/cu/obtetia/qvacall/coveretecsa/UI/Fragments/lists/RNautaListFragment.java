/*
 * Hosts the RNauta card list in a RecyclerView and passes row taps to the host activity. onAttach
 * stores the activity as OnRNautaSelectedListener before onCreateView builds an RNautaAdapter from
 * RNauta.GetAll with that listener. reloadList queries storage again and pushes the result into
 * the same adapter, and onDetach drops the listener.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.RNauta;

import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p>
 * Activities containing this fragment MUST implement the
 * {@link OnRNautaSelectedListener} interface.
 */
public class RNautaListFragment extends Fragment {

    private OnRNautaSelectedListener listener;
    /**
     * Null until onCreateView runs; reloadList depends on it.
     */
    private RNautaAdapter adapter ;

    public RNautaListFragment() {
    }

    public static RNautaListFragment newInstance() {
        RNautaListFragment fragment = new RNautaListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rnauta_list, container, false);

        // Set the adapter
        Context context = view.getContext();
        // The cast is unchecked, so the inflated layout's root must be a RecyclerView.
        RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter stores the listener in a final field, so it keeps the activity even after
        // onDetach clears this fragment's copy.
        adapter = new RNautaAdapter(getActivity(),RNauta.GetAll(getActivity()), listener);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Call only after the view exists; otherwise the adapter is null and this throws.
     */
    public void reloadList()
    {
        adapter.setItems(RNauta.GetAll(getActivity()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without the callback throws at once.
        if (context instanceof OnRNautaSelectedListener) {
            listener = (OnRNautaSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the detached activity from this fragment.
        listener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment; it receives the selected item and its position.
     */
    public interface OnRNautaSelectedListener {
        void onItemSelected(RNauta item,int position);
    }

    /**
     * Plain holder for a list of RNauta records; the getter returns the stored reference
     * unchanged.
     */
    public static class RNautaList {

        private List<RNauta> items;

        public List<RNauta> getItems() {
            return items;
        }

        public void setItems(List<RNauta> items)
        {
            this.items = items;
        }
    }

}
