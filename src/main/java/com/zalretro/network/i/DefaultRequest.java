package com.zalretro.network.i;

/**
 * Represents a default request without pre-defined data-object.
 */
public class DefaultRequest extends Request {
}
