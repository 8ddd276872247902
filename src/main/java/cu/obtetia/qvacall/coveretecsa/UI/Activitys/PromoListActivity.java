/*
 * Shows a list of promos read from a JSON file in the app's files directory, filtered by a
 * province picked in a toolbar spinner, with a header box for the promo held in the static
 * selectedPromo. onCreate sets up the views, the theme listeners, the list adapter with a footer,
 * and a spinner whose first entry is the saved province. It then starts a PromoLoader, which
 * parses the file off the main thread. When loading finishes, the list is refilled and the header
 * is rebound; on the first load only, the list is filtered by the first spinner entry and the
 * spinner listener is attached. Tapping a row or the header box serializes that promo with Gson
 * and opens the detail screen.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Promo;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PromoListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    Toolbar toolbar;
    LinearLayout separator;
    TextView premiumAvailableText;
    LinearLayout premiumBox;
    TextView nameText;
    TextView categoryText;
    TextView provinceText;
    TextView numberText;
    /**
     * Static, so it is shared by every instance of this screen and outlives any one of them;
     * bindPromo reads it, and null shows the premium-available notice instead of the box.
     */
    public static Promo selectedPromo;
    public static boolean promoEnabled;

    private ListView listView;
    private cu.obtetia.qvacall.coveretecsa.UI.adapters3.PromoAdapter adapter;
    private List<Promo> promoList;
    private Loader<List<Promo>> loader;

    private Spinner provinceSpinner;

    /**
     * Set true after the first load completes, so that later loads refill the list but do not
     * re-run the initial filter or attach a second spinner listener.
     */
    public boolean initialized = false;

    /**
     * Maps the current ThemeManager theme to a style resource; any value other than DARK or BLACK
     * falls back to the light style.
     */
    protected int getThemeResource() {
        switch (ThemeManager.getTheme()) {
            case LIGHT:
                return R.style.AppThemeLight;
            case DARK:
                return R.style.AppThemeDark;
            case BLACK:
                return R.style.AppThemeDarkAmoled;
            default:
                return R.style.AppThemeLight;
        }
    }

    public PromoListActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences is initialised before its getters are used for the tint and separator
        // colours below.
        Preferences.Init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        separator = (LinearLayout) findViewById(R.id.lySeparator);
        premiumAvailableText = (TextView) findViewById(R.id.txt_premium_available);
        premiumBox = (LinearLayout) findViewById(R.id.premium_box);
        nameText = (TextView) findViewById(R.id.txt_name);
        categoryText = (TextView) findViewById(R.id.txt_category);
        provinceText = (TextView) findViewById(R.id.txt_province);
        numberText = (TextView) findViewById(R.id.txt_number);

        // Tints the status bar with the same preference colour that is used for the separator
        // further down.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        int color = getResources().getColor(Preferences.getStyleColor());
        tintManager.setTintColor(color);

        if(toolbar == null){
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            separator = (LinearLayout) findViewById(R.id.lySeparator);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setPopupTheme(R.style.PopupTheme);


        // While registered, a THEME change recolours the toolbar background with the current theme
        // colour.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String value) {
                toolbar.setBackgroundColor(ThemeManager.getColor());
            }
        });

        // A BACKGROUND change reapplies the activity theme and picks a popup theme: DARK and BLACK
        // share the dark popup theme, and LIGHT gets the light one.
        LiveViewManager.registerView(LiveViewType.BACKGROUND, this, new RefreshListener() {
            @Override
            public void refresh(String value) {
                PromoListActivity.this.setTheme(getThemeResource());
                switch (ThemeManager.getTheme()) {
                    case DARK:
                    case BLACK:
                        toolbar.setPopupTheme(R.style.PopupTheme);
                        break;
                    case LIGHT:
                        toolbar.setPopupTheme(R.style.PopupThemeLight);
                        break;
                }
            }
        });

        setTitle("Listado");
        separator.setBackgroundColor(getResources().getColor(Preferences.getStyleColor()));

        listView = (ListView) findViewById(R.id.listView);
        // Enables the ListView's built-in text filtering on the adapter; the province filtering
        // below also goes through the adapter's Filter.
        listView.setTextFilterEnabled(true);
        emptyText = (TextView) findViewById(R.id.txtEmpty);
        emptyText.setTypeface(Utils.getTypaface(this, "RobotoLight.ttf"));
        listView.setOnItemClickListener(this);
        promoList = new ArrayList<>();
        adapter = new cu.obtetia.qvacall.coveretecsa.UI.adapters3.PromoAdapter(this, promoList);
        listView.setAdapter(adapter);

        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The footer holds a message line that is drawn after the last promo row.
        View footerView = inflater.inflate(R.layout.promo_footer_view, null, true);
        TextView footervTxt = (TextView) footerView.findViewById(R.id.txt_message);
        footervTxt.setTypeface(Utils.getTypaface(this, "RobotoLight.ttf"));
        listView.addFooterView(footerView);

        provinceSpinner = (Spinner) findViewById(R.id.CmbToolbar);

        // The semicolon-joined list of provinces splits into 16 names, which matches the fixed
        // size of the array below.
        String provincias = "La Habana;Artemisa;Mayabeque;Pinar del Río;Matanzas;Cienfuegos;Villa Clara;" +
                "Ciego de Ávila;Sancti Spíritus;Camagüey;Las Tunas;Santiago de Cuba;Holguín;Granma;" +
                "Guantánamo;Isla de la Juventud";

        String[] province = provincias.split(";");
        // Slot 0 receives the saved province, and the loop copies every other name in order. This
        // relies on the saved province being one of the 16 names, so that exactly one name is
        // skipped. For example, a saved "Matanzas" fills slot 0, and the remaining 15 names fill
        // slots 1 to 15.
        String[] provinciasV1 = new String[16];

        int index = 0;
        String val = "";

        // The saved province goes first, followed by the remaining ones
        provinciasV1[index] = Preferences.getProvince(this);
        index++;

        for (int i = 0; i < province.length; i++) {
            val = province[i];
            if (!provinciasV1[0].equals(val)) {
                provinciasV1[index] = val;
                index++;
            }
        }

        // This is a final alias, so the anonymous loader callback can read the first entry.
        final String[] provincias2 = provinciasV1;

        // Uses the action bar's themed context so that the spinner text is styled to match the
        // toolbar rather than the activity body.
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(getSupportActionBar().getThemedContext(),
                R.layout.appbar_filter_tittle, provincias2);
        provinceAdapter.setDropDownViewResource(R.layout.appbar_filterlist);
        provinceSpinner.setAdapter(provinceAdapter);


        // The loader is built here and handed back from onCreateLoader, so initLoader with id 0
        // adopts this instance.
        loader = new PromoLoader(this);
        getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks() {
            @Override
            public void onLoadFinished(Loader loader, Object data) {
                // The callbacks use raw types, so the loaded Object is cast back to the list that
                // PromoLoader returns.
                onPromosLoaded(loader, (List<Promo>) data);
            }

            @Override
            public Loader<List<Promo>> onCreateLoader(int id, Bundle args) {
                return loader;
            }


            // Refills the same list object that the adapter was built with, so
            // notifyDataSetChanged is enough for the adapter to see the new promos.
            public void onPromosLoaded(Loader<List<Promo>> loader, List<Promo> data) {
                promoList.clear();
                promoList.addAll(data);
                // The header box is rebound on every load, so it reflects whatever selectedPromo
                // holds at that moment.
                bindPromo();
                adapter.notifyDataSetChanged();

                if (!initialized) {

                    // The first filter uses spinner entry 0, the saved province. The callback
                    // hides the list and shows the empty text when the result count is 0, and does
                    // the reverse otherwise.
                    adapter.getFilter().filter(provincias2[0], new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int i) {
                            if (i == 0) {
                                listView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.GONE);
                            }
                        }
                    });

                    initialized = true;


                    // The listener is attached only after the first load, so province changes are
                    // filtered against a list that already holds data.
                    provinceSpinner.setOnItemSelectedListener(
                            new AdapterView.OnItemSelectedListener() {

                                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                    // The selected province name itself is the filter query; which
                                    // promos match is decided by the adapter's Filter.
                                    String selState = arg0.getItemAtPosition(arg2).toString();
                                    adapter.getFilter().filter(selState, new Filter.FilterListener() {
                                        @Override
                                        public void onFilterComplete(int i) {
                                            if (i == 0) {
                                                listView.setVisibility(View.GONE);
                                                emptyText.setVisibility(View.VISIBLE);
                                            } else {
                                                listView.setVisibility(View.VISIBLE);
                                                emptyText.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                    Log.i("Toolbar 3", "Seleccionada opción " + selState);
                                }

                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            }
                    );
                }

            }

            @Override
            public void onLoaderReset(Loader loader) {
                // On reset, the shared list is emptied and the adapter is notified, so no rows
                // point at discarded data.
                promoList.clear();
                adapter.notifyDataSetChanged();
            }
        });
        // AsyncTaskLoader does not start loading on its own here, so forceLoad is what triggers
        // loadInBackground.
        loader.forceLoad();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // This clears the "Listado" title set earlier, so the toolbar shows no title text next
            // to the spinner.
            actionBar.setTitle("");
        }
    }

    TextView emptyText;

    /**
     * Looks the header views up again on each call, then shows either the premium-available notice
     * (when selectedPromo is null) or the filled promo box, whose click opens that promo's detail.
     */
    public void bindPromo() {


        premiumAvailableText = (TextView) findViewById(R.id.txt_premium_available);
        premiumBox = (LinearLayout) findViewById(R.id.premium_box);
        nameText = (TextView) findViewById(R.id.txt_name);
        categoryText = (TextView) findViewById(R.id.txt_category);
        provinceText = (TextView) findViewById(R.id.txt_province);
        numberText = (TextView) findViewById(R.id.txt_number);

        if (PromoListActivity.selectedPromo == null) {
            premiumAvailableText.setVisibility(View.VISIBLE);
            premiumAvailableText.setTypeface(Utils.getTypaface(this, "RobotoLight.ttf"));
            premiumBox.setVisibility(View.GONE);
        } else {
            premiumAvailableText.setVisibility(View.GONE);
            premiumBox.setVisibility(View.VISIBLE);
            premiumBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPromoDetail(selectedPromo);
                }
            });

            nameText.setText(selectedPromo.getName());

            categoryText.setText(selectedPromo.getCategory());
            categoryText.setTypeface(Utils.getTypaface(this, "RobotoLight.ttf"));

            // The numeric province is turned into a string and passed to PhoneNumbers, which
            // supplies the displayed name.
            provinceText.setText(PhoneNumbers.getProvinceName(selectedPromo.getProvince() + ""));
            provinceText.setTypeface(Utils.getTypaface(this, "RobotoLight.ttf"));

            // The text is built from an optional recommendation line and an optional rating line;
            // a rating of 0 is left out. For example, a non-recommended promo rated 4.0 yields
            // "\nValoración: 4.0", with a leading newline. The decimal separator follows the
            // default locale.
            String number = "";

            if (selectedPromo.isRecommended()) {
                number = number + "" + "Recomendado por ExampleSoft";
            }
            if (selectedPromo.getRating() != 0) {
                number = number + String.format("\nValoración: %.1f", selectedPromo.getRating());
            }

            numberText.setText(number);
            numberText.setTypeface(Utils.getTypaface(this, "RobotoLight.ttf"));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's adapter also covers the footer row, whose item is null, so the null check
        // below ignores taps on the footer.
        Promo selectedPromo = (Promo) parent.getAdapter().getItem(position);
        if (selectedPromo != null) {
            openPromoDetail(selectedPromo);
        }
    }

    /**
     * Passes the whole promo as Gson JSON under the "gson_promo" extra; PromoDetailActivity must
     * read it back with that same key.
     */
    private void openPromoDetail(Promo promo) {
        String json = new Gson().toJson(promo);
        Bundle bundle = new Bundle();
        bundle.putString("gson_promo", json);
        Intent intent = new Intent(this, PromoDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A static nested loader, so it keeps no implicit reference to the activity, only the context
     * it was given. Its raw type makes loadInBackground return Object.
     */
    static class PromoLoader extends AsyncTaskLoader {
        public PromoLoader(Context context) {
            super(context);
            appContext = context;
        }

        Context appContext;

        @Override
        public Object loadInBackground() {
            return loadPromos();
        }

        /**
         * Reads the whole "where.txt" file from the app's files directory, parses it as a JSON
         * array and converts that into promos. A missing file or malformed JSON is printed, and
         * the empty list created at the start is returned.
         */
        public List<Promo> loadPromos() {
            List<Promo> promos = new ArrayList<>();
            try {
                FileInputStream fileInputStream = new FileInputStream(new File(appContext.getFilesDir(), "where.txt"));
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(fileInputStream));
                String responseStrBuilder = Utils.GetStringFromFile(streamReader);
                JSONArray json = null;

                json = new JSONArray(responseStrBuilder);


                promos = Promo.convertlist(json);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e){
                e.printStackTrace();
            }
            return promos;
        }
    }

}
