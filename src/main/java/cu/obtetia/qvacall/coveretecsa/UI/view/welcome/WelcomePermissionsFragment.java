/*
 * Shows a welcome page listing the runtime permissions the app still lacks, grouped into cards,
 * with a button per group and one button to request them all. On API 23 and up, onCreateView calls
 * checkPermissions, which rebuilds pendingPermissions from checkSelfPermission. From that list it
 * shows or hides each card, the all-granted label and the get-all button; below 23 the label is
 * shown and the get-all button and SMS card are hidden. Clicks go to onClick, which asks the host
 * activity for the missing permissions with request code 0x5f for get-all and 0x60 for any single
 * group, so results arrive at the activity rather than at this fragment. The overlay card follows
 * Settings.canDrawOverlays instead of the list, and its button hands off to
 * WelcomeActivity.startOverlayPermission.
 */
package cu.obtetia.qvacall.coveretecsa.UI.view.welcome;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.view.RobotoTextView;

import java.util.ArrayList;

public class WelcomePermissionsFragment extends WelcomePageFragment implements View.OnClickListener {

    /**
     * Names of permissions still denied; it is turned into a String[] for requestPermissions, so
     * only strings may be added.
     */
    private ArrayList pendingPermissions;
    /**
     * Static handle to the most recently constructed instance, assigned in the constructor; it is
     * null until one is built and is replaced whenever a new instance is created, for example when
     * the system recreates the fragment.
     */
    public static WelcomePermissionsFragment instance;

    public WelcomePermissionsFragment() {
        instance=this;
    }

