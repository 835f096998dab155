package com.zalretro.network.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zalretro.network.i.DefaultRequest;
import com.zalretro.network.i.Message;
import com.zalretro.network.i.Message.MessageType;
import com.zalretro.network.i.Request;
import com.zalretro.network.i.Response;
import com.zalretro.network.i.SerializableMessage;
import com.logging.core.ErrorLogger;

import java.lang.reflect.Type;

/**
 * A type adapter for {@link Message} requests that sends types that are very
 * generic to proper sub-classes.
 */
public class MessageTypeAdapter implements
   JsonDeserializer<SerializableMessage>, JsonSerializer<SerializableMessage> {
   /**
    * The enum class is used to decode the "type" field, and the other four classes are the targets
    * that messageClassFor chooses between.
    */
   private final static Class<?> MessageClassTypes = MessageType.class;
   private final static Class<?> MessageBaseClass = Message.class;
   private final static Class<?> ResponseMessageClass = Response.class;
   private final static Class<?> RequestMessageClass = Request.class;
   private final static Class<?> PushMessageClass = DefaultRequest.class;

   @Override
   public SerializableMessage deserialize(final JsonElement jsonElement,
      final Type type, final JsonDeserializationContext context)
      throws JsonParseException {
      return deserializeMessage(jsonElement, type, context);
   }

   @Override
   public JsonElement serialize(final SerializableMessage message,
      final Type type, final JsonSerializationContext context) {
      return serializeMessage(message, type, context);
   }

   /**
    * Deserializes proper message type
    * 
    * @param jsonElement
    *           contains data to be turned to object
    * @param type
    *           requested type
    * @param context
    *           deserialization context
    * @return Message object of a proper {@link MessageType}, or null
    * @throws JsonParseException
    *            if the decoded message fails to complete deserialization
    */
   public SerializableMessage deserializeMessage(
      final JsonElement jsonElement, final Type type,
      final JsonDeserializationContext context) {
      Message message = null;

      // Deserialize non-null elements
      if (null != jsonElement && jsonElement.isJsonObject()) {
         final JsonObject jsonObject = jsonElement.getAsJsonObject();

         // Get class
         final Class<?> messageClassType = (jsonObject.has("type")) ? 
            messageClassFor((MessageType) context
               .deserialize(jsonObject.get("type"),
                  MessageClassTypes))
            : MessageBaseClass;

         // Deserializing as the class mapped from "type", not the requested type, lets a field
         // declared as a generic message receive a Response, Request or DefaultRequest. Without a
         // "type" key the base Message class is used.
         message = context.deserialize(jsonObject, messageClassType);

         if (null != message) {
            try {
               // This runs only on a non-null result. Any exception it throws is rethrown as
               // JsonParseException, so callers see one failure type.
               message.onDeserializationComplete();
            } catch (final Exception e) {
               throw new JsonParseException(
                  "Failed to decode message data object.", e);
            }
         }
      }

      // This is null for a null element, a JSON null, or any non-object such as an array or
      // primitive.
      return message;
   }

   /**
    * Serializes message.
    * 
    * @param message
    *           object to be serialized
    * @param type
    *           gson JSON types
    * @param context
    *           serialization context
    * @return ResponseObject or Request Obj or Push Obj, or null
    */
   public JsonElement serializeMessage(final SerializableMessage message,
      final Type type, final JsonSerializationContext context) {
      JsonElement element = null;

      if (null != message) {
         try {
            // A failure here is only logged, and serialization still goes ahead, so the output may
            // come from a message that was not prepared.
            message.onSerializationPreperation();
         } catch (final Exception e) {
            ErrorLogger.logException(e, "Failed to prepare IMessage for serialization");
         }

         // The class is picked from getMessageType(), not the runtime class, so fields are written
         // as the mapped class declares them.
         element = context.serialize(message,
            messageClassFor(message.getMessageType()));
      }
      // A null message gives a null element.
      return element;
   }

   /**
    * Map a message type to a message type class
    * 
    * @param messageType
    *           parameter to derive return value from
    * @return Message subtype class
    */
   private Class<?> messageClassFor(final MessageType messageType) {
      // Map message type to proper class
      Class<?> messageClass = MessageBaseClass;

      switch (messageType) {
         case RESPONSE:
            messageClass = ResponseMessageClass;
            break;
         case REQUEST:
            messageClass = RequestMessageClass;
            break;
         case PUSH:
            // PUSH messages share the DefaultRequest class.
            messageClass = PushMessageClass;
            break;
         // Any other type falls back to the base Message class.
         default:
            // Use default message class
            break;
      }

      return messageClass;
   }
}
