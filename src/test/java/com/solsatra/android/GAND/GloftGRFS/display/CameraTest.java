/*
 * Checks camera placement in level 2. The tests set the player's x directly, play frames, then
 * read GameScreen.camX, camLimits and camTargetX. Each test gets a fresh Start with level 2 loaded
 * and game state 17 set, and the activity is destroyed afterwards. Positions are 8.8 fixed point,
 * so x << 8 puts the player at pixel x. In the 854-wide view a camera centred on the player sits
 * at x - 427.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

/** The camera in level 2 (1600 by 480 px): limits, its zone, modes, warps; a level's counts and checkpoint. */
@RunWith(com.solsatra.android.GAND.GloftGRFS.MidpRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    private ActivityController<Start> app;

    @Before
    public void startApp() {
        ShadowChoreographer.setPaused(true);
        app = Robolectric.buildActivity(Start.class).setup();
        GameScreen.loadLevel(2);
        // No frames run here, so each test's first walkTo also plays the level's first frames.
        GameScreen.setGameState(17);
    }

    @After
    public void closeApp() {
        app.pause().stop().destroy();
    }

    /** Puts the player at x and plays frames. */
    private static void walkTo(int x, int frames) {
        // Only x changes; y and everything else keep their values while the given frames run.
        GameScreen.player.posX = x << 8;
        RunApp.frames(frames);
    }

    @Test
    public void aLimiterLimitsTheViewWhileInItAndTheLevelsEdgesStand() {
        // Nothing in level 2 wakes its limiter (type 106, uid 45, the right edge at 1560).
        GameScreen.getObject(45).state = 1;
        walkTo(1300, 30);
        // 1560 - 854 = 706: the view's right edge stops at the limiter, where centring on 1300
        // would give 873.
        assertEquals("the view ends at the limiter", 1560 - 854, GameScreen.camX);
        walkTo(1100, 30);
        // Index 2 of camLimits holds the right bound, back to the level width once the player is
        // out of the limiter's view.
        assertEquals("out of the view the level's right edge is back", 1600, GameScreen.camLimits[2]);
        assertEquals(1100 - 427, GameScreen.camX);
    }

    @Test
    public void theZoneKeepsTheViewUntilThePlayerLeavesIt() {
        walkTo(900, 30);
        // 1000 - 854 = 146, while centring on 900 would give 473.
        assertEquals("the zone's right edge, 1000, ends the view", 1000 - 854, GameScreen.camX);
        walkTo(1100, 1);
        // After one frame outside the zone the camera lies strictly between the zone's 146 and the
        // centred 673, so it eases rather than jumps.
        assertTrue("leaving it the camera eases on", GameScreen.camX > 146 && GameScreen.camX < 673);
        RunApp.frames(30);
        assertEquals(1100 - 427, GameScreen.camX);
    }

    @Test
    public void theModesFollowHoldOrLeaveTheCameraToATrack() {
        walkTo(450, 20);
        assertEquals("1 centres the player", 450 - 427, GameScreen.camX);
        // Each of these modes must hold camX at 23 while the player moves 100 px right.
        // walkTo(450, 1) brings the player back before the next mode.
        int[] modes = {6, 10, 5, 2};
        for (int mode : modes) {
            GameScreen.setState2(mode);
            walkTo(550, 20);
            assertEquals("mode " + mode + " keeps x", 450 - 427, GameScreen.camX);
            walkTo(450, 1);
        }
        GameScreen.setState2(3);
        walkTo(550, 20);
        // 550 - 427 = 123.
        assertEquals("3 follows along x", 550 - 427, GameScreen.camX);
    }

    @Test
    public void aWarpCentresThePlayerAndTheCameraOnItsTarget() {
        Actor warp = GameScreen.getObject(51);
        // Its waypoint 5 (950, 100) and a target (the hazard) take the target branch.
        warp.stats[2] = 5;
        warp.stats[3] = 24;
        GameScreen.player.posY = 40 << 8;
        // Together with y 40 set just above, one frame at x 1550 triggers the warp.
        walkTo(1550, 1);
        // The fade is over (issue 12 lets fades run).
        GameScreen.clearFade();
        RunApp.frames(1);
        assertEquals(950 << 8, GameScreen.player.posX);
        // 950 - 427 = 523. camTargetX equals camX, so no easing is left.
        assertEquals("the player in the middle", 950 - 427, GameScreen.camX);
        assertEquals(GameScreen.camX, GameScreen.camTargetX);
    }

    @Test
    public void aLevelStartsItsCountsAndCameraAfreshAndACheckpointHoldsOnALoss() {
        // Both counters are set to 3 so that the load below shows they are reset.
        GameScreen.counterArray[4] = GameScreen.bonusCount = 3;
        GameScreen.setState2(6);
        GameScreen.activeScreen = GameScreen.player;
        GameScreen.loadLevel(1);
        assertEquals("one kind-0 pickup", 1, GameScreen.pickupTotal);
        // All three must be 0 after loadLevel, so their sum is checked at once.
        assertEquals(0, GameScreen.counterArray[4] + GameScreen.bonusCount + GameScreen.screenMode);
        assertNull(GameScreen.activeScreen);
        GameScreen.loadLevel(1);
        // Loading the same level again must not add to the total.
        assertEquals("a reload counts it once", 1, GameScreen.pickupTotal);
        GameScreen.setGameState(17);
        GameScreen.player.posY = 420 << 8;
        walkTo(400, 2);
        // The player deals itself damage equal to its stats[8], and 3 frames later the game is in
        // state 22.
        GameScreen.player.takeDamage(GameScreen.player, GameScreen.player.stats[8], 0);
        RunApp.frames(3);
        assertEquals(22, GameScreen.gameState);
        // The lost screen's "again" soft key.
        Display.getDisplay(null).current.keyPressed(-6);
        RunApp.frames(2);
        // The player's y returns to 400, where it stood when the damage was dealt.
        assertEquals("lost, the level starts again at the checkpoint's waypoint", 400 << 8, GameScreen.player.posY);
    }
}
