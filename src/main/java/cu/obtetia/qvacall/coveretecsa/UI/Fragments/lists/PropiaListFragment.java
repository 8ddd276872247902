/*
 * Shows the stored PROPIA records as cards in a vertical RecyclerView and passes taps on them to
 * the host activity. The fragment lifecycle calls onAttach before onCreateView, so the host
 * activity, cast to OnPropiaSelectedListener, is already stored when the adapter is built from
 * PROPIA.GetAll. reloadList queries storage again and hands the new list to the same adapter.
 * onDetach drops the listener reference.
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
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.PROPIA;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters.OwnCardAdapter;

import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p>
 * Activities containing this fragment MUST implement the
 * {@link OnPropiaSelectedListener} interface.
 */
public class PropiaListFragment extends Fragment {

    private int columnCount = 1;

    /**
     * Set in onAttach and cleared in onDetach; it is handed to the adapter when the view is
     * created.
     */
    private OnPropiaSelectedListener listener;
    /**
     * Assigned only when the inflated root is a RecyclerView; until then, or if the root is
     * another view, it stays null.
     */
    private OwnCardAdapter adapter ;



    public PropiaListFragment() {
    }

    /**
     * Takes no arguments and sets no argument bundle, so every instance starts in the same state.
     */
    public static PropiaListFragment newInstance() {
        PropiaListFragment fragment = new PropiaListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_propia_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The list is read from storage once here; later changes appear only when reloadList
            // is called.
            adapter = new OwnCardAdapter(getActivity(),PROPIA.GetAll(getActivity()), listener);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * Call only after onCreateView has built the adapter; before that the adapter field is null
     * and this throws a NullPointerException.
     */
    public void reloadList()
    {
        adapter.setOwnCards(PROPIA.GetAll(getActivity()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the callback fails at once rather than
        // later on the first tap.
        if (context instanceof OnPropiaSelectedListener) {
            listener = (OnPropiaSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the detached activity so the fragment no longer holds it.
        listener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment; it receives the selected item.
     */
    public interface OnPropiaSelectedListener {
        void onItemSelected(PROPIA item);
    }

    /**
     * Plain holder for a list of PROPIA records; getItems returns the same reference that setItems
     * stored.
     */
    public static class PropiaList {

        private List<PROPIA> items;

        public List<PROPIA> getItems() {
            return items;
        }

        public void setItems(List<PROPIA> items)
        {
            this.items = items;
        }
    }

}
