package io.a.b.b;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the crypto library's shared-key cipher (obfuscated, not served): AES-GCM with the
 * JDK's javax.crypto. Output: a random 12-byte IV followed by the ciphertext and its 16-byte tag.
 */
public final class a_2 {
	private static final a_2 INSTANCE = new a_2();
	private final SecureRandom random = new SecureRandom();

	public static a_2 b() {
		return INSTANCE;
	}

	public byte[] a(byte[] sharedKey, String cleartext) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] iv = new byte[12];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sharedKey, "AES"), new GCMParameterSpec(128, iv));
		byte[] sealed = cipher.doFinal(cleartext.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return out;
	}
}
