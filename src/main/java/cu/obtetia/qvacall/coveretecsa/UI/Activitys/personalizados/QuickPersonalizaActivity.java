/*
 * Edits the buttons of the currently selected quick-access profile. A quick fragment in edit mode
 * is shown in content_frame, with this activity as its listener. When an item is picked for
 * editing, a QuickEditionFragment for that position replaces it. When editing ends, the chosen
 * model is written into that position of the selected profile, ProfilesManager saves it, and the
 * same quick fragment is shown again. A menu action restores the functions of the first default
 * profile, and destroying the activity sends a QUICKEDITCOMPLETE broadcast.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys.personalizados;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.BaseActivity2;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters.MainPagerAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.quick.Profile;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.AbstractQuickFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.QuickEditionFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.listeners.OnNewOptionSelected;
import cu.obtetia.qvacall.coveretecsa.UI.quick.managers.ProfilesManager;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaTextView;

import java.util.List;

public class QuickPersonalizaActivity extends BaseActivity2 implements OnNewOptionSelected {
    /**
     * Position of the item whose editing last began. It is -1 until the first edit starts.
     */
    int editingPosition = -1;
    /**
     * Kept so that the same instance can be shown again after each edit or reset instead of being
     * built anew.
     */
    private AbstractQuickFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_personaliza);
        setTitle("Rápido");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showQuickFragment();
        setHelpText();
    }


    private void setHelpText() {
        String helpText = "Desde esta vista puede sustituir cada uno de los botones de la pantalla Rápido, por aquellos que realicen las funcionalidades que usted quiera tener con fácil acceso";
        QvaTextView help = (QvaTextView) findViewById(R.id.help_quick);
        help.setText(helpText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.quick_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reset copies the function list of the first default profile into the selected profile,
        // saves it, shows the kept fragment again and asks it to redraw.
        if (item.getItemId() == R.id.action_reset_to_default) {

            List<QuickModel> defaultModels = ((Profile) ProfilesManager.getDefaultProfiles().get(0)).getFunctions();
            ProfilesManager.getSelectProfile().setFunctions(defaultModels);
            ProfilesManager.save();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            fragment.resetView();

        }
        return super.onOptionsItemSelected(item);
    }

    private void showQuickFragment() {
        fragment = MainPagerAdapter.createQuickFragment();
        fragment.setEditmode(true);
        fragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

    }


    @Override
    public void OnEditBeginItemSelected(int position) {
        // The position is handed to the edit fragment, which later passes it back to
        // OnEditEndItemSelected along with the chosen model.
        editingPosition = position;
        QuickEditionFragment f = QuickEditionFragment.newInstance(position);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Announces the end of editing to any receiver registered for this action, whichever way
        // the screen was left.
        Intent intent = new Intent();
        intent.setAction("cu.obtetia.qvacall.QUICKEDITCOMPLETE");
        sendBroadcast(intent);
        Utils.shownToast(this, "Edición Completa");

    }

    @Override
    public void OnEditEndItemSelected(int position, QuickModel model) {
        // Removing and then inserting at the same index replaces one entry and keeps the list's
        // size and order. In a five-item list, editing position 2 replaces only the third button.
        List<QuickModel> list = ProfilesManager.getSelectProfile().getFunctions();
        list.remove(position);
        list.add(position, model);
        ProfilesManager.getSelectProfile().setFunctions(list);
        ProfilesManager.save();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

    }

    @Override
    public void OnEditModeLongPress(QuickModel model) {
        // The model's help is a string resource id, so it is resolved before the dialog is shown.
        DialogManager.getInstance().showHelp(this, "Ayuda", getResources().getString(model.getHelp()));
    }
}
