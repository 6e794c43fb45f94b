package app.config;

public class ApiConfig {

    public static ApiConfig instance = null;
    public String baseUrl;

    public ApiConfig() {
        baseUrl = "https://api-host.example/";
    }

    public static ApiConfig getInstance() {
        if (instance == null) {
            instance = new ApiConfig();
        }
        return instance;
    }
}
