/*
 * Holds the build type used by default, set to USER.
 */
package app.databinding;

import e.a.a.a.config.AppConfig;

public final class Defaults {

    public static final AppConfig.BuildType defaultUserType = AppConfig.BuildType.USER;

}
