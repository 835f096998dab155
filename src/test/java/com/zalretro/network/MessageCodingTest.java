/*
 * Tests the network library's message coding on the Gson instance that NetworkRegistry.initialize
 * builds. A response whose data is raw-deflated and then Base64-encoded is decoded while Gson
 * reads it; an error response exposes its errno and errgr; and a request coded with pkcrypt then
 * base64 is opened here with AES-GCM and the same key, and fails to open with another key. The
 * address given to initialize only builds the registry; no test in this class connects to it.
 */
package com.zalretro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalretro.network.e.Algorithm;
import com.zalretro.network.e.Base64Coder;
import com.zalretro.network.e.PkCryptCoder;
import com.zalretro.network.e.ZlibCoder;
import com.zalretro.network.i.DefaultRequest;
import com.zalretro.network.i.Response;
import com.zalretro.network.i.SerializableMessage;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Deflater;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The coders and the message serialization every request and response goes through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageCodingTest {

  /**
   * 16 ASCII bytes make an AES-128 key, used both by the request's coder and by decrypt.
   */
  private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
  private static Gson gson;

  @BeforeClass
  public static void initNetworking() {
    gson = NetworkRegistry.initialize(new NetworkConfig("ws://127.0.0.1:1")).getGson();
  }

  @Test
  public void zlibAndBase64CodedResponseIsDecodedOnReceipt() throws Exception {
    String payload = "{\"name\":\"Zoé\",\"seats\":3}";
    // nowrap set to true gives raw deflate data with no zlib header or checksum, the form the zlib
    // coder is expected to read here.
    Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    deflater.setInput(payload.getBytes(StandardCharsets.UTF_8));
    deflater.finish();
    byte[] buffer = new byte[256];
    // deflate returns the number of bytes it wrote into the 256-byte buffer, and copyOf trims the
    // buffer to that count; the 25-byte payload fits in one call.
    byte[] deflated = Arrays.copyOf(buffer, deflater.deflate(buffer));
    // The encoding list is in the order the data was coded, zlib then base64, so reading it must
    // undo base64 first and then zlib.
    String wire = "{\"id\":\"42\",\"type\":\"response\",\"success\":true,"
        + "\"encoding\":[{\"coder\":\"zlib\"},{\"coder\":\"base64\"}],"
        + "\"data\":\"" + Base64.encodeToString(deflated, Base64.NO_WRAP) + "\"}";

    // Read as the base SerializableMessage type; the type field makes it a Response.
    SerializableMessage message = gson.fromJson(wire, SerializableMessage.class);

    assertTrue(message instanceof Response);
    Response response = (Response) message;
    assertEquals("42", response.getId());
    // The é comes through intact, so the inflated bytes are read as UTF-8.
    assertEquals("Zoé", response.getData().get("name").getAsString());
    assertEquals(3, response.getData().get("seats").getAsInt());
  }

  @Test
  public void errorResponseCarriesTheServerError() {
    String wire = "{\"id\":\"7\",\"type\":\"response\",\"success\":false,"
        + "\"data\":{\"errno\":1001,\"errgr\":401,\"message\":\"wrong password\"}}";
    // success false with an object as data: hasError is true, and getErrorResponse maps errno to
    // the error number and errgr to the error group.
    Response response = (Response) gson.fromJson(wire, SerializableMessage.class);

    assertTrue(response.hasError());
    assertEquals(1001, response.getErrorResponse(gson).getErrorNumber());
    assertEquals(401, response.getErrorResponse(gson).getErrorGroup());
  }

  @Test
  public void pkcryptRequestIsReadableOnlyWithTheSharedKey() throws Exception {
    JsonObject data = new JsonObject();
    data.addProperty("password", "s3cret");
    String json = new String(decrypt(KEY, Base64.decode(sendEncrypted(data), Base64.NO_WRAP)),
        StandardCharsets.UTF_8);
    // The opened text parses back to the same object, so the data field carries the whole coded
    // request data.
    assertEquals(data, gson.fromJson(json, JsonObject.class));

    try {
      // GCM checks its 128-bit tag in doFinal; with another key the check fails with
      // AEADBadTagException, which the empty catch takes as the expected outcome, while any other
      // exception fails the test.
      decrypt("fedcba9876543210".getBytes(StandardCharsets.UTF_8),
          Base64.decode(sendEncrypted(data), Base64.NO_WRAP));
      fail("a wrong key must not decrypt");
    } catch (AEADBadTagException expected) {
    }
  }

  /** Serializes a request as the client sends it and returns its coded data field. */
  private static String sendEncrypted(JsonObject data) {
    DefaultRequest request = new DefaultRequest();
    request.setMethod("passenger.sign-in");
    request.setData(data);
    request.setEncoding(Arrays.asList(PkCryptCoder.create(Algorithm.AES_128_GCM), Base64Coder.create()));
    // The coder's key source ignores the coder and options it is given and returns KEY.
    request.registerCoder(new PkCryptCoder((coder, options) -> KEY));
    // Serializing as SerializableMessage and parsing the result back gives the fields as they go
    // on the wire.
    JsonObject sent = gson.fromJson(gson.toJson(request, SerializableMessage.class), JsonObject.class);
    assertEquals("request", sent.get("type").getAsString());
    assertEquals("aes-128-gcm",
        sent.getAsJsonArray("encoding").get(0).getAsJsonObject().getAsJsonObject("options").get("algorithm").getAsString());
    // The request also lists the zlib coder first in its accept array.
    assertEquals(ZlibCoder.create().getCoder(), sent.getAsJsonArray("accept").get(0).getAsJsonObject().get("coder").getAsString());
    return sent.get("data").getAsString();
  }

  private static byte[] decrypt(byte[] key, byte[] sealed) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    // The sealed bytes start with a 12-byte nonce used as the GCM IV, followed by ciphertext and a
    // 16-byte tag: 20 bytes of JSON give 12 + 20 + 16 = 48 sealed bytes, and doFinal reads the 36
    // after the nonce.
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
    return cipher.doFinal(sealed, 12, sealed.length - 12);
  }
}
