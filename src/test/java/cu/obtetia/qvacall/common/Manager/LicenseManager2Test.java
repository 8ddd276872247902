package cu.obtetia.qvacall.common.Manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseManager2Test {

    @Test
    public void unlicensedInstallAndMadeUpCodeAreRefused() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertFalse(LicenseManager2.isLicensed(ctx));
        assertNull(LicenseManager2.getLicenseStatus(ctx));

        String code = "0123456789ABCDEF";
        assertFalse(LicenseManager2.isValidLicense(ctx, code));
        LicenseManager2.saveLicense(ctx, "qvacal", code);
        assertFalse(LicenseManager2.isLicensed(ctx));
        assertFalse(LicenseManager2.hasFullLicense(ctx));
        assertNull(LicenseManager2.buildLicenseRequest(ctx, "qvacall", "qvacall", false));
    }
}
