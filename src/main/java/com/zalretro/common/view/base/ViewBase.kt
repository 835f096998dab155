/*
 * Declares an empty abstract class with no members or behaviour of its own.
 */
package com.zalretro.common.view.base

abstract class ViewBase
