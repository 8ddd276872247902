package cu.obtetia.qvacall.coveretecsa.UI.quick.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.dialogplus.DialogPlus;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CallLogPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.FavoriteContact;
import cu.obtetia.qvacall.coveretecsa.Phone.loader.FavoriteContactsTask;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallAction;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.AboutActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.personalizados.QuickPersonalizaActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.CallLogFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.FavoriteContactAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ContactLoadListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ItemMoreListener;
import cu.obtetia.qvacall.coveretecsa.UI.quick.QuickCount;
import cu.obtetia.qvacall.coveretecsa.UI.quick.listeners.OnNewOptionSelected;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Base for quick-action screens. Subclasses build the layout in createFillView and must rebuild it
 * in resetView, which also runs on every QUICKEDITCOMPLETE broadcast while attached.
 */
public abstract class AbstractQuickFragment extends Fragment
{

    public static AbstractQuickFragment current;
    protected View v;
    private boolean editmode;
    private OnNewOptionSelected listener;
    FavoriteContactAdapter fav_adapter;
    /**
     * Creates the fragment by reflection, so the class needs an accessible no-argument
     * constructor. The new instance is also stored in current. If creation throws, the exception
     * is only printed and the previous value of current is returned, which may be null.
     */
    public static AbstractQuickFragment newInstance(Class fragment)
    {
        try {
            current=(AbstractQuickFragment)fragment.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return current;
    }


    /**
     * Rebuilds the view whenever the edit-complete broadcast arrives. Registered in onAttach and
     * unregistered in onDetach; keep the two paired, because unregistering a receiver that is not
     * registered throws.
     */
    BroadcastReceiver revciver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetView();
        }
    };

    public abstract View createFillView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
     public abstract void resetView();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // thisview keeps the view created here for the theme listener below. Without it the
        // listener would read v, which later calls may reassign.
        v=createFillView(inflater, container, savedInstanceState);
        final View thisview=v;
        // In edit mode the metter and bt_edit views are hidden. Either view may be missing from a
        // subclass layout, so each lookup is null-checked.
        if(isEditmode()){
            if(v.findViewById(R.id.metter)!=null)
                v.findViewById(R.id.metter).setVisibility(View.GONE);
            if(v.findViewById(R.id.bt_edit)!=null)
                v.findViewById(R.id.bt_edit).setVisibility(View.GONE);
        }
        else {
            if(v.findViewById(R.id.metter)!=null)
                v.findViewById(R.id.metter).setVisibility(View.VISIBLE);
            if(v.findViewById(R.id.bt_edit)!=null)
                if (Preferences.getRandomBoolean("fastedit",true)) {
                    v.findViewById(R.id.bt_edit).setVisibility(View.VISIBLE);
                    LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
                        @TargetApi(21)
                        @Override
                        public void refresh(String id) {
                            Drawable background=thisview.findViewById(R.id.bt_edit).getBackground();
                            if(background!=null){
                                // mutate() keeps the tint from changing other drawables loaded
                                // from the same resource. An alpha of 80 out of 255 leaves the
                                // button about one third opaque.
                                background.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                                background.mutate().setAlpha(80);
                            }
                        }
                    });
                    v.findViewById(R.id.bt_edit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(),QuickPersonalizaActivity.class));
                        }
                    });
                } else if(v.findViewById(R.id.bt_edit)!=null)
                    v.findViewById(R.id.bt_edit).setVisibility(View.GONE);


        }
        return v;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_main,menu);
    }

    /**
     * Mustra el dialog para votar por qvacall en el concurso tuandroid2018 y envia el sms con esa
     * finalidad
     * @param context
     */
    public static void showVotaDialog(final Activity context, final View view)
    {
        // Stored values for "voto_tuandroid_2018": 2 after a vote, 1 after Ignore, and 0 if never
        // set. Any value above 0 hides the banner.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(context);
        dialog.setTitle("Evento tuAndroid");

        dialog.setMessage(R.string.textovotaciontuandroid2018);
        dialog.setPositiveButton("Votar", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                {
                    // On API 23 and later, if SEND_SMS is missing, permission is requested and the
                    // handler returns without sending. The user has to press the button again
                    // after granting.
                    if (context.checkSelfPermission(Manifest.permission.SEND_SMS) != android.content.pm.PackageManager.PERMISSION_GRANTED)
                    {
                        context.requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 90);
                        Utils.shownToast(context, "Permita el envio de sms y repita la acción.");
                        return;
                    }
                }
                DialManager.sendDirectSMS(context, "8888", "evento tuandroid 30");
                // commit() writes synchronously, so the flag is on disk before the banner is
                // hidden.
                sharedPref.edit().putInt("voto_tuandroid_2018", 2).commit();
                Utils.shownToast(context, "Muchas gracias por su voto y por su confianza.");
                if (view != null) view.setVisibility(View.GONE);
            }
        });
        dialog.setNegativeButton("Cancelar", null);
        // Ignore is offered only when a banner view is given, since hiding that banner is its
        // whole effect.
        if (view != null)
        {
            dialog.setNeutralButton("Ignorar", new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    sharedPref.edit().putInt("voto_tuandroid_2018", 1).commit();
                    if (view != null) view.setVisibility(View.GONE);
                }
            });
        }
        dialog.showDialog();
    }

    /**
     * True until the fixed deadline set below, compared against the current time in the device
     * time zone.
     */
    public static boolean isVotaVisible()
    {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 23);
        c.set(Calendar.MONTH, 1);
        c.set(Calendar.YEAR, 2018);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);

        return c.getTime().after(new Date());
    }
    /**
     * Only when ordering is on and edit mode is off, models are sorted by their QuickCount value,
     * highest first. Collections.sort is stable, so ties keep profile order. For example, counts
     * A=2, B=5, C=2 give B, A, C. In edit mode the profile order is kept, so positions match the
     * profile.
     */
    protected List<QuickModel> getPlotList(List<QuickModel> models){
        if(Preferences.isOrder()&&!isEditmode()){
            QuickCount chain= Preferences.GetQuickCount(getActivity());
            List<OrderFunctions> orderFunctionsList=new ArrayList<>();
            for (QuickModel model:models){
                Integer ele=chain.get(model);
                orderFunctionsList.add(new OrderFunctions(model,ele));
            }
            Collections.sort(orderFunctionsList);
            List<QuickModel> result=new ArrayList<>();
            for (OrderFunctions rs:orderFunctionsList){
                result.add(rs.getModel());
            }
            return result;
        }
        return models;
    }

    static class OrderFunctions implements Comparable<OrderFunctions>
    {
        private QuickModel model;
        private Integer count;

        public OrderFunctions(QuickModel model, Integer count) {
            this.model = model;
            this.count = count;

        }

        @Override
        public int compareTo(OrderFunctions o) {

            // The arguments are swapped (o against this) so the sort runs in descending order.
            return o.getCount().compareTo(this.getCount());
        }

        public QuickModel getModel() {
            return model;
        }

        public void setModel(QuickModel model) {
            this.model = model;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }
    }
    /**
     * The view tag holds count, the position passed to the edit listener. The long-click handlers
     * return true so a long press does not also fire a click.
     */
    public void setListeners(final QuickModel model, int count,View res){

        res.setTag(Integer.valueOf(count));
        if(isEditmode()){
            res.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos=(int)v.getTag();
                    if(listener!=null)
                        listener.OnEditBeginItemSelected(pos);
                }
            });
            res.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogManager.getInstance().showHelp(getActivity(),"Ayuda","Permite la edición de este elemento. Podra elejir entre distintas funciones de qvacall.");
                    return  true;
                }
            });
        }else {
            res.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ordinary clicks run the function only when the copy-integrity check passes;
                    // otherwise only a toast is shown.
                    if(!AboutActivity.checkCopyIntegrity(getActivity()))
                        Utils.shownToast(getActivity(),"Las principales funcionalidades de la aplicación han sido bloqueadas desde esta copia no oficial de la aplicación qvacall o usted este es un dispositivo que ha sido bloqueado por Nortelia, instale una copia oficial desde el sitio de la aplicación http://descargas.example o contáctenos si es un error.");
                    else
                        model.executeOnClick(getActivity());
                }
            });

            res.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogManager.getInstance().showHelp(getActivity(),"Ayuda",getActivity().getResources().getString(model.getHelp()));
                    return  true;
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
          getActivity().registerReceiver(revciver,new IntentFilter("cu.obtetia.qvacall.QUICKEDITCOMPLETE"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unregisterReceiver(revciver);
    }

    public boolean isEditmode() {
        return editmode;
    }

    public void setEditmode(boolean editmode) {
        this.editmode = editmode;
    }

    public OnNewOptionSelected getListener() {
        return listener;
    }

    public void setListener(OnNewOptionSelected listener) {
        this.listener = listener;
    }
    /**
     * Loads favourites off the UI thread. A non-empty list opens the picker. A null or empty list
     * opens a dialog whose OK button starts adding a contact. The host activity must be a
     * MainActivity for either path.
     */
    public void updateFavoriteInfo(final Context context)
    {
        new FavoriteContactsTask(context,new ContactLoadListener() {
            @Override
            public void loadComplete(List<FavoriteContact> contactList) {
                if (contactList != null && contactList.size() != 0) {
                    fav_adapter = new FavoriteContactAdapter(getActivity(),contactList);
                    DialogManager.getInstance().showFavoritesDialog(getActivity(),fav_adapter, new ItemMoreListener() {
                        @Override
                        public void onItemSelect(int pos, DialogPlus holder) {
                            // pos is one ahead of the adapter index, hence pos-1.
                            FavoriteContact favoriteContact=(FavoriteContact)fav_adapter.getItem(pos-1);
                            CallLogPhoneRegistry log=new CallLogPhoneRegistry();
                            log.setName(favoriteContact.getName());
                            log.setNumber(favoriteContact.getNumber());
                            log.setType(3);
                            log.setIsFavorite("1");
                            // Non-mobile numbers go through callNumber and mobile numbers through
                            // callMobileNumber.
                            if(!PhoneNumbers.isMobile(favoriteContact.getNumber())) {
                                CallLogFragment.getInstance();
                                CallLogFragment.showCallOptions(getActivity(),log);//call this number
                            } else {
                                CallLogFragment.getInstance();
                                CallLogFragment.showContactOptions(getActivity(),log);//call this number
                            }

                        }

                        @Override
                        public void onMoreClick(DialogPlus dialog, Object[] items) {
                            dialog.dismiss();
                            ((MainActivity)getActivity()).pickContact(null,null,null, CallAction.ADD_CONTACT);
                        }

                        public void onDissmis() {
                        }
                    });
                } else {
                    DialogManager.getInstance().showWidgetDialog(getActivity(), getResources().getString(R.string.tag_empty_fav), new ClickDismissListener() {
                        @Override
                        public void onClick(int id) {
                            if(id==R.integer.btn_ok)
                            {
                               ((MainActivity)getActivity()).pickContact(null,null,null,CallAction.ADD_CONTACT);
                            }
                        }

                        @Override
                        public void onDissmis() {

                        }
                    });
                }
            }
        }).execute();
    }
}
