/*
 * Hosts the phone-guide search screen: the user picks one of four search modes, fills the matching
 * card of fields and starts a search from the button or from the keyboard's search action. Number
 * searches are resolved here through PhoneRegistry and shown in DialogManager dialogs, where a
 * contact can be copied, added, called, texted or shared. Name, address and advanced searches are
 * handed to SearchProviderActivity as Bundle extras. Static SearchQuery filters and the static
 * instance are shared with other classes. initViews runs inside onCreateView, and every click and
 * editor handler depends on the views it looks up, so none can run before it.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.orhanobut.dialogplus.DialogPlus;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.AdsManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.FilterDialogActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.SearchProviderActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ColorUtils;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.FixPhoneAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ItemMoreListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaButton;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.SearchQuery;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.FixPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;

/**
 * Acts as its own listener for clicks, spinner selection and editor actions, so one onClick switch
 * and one onEditorAction cover every wired view.
 */
public class SearchFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener {
    private EditText etnumber;
    private EditText etname;
    private EditText etlast1;
    private EditText etlast2;
    private EditText etadress1;
    private EditText etadress2;
    private EditText etadress3;

    private Spinner provinceSpinner;

    private TextView tvname_filter;

    private TextView tvnumber_filter;

    private TextView tvCI_filter;
    private LinearLayout card_view_num;
    private LinearLayout card_view_name;
    private LinearLayout card_view_advanced;
    private LinearLayout card_view_adress;
    private LinearLayout main_tab;
    private PublisherAdView adView;
    private ListView lvresult;
    private LinearLayout root;
    RadioGroup radioGroup;
    /**
     * Filters held statically so they outlive this fragment and can be reached from other classes.
     * showFilterValues renders filterName, filterNumber and filterCi; within this class only
     * filterProvince is written, by onItemSelected.
     */
    public static SearchQuery filterCi;
    public static SearchQuery filterNumber;
    public static SearchQuery filterProvince;
    public static SearchQuery filterName;

    public static SearchFragment instance;
    private boolean isReady;


    /**
     * Holds one of the R.integer search_* ids, used here only as distinct tags that search()
     * switches on. It starts as search_num, matching the number card.
     */
    public int type_search = 0;


    private View rootView;


    public SearchFragment() {
        instance = this; // FilterDialogActivity refreshes the filter labels of this one after saving a filter
        type_search = R.integer.search_num;
        isReady = false;
        prefillPhoneNumber = null;
    }

