package app.config;

/**
 * Build-time switches of this app build.
 */
public final class BuildConfigFlags {

    /** This build targets phones, so telephony services may be asked for. */
    public static final boolean hasTelephony = true;

    private BuildConfigFlags() {
    }
}
