/*
 * Lets the user enter or fetch the device IMEI and check it against the ETECSA network. The check
 * button validates the length, shows a progress dialog and asks MobileDataEnabler for a
 * connection. Only a mobile-data connection goes on: a background thread calls
 * CheckEmeiManager.check, and the result is shown in a dialog on the UI thread. The get button
 * fills the field from LicenseManager2.getImei, first asking for READ_PHONE_STATE with request
 * code 90 on Android M and later. Granting the permission only shows a toast, so the user must
 * press get again.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.network.enable.MobileDataEnabler;
import com.obtetia.network.type.NetworkType;
import com.obtetia.qvacall.qvacall_core.managers.CheckEmeiManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaButton;

/**
 * The progress-dialog calls used below are not defined here and come from BaseActivity2.
 */
public class CheckImeiActivity extends BaseActivity2 {
    private TextView imeiText;
    TextInputLayout imeiLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_imei);
        imeiLayout = findViewById(R.id.lyemei);
        imeiText = findViewById(R.id.txtemei);
        setTitle("Comprobar IMEI");
        QvaButton check = findViewById(R.id.btnCheck);
        QvaButton get = findViewById(R.id.btnGet);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String imei = imeiText.getText().toString();
                // Only the length is checked, not that the characters are digits; for example, 14
                // characters set the field error and return before any network work.
                if (imei.length() != 15) {
                    imeiLayout.setError("El IMEI debe tener 15 dígitos");
                    return;
                }
                // The progress dialog is shown here, and every later branch (each result, wrong
                // network type, error) hides it again.
                setProgressDialogMessage("Revisando conexión");
                showProgressDialog();
                MobileDataEnabler.enableConnection(CheckImeiActivity.this, new MobileDataEnabler.Callback() {
                    @Override
                    public void onConnected(NetworkType type) {
                        // Only NetworkType.MOBILE continues; any other connected type gets the
                        // same toast as a connection error.
                        if (type == NetworkType.MOBILE) {
                            setProgressDialogMessage("Enviando para revisión...");
                            // The network check runs off the UI thread, and its result is posted
                            // back with runOnUiThread because it touches dialogs and views.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final CheckEmeiManager.CheckResponses responses = CheckEmeiManager.check(imei);
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            MaterialDialogFragment m = new MaterialDialogFragment();
                                            m.setActivity(CheckImeiActivity.this);
                                            m.setTitle("Información");
                                            m.setPositiveButton("Cerrar", null);
                                            // OK, FAIL, FAILCERTIFICATE and BAD each show a
                                            // dialog; BAD also retitles it "Error" and marks the
                                            // field. Any other value shows nothing, but the
                                            // progress dialog is still hidden.
                                            if (responses == CheckEmeiManager.CheckResponses.OK) {
                                                m.setMessage("El código IMEI es válido en la Red ETECSA.");
                                                m.showDialog();
                                            } else if (responses == CheckEmeiManager.CheckResponses.FAIL) {
                                                m.setMessage("Ocurrió un error al realizar la consulta.");
                                                m.showDialog();
                                            } else if (responses == CheckEmeiManager.CheckResponses.FAILCERTIFICATE) {
                                                m.setMessage("Ocurrió un error al realizar la consulta. Certificado inválido.");
                                                m.showDialog();
                                            } else if (responses == CheckEmeiManager.CheckResponses.BAD) {
                                                m.setTitle("Error");
                                                // The builder is turned into a plain String, so the
                                                // message carries no span styling.
                                                m.setMessage(new SpannableStringBuilder().append("El código IMEI ").append("NO").append(" es válido en la Red ETECSA.").toString());
                                                m.showDialog();
                                                imeiLayout.setError("No válido en la red de ETECSA.");
                                            }
                                            hideProgressDialog();
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            hideProgressDialog();
                            Utils.shownToast(CheckImeiActivity.this, "Error. Debe estar conectado a una red de datos.");
                        }
                    }

                    @Override
                    public void onError(Exception e, String msg) {
                        hideProgressDialog();
                        Utils.shownToast(CheckImeiActivity.this, "Error. Debe estar conectado a una red de datos.");
                    }
                });
            }
        });
        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below M the permission is granted at install time, so the IMEI is read directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        MaterialDialogFragment m = new MaterialDialogFragment();
                        m.setActivity(CheckImeiActivity.this);
                        m.setTitle("Información");
                        m.setMessage("Para poder obtener el IMEI automáticamente se necesitan permisos para leer los datos de su dispositivo. Presione Aceptar para solicitarlos o use el dialer y marque *#06# para obtenerlo manualmente.");
                        m.setPositiveButton("Aceptar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Request code 90 is the one handled in
                                // onRequestPermissionsResult.
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 90);
                            }
                        });
                        m.setNegativeButton("Cerrar", null);
                        m.showDialog();
                    } else {
                        imeiText.setText(LicenseManager2.getImei(CheckImeiActivity.this));
                    }
                } else {
                    imeiText.setText(LicenseManager2.getImei(CheckImeiActivity.this));
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A grant only shows a toast; the IMEI field is not filled until get is pressed again. A
        // denial or a cancelled request (empty results) does nothing.
        switch (requestCode) {
            case 90: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        Utils.shownToast(this, "Permiso concedido.");
                    }
                }
                return;
            }

        }
    }
}