    /**
     * Kept after onCreateView because the public checkPermissions looks up every card through it;
     * calling checkPermissions before the view exists would dereference null.
     */
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_welcome_perms, container, false);



        // Runtime permissions exist only from API 23; on older releases manifest permissions are
        // granted at install, so the page just shows the all-granted label.
        if (Build.VERSION.SDK_INT >= 23) {

            // Sets the first visibility of the label, the get-all button and every card from the
            // permissions still denied.
            checkPermissions();
        } else {
            ((RobotoTextView) rootView.findViewById(R.id.welcome_perms_ok)).setVisibility(View.VISIBLE);
            ((RobotoTextView) rootView.findViewById(R.id.btn_get_all)).setVisibility(View.GONE);
            ((CardView) rootView.findViewById(R.id.ly_sms)).setVisibility(View.GONE);
        }
        ((TextView)rootView.findViewById(R.id.btn__welcome_sms)).setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.btn__welcome_call)).setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.btn__welcome_storage)).setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.btn__welcome_contact)).setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.btn__welcome_camara)).setOnClickListener(this);
     ((TextView)rootView.findViewById(R.id.btn__welcome_superposicion)).setOnClickListener(this);
        ((RobotoTextView) rootView.findViewById(R.id.btn_get_all)).setOnClickListener(this);
        return rootView;
    }

    /**
     * Activity.checkSelfPermission and Settings.canDrawOverlays need API 23, so callers must guard
     * on SDK_INT as onCreateView does.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void checkPermissions() {
        // A new list on each call, so a later call, such as after the user grants something,
        // reflects only the current grant state and not earlier results.
        pendingPermissions = new ArrayList<>();


        // SMS and call-log permissions are only asked for in the community flavor
        if ("gplay".equals("community")) {


            if (getActivity().checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(Manifest.permission.RECEIVE_SMS);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(Manifest.permission.READ_SMS);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(Manifest.permission.READ_CALL_LOG);
            }

            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(Manifest.permission.WRITE_CALL_LOG);
            }
        }
        if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.CALL_PHONE);
        }
        if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.READ_CONTACTS);
        }

        if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.CALL_PHONE);
        }
        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.CAMERA);
        }
        if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // Any missing permission swaps the all-granted label for the get-all button; for example,
        // with only CAMERA denied the list has one entry, the label is gone and the button shows.
        if (pendingPermissions.size()>0){
            ((RobotoTextView) rootView.findViewById(R.id.welcome_perms_ok)).setVisibility(View.GONE);
            ((RobotoTextView) rootView.findViewById(R.id.btn_get_all)).setVisibility(View.VISIBLE);
        }else {
            ((RobotoTextView) rootView.findViewById(R.id.welcome_perms_ok)).setVisibility(View.VISIBLE);
            ((RobotoTextView) rootView.findViewById(R.id.btn_get_all)).setVisibility(View.GONE);
        }

        // Each card below is shown while at least one permission it covers is in the list and
        // hidden otherwise, so a card disappears once its whole group is granted.
        if (pendingPermissions.contains(Manifest.permission.READ_SMS) || pendingPermissions.contains(Manifest.permission.RECEIVE_SMS)) {
            ((CardView) rootView.findViewById(R.id.ly_sms)).setVisibility(View.VISIBLE);
        } else {
            ((CardView) rootView.findViewById(R.id.ly_sms)).setVisibility(View.GONE);
        }

        getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (pendingPermissions.contains(Manifest.permission.CALL_PHONE) || pendingPermissions.contains(Manifest.permission.WRITE_CALL_LOG)) {
            ((CardView) rootView.findViewById(R.id.ly_call)).setVisibility(View.VISIBLE);
        } else {
            ((CardView) rootView.findViewById(R.id.ly_call)).setVisibility(View.GONE);
        }

        // The storage card depends only on WRITE_EXTERNAL_STORAGE.
        if (pendingPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ((CardView) rootView.findViewById(R.id.ly_storage)).setVisibility(View.VISIBLE);
        } else {
            ((CardView) rootView.findViewById(R.id.ly_storage)).setVisibility(View.GONE);
        }

        if (pendingPermissions.contains(Manifest.permission.READ_CONTACTS) || pendingPermissions.contains(Manifest.permission.WRITE_CONTACTS)) {
            ((CardView) rootView.findViewById(R.id.ly_contact)).setVisibility(View.VISIBLE);
        } else {
            ((CardView) rootView.findViewById(R.id.ly_contact)).setVisibility(View.GONE);
        }

        if (pendingPermissions.contains(Manifest.permission.CAMERA) || pendingPermissions.contains(Manifest.permission.CAMERA)) {
            ((CardView) rootView.findViewById(R.id.ly_camara)).setVisibility(View.VISIBLE);
        } else {
            ((CardView) rootView.findViewById(R.id.ly_camara)).setVisibility(View.GONE);
        }

        // Drawing over other apps is not a runtime permission, so it never enters
        // pendingPermissions and is read from Settings instead; the overlay card can therefore
        // stay visible while the all-granted label also shows.
        if(Build.VERSION.SDK_INT>=23&&!Settings.canDrawOverlays(getActivity())){
            ((CardView) rootView.findViewById(R.id.ly_superposicion)).setVisibility(View.VISIBLE);
        }else {
            ((CardView) rootView.findViewById(R.id.ly_superposicion)).setVisibility(View.GONE);
        }


    }



    /**
     * Handles every button on the page; below API 23 none of the body runs, so taps do nothing
     * there.
     */
    @Override
    public void onClick(View view) {

        if (Build.VERSION.SDK_INT >= 23) {
            switch (view.getId()) {
                // Requests every still-denied permission in one system dialog.
                case R.id.btn_get_all:

                    if ("gplay".equals("community")) {


                        if (getActivity().checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                            pendingPermissions.add(Manifest.permission.RECEIVE_SMS);
                        }
                        if (getActivity().checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                            pendingPermissions.add(Manifest.permission.READ_SMS);
                        }
                        if (getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                            pendingPermissions.add(Manifest.permission.READ_CALL_LOG);
                        }

                        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                            pendingPermissions.add(Manifest.permission.WRITE_CALL_LOG);
                        }
                    }
                    if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        pendingPermissions.add(Manifest.permission.CALL_PHONE);
                    }
                    if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        pendingPermissions.add(Manifest.permission.READ_CONTACTS);
                    }

                    if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        pendingPermissions.add(Manifest.permission.READ_PHONE_STATE);
                    }
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        pendingPermissions.add(Manifest.permission.CAMERA);
                    }
                    // Requests only when something is missing; code 0x5f lets the activity's
                    // result handler tell this batch apart from the single-group requests.
                    if (pendingPermissions.size() > 0) {
                        getActivity().requestPermissions((String[]) pendingPermissions.toArray(new String[0]), 0x5f);
                    }
                    break;
                case R.id.btn__welcome_sms:
                    // Each single-group button starts from a new list, so only its own group is
                    // requested and not entries left from an earlier check.
                    pendingPermissions=new ArrayList();
                    if ("gplay".equals("community")) {


                        if (getActivity().checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                            pendingPermissions.add(Manifest.permission.RECEIVE_SMS);
                        }
                        if (getActivity().checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                            pendingPermissions.add(Manifest.permission.READ_SMS);
                        }

                    }
                    if (pendingPermissions.size()>0){
                    // All single-group buttons share code 0x60, so the code alone does not say
                    // which card was tapped; the permission names returned with the result do.
                    getActivity().requestPermissions((String[]) pendingPermissions.toArray(new String[0]),0x60);}
                    break;
                case R.id.btn__welcome_call:
                    pendingPermissions=new ArrayList();
                    if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        pendingPermissions.add(Manifest.permission.CALL_PHONE);
                    }
                    if ("gplay".equals("community")) {

                        if (getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                            pendingPermissions.add(Manifest.permission.READ_CALL_LOG);
                        }

                        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                            pendingPermissions.add(Manifest.permission.WRITE_CALL_LOG);
                        }
                    }

                    if (pendingPermissions.size()>0) {
                        getActivity().requestPermissions((String[]) pendingPermissions.toArray(new String[0]), 0x60);
                    }
                    break;
                case R.id.btn__welcome_storage:
                    pendingPermissions=new ArrayList();
                    // If storage is already granted the list stays empty and no dialog appears.
                    if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (pendingPermissions.size()>0){
                    getActivity().requestPermissions((String[]) pendingPermissions.toArray(new String[0]),0x60);
                    }
                    break;
                case R.id.btn__welcome_contact:
                    pendingPermissions=new ArrayList();
                    if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        pendingPermissions.add(Manifest.permission.READ_CONTACTS);
                    }
                    if (pendingPermissions.size()>0) {
                        getActivity().requestPermissions((String[]) pendingPermissions.toArray(new String[0]), 0x60);
                    }
                    break;
                case R.id.btn__welcome_camara:
                    pendingPermissions=new ArrayList();
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        pendingPermissions.add(Manifest.permission.CAMERA);
                    }
                    if (pendingPermissions.size()>0){
                    getActivity().requestPermissions((String[]) pendingPermissions.toArray(new String[0]),0x60);}
                    break;
                case R.id.btn__welcome_superposicion:
                    // The overlay setting is handed to the host activity with 7652 as the request
                    // code; in any other host the tap does nothing.
                    if(getActivity() instanceof WelcomeActivity){
                        ((WelcomeActivity)getActivity()).startOverlayPermission(7652);
                    }
                   break;
            }
        }
    }


}
