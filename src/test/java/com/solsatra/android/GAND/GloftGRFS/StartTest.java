/*
 * Checks that Start's frame loop runs, paints and follows the activity lifecycle. It also checks
 * that in a larger view the game surface is scaled and centred, and that touches are mapped back
 * into game pixels. Both tests pause the choreographer and advance time only through
 * RunApp.frames. They read GameScreen's static fields directly.
 */
package com.solsatra.android.GAND.GloftGRFS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.GAND.GloftGRFS.display.GameScreen;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(MidpRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void framesRunAndPaintAndFollowTheLifecycle() {
        ShadowChoreographer.setPaused(true);
        ActivityController<Start> app = Robolectric.buildActivity(Start.class).setup();
        RunApp.frames(5);
        int frames = GameScreen.frameNumber;
        // Only a lower bound is checked: five idled frames must have run at least five game
        // frames.
        assertTrue("frames run", frames >= 5);
        // Samples the bottom-left corner of the 854x480 game frame, which must be opaque black.
        assertEquals("the frame is painted", 0xFF000000, Display.getDisplay(null).current.frame.bitmap.getPixel(5, 470));

        app.pause();
        RunApp.frames(5);
        // frames holds the count taken before the pause, so five idled frames while paused must
        // leave it unchanged.
        assertEquals("no frame runs while paused", frames, GameScreen.frameNumber);
        app.resume();
        RunApp.frames(3);
        assertTrue("frames run again after resuming", GameScreen.frameNumber >= frames + 3);

        app.pause().stop().destroy();
        // GameScreen.frameNumber is static, so this reset also keeps the count from carrying into
        // the next test.
        assertEquals("destroying resets the frame id", 0, GameScreen.frameNumber);
    }

    /** A 1280x800 view: the surface keeps its shape, 1.5 times as big, centred; touches land in game pixels. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void theSurfaceIsFittedToTheView() {
        ShadowChoreographer.setPaused(true);
        ActivityController<Start> app = Robolectric.buildActivity(Start.class).setup();
        View view = Display.getDisplay(null).view;
        // State 6 is the screen whose Exit entry the asserts below sample and tap.
        GameScreen.setGameState(6);
        RunApp.frames(2);
        assertEquals(1280, view.getWidth());
        Bitmap shot = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // Game y 0 lies 26 pixels down, the scale being 1280 / 854 on both axes.
        assertEquals("above the surface", 0, shot.getPixel(640, 10));
        // View x 640 is game x 427 (640 / (1280 / 854) ≈ 427), the middle of the 854-wide surface.
        // 195 view rows are 130 game rows at a scale of about 1.5.
        assertEquals("the Exit entry, game (427, 130)", Display.getDisplay(null).current.frame.bitmap.getPixel(427, 130), shot.getPixel(640, 26 + 195));
        // A tap on the Exit entry in view pixels asks to leave.
        String[] at = {"", "640", "" + (26 + 222)};
        RunApp.touch(view, MotionEvent.ACTION_DOWN, at);
        RunApp.frames(2);
        RunApp.touch(view, MotionEvent.ACTION_UP, at);
        RunApp.frames(3);
        // The flag is set once the up has been dispatched and the following frames have run.
        assertTrue(GameScreen.exitRequested);
        app.pause().stop().destroy();
    }
}
