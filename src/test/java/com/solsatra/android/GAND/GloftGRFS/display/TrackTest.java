/*
 * Runs level 1 with a starter object, type 101 and uid 50, and checks what tracks make happen:
 * camera and focus, animation and movement records, hand-over to another track, commands aimed at
 * missing objects, input locking, two-speaker dialogs with a choice, and the companion. startLevel
 * loads the level, creates the starter and enters play state 17. Tests either let the starter's
 * track 1 run, or first call play to append a hand-built track and point the starter at it; this
 * must happen before any step. Dialog boxes are MenuNavigator objects read through reflection on
 * private members, and frames run only through step.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftGRFS.RunApp;
import com.solsatra.android.GAND.GloftGRFS.Start;

import java.util.HashSet;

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

/**
 * Level 1 with a starter for track 1 (tracks.txt): the companion gets its own track, the camera
 * looks along the yard, a dialog of two speakers, a choice, and the camera comes back to the
 * player.
 */
@RunWith(com.solsatra.android.GAND.GloftGRFS.MidpRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackTest {
    private ActivityController<Start> app;

    @Before
    public void startLevel() {
        // Paused so frames advance only through step, keeping frame-based timing in the tests
        // exact.
        ShadowChoreographer.setPaused(true);
        app = Robolectric.buildActivity(Start.class).setup();
        GameScreen.loadLevel(1);
        // The level's starter, as a level file holds it: object 101 50 0 0 0 0 1 (type 101,
        // uid 50, at 0 0, mode 0, flags 0, track 1).
        Actor.create(101, new short[] {101, 50, 0, 0, 0, 0, 1});
        GameScreen.setGameState(17);
    }

    @After
    public void closeApp() {
        app.pause().stop().destroy();
    }

    private static void step(int frames) {
        RunApp.frames(frames);
    }

    /** Fire pressed and let go, then the frames a box takes to slide. */
    private static void confirm() {
        // Press and release arrive before any frame runs, so the game sees one fire press.
        Display.getDisplay(null).current.keyPressed(-5);
        Display.getDisplay(null).current.keyReleased(-5);
        step(9);
    }

    /** What a box shows now. */
    private static String label(Object box) throws Exception {
        // currentLabel is private, so it is reached by reflection.
        java.lang.reflect.Method m = MenuNavigator.class.getDeclaredMethod("currentLabel");
        m.setAccessible(true);
        return (String) m.invoke(box);
    }

    private static Object child(MenuNavigator box) throws Exception {
        java.lang.reflect.Field f = MenuNavigator.class.getDeclaredField("child");
        f.setAccessible(true);
        return f.get(box);
    }

    /** Steps until the opening track shows its dialog. */
    private static void untilDialog() {
        // At most 40 frames; stops as soon as a dialog box exists.
        for (int i = 0; i < 40 && GameScreen.dialog2 == null; i++) {
            step(1);
        }
        assertNotNull("track 1 opens a dialog", GameScreen.dialog2);
    }

    private static void throughDialog() {
        // Up to 20 confirms, stopping once the dialog is gone.
        for (int i = 0; i < 20 && GameScreen.dialog2 != null; i++) {
            confirm();
        }
        assertNull("the dialog closes", GameScreen.dialog2);
    }

    /**
     * Adds track id as loadTracks builds one from tracks.txt, and gives it to the level's
     * starter. Each layer is its bytes: kind, 0, uid (two bytes, low first), then its records:
     * the step (two bytes), the op count, each op and its operands (two bytes, or one where
     * tracks.txt writes bN); the 4, 0 that ends a layer is added.
     */
    private static void play(int id, int[]... layers) {
        byte[][] track = new byte[layers.length][];
        for (int l = 0; l < layers.length; l++) {
            // Two extra bytes per layer: the first becomes 4 and the second keeps the array's
            // default 0, so a 10-value layer becomes 12 bytes ending 4, 0.
            track[l] = new byte[layers[l].length + 2];
            for (int i = 0; i < layers[l].length; i++) {
                // Values above 127 such as 0xF4 wrap to negative bytes with the same bits.
                track[l][i] = (byte) layers[l][i];
            }
            track[l][layers[l].length] = 4;
        }
        // trackIds and mapLayers grow together so the new id and its layers share one index.
        int index = GameScreen.mapLayers.length;
        GameScreen.trackIds = java.util.Arrays.copyOf(GameScreen.trackIds, index + 1);
        GameScreen.trackIds[index] = id;
        GameScreen.mapLayers = java.util.Arrays.copyOf(GameScreen.mapLayers, index + 1);
        GameScreen.mapLayers[index] = track;
        // The starter is uid 50; its stats[1] is set to the new track's id before any frame starts
        // it.
        GameScreen.getObject(50).stats[1] = id;
    }

    @Test
    public void aTrackFocusesOnAnAnchorAndAnimatesThePlayer() {
        // layer 2 0 / 2: 22 5 (the player's animation 5); layer 0 0 / 3: 38 10 65 (the focus on
        // the sign, uid 65) / 30: (the track goes on).
        play(99, new int[] {2, 0, 0, 0, 2, 0, 1, 22, 5, 0}, new int[] {0, 0, 0, 0, 3, 0, 1, 38, 10, 0, 65, 0, 30, 0, 0});
        step(6);
        Player player = GameScreen.player;
        assertEquals("the player's figure plays it too", 5, player.innerActor.getAnimId());
        // 300 << 8 is 300 px in the 1/256 px units positions use.
        assertEquals("where the player stood then", 300 << 8, player.innerActor.posX);
        assertTrue("the focus takes in the player and the companion", player.hasAbility(1024) && GameScreen.actors[0].hasAbility(1024));
        // Above the player, clear of its body, which takes kind 13.
        Actor outside = GameScreen.createWorldObject(13, AngleConstants.angle0, player.posX, player.posY - (100 << 8), 20, 0, 0, false, 0, 0);
        Actor inside = GameScreen.createWorldObject(13, AngleConstants.angle0, player.posX, player.posY - (100 << 8), 20, 0, 0, false, 0, 1024);
        step(3);
        assertNull("a shot from outside the focus goes", GameScreen.getObject(outside.uid));
        assertTrue("one from inside it flies", GameScreen.getObject(inside.uid) == inside);
    }

    @Test
    public void aRecordWithACommandStillEasesItsObjectToItsPlace() {
        // layer 2 0 / 10: 25 8 0 (the player's animation from its start), 11 500 300
        play(95, new int[] {2, 0, 0, 0, 10, 0, 2, 25, 8, 0, 0, 0, 11, 0xF4, 1, 0x2C, 1});
        step(6);
        int x = GameScreen.player.posX >> 8;
        // After six frames the player is between 300 and 500 px, moving rather than jumping.
        assertTrue("on its way before step 10", x > 300 && x < 500);
    }

    @Test
    public void aTrackHandsOverToTheNextAndKeepsTheCutscene() {
        // layer 0 0 / 2: 39 2 -1 2 (the level's track goes on as track 2, the cutscene kept)
        play(97, new int[] {0, 0, 0, 0, 2, 0, 1, 39, 2, 0, 0xFF, 0xFF, 2, 0});
        step(6);
        assertTrue("track 2 plays", GameScreen.renderer.isPlaying() && GameScreen.cutsceneOn);
    }

    @Test
    public void commandsToAnObjectThatIsGoneDoNothing() {
        // layer 0 0 / 2: 105 999 1, 38 12 999, 38 7 999, 38 8 999, 38 11 999, 39 25 1 999 / 4:
        play(96, new int[] {0, 0, 0, 0, 2, 0, 6, 105, 0xE7, 3, 1, 0, 38, 12, 0, 0xE7, 3, 38, 7, 0, 0xE7, 3,
            38, 8, 0, 0xE7, 3, 38, 11, 0, 0xE7, 3, 39, 25, 0, 1, 0, 0xE7, 3, 4, 0, 0});
        // Captured after two frames, since renderer is cleared once a track ends.
        step(2);
        TrackPlayer track = GameScreen.renderer;
        step(6);
        assertTrue("the track played to its end", track.isFinished());
    }

    @Test
    public void aLockedInputHoldsThePlayerButNotTheKeysADialogWaitsFor() {
        // layer 0 0 / 2: 37 8 (lock) / 3: 102 30000 b0 200 200 0 (a dialog) / 6: 37 9 (unlock)
        // / 20:
        play(98, new int[] {0, 0, 0, 0, 2, 0, 1, 37, 8, 0, 3, 0, 1, 102, 0x30, 0x75, 0, 200, 0, 200, 0, 0, 0, 6, 0, 1, 37, 9, 0, 20, 0, 0});
        untilDialog();
        assertTrue(GameScreen.inputLocked);
        // -6 pauses even with input locked; -7 brings play back to state 17.
        Display.getDisplay(null).current.keyPressed(-6);
        step(2);
        assertEquals("the pause key pauses", 30, GameScreen.gameState);
        Display.getDisplay(null).current.keyPressed(-7);
        step(2);
        assertEquals(17, GameScreen.gameState);
        throughDialog();
        step(6);
        assertFalse("the track's end unlocks it", GameScreen.inputLocked);
    }

    @Test
    public void theOpeningTrackPlaysThroughAndHandsBack() {
        step(4);
        TrackPlayer track = GameScreen.renderer;
        assertNotNull("the level's starter plays track 1", track);
        // Screen mode 2 while the track drives the camera; mode 1 means following the player.
        assertEquals("its camera layer drives the camera", 2, GameScreen.screenMode);
        assertFalse("the player waits", GameScreen.player.controlEnabled);
        assertNotNull("the companion got its own track", GameScreen.actors[0].animator2);
        untilDialog();
        step(2);
        assertTrue("a dialog waiting for a key holds the track", track.paused);
        throughDialog();
        step(2);
        assertFalse(track.paused);
        assertTrue("a choice follows", track.isPlaying() && GameScreen.renderer == track);
        assertEquals("its answers are the track's strings", "Tell me more", GameScreen.getEffectValue(6));
        confirm();
        // Sixty frames let the rest of track 1 run out after the first answer is confirmed.
        step(60);
        assertNull("the track ended", GameScreen.renderer);
        assertTrue(track.isFinished());
        assertFalse("the redraw its dialog asked for ended with it", GameScreen.needRedraw);
        assertEquals("the camera follows the player again", 1, GameScreen.screenMode);
        assertTrue("the player has control back", GameScreen.player.controlEnabled);
    }

    @Test
    public void aChoiceIsAnsweredByTouchAndShowsTheAnswerSelected() {
        untilDialog();
        throughDialog();
        step(2);
        TrackPlayer track = GameScreen.renderer;
        // Beside each answer's text, on its box when it is the one selected.
        assertTrue("the second answer is selected", pixel(451, 252) == 0x666666 && pixel(311, 252) == 0);
        // A drag from 110 to 40 along y 370 pushes the stick left, moving the selection to the
        // first answer.
        touch(MotionEvent.ACTION_DOWN, 110, 370);
        touch(MotionEvent.ACTION_MOVE, 40, 370);
        step(2);
        touch(MotionEvent.ACTION_UP, 40, 370);
        step(2);
        assertTrue("the stick selects the first", pixel(311, 252) == 0x666666 && pixel(451, 252) == 0);
        // 784, 400 is the attack button, which confirms the selected answer.
        touch(MotionEvent.ACTION_DOWN, 784, 400);
        step(2);
        touch(MotionEvent.ACTION_UP, 784, 400);
        step(2);
        assertTrue("the attack button answers: the first answer's track plays", GameScreen.renderer != track && GameScreen.renderer != null);
    }

    private static void touch(int action, int x, int y) {
        RunApp.touch(Display.getDisplay(null).view, action, new String[] {"", "" + x, "" + y});
    }

    private static int pixel(int x, int y) {
        // Alpha is masked off so colours compare as plain RGB.
        return Display.getDisplay(null).current.frame.bitmap.getPixel(x, y) & 0xFFFFFF;
    }

    @Test
    public void aDialogAdvancesOnConfirmAndOpensTheOtherSpeakersBox() throws Exception {
        // 3 and 10 are what the ### in the third entry should read as.
        GameScreen.bonusCount = 3;
        GameScreen.bonusTotal = 10;
        untilDialog();
        MenuNavigator box = GameScreen.dialog2;
        assertEquals("Welcome to the yard, friend.", label(box));
        // Up to four confirms until the other speaker's child box opens.
        for (int i = 0; i < 4 && child(box) == null; i++) {
            confirm();
        }
        assertNotNull("an entry of the other speaker opens its box", child(box));
        assertEquals("Who is there?", label(child(box)));
        for (int i = 0; i < 4 && label(box).startsWith("Welcome"); i++) {
            confirm();
        }
        assertEquals("### counts what was found", "Your companion. Keys found: 3/10.", label(box));
        throughDialog();
        assertFalse(box.isActive());
    }

    /** Back to the first speaker in the box's own look: the box changes its text in place. */
    @Test
    public void theFirstSpeakersBoxTakesItsNextEntryInPlace() throws Exception {
        untilDialog();
        MenuNavigator box = GameScreen.dialog2;
        for (int i = 0; i < 4 && child(box) == null; i++) {
            confirm();
        }
        // Read two frames after the press, part-way through the nine frames confirm waits.
        Display.getDisplay(null).current.keyPressed(-5);
        Display.getDisplay(null).current.keyReleased(-5);
        step(2);
        assertEquals("Your companion. Keys found: ###.", label(box));
        step(7);
        assertEquals("the press moves on one entry", "Who is there?", label(child(box)));
    }

    /** A bubble is mirrored over the left half of the screen only. */
    @Test
    public void aBubbleFacesTheSideItsOwnerStandsOn() throws Exception {
        step(1);
        Player owner = GameScreen.player;
        MenuNavigator bubble = new MenuNavigator();
        bubble.startAt(owner, GameScreen.sprites[3], false, 205, 205, 30);
        // Drawn with the owner on the left first, so the second draw must clear the mirror flag
        // itself.
        owner.screenX = 100;
        bubble.draw();
        owner.screenX = 600;
        bubble.draw();
        java.lang.reflect.Field f = MenuNavigator.class.getDeclaredField("sprite");
        f.setAccessible(true);
        assertEquals("not mirrored on the right", 0, ((Sprite2) f.get(bubble)).flags & 1);
    }

    @Test
    public void theCompanionFollowsThePlayer() {
        untilDialog();
        throughDialog();
        step(2);
        confirm();
        step(60);
        HeroController companion = GameScreen.actors[0];
        assertTrue("its track brought it beside the player",
                GameScreen.distanceBetween(companion, GameScreen.player) < 80);
        // Key '6' walks the player right, held for 180 frames.
        Display.getDisplay(null).current.keyPressed('6');
        step(180);
        Display.getDisplay(null).current.keyReleased('6');
        step(30);
        // posX >> 8 turns the 1/256 px position into pixels.
        assertTrue("the player walked away", GameScreen.player.posX >> 8 > 700);
        assertTrue("and the companion came after it",
                GameScreen.distanceBetween(companion, GameScreen.player) < 80);
    }

    @Test
    public void onLevel2TheCompanionStandsReadyThenFightsAnEnemy() {
        app.pause().stop().destroy();
        app = Robolectric.buildActivity(Start.class).setup();
        // Level 2's own tracks run here; no starter is added.
        GameScreen.loadLevel(2);
        GameScreen.setGameState(17);
        step(40);
        HeroController companion = GameScreen.actors[0];
        assertEquals("track 4 leaves it ready to fight", 6, companion.state);
        Display.getDisplay(null).current.keyPressed('6');
        // Walks right for up to 200 frames until an enemy's attack switches the companion to state
        // 7.
        for (int i = 0; i < 200 && companion.state != 7; i++) {
            step(1);
        }
        Display.getDisplay(null).current.keyReleased('6');
        assertEquals("an enemy's attack sets it fighting", 7, companion.state);
        Actor enemy = companion.target2;
        assertEquals("it picked an enemy, not itself", 27, enemy.type);
        step(1);
        int play = 0;
        // Sums the frame times of the companion's current animation, the length of one play of its
        // fire animation.
        for (int i = 0; i < companion.getFrameCount(); i++) {
            play += companion.animation.getSprite().getFrameTime(companion.getAnimId(), i);
        }
        HashSet<Integer> shots = new HashSet<Integer>();
        for (int frame = 0; frame < 12; frame++) {
            for (int i = 0; i < GameScreen.objectCount; i++) {
                // Counts shots of type 2 whose stats[19] holds the enemy's uid, each uid once
                // across the 12 frames.
                if (GameScreen.objectList[i].type == 2 && GameScreen.objectList[i].stats[19] == enemy.uid) {
                    shots.add(GameScreen.objectList[i].uid);
                }
            }
            step(1);
        }
        // The enemy keeps its facing, so the fire animation is not started again each frame.
        assertTrue("and fires at it, once a play of its fire animation",
                !shots.isEmpty() && shots.size() <= 12 * GameScreen.frameDelta / play + 1);
        // Past 60 shots no more is made, and it fights on.
        while (GameScreen.createWorldObject(11, 0, enemy.posX, enemy.posY - (100 << 8), 20, 0, 0, false, 0, 0) != null) {
        }
        step(1);
        assertEquals(7, companion.state);
    }
}
