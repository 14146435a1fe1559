package com.solsatra.android.wrapper;

import java.io.InputStream;

/**
 * Stand-in for the platform wrapper's utilities: the same bundled-file lookup as ResourceLoader.
 */
public final class Utils {
    public static InputStream getResourceAsStream(String name) {
        return ResourceLoader.getResourceAsStream(name);
    }
}
