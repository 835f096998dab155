package io.secure.crypto.ecdh;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

/**
 * Stand-in for the crypto library's ECDH key exchange (not served), with the platform's crypto: a secp256r1
 * key pair whose public key travels as base64 X.509 DER; the shared key is the first 16 bytes (AES-128) of
 * SHA-256 of the ECDH secret.
 */
public final class SharedKeyCrypto {
	private static final String CURVE_NAME = "secp256r1";
	private KeyPair keyPair;

	public static SharedKeyCrypto newInstance() {
		return new SharedKeyCrypto();
	}

	public KeyInfo generateKeyInfo() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
			generator.initialize(new ECGenParameterSpec(CURVE_NAME));
			keyPair = generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		return new KeyInfo(CURVE_NAME, Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP));
	}

	public byte[] computeSharedSecret(String remotePublicKey) throws GeneralSecurityException {
		PublicKey remote = KeyFactory.getInstance("EC")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(remotePublicKey, Base64.NO_WRAP)));
		KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
		agreement.init(keyPair.getPrivate());
		agreement.doPhase(remote, true);
		return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret()), 16);
	}

	public static final class KeyInfo {
		private final String curveName;
		private final String key;

		KeyInfo(String curveName, String key) {
			this.curveName = curveName;
			this.key = key;
		}

		public String getCurveName() {
			return curveName;
		}

		public String getKey() {
			return key;
		}
	}
}
