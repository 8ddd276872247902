/*
 * Welcome page where the user enters a phone number. The field is prefilled from the stored
 * preference or, failing that, from the line number the telephony service reports. Saving
 * normalizes the input and checks that it is a mobile number. A valid number is stored, the
 * keyboard is hidden, the pager moves to page index 3 and the activity shows its finish button.
 */
package cu.obtetia.qvacall.coveretecsa.UI.view.welcome;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaEditText;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaTextView;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

public class PhoneConfigFragment extends WelcomePageFragment implements View.OnClickListener {

    QvaEditText phoneInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_config, container, false);
        phoneInput = view.findViewById(R.id.phone);
        // activity2 is the static WelcomeActivity set on WelcomePageFragment, so it must be set
        // before this page creates its view.
        String num = loadPhoneNumber((Context) activity2);
        if (num != null) {
            phoneInput.setText(num);
        }

        QvaTextView saveNumberBtn = view.findViewById(R.id.btnSaveNumber);
        saveNumberBtn.setOnClickListener(this);

        return view;
    }

    public static String loadPhoneNumber(Context context) {
        // A number already stored in preferences takes precedence over the one the telephony
        // service reports.
        String telephoneNumber = Preferences.gethoneNumber(context);
        if (telephoneNumber != null) {
            return telephoneNumber;
        }
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        try {
            // Reading the line number throws SecurityException when phone permission is missing;
            // the exception is caught and the number stays null.
            telephoneNumber = mTelephonyMgr.getLine1Number();
        } catch (SecurityException se) {
            se.printStackTrace();
        }
        if (telephoneNumber == null || telephoneNumber.equals("")) {
            telephoneNumber = null;
        } else {
            // strip the country prefix
            if (telephoneNumber.length() == 10) {
                // Both branches leave the last eight characters: a 10-character value loses two
                // and an 11-character value loses three. Any other length is returned unchanged.
                telephoneNumber = telephoneNumber.substring(2);
            } else if (telephoneNumber.length() == 11) {
                telephoneNumber = telephoneNumber.substring(3);
            }
        }
        return telephoneNumber;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSaveNumber:

                   String num=phoneInput.getText().toString();
                // The normalized form is both validated and stored, so the saved value can differ
                // from what was typed.
                if (PhoneNumbers.isMobile(PhoneNumbers.normalizeNumber(num))){
                    Preferences.setphoneNumber(activity2,PhoneNumbers.normalizeNumber(num) );
                    Utils.hideKeyboard(getActivity(),phoneInput.getWindowToken());
                    pager.setCurrentItem(3);
                    activity2.showFinishButton();
                }else{
                    Utils.shownToast((activity2),"Número inválido");
                }


                    break;
        }

    }
}
