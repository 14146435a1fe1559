/*
 * Robolectric tests of the in-play HUD, checked by sampling pixels of the display's frame bitmap.
 * Each test starts the activity with frame callbacks paused, loads level 1, enters game state 17
 * and runs two frames. It then changes static Actor fields or sends keys and touches, and runs
 * more frames through RunApp.frames before sampling. The timer and healthMax are static, so
 * teardown resets them before the activity is destroyed.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftGRFS.MidpRunner;
import com.solsatra.android.GAND.GloftGRFS.RunApp;
import com.solsatra.android.GAND.GloftGRFS.Start;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** The HUD in play: the timer's clock, the countdown bar and the buttons. */
@RunWith(MidpRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudTest {
    private ActivityController<Start> app;

    @Before
    public void play() {
        // Paused, the choreographer posts no frames by itself, so a frame is drawn only when a
        // test runs one.
        ShadowChoreographer.setPaused(true);
        app = Robolectric.buildActivity(Start.class).setup();
        GameScreen.loadLevel(1);
        GameScreen.setGameState(17);
        RunApp.frames(2);
    }

    @After
    public void close() {
        // Both are static and set by tests here; resetting them keeps one test's running timer or
        // bar value from carrying into the next.
        Actor.stopTimer();
        Actor.healthMax = 0;
        app.pause().stop().destroy();
    }

    private static int pixel(int x, int y) {
        Bitmap frame = Display.getDisplay(null).current.frame.bitmap;
        // Alpha is masked off so colours compare as 0xRRGGBB.
        return frame.getPixel(x, y) & 0xFFFFFF;
    }

    @Test
    public void theClockShowsWhileTheTimerRuns() {
        // The dial may be drawn in either of two colours at (36, 36), so each check accepts both
        // or rejects both.
        assertTrue("no clock without a timer", pixel(36, 36) != 0x887744 && pixel(36, 36) != 0xffdd33);
        Actor.startTimer();
        RunApp.frames(2);
        assertTrue("the clock's dial", pixel(36, 36) == 0x887744 || pixel(36, 36) == 0xffdd33);
        Actor.stopTimer();
        RunApp.frames(1);
        assertTrue("gone when it stops", pixel(36, 36) != 0x887744 && pixel(36, 36) != 0xffdd33);
    }

    @Test
    public void theCountdownBarShowsWhatIsLeft() {
        Actor.healthMax = 1000;
        Actor.cooldownTimer = 500;
        RunApp.frames(1);
        // 500 of 1000 left: the point at x 430 falls in the red part and x 480 in the white, both
        // on row 467.
        assertEquals("half the bar is red", 0xFF0000, pixel(430, 467));
        assertEquals("the rest is white", 0xFFFFFF, pixel(480, 467));
    }

    @Test
    public void duringASummonTheSharedButtonHoldsZero() {
        Display.getDisplay(null).current.keyPressed('0');
        RunApp.frames(2);
        Display.getDisplay(null).current.keyReleased('0');
        String[] at = {"", "784", "280"};
        // The touch is held at (784, 280) after the '0' key has gone up, so only the touch keeps
        // the summon going through the next 20 frames.
        RunApp.touch(Display.getDisplay(null).view, MotionEvent.ACTION_DOWN, at);
        RunApp.frames(20);
        assertEquals("held there, the summon goes on", 49, GameScreen.player.state);
        RunApp.touch(Display.getDisplay(null).view, MotionEvent.ACTION_UP, at);
    }
}
