/*
 * Shows phone-registry search results in a list and pages through them on request. onCreate reads
 * the search type and its fields from the intent extras, then either searches at once or, for an
 * unlicensed user inside the waiting window, first shows an interstitial ad and searches when it
 * closes. search() routes to a by-name, by-address or advanced builder, each of which loads
 * filters into PhoneRegistry's static filter set and calls runSearch. runSearch queries on a
 * worker thread and then fills or extends the adapter on the UI thread. The more button repeats
 * the same builder with the limits returned by the previous query, so filters are rebuilt on every
 * page.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.AdsManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.SearchFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.SearchResultsAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.SearchQuery;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;

import java.util.List;

public class SearchResultsActivity extends BaseActivity2 implements View.OnClickListener,AdapterView.OnItemClickListener {

    private FloatingActionButton moreButton;
    private ListView resultList;
    private TextView resultCount;
    private String searchType;
    private String name;
    private String lastName1;
    private String lastName2;
    private String address1;
    private String address2;
    private String address3;
    /**
     * Array returned by PhoneRegistry.search: entries 0 and 1 are numbers, either Integer or Long,
     * that are passed back as limits for the next page, and entry 2 is the List of PhoneRegistry
     * rows. It is null until the first query finishes, so the more button does nothing before
     * then.
     */
    private Object[]searchResult;
    /**
     * Set in onCreate; the ad path uses it as the Context for the online check, the progress
     * dialog and the ad.
     */
    public static SearchResultsActivity instance;
    public static boolean active;
    /**
     * Read from the "radio1" extra and passed unchanged to every PhoneRegistry.search call.
     */
    private boolean radioOption=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Preferences.Init(this);
        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_activity);
        setTitle("Resultados");
        showBackButton(true);
        instance = this;
        moreButton = (FloatingActionButton)findViewById(R.id.fab_more);
        moreButton.setOnClickListener(this);
        resultCount = (TextView)findViewById(R.id.result_count);
        // On each theme refresh, tints the button background with the theme colour and its icon
        // with the text-on-primary colour. Lollipop and later use tint lists; older versions fall
        // back to colour filters.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String key) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    moreButton.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                } else {
                    // mutate() gives this view its own drawable state, so the colour filter does
                    // not spread to other views sharing the same drawable.
                    Drawable back = moreButton.getBackground();
                    if (back != null) {
                        back.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }
                Drawable d = moreButton.getDrawable();
                if(d!=null)
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        d.setTintList(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()));
                    }
                    else{
                        d.mutate().setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP);
                    }
            }
        });
        resultList = (ListView)findViewById(R.id.listView);
        resultList.setDividerHeight(0);
        resultList.setOnItemClickListener(this);
        // Only "type" and "radio1" are read for every search; name fields are read only for "name"
        // and address fields only for "adress". For "advanced" the filters come from
        // SearchFragment's static fields instead.
        Bundle te = getIntent().getExtras();
        try {
            searchType = te.getString("type");
            radioOption=te.getBoolean("radio1");
            if (searchType.equals("name")) {
                name = te.getString("name");
                lastName1 = te.getString("apell1");
                lastName2 = te.getString("apell2");
            } else {
                if (searchType.equals("adress")) {
                    address1 = te.getString("adress1");
                    address2 = te.getString("adress2");
                    address3 = te.getString("adress3");
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Licensed, or more than ten minutes since the last special search: search directly; otherwise show an ad first
        if (LicenseManager2.checkLicense(this) || (System.currentTimeMillis()-Preferences.getlastespecialfunctiontime() > 600000L)) {
            search();
        }
        else{
            // Offline, no ad can load, so the restriction message is shown and the activity closes
            // without searching.
            if(Utils.isOnline(SearchResultsActivity.instance)) {
                final ProgressDialog progressDialog = new ProgressDialog(SearchResultsActivity.instance);
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                // This dialog can be cancelled, unlike the one in runSearch.
                progressDialog.setCancelable(true);
                progressDialog.setTitle(R.string.app_name);
                progressDialog.setMessage("Descargando Anuncio...");
                progressDialog.show();
                final PublisherInterstitialAd interstitialAd= AdsManager.createFullScreenAdsForSearch(SearchResultsActivity.instance);
                if(interstitialAd!=null) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            progressDialog.dismiss();
                            // A stored time of 1 makes the elapsed-time check in onCreate pass on
                            // a later opening, until search() overwrites it with the current time.
                            Preferences.setlastespecialfunctiontime(1L);
                            interstitialAd.show();

                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            Log.d("AD", "onAdFailedToLoad");

                        }

                        @Override
                        public void onAdOpened() {
                            // Code to be executed when an ad opens an overlay that
                            // covers the screen.
                            Log.d("AD", "onAdOpened");

                        }

                        @Override
                        public void onAdLeftApplication() {
                            // Code to be executed when the user has left the app.
                            Log.d("AD", "onAdLeftApplication");

                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the interstitial ad is closed.
                            Log.d("AD", "onAdClosed");
                            // The search runs only after the ad has closed, so the results are not
                            // loaded behind the ad.
                            search();
                        }
                    });
                }
            }
            else{
                Utils.shownToast(this,getString(R.string.license_search_restriction_message));
                finish();
            }

        }

    }



    public void search(){
        // Stores the current time first, which starts a new ten-minute window for the check in
        // onCreate.
        Preferences.setlastespecialfunctiontime(System.currentTimeMillis());
        // A type other than "name", "adress" or "advanced" runs no query. The limits 0,0 request
        // the first page.
        if (searchType.equals("name")) {
            searchByName(0,0);
        } else {
            if (searchType.equals("adress")) {
                searchByAddress(0,0);
            }
            else{
                if (searchType.equals("advanced")) {
                    searchAdvanced(0, 0);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar back arrow closes the screen rather than navigating up.
            finish();
            return true;
        } else if (id == R.id.action_help) {
            DialogManager.getInstance().showHelp(this, "Resultados de B\u00fasqueda", getResources().getString(R.string.busq_result));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.fab_more){
            // Continues from where the last query stopped by passing its returned entries 0 and 1
            // as the new limits. This relies on searchType being the same value used for the first
            // page.
            if(searchResult!=null){

                if (searchType.equals("name")) {
                    // Casting to Number accepts either Integer or Long in the result array, since
                    // longValue() works for both.
                    searchByName(((Number)searchResult[0]).longValue(),((Number) searchResult[1]).longValue());
                } else{
                    if (searchType.equals("adress")) {
                        searchByAddress(((Number)searchResult[0]).longValue(), ((Number)searchResult[1]).longValue());
                    }
                    else{
                        if (searchType.equals("advanced")) {
                            searchAdvanced(((Number) searchResult[0]).longValue(), ((Number) searchResult[1]).longValue());
                        }
                    }
                }
            }
        }

    }

    private void searchAdvanced(long limitA,long limitB) {
        // initFilters runs before any addFilter on every call, including paging calls. Each
        // non-null static filter from SearchFragment is added under its column key.
        PhoneRegistry.initFilters();
        if(SearchFragment.filterName != null){
            PhoneRegistry.addFilter("name",SearchFragment.filterName);
        }
        if(SearchFragment.filterNumber != null) {
            PhoneRegistry.addFilter("number",SearchFragment.filterNumber);
        }
        if(SearchFragment.filterCi != null){
            PhoneRegistry.addFilter("identification",SearchFragment.filterCi);
        }
        if(SearchFragment.filterProvince != null) {
            PhoneRegistry.addFilter("province",SearchFragment.filterProvince);
        }
        runSearch(limitA,limitB);
    }

    private void searchByName(long limitA,long limitB){
        // If all three name fields are empty, only a toast is shown: no filters are set and
        // runSearch is not called.
        if(this.name.equals("")&&this.lastName1.equals("")&&this.lastName2.equals("")){
            Utils.shownToast(this, "Debe introducir una búsqueda.");
            return;
        }
        PhoneRegistry.initFilters();
        // The first name becomes a prefix match, the first surname a keyword match and the second
        // surname a suffix match, all filtering the "name" column.
        SearchQuery s1 = new SearchQuery();
        s1.setPrefix(name);
        SearchQuery s2 = new SearchQuery();
        s2.setKeywords(lastName1);
        SearchQuery s3 = new SearchQuery();
        s3.setSuffix(lastName2);
        // Empty parts are skipped, so searching only by first surname adds just the keyword query.
        if(!this.name.equals("")) {
            PhoneRegistry.addFilter("name", s1);
        }
        if(!this.lastName1.equals("")) {
            PhoneRegistry.addFilter("name", s2);
        }
        if(!this.lastName2.equals("")) {
            PhoneRegistry.addFilter("name", s3);
        }
        runSearch(limitA,limitB);

    }

    private void searchByAddress(long limitA,long limitB){
        // If all three address fields are empty, only a toast is shown and no query runs.
        if(this.address1.equals("")&&this.address2.equals("")&&this.address3.equals("")){
            Utils.shownToast(this, "Debe introducir una búsqueda.");
            return;
        }
        PhoneRegistry.initFilters();
        // All three address parts are keyword queries on the "address" column, and each non-empty
        // one adds its own filter.
        SearchQuery s1 = new SearchQuery();
        s1.setKeywords(address1);
        SearchQuery s2 = new SearchQuery();
        s2.setKeywords(address2);
        SearchQuery s3 = new SearchQuery();
        s3.setKeywords(address3);
        if(!this.address1.equals("")) {
            PhoneRegistry.addFilter("address", s1);
        }
        if(!this.address2.equals("")) {
            PhoneRegistry.addFilter("address", s2);
        }
        if(!this.address3.equals("")) {
            PhoneRegistry.addFilter("address", s3);
        }
        runSearch(limitA,limitB);

    }

    private void runSearch(final long limitA, final long limitB){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // Not cancellable, so the user cannot start another page while this query is still
        // running.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Buscando...");
        progressDialog.show();
        // The registry query runs off the UI thread. Only the result handling below touches views,
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Long[]limits=new Long[2];
                limits[0]=limitA;
                limits[1]=limitB;
                // The field is written on the worker thread and read in the UI runnable posted
                // after it. It is also read later by onClick for paging.
                searchResult = PhoneRegistry.search(SearchResultsActivity.this,radioOption,limits);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long lA,lB;
                        // Each limit may come back as an Integer or a Long, so it is unboxed by
                        // its actual type.
                        if(searchResult[0] instanceof Integer) {
                            lA = (int) searchResult[0];
                        }
                        else{
                            lA=(Long)searchResult[0];
                        }
                        if(searchResult[1] instanceof Integer) {
                            lB = (int) searchResult[1];
                        }
                        else{
                            lB=(Long)searchResult[1];
                        }
                        List<PhoneRegistry> result =(List<PhoneRegistry>) searchResult[2];
                        // Dismissal is guarded and wrapped in a try, because the activity or its
                        // window may already be gone when the query returns.
                        if(progressDialog!=null&&progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                        if(result.size()>0) {
                            // An existing adapter means this is a later page, so the new rows are
                            // appended instead of replacing the list.
                            if (resultList.getAdapter() != null) {
                                SearchResultsAdapter adapter = (SearchResultsAdapter) resultList.getAdapter();
                                adapter.addResults(result);
                                // Setting the adapter again rebuilds the rows. setSelection then
                                // scrolls to count minus searchMaxCount minus 1. For example, with
                                // 40 rows and a max of 20, that is position 19, the last row
                                // before the appended page when it held exactly 20 rows.
                                resultList.setAdapter(adapter);
                                resultList.setSelection((resultList.getCount() -Preferences.searchMaxCount(SearchResultsActivity.this)) - 1);
                                resultCount.setText("Mostrando " + adapter.getCount() + " resultados");
                            } else {
                                SearchResultsAdapter adapter = new SearchResultsAdapter(SearchResultsActivity.this, result);
                                resultList.setAdapter(adapter);
                                resultCount.setText("Mostrando " + adapter.getCount() + " resultados");

                            }

                        }
                        else{
                            // An empty result closes the activity. This also happens when a
                            // further page from the more button comes back empty.
                            Utils.shownToast(SearchResultsActivity.this, "No se encontró ningún registro.");
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's object is taken from the adapter itself, so the setNumber call below
        // changes the stored item.
        PhoneRegistry mg = (PhoneRegistry)parent.getAdapter().getItem(position);
        // The return value is discarded; the dialog is shown through the static instance field on
        // the next call.
        DialogManager.getInstance();
        // Rewrites the number with a country code based on the row's province before it is shown.
        mg.setNumber(PhoneNumbers.formatWithCountryCode(mg.getNumber(), mg.getProvince()));

        DialogManager.instance.showContactDetailDialog(SearchResultsActivity.this, mg, new SmsClickListener() {
            @Override
            public void onClick(int index, SMS sms) {
                // The index is compared with R.integer resource ids that identify the dialog
                // buttons.
                switch (index)
                {
                    case R.integer.btn_call:
                        // Calling and SMS use the number carried by the SMS argument, while
                        // add-contact, copy and share use the whole registry row.
                        DialManager.dial(SearchResultsActivity.this, sms.getNumber());
                        break;

                    case R.integer.btn_addcontact:
                        Utils.addContact(SearchResultsActivity.this,mg);
                        break;
                    case R.integer.btn_sms:
                        DialManager.senSMS(SearchResultsActivity.this, sms.getNumber(), "");
                        break;
                    case R.integer.btn_copy:
                        Utils.addClipBoard(SearchResultsActivity.this,mg);
                        break;
                    case R.integer.btn_share:
                        Utils.shareContact(SearchResultsActivity.this,mg);
                        break;
                }
            }

            @Override
            public void onDissmis() {

            }
        });
    }

}
