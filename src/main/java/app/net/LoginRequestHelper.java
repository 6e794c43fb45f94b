/*
 * Runs a login call asynchronously and routes its outcome to one static listener. A successful
 * body goes to handleLoginResponse. An error body parsed as LoginResponse, a parse failure's
 * message or a transport failure's message goes to handleLoginError. The listener is stored before
 * enqueueing and cleared after every outcome, so it holds only the caller of the latest
 * enqueueLogin.
 */
package app.net;

import com.google.gson.JsonParseException;
import com.melvadex.mijngbs.login.models.LoginResponse;

import app.common.core.util.AppLogger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

import java.io.IOException;
import java.lang.annotation.Annotation;

public class LoginRequestHelper {
    /**
     * Listener to notify about request results
     */
    public static LoginListener listener = null;

    /**
     * @return Listener to notify about the requests results.
     */
    public static LoginListener getListener() {
        return listener;
    }

    /**
     * Standard enqueuing and results redirection
     *
     * @param call         request to enqueue
     * @param callListener listener notified of the result
     */
    public static void enqueueLogin(Call call, final LoginListener callListener) {
        listener = callListener;
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                AppLogger.log("response", response.body() + " ");
                // A body is required as well as a 2xx status; a response with neither a body nor
                // an error body notifies nobody but still clears the listener.
                if (response.body() != null && response.isSuccessful()) {
                    if (getListener() != null) {
                        getListener().handleLoginResponse(response.body());
                    }
                } else if (response.errorBody() != null) {
                    // Parse the error body as a login response
                    Converter<ResponseBody, LoginResponse> converter = ServiceFactory.retrofit.responseBodyConverter(LoginResponse.class, new Annotation[0]);
                    try {
                        LoginResponse apiError = converter.convert(response.errorBody());
                        getListener().handleLoginError(apiError);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        // Here the error data is a String rather than a LoginResponse, so
                        // listeners must check its type.
                        getListener().handleLoginError(e.getMessage());
                    }
                }
                listener = null;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.log("error", t.getMessage() + " ");
                getListener().handleLoginError(t.getMessage());
                listener = null;
            }
        });
    }

    /**
     * Interface for listening to requests results
     */
    public interface LoginListener {
        void handleLoginResponse(Object response);

        void handleLoginError(Object errorData);
    }
}
