package app.api.request;

/**
 * Process-wide helper for API requests, created on first use.
 */
public final class ApiHelper {

    private static volatile ApiHelper instance;

    private ApiHelper() {
    }

    public static ApiHelper getInstance() {
        if (instance == null) {
            synchronized (ApiHelper.class) {
                if (instance == null) {
                    instance = new ApiHelper();
                }
            }
        }
        return instance;
    }
}
