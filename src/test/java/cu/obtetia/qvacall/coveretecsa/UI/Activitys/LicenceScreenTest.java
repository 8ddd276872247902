package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;

@RunWith(RobolectricTestRunner.class)
public class LicenceScreenTest {

    @Test
    public void unlicensedInstallOpensTheLicenceScreenWhichRefusesEnteredCodes() {
        MainActivity main = Drive.mainScreen();
        Drive.drawer(main, R.id.nav_license);
        LicenceActivity licence = Drive.next(main, LicenceActivity.class); // opened only while unlicensed
        EditText code = licence.findViewById(R.id.codeText);

        for (String entered : new String[]{"0123456789ABCDEF", "Licresponse qvacal 0123456789ABCDEF"}) {
            code.setText(entered);
            licence.findViewById(R.id.btn_manual).performClick();
            assertEquals("Licencia no aceptada.", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(licence.isFinishing());

        // the request: built for the name typed and copied for the SMS
        ((EditText) licence.findViewById(R.id.txt_name)).setText("Pedro");
        licence.findViewById(R.id.btn_licencia_alternative).performClick();
        Drive.tap(Drive.findText(licence.getWindow().getDecorView(), "Copiar"));
        ClipboardManager clipboard = (ClipboardManager) licence.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Utils.getLicReString(licence, "qvacall", "Pedro"), clipboard.getText().toString());
        assertTrue(clipboard.getText().toString().startsWith("Lic qvacal "));
        assertFalse(LicenseManager2.isLicensed(licence));
    }
}
