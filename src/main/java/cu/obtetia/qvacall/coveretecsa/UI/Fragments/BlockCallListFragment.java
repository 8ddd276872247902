/*
 * Shows the stored call-block entries in a RecyclerView and lets the user add entries, either by
 * typing a number or by picking a predefined category rule from a menu. Every add goes through
 * BlockCallModel.add first, and only on success into the adapter, after which updateEmptyState
 * swaps between the list and an empty-message view based on the stored count. Two switches write
 * their states to Preferences: one picks the list mode, the other turns blocking on or off. On
 * Android P and up it asks for ANSWER_PHONE_CALLS, and on Oreo it shows a one-time notice. The
 * host Context must implement OnBlockCallInteractionListener, which is captured in onAttach and
 * handed to the adapter.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.pedro.library.PermissionHelper;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;
import com.obtetia.qvacall.qvacall_core.views.AutoCompleteMobileContactView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.quick.adapters.BlockCallAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;
import cu.obtetia.qvacall.coveretecsa.UI.view.RobotoTextView;

import java.util.List;

public class BlockCallListFragment extends Fragment {

    /**
     * Static reference to the fragment whose view was created most recently; it is set in
     * onCreateView and not cleared in onDetach.
     */
    public static BlockCallListFragment instance;
    /**
     * Set in onAttach and cleared in onDetach; the adapter gets the value it holds when
     * onCreateView runs.
     */
    private OnBlockCallInteractionListener interactionListener;
    private BlockCallAdapter adapter;
    private RecyclerView recyclerView;
    private int columnCount = 1;
    RobotoTextView emptyMessageView;
    Switch blackListSwitch,blockEnableSwitch;

    public BlockCallListFragment() {
    }

    /**
     * Attaches an empty Bundle, so getArguments() is non-null when onCreate runs.
     */
    public static BlockCallListFragment newInstance() {
        BlockCallListFragment fragment = new BlockCallListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance = this;
        View view = inflater.inflate(R.layout.fragment_blockmodel_list, container, false);
        // API P and above gets the permission check, API O up to but not including P gets the
        // notice, and older versions get neither; for example, API 27 takes the showOreoNotice
        // branch.
        if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.P){
            requestAnswerPhoneCallsPermission();
        }
        else if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            //solo es necesario en oreo
            showOreoNotice();
        }

        FloatingActionButton f = view.findViewById(R.id.fab);
        f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(getActivity());
                dialog.setTitle("Elija una opción");//todo translation
                dialog.addItem("Manualmente",1);
                // Each predefined rule type can exist only once, so its menu entry is offered only
                // while BlockCallModel.getByType returns null for that type. Menu ids are the type
                // plus one, which leaves id 1 for manual entry; for example, if a type-3 rule
                // exists, "Desconocidos" (id 4) is hidden.
                if(BlockCallModel.getByType(getContext(),1)==null)
                    dialog.addItem("*99",2);
                if(BlockCallModel.getByType(getContext(),2)==null)
                    dialog.addItem("Privados",3);
                if(BlockCallModel.getByType(getContext(),3)==null)
                    dialog.addItem("Desconocidos",4);
                if(BlockCallModel.getByType(getContext(),4)==null)
                    dialog.addItem("Moviles",5);
                if(BlockCallModel.getByType(getContext(),5)==null)
                    dialog.addItem("Fijos",6);
                if(BlockCallModel.getByType(getContext(),6)==null)
                    dialog.addItem("Que comiencen con...",7);

                dialog.setItems(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        BlockCallModel blockSelected = null;
                        // Switches on the item id given to addItem; each case from 2 to 7 builds
                        // the rule whose type is that id minus one.
                        switch ((int) id){
                            case 1:
                                // Manual entry leaves blockSelected null, so the add below is
                                // skipped; showAddNumberDialog does its own add.
                                showAddNumberDialog();//mostrar el diálogo para escribir
                                break;
                            case 2:
                                blockSelected = new BlockCallModel("Todos los *99 excepto ...",//todo translation
                                        "*99",1);
                                break;
                            case 3:
                                blockSelected = new BlockCallModel("Todos los privados ...",//todo translation
                                        "Privados",2);
                                break;
                            case 4:
                                blockSelected = new BlockCallModel("Todos los desconocidos ...",//todo translation
                                        "Desconocidos",3);
                                break;
                            case 5:
                                blockSelected = new BlockCallModel("Todos los móviles excepto ...",//todo translation
                                        "Móviles",4);

                                break;
                            case 6:
                                blockSelected = new BlockCallModel("Todos los fijos excepto ...",//todo translation
                                        "Fijos",5);
                                break;
                            case 7:
                                blockSelected = new BlockCallModel("Si la llamada comienza con unos números específicos ...",//todo translation
                                        "Comienzan con ...",6);

                                break;
                        }
                        // Persists first, and updates the adapter and empty state only when
                        // BlockCallModel.add returns true, so a rejected add leaves the list
                        // untouched.
                        if(blockSelected!=null&&BlockCallModel.add(getActivity(),blockSelected)){
                            adapter.add(blockSelected);
                            updateEmptyState();
                        }
                    }
                });
                dialog.showDialog();
            }
        });

        // Re-tints the FAB on theme changes. API 21+ uses the background tint list; older versions
        // mutate the background drawable so the colour filter is not shared with other users of
        // that drawable, and SRC_ATOP keeps the drawable's own shape and alpha.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String input) {
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    f.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                } else {
                    Drawable drawable = f.getBackground();
                    if(drawable != null) {
                        drawable.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);

                    }
                }
            }
        });

        recyclerView = view.findViewById(R.id.list);
        emptyMessageView = view.findViewById(R.id.empty_message);
        blackListSwitch = view.findViewById(R.id.isBlack);
        // The listener is attached only after this setChecked, so it does not fire here and the
        // label must be set by hand to match.
        blackListSwitch.setChecked(Preferences.getlistanegra());
        if(blackListSwitch.isChecked())
            blackListSwitch.setText("Lista Negra");
        else
            blackListSwitch.setText("Lista Blanca");
        blackListSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The empty-state message depends on the list mode, so the empty state is
                // refreshed after each toggle.
                Preferences.setlistanegra(isChecked);
                if(isChecked){
                    compoundButton.setText("Lista Negra");
                    //todo translation
                }else{
                    compoundButton.setText("Lista Blanca");
                    //todo translation
                }
                updateEmptyState();
            }
        });
        blockEnableSwitch = view.findViewById(R.id.activateBloq);
        blockEnableSwitch.setChecked(Preferences.getBlockEnable());
        if(blockEnableSwitch.isChecked())
            blockEnableSwitch.setText("Bloqueo activo");
        else
            blockEnableSwitch.setText("Bloqueo no activo");
        recyclerView.setEnabled(false);
        blockEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.setBlockEnable(isChecked);
                if(isChecked){
                    buttonView.setText("Bloqueo activo");
                }else{
                    buttonView.setText("Bloqueo no activo");
                }
                // The list's enabled state follows the blocking switch whenever the user toggles
                // it.
                recyclerView.setEnabled(isChecked);
            }
        });
        // Set the adapter
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Safe to call before the adapter exists, because updateEmptyState reads the stored count
        // rather than the adapter.
        updateEmptyState();
        // The adapter starts from BlockCallModel.getAll; later adds go to both storage and adapter
        // so the two stay in step.
        adapter = new BlockCallAdapter(getActivity(),BlockCallModel.getAll(getActivity()),interactionListener);
        recyclerView.setAdapter(adapter);
        return view;
    }

    private void showOreoNotice(){
        // The flag is written only in the positive-button handler, so the notice keeps appearing
        // on each view creation until the user taps Ok.
        if(!Preferences.getOreoBlockNotificationStatus(getActivity())) {
            MaterialDialogFragment dialogFragment = new MaterialDialogFragment();
            dialogFragment.setActivity(getActivity());
            dialogFragment.setTitle("Información");//todo translation
            dialogFragment.setMessage("En Android Oreo por cuestiones del sistema operativo solo es posible silenciar las llamadas");
            dialogFragment.setPositiveButton("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Preferences.setOreoBlockNotificationStatus(getActivity(),true);
                }
            });
            dialogFragment.showDialog();
        }
    }

    /**
     * Activity.checkSelfPermission needs API 23, and this is only called from the API P branch.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private void requestAnswerPhoneCallsPermission() {
        // The dialog is shown only while the permission is missing. The request is made through
        // MainActivity.instance with request code 1001 rather than through this fragment.
        if (getActivity().checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
            MaterialDialogFragment dialogFragment = new MaterialDialogFragment();
            dialogFragment.setActivity(getActivity());
            dialogFragment.setTitle("Información");//todo translation
            dialogFragment.setMessage("Para poder bloquear llamadas en android 9 debe otorgar el permiso ANSWER_PHONE_CALLS");
            dialogFragment.setPositiveButton("Otorgar", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PermissionHelper.PermissionHelperCompanion.requestPermission(MainActivity.instance, 1001,Manifest.permission.ANSWER_PHONE_CALLS);
                }
            });
            dialogFragment.showDialog();
        }
    }

    protected void showAddNumberDialog() {
        final MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(getActivity());
        dialog.setTitle("Agregar");//todo translation
        View view = View.inflate(getActivity(),R.layout.dialog_addblock_number,null);
        final EditText nameView = view.findViewById(R.id.editName);
        final AutoCompleteMobileContactView numberView = view.findViewById(R.id.editNumber);
        // Picking a contact fills the name field only when it is empty, so a name the user typed
        // is kept.
        numberView.setListener(new AutoCompleteMobileContactView.onSelelectNumber() {
            @Override
            public void select(String name) {
                if(nameView.getText().length()==0){
                    nameView.setText(name);
                }
            }
        });
        numberView.setOnlyMobile(false);
        // The keep-open button lets invalid input show a toast and return with the dialog still up
        // for correction; after validation the dialog is dismissed whether or not the add
        // succeeds.
        dialog.setPositiveButtonKeepOpen("Aceptar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(numberView.getText().length()==0){
                    Utils.shownToast(getActivity(),"Debe escribir un número.");
                    return;
                }
                if(!PhoneNumbers.isNumeric(numberView.getText().toString())){
                    Utils.shownToast(getActivity(),"Debe escribir un número valido.");
                    return;
                }
                String number = numberView.getText().toString();
                // Numbers without the prefix get "+53" prepended: "54123456" becomes
                // "+5354123456", while "+5354123456" is left as is; "5354123456" has no "+", so it
                // still becomes "+535354123456".
                if(!number.startsWith("+53"))
                    number= "+53"+number;//agregar el codigo para numeros sin codigo de país
                // Manual entries use the two-argument constructor, while category rules use the
                // three-argument one that carries a type.
                BlockCallModel added_item = new BlockCallModel(nameView.getText().toString(),number);
                if(BlockCallModel.add(getActivity(),added_item)) {
                    adapter.add(added_item);
                    updateEmptyState();
                }
                dialog.dismiss();
            }
        });
        dialog.setCustomView(view);
        dialog.setNegativeButton("Cancelar", null);
        dialog.showDialog();
    }

    /**
     * Visibility follows the stored count, not the adapter size; when the store is empty, the
     * message text is picked by the current list mode.
     */
    protected void updateEmptyState() {
        if(BlockCallModel.count(getActivity())==0){
            emptyMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            if(Preferences.getlistanegra())
                emptyMessageView.setText(R.string.lista_black_emptly_message);
            else
                emptyMessageView.setText(R.string.lista_blanca_emptly_message);
        } else{
            emptyMessageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends to the adapter only, without calling BlockCallModel.add, so the empty view still
     * reflects storage. The adapter exists only after onCreateView, so this must be called after
     * that.
     */
    public void addBlocks(List<BlockCallModel> blocks){
        adapter.add(blocks);
        updateEmptyState();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the callback, so
        // interactionListener is non-null while attached.
        if (context instanceof OnBlockCallInteractionListener) {
            interactionListener = (OnBlockCallInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    /**
     * Passed to BlockCallAdapter as the callback for row interaction; the meaning of action comes
     * from the adapter.
     */
    public interface OnBlockCallInteractionListener {
        void onBlockCallSelected(BlockCallModel item,int action);
    }
}
