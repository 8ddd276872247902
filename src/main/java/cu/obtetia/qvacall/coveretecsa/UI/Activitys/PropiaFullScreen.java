/*
 * Shows the number passed in the "num" extra on a full-screen, title-less screen, grouped into
 * blocks of four digits. The window flags and the no-title feature are set before super.onCreate
 * and setContentView, as window features must be requested before content is added.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

public class PropiaFullScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Preferences.Init(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_propia_full_screen);
        Bundle mBundle = getIntent().getExtras();
        String num = mBundle.getString("num");
        // Inserts spaces after the 4th and 8th characters, so "1234567890" becomes "1234 5678 90".
        // The extra must be at least 8 characters long for these substrings.
        num = num.substring(0, 4)+" "+num.substring(4, 8)+" "+num.substring(8);
        TextView tvp = (TextView) findViewById(R.id.tvpropia);
        tvp.setText(num);
    }

}
