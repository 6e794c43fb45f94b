/*
 * Declares the Retrofit endpoints for signing in and registering a push token, relative to the
 * configured base URL; ServiceFactory.createService turns it into an implementation.
 */
package app.net;

import com.melvadex.mijngbs.helpers.models.TokenRequest;
import com.melvadex.mijngbs.helpers.models.TokenResponse;
import com.melvadex.mijngbs.login.models.LoginRequest;
import com.melvadex.mijngbs.login.models.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiService {

    @Headers("No-Authentication: true")
    @POST("api/user_signin.php")
    Call<LoginResponse> signIn(@Body LoginRequest request);

    /**
     * The push token goes in the WebToken header and the request object is sent as the JSON body.
     */
    @Headers("Content-Type: application/json")
    @POST("api/registerfcmtoken.php ")
    Call<TokenResponse> registerFcmToken(@Header("WebToken") String token, @Body TokenRequest request);
}