    /**
     * Number to place in the number field. The constructor clears it, so it only takes effect if
     * set after construction and before onCreateView runs initViews.
     */
    public String prefillPhoneNumber;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_main, menu);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must contain every id initViews looks up, because initViews runs straight
        // after and dereferences each result.
        rootView = inflater.inflate(R.layout.busqueda_guia, container, false);

        initViews();
        return rootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Inflates the same main menu as the options menu, but through the activity's inflater.
        MenuInflater mi = getActivity().getMenuInflater();
        mi.inflate(R.menu.menu_main, menu);
    }

    RadioButton firstRadio;
    RadioButton secondRadio;
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {
        firstRadio = (RadioButton) rootView.findViewById(R.id.radio1);
        secondRadio = (RadioButton) rootView.findViewById(R.id.radio2);
        main_tab = (LinearLayout) rootView.findViewById(R.id.main_tab);
        root = (LinearLayout) rootView.findViewById(R.id.root);
        firstRadio.setTextColor(ColorStateList.valueOf(ThemeManager.getTextOnColorSecondary()));
        secondRadio.setTextColor(ColorStateList.valueOf(ThemeManager.getTextOnColorSecondary()));

        radioGroup = (RadioGroup) rootView.findViewById(R.id.group);

        // Radio one shows the CI filter label and hides the province spinner; radio two does the
        // opposite. Whichever is checked is later sent as the radio1 extra for name, address and
        // advanced searches.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.radio1:
                            tvCI_filter.setVisibility(View.VISIBLE);
                            provinceSpinner.setVisibility(View.GONE);
                        break;
                    case R.id.radio2:
                            tvCI_filter.setVisibility(View.GONE);
                            provinceSpinner.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }



            }

        });

        LinearLayout btnNum = (LinearLayout) rootView.findViewById(R.id.busq_num);
        btnNum.setOnClickListener(this);

        LinearLayout btnName = (LinearLayout) rootView.findViewById(R.id.busq_name);
        btnName.setOnClickListener(this);

        LinearLayout btnAdress = (LinearLayout) rootView.findViewById(R.id.busq_adress);
        btnAdress.setOnClickListener(this);

        LinearLayout btnAvanzada= (LinearLayout) rootView.findViewById(R.id.busq_avanzada);
        btnAvanzada.setOnClickListener(this);

        QvaButton btnSearch = (QvaButton) rootView.findViewById(R.id.btn_search);
        // Recolor callbacks registered under this fragment. A theme change paints the tab bar a
        // darker shade of the theme color, and a background change repaints the root layout.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String value) {
                main_tab.setBackgroundColor(ColorUtils.darken(ThemeManager.getColor()));
            }
        });

        LiveViewManager.registerView(LiveViewType.BACKGROUND, this, new RefreshListener() {
            @Override
            public void refresh(String value) {
                root.setBackgroundColor(ThemeManager.getBackgroundColor());
            }
        });

        btnSearch.setOnClickListener(this);

        card_view_num = (LinearLayout) rootView.findViewById(R.id.card_view_num);
        card_view_name = (LinearLayout) rootView.findViewById(R.id.card_view_name);
        card_view_advanced = (LinearLayout) rootView.findViewById(R.id.card_view_advanced);
        card_view_adress = (LinearLayout) rootView.findViewById(R.id.card_view_adress);

        etnumber = (EditText) rootView.findViewById(R.id.etnumero);
        etname = (EditText) rootView.findViewById(R.id.etname);
        etlast1 = (EditText) rootView.findViewById(R.id.etapellido1);
        etlast2 = (EditText) rootView.findViewById(R.id.etapellido2);


        etadress1 = (EditText) rootView.findViewById(R.id.etadress1);
        etadress2 = (EditText) rootView.findViewById(R.id.etadress2);
        etadress3 = (EditText) rootView.findViewById(R.id.etadress3);

        tvname_filter = (TextView) rootView.findViewById(R.id.tvname_filter);
        tvnumber_filter = (TextView) rootView.findViewById(R.id.tvnumber_filter);
        tvCI_filter = (TextView) rootView.findViewById(R.id.tvCI_filter);




        provinceSpinner = (Spinner) rootView.findViewById(R.id.spinProvincia_filter);
        provinceSpinner.setOnItemSelectedListener(this);
        String[] provinces = {"La Habana",
                "Artemisa",
                "Mayabeque",
                "Pinar del Río",
                "Matanzas",
                "Cienfuegos",
                "Villa Clara",
                "Ciego de Ávila",
                "Sancti Spíritus",
                "Camagüey",
                "Las Tunas",
                "Santiago de Cuba",
                "Holguín",
                "Granma",
                "Guantánamo",
                "Isla de la Juventud"
        };

        // The user's own province goes first, followed by the remaining ones
        String myProvince = Preferences.getProvince(getActivity());
        // Builds the spinner list with the saved province at index 0 and the others after it in
        // their listed order. For example, with Matanzas saved, index 0 is Matanzas, indexes 1 to
        // 4 are La Habana through Pinar del Río, and index 5 is Cienfuegos. count starts at 1
        // because slot 0 is already filled.
        int count = 1;
        String[] filter_provinces = new String[16];
        filter_provinces[0] = myProvince;
        for(int i =0;i<16;i++){
            // The comparison is exact, accents included, so only an identical entry is left out of
            // the tail.
            if(!myProvince.equals(provinces[i])){
                filter_provinces[count] = provinces[i];
                count++;
            }

        }


        // Application of the Array to the Spinner
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getActivity(), R.layout.appbar_filter_tittle, filter_provinces);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.appbar_filterlist); // The drop down vieww
        provinceSpinner.setAdapter(spinnerArrayAdapter);


        lvresult = (ListView) rootView.findViewById(R.id.listView2);


        // Applied here because the EditText exists only once the layout has been inflated.
        if (prefillPhoneNumber != null) {
            etnumber.setText(prefillPhoneNumber);
        }
        // All seven text fields share onEditorAction, so the keyboard search action in any of them
        // runs the same search() as the search button.
        etnumber.setOnEditorActionListener(this);
        etname.setOnEditorActionListener(this);
        etadress1.setOnEditorActionListener(this);
        etadress2.setOnEditorActionListener(this);
        etadress3.setOnEditorActionListener(this);
        etlast1.setOnEditorActionListener(this);
        etlast2.setOnEditorActionListener(this);

        tvname_filter.setOnClickListener(this);
        tvnumber_filter.setOnClickListener(this);
        tvCI_filter.setOnClickListener(this);

        LinearLayout containers = (LinearLayout) rootView.findViewById(R.id.containers);
        this.adView = (PublisherAdView) rootView.findViewById(R.id.adView);
        // AdsManager creates a medium-rectangle banner inside the containers layout, and its
        // return value replaces the view just found by id.
        this.adView = AdsManager.createPublishedBannerAds(getActivity(), containers, 0, AdSize.MEDIUM_RECTANGLE);

        // Fills the labels from any filters that already exist, because the static filters persist
        // across fragment views.
        showFilterValues();

    }


    /**
     * Sets a label and tag only for filters that are not null, so an unset filter keeps the
     * layout's text. Each label gets a Spanish prefix plus the query's toString, and its tag holds
     * that same SearchQuery object.
     */
    public void showFilterValues() {
        if (filterName != null) {
            tvname_filter.setText("Nombre " + filterName.toString());
            tvname_filter.setTag(filterName);
        }
        if (filterNumber != null) {
            tvnumber_filter.setText("Número " + filterNumber.toString());
            tvnumber_filter.setTag(filterNumber);
        }
        if (filterCi != null) {
            tvCI_filter.setText("CI " + filterCi.toString());
            tvCI_filter.setTag(filterCi);
        }
    }


    @Override
    public void onClick(View v) {
        // The Bundle and Intent are declared up front, but only the three filter-label branches
        // use them.
        Bundle dato = new Bundle();
        Intent i;
        switch (v.getId()) {
            // Number search offers no radio choice, so the group is hidden and disabled here. The
            // name, advanced and address branches show and enable it again.
            case R.id.busq_num:
                showOnlyCard(card_view_num);
                radioGroup.setVisibility(View.GONE);
                radioGroup.setEnabled(false);
                type_search = R.integer.search_num;
                break;
            case R.id.busq_name:
                radioGroup.setVisibility(View.VISIBLE);
                radioGroup.setEnabled(true);
                showOnlyCard(card_view_name);
                type_search = R.integer.search_name;
                break;
            case R.id.busq_avanzada:
                radioGroup.setVisibility(View.VISIBLE);
                radioGroup.setEnabled(true);
                showOnlyCard(card_view_advanced);
                type_search = R.integer.search_avanzada;
                break;
            case R.id.busq_adress:
                radioGroup.setVisibility(View.VISIBLE);
                radioGroup.setEnabled(true);
                showOnlyCard(card_view_adress);
                type_search = R.integer.search_addres;
                break;
            case R.id.btn_search:
                Utils.HideKeyboard(getActivity(), etnumber);
                search();
                break;

            // Each filter label opens FilterDialogActivity with type_filter set to its own
            // R.integer type id: name, number or CI.
            case R.id.tvname_filter:
                dato.putInt("type_filter", R.integer.type_name);
                i = new Intent(getActivity(), FilterDialogActivity.class);
                i.putExtras(dato);
                startActivity(i);
                break;
            case R.id.tvnumber_filter:
                dato.putInt("type_filter", R.integer.type_num);
                i = new Intent(getActivity(), FilterDialogActivity.class);
                i.putExtras(dato);
                startActivity(i);
                break;
            case R.id.tvCI_filter:
                dato.putInt("type_filter", R.integer.type_ci);
                i = new Intent(getActivity(), FilterDialogActivity.class);
                i.putExtras(dato);
                startActivity(i);
                break;

        }
    }

    /**
     * Resets the PhoneRegistry filters first, then validates input according to type_search.
     * Number searches stay in this fragment. Name, address and advanced searches start
     * SearchProviderActivity with a type string, the radio1 flag and their field texts. Empty
     * required input shows a toast and returns without searching.
     */
    private void search() {
        Utils.hideKeyboard(getActivity(), tvCI_filter.getApplicationWindowToken());
        PhoneRegistry.initFilters();
        switch (type_search) {
            case R.integer.search_num:
                if (etnumber.getText().toString().equals("")) {
                    Utils.shownToast(getActivity(), "Debe introducir algún dato a buscar.");
                    return;
                }
                searchByNumber(etnumber.getText().toString());



                break;
            case R.integer.search_addres:
                // Blocked only when all three address fields are empty. One filled field is
                // enough, and the empty ones are still sent as empty strings.
                if (etadress1.getText().toString().equals("") && etadress2.getText().toString().equals("") && etadress3.getText().toString().equals("")) {
                    Utils.shownToast(getActivity(), "Debe introducir algún dato a buscar.");
                    return;
                }

                Bundle dato1 = new Bundle();

                dato1.putString("type", "adress");
                dato1.putString("adress1", etadress1.getText().toString());
                dato1.putString("adress2", etadress2.getText().toString());
                dato1.putString("adress3", etadress3.getText().toString());
                dato1.putBoolean("radio1", firstRadio.isChecked());

                Intent i = new Intent(getActivity(), SearchProviderActivity.class);
                i.putExtras(dato1);
                startActivity(i);

                break;
            case R.integer.search_name:
                // Same rule as for addresses: at least one of the first name or the two surname
                // fields must be non-empty.
                if (etname.getText().toString().equals("") && etlast1.getText().toString().equals("") && etlast2.getText().toString().equals("")) {
                    Utils.shownToast(getActivity(), "Debe introducir algún dato a buscar.");
                    return;
                }


                Bundle dato2 = new Bundle();

                dato2.putString("type", "name");
                dato2.putString("name", etname.getText().toString());
                dato2.putString("apell1", etlast1.getText().toString());
                dato2.putString("apell2", etlast2.getText().toString());

                dato2.putBoolean("radio1", firstRadio.isChecked());
                Intent i2 = new Intent(getActivity(), SearchProviderActivity.class);
                i2.putExtras(dato2);
                startActivity(i2);


                break;
            // Advanced search has no input check and sends only the type and the radio flag.
            case R.integer.search_avanzada:
                Bundle dato3 = new Bundle();

                dato3.putString("type", "advanced");
                dato3.putBoolean("radio1", firstRadio.isChecked());
                Intent i3 = new Intent(getActivity(), SearchProviderActivity.class);
                i3.putExtras(dato3);
                startActivity(i3);


                break;

        }
    }

    /**
     * Looks the number up through PhoneRegistry. A null result shows a not-found toast. A result
     * whose getAllFind list is not null opens a picker over those entries. Otherwise the single
     * registry goes straight to the contact dialog.
     */
    private void searchByNumber(String number) {
        final PhoneRegistry phoneRegistry = PhoneRegistry.getContactFromProvider(getActivity(), number, null);

        if (phoneRegistry != null) {
            // Both paths that reach showContactOptions pass through this call before it reads
            // DialogManager.instance.
            DialogManager.getInstance();
            if (phoneRegistry.getAllFind() != null) {
                DialogManager.instance.showFavoritesDialog(getActivity(), new FixPhoneAdapter(getActivity(), phoneRegistry.getAllFind()), new ItemMoreListener() {
                    @Override
                    public void onItemSelect(int position, DialogPlus dialog) {
                        // The list index is position minus one, so position 1 picks the first
                        // found entry. Its number is given the country code for its own province
                        // before the detail dialog opens.
                        FixPhoneRegistry temp = ((FixPhoneRegistry) phoneRegistry.getAllFind().get(position - 1));
                        temp.setNumber(PhoneNumbers.formatWithCountryCode(temp.getNumber(), temp.getProvince()));
                        showContactOptions(temp);
                    }

                    @Override
                    public void onMoreClick(DialogPlus dialog, Object[] values) {

                    }
                });
            } else showContactOptions(phoneRegistry);
        } else {
            Utils.shownToast(getActivity(), "No encontrado");
        }
    }

    /**
     * Rewrites p2's own number with the country code for its province before the dialog shows it.
     * The copy, add-contact and share actions therefore receive the formatted registry. Call and
     * SMS instead use the number carried by the SMS option the dialog passes back.
     */
    private void showContactOptions(final PhoneRegistry p2) {

        p2.setNumber(PhoneNumbers.formatWithCountryCode(p2.getNumber(), p2.getProvince()));
        DialogManager.instance.showContactDetailDialog(getActivity(), p2, new SmsClickListener() {
            @Override
            public void onClick(int button, SMS option) {
                switch (button) {
                    case R.integer.btn_copy:
                        Utils.addClipBoard(getActivity(), p2);
                        break;
                    case R.integer.btn_addcontact:
                        Utils.addContact(getActivity(), p2);
                        break;
                    case R.integer.btn_call:
                        String number = option.getNumber();
                        DialManager.dial(getActivity(), number);
                        break;
                    case R.integer.btn_sms:
                        DialManager.senSMS(getActivity(), option.getNumber(), "");
                        break;
                    case R.integer.btn_share:
                        Utils.shareContact(getActivity(), p2);
                        break;
                }
            }

            @Override
            public void onDissmis() {

            }
        });
    }


    /**
     * Hides all four cards, then shows the given one, so passing any of them leaves exactly that
     * card visible.
     */
    private void showOnlyCard(LinearLayout linearView) {
        card_view_name.setVisibility(View.GONE);
        card_view_num.setVisibility(View.GONE);
        card_view_advanced.setVisibility(View.GONE);
        card_view_adress.setVisibility(View.GONE);
        linearView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled and consumed with true. Other actions return false, so
        // their default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromInputMethod(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            search();
            return true;
        }
        return false;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The spinner shows province names, and the filter stores the code that PhoneNumbers
        // derives from the chosen name. filterProvince is created on the first selection and
        // reused afterwards, with its exact value replaced on each selection.
        String province = PhoneNumbers.getProvinceCode(parent.getItemAtPosition(pos).toString());
        if(filterProvince==null){
            filterProvince = new SearchQuery();
        }
        filterProvince.setExactValue(province);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
