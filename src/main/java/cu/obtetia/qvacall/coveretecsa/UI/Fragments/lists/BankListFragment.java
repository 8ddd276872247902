/*
 * Shows the stored banks as a vertical RecyclerView list and passes bank selection on to the host
 * activity. onAttach requires the host to implement BankSelectionListener and keeps it.
 * onCreateView runs after onAttach in the fragment lifecycle, and it hands that listener and the
 * result of Bank.GetAll to a new BankAdapter. reloadBanks re-reads the banks and pushes them into
 * the same adapter, and onDetach clears the fragment's own listener reference.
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
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Bank;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters.BankAdapter;

import java.util.List;

public class BankListFragment extends Fragment
{
    private BankAdapter adapter;
    private int layoutMode = 1;
    private BankSelectionListener listener;

    public BankListFragment()
    {
    }

    @SuppressWarnings("unused")
    public static BankListFragment newInstance()
    {
        final BankListFragment fragment = new BankListFragment();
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
        // The adapter is built only when the inflated root is itself a RecyclerView; with any
        // other root the layout is returned unpopulated and adapter stays null.
        final View view = inflater.inflate(R.layout.fragment_propia_list, container, false);

        if (view instanceof RecyclerView)
        {
            final Context context = view.getContext();
            final RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new BankAdapter(getActivity(), Bank.GetAll(getActivity()), listener);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * Needs onCreateView to have run first, because that is the only place adapter is assigned.
     */
    public void reloadBanks(){
        adapter.setBanks(Bank.GetAll(getActivity()));
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time with a
        // RuntimeException, not later when a bank is selected.
        if (context instanceof BankSelectionListener)
        {
            listener = (BankSelectionListener) context;
        } else
        {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    public interface BankSelectionListener
    {
        void onBankSelected(Bank bank);
    }

    /**
     * Plain mutable container for a bank list; it stores whatever list reference it is given,
     * without copying it.
     */
    public static class BankListHolder
    {

        public BankListHolder()
        {
        }
        private List<Bank> items;

        /**
         * @return The list of items.
         */
        public List<Bank> getItems()
        {
            return items;
        }

        /**
         * @param items The items to set.
         */
        public void setItems(List<Bank> items)
        {
            this.items = items;
        }
    }
}
