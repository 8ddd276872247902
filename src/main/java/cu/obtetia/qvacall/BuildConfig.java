package cu.obtetia.qvacall;

/** Build constants, as the Android build makes them for this app's "gplay" flavour. */
public final class BuildConfig {
    public static final String FLAVOR = "gplay";
}
