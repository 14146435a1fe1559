package com.solsatra.android.GAND.GloftGRFS.display;

interface ScaleConstants {
   /**
    * Same as angle360 / 4 for non-negative values.
    */
   int scaledUnit = (AngleConstants.angle360 << 4) / 64;
}
