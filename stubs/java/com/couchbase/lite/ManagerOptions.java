package com.couchbase.lite;

/** Stand-in for Couchbase Lite 1.x's ManagerOptions (not served): the stand-in Manager has no options. */
public class ManagerOptions {
}
