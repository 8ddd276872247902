/*
 * Welcome page that offers Google sign-in for Drive backup. Tapping the wide sign-in button checks
 * the last signed-in account for the Drive app-data, Drive per-file and email scopes. If any is
 * missing, it requests all three; otherwise it starts the sync helper right away.
 */
package cu.obtetia.qvacall.coveretecsa.UI.view.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Scope;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.backup.helper.MyGoogleDriveHelper;

public class DriveFragment extends WelcomePageFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_drive, container, false);

        SignInButton signInButton = (SignInButton) view.findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_start:
                pager.setCurrentItem(1);
                break;

            case R.id.sign_in_button:
                Scope SCOPE_EMAIL = new Scope("email");
                Scope SCOPE_APP_FOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
                Scope SCOPE_GDRIVE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
                // hasPermissions is true only when every listed scope is held, so lacking any
                // single one sends the user through the permission request instead of the sync.
                if (!GoogleSignIn.hasPermissions(
                        GoogleSignIn.getLastSignedInAccount(getActivity()),SCOPE_APP_FOLDER
                ,SCOPE_GDRIVE_FILE,
                        SCOPE_EMAIL )) {
                    // the result arrives in WelcomeActivity.onActivityResult
                    GoogleSignIn.requestPermissions(
                            getActivity(),
                            25268,
                            GoogleSignIn.getLastSignedInAccount(getActivity()),
                            SCOPE_APP_FOLDER,SCOPE_GDRIVE_FILE,SCOPE_EMAIL);
                            }else{
                    // With the scopes already granted, the sync starts directly from this fragment
                    // and WelcomeActivity receives no activity result for it.
                    MyGoogleDriveHelper.syncMethod(getActivity());
                }


                break;
        }

    }
}
