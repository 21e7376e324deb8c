package app.cloud.mobile.base.core.config;

/**
 * Base of the app's configuration class (e.a.a.a.config.AppConfig), which holds the build type
 * and the server addresses as statics.
 */
public abstract class BaseConfig {

    protected BaseConfig() {
    }
}
