/*
 * Drives the game through Robolectric the way a player taps through it, checking GameScreen's
 * static state codes after each step. Each test builds the Start activity with the choreographer
 * paused, wipes the "save" preferences and forces state 4, then advances time only through
 * RunApp.frames. The helpers chain: tap presses, holds for two frames and lifts; menu expects
 * state 6 from the title; play walks 6, 10, 20 and 17, so every test that plays calls menu first.
 * GameScreen's fields are static and outlive the activity, which is why cheatsActInDebugMode
 * switches its flags back off.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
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

/** The screens as a person taps through them, KeyState's touch layer and the cheats. */
@RunWith(MidpRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    /**
     * Rebuilt before each test; progressIsKeptAcrossARestart swaps in a new activity mid-test, so
     * close destroys whichever one is current.
     */
    private ActivityController<Start> app;

    @Before
    public void start() {
        // With the choreographer paused, frames run only when a test asks for them, which keeps
        // frame counts such as the pause check exact.
        ShadowChoreographer.setPaused(true);
        app = Robolectric.buildActivity(Start.class).setup();
        // Clears saved progress and settings so an earlier test's unlocked level or sound option
        // cannot leak in; commit writes before the first frame.
        app.get().getSharedPreferences("save", 0).edit().clear().commit();
        // State 4 is the title that menu taps away from; the two frames let it draw before any
        // touch.
        GameScreen.setGameState(4);
        RunApp.frames(2);
    }

    @After
    public void close() {
        app.pause().stop().destroy();
    }

    private static void tap(int x, int y) {
        // The first slot stays empty; x and y travel as strings in slots 1 and 2.
        String[] at = {"", "" + x, "" + y};
        RunApp.touch(Display.getDisplay(null).view, MotionEvent.ACTION_DOWN, at);
        // Two frames between down and up so the press is seen as held before the lift.
        RunApp.frames(2);
        RunApp.touch(Display.getDisplay(null).view, MotionEvent.ACTION_UP, at);
        // Soft keys fire a few frames after the lift.
        RunApp.frames(6);
    }

    /** From the title: the main menu. */
    private static void menu() {
        // The centre of the 854 by 480 screen the configuration sets.
        tap(427, 240);
        assertEquals("the title leads to the main menu", 6, GameScreen.gameState);
    }

    /** From the main menu: new game, difficulty, skip the story, level intro, play. */
    private static void play() {
        tap(127, 420);
        assertEquals("new game asks the difficulty", 10, GameScreen.gameState);
        // The difficulty entry at y 180 is the one the assert expects to give difficulty 1.
        tap(427, 180);
        assertEquals(1, GameScreen.difficulty);
        tap(600, 230);
        assertEquals("skipping the story shows the level", 20, GameScreen.gameState);
        tap(739, 450);
        assertEquals(17, GameScreen.gameState);
    }

    @Test
    public void menuToPlayPauseAndBack() {
        menu();
        play();
        assertEquals(1, GameScreen.playerLevel);
        assertTrue(GameScreen.player != null && GameScreen.objectCount > 0);
        // Kept so the restart at the end can show the position was reset.
        int startX = GameScreen.player.posX;
        tap(814, 38);
        assertEquals("the corner button pauses", 30, GameScreen.gameState);
        // frameCount must not move during the three paused frames.
        int frame = GameScreen.frameCount;
        RunApp.frames(3);
        assertEquals("nothing plays while paused", frame, GameScreen.frameCount);
        tap(427, 118);
        assertEquals("resume", 17, GameScreen.gameState);
        tap(814, 38);
        tap(427, 313);
        assertEquals("sound, from the pause menu", 11, GameScreen.gameState);
        tap(739, 450);
        assertEquals("back to the pause menu", 30, GameScreen.gameState);
        tap(739, 450);
        assertEquals("back to play", 17, GameScreen.gameState);
        // Positions are in 1/256 px: 100 << 8 is 25600, a 100 px shift the restart has to undo.
        GameScreen.player.posX += 100 << 8;
        tap(814, 38);
        tap(427, 183);
        assertEquals("restart the level?", 3, GameScreen.gameState);
        // The confirm boxes put yes at x 307 and no at x 547, as the exit test also uses.
        tap(307, 328);
        assertEquals("yes: the level plays again from its start", 17, GameScreen.gameState);
        assertEquals(startX, GameScreen.player.posX);
    }

    @Test
    public void exitConfirmations() {
        menu();
        tap(427, 148);
        assertTrue("exit asks first", GameScreen.exitRequested);
        tap(547, 328);
        assertFalse("no keeps the game", GameScreen.exitRequested);
        assertEquals(6, GameScreen.gameState);

        play();
        tap(814, 38);
        tap(427, 378);
        assertEquals("quit shows the exit question", GameScreen.getMessage(103), GameScreen.currentMessage);
        tap(427, 240);
        tap(307, 328);
        assertEquals("yes leaves the level", 6, GameScreen.gameState);
    }

    @Test
    public void soundOptionIsKept() {
        menu();
        tap(427, 228);
        assertEquals(11, GameScreen.gameState);
        tap(427, 168);
        assertFalse("the first entry turns sound effects off", GameScreen.keyFlags[0]);
        // Set back to true by hand, so only loadSettings reading the saved false can make the next
        // assert pass.
        GameScreen.keyFlags[0] = true;
        GameScreen.loadSettings();
        assertFalse("and it is kept", GameScreen.keyFlags[0]);
        GameScreen.playSoundEffect(10);
        assertNull("no effect plays with sound off", GameScreen.effects[10]);
        // A second tap on the same entry switches sound effects back on.
        tap(427, 168);
        GameScreen.playSoundEffect(10);
        assertEquals("it plays with sound on", AudioTrack.PLAYSTATE_PLAYING, GameScreen.effects[10].getPlayState());
        GameScreen.playMusic(1);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, GameScreen.music.getPlayState());
        tap(427, 243);
        assertNull("turning music off stops it", GameScreen.music);
        tap(739, 450);
        assertEquals("back", 6, GameScreen.gameState);
    }

    @Test
    public void joystickAndButtonsGiveKeys() {
        menu();
        play();
        // A press at 190, 370 sits right of the stick's centre; the touch stays down across two
        // frames before the check.
        String[] right = {"", "190", "370"};
        RunApp.touch(Display.getDisplay(null).view, MotionEvent.ACTION_DOWN, right);
        RunApp.frames(2);
        assertTrue("a push right of the stick's centre holds right", GameScreen.isDirectionHeld(8256));
        RunApp.touch(Display.getDisplay(null).view, MotionEvent.ACTION_UP, right);
        RunApp.frames(2);
        assertFalse("lifting lets it go", GameScreen.isDirectionHeld(8256));
    }

    @Test
    public void cheatsActInDebugMode() {
        // Debug mode is what the three top-row taps need to open the cheats; it is reset at the
        // end.
        GameScreen.debugMode = true;
        menu();
        tap(215, 35);
        tap(290, 35);
        tap(365, 35);
        assertEquals("taps 1, 2, 3 open the cheats", "open cheat", GameScreen.pendingText);
        play();
        tap(385, 35);
        tap(95, 35);
        assertTrue("the first cheat is god mode", GameScreen.godMode);
        tap(225, 35);
        // Ten frames let the level win take effect before the state is read.
        RunApp.frames(10);
        assertEquals("the second wins the level", 21, GameScreen.gameState);
        GameScreen.godMode = false;
        GameScreen.debugMode = false;
    }

    @Test
    public void progressIsKeptAcrossARestart() {
        menu();
        play();
        // Ending the level this way leads to the won state 21 after 18 frames, the progress the
        // rebuilt activity must find.
        GameScreen.resetLevel();
        RunApp.frames(18);
        assertEquals(21, GameScreen.gameState);
        app.pause().stop().destroy();
        // Zeroed by hand so only what was saved can bring back level 1 after the rebuild.
        GameScreen.unlockedLevel = 0;
        app = Robolectric.buildActivity(Start.class).setup();
        GameScreen.setGameState(6);
        // Entry 86 first in the menu list is the continue option that exists only with saved
        // progress.
        assertEquals("continue comes first", 86, GameScreen.itemList[0]);
        RunApp.frames(2);
        tap(467, 420);
        assertEquals("continue opens the level reached", 20, GameScreen.gameState);
        assertEquals(1, GameScreen.unlockedLevel);
    }

    @Test
    public void aLevelIsWonOrLostAndLeadsOn() {
        menu();
        play();
        // Level 1's exit: the trigger in its top-right corner wakes the level end.
        GameScreen.player.posX = 800 << 8;
        GameScreen.player.posY = 70 << 8;
        RunApp.frames(28);
        assertEquals("reaching the exit wins", 21, GameScreen.gameState);
        tap(115, 450);
        assertEquals("the next level", 2, GameScreen.playerLevel);
        assertEquals(20, GameScreen.gameState);
        tap(739, 450);
        // Deals damage equal to the player's stats[8], which the next assert expects to leave no
        // health.
        GameScreen.player.takeDamage(GameScreen.player, GameScreen.player.stats[8], 0);
        RunApp.frames(3);
        assertEquals("no health left loses", 22, GameScreen.gameState);
        // On the lost screen the corner button replays the same level from its intro.
        tap(814, 38);
        assertEquals("the level starts again", 2, GameScreen.playerLevel);
        assertEquals(20, GameScreen.gameState);
    }
}
