/*
 * Runs the library's WebSocketClient against SplytStandInServer, a local server opened on a free
 * port before each test and stopped after it. Each request goes through Call, an ApiRequest whose
 * callbacks fill an Outcome delegate, and send blocks by running the main looper until that
 * outcome is done. The tests cover a plain answer, error answers that reach the delegate, a push
 * from the server to a registered listener, and sign-in encrypted with a key from an ECDH
 * exchange. connect keeps every client it makes so that stopServer can disable them all.
 */
package com.zalretro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zalretro.network.c.Parameters;
import com.zalretro.network.c.RequestHandler;
import com.zalretro.network.e.Algorithm;
import com.zalretro.network.e.Base64Coder;
import com.zalretro.network.e.PkCryptCoder;
import com.zalretro.network.exception.NetworkException;
import com.zalretro.network.exception.ResponseErrorException;
import com.zalretro.network.i.ApiRequest;
import com.zalretro.network.i.Response;

import io.secure.crypto.ecdh.SharedKeyCrypto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import splyt.standin.SplytStandInServer;

/** The app's WebSocket client talking to the stand-in backend: answers, error answers, pushes, encrypted requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebSocketClientTest {

  private SplytStandInServer server;
  private final List<WebSocketClient> clients = new ArrayList<>();

  @Before
  public void startServer() throws Exception {
    // Port 0 makes the server take any free port, which connect reads back through getPort.
    server = SplytStandInServer.open(0);
  }

  @After
  public void stopServer() throws Exception {
    // Every client made by connect is disabled before the server stops.
    for (WebSocketClient client : clients) {
      client.disableConnection(true);
    }
    server.stop(1000);
  }

  @Test
  public void requestIsAnswered() throws Exception {
    // A passenger.config request on a new connection is answered with a config and a hash and no
    // error.
    Call config = send(connect(""), "passenger.config", new Params());

    assertNull(config.getDelegate().error);
    assertNotNull(config.getDelegate().data.config);
    assertNotNull(config.getDelegate().data.hash);
  }

  @Test
  public void errorAnswersReachTheRequestsDelegate() throws Exception {
    WebSocketClient client = connect("");

    // Both requests go over the same connection: the unknown method is answered with error group
    // 404, passenger.me before any sign-in with group 401.
    Call unknown = send(client, "passenger.no-such-method", new Params());
    Call me = send(client, "passenger.me", new Params());

    assertEquals(404, errorOf(unknown).getErrorGroup());
    // The 401 answer goes through onNotAuthorizedException, so notAuthorized is set as well as the
    // error.
    assertTrue(me.getDelegate().notAuthorized);
    assertEquals(401, errorOf(me).getErrorGroup());
  }

  @Test
  public void pushReachesTheRegisteredListener() throws Exception {
    WebSocketClient first = connect("");
    // The token from sign-up on the first connection becomes the second connection's
    // x-access-token header, so passenger.me there returns the new account.
    String token = send(first, "passenger.sign-up", Params.account("ana@example.com", "pw-1")).getDelegate().data.accessToken;
    WebSocketClient second = connect(token);
    final List<ErrorResponse> pushes = new ArrayList<>();
    // The handler takes system.error pushes, reads their data as ErrorResponse through
    // getParametersType, and adds each one to pushes.
    second.addRequestListener(new RequestHandler<ErrorResponse>(RuntimeEnvironment.getApplication(), "system.error",
        new com.zalretro.network.c.RequestListener<ErrorResponse>() {
          @Override
          public void onRequestReceived(ErrorResponse data) {
            pushes.add(data);
          }
        }) {
      @Override
      public Type getParametersType() {
        return ErrorResponse.class;
      }
    });
    assertEquals("ana@example.com", send(second, "passenger.me", new Params()).getDelegate().data.user.get("email").getAsString());

    // Signing out on the first connection leads the server to push a system.error to the second
    // one; await runs the main looper until the listener has added it.
    send(first, "passenger.sign-out", new Params());
    await(() -> !pushes.isEmpty());

    assertEquals(401, pushes.get(0).getErrorGroup());
  }

  @Test
  public void encryptedSignInAfterKeyExchange() throws Exception {
    WebSocketClient client = connect("");
    // Each sign-up or sign-in here runs its own key exchange first and is encrypted with the key
    // it gives.
    send(client, "passenger.sign-up", Params.account("bob@example.com", "right"), exchangeKeys(client));

    Call wrong = send(client, "passenger.sign-in", Params.account("bob@example.com", "wrong"), exchangeKeys(client));
    // A 16-byte key that came from no exchange: the server cannot read the request and answers
    // with error group 400.
    Call unreadable = send(client, "passenger.sign-in", Params.account("bob@example.com", "right"), new byte[16]);
    Call right = send(client, "passenger.sign-in", Params.account("bob@example.com", "right"), exchangeKeys(client));

    // The wrong password is answered with error 1002, and unlike passenger.me before sign-in it
    // does not set notAuthorized.
    assertEquals(1002, errorOf(wrong).getErrorNumber());
    assertEquals(400, errorOf(unreadable).getErrorGroup());
    assertEquals(false, wrong.getDelegate().notAuthorized);
    assertNotNull(right.getDelegate().data.accessToken);
    // After the right sign-in the same connection is signed in, and passenger.me returns the
    // signed-up email.
    assertEquals("bob@example.com", send(client, "passenger.me", new Params()).getDelegate().data.user.get("email").getAsString());
  }

  /** The ECDH exchange as the app runs it; returns the shared key. */
  private static byte[] exchangeKeys(WebSocketClient client) throws Exception {
    // The curve name and public key of a new key pair go to passenger.ecdh-exchange without
    // coding, and the server's public key in the answer gives the shared secret.
    SharedKeyCrypto crypto = SharedKeyCrypto.newInstance();
    SharedKeyCrypto.KeyInfo keyInfo = crypto.generateKeyInfo();
    Params params = new Params();
    params.curveName = keyInfo.getCurveName();
    params.publicKey = keyInfo.getKey();
    return crypto.computeSharedSecret(send(client, "passenger.ecdh-exchange", params).getDelegate().data.publicKey);
  }

  private WebSocketClient connect(final String accessToken) {
    // Each connection gets its own config with the server's port, the splyt-protocol subprotocol
    // and a header provider sending the given token, and NetworkRegistry is initialized with it
    // before the client is made.
    NetworkConfig config = new NetworkConfig("ws://127.0.0.1:" + server.getPort() + "/");
    config.setProtocol("splyt-protocol");
    config.setHeaderProvider(() -> Collections.singletonMap("x-access-token", accessToken));
    NetworkRegistry.initialize(config);
    WebSocketClient client = NetworkFactory.create(config);
    clients.add(client);
    client.enableConnection();
    return client;
  }

  /** Sends a request, encrypted with the shared key if one is given, and waits for its outcome. */
  private static Call send(WebSocketClient client, String method, Params params, byte[]... sharedKey) throws Exception {
    final Call call = new Call(method, params);
    // With a key, the data is coded with pkcrypt AES-128-GCM and then base64, and the coder's key
    // source returns that key; without one the encoding stays as ApiRequest sets it.
    if (sharedKey.length > 0) {
      call.setEncoding(Arrays.asList(PkCryptCoder.create(Algorithm.AES_128_GCM), Base64Coder.create()));
      call.registerCoder(new PkCryptCoder((coder, options) -> sharedKey[0]));
    }
    client.sendRequest(call);
    // sendRequest returns before the answer arrives; the wait ends when a callback sets done.
    await(() -> call.getDelegate().done);
    return call;
  }

  private static ErrorResponse errorOf(Call call) {
    return ((ResponseErrorException) call.getDelegate().error).getErrorResponse();
  }

  /** Runs the main looper (ApiRequest posts its callbacks there) until done, for 10 s at most. */
  private static void await(BooleanSupplier done) throws InterruptedException {
    // Each round idles the main looper and sleeps 10 ms so the socket can deliver; once 10 s pass
    // without done, the assertTrue fails the test.
    long deadline = System.currentTimeMillis() + 10_000;
    while (!done.getAsBoolean()) {
      assertTrue("no answer within 10 s", System.currentTimeMillis() < deadline);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /**
   * One parameter class serves every method; the fields a method does not use stay null.
   */
  static class Params extends Parameters {
    @SerializedName("email") String email;
    @SerializedName("password") String password;
    @SerializedName("curve_name") String curveName;
    @SerializedName("public_key") String publicKey;

    static Params account(String email, String password) {
      Params params = new Params();
      params.email = email;
      params.password = password;
      return params;
    }
  }

  /**
   * One answer class for every method; only the fields present in an answer get filled.
   */
  static class Data implements com.zalretro.network.c.Response {
    @SerializedName("access_token") String accessToken;
    @SerializedName("public_key") String publicKey;
    JsonObject user;
    JsonObject config;
    String hash;
  }

  static class Outcome extends com.zalretro.network.c.Message {
    /**
     * done is written by the callbacks and polled by await; volatile makes each write visible to
     * the polling thread.
     */
    volatile boolean done;
    Data data;
    NetworkException error;
    boolean notAuthorized;
  }

  /** A request of any method through the library's ApiRequest; its outcome kept in the delegate. */
  static class Call extends ApiRequest<Params, Data, Outcome> {
    Call(String method, Params params) {
      // Each Call gets a new Outcome as its delegate, read back by the tests through getDelegate.
      super(RuntimeEnvironment.getApplication(), method, params, new Outcome());
    }

    @Override
    protected Type getResponseDataType() {
      return Data.class;
    }

    @Override
    protected void onReceivedResponse(Response response, Data responseData) {
      getDelegate().data = responseData;
      getDelegate().done = true;
    }

    @Override
    protected void onNotAuthorizedException(NetworkException exception) {
      getDelegate().notAuthorized = true;
      // Passing on to onUnhandledException keeps the error and sets done; done is set only there
      // and on success, so without this call a 401 answer would leave await to fail after 10 s.
      onUnhandledException(exception);
    }

    @Override
    protected boolean onI18nShowException(NetworkException exception) {
      return false;
    }

    @Override
    protected void onUnhandledException(NetworkException exception) {
      // errorOf casts this to ResponseErrorException, so the tests that use it expect server error
      // answers to arrive as that type.
      getDelegate().error = exception;
      getDelegate().done = true;
    }
  }
}
