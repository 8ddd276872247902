/*
 * Hosts the notes list in a vertical RecyclerView backed by NotasAdapter. onAttach takes the host
 * activity as the NotasSelectionListener. onCreateView runs after it and passes that listener and
 * Notas.GetAll(getActivity()) to the adapter. reloadNotas re-reads the notes into the same
 * adapter, and onDetach clears only the fragment's own listener reference.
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
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Notas;

import java.util.List;

public class NotasListFragment extends Fragment
{
    private NotasAdapter adapter;
    private NotasSelectionListener listener;

    public NotasListFragment()
    {
    }

    @SuppressWarnings("unused")
    public static NotasListFragment newInstance()
    {
        final NotasListFragment fragment = new NotasListFragment();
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
        // The adapter is created only when this root is a RecyclerView; otherwise the view is
        // returned untouched and adapter stays null.
        final View view = inflater.inflate(R.layout.fragment_notas_list, container, false);

        if (view instanceof RecyclerView)
        {
            final Context context = view.getContext();
            final RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new NotasAdapter(getActivity(), Notas.GetAll(getActivity()), this.listener);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * Needs onCreateView to have run, since that is where adapter is assigned.
     */
    public void reloadNotas(){
        adapter.setItems(Notas.GetAll(getActivity()));
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host without NotasSelectionListener makes attaching throw a RuntimeException at once.
        if (context instanceof NotasSelectionListener)
        {
            this.listener = (NotasSelectionListener) context;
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

    public interface NotasSelectionListener
    {
        void onNotasSelected(Notas item);
    }

    /**
     * Simple holder that keeps the list reference it is given, without copying it.
     */
    public static class NotasListHolder
    {

        public NotasListHolder()
        {
        }
        private List<Notas> items;

        /**
         * @return The list of items.
         */
        public List<Notas> getItems()
        {
            return items;
        }

        /**
         * @param items The items to set.
         */
        public void setItems(List<Notas> items)
        {
            this.items = items;
        }
    }
}
