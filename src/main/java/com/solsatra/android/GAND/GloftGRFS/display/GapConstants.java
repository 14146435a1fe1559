/*
 * Declares the single compile-time constant gap, 16, inlined wherever it is used.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

interface GapConstants {
    public static final int gap = 16;
}
