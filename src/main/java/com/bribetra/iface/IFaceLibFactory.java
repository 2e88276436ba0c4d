/*
 * Keeps a single JNA binding to the native library; get is synchronized, so concurrent first calls
 * load it only once.
 */
package com.bribetra.iface;

import com.sun.jna.Native;

/**
 * Loads the native "iface" library through JNA once, on first use.
 */
class IFaceLibFactory {

    private static IFaceLib lib = null;

    private IFaceLibFactory() {
    }

    static synchronized IFaceLib get() {
        if (lib == null) {
            lib = Native.load("iface", IFaceLib.class);
        }
        return lib;
    }
}
