/*
 * Builds the private main screen: a RecyclerView of AccountMenuItem entries and five fixed
 * buttons, all reporting to the host activity through PrivateMainListener. onAttach requires the
 * host to implement that interface. onCreateView then runs setupViews, which builds MenuAdapter
 * with the current listener and wires each button to this fragment's click and long-click
 * handlers. A click forwards the button id to onButtonClick and a long click shows a help dialog
 * for that button. MenuAdapter rows report onMenuItemSelected or show their own help text, and
 * onDetach clears the fragment's listener.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.menu.AccountMenuItem;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;

public class PrivateMainFragment extends Fragment
        implements View.OnClickListener, View.OnLongClickListener
{
    private RecyclerView menuList;
    private MenuAdapter menuAdapter;

    private LinearLayout propiaButton;
    private LinearLayout rnautaButton;
    private LinearLayout rmovilButton;
    private LinearLayout nautaTempButton;

    /**
     * Set in onAttach and cleared in onDetach; button clicks call it directly, while menu rows
     * test it for null before forwarding.
     */
    private PrivateMainListener listener;
    private LinearLayout notasButton;

    public PrivateMainFragment()
    {

    }

    public static PrivateMainFragment newInstance()
    {
        final PrivateMainFragment fragment = new PrivateMainFragment();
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
        final View view = inflater.inflate(R.layout.fragment_private_main, container, false);
        setupViews(view);
        return view;
    }

    /**
     * Relies on onAttach having set listener, since MenuAdapter receives a copy of that reference
     * here; the menu lists every AccountMenuItem constant in declaration order.
     */
    private void setupViews(View view)
    {
        menuList = (RecyclerView) view.findViewById(R.id.list);
        menuList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        menuAdapter = new MenuAdapter(getActivity(), AccountMenuItem.values(), listener);
        menuList.setAdapter(menuAdapter);

        // Each of the five buttons gets both handlers, and the handlers tell the buttons apart by
        // view id.
        propiaButton = (LinearLayout)view.findViewById(R.id.btn_propia);
        propiaButton.setOnClickListener(this);
        propiaButton.setOnLongClickListener(this);
        rnautaButton = (LinearLayout)view.findViewById(R.id.btn_rnauta);
        rnautaButton.setOnClickListener(this);
        rnautaButton.setOnLongClickListener(this);
        rmovilButton = (LinearLayout)view.findViewById(R.id.btn_rmovil);
        rmovilButton.setOnClickListener(this);
        rmovilButton.setOnLongClickListener(this);
        nautaTempButton = (LinearLayout)view.findViewById(R.id.btn_nauta_temp);
        nautaTempButton.setOnClickListener(this);
        nautaTempButton.setOnLongClickListener(this);
        notasButton = (LinearLayout)view.findViewById(R.id.btn_notas);
        notasButton.setOnClickListener(this);
        notasButton.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Forwards the raw view id, so the host decides the action by comparing it with the button
        // ids.
        listener.onButtonClick(view.getId());
    }

    @Override
    public boolean onLongClick(View v) {

        String title = "";
        String msg = "";

        // Maps the pressed button to a fixed title and a help string resource; an id not listed
        // here leaves both strings empty, and the dialog still opens.
        switch (v.getId()){
            case R.id.btn_propia:
                title = "Propia";
                msg = getResources().getString(R.string.menu_propia_help);
                break;
            case R.id.btn_rnauta:
                title = "Recarga Nauta";
                msg = getResources().getString(R.string.menu_nauta_help);
                break;
            case R.id.btn_rmovil:
                title = "Recarga móvil";
                msg = getResources().getString(R.string.menu_rmovil_help);
                break;
            case R.id.btn_nauta_temp:
                title = "Cuentas temporales";
                msg = getResources().getString(R.string.menu_nauta_temp_help);
                break;
            case R.id.btn_notas:
                title = "Notas";
                msg = getResources().getString(R.string.menu_notas_help);
                break;
        }

        DialogManager.getInstance().showHelp(getActivity(),title,msg);

        // Returning true consumes the long press, so the button's click handler does not also
        // fire.
        return true;
    }

    /**
     * Inner, non-static adapter, so its handlers can reach the enclosing fragment's listener field
     * and getActivity().
     */
    public class MenuAdapter
            extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder>
    {

        private final AccountMenuItem[] items;
        Activity activity;
        /**
         * Holds the reference copied at construction; it does not follow later changes to the
         * fragment's field.
         */
        PrivateMainListener listener;

        public class MenuViewHolder
                extends RecyclerView.ViewHolder
        {
            public final View root;
            public final TextView titleView;
            public final ImageView iconView;
            public final View borderView;
            public AccountMenuItem item;

            public MenuViewHolder(View view)
            {
                super(view);
                root = view;
                titleView = (TextView) view.findViewById(R.id.name);
                iconView = (ImageView)view.findViewById(R.id.img);
                borderView = view.findViewById(R.id.border);
            }

            @Override
            public String toString()
            {
                return super.toString() + " '" + titleView.getText() + "'";
            }
        }

        /**
         * The parameter named listener is the menu item array; callback is the
         * PrivateMainListener.
         */
        public MenuAdapter(Activity act,
                           AccountMenuItem[] listener,
                           PrivateMainListener callback)
        {
            this.items = listener;
            this.activity = act;
            this.listener = callback;
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_image, parent, false);
            return new MenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MenuViewHolder holder, final int position)
        {
            holder.item = items[position];
            holder.titleView.setText(holder.item.getTitleRes());

            // Items without a drawable resource use an iconic font icon
            if (holder.item.getIconRes() == -1) {
                // The iconic drawable is sized 36dp and tinted with the theme color at bind time.
                holder.iconView.setImageDrawable(new IconicsDrawable(activity)
                        .icon(holder.item.getIconicIcon())
                        .color(ThemeManager.getColor())
                        .sizeDp(36));
            } else
                holder.iconView
                        .setImageDrawable(activity.getResources()
                                .getDrawable(holder.item.getIconRes()));


            // Registered on every bind with the adapter as the key; on a theme refresh it recolors
            // the border and tints whichever icon is shown.
            LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
                @Override
                public void refresh(String data) {
                    holder.borderView.setBackgroundColor(ThemeManager.getColor());

                    Drawable drawable = holder.iconView.getDrawable();
                    if (drawable != null) {
                        // mutate() gives this view its own drawable state, so the color filter
                        // does not spread to other users of the same drawable resource.
                        drawable.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            });

            holder.root.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The guard tests the fragment's current listener, so taps are ignored after
                    // onDetach, while the call itself goes through the adapter's copied reference.
                    if (null != PrivateMainFragment.this.listener)
                    {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        listener.onMenuItemSelected(holder.item);
                    }
                }
            });

            holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Shows the item's own help string under the fixed title 'Ayuda'; returning
                    // true keeps the long press from also counting as a click.
                    DialogManager.getInstance().showHelp(getActivity(),"Ayuda",activity.getResources().getString(holder.item.getHelpRes()));
                    return true;
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return items.length;
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host without PrivateMainListener fails immediately with a RuntimeException.
        if (context instanceof PrivateMainListener)
        {
            listener = (PrivateMainListener) context;
        } else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    /**
     * onButtonClick receives one of the five button view ids; onMenuItemSelected receives the
     * tapped AccountMenuItem.
     */
    public interface PrivateMainListener
    {
        void onButtonClick(int id);

        void onMenuItemSelected(AccountMenuItem item);
    }
}
