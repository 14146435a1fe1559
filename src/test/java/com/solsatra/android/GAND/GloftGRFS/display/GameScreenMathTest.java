/*
 * Pins down GameScreen's integer geometry helpers without starting the app. Rectangles are int
 * arrays {left, top, right, bottom} whose edges count as inside. Angles run 256 units to a turn,
 * starting at +x and turning toward +y, and cos and sin are scaled so that 256 stands for 1.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameScreenMathTest {
    /**
     * Spans x 10 to 30 and y 20 to 40.
     */
    private static final int[] BOX = {10, 20, 30, 40};

    @Test
    public void rectsThatShareAnEdgeIntersectAndRectsOneApartDoNot() {
        // The two boxes share only the corner (30, 40), and that still counts as an intersection.
        assertTrue(GameScreen.rectsIntersect(BOX, new int[]{30, 40, 50, 60}));
        assertTrue(GameScreen.rectsIntersect(new int[]{0, 0, 10, 20}, BOX));
        // Left 31 is one past BOX's right edge of 30.
        assertFalse(GameScreen.rectsIntersect(BOX, new int[]{31, 20, 50, 40}));
        // Bottom 19 ends one row above BOX's top of 20.
        assertFalse(GameScreen.rectsIntersect(BOX, new int[]{10, 0, 30, 19}));
        // A box wholly inside BOX also intersects it.
        assertTrue(GameScreen.rectsIntersect(BOX, new int[]{15, 25, 16, 26}));
    }

    @Test
    public void aPointOnAnEdgeIsInsideAndOnePastItIsNot() {
        assertTrue(GameScreen.pointInRect(10, 20, BOX));
        assertTrue(GameScreen.pointInRect(30, 40, BOX));
        assertFalse(GameScreen.pointInRect(31, 40, BOX));
        assertFalse(GameScreen.pointInRect(10, 19, BOX));
        // A box contains its own copy, but not a box one pixel wider on the right.
        assertTrue(GameScreen.containsRect(BOX, BOX.clone()));
        assertFalse(GameScreen.containsRect(BOX, new int[]{10, 20, 31, 40}));
    }

    @Test
    public void aNullOrFlatBoxIsEmpty() {
        assertTrue(GameScreen.isEmptyArray(null));
        assertTrue(GameScreen.isEmptyArray(new int[4]));
        // Left equals right, so a box with zero width is empty even with a height of 20.
        assertTrue(GameScreen.isEmptyArray(new int[]{10, 20, 10, 40}));
        assertFalse(GameScreen.isEmptyArray(BOX));
        // A null input gives a new array of four zeros.
        assertArrayEquals(new int[4], GameScreen.copyArray(null));
    }

    @Test
    public void theEightDirectionsAreEighthsOfATurnFromRightTurningDown() {
        int[][] steps = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
        for (int i = 0; i < 8; i++) {
            // Scaling each step by 500 shows that only direction matters: (1, 1) is 32 units, an
            // eighth of 256.
            assertEquals(i * 32, GameScreen.angleBetween(steps[i][0] * 500, steps[i][1] * 500));
            // xToAngle turns units into degrees: 32 units are 45 degrees.
            assertEquals(i * 45, GameScreen.xToAngle(i * 32));
        }
    }

    @Test
    public void trigAtQuarterTurnsPointsAlongTheAxes() {
        // Quarter turns are 64 units. sin(64) is +256, so angles grow toward +y, which is down on
        // screen.
        int[] cos = {256, 0, -256, 0};
        int[] sin = {0, 256, 0, -256};
        for (int q = 0; q < 4; q++) {
            assertEquals(cos[q], GameScreen.cos(q * 64));
            assertEquals(sin[q], GameScreen.sin(q * 64));
            // atan of cos and sin gives the angle back at each quarter turn.
            assertEquals(q * 64, GameScreen.angleBetween(GameScreen.cos(q * 64), GameScreen.sin(q * 64)));
        }
    }

    @Test
    public void clampKeepsBothBounds() {
        // The order is value, low, high. A value on a bound or between the bounds comes back
        // unchanged.
        assertEquals(50, GameScreen.clamp(-3, 50, 804));
        assertEquals(804, GameScreen.clamp(900, 50, 804));
        assertEquals(50, GameScreen.clamp(50, 50, 804));
        assertEquals(427, GameScreen.clamp(427, 50, 804));
    }
}
