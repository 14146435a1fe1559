/*
 * Four fixed inset amounts, one per side; the right inset is three times the left.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

interface BorderConstants {
    public static final int topInset = 10;
    public static final int leftInset = 8;
    public static final int rightInset = 24;
    public static final int bottomInset = 8;
}
