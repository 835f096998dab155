package com.zalretro.network.e;

import com.google.gson.annotations.Expose;
import com.zalretro.network.g.EncodingOptions;

public class PkCryptOptions extends EncodingOptions {
	// The encryption algorithm.
	@Expose
	private Algorithm algorithm;

	/**
	 * Create new options with the given algorithm.
	 */
	public PkCryptOptions(Algorithm algorithm) {
		// Not checked for null; a null algorithm fails later in PkCryptCoder.encode.
		this.algorithm = algorithm;
	}

	public Algorithm getAlgorithm() {
		return algorithm;
	}
}
