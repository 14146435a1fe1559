/*
 * Holds one 22-entry int table; interface fields are implicitly final, but the array's elements
 * stay writable.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

interface ColorPalette {

    public static int palette[] = {11534376, 7864344, 11928107, 10420517, 8323615, 9568256, 8323584, 7208960, 10813440, 9437696, 8192000,
            11927592, 8455196, 8781852, 5964564, 10485760, 7536640, 8454144, 5439488, 14090283, 15663104, 10878976};
}
