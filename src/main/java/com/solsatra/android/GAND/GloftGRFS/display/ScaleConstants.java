package com.solsatra.android.GAND.GloftGRFS.display;

interface ScaleConstants {
   /**
    * Same as ANGLE_360 / 4 for non-negative values.
    */
   int scaledUnit = (AngleConstants.ANGLE_360 << 4) / 64;
}
