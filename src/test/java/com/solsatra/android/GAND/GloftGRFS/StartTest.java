package com.solsatra.android.GAND.GloftGRFS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GAND.GloftGRFS.display.GameScreen;

import javax.microedition.b.s;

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
        assertTrue("frames run", frames >= 5);
        assertEquals("the frame is painted", 0xFF000000, s.a(null).current.frame.bitmap.getPixel(427, 240));

        app.pause();
        RunApp.frames(5);
        assertEquals("no frame runs while paused", frames, GameScreen.frameNumber);
        app.resume();
        RunApp.frames(3);
        assertTrue("frames run again after resuming", GameScreen.frameNumber >= frames + 3);

        app.pause().stop().destroy();
        assertEquals("destroying resets the frame id", 0, GameScreen.frameNumber);
    }
}
