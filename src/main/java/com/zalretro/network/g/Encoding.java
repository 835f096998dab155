/*
 * Holds one coder name and its options as an immutable pair, which GSON reads and writes as an
 * entry of a message's encoding list.
 */
package com.zalretro.network.g;

import com.google.gson.annotations.Expose;

public class Encoding {

    @Expose
    private final String coder;

    @Expose
    private final EncodingOptions options;

    public Encoding(String coder, EncodingOptions options) {
        this.coder = coder;
        this.options = options;
    }

    public String getCoder() {
        return coder;
    }

    public EncodingOptions getOptions() {
        return options;
    }
}
