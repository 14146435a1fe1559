/*
 * Constant tables: levelStats rows are indexed by stats[2], with column 0 the stats[17] cap and
 * column 1 the stats[10] refill; recoverySteps is indexed by difficulty.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

interface LookupTables {
   int[] frameDurations = new int[]{19, 19, 20, 20, 20, 19, 19, 19, 18, 18, 18, 19};
   int[] frameOffsets = new int[]{24, 25, 26, 27, 26, 25, 24, 23, 22, 21, 22, 23};
   int[] keyOrder = new int[]{30, 15, 25, 1, 7, 30, 15, 1};
   int[][] levelStats = new int[][]{{400, 20, 50}, {400, 20, 50}, {400, 20, 50}};
   int[] recoverySteps = new int[]{100, 60, 40, 20};
   int[] itemIds = new int[]{45, 46, 47, 48, 49, 50, 51, 52};
}
