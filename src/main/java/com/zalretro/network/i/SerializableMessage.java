package com.zalretro.network.i;

import com.zalretro.network.exception.NetworkException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.DataFormatException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Interface declaring a {@link Message Message} which can be serialized into json via GSON.
 */
public interface SerializableMessage {

    /**
     * Prepares the message for serialization and re-throws possible exceptions for error handling.
     */
    void onSerializationPreperation() throws NetworkException, IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, DataFormatException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    /**
     * Lets serialization code tell request, response and push messages apart without casting;
     * Message returns the same value as getType.
     */
    Message.MessageType getMessageType();
}
