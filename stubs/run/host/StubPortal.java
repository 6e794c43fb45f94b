/*
 * Stand-in for the portal's server, which can't be had here. On 127.0.0.1 it answers
 * - the status request (/): the "version" and "app" blocks of its data file, with its own address as app.url;
 * - api/user_signin.php: checks the username and PIN against the data file's users; an unknown user,
 *   a blocked one and a wrong PIN each get their own answer, a good login a new token and the web app's URL;
 * - api/registerfcmtoken.php: records the push token of the user whose login token comes as WebToken.
 * The data file is read for each request, so a change to it counts at once.
 */
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StubPortal extends Dispatcher {

    public final MockWebServer server = new MockWebServer();
    public final File dataFile;
    /** login token -> username */
    public final Map<String, String> loginTokens = new ConcurrentHashMap<>();
    /** username -> the last TokenRequest registered for that user */
    public final Map<String, JsonObject> pushTokens = new ConcurrentHashMap<>();

    public StubPortal(File dataFile) {
        this.dataFile = dataFile;
    }

    /** Starts the server and answers its address */
    public String start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server.url("/").toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try (Reader reader = new FileReader(dataFile)) {
            JsonObject data = new JsonParser().parse(reader).getAsJsonObject();
            switch (request.getRequestUrl().encodedPath()) {
                case "/":
                    return status(data);
                case "/api/user_signin.php":
                    return signIn(data, body(request));
                case "/api/registerfcmtoken.php":
                    return registerToken(request.getHeader("WebToken"), body(request));
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse status(JsonObject data) {
        JsonObject app = data.getAsJsonObject("app").deepCopy();
        app.addProperty("url", server.url("/").toString());
        JsonObject answer = new JsonObject();
        answer.add("version", data.get("version"));
        answer.add("app", app);
        return json(200, answer);
    }

    private MockResponse signIn(JsonObject data, JsonObject request) {
        String username = request.has("username") ? request.get("username").getAsString() : "";
        JsonObject user = data.getAsJsonObject("users").getAsJsonObject(username);
        JsonObject answer = new JsonObject();
        answer.addProperty("isSuccess", false);
        if (user == null) {
            answer.addProperty("message", "Onbekende gebruikersnaam.");
            return json(401, answer);
        }
        if (user.has("blocked") && user.get("blocked").getAsBoolean()) {
            answer.addProperty("userBlocked", true);
            answer.addProperty("message", "Je account is geblokkeerd. Neem contact op met de beheerder.");
        } else if (!user.get("pin").getAsString().equals(request.has("password") ? request.get("password").getAsString() : "")) {
            answer.addProperty("message", "De pincode is onjuist.");
        } else {
            String token = UUID.randomUUID().toString();
            loginTokens.put(token, username);
            answer.addProperty("isSuccess", true);
            answer.addProperty("message", "Welkom");
            answer.addProperty("token", token);
            answer.addProperty("webUrl", server.url("/app/").toString());
        }
        return json(200, answer);
    }

    private MockResponse registerToken(String webToken, JsonObject request) {
        String username = webToken == null ? null : loginTokens.get(webToken);
        JsonObject answer = new JsonObject();
        if (username == null) {
            answer.addProperty("message", "Onbekende WebToken.");
            return json(401, answer);
        }
        pushTokens.put(username, request);
        answer.addProperty("message", "Token opgeslagen.");
        return json(200, answer);
    }

    private static JsonObject body(RecordedRequest request) {
        return new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
    }

    private static MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
