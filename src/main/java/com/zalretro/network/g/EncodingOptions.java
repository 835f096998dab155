/*
 * Empty abstract base type for the options handed to a coder.
 */
package com.zalretro.network.g;

public abstract class EncodingOptions {
}
