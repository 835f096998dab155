/*
 * Message envelope with an id, type, method, version, JSON data and an ordered list of encodings.
 * Before the message is serialized, plain data is written as JSON text. That text is passed
 * through each named coder in list order, and the result replaces data as a string primitive.
 * After deserialization, coded data is decoded through the same coders in reverse order and parsed
 * back into a JsonObject. Coders are looked up first in the message's own map, then in the network
 * registry.
 */
package com.zalretro.network.i;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalretro.network.NetworkRegistry;
import com.zalretro.network.e.Coder;
import com.zalretro.network.exception.NetworkException;
import com.zalretro.network.g.Encoding;
import com.zalretro.network.g.EncodingOptions;

import com.applog.core.Logger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Message implements SerializableMessage {

    public enum MessageType {
        @Expose @SerializedName("request") REQUEST("Request"),
        @Expose @SerializedName("response") RESPONSE("Response"),
        @Expose @SerializedName("push") PUSH("Push");

        private String name;

        MessageType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Expose
    private String id;
    @Expose
    private MessageType type;
    @Expose
    private String method;
    @Expose
    private String version;
    @Expose
    private JsonElement data;
    @Expose
    private List<Encoding> encoding;

    /**
     * Per-message coders keyed by name; transient, and consulted before the registry.
     */
    private final transient Map<String, Coder> mCoderMap = new HashMap<>();

    protected Message(MessageType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public String getVersion() {
        return version;
    }

    public MessageType getType() {
        return type;
    }

    @Override
    public MessageType getMessageType() {
        return type;
    }

    public JsonObject getData() {
        // getAsJsonObject throws IllegalStateException while data is still a coded string, so call
        // this only after decoding.
        return data != null ? data.getAsJsonObject() : null;
    }

    public List<Encoding> getEncoding() {
        return encoding;
    }

    private boolean isDataCoded() {
        // Coded means a non-empty encoding list plus data that is a string primitive; object data
        // is never treated as coded.
        return encoding != null && encoding.size() > 0 && data != null && data.isJsonPrimitive() && data.getAsJsonPrimitive().isString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setEncoding(List<Encoding> encoding) {
        // An empty list is stored as null, so an empty list and no list behave the same.
        this.encoding = (encoding != null && encoding.size() == 0) ? null : encoding;
    }

    /**
     * Decodes the data if it is coded and re-throws possible exceptions for error handling.
     */
    public void onDeserializationComplete() throws NetworkException, IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, DataFormatException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Plain object data passes through unchanged; only a coded string is decoded.
        if (isDataCoded()) {
            decodeData();
        }
    }

    /**
     * Encodes the data if it is not coded yet and re-throws possible exceptions for error handling.
     */
    @Override
    public void onSerializationPreperation() throws NetworkException, IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, DataFormatException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Skipping data that is already coded keeps a second call from encoding twice.
        if (data != null && !isDataCoded()) {
            encodeData();
        }
    }

    public void registerCoder(Coder coder) {
        if (coder != null) {
            // A later coder with the same name replaces the earlier one; null is ignored.
            mCoderMap.put(coder.getName(), coder);
        }
    }

    public void registerAllCoders(List<Coder> coderList) {
        for (Coder coder : coderList) {
            registerCoder(coder);
        }
    }

    private synchronized void encodeData() throws NetworkException, IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, DataFormatException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (encoding != null && encoding.size() > 0) {
            // Data becomes its JSON text, then each coder runs in list order: encoding [A, B]
            // produces B(A(json)).
            Object encodedData = applyCoding(NetworkRegistry.getInstance().getGson().toJson(data), encoding, false);
            if (encodedData instanceof String) {
                data = new JsonPrimitive((String) encodedData);
            } else {
                // Data is left unchanged when the last coder returns something other than a
                // String.
                throw new NetworkException(String.format("Unexpected format after encoding data object [%s]", encodedData));
            }
        }
    }

    private synchronized void decodeData() throws NetworkException, IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, DataFormatException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (encoding != null && encoding.size() > 0) {
            String jsonData = data.getAsString();
            // Copying first keeps the message's own list in its original order; decoding [A, B]
            // runs B and then A.
            List<Encoding> reverseList = new ArrayList<>(encoding);
            Collections.reverse(reverseList);
            Object decodedData = applyCoding(jsonData, reverseList, true);
            if (decodedData instanceof String) {
                Logger.log(String.format("Decoded data of message [%s]", id));
                // The decoded text must be a JSON object, because it is parsed straight into
                // JsonObject.
                data = NetworkRegistry.getInstance().getGson().fromJson((String) decodedData, JsonObject.class);
            } else {
                throw new NetworkException(String.format("Unexpected format after decoding data object [%s]", decodedData));
            }
        }
    }

    /**
     * Each coder's output becomes the next one's input. The first name with no coder throws
     * NetworkException, and the partial result is dropped because the data field is only assigned
     * by the callers.
     */
    private Object applyCoding(Object data, List<Encoding> encoding, boolean decodeMode) throws NetworkException, IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, DataFormatException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        if (encoding != null) {
            for (Encoding e : encoding) {
                String coderName = e.getCoder();
                Coder coder = getCoder(coderName);
                EncodingOptions options = e.getOptions();
                if (coder != null) {
                    if (decodeMode) {
                        data = coder.decode(data, options);
                    } else {
                        data = coder.encode(data, options);
                    }
                } else {
                    throw new NetworkException(String.format("Encoding type [%s] not supported", coderName));
                }
            }
        }
        return data;
    }

    private Coder getCoder(String coderName) {
        Coder localCoder = mCoderMap.get(coderName);
        // The registry handler is the fallback; when both lookups give null, applyCoding throws.
        return (localCoder == null) ? NetworkRegistry.getInstance().getHandler(coderName) : localCoder;
    }
}
