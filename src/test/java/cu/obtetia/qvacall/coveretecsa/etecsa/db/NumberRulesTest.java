package cu.obtetia.qvacall.coveretecsa.etecsa.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.MovilPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;

/** The number rules that directory lookups rest on: province codes, fixed and mobile forms. */
@RunWith(RobolectricTestRunner.class)
public class NumberRulesTest {

    @Test
    public void provinceCodesAndNumberForms() {
        assertEquals("Villa Clara", PhoneNumbers.getProvinceName("42"));
        assertEquals("La Habana", PhoneNumbers.getProvinceName("7"));
        assertEquals("42", PhoneNumbers.getProvinceCode("Villa Clara"));
        assertEquals("41", PhoneNumbers.getProvinceCode("Sancti Spíritus"));
        assertEquals("42", PhoneNumbers.extractAreaCode("+5342212345"));
        assertEquals("7", PhoneNumbers.extractAreaCode("5378301234"));
        assertEquals("43", PhoneNumbers.extractAreaCode("43212345"));

        assertEquals("58765432", PhoneNumbers.normalizeNumber("+53 5876-5432"));
        assertEquals("58765432", PhoneNumbers.normalizeNumber("005358765432"));
        assertEquals("212345", PhoneNumbers.normalizeNumber("+5342212345"));
        assertEquals("42212345", PhoneNumbers.toLocalNumber("+5342212345"));
        assertEquals("52345678", PhoneNumbers.toLocalNumber("+99535234567812"));
        assertTrue(PhoneNumbers.isMobile("+5358765432"));
        assertTrue(PhoneNumbers.isMobile("058765432"));
        assertFalse(PhoneNumbers.isMobile("78301234"));
        assertEquals("+5342212345", PhoneNumbers.formatWithAreaCode("212345", 42));
        assertEquals("+5378301234", PhoneNumbers.formatWithAreaCode("8301234", 7));
        assertEquals("+5358765432", PhoneNumbers.formatWithCountryCode("58765432", 0));
    }

    @Test
    public void lookupPicksTheTableByKindAndTheRowByProvince() {
        Application app = RuntimeEnvironment.getApplication();
        Directory.install(app);

        assertEquals("Farmacia Central", PhoneRegistry.searchNumber(app, "+5342212345", false).getName());
        assertEquals("Panaderia El Sol", PhoneRegistry.searchNumber(app, "43212345", false).getName());
        PhoneRegistry havana = PhoneRegistry.searchNumber(app, "78301234", false);
        assertEquals("Bodega La Esquina", havana.getName());
        assertEquals("+5378301234", havana.getNumber());
        PhoneRegistry mobile = PhoneRegistry.searchNumber(app, "+5358765432", false);
        assertTrue(mobile instanceof MovilPhoneRegistry);
        assertEquals("90020254321", ((MovilPhoneRegistry) mobile).getIdentification());
        assertEquals("+5358765432", mobile.getNumber());
        assertEquals(2, PhoneRegistry.searchNumber(app, "212345", false).getAllFind().size()); // no province: both candidates
        assertNull(PhoneRegistry.searchNumber(app, "51111111", false));
    }
}
