/*
 * Hosts the list of NautaTemp records in a vertical RecyclerView backed by NautaTempAdapter.
 * onAttach takes the host activity as the NautaTempActionListener. onCreateView runs after it in
 * the lifecycle and passes that listener and NautaTemp.GetAll() to the adapter. reloadNautaTemps
 * re-queries the records into the existing adapter, and onDetach clears only the fragment's own
 * reference to the listener.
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
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.NautaTemp;

import java.util.List;

public class NautaTempListFragment extends Fragment
{
    private NautaTempAdapter adapter;
    private NautaTempActionListener listener;

    public NautaTempListFragment()
    {
    }

    @SuppressWarnings("unused")
    public static NautaTempListFragment newInstance()
    {
        final NautaTempListFragment fragment = new NautaTempListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A layout manager and adapter are attached only when this root is a RecyclerView;
        // otherwise the view is returned as inflated and adapter remains null.
        final View view = inflater.inflate(R.layout.fragment_nautatemp_list, container, false);

        if (view instanceof RecyclerView)
        {
            final Context context = view.getContext();
            final RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new NautaTempAdapter(getActivity(), NautaTemp.GetAll(), this.listener);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * Must follow onCreateView, the only place adapter is created.
     */
    public void reloadNautaTemps(){
        adapter.setItems(NautaTemp.GetAll());
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Attaching to a host without NautaTempActionListener throws at once, not on the first
        // tap.
        if (context instanceof NautaTempActionListener)
        {
            this.listener = (NautaTempActionListener) context;
        } else
        {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.listener = null;
    }

    public interface NautaTempActionListener
    {
        void onNautaTempAction(NautaTemp item ,int index);
    }

    /**
     * Simple holder that stores the given list reference as is, without copying it.
     */
    public static class NautaTempListHolder
    {

        public NautaTempListHolder()
        {
        }
        private List<NautaTemp> items;

        /**
         * @return The list of items.
         */
        public List<NautaTemp> getItems()
        {
            return items;
        }

        /**
         * @param items The items to set.
         */
        public void setItems(List<NautaTemp> items)
        {
            this.items = items;
        }
    }
}
