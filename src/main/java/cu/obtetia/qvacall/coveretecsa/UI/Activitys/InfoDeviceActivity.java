/*
 * Inflates the activity_info_device layout and does nothing more; whatever appears comes from that
 * layout alone, with no code binding data into it.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cu.obtetia.qvacall.R;

/*Actividad para mostrar informacion sobre el dispositivo*/
public class InfoDeviceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_device);


    }
}
