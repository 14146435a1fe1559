/*
 * Declares frameDelay as a compile-time constant of 62, inlined into its users.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

interface TimeoutConstants {
    public static final int frameDelay = 62;
}
