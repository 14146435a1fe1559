package com.solsatra.android.GAND.GloftGRFS.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

/** What the paint of play draws: the draw list and its passes, the effects, overlays and controls. */
@RunWith(MidpRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTest {
    private static final int PLAYER = 0x3388ff;
    private static final int DROP = 0xcc9933;
    private ActivityController<Start> app;
    private Player player;

    @Before
    public void play() {
        ShadowChoreographer.setPaused(true);
        app = Robolectric.buildActivity(Start.class).setup();
        // PlayerTest's yard (level 90): floor walled in, the camera at 0, 0, the player at 200, 200.
        GameScreen.loadLevel(90);
        GameScreen.setGameState(17);
        player = GameScreen.player;
        RunApp.frames(2);
    }

    @After
    public void close() {
        app.pause().stop().destroy();
    }

    private static int pixel(int x, int y) {
        return Display.getDisplay(null).current.frame.bitmap.getPixel(x, y) & 0xFFFFFF;
    }

    /** An object built as a level file builds it (PlayerTest's). */
    private static Actor create(int... record) {
        return PlayerTest.create(record);
    }

    @Test
    public void theSecondPassDrawsOverTheFirstAndSceneryIsDrawnAsUnits() {
        // A drop in front of the player's middle: depth order puts it over the player.
        Actor drop = GameScreen.createEffect(player.posX, player.posY, 7, 17);
        drop.animation.setAnim(17, -1);
        RunApp.frames(1);
        assertEquals(DROP, pixel(200, 190));
        player.addFlags(1024);
        RunApp.frames(1);
        assertEquals("ability 1024 is drawn in the second pass, over the first", PLAYER, pixel(200, 190));
        player.clearFlags(1024);
        // Track command 31 sets the pass flag; both passes still draw.
        GameScreen.isReady = true;
        RunApp.frames(1);
        assertEquals(DROP, pixel(200, 190));
        assertEquals(PLAYER, pixel(200, 150));
        // Track command 1 5 makes the drop scenery: a unit drawn under the objects.
        drop.markDirty();
        drop.addFlags(256);
        RunApp.frames(1);
        assertEquals("scenery is drawn before the objects", PLAYER, pixel(200, 190));
        drop.posX += 60 << 8;
        RunApp.frames(1);
        assertEquals("and drawn where it stands", DROP, pixel(260, 190));
    }

    @Test
    public void aSpeechPropReadsItsOwnersFlagsAndLeavesThem() {
        // Sheet 2, code 48, falling onto its owner: it speaks only for an owner with flag 0x8000,
        // or a type 2 in state 2.
        Actor owner = create(15, 61, 100, 100, 4, 2, 20);
        Actor prop = create(7, 60, 100, 40, 2, 0);
        prop.stats[1] = 48;
        prop.owner = owner;
        int flags = owner.flags;
        RunApp.frames(1);
        assertEquals(flags, owner.flags);
    }

    @Test
    public void effectsDrawOverTheWorld() {
        // A hit: the player flashes, drawn darkened, not hidden.
        player.takeDamage(player, 1, 0);
        RunApp.frames(1);
        int hit = pixel(200, 170);
        assertTrue("the flashing player shows darkened", hit != PLAYER && (hit & 0xFF) > 0x80);
        RunApp.frames(20);
        // A blast's full-screen tint (issueCommandFor's range level) darkens the next paint.
        int wall = pixel(20, 20);
        Actor.issueCommandFor(57, 300 << 8, 100 << 8, 8, false, false, true, false, null);
        RunApp.frames(1);
        assertTrue("tinted", pixel(20, 20) != wall && pixel(20, 20) != 0);
        RunApp.frames(1);
        assertEquals("for one paint", wall, pixel(20, 20));
        // A checkpoint's message box is translucent: the wall shows through it.
        create(34, 64, 100, 110, 59, -20, -40, 40, 40, 0, -1, 20);
        RunApp.frames(1);
        int box = pixel(100, 15);
        assertTrue("a translucent backing: half the wall", Math.abs((box >> 16) - (wall >> 17)) <= 2 && Math.abs((box & 0xFF) - ((wall & 0xFF) >> 1)) <= 2);
        // Track command 22's flash uncovers its objects and ends.
        GameScreen.flashActive = true;
        GameScreen.bonusTimer = 0;
        RunApp.frames(20);
        assertFalse("the flash ends", GameScreen.flashActive);
        // A scene trigger (type 104, kind 14) where the player stands tints the screen red.
        Actor trigger = create(104, 92, 200, 180, 40, 40, 0, 14);
        trigger.setState3(3);
        RunApp.frames(3);
        assertTrue("a scene runs", GameScreen.cutscene);
        assertTrue("red over the world", (pixel(20, 20) >> 16 & 0xFF) > (wall >> 16 & 0xFF));
        GameScreen.endScene();
    }

    @Test
    public void aChoiceTriggerShowsItsAnswersAndTimesOut() {
        Actor[] targets = new Actor[3];
        for (int i = 0; i < 3; i++) {
            targets[i] = create(33, 81 + i, 50, 280, 0, 20);
            targets[i].suspend();
        }
        Actor choice = create(100, 90, 100, 100, 40, 40, 0, 22, -1, -1, -1, 81, 82, 83);
        RunApp.frames(2);
        assertTrue(GameScreen.choiceShown);
        assertNotEquals("the answers' backing", pixel(367, 250), pixel(367, 300));
        Display.getDisplay(null).current.keyPressed('4');
        RunApp.frames(2);
        Display.getDisplay(null).current.keyReleased('4');
        assertTrue("the first answer resumes the first target", targets[0].isNotSuspended());
        assertNull(GameScreen.getObject(90));
        create(100, 91, 100, 100, 40, 40, 0, 22, -1, -1, -1, 81, 82, 83);
        RunApp.frames(170);
        assertTrue("no answer in time resumes the third", targets[2].isNotSuspended() && !targets[1].isNotSuspended());
        assertFalse(GameScreen.choiceShown);
    }

    @Test
    public void theArrowPointsAtATargetOutsideTheWorld() {
        player.gridTarget = new GridNode(300 << 8, 200 << 8);
        RunApp.frames(1);
        int floor = pixel(200, 204);
        player.gridTarget = new GridNode(900 << 8, 200 << 8);
        RunApp.frames(1);
        assertEquals("an arrow under the player", 0x9966cc, pixel(200, 204));
        assertNotEquals(0x9966cc, floor);
    }

    @Test
    public void theControlsAndTheCheatBoxes() {
        // The stick's base and knob at 110, 370.
        assertNotEquals(0, pixel(110 - 45, 370));
        assertNotEquals(0, pixel(110, 370));
        GameScreen.applyCheat(1);
        assertTrue("ShowRect: the objects draw their rects", GameScreen.showRects);
        GameScreen.applyCheat(1);
        GameScreen.setGameState(6);
        RunApp.frames(2);
        assertEquals("no cheat boxes for a user", 0, pixel(180, 35));
        GameScreen.debugMode = true;
        RunApp.frames(1);
        GameScreen.debugMode = false;
        assertNotEquals("in a debuggable build", 0, pixel(180, 35));
    }
}
