package com.zalretro.network.e;

import com.google.gson.annotations.SerializedName;

/**
 * Encryption algorithms. Serialized by gson to their string names.
 */
public enum Algorithm {
	/**
	 * Gson writes and reads this constant as "aes-128-gcm".
	 */
	@SerializedName("aes-128-gcm")
	AES_128_GCM,
}
