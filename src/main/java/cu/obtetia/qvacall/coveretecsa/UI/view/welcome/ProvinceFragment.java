/*
 * Welcome page with a spinner of 16 province names. Every selection is saved as the province
 * preference. If a phone number is already stored, the selection also makes the activity show its
 * finish button.
 */
package cu.obtetia.qvacall.coveretecsa.UI.view.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

public class ProvinceFragment extends WelcomePageFragment implements View.OnClickListener {
    private Spinner provinceSpinner;
    // String values
    public final String[] provinces={"La Habana","Artemisa","Mayabeque",
            "Pinar del Río","Matanzas","Cienfuegos","Villa Clara",
            "Ciego de Ávila","Sancti Spíritus","Camagüey","Las Tunas",
            "Santiago de Cuba","Holguín","Granma","Guantánamo","Isla de la Juventud"};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_config_province, container, false);

        provinceSpinner=(Spinner)view.findViewById(R.id.CmbToolbar);

        // The adapter uses the action bar's themed context, so the spinner rows follow that theme
        // rather than the activity's plain one.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity2.getSupportActionBar().getThemedContext(),R.layout.appbar_filter_tittle,provinces);
        adapter.setDropDownViewResource(R.layout.appbar_filterlist);
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The stored value is the displayed name itself, not its index, so renaming an
                // entry in the array changes what gets saved.
                String p = parent.getItemAtPosition(position).toString();
                Preferences.setProvince(activity2, p);
                // Only the showFinishButton call is guarded. Picking a province before any phone
                // number is saved stores the province but leaves the finish button as it was.
                if(Preferences.gethoneNumber(activity2)!=null)
                activity2.showFinishButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Attaching the adapter makes the spinner select the first entry, and Spinner reports that
        // through onItemSelected. As a result, the first name can be stored without any tap.
        provinceSpinner.setAdapter(adapter);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_start:
                pager.setCurrentItem(1);
                break;
        }
    }
}
