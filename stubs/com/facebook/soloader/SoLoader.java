/*
 * Stand-in for SoLoader's native side on this machine. The served SoLoader 0.6.0 looks for the
 * app's .so files in ApplicationInfo.nativeLibraryDir, which does not exist under Robolectric (it is
 * null, and SoLoader.init fails on it), and the libraries it would load (React Native, Yoga, Fresco)
 * are built for Android's libc and cannot load here. The React Native classes that need them are
 * replaced by their Java stand-ins in stubs/, so init only records the context, and a library that
 * is still asked for fails the way a missing library fails on a device.
 */
package com.facebook.soloader;

import android.content.Context;

import java.io.IOException;

public class SoLoader {

    private static volatile Context sContext;

    public static void init(Context context, int flags) throws IOException {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void init(Context context, boolean nativeExopackage) {
        try {
            init(context, 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean loadLibrary(String shortName) {
        if (sContext == null) {
            throw new RuntimeException("SoLoader.init() not yet called");
        }
        throw new UnsatisfiedLinkError("couldn't find DSO to load: lib" + shortName + ".so");
    }
}
