package com.zalretro.network.e;

import android.util.Base64;

import com.zalretro.network.g.Encoding;
import com.zalretro.network.g.EncodingOptions;

/**
 * The base64 encoder and decoder.
 */
public class Base64Coder extends Coder {
	/**
	 * Create a new instance of Base64 coding.
	 */
	public Base64Coder() {
		super("base64");
	}

	@Override
	public Object encode(Object input, EncodingOptions options) {
		// Only byte[] is accepted here, and decode returns byte[], so the two invert each other.
		if (!(input instanceof byte[])) {
			throw new RuntimeException("Invalid input format for encoding base64.");
		}

		// NO_WRAP leaves out line breaks, giving a single-line string.
		return Base64.encodeToString((byte[]) input, Base64.NO_WRAP);
	}

	@Override
	public Object decode(Object input, EncodingOptions options) {
		if (!(input instanceof String)) {
			throw new RuntimeException("Invalid input format for decoding base64.");
		}

		return Base64.decode((String) input, Base64.NO_WRAP);
	}

	/**
	 * Create a new instance of base64 encoding.
	 */
	public static Encoding create() {
		// Uses the same name the constructor gives the coder, with no options.
		return new Encoding("base64", null);
	}
}
