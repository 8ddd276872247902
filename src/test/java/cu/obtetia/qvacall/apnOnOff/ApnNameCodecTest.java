package cu.obtetia.qvacall.apnOnOff;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApnNameCodecTest {

    @Test
    public void apnNameGetsAndLosesTheSuffix() {
        String encoded = ApnNameCodec.encode("nauta");
        assertEquals("nautaapndroid", encoded);
        assertEquals("nauta", ApnNameCodec.decode(encoded));
        assertEquals(ApnNameCodec.APN_POSTFIX, ApnNameCodec.encode(null));
    }
}
