/*
 * Edits one of the three search filters that SearchFragment keeps in static fields (name, ci or
 * number), chosen by the integer extra "type_filter". bindViews fills four text fields (exact,
 * prefix, contains, suffix) from the existing SearchQuery and sets text or numeric keyboards. It
 * also makes the exact field exclusive with the other three as keys are released. Saving builds a
 * new SearchQuery, writes it into the matching static field, asks the live SearchFragment to
 * redraw its filter summary and closes; cancel closes without changes.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.SearchFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.SearchQuery;

@SuppressWarnings("ConstantConditions")
public class FilterDialogActivity extends AppCompatActivity implements View.OnClickListener{
    EditText etIgual, etContiene, etComienza, etTermina;
    /**
     * The filter kind is compared against the resource identifiers R.integer.type_name, type_ci
     * and type_num, not against their values, so callers must pass one of those identifiers. The
     * default 0 matches none of them.
     */
    int filterType=0;
    LinearLayout btnGuardar, btnCancel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter);
        // getExtras returns null when the intent carries no extras, which throws here. The catch
        // then leaves filterType at 0.
        try {
            filterType = getIntent().getExtras().getInt("type_filter", 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        bindViews();
    }

    private void bindViews() {
        btnGuardar = (LinearLayout) findViewById(R.id.btn_guardar);
        btnGuardar.setOnClickListener(this);
        btnGuardar.setBackgroundDrawable(getResources().getDrawable(Preferences.getDrawableStyleColor()));
        btnCancel = (LinearLayout) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnCancel.setBackgroundDrawable(getResources().getDrawable(Preferences.getDrawableStyleColor()));
        etIgual = (EditText) findViewById(R.id.igual);
        etComienza= (EditText) findViewById(R.id.comienza);
        etContiene= (EditText) findViewById(R.id.contiene);
        etTermina=(EditText) findViewById(R.id.termina);
        // With filterType 0 or any other unknown value no case runs. The fields stay empty with
        // their layout input types, and saving later stores the query in no filter.
        switch (filterType){
            case R.integer.type_name:
                // A null filter means none has been saved for this kind yet, so the fields stay
                // empty; the input type is set either way.
                if(SearchFragment.filterName!=null) {
                    etIgual.setText(SearchFragment.filterName.getExact());
                    etComienza.setText(SearchFragment.filterName.getPrefix());
                    etContiene.setText(SearchFragment.filterName.getKeywords());
                    etTermina.setText(SearchFragment.filterName.getSuffix());
                }
                etIgual.setInputType(InputType.TYPE_CLASS_TEXT);
                etContiene.setInputType(InputType.TYPE_CLASS_TEXT);
                etComienza.setInputType(InputType.TYPE_CLASS_TEXT);
                etTermina.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case R.integer.type_ci:
                if(SearchFragment.filterCi!=null) {
                    etIgual.setText(SearchFragment.filterCi.getExact());
                    etComienza.setText(SearchFragment.filterCi.getPrefix());
                    etContiene.setText(SearchFragment.filterCi.getKeywords());
                    etTermina.setText(SearchFragment.filterCi.getSuffix());
                }
                // The ci and number filters both get numeric keyboards, while name gets plain
                // text.
                etIgual.setInputType(InputType.TYPE_CLASS_NUMBER);
                etComienza.setInputType(InputType.TYPE_CLASS_NUMBER);
                etContiene.setInputType(InputType.TYPE_CLASS_NUMBER);
                etTermina.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case R.integer.type_num:
                if(SearchFragment.filterNumber!=null) {
                    etIgual.setText(SearchFragment.filterNumber.getExact());
                    etComienza.setText(SearchFragment.filterNumber.getPrefix());
                    etContiene.setText(SearchFragment.filterNumber.getKeywords());
                    etTermina.setText(SearchFragment.filterNumber.getSuffix());
                }
                etIgual.setInputType(InputType.TYPE_CLASS_NUMBER);
                etComienza.setInputType(InputType.TYPE_CLASS_NUMBER);
                etContiene.setInputType(InputType.TYPE_CLASS_NUMBER);
                etTermina.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
        // A key release in the exact field clears prefix, contains and suffix, and typing in any
        // of those three clears the exact field, so only one of the two modes keeps text.
        // Returning false lets the EditText still handle the key normally.
        etIgual.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    etComienza.setText("");
                    etContiene.setText("");
                    etTermina.setText("");
                }
                return false;
            }
        });
        etContiene.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    etIgual.setText("");
                }
                return false;
            }
        });
        etComienza.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    etIgual.setText("");
                }
                return false;
            }
        });
        etTermina.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    etIgual.setText("");
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_entumovil, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_guardar:
                saveFilter();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    /**
     * The exact value takes precedence: exact "5" with prefix "53" stores only the exact value.
     * When exact is empty, each non-empty field among prefix, contains and suffix is set, so "53",
     * "" and "7" gives prefix "53" and suffix "7". With every field empty, a SearchQuery with no
     * setter called is still stored, replacing any earlier filter of that kind.
     */
    private void saveFilter() {
        SearchQuery query=new SearchQuery();
        if(!etIgual.getText().toString().equals("")){
            query.setExactValue(etIgual.getText().toString());
        }
        else {
            if (!etComienza.getText().toString().equals("")) {
                query.setPrefix(etComienza.getText().toString());
            }
            if (!etContiene.getText().toString().equals("")) {
                query.setKeywords(etContiene.getText().toString());
            }
            if (!etTermina.getText().toString().equals("")) {
                query.setSuffix(etTermina.getText().toString());
            }
        }
        // Replaces the whole static filter for this kind only; the other two filters are left as
        // they were.
        switch (filterType){
            case R.integer.type_name:
                SearchFragment.filterName=query;
                break;
            case R.integer.type_ci:
                SearchFragment.filterCi=query;
                break;
            case R.integer.type_num:
                SearchFragment.filterNumber=query;
                break;
        }
        // SearchFragment.instance can be null; the new filter is still stored in the static field
        // and only the redraw is skipped.
        if(SearchFragment.instance!=null){
            SearchFragment.instance.showFilterValues();
        }
        finish();
    }
}
