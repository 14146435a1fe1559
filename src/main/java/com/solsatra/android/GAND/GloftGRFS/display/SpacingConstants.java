/*
 * spacingMedium comes from GameScreen.angleToX(25) at initialization; the other two are literals.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

interface SpacingConstants {
    public static final int spacingMedium = GameScreen.angleToX(25);
    public static final int spacingSmall = 32;
    public static final int spacingLarge = 48;
}
