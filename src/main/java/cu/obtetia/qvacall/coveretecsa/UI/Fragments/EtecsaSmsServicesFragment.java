/*
 * Builds a services screen that offers the same kind of action two ways: a RecyclerView list with
 * one row per ServiceMenuItem value, and a fixed set of layout buttons. A list tap goes through
 * ServiceAdapter to an OnServiceClickListener, which passes the item to handleService. A button
 * tap lands in onClick and is keyed by view id. Both paths end in DialManager, which either sends
 * an SMS to a short number or places a normal call; some actions first open a dialog to ask for a
 * choice or an amount. A long press on either kind of entry shows a help dialog through
 * DialogManager.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.app.Activity;
import android.content.Intent;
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
import com.obtetia.dialog.MaterialDialogFragment;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallMode;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.OfertasEtecsaShowActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Widgets.MaskedEditText;
import cu.obtetia.qvacall.coveretecsa.UI.menu.ServiceMenuItem;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.MaskedInputListener;

/**
 * The fragment is the click and long-click listener for every fixed button, so onClick and
 * onLongClick must switch over the same set of view ids.
 */
public class EtecsaSmsServicesFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    ServiceAdapter adapter;
    private View rootView;
    private LinearLayout btnOfertas;
    private LinearLayout btnRecarga;
    private LinearLayout btnTarifas;
    private LinearLayout btnConfigMms;
    private LinearLayout btnAtencionCliente;
    private LinearLayout btnAtencionCliente2;
    private LinearLayout btn103;
    private LinearLayout btn104;
    private LinearLayout btn105;
    private LinearLayout btn106;
    private LinearLayout btn113;
    private RecyclerView list;
    private boolean ready = false;
    /**
     * Holds the shared fragment returned by getInstance.
     */
    public static EtecsaSmsServicesFragment instance;

    public EtecsaSmsServicesFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment only while instance is still null, so every later call returns that
     * same object.
     */
    public static EtecsaSmsServicesFragment getInstance() {
        if (instance == null) {
            instance = new EtecsaSmsServicesFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Passing false inflates the view without attaching it to container, because the fragment
        // manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.activity_etecsasmsservices, container, false);
        // setupViews reads from rootView, so it has to run after the inflate above.
        setupViews();
        return rootView;
    }

    /**
     * Wires both input paths: the list adapter over the ServiceMenuItem constants, and the fixed
     * buttons, each of which gets this fragment as its click and long-click listener.
     */
    private void setupViews() {
        list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // values() returns every enum constant in declaration order, so each constant becomes one
        // row in that order; the anonymous listener sends the tapped row's item to handleService.
        adapter = new ServiceAdapter(getActivity(), ServiceMenuItem.values(), new OnServiceClickListener() {
            @Override
            public void onClick(ServiceMenuItem item) {
                handleService(item);
            }
        });
        list.setAdapter(adapter);
        // Each button id must exist in the inflated layout, or the setOnClickListener call on the
        // null result throws.
        btnOfertas = (LinearLayout) rootView.findViewById(R.id.btn_ofertas);
        btnOfertas.setOnClickListener(this);
        btnOfertas.setOnLongClickListener(this);
        btnRecarga = (LinearLayout) rootView.findViewById(R.id.btn_recarga);
        btnRecarga.setOnClickListener(this);
        btnRecarga.setOnLongClickListener(this);
        btnTarifas = (LinearLayout) rootView.findViewById(R.id.btn_tarifas);
        btnTarifas.setOnClickListener(this);
        btnTarifas.setOnLongClickListener(this);
        btnConfigMms = (LinearLayout) rootView.findViewById(R.id.btn_config_mms);
        btnConfigMms.setOnClickListener(this);
        btnConfigMms.setOnLongClickListener(this);
        btnAtencionCliente = (LinearLayout) rootView.findViewById(R.id.btn_atencioncliente);
        btnAtencionCliente.setOnClickListener(this);
        btnAtencionCliente.setOnLongClickListener(this);
        btnAtencionCliente2 = (LinearLayout) rootView.findViewById(R.id.btn_atencioncliente2);
        btnAtencionCliente2.setOnClickListener(this);
        btnAtencionCliente2.setOnLongClickListener(this);
        btn103 = (LinearLayout) rootView.findViewById(R.id.btn_103);
        btn103.setOnClickListener(this);
        btn103.setOnLongClickListener(this);
        btn104 = (LinearLayout) rootView.findViewById(R.id.btn_104);
        btn104.setOnClickListener(this);
        btn104.setOnLongClickListener(this);
        btn105 = (LinearLayout) rootView.findViewById(R.id.btn_105);
        btn105.setOnClickListener(this);
        btn105.setOnLongClickListener(this);
        btn106 = (LinearLayout) rootView.findViewById(R.id.btn_106);
        btn106.setOnClickListener(this);
        btn106.setOnLongClickListener(this);
        btn113 = (LinearLayout) rootView.findViewById(R.id.btn_113);
        btn113.setOnClickListener(this);
        btn113.setOnLongClickListener(this);
    }

    /**
     * Maps a list item to its action: SMS items call DialManager.sendDirectSMS with a short number
     * and a keyword body, and call items call DialManager.doCall in CallMode.NORMAL. A constant
     * without a case passes through the switch with no effect.
     */
    public void handleService(ServiceMenuItem item) {
        switch (item) {
            case OFERTA:
                // The dialog offers three choices: SMS sends the "ofertas" message, Datos opens
                // OfertasEtecsaShowActivity, and Cerrar gets a null listener, so it runs no extra
                // code.
                final MaterialDialogFragment md = new MaterialDialogFragment();
                md.setActivity(getActivity());
                md.setTitle("Ofertas");
                md.setMessage(getActivity().getResources()
                        .getString(R.string.ofertas_optciones));
                md.setPositiveButton("SMS", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialManager.sendDirectSMS(getActivity(), "2266",
                                "ofertas");
                    }
                });
                md.setNeutralButton("Datos", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getActivity().startActivity(new Intent(getActivity(),
                                OfertasEtecsaShowActivity.class));
                    }
                });
                md.setNegativeButton("Cerrar", null);
                md.showDialog();
                break;
            case TARIFAS:
                DialManager.sendDirectSMS(getActivity(), "2266", "tarifas");
                break;
            case RECARGA:
                // Asks for an amount and sends "recarga " followed by the text as the SMS body, so
                // an entry of 10 sends "recarga 10". The send happens in onTextChanged, so it runs
                // each time DialogManager reports text through that callback; the other three
                // callbacks do nothing.
                DialogManager.getInstance().showInputDialog(getActivity(), "Monto de Recarga", new MaskedInputListener() {
                    @Override
                    public void onTextChanged(String text) {
                        DialManager.sendDirectSMS(getActivity(), "2266", "recarga " + text);
                    }

                    @Override
                    public void onClear() {

                    }

                    @Override
                    public void onMaskedFieldReady(MaskedEditText maskedField) {

                    }

                    @Override
                    public void onValidate(String text) {

                    }
                });
                break;
            case MMS:
                // Sends the first eight characters of the IMSI as the body. If getImsi gives null
                // or a string shorter than eight characters, substring throws, the catch swallows
                // the exception, and the tap does nothing.
                try {
                    String imsi = LicenseManager2
                            .getImsi(getActivity()).substring(0, 8);
                    DialManager.sendDirectSMS(getActivity(), "4222", imsi);
                } catch (Exception e) {
                }
                break;
            case INTERNET:
                // Uses the same IMSI prefix as MMS, but sends it to 2266 instead of 4222.
                try {
                    String imsi = LicenseManager2
                            .getImsi(getActivity()).substring(0, 8);
                    DialManager.sendDirectSMS(getActivity(), "2266", imsi);
                } catch (Exception e) {
                }
                break;
            case ATENCIONCLIENTE:
                // The prefix follows Preferences.FormadeMarcado(). When it equals "*+99" the
                // number is dialed as "*+2266"; any other value dials "*2266".
                if (Preferences.FormadeMarcado().equals("*+99")) {
                    DialManager.doCall(getActivity(), "*+2266", CallMode.NORMAL);
                } else {
                    DialManager.doCall(getActivity(), "*2266", CallMode.NORMAL);
                }
                break;
            case AST666:
                // Applies the same prefix rule as ATENCIONCLIENTE to 666.
                if (Preferences.FormadeMarcado().equals("*+99")) {
                    DialManager.doCall(getActivity(), "*+666", CallMode.NORMAL);
                } else {
                    DialManager.doCall(getActivity(), "*666", CallMode.NORMAL);
                }
                break;
            // These entries dial fixed three-digit numbers as given, with no prefix and no
            // preference check.
            case ANTIDROGAS:
                DialManager.doCall(getActivity(), "103", CallMode.NORMAL);
                break;
            case AMBULANCIA:
                DialManager.doCall(getActivity(), "104", CallMode.NORMAL);
                break;
            case BOMBERO:
                DialManager.doCall(getActivity(), "105", CallMode.NORMAL);
                break;
            case POLICIA:
                DialManager.doCall(getActivity(), "106", CallMode.NORMAL);
                break;
        }
    }

    /**
     * Handles the fixed buttons by view id. Most branches repeat the matching handleService case,
     * with two differences: btn_ofertas sends the offer SMS directly without the choice dialog,
     * and btn_113 dials 113, which has no handleService case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends the same IMSI-prefix SMS to 4222 as the MMS list item.
            case R.id.btn_config_mms:
                String imsi = LicenseManager2
                        .getImsi(getActivity()).substring(0, 8);
                DialManager.sendDirectSMS(getActivity(), "4222", imsi);
                break;
            case R.id.btn_ofertas:
                DialManager.sendDirectSMS(getActivity(), "2266",
                        "ofertas");
                break;
            case R.id.btn_recarga:
                // Uses the same amount prompt and "recarga " body as the RECARGA list item.
                DialogManager.getInstance().showInputDialog(getActivity(), "Monto de Recarga", new MaskedInputListener() {
                    @Override
                    public void onTextChanged(String text) {
                        DialManager.sendDirectSMS(getActivity(), "2266", "recarga " + text);
                    }

                    @Override
                    public void onClear() {

                    }

                    @Override
                    public void onMaskedFieldReady(MaskedEditText maskedField) {

                    }

                    @Override
                    public void onValidate(String text) {

                    }
                });
                break;
            case R.id.btn_tarifas:
                DialManager.sendDirectSMS(getActivity(), "2266", "tarifas");
                break;
            case R.id.btn_103:
                DialManager.doCall(getActivity(), "103", CallMode.NORMAL);
                break;
            case R.id.btn_104:
                DialManager.doCall(getActivity(), "104", CallMode.NORMAL);
                break;
            case R.id.btn_105:
                DialManager.doCall(getActivity(), "105", CallMode.NORMAL);
                break;
            case R.id.btn_106:
                DialManager.doCall(getActivity(), "106", CallMode.NORMAL);
                break;
            case R.id.btn_113:
                DialManager.doCall(getActivity(), "113", CallMode.NORMAL);
                break;
            // Uses the same "*+99" prefix rule as the list's ATENCIONCLIENTE and AST666 cases.
            case R.id.btn_atencioncliente:
                if (Preferences.FormadeMarcado().equals("*+99")) {
                    DialManager.doCall(getActivity(), "*+2266", CallMode.NORMAL);
                } else {
                    DialManager.doCall(getActivity(), "*2266", CallMode.NORMAL);
                }
                break;
            case R.id.btn_atencioncliente2:
                if (Preferences.FormadeMarcado().equals("*+99")) {
                    DialManager.doCall(getActivity(), "*+666", CallMode.NORMAL);
                } else {
                    DialManager.doCall(getActivity(), "*666", CallMode.NORMAL);
                }
                break;
        }
    }

    /**
     * Shows help for the long-pressed button: the title comes from a literal or a menu string
     * resource, and the message from a help string resource. Returning true consumes the event, so
     * the normal click does not also fire.
     */
    @Override
    public boolean onLongClick(View v) {
        // These empty defaults mean an id not listed below still opens the help dialog, with an
        // empty title and message.
        String btnTitle = "";
        String btnMessage = "";
        switch (v.getId()) {
            case R.id.btn_config_mms:
                btnTitle = "Configuración MMS";
                btnMessage = getResources().getString(R.string.help_configmms);
                break;
            case R.id.btn_ofertas:
                btnTitle = "Ofertas";
                btnMessage = getResources().getString(R.string.help_ofertas);
                break;
            case R.id.btn_recarga:
                btnTitle = getResources().getString(R.string.menu_donde_recargo);
                btnMessage = getResources().getString(R.string.help_recarga);
                break;
            case R.id.btn_tarifas:
                btnTitle = "Tarifas";
                btnMessage = getResources().getString(R.string.help_tarifas);
                break;
            case R.id.btn_103:
                btnTitle = getResources().getString(R.string.menu_103);
                btnMessage = getResources().getString(R.string.help_103);
                break;
            case R.id.btn_104:
                btnTitle = getResources().getString(R.string.menu_104);
                btnMessage = getResources().getString(R.string.help_104);
                break;
            case R.id.btn_105:
                btnTitle = getResources().getString(R.string.menu_105);
                btnMessage = getResources().getString(R.string.help_105);
                break;
            case R.id.btn_106:
                btnTitle = getResources().getString(R.string.menu_106);
                btnMessage = getResources().getString(R.string.help_106);
                break;
            case R.id.btn_113:
                btnTitle = getResources().getString(R.string.menu_113);
                btnMessage = getResources().getString(R.string.help_113);
                break;
            case R.id.btn_atencioncliente:
                btnTitle = getResources().getString(R.string.menu_atencion);
                btnMessage = getResources().getString(R.string.help_atencion);
                break;
            case R.id.btn_atencioncliente2:
                btnTitle = getResources().getString(R.string.menu_atencion2);
                btnMessage = getResources().getString(R.string.help_atencion2);
                break;
        }
        DialogManager.getInstance().showHelp(getActivity(), btnTitle, btnMessage);
        return true;
    }

    /**
     * Carries the tapped ServiceMenuItem from an adapter row back to the fragment, instead of a
     * row position.
     */
    public interface OnServiceClickListener {
        void onClick(ServiceMenuItem item);
    }

    /**
     * This is an inner, non-static class, so its long-press handler can call the fragment's
     * getActivity. It shows one row per entry of the given array, in array order.
     */
    public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {

        /**
         * The constructor stores the caller's array as is, and every bind reads from it.
         */
        private final ServiceMenuItem[] services;
        Activity activity;
        OnServiceClickListener listener;
        public ServiceAdapter(Activity activity, ServiceMenuItem[] services, OnServiceClickListener listener) {
            this.services = services;
            this.activity = activity;
            this.listener = listener;
        }


        @Override
        public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row uses list_item_image, whose name, img and border views the holder looks up
            // once here.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image, parent, false);
            return new ServiceViewHolder(view);
        }

        public class ServiceViewHolder extends RecyclerView.ViewHolder {
            public final View itemView;
            public final TextView title;
            public final ImageView icon;
            public final View border;
            /**
             * Set on every bind, so the row listeners read the item the holder shows now, not the
             * one it was first bound to.
             */
            public ServiceMenuItem service;

            public ServiceViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.title = (TextView) itemView.findViewById(R.id.name);
                this.icon = (ImageView) itemView.findViewById(R.id.img);
                this.border = itemView.findViewById(R.id.border);
            }

            @Override
            public String toString() {
                // Appends the row title to the default text to help identify holders in debug
                // output.
                return super.toString() + " '" + title.getText() + "'";
            }
        }

        @Override
        public void onBindViewHolder(final ServiceViewHolder holder, int position) {
            holder.service = services[position];
            holder.title.setText(holder.service.getTitleRes());
            // -1 means the item uses an iconic font icon instead of a drawable resource
            if (holder.service.getIconRes() == -1) {
                // Iconic icons are drawn at 36 dp in the current theme color; drawable resources
                // are used unchanged until the theme refresh tints them.
                holder.icon.setImageDrawable(new IconicsDrawable(activity)
                        .icon(holder.service.getIconicIcon())
                        .color(ThemeManager.getColor()).sizeDp(36));
            } else {
                holder.icon.setImageDrawable(activity.getResources().getDrawable(holder.service.getIconRes()));
            }
            // Registers a THEME refresh keyed on the adapter on every bind; each refresh recolors
            // this holder's border and tints its current icon. mutate() keeps the color filter
            // from reaching other users of the same drawable state.
            LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
                @Override
                public void refresh(String event) {
                    holder.border.setBackgroundColor(ThemeManager.getColor());
                    Drawable icon = holder.icon.getDrawable();
                    if (icon != null) {
                        icon.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            });
            // A fresh listener is attached on every bind and reads holder.service only at tap
            // time. The null check lets the adapter work without a listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(holder.service);
                    }
                }
            });
            // Shows the item's help resource under the fixed title "Ayuda"; returning true stops
            // the tap listener from also firing.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogManager.getInstance().showHelp(getActivity(), "Ayuda", activity.getResources().getString(holder.service.getHelpRes()));
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count is the array length, so an empty array shows no rows.
            return services.length;
        }
    }
}
