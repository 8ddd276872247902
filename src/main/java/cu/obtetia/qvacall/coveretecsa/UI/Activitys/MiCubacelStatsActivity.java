/*
 * Shows the statistics fragment in the shared activity_private layout and lets the user wipe
 * stored statistics. onCreate applies the saved theme before super.onCreate, registers the same
 * floating-button recoloring as the other screens, stores the static instance and loads the stats.
 * The menu's action_settings item becomes an always-visible delete button. Choosing it asks for
 * confirmation, then calls CubacelSession.clearSessions and rebuilds the fragment through
 * showStats.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.session.CubacelSession;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.StatsFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;

public class MiCubacelStatsActivity extends BaseActivity2 {
    public  static MiCubacelStatsActivity instance;
    private Fragment fragment;
    private FloatingActionButton floatingActionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences must be initialised before getStyle, and the theme set before
        // super.onCreate, so the inflated layout uses it.
        Preferences.Init(this);
        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        showBackButton(true);
        floatingActionButton=findViewById(R.id.fab);
        setTitle("Stats(beta)");

        // Tints the floating button with the theme color: by tint list from Lollipop on, and by a
        // color filter on the mutated background before that.
        LiveViewManager.registerView(LiveViewType.THEME,this, new RefreshListener() {
            @Override
            public void refresh(String value) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                }else {
                    Drawable drawable=floatingActionButton.getBackground();
                    if (drawable!=null)
                        drawable.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                }


            }
        });
        instance=this;

        showStats();

    }

    public void showStats(){
        // When the copy check fails only a toast is shown and no fragment is loaded.
        if(!AboutActivity.checkCopyIntegrity(this)){
            Utils.shownToast(this,"Las principales funcionalidades de la aplicación han sido bloqueadas desde esta copia no oficial de la aplicación qvacall, instale una copia oficial desde el sitio de la aplicación http://www.app-site.example.");
        }
        else {
            floatingActionButton.setVisibility(View.GONE);
            // A new StatsFragment with an empty argument replaces whatever content_frame held, so
            // each call to showStats installs a fresh fragment.
            fragment = StatsFragment.Companion.newInstance("");
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        switch (id){
            case android.R.id.home:{
                onBackPressed();
                return true;
            }
            case R.id.action_settings:{
                // No break or return follows, so after the dialog is shown the switch ends and the
                // item is also passed to super.
                confirmClear();
            }


        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmClear(){


        // Only a positive button is set; it calls CubacelSession.clearSessions and then showStats.
        MaterialDialogFragment dialogFragment=new MaterialDialogFragment();
        dialogFragment.setActivity(this);
        dialogFragment.setTitle("Borrar");
        dialogFragment.setMessage("Está seguro que desea borrar toda la información de estadísticas");
        dialogFragment.setPositiveButton("Borrar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CubacelSession.clearSessions();
                showStats();
            }
        });
        dialogFragment.showDialog();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses menu_personaliza and turns its action_settings item into an always-shown delete
        // icon; returning true makes the menu display.
        getMenuInflater().inflate(R.menu.menu_personaliza, menu);
        MenuItem item=menu.findItem(R.id.action_settings);
        item.setIcon(R.drawable.ic_delete);
        item.setTitle("Borrar");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }


}
