/*
 * Empty abstract base class; RequestListener extends it and inherits nothing.
 */
package com.zalretro.network.c;

public abstract class Message {
}
