/*
 * Supplies the endpoint addresses through one lazily created shared instance, which getInstance
 * builds on its first call and returns on every later call.
 */
package app.config;

public class ApiConfig {

    public static ApiConfig instance = null;
    public String baseUrl;
    // Where the splash asks whether the portal is up and which version is current
    public String statusUrl;

    public ApiConfig() {
        // The trailing slash lets Retrofit resolve the services' relative paths against this base.
        baseUrl = "https://api-host.example/";
        statusUrl = "https://app-status.vendor.example/?os=android";
    }

    public static ApiConfig getInstance() {
        if (instance == null) {
            instance = new ApiConfig();
        }
        return instance;
    }
}
