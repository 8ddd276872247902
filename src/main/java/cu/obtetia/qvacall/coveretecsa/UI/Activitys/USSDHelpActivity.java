package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cu.obtetia.qvacall.R;

/**
 * Lists the carrier's USSD codes that the app dials, each with what it answers.
 */
public class USSDHelpActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_list);
        showBackButton(true);
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.list_item_simple,
                getResources().getStringArray(R.array.ussd_help)));
    }
}
