/*
 * Declares tileSize, a compile-time constant of 24 inlined wherever it is used.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

interface LengthConstants {
    public static final int tileSize = 24;
}
