/*
 * Displays the terms-of-use layout with a close bar whose background comes from the preferred
 * style drawable; tapping the bar finishes the activity.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

public class LegalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        setTitle("Términos de uso");
        LinearLayout btnClose = (LinearLayout) findViewById(R.id.btnClose);
        // The background drawable id is read from Preferences, not fixed in the layout.
        btnClose.setBackgroundDrawable(getResources().getDrawable(Preferences.getDrawableStyleColor()));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LegalActivity.this.finish();
            }
        });
        }

}
