/*
 * Lists the exception numbers for one block rule and lets the user add or remove them. The rule
 * comes from the intent extras block_id and type; a missing or zero block_id finishes the activity
 * before the list is built. The floating button opens a dialog whose input is checked according to
 * blockType, prefixed with +53, saved through BlockExceptsModel.add and added to the adapter.
 * Tapping a listed item goes through ExceptionActionListener to a delete confirmation, and
 * updateEmptyState asks for the stored count each time to switch between the list and an empty
 * message.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;
import com.obtetia.qvacall.qvacall_core.views.AutoCompleteMobileContactView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.quick.adapters.BlockExceptionsCallAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockExceptsModel;
import cu.obtetia.qvacall.coveretecsa.UI.view.RobotoTextView;

import java.util.List;

public class BlockExceptionsActivity extends BaseActivity2 {


    /**
     * Read from the intent in onCreate; blockType decides validation: 5 wants a fixed (non-mobile)
     * number, 1 and 4 want a mobile number, and 6 skips the numeric check and the +53 prefix.
     */
    int blockId;
    int blockType;

    private RecyclerView recyclerView;
    BlockExceptionsCallAdapter adapter;

    ExceptionActionListener exceptionListener;

    RobotoTextView emptyMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_block_exceptions);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(BlockExceptionsActivity.this);
                dialog.setTitle("Agregar excepción");
                View v = View.inflate(BlockExceptionsActivity.this, R.layout.dialog_addblock_number, null);
                final EditText editName = (EditText) v.findViewById(R.id.editName);
                final AutoCompleteMobileContactView editNumber = (AutoCompleteMobileContactView) v.findViewById(R.id.editNumber);
                // For type 5 the number field is limited to fixed numbers, matching the check run
                // on Accept.
                if (blockType == 5)
                    editNumber.setOnlyFix(true);
                // Picking a contact number fills the name field with that number, but only when
                // the name is still empty.
                editNumber.setListener(new AutoCompleteMobileContactView.onSelelectNumber() {
                    @Override
                    public void select(String number) {
                        if (editName.getText().length() == 0)
                            editName.setText(number);
                    }
                });
                // The dialog stays open on Accept, so each failed check returns with only a toast
                // and the user can correct the entry; it is dismissed only after the save attempt.
                dialog.setPositiveButtonKeepOpen("Aceptar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editNumber.getText().length() == 0) {
                            Utils.shownToast(BlockExceptionsActivity.this, "Debe escribir un número.");
                            return;
                        }
                        String number = editNumber.getText().toString();

                        //Si es fijo, debe incluir el código de la provincia y no ser móvil
                        if (blockType == 5){
                            // An entry shorter than 8 characters, e.g. 7 digits, is rejected as
                            // lacking the province code; a long enough entry that PhoneNumbers
                            // treats as mobile is rejected too.
                            if (number.length() < 8) {
                                Utils.shownToast(BlockExceptionsActivity.this, "Debe especificar el código de la provincia.");
                                return;
                            }else if  (PhoneNumbers.isMobile(number)){
                                Utils.shownToast(BlockExceptionsActivity.this, "No es un número fijo valido.");
                                return;
                            }
                        }


                        // Types 1 and 4 need at least 8 characters and a number PhoneNumbers
                        // accepts as mobile.
                        if (blockType == 1 || blockType == 4){
                            if (number.length() < 8 ) {
                                Utils.shownToast(BlockExceptionsActivity.this, "El número debe tener 8 dígitos.");
                                return;
                            }else if (!PhoneNumbers.isMobile(number)){
                                Utils.shownToast(BlockExceptionsActivity.this, "No es un número móvil valido.");
                                return;
                            }
                        }
                        // Every type except 6 must pass the numeric test on the raw text.
                        if ((blockType != 6) && !PhoneNumbers.isNumeric(editNumber.getText().toString())) {
                            Utils.shownToast(BlockExceptionsActivity.this, "Debe escribir un número valido.");
                            return;
                        }
                        if ((blockType == 1
                                || blockType == 4)
                                && !PhoneNumbers.isMobile(editNumber.getText().toString())) {
                            Utils.shownToast(BlockExceptionsActivity.this, "Debe escribir un número móvil valido.");
                            return;
                        }

                        // Adds the country prefix unless it is already there: "52345678" becomes
                        // "+5352345678", while "+5352345678" stays as it is. Type 6 entries are
                        // stored exactly as typed.
                        if ((blockType != 6) && !number.startsWith("+53"))
                            number = "+53"+number;

                        BlockExceptsModel model = new BlockExceptsModel(editName.getText().toString(), number, blockId);
                        // The adapter and the empty state are updated only when the store reports
                        // a successful add; the dialog closes either way.
                        if (BlockExceptsModel.add(BlockExceptionsActivity.this, model)){
                            adapter.add(model);
                            updateEmptyState();
                        }

                        dialog.dismiss();
                    }
                });
                dialog.setCustomView(v);
                dialog.setNegativeButton("Cancelar", null);

                dialog.showDialog();
            }
        });
        // Tints the button background with the theme color, using a tint list on API 21+ and a
        // color filter on a mutated background below that.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String key) {
                if (Build.VERSION.SDK_INT >= 21){
                    fab.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                }else {
                    Drawable fabBkg = fab.getBackground();
                    if (fabBkg != null){
                        fabBkg.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        });


        // The title is "Opciones" only when the adding extra is present and true; otherwise it is
        // "Excepciones".
        if (getIntent().hasExtra("adding")){
            if (!getIntent().getBooleanExtra("adding", false)){
                setTitle("Excepciones");
            }else {
                setTitle("Opciones");
            }

        }else
            setTitle("Excepciones");

        // The type extra defaults to 0 when absent, which matches none of the validation branches.
        if (getIntent().hasExtra("block_id")) {
            blockId = getIntent().getIntExtra("block_id", 0);
            blockType = getIntent().getIntExtra("type", 0);
            if (blockId == 0) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        recyclerView = (RecyclerView) findViewById(R.id.list);
        emptyMessageView = (RobotoTextView) findViewById(R.id.empty_message);

        // Called from the adapter when an item is selected; it asks for confirmation and, on
        // delete, removes the model from storage and reloads the exceptions for blockId.
        exceptionListener = new ExceptionActionListener() {
            @Override
            public void onExceptionSelected(final BlockExceptsModel model, int pos) {
                String msg = getResources().getString(R.string.eliminarn);
                final MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(BlockExceptionsActivity.this);
                dialog.setTitle("Eliminar");
                dialog.setMessage(msg);
                dialog.setPositiveButton("Eliminar", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BlockExceptsModel.remove(BlockExceptionsActivity.this, model);
                        // Passes the reloaded list through addExceptions, which also refreshes the
                        // empty state.
                        addExceptions(BlockCallModel.getExceptsByType(BlockExceptionsActivity.this, blockId));

                    }

                });
                dialog.setNegativeButton("Cancelar", null);
                dialog.showDialog();
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Runs before the adapter exists; it uses only the stored count, so it does not depend on
        // the adapter.
        updateEmptyState();
        adapter = new BlockExceptionsCallAdapter(this, BlockCallModel.getExceptsByType(this, blockId), exceptionListener);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Hands the list to the adapter and then recomputes the empty state from storage.
     */
    public void addExceptions(List<BlockExceptsModel> list) {

        adapter.add(list);
        updateEmptyState();
    }

    /**
     * Shows the empty message and hides the list when storage holds no exceptions for blockId, and
     * the reverse otherwise.
     */
    protected void updateEmptyState(){
        if (BlockExceptsModel.count(BlockExceptionsActivity.this, blockId) == 0){
            emptyMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyMessageView.setText(R.string.exceptions_memptly);
        }else {
            emptyMessageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The Up button simply finishes this activity; other items use the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The adapter calls this with the chosen model and its list position; the activity's
     * implementation uses only the model.
     */
    public interface ExceptionActionListener{
        void onExceptionSelected(BlockExceptsModel model, int pos);
    }
}
