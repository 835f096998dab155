package com.zalretro.network.e;

import com.zalretro.network.g.EncodingOptions;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.DataFormatException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Base class of an encoding or decoding method.
 */
public abstract class Coder {
	/**
	 * Each subclass passes a fixed name, "base64", "zlib" or "pkcrypt", which its create factory
	 * repeats in the Encoding. Encode declares crypto exceptions and decode declares stream and
	 * inflate exceptions; subclasses may declare fewer.
	 */
	private final String name;

	/**
	 * Create a new instance with given name associated with the coder.
	 *
	 * @param name The name to be associated with.
	 */
	public Coder(String name) {
		// The name is not checked for null or duplicates.
		this.name = name;
	}

	/**
	 * Get the name associated with this coder.
	 *
	 * @return The name of this coder.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Encode the input with the given options.
	 *
	 * @param input   The user input to be encoded. The input type can vary between encoders, user needs
	 *                to check with the actual implementation on specific types that can be accepted.
	 * @param options The options that were provided with the input.
	 * @return The encoded output. The output type is not uniform between encoders. User needs to check
	 * with the actual implementation of the encoder for expected input and output types.
	 * @throws RuntimeException May be thrown when an encoding error occurs.
	 */
	public abstract Object encode(Object input, EncodingOptions options) throws
			InvalidAlgorithmParameterException,
			InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException;

	/**
	 * Decode the input with the given options.
	 *
	 * @param input   The user input to be decoded. The input type can vary between encoders, user needs
	 *                to check with the actual implementation on specific types that can be accepted.
	 * @param options The options that were provided with the input.
	 * @return The decoded output. The output type is not uniform between encoders. User needs to check
	 * with the actual implementation of the encoder for expected input and output types.
	 * @throws RuntimeException May be thrown when a decoding error occurs.
	 */
	public abstract Object decode(Object input, EncodingOptions options) throws IOException,
			DataFormatException;
}
