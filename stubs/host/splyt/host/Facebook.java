package splyt.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.facebook.internal.WebDialog;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import splyt.standin.SplytStandInServer;

/**
 * Stands in for Facebook as the phone reaches it (its login and Graph API can't be had here), for the Facebook user
 * signed in on the phone, whom a test or the start command names. Its site runs on 127.0.0.1 and the phone's https
 * requests to facebook.com go there: the login dialog's page answers as Facebook's does, redirecting to
 * {@code fbconnect://success#access_token=…} with a token the stand-in server issued for that user (the SDK's web
 * login, a WebView that loads nothing here, is handed that redirect); the Graph API answers {@code /me} (the fields
 * asked, the picture's URL) and the user's picture (a PNG of a colour computed from the id) for the user the token
 * stands for.
 */
public final class Facebook {

    private static SplytStandInServer server;
    private static JsonObject user;
    private static HttpServer site;

    private Facebook() {
    }

    /** The Facebook user signed in on the phone: "first name:last name:email"; the id is computed from the email. */
    public static void signedIn(SplytStandInServer standIn, String person) throws IOException {
        String[] names = person.split(":");
        server = standIn;
        user = new JsonObject();
        user.addProperty("id", "10" + Long.toString(Math.abs((long) names[2].hashCode()) % 10_000_000_000_000L));
        user.addProperty("first_name", names[0]);
        user.addProperty("last_name", names[1]);
        user.addProperty("name", names[0] + " " + names[1]);
        user.addProperty("email", names[2]);
        if (site == null) {
            site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            site.createContext("/", Facebook::answer);
            site.start();
            URL phone = new URL("https://facebook.com/"); // the phone's own https, for the other sites
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!url.getHost().endsWith("facebook.com")) {
                        return new URL(phone, url.toExternalForm()).openConnection();
                    }
                    URLConnection connection = new URL(site(url.getFile())).openConnection();
                    connection.setDoOutput(true); // the SDK streams its GETs, which the JDK (not Android) sends as POSTs
                    return connection;
                }
            });
        }
    }

    /** The SDK's login dialog, if it shows for a signed-in user: its page is loaded and its redirect handed to the dialog. */
    static void answerLogin() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (user == null || !(dialog instanceof WebDialog) || !dialog.isShowing()) {
            return;
        }
        WebView page = ReflectionHelpers.callInstanceMethod(dialog, "getWebView");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
            connection.setInstanceFollowRedirects(false);
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, connection.getHeaderField("Location"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String site(String file) {
        return "http://127.0.0.1:" + site.getAddress().getPort() + file;
    }

    /** Facebook's site: the login dialog's page, the Graph API's {@code /me} and the users' pictures. */
    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/v[0-9.]+/", "/");
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            query.put(pair.replaceFirst("=.*", ""), URLDecoder.decode(pair.replaceFirst("^[^=]*=?", ""), StandardCharsets.UTF_8));
        }
        JsonObject who = server.facebookUser(query.get("access_token"));
        int status = 200;
        byte[] body;
        if (path.equals("/dialog/oauth")) {
            String payload = "{\"algorithm\":\"HMAC-SHA256\",\"user_id\":\"" + user.get("id").getAsString() + "\"}";
            // The signed request's first part is fixed text, where Facebook's is an HMAC-SHA256
            // signature of the payload.
            exchange.getResponseHeaders().add("Location", query.get("redirect_uri") + "#access_token="
                    + server.facebookToken(user) + "&expires_in=5184000&granted_scopes="
                    + URLEncoder.encode(query.get("scope"), StandardCharsets.UTF_8) + "&signed_request=stand-in."
                    + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8)));
            status = 302;
            body = new byte[0];
        } else if (path.matches("/[0-9]+/picture")) {
            BufferedImage picture = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 200 * 200; i++) {
                // Each picture is one solid colour from the path's hash, unlike Facebook, which
                // serves the user's photo.
                picture.setRGB(i % 200, i / 200, new Color(path.hashCode()).getRGB());
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            body = png.toByteArray();
        } else if (path.equals("/me") && who != null) {
            JsonObject me = new JsonObject();
            me.add("id", who.get("id"));
            // Without a fields parameter only the id comes back, where Facebook's /me also gives
            // the name; nested field options are cut off and ignored.
            for (String field : String.valueOf(query.get("fields")).split(",")) {
                String name = field.replaceFirst("\\..*", "");
                if (name.equals("picture")) {
                    JsonObject data = new JsonObject();
                    data.addProperty("url", site("/" + who.get("id").getAsString() + "/picture"));
                    data.addProperty("width", 200);
                    data.addProperty("height", 200);
                    data.addProperty("is_silhouette", false);
                    JsonObject picture = new JsonObject();
                    picture.add("data", data);
                    me.add("picture", picture);
                } else if (who.has(name)) {
                    me.add(name, who.get(name));
                }
            }
            body = me.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            status = 400;
            boolean me = path.equals("/me");
            body = ("{\"error\":{\"message\":\"" + (me ? "Invalid OAuth access token." : "Unsupported request: " + path)
                    + "\",\"type\":\"OAuthException\",\"code\":" + (me ? 190 : 100) + "}}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
