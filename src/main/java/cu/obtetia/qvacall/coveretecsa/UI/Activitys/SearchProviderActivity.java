/*
 * Runs a phone registry search described by intent extras and shows the results in a
 * ProviderFragment. The "type" extra picks the fields used: name, address, or advanced, where the
 * advanced search reads static filters from SearchFragment. Each search initialises
 * PhoneRegistry's filters, adds one filter per provided field, and replaces the content frame with
 * a results fragment. Without a license, the search is gated by the last special-function time in
 * preferences, which runSearch updates.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.SearchFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.ProviderFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.SearchQuery;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;

public class SearchProviderActivity extends BaseActivity2 {

    /**
     * Static handle to the most recently created instance, set in onCreate, so that other code can
     * reach this screen.
     */
    public static SearchProviderActivity instance;
    private String searchType;
    private String name;
    private String firstSurname;
    private String secondSurname;
    private String street;
    private String addressLine2;
    private String addressLine3;
    /**
     * Read from the "radio1" extra and passed unchanged to ProviderFragment.newInstance.
     */
    private boolean radioOption = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Preferences.Init(this);

        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragmentcontainer);

        setTitle("Resultados");

        instance = this;

        // Capturar parámetros
        Bundle mBundle = getIntent().getExtras();
        // Any exception while reading the extras is printed, and the fields keep whatever was
        // already assigned. The key names, including "adress", must match the ones the caller puts
        // in the intent.
        try {
            searchType = mBundle.getString("type");
            radioOption = mBundle.getBoolean("radio1");

            if (searchType.equals("name")) {
                name = mBundle.getString("name");
                firstSurname = mBundle.getString("apell1");
                secondSurname = mBundle.getString("apell2");
            } else if (searchType.equals("adress")) {
                street = mBundle.getString("adress1");
                addressLine2 = mBundle.getString("adress2");
                addressLine3 = mBundle.getString("adress3");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Without a license, searches are limited to one every ten minutes
        boolean authorized = false;
        // 10 * 60 * 1000 is 600000 ms. A search 5 minutes (300000 ms) after the last one is
        // refused unless the app is licensed; one 11 minutes later passes.
        if (LicenseManager2.isLicensed(this) || System.currentTimeMillis() - Preferences.getlastespecialfunctiontime() > 10 * 60 * 1000) {
            authorized = true;
        }

        if (authorized) {
            runSearch();
        } else {
            Utils.shownToast(this, getString(R.string.license_search_restriction_message));
            SearchProviderActivity.this.finish();
        }

    }


    public void runSearch() {
        // The timestamp is stored before dispatching, so even a name or address search that stops
        // early because all its fields are empty counts toward the ten-minute wait.
        Preferences.setlastespecialfunctiontime(System.currentTimeMillis());

        // A type other than "name", "adress" or "advanced" adds no filters and shows no fragment,
        // leaving the content frame empty.
        if (searchType.equals("name")) {
            searchByName();
            return;
        } else if (searchType.equals("adress")) {
            searchByAddress();
            return;
        } else if (searchType.equals("advanced")) {
            searchAdvanced();
            return;
        }
    }


    private void searchByName() {
        // With all three name fields empty, only a toast is shown: no filters are added and no
        // results fragment appears.
        if (name.equals("") && firstSurname.equals("") && secondSurname.equals("")) {
            Utils.shownToast(this, "Debe introducir una búsqueda.");
            return;
        }

        // The filters are initialised before this search's filters are added to PhoneRegistry.
        PhoneRegistry.initFilters();

        // The given name goes in as a prefix query, the first surname as keywords and the second
        // surname as a suffix, all under the "name" key.
        SearchQuery nameQuery = new SearchQuery();
        nameQuery.setPrefix(name);

        SearchQuery firstSurnameQuery = new SearchQuery();
        firstSurnameQuery.setKeywords(firstSurname);

        SearchQuery secondSurnameQuery = new SearchQuery();
        secondSurnameQuery.setSuffix(secondSurname);

        // Only non-empty parts become filters. For example, a name of "Ana" with both surnames
        // blank adds a single "name" filter.
        if (!name.equals("")) {
            PhoneRegistry.addFilter("name", nameQuery);
        }
        if (!firstSurname.equals("")) {
            PhoneRegistry.addFilter("name", firstSurnameQuery);
        }
        if (!secondSurname.equals("")) {
            PhoneRegistry.addFilter("name", secondSurnameQuery);
        }

        showResults();
    }

    /**
     * Uses the static filters left on SearchFragment, where null means the field is unused. There
     * is no emptiness check, so with all four null, the results fragment is shown with no filters
     * added.
     */
    private void searchAdvanced() {
        PhoneRegistry.initFilters();


        if (SearchFragment.filterName != null) {
            PhoneRegistry.addFilter("name", SearchFragment.filterName);
        }
        if (SearchFragment.filterNumber != null) {
            PhoneRegistry.addFilter("number", SearchFragment.filterNumber);
        }
        if (SearchFragment.filterCi != null) {
            PhoneRegistry.addFilter("identification", SearchFragment.filterCi);
        }
        if (SearchFragment.filterProvince != null) {
            PhoneRegistry.addFilter("province", SearchFragment.filterProvince);
        }
        showResults();
    }

    private void searchByAddress() {
        // This is the same all-empty guard as the name search, applied to the three address lines.
        if (street.equals("") && addressLine2.equals("") && addressLine3.equals("")) {
            Utils.shownToast(this, "Debe introducir una búsqueda.");
            return;
        }
        PhoneRegistry.initFilters();

        // All three address lines become keyword queries under the "address" key, each added only
        // when non-empty.
        SearchQuery streetQuery = new SearchQuery();
        streetQuery.setKeywords(street);

        SearchQuery addressLine2Query = new SearchQuery();
        addressLine2Query.setKeywords(addressLine2);

        SearchQuery addressLine3Query = new SearchQuery();
        addressLine3Query.setKeywords(addressLine3);

        if (!street.equals("")) {
            PhoneRegistry.addFilter("address", streetQuery);
        }
        if (!addressLine2.equals("")) {
            PhoneRegistry.addFilter("address", addressLine2Query);
        }
        if (!addressLine3.equals("")) {
            PhoneRegistry.addFilter("address", addressLine3Query);
        }


        showResults();
    }


    private void showResults() {
        showResultsFragment();
    }


    /**
     * Uses replace rather than add, so a repeated search swaps out the previous results fragment
     * instead of stacking another one.
     */
    public void showResultsFragment() {
        ProviderFragment LeftFragment = ProviderFragment.newInstance(radioOption);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, LeftFragment).commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home/up button goes through onBackPressed, so it behaves the same as the system back
        // key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
