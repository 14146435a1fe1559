/*
 * Checks Sprite and Sprite2 against the sprites/test.txt sheet: frame timing, loop counts and how
 * an animation ends, drawing a frame at an origin and mirrored in another palette, and measuring,
 * wrapping and drawing text. Sprite2 wraps the sheet and is stepped with advance; drawing lands in
 * fresh Images whose pixels are read back.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(com.solsatra.android.GAND.GloftGRFS.MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteTest {
    /**
     * JUnit makes a new instance per test, so each test loads its own sheet.
     */
    private final Sprite sheet = Sprite.load("sprites/test.txt");

    @Test
    public void animationsStepByTheirTimesAndEndAfterTheirLoops() {
        Sprite2 once = new Sprite2(sheet, 0, 0);
        // Animation 1 is asserted to hold frame 0 for 100 and frame 1 for 50: 99 stays on 0, 100
        // moves to 1, 149 is still playing and 150 ends the single loop.
        once.setAnim(1, 1);
        once.advance(99);
        assertEquals(0, once.getFrameIndex());
        once.advance(1);
        assertEquals(1, once.getFrameIndex());
        once.advance(49);
        assertFalse(once.isFinished());
        once.advance(1);
        assertTrue("one play ends after its last frame", once.isFinished());
        assertEquals("the last frame stays", 1, once.getFrameIndex());

        Sprite2 twice = new Sprite2(sheet, 0, 0);
        // Two loops: 150 is exactly one play, so one loop remains and the frame wraps to 0;
        // another 150 ends it.
        twice.setAnim(1, 2);
        twice.advance(150);
        assertEquals(1, twice.remaining());
        assertEquals(0, twice.getFrameIndex());
        twice.advance(150);
        assertTrue(twice.isFinished());

        Sprite2 forever = new Sprite2(sheet, 0, 0);
        // A loop count of -1 never ends: 1000 plays plus 100 lands on frame 1.
        forever.setAnim(1, -1);
        forever.advance(150 * 1000 + 100);
        assertFalse(forever.isFinished());
        // Calling setAnim with the animation already playing keeps its frame instead of restarting
        // at 0.
        forever.setAnim(1, 1);
        assertEquals("the animation playing is not restarted", 1, forever.getFrameIndex());
    }

    @Test
    public void aFrameIsDrawnMirroredAboutItsOrigin() {
        Image plain = Image.createImage(60, 20);
        // Flags 0 at origin 30, 5: the red block lies right of the origin, so x 35 is set and x 25
        // is empty.
        sheet.drawFrame(plain.getGraphics(), 0, 30, 5, 0);
        assertEquals(0xFFFF0000, plain.bitmap.getPixel(35, 10));
        assertEquals(0, plain.bitmap.getPixel(25, 10));

        Image mirrored = Image.createImage(60, 20);
        // Sprite2.draw paints into GameScreen.graphics, so it is pointed at the test image first.
        GameScreen.graphics = mirrored.getGraphics();
        Sprite2 animation = new Sprite2(sheet, 30, 5);
        animation.setAnim(1, -1);
        // Flag bit 1 mirrors about the origin and slot 1 picks palette 1, moving the block to the
        // left in green.
        animation.flags = 1;
        animation.setSpriteSlot(1);
        animation.draw();
        assertEquals("x 18 to 27: the block mirrored, in palette 1", 0xFF00FF00, mirrored.bitmap.getPixel(25, 10));
        assertEquals(0, mirrored.bitmap.getPixel(35, 10));
    }

    @Test
    public void textIsMeasuredAndWrappedAtSpacesAndNewLines() {
        sheet.measureText("one two");
        int width = Sprite.getTextWidth();
        assertTrue(width > 0);
        // "\\1" is a backslash and 1 in the text, a palette switch with no width; the widest line,
        // "one two", sets the width.
        sheet.measureText("\\1one two\nab");
        assertEquals("palette switches take no room; the widest line counts", width, Sprite.getTextWidth());

        String text = "one two three";
        // lines[0] is the line count, followed by start and end offsets into the text for each
        // line.
        short[] lines = sheet.wrapText(text, width, 0);
        assertEquals(2, lines[0]);
        assertEquals("one two", text.substring(lines[1], lines[2]));
        assertEquals("three", text.substring(lines[3], lines[4]));
        // A newline forces a break even when the width would fit everything.
        assertEquals(2, sheet.wrapText("a\nb c", 1000, 0)[0]);

        Image image = Image.createImage(200, 60);
        sheet.drawWrappedText(image.getGraphics(), text, lines, 100, 60, 0, -1, 33);
        // Bottom-anchored lines 21 px high, 3 apart: the first at y 15 to 36, the second at 39 to 60.
        boolean first = false;
        boolean second = false;
        // Any lit pixel across the full row counts, since the exact x of each line is not
        // asserted.
        for (int x = 0; x < 200; x++) {
            first |= image.bitmap.getPixel(x, 28) != 0;
            second |= image.bitmap.getPixel(x, 50) != 0;
        }
        assertTrue(first && second);
    }
}
