package com.solsatra.android.wrapper;

import java.io.InputStream;

/**
 * Stand-in for the platform wrapper's resource loader: opens a file bundled with the game, by
 * name, from the application's class path (src/main/resources). Null when there is none.
 */
public final class ResourceLoader {
    public static InputStream getResourceAsStream(String name) {
        return ResourceLoader.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
    }

    public static InputStream openStream(String name) {
        return getResourceAsStream(name);
    }
}
