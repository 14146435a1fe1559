package com.solsatra.android.GAND.GloftGRFS.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GAND.GloftGRFS.MidpRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * KeyState builds touch regions from these layout rows: a row missing from layout.txt throws on
 * that screen, and one off the 854x480 screen can never be touched.
 */
@RunWith(MidpRunner.class)
public class GameScreenLayoutTest {
    /** Main menu items, the yes/no pairs of states 3, 6 and 30, and the level list. */
    private static final int[][] ROWS = {
        {4, 7}, {4, 9}, {4, 10}, {4, 11}, {4, 12}, {4, 13}, {4, 14}, {4, 15}, {4, 17},
        {2, 1}, {2, 2}, {10, 3}, {10, 4}, {6, 9}, {6, 10}, {23, 6}, {23, 7},
        {7, 33}, {7, 34}, {7, 35}, {7, 36}, {7, 37}, {7, 38}, {7, 39}, {7, 40}
    };

    @Test
    public void theRowsKeyStateReadsLieOnTheScreen() {
        for (int[] row : ROWS) {
            int x = GameScreen.tileAt(row[0], row[1], 2);
            int y = GameScreen.tileAt(row[0], row[1], 3);
            String at = "layout " + row[0] + " row " + row[1];
            assertTrue(at, x >= 0 && x < 854 && y >= 0 && y < 480);
        }
    }

    @Test
    public void yesIsLeftOfNoOnOneLine() {
        int[][] pairs = {{2, 1, 2}, {10, 3, 4}, {6, 9, 10}, {23, 6, 7}};
        for (int[] pair : pairs) {
            String at = "layout " + pair[0];
            assertEquals(at, GameScreen.tileAt(pair[0], pair[1], 3), GameScreen.tileAt(pair[0], pair[2], 3));
            assertTrue(at, GameScreen.tileAt(pair[0], pair[1], 2) < GameScreen.tileAt(pair[0], pair[2], 2));
        }
    }

    /** KeyState's pause screen tells the exit message from the others by its text. */
    @Test
    public void theExitMessageIsId103() {
        assertFalse(GameScreen.getMessage(103).isEmpty());
    }
}
