package com.zalretro.network.e;

import com.orhanobut.logger.Logger;
import com.zalretro.network.g.Encoding;
import com.zalretro.network.g.EncodingOptions;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import io.a.b.b.a_2;

/**
 * Public key crypt encoder and decoder.
 */
public class PkCryptCoder extends Coder {
	/**
	 * Required: deriveKey calls it without a null check.
	 */
	private final Delegate delegate;
	private final a_2 crypto;

	/**
	 * Create a new instance of PkCrypt coding with delegate method.
	 * The delegate provides the shared key used for encryption.
	 *
	 * @param delegate The delegate for PkCrypt coding.
	 */
	public PkCryptCoder(Delegate delegate) {
		super("pkcrypt");
		this.delegate = delegate;
		// The crypto instance is created before the delegate check, so it is obtained even when
		// the constructor then throws.
		this.crypto = a_2.b();

		if (this.delegate == null) {
			throw new RuntimeException("PkCryptCoder delegate cannot be null");
		}
	}

	@Override
	public Object encode(Object input, EncodingOptions options) throws
			InvalidAlgorithmParameterException,
			InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		// Only String input with PkCryptOptions is accepted; anything else, including null
		// options, throws.
		if (!(options instanceof PkCryptOptions) || !(input instanceof String)) {
			throw new RuntimeException(String.format("Failed to encrypt input with coder [%s]",
					getName()));
		}

		String cleartext = (String) input;

		PkCryptOptions pkCryptOptions = (PkCryptOptions) options;
		// Switching on a null algorithm throws NullPointerException. The only listed algorithm
		// falls through to the same encrypt call.
		switch (pkCryptOptions.getAlgorithm()) {
			case AES_128_GCM:
				break;
		}

		return encrypt(cleartext, pkCryptOptions);
	}

	@Override
	public Object decode(Object input, EncodingOptions options) {
		// Decoding is not implemented; the input is returned unchanged.
		Logger.w("PKCRYPT DECODE IS NOT IMPLEMENTED!", new Object[0]);
		return input;
	}

	/**
	 * Derive the shared key through the delegate.
	 *
	 * @param pkCryptOptions The options required to derive the shared key.
	 * @return The derived shared key.
	 */
	private byte[] deriveKey(PkCryptOptions pkCryptOptions) {
		return delegate.deriveKey(this, pkCryptOptions);
	}

	private byte[] encrypt(String cleartext, PkCryptOptions pkCryptOptions) throws
			InvalidAlgorithmParameterException,
			InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		// A new key is taken from the delegate on every call; nothing is cached.
		byte[] sharedKey = deriveKey(pkCryptOptions);
		return crypto.a(sharedKey, cleartext);
	}

	/**
	 * Create a new instance of PkCrypt encoding.
	 */
	public static Encoding create(Algorithm algorithm) {
		// The name matches the one the constructor passes to Coder.
		return new Encoding("pkcrypt", new PkCryptOptions(algorithm));
	}

	/**
	 * The delegate providing methods for pkcrypt coding.
	 */
	public interface Delegate {
		byte[] deriveKey(PkCryptCoder coder, PkCryptOptions options);
	}
}
