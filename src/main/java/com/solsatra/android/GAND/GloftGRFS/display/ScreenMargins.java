/*
 * Edge-inset screen coordinates, read once from GameScreen when the interface first initializes.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

interface ScreenMargins {
   int rightMargin = GameScreen.getScreenWidth() - 20;
   int bottomSoftKeyY = GameScreen.getScreenHeight() - 60;
   int bottomMargin = GameScreen.getScreenHeight() - 20;
   int rightInset = GameScreen.getScreenWidth() - 30;
}
