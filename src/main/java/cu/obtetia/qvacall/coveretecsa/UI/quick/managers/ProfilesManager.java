/*
 * Keeps a list of Profile objects in static state and persists it as Gson JSON under the key
 * "profiles" in the private preferences file "profiles_info". init must run before any other
 * method, since getProfiles and save read sharedPreferences, which is null until then. getProfiles
 * loads the list once and caches it, so callers change the cached list and then call save to write
 * it back. When nothing is stored yet, one default profile is built and saved at once.
 */
package cu.obtetia.qvacall.coveretecsa.UI.quick.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import cu.obtetia.qvacall.coveretecsa.UI.quick.Profile;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;

import java.util.ArrayList;
import java.util.List;

public class ProfilesManager {


    /**
     * All state is static, so one list is shared across the whole process.
     */
    static SharedPreferences sharedPreferences;
    static Context mContext;
    static List<Profile> profiles;
    static Gson gson = new Gson();

    public static void init(Context context) {

        mContext = context;
        sharedPreferences = mContext.getSharedPreferences("profiles_info",
                Context.MODE_PRIVATE);
    }

    /**
     * Returns the first profile; the default list holds exactly one.
     */
    public static Profile getSelectProfile() {
        return getProfiles().get(0);
    }

    public static List<Profile> getProfiles() {
        // The list is read from preferences only on the first call; later calls return the same
        // cached list.
        if (profiles == null) {
            if (sharedPreferences.contains("profiles")) {
                profiles = load();
            } else {
                profiles = getDefaultProfiles();
                save();
            }
        }
        return profiles;
    }

    /**
     * Reads the JSON wrapper object and unwraps its list; returns null when the key is missing.
     */
    private static List<Profile> load() {
        String jsondata = sharedPreferences.getString("profiles", null);
        ProfileData data;
        if (jsondata != null) {
            data = gson.fromJson(jsondata, ProfileData.class);
            return data.getProfilesData();
        } else {
            return null;
        }
    }

    /**
     * Serializes the current cached list; commit writes synchronously before returning.
     */
    public static void save() {

        ProfileData data = new ProfileData();
        data.setProfilesData(profiles);
        String json = gson.toJson(data);
        sharedPreferences.edit()
                .putString("profiles", json)
                .commit();
    }

    /**
     * Builds a new list with one profile whose fourteen functions appear in the order added here.
     */
    public static List<Profile> getDefaultProfiles() {
        List<Profile> out = new ArrayList<>();

        Profile profile = new Profile();
        profile.setFunctions(new ArrayList<QuickModel>());
        profile.getFunctions().add(QuickModel.PAQUETESINTERNET);
        profile.getFunctions().add(QuickModel.PLANESETECSA);
        profile.getFunctions().add(QuickModel.MICUBACEL);
        profile.getFunctions().add(QuickModel.WIFI);
        profile.getFunctions().add(QuickModel.MAIL);
        profile.getFunctions().add(QuickModel.STAT);
        profile.getFunctions().add(QuickModel.PRIVATE);
        profile.getFunctions().add(QuickModel.SALDO);
        profile.getFunctions().add(QuickModel.RECHARGE);
        profile.getFunctions().add(QuickModel.TRANSFER);
        profile.getFunctions().add(QuickModel.BLOQUEOLLAMADAS);
        profile.getFunctions().add(QuickModel.CALL);
        profile.getFunctions().add(QuickModel.BIRSTDAY);
        profile.getFunctions().add(QuickModel.TERCEROS);

        out.add(profile);
        return out;
    }

    /**
     * Wrapper so the list is stored as a JSON object with a single profilesData field, and Gson
     * can read it back into a typed list.
     */
    static class ProfileData {
        private List<Profile> profilesData;

        public List<Profile> getProfilesData() {
            return profilesData;
        }

        public void setProfilesData(List<Profile> data) {
            profilesData = data;
        }
    }
}
