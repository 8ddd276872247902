/*
 * Hosts the licence fragment and turns scanned QR results into licence or promo-code actions. A
 * launch with the renew-licence action sets the static renewing flag before the fragment is shown.
 * onActivityResult handles only QuickModel.QRRRESULT: licence and renew responses go to
 * SMSmanager.parseLic, promo codes are copied into LicenceFragment2's static promoText, and
 * anything else gets an invalid-content toast. The permission callback reports whether RECEIVE_SMS
 * was granted for request 96.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.SMSmanager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.licence.LicenceFragment2;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;

public class LicenceActivity extends AppCompatActivity {
    /**
     * Set to true by onCreate for a renew launch; nothing in this class sets it back.
     */
    public static boolean renewing =false;
    private Fragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence);

        if (getIntent() != null) {
            if(getIntent().getAction()!=null && getIntent().getAction().equals("cu.obtetia.qvacall.action.renov.license"))
                renewing =true;

        }

        fragment = new LicenceFragment2();
        showFragment(fragment);


    }

    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == QuickModel.QRRRESULT)
        {
            String  resultText=null;
            if(intent!=null) {
                try {
                    // The SCAN_RESULT extra holds the scanned text; a null intent or an exception
                    // leaves resultText null.
                    resultText = intent.getStringExtra("SCAN_RESULT");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(resultText!=null) {
                if (resultText.startsWith("Licresponse qvacal ")|| resultText.startsWith("Renresponse qvacal ")) {
                    // A parsed licence is still refused when Preferences.isCorrupt reports true,
                    // and the activity then stays open. Each branch returns before the generic
                    // invalid toast.
                    if (SMSmanager.parseLic(this,resultText)) {
                        if(Preferences.isCorrupt(this))
                            Utils.shownToast(this,getResources().getString(R.string.not_accept_Licence));
                        else {
                            Utils.shownToast(this, "Licencia aceptada.");
                            finish();
                        }
                    }else
                        Utils.shownToast(this,"Licencia no aceptada.");
                    return;

                }
                else if (resultText.startsWith("promocode ")){
                    // The text is split on single spaces, so "promocode ABC123" yields two parts
                    // and code ABC123, while "promocode A B" yields three and is rejected. When
                    // promoText is null, the code is dropped without a message.
                    String[] datos=resultText.split(" ");
                    if (datos.length==2){
                        String code=datos[1];
                        if (LicenceFragment2.promoText!=null){
                            LicenceFragment2.promoText.setText(code);
                            Utils.shownToast(this,"Código promocional encontrado envielo en la sección de Correo electrónico.");
                        }
                        }
                    else
                        Utils.shownToast(this,"Código promocional invalido.");
                    return;
                }
            }

            // Reached for a null scan or an unrecognised prefix.
            Toast.makeText(this,"Contenido invalido para esta aplicación" , Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode==96)
        {
            // Below Marshmallow nothing is shown; on Marshmallow and later, the current
            // RECEIVE_SMS state is read with checkSelfPermission rather than from grantResults.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                      ) {
                    Utils.shownToast(this,"Permiso concedido correctamente");

                }
                else {
                    Utils.shownToast(this,"Ha denegado el permiso no se podrá detectar el sms entrante.");
                }
            }
        }

    }
}
