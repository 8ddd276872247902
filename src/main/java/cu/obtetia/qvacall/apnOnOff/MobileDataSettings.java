package cu.obtetia.qvacall.apnOnOff;

import android.content.ContentResolver;

import com.obtetia.mobiledata.ContentResolverSettings;

/**
 * The mobile data flag kept in the APN table: ApnNameCodec's postfix on an APN's apn and type
 * makes it unusable, so data is off (0) while the APNs carry it and on (1) otherwise. The
 * mobiledata library's ContentResolverSettings reads and writes it (its suffix is the same).
 */
class MobileDataSettings {

    private final ContentResolverSettings settings;

    MobileDataSettings(ContentResolver resolver) {
        settings = new ContentResolverSettings(resolver);
    }

    int getValue() {
        return settings.getMobileDataValue();
    }

    /** 1 decodes the APNs that carry the postfix, any other value encodes the others. */
    void setValue(int value) {
        settings.setMobileDataValue(value);
    }
}
