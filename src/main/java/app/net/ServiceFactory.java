/*
 * Builds the shared Gson and Retrofit setup used for every API call and creates service
 * implementations on demand. The static block configures parsing, the base URL and main-thread
 * callbacks. createService adds interceptors to a shared OkHttp builder once, attaches the
 * resulting client and rebuilds the shared retrofit, which LoginRequestHelper also uses to convert
 * error bodies.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;

import app.config.ApiConfig;
import app.config.DebugFlags;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Class to generate API calling services
 */

public class ServiceFactory {

    public static final Gson gson;
    public static Retrofit.Builder retrofitBuilder;
    public static Retrofit retrofit;
    public static HttpLoggingInterceptor loggingInterceptor;
    public static okhttp3.OkHttpClient.Builder clientBuilder;
    public static Interceptor passThroughInterceptor;

    // Reads numbers as ints: empty strings become null, unparsable values become 0
    public static TypeAdapter<Number> intAdapter = new TypeAdapter<Number>() {
        @Override
        public void write(JsonWriter out, Number number) throws IOException {
            out.value(number);
        }

        @Override
        public Number read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            try {
                String result = jsonReader.nextString();
                if ("".equals(result)) {
                    return null;
                }
                double d = Double.parseDouble(result);
                return (int) d;
            } catch (NumberFormatException nfe) {
                return 0;
            }
        }
    };

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lenient mode accepts malformed JSON, such as unquoted names, instead of failing the
        // response.
        gsonBuilder.setLenient();
        // It is registered for both the primitive and the boxed type so that every int field
        // passes through intAdapter.
        gsonBuilder.registerTypeAdapter(int.class, intAdapter);
        gsonBuilder.registerTypeAdapter(Integer.class, intAdapter);

        gson = gsonBuilder.create();

        retrofitBuilder = new Retrofit.Builder();
        // The base URL is read once at class load, so later changes to ApiConfig.baseUrl do not
        // reach this builder.
        retrofitBuilder.baseUrl(ApiConfig.getInstance().baseUrl);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        // Callbacks run on the main thread, where the screens they update live
        retrofitBuilder.callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command));
        retrofit = retrofitBuilder.build();

        loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Both connecting and reading wait up to 100 seconds before the call fails.
        clientBuilder = new okhttp3.OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS);

        passThroughInterceptor = chain -> {
            Request request = chain.request();
            return chain.proceed(request);
        };
    }

    public static <T> T createService(Class<T> serviceClass) {
        List<Interceptor> interceptors = clientBuilder.interceptors();
        // clientBuilder is shared across calls, so the contains checks keep repeated createService
        // calls from stacking duplicate interceptors.
        if (DebugFlags.DEBUG && !interceptors.contains(loggingInterceptor)) {
            clientBuilder.addInterceptor(loggingInterceptor);
        }

        if (!interceptors.contains(passThroughInterceptor)) {
            clientBuilder.addInterceptor(passThroughInterceptor);
        }

        retrofitBuilder.client(clientBuilder.build());
        // Rebuilding replaces the static retrofit, so from the first createService onward it
        // carries the configured client.
        retrofit = retrofitBuilder.build();

        return retrofit.create(serviceClass);
    }
}
