/*
 * Shows the customisation menu with the saved style and an up button. Its notification button
 * opens the notification customisation screen only when the licence check passes, and shows a
 * toast otherwise.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.personalizados.NotificationPersonalizaActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaButton;

public class PersonalizaActivity extends BaseActivity2  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the inflated layout uses it.
        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personaliza);
        this.setTitle("Personalizar");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final QvaButton notification = findViewById(R.id.notification);
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The licence is checked on each click, so a licence granted while this screen is
                // open takes effect on the next tap.
                if (LicenseManager2.isLicensed(PersonalizaActivity.this))
                    PersonalizaActivity.this.startActivity(new Intent(PersonalizaActivity.this, NotificationPersonalizaActivity.class));
                else Utils.shownToast(PersonalizaActivity.this,"Disponible solo con licencia.");
            }
        });

    }

}
