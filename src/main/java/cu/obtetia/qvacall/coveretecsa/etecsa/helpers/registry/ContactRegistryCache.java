/*
 * Caches contact registries in a static map keyed by phone number; the first entry stored for a
 * key is kept and later ones are ignored. lookup answers the customer service numbers with a new,
 * uncached registry, then checks the map by normalized number.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;

import java.util.HashMap;
import java.util.Map;

public class ContactRegistryCache {
    private static Map<String, ContactPhoneRegistry> registries = new HashMap<String, ContactPhoneRegistry>();

    /**
     * The key is stored as given, so lookup finds it only when it equals the normalized form of
     * the queried number.
     */
    public static void cacheKeyed(String key, ContactPhoneRegistry reg) {
        if (!registries.containsKey(key)) registries.put(key, reg);
    }

    public static void cache(ContactPhoneRegistry reg) {
        if (!registries.containsKey(PhoneNumbers.normalizeNumber(reg.getNumber())))
            registries.put(PhoneNumbers.normalizeNumber(reg.getNumber()), reg);
    }

    public static ContactPhoneRegistry lookup(String number) {
        if (number == null) return null;
        String mrc = Preferences.marcadoNumber();
        // The prefix is "*+" only when the dialing preference is "2"; any other value, including
        // "1", uses "*".
        if (number.equals(((mrc.equals("1") || !mrc.equals("2")) ? "*" : "*+") + "2266")) {
            ContactPhoneRegistry reg = new ContactPhoneRegistry();
            reg.setName("Atención al Cliente");
            reg.setNumber(number);
            return reg;
        }
        if (number.equals(((mrc.equals("1") || !mrc.equals("2")) ? "*" : "*+") + "666")) {
            ContactPhoneRegistry reg = new ContactPhoneRegistry();
            reg.setName("Atención al Cliente");
            reg.setNumber(number);
            return reg;
        }
        if (registries.containsKey(PhoneNumbers.normalizeNumber(number)))
            return registries.get(PhoneNumbers.normalizeNumber(number));
        else return null;
    }
}
