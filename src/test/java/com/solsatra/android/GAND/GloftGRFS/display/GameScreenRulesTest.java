/*
 * Exercises level-2 rules by adding small tracks and objects to a running game. command() appends
 * a one-layer track to GameScreen.mapLayers and plays it with a fresh TrackPlayer. Other tests
 * build objects through Actor.create from the short records a level file holds. Setup loads level
 * 2, enters state 17 and runs one frame, so level objects can be fetched by uid. Results are read
 * from GameScreen's static fields after frames.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftGRFS.RunApp;
import com.solsatra.android.GAND.GloftGRFS.Start;

import java.util.Arrays;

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

/** Level 2 in play, with tracks of one command that a level's starter would play. */
@RunWith(com.solsatra.android.GAND.GloftGRFS.MidpRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenRulesTest {
    private ActivityController<Start> app;

    @Before
    public void startLevel() {
        ShadowChoreographer.setPaused(true);
        app = Robolectric.buildActivity(Start.class).setup();
        GameScreen.loadLevel(2);
        GameScreen.setGameState(17);
        RunApp.frames(1);
    }

    @After
    public void closeApp() {
        app.pause().stop().destroy();
    }

    /** Plays to its end a track of one layer whose step 1 runs command op (37 to 39) with its 16-bit operands. */
    private static void command(int op, int... operands) {
        // 10 fixed bytes plus two per operand. Bytes 4 and 6 are 1, byte 7 is the op, operands
        // start at byte 8, and the byte before last is 4. For example, command(39, 25, 8, 30)
        // builds 16 bytes: 0,0,0,0,1,0,1,39,25,0,8,0,30,0,4,0.
        byte[] layer = new byte[10 + operands.length * 2];
        layer[4] = 1;
        layer[6] = 1;
        layer[7] = (byte) op;
        for (int i = 0; i < operands.length; i++) {
            // Low byte first, then high. The casts keep 8 bits each, so 300 becomes 44 then 1.
            layer[8 + i * 2] = (byte) operands[i];
            layer[9 + i * 2] = (byte) (operands[i] >> 8);
        }
        layer[layer.length - 2] = 4;
        // Appending keeps the level's own layers at their indices. The new layer's index is what
        // load receives.
        int index = GameScreen.mapLayers.length;
        GameScreen.mapLayers = Arrays.copyOf(GameScreen.mapLayers, index + 1);
        GameScreen.mapLayers[index] = new byte[][] {layer};
        GameScreen.renderer = new TrackPlayer();
        GameScreen.renderer.load(index);
        GameScreen.renderer.start();
        // At most three frames, stopping early once renderer is null, which the loop takes as the
        // track having ended.
        for (int i = 0; i < 3 && GameScreen.renderer != null; i++) {
            RunApp.frames(1);
        }
    }

    @Test
    public void aTracksShotFliesFromItsWaypointAtTheObject() {
        Actor enemy = GameScreen.getObject(30);
        command(39, 25, 8, 30);
        Actor shot = null;
        // The last type-2 object whose stats[0] is 22 wins.
        for (int i = 0; i < GameScreen.objectCount; i++) {
            if (GameScreen.objectList[i].type == 2 && GameScreen.objectList[i].stats[0] == 22) {
                shot = GameScreen.objectList[i];
            }
        }
        assertNotNull("a shot of kind 22", shot);
        assertEquals("of the object's depth", enemy.depth, shot.depth);
        assertEquals("living 100", 100, shot.stats[20]);
        // stats[1] must equal the waypoint's x of 120, and stats[3] and stats[4] must both be
        // positive.
        assertTrue("from waypoint 8 (120, 120) toward the object", shot.stats[1] == 120 && shot.stats[3] > 0 && shot.stats[4] > 0);
    }

    @Test
    public void aTriggerStartsItsSuspendedTarget() {
        Actor exit = GameScreen.getObject(44);
        assertFalse(exit.isNotSuspended());
        // Mode 11 around the player, target 44: type id x y w h flags mode, sources, targets.
        Actor trigger = Actor.create(100, new short[] {100, 90, 100, 240, 80, 80, 0, 11, -1, -1, -1, 44, -1, -1});
        // State 3 is set by hand so the trigger acts in the frames that follow.
        trigger.setState3(3);
        RunApp.frames(2);
        assertTrue("the exit runs", exit.isNotSuspended());
        // The resumed target's state is 0.
        assertEquals(0, exit.state);
    }

    @Test
    public void aPromptWaitsForTheItemATrackGives() {
        // Mode 2 on bit 3 over the player: type id x y anim flags depth box, bit, mode.
        Actor prompt = Actor.create(109, new short[] {109, 91, 60, 200, 0, 0, 20, 0, 0, 80, 80, 3, 2, 0, 0});
        prompt.setState3(3);
        command(39, 11, 4);
        assertTrue("item 4 does not own bit 3", GameScreen.getObject(91) != null);
        command(39, 11, 8);
        // The prompt (uid 91) is removed only after a track gives item 8.
        assertTrue("item 8 does", GameScreen.getObject(91) == null);
    }

    @Test
    public void aTouchOnATargetLocksIt() {
        // The player walks up to the type 12 target (uid 22, at 1300, 240), which comes into view.
        Actor target = GameScreen.getObject(22);
        GameScreen.player.posX = 1200 << 8;
        RunApp.frames(1);
        // + binds tighter than >>, so this is the middle of bounds[0] and bounds[2], turned into
        // screen pixels.
        int x = GameScreen.toScreenX(target.bounds[0] + target.bounds[2] >> 1);
        int y = GameScreen.toScreenY(target.bounds[1] + target.bounds[3] >> 1);
        String[] at = {"", "" + x, "" + y};
        // At 854x480 view and game pixels match, so the screen coordinates go to the view
        // unchanged.
        RunApp.touch(Display.getDisplay(null).view, MotionEvent.ACTION_DOWN, at);
        RunApp.frames(1);
        RunApp.touch(Display.getDisplay(null).view, MotionEvent.ACTION_UP, at);
        // No frame runs after the up, so the lock comes from dispatching the up itself.
        assertSame(target, GameScreen.player.lockedTarget);
        assertSame(target, GameScreen.selected);
    }

    @Test
    public void isGameOverIsACoinToss() {
        boolean heads = false;
        boolean tails = false;
        // If each call is an even chance, all 64 giving the same answer has odds of 2 to the power
        // -63.
        for (int i = 0; i < 64; i++) {
            boolean coin = GameScreen.isGameOver();
            heads |= coin;
            tails |= !coin;
        }
        assertTrue("while the player stands, both answers come", heads && tails);
    }

    @Test
    public void aTrackClearsOrResetsThePlayersFlagsButItsFacingAndPhase() {
        Player player = GameScreen.player;
        // 1 | 4 | 64 | 1024 is 1093 in the low bits.
        player.flags |= 1 | 4 | 64 | 1024;
        command(37, 3);
        // Operand 3 removes only 64: 1093 becomes 1029. The 0xFFFF mask compares the low 16 bits
        // only.
        assertEquals("clear takes a track's 64 only", 1 | 4 | 1024, player.flags & 0xFFFF);
        command(37, 2);
        // Operand 2 then removes 4: 1029 becomes 1025, leaving 1 and 1024.
        assertEquals("reset takes the rest", 1 | 1024, player.flags & 0xFFFF);
    }
}

