/*
 * Hosts the RMovil card list in a RecyclerView and passes row taps to the host activity. onAttach
 * stores the activity as OnRMovilSelectedListener, and onCreateView then builds an RMovilAdapter
 * from RMovil.GetAll with that listener. reloadList queries storage again into the same adapter.
 * The constructor writes each new instance to a static field, so other code can reach the fragment
 * and call reloadList.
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
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.RMovil;

import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p>
 * Activities containing this fragment MUST implement the
 * {@link OnRMovilSelectedListener} interface.
 */
public class RMovilListFragment extends Fragment {

    private OnRMovilSelectedListener listener;
    private RMovilAdapter adapter ;
    /**
     * Public and overwritten by every construction; calling reloadList through it works only after
     * that instance has created its view.
     */
    public static RMovilListFragment instance;

    // Keeps a static reference to the most recently created fragment.
    public RMovilListFragment() {
        instance = this;
    }

    public static RMovilListFragment newInstance() {
        RMovilListFragment fragment = new RMovilListFragment();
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
        // The cast has no check, so the layout root must be a RecyclerView or this throws
        // ClassCastException.
        RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter keeps its own final copy of the listener, so clearing the fragment's field
        // in onDetach does not clear the adapter's copy.
        adapter = new RMovilAdapter(getActivity(),RMovil.GetAll(getActivity()), listener);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Requires onCreateView to have run first; until then the adapter is null.
     */
    public void reloadList()
    {
        adapter.setItems(RMovil.GetAll(getActivity()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that does not implement the callback fails when it attaches.
        if (context instanceof OnRMovilSelectedListener) {
            listener = (OnRMovilSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the fragment's reference to the detached activity.
        listener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment; it receives the selected item and its position.
     */
    public interface OnRMovilSelectedListener {
        void onItemSelected(RMovil item,int position);
    }

    /**
     * Plain holder for a list of RMovil records; the getter returns the stored reference itself.
     */
    public static class RMovilList {

        private List<RMovil> items;

        public List<RMovil> getItems() {
            return items;
        }

        public void setItems(List<RMovil> items)
        {
            this.items = items;
        }
    }

}
