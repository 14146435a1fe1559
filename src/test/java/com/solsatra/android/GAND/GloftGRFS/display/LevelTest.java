/*
 * Robolectric tests that load real levels and run them frame by frame, checking what their objects
 * do through GameScreen's static state and each Actor's fields. Each test builds the Start
 * activity with frame callbacks paused and calls play to load a level and enter game state 17. It
 * then moves the player, sends keys to the current displayable and steps frames through
 * RunApp.frames. Objects are looked up by uid with GameScreen.getObject, which gives null once an
 * object has left play. Positions are fixed point with eight fraction bits, so n << 8 is n pixels,
 * and tests that turn on godMode or change screenMode or unlockedLevel set them back at their end.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/**
 * 854 by 480 dp in landscape at mdpi, where a dp is one pixel, and native graphics mode so the
 * frame bitmap holds real drawn pixels.
 */
@RunWith(com.solsatra.android.GAND.GloftGRFS.MidpRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {
    /**
     * Kept so that teardown pauses, stops and destroys the same activity.
     */
    private ActivityController<Start> app;

    @Before
    public void startApp() {
        // Paused, the choreographer posts no frames by itself, so frames run only when a test
        // steps them.
        ShadowChoreographer.setPaused(true);
        app = Robolectric.buildActivity(Start.class).setup();
    }

    @After
    public void closeApp() {
        app.pause().stop().destroy();
    }

    /** Frames of play: each object's handler, then the paint of each. */
    private static void step(int frames) {
        RunApp.frames(frames);
    }

    private static void play(int level) {
        // Loading alone does not start play; 17 is the state the tests later assert as still
        // playing, and 21 as the level won.
        GameScreen.loadLevel(level);
        GameScreen.setGameState(17);
    }

    @Test
    public void theObjectsOfEveryLevelRunAndDraw() {
        // Each pass loads the next level over the last, in the same activity.
        for (int level = 1; level <= GameScreen.LEVEL_COUNT; level++) {
            play(level);
            // Only the first objectCount slots hold live objects; the copy keeps references to
            // them even if they leave the list during the 40 frames.
            Actor[] objects = Arrays.copyOf(GameScreen.objectList, GameScreen.objectCount);
            int[][] before = new int[objects.length][];
            for (int i = 0; i < objects.length; i++) {
                // State, fixed-point position and animation id, kept to compare after the frames.
                before[i] = new int[] {objects[i].state, objects[i].posX, objects[i].posY, objects[i].getAnimId()};
            }
            step(40);
            assertEquals("level " + level + " still plays", 17, GameScreen.gameState);
            int changed = 0;
            for (int i = 0; i < objects.length; i++) {
                Actor a = objects[i];
                // A change in any of the four counts the object once.
                if (a.state != before[i][0] || a.posX != before[i][1] || a.posY != before[i][2] || a.getAnimId() != before[i][3]) {
                    changed++;
                }
                // Passes when the object had no animation id before, has let go of its animation,
                // or still has an id of 0 or more.
                assertTrue("type " + a.type + " keeps its animation once drawn", before[i][3] < 0 || a.animation == null || a.getAnimId() >= 0);
            }
            // At least two objects must change, so a level where only one thing moves fails.
            assertTrue("the player and objects of level " + level + " move or change state", changed >= 2);
        }
    }

    @Test
    public void aHazardASquadChainAndAnInsetRunInPlay() {
        play(2);
        Actor hazard = GameScreen.getObject(24);
        Actor key = GameScreen.getObject(72);
        // The second link poses the hidden wave (uid 30) as the chain moves on to it; the head
        // poses none.
        GameScreen.getObject(71).stats[10] = 30;
        step(2);
        assertEquals("the hazard (24) takes its path", 2, hazard.state);
        assertTrue("the inset (111) opens for the player", GameScreen.player.transitioning);
        assertEquals("it shows from its origin, whatever the player's own offsets", 100, GameScreen.player.catchX);
        assertTrue("the trigger starts the squad chain (110)", GameScreen.exitFound);
        // At most 80 frames, stopping as soon as the chain's step counter reaches 2, so a stuck
        // chain fails the next assertion instead of looping.
        for (int i = 0; i < 80 && GameScreen.animStep < 2; i++) {
            step(1);
        }
        assertEquals("on to the second link", 237, GameScreen.getObject(30).getAnimId());
        // 80 more frames for the chain to finish and take links 70 and 71 out of play.
        step(80);
        assertEquals(17, GameScreen.gameState);
        assertTrue("the chain ran to its end and resumed the key", !GameScreen.exitFound && key.isNotSuspended());
        assertTrue("the chain's links are gone", GameScreen.getObject(70) == null && GameScreen.getObject(71) == null);
        assertTrue("the opening track closed the inset", !GameScreen.player.transitioning);
    }

    @Test
    public void aGrabberWalksItsWaypointPath() {
        play(2);
        Actor grabber = GameScreen.getObject(11);
        boolean atSecond = false;
        // Stops once the grabber has been at waypoint 2 and then gone below y 200 px (51200 in
        // fixed point), or after 200 frames.
        for (int i = 0; i < 200 && !(atSecond && grabber.posY > 200 << 8); i++) {
            step(1);
            // The |= latches the visit, since the grabber leaves (700, 160) on its way to waypoint
            // 3.
            atSecond |= grabber.posX >> 8 == 700 && grabber.posY >> 8 == 160;
        }
        assertTrue("it reached waypoint 2", atSecond);
        assertTrue("and turned down to waypoint 3", grabber.posY > 200 << 8 && grabber.posX >> 8 == 700);
    }

    @Test
    public void aVehicleOutOfReachStandsIdleAndWhatHasNoSuchWaypointWaits() {
        play(2);
        step(1);
        // After the type come uid, x, y and then fields; all four sit at x 1500, and lost, grabber
        // and walker name waypoint 99, which the level does not have.
        Actor parked = PlayerTest.create(22, 90, 1500, 400, 0, 0, 20, 100, 1, 0, 0);
        Actor lost = PlayerTest.create(22, 91, 1500, 300, 0, 0, 20, 100, 99, 0, 0);
        Actor grabber = PlayerTest.create(1, 92, 1500, 200, 0, 0, 20, 100, 0, 0, 0, 1, 0, 99, -1);
        Actor walker = PlayerTest.create(27, 93, 1500, 100, 0, 0, 20, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 0, 40, 0, 0, 0, 99, -1, 1, 0, 0);
        // State 4 puts the walker on its path, where it looks up the missing waypoint.
        walker.state = 4;
        step(3);
        assertTrue("standing, it plays its idle animation", parked.state == 1 && parked.getAnimId() == 15);
        assertEquals("a vehicle with no waypoint 99 waits", 2, lost.state);
        // After three frames each is still at 1500 << 8 on x, and the game has not left play.
        assertTrue("a grabber or an enemy on its path with none stays where it is", grabber.posX == 1500 << 8 && walker.posX == 1500 << 8 && GameScreen.gameState == 17);
    }

    @Test
    public void aDoorTakesFireBeforeThePlayerAttacksAndLeadsToTheOther() {
        play(2);
        // 30 frames let the level's opening run before the player is moved.
        step(30);
        Actor door = GameScreen.getObject(53);
        Player player = GameScreen.player;
        // 20 px inside the door's box from its first corner, bounds[0] and bounds[1].
        player.posX = door.bounds[0] + (20 << 8);
        player.posY = door.bounds[1] + (20 << 8);
        // '5' is fire; inside the door's box it leads through instead of attacking.
        Display.getDisplay(null).current.keyPressed('5');
        step(1);
        assertEquals("through the door, not an attack", 27, player.state);
        // Up to 20 frames for the passage to end with the player standing.
        for (int i = 0; i < 20 && player.state != 2; i++) {
            step(1);
        }
        assertTrue("and stands at the door it leads to", player.state == 2
                && GameScreen.pointInRect(player.posX, player.posY, GameScreen.getObject(52).bounds));
    }

    @Test
    public void theThingToCarryIsTakenCarriedAndDropped() {
        play(2);
        // God mode keeps hits from breaking off the carry; it is static and turned off at the end.
        GameScreen.godMode = true;
        step(32);
        Player player = GameScreen.player;
        Actor thing = GameScreen.getObject(37);
        player.posX = thing.posX;
        // 20 px above the thing's own point, inside its box.
        player.posY = thing.posY - (20 << 8);
        step(1);
        assertTrue("standing in its box shows the '*' button", GameScreen.starButtonEnabled);
        // Pressed and released one frame apart: a tap of '*'.
        Display.getDisplay(null).current.keyPressed('*');
        step(1);
        Display.getDisplay(null).current.keyReleased('*');
        // State 70 is the carry, per the assertion; up to 20 frames to reach it.
        for (int i = 0; i < 20 && player.state != 70; i++) {
            step(1);
        }
        assertTrue("'*' takes it", player.state == 70 && player.heldObject == thing);
        // '4' held for 10 frames walks the player left, so the thing's x drops below 790 px with
        // it.
        Display.getDisplay(null).current.keyPressed('4');
        step(10);
        Display.getDisplay(null).current.keyReleased('4');
        assertTrue("it goes where the player walks", thing.posX == player.posX && thing.posX < 790 << 8);
        Display.getDisplay(null).current.keyPressed('5');
        step(1);
        Display.getDisplay(null).current.keyReleased('5');
        // After the fire tap, up to 20 frames for the drop to end in standing.
        for (int i = 0; i < 20 && player.state != 2; i++) {
            step(1);
        }
        assertTrue("fire drops it there", player.state == 2 && player.heldObject == null && thing.posY == player.posY);
        GameScreen.godMode = false;
    }

    @Test
    public void fireHeldTwoSecondsInTheThingsBoxCompletesIt() {
        play(2);
        // 32 frames get past the level's opening before the player is placed.
        step(32);
        Player player = GameScreen.player;
        Actor thing = GameScreen.getObject(37);
        Actor pickup = GameScreen.getObject(38);
        player.posX = thing.posX;
        player.posY = thing.posY - (20 << 8);
        // The wave's shots would knock the player out of the box.
        GameScreen.godMode = true;
        step(1);
        Display.getDisplay(null).current.keyPressed('5');
        // At 16 frames, half of the 32-frame hold the test counts as two seconds, the mark is
        // already shown with flag bit 16 clear at x 860.
        step(16);
        assertTrue("held, its mark shows at its waypoint", thing.attached != null && (thing.attached.flags & 16) == 0 && thing.attached.posX == 860 << 8);
        assertEquals("and fire is not an attack", 2, player.state);
        step(16);
        Display.getDisplay(null).current.keyReleased('5');
        // One frame after the release the completion shows.
        step(1);
        assertEquals("two seconds: done", 301, thing.getAnimId());
        assertTrue("it lets out what it names", pickup.isNotSuspended());
        assertEquals("and counts as found", 1, GameScreen.bonusCount);
        assertTrue("the player lets go standing, with no charge", player.state == 2 && !player.charging);
        GameScreen.godMode = false;
    }

    @Test
    public void aChaserFiresShotsThatHitThePlayer() {
        play(2);
        GameScreen.godMode = true;
        // God mode covers only the 32 opening frames, so the shot's damage afterwards counts.
        step(32);
        GameScreen.godMode = false;
        Actor chaser = GameScreen.getObject(22);
        Player player = GameScreen.player;
        // 150 px left of the chaser on the same row.
        player.posX = chaser.posX - (150 << 8);
        player.posY = chaser.posY;
        int health = player.stats[8];
        java.util.List<Actor> shots = new java.util.ArrayList<>();
        // Up to 60 frames, ending at the first change in health; each frame every kind-5 sprite in
        // hudSprites not seen before is kept, so shots that have already ended can still be
        // checked.
        for (int i = 0; i < 60 && player.stats[8] == health; i++) {
            step(1);
            for (int k = 0; k < GameScreen.hudCount; k++) {
                if (GameScreen.hudSprites[k].stats[0] == 5 && !shots.contains(GameScreen.hudSprites[k])) {
                    shots.add(GameScreen.hudSprites[k]);
                }
            }
        }
        assertTrue("the chaser fires kind 5, the kind aimed at the player", !shots.isEmpty());
        // Exactly one shot's cost: getCost(5) taken once from the health read before the loop.
        assertEquals("one takes its price from the player", health - Actor.getCost(5), player.stats[8]);
        assertEquals("and knocks it down", 9, player.state);
        boolean ended = false;
        for (Actor shot : shots) {
            // A shot counts as ended at the player when its result, stats[17], is 3 and its x is
            // within 30 px of the player's.
            ended |= shot.stats[17] == 3 && Math.abs(shot.posX - player.posX) < 30 << 8;
        }
        assertTrue("it ended at the player, with result 3", ended);
    }

    @Test
    public void theYardsPropsActByTheirCodes() {
        play(1);
        // Two frames draw the yard so its pixels can be sampled.
        step(2);
        Actor prop = GameScreen.getObject(81);
        // 54 px above the prop's screen point is where its icon shows in 0x33cc33.
        assertEquals("a prop of code 9 shows its status icon", 0x33cc33, pixel(prop.screenX, prop.screenY - 54));
        Actor wanderer = GameScreen.getObject(80);
        // 40 px to the right of the wanderer, near enough to set it running.
        GameScreen.player.posX = wanderer.posX + (40 << 8);
        GameScreen.player.posY = wanderer.posY;
        step(2);
        assertTrue("one of code 17 runs when the player comes near", wanderer.getAnimId() == 46 || wanderer.getAnimId() == 47);
        Actor lever = GameScreen.getObject(85);
        GameScreen.player.posX = lever.posX;
        // 30 px above the lever puts the player in its trigger.
        GameScreen.player.posY = lever.posY - (30 << 8);
        step(2);
        assertTrue("its trigger holds the player at it", GameScreen.inputLocked);
        Actor pickup = GameScreen.getObject(87);
        // The pickup's screen point, 25 px up, is taken once and sampled before and after the
        // lever is used; hidden, nothing of 0xff8844 is drawn there.
        int x = GameScreen.toScreenX(pickup.posX);
        int y = GameScreen.toScreenY(pickup.posY) - 25;
        assertTrue("a hidden pickup is not drawn", pixel(x, y) != 0xff8844);
        // A tap of fire uses the lever; the 8 frames after let it turn and let the pickup out.
        Display.getDisplay(null).current.keyPressed('5');
        step(1);
        Display.getDisplay(null).current.keyReleased('5');
        step(8);
        assertEquals("the lever (code 58), used, turns", 38, lever.getAnimId());
        assertTrue("and lets out the hidden pickup", pickup.isNotSuspended() && pixel(x, y) == 0xff8844);
        assertTrue("and the player walks on", !GameScreen.inputLocked);
    }

    @Test
    public void theExitEndsTheLevel() {
        // unlockedLevel is static and this test wins a level, so it is saved here and put back at
        // the end.
        int unlocked = GameScreen.unlockedLevel;
        play(2);
        step(2);
        assertEquals(17, GameScreen.gameState);
        // Walked into: the player's body, not what is in front of it, meets the wall beside it.
        GameScreen.player.posX = 1440 << 8;
        GameScreen.player.posY = 420 << 8;
        // '6' is held to walk right into the exit, for up to 60 frames until a transition starts.
        Display.getDisplay(null).current.keyPressed('6');
        for (int i = 0; i < 60 && GameScreen.transitionMode == 0; i++) {
            step(1);
        }
        Display.getDisplay(null).current.keyReleased('6');
        assertEquals("the screen darkens first", 1, GameScreen.transitionMode);
        // Then up to 20 frames while the screen darkens.
        for (int i = 0; i < 20 && GameScreen.transitionMode == 1; i++) {
            step(1);
        }
        assertEquals("black, the camera goes to the exit", 6, GameScreen.screenMode);
        assertEquals(17, GameScreen.gameState);
        // 10 more frames for the screen to come back and the game to move to 21.
        step(10);
        assertEquals("level won once the screen is back", 21, GameScreen.gameState);
        // screenMode is static; reset so the next test does not start with the 6 left here.
        GameScreen.screenMode = 0;
        GameScreen.unlockedLevel = unlocked;
    }

    @Test
    public void levelsLoadTheirWaypointsAndZoneBoxesFromTheirRecords() {
        // Loaded twice: the waypoint count after the second load is still nine, so a reload does
        // not add them again.
        play(2);
        play(2);
        assertEquals("a reload keeps nine waypoints", 9, Actor.objectCount);
        // Waypoint 1's gridX names the next waypoint, 2, so looking that up gives the same object.
        assertEquals(Actor.findWayPoint(2), Actor.findWayPoint(Actor.findWayPoint(1).gridX));
        Actor exit = GameScreen.getObject(41);
        // The box's third entry, 1590 px in fixed point, comes from the trigger's record.
        assertEquals("a trigger's box comes from its record", 1590 << 8, exit.bounds[2]);
        // The stats that the handlers look up as waypoints, by type: each names one of its
        // level's waypoints, or none (-1).
        int[][] waypointFields = {{1, 7}, {1, 9}, {13, 9}, {13, 10}, {13, 11}, {22, 3}, {24, 2}, {27, 20}, {27, 21}, {34, 5}, {35, 6}, {36, 8}, {113, 2}};
        // Every object of every level is checked against each type and stat pair in the table.
        for (int level = 1; level <= GameScreen.LEVEL_COUNT; level++) {
            play(level);
            for (int i = 0; i < GameScreen.objectCount; i++) {
                Actor a = GameScreen.objectList[i];
                for (int[] field : waypointFields) {
                    // The message shows the stat only for the matching type; the check passes for
                    // another type, for a negative stat, or when the named waypoint exists.
                    assertTrue("level " + level + ", object " + a.uid + ": waypoint " + (a.type == field[0] ? a.stats[field[1]] : -1),
                            a.type != field[0] || a.stats[field[1]] < 0 || Actor.findWayPoint(a.stats[field[1]]) != null);
                }
            }
        }
    }

    @Test
    public void aShotEndsOnWhatItHitsAndAPropDrawsInBothItsPalettes() {
        play(2);
        Actor barrier = GameScreen.getObject(27);
        int strength = barrier.stats[1];
        // A kind-5 shot at (284, 110) px heading angle0, with 20 as the value after its position.
        Actor shot = GameScreen.createWorldObject(5, AngleConstants.angle0, 284 << 8, 110 << 8, 20, 0, 0, false, 0, 0);
        // Four frames carry it into barrier 27.
        step(4);
        assertTrue("the shot ended on the barrier (22)", GameScreen.getObject(shot.uid) == null);
        // The barrier's stats[1] falls by exactly 20 from its value before the shot.
        assertEquals("and wore it down", strength - 20, barrier.stats[1]);
        assertTrue("taken out of play, it let go of its sprite", shot.animation == null);

        // Type 4 draws with its age as the palette and stats[2] as the palette drawn instead.
        Actor prop = GameScreen.getObject(14);
        prop.age = 1;
        prop.stats[2] = -1;
        // Painted directly on GameScreen.graphics, outside a frame, so the palette the sprite was
        // given can be read at once.
        prop.paint(GameScreen.graphics);
        // The palette is 1 from age, not the -1 put in stats[2].
        assertEquals("age is not overwritten by stats[2]", 1, prop.animation.getSprite().palette);
    }

    /** Level 1 has no waypoint, enemy or node for its companion: the test places them. */
    @Test
    public void theCompanionWaitsAtItsNodeAndFightsFromThere() {
        play(1);
        step(2);
        HeroController companion = GameScreen.actors[0];
        companion.stats[16] = 0;
        companion.stats[11] = 0;
        companion.state = 0;
        int x = companion.posX;
        // A waypoint record: type 102, uid 90, 80 px left of the companion at its height, then its
        // fields; copyOf pads it with zeros to the 40 shorts PlayerTest.create also builds.
        short[] waypoint = {102, 90, (short) ((x >> 8) - 80), (short) (companion.posY >> 8), 3, -1, -1, 0, -1, 2};
        Actor.create(102, Arrays.copyOf(waypoint, 40));
        // An enemy of type 12, uid 95, at (200, 300) px, padded the same way.
        Actor enemy = Actor.create(12, Arrays.copyOf(new short[] {12, 95, 200, 300, 0, 0, 20, 50, 0}, 40));
        // The node is the player's position, so the companion's waiting point is there.
        companion.actionNode = new GridNode(GameScreen.player.posX, GameScreen.player.posY);
        step(2);
        assertEquals("testing the waypoint's range does not walk it there", x, companion.posX);
        assertTrue("by its node, it fights the enemy", companion.target2 == enemy && companion.getAnimId() == 3);
    }

    @Test
    public void effectsAndShotsAreTheirOwnTypes() {
        play(2);
        // An effect at (200, 200) px from sheet 7, animation 17; the sheet is sprites2[7].
        Actor drop = GameScreen.createEffect(200 << 8, 200 << 8, 7, 17);
        assertEquals("an effect", 7, drop.type);
        assertEquals("of its sheet and animation", 17, drop.getAnimId());
        assertTrue(drop.animation.getSprite() == GameScreen.sprites2[7]);
        // A kind-13 shot from (200, 200) px heading angle0.
        Actor shot = GameScreen.createWorldObject(13, AngleConstants.angle0, 200 << 8, 200 << 8, 20, 0, 0, false, 0, 0);
        assertEquals("a shot", 2, shot.type);
        assertEquals("of its kind", 13, shot.stats[0]);
        assertTrue("flying along its angle", shot.stats[3] > 0 && shot.stats[4] == 0);
        step(10);
        // Ten frames take it past x 300 px, 100 px on, and it is still the same object in play.
        assertTrue("it flies on", GameScreen.getObject(shot.uid) == shot && shot.posX > 300 << 8);
    }

    @Test
    public void aWarpFadesOutMovesThePlayerAndFadesBackIn() {
        play(2);
        // Past the opening track, which shows the player in an inset; no enemy knocks it down.
        GameScreen.godMode = true;
        // 32 frames pass the opening track before the player is moved.
        step(32);
        Player player = GameScreen.player;
        Actor warp = GameScreen.getObject(51);
        // 10 px inside the warp's box from its first corner.
        player.posX = warp.bounds[0] + (10 << 8);
        player.posY = warp.bounds[1] + (10 << 8);
        // Up to 20 frames until the fade is full, at 255.
        for (int i = 0; i < 20 && GameScreen.fadeAlpha < 255; i++) {
            step(1);
        }
        assertTrue("moved to waypoint 8 in the dark", player.posX >> 8 == 120 && player.posY >> 8 == 120);
        // A point of the player's figure, where it is drawn.
        int x = player.screenX;
        int y = player.screenY - 10;
        // 0 after masking alpha: fully dark at the player's figure.
        assertEquals("the world is black", 0, pixel(x, y));
        // Up to 40 frames until the player stands; the same point is then sampled again.
        for (int i = 0; i < 40 && player.state != 2; i++) {
            step(1);
        }
        assertEquals("the player stands again", 2, player.state);
        assertTrue("and shows", GameScreen.fadeAlpha == 0 && pixel(x, y) != 0);
        GameScreen.godMode = false;
    }

    @Test
    public void aSignCountsItsTimeDownInMs() {
        play(1);
        Actor sign = GameScreen.getObject(65);
        // 10 px inside the sign's box.
        GameScreen.player.posX = sign.bounds[0] + (10 << 8);
        GameScreen.player.posY = sign.bounds[1] + (10 << 8);
        step(2);
        assertEquals("the player in its box starts it", 2, sign.state);
        // Nine frames after the two that started it bring state 4, which the test counts as 500
        // ms.
        step(9);
        assertEquals("500 ms later it is done", 4, sign.state);
        // Placed at a waypoint, it shows its box there.
        PlayerTest.create(102, 9, 300, 150, 0, -1, -1, 0, -1, 2);
        // stats[6] names waypoint 9 and stats[8] the time, 500; state 0 starts the sign over.
        sign.stats[6] = 9;
        sign.stats[8] = 500;
        sign.state = 0;
        step(3);
        // Three frames later it runs again, with its box anchored at the waypoint's (300, 150).
        assertTrue(sign.state == 2 && GameScreen.anchorRect[0] == 300 && GameScreen.anchorRect[1] == 150);
    }

    @Test
    public void fireSetsOffWhatTheHeldPlayerHasTheBossFleesAndTheLevelIsWon() {
        play(3);
        step(2);
        // Through the opening: its dialog and its choice take the fire key.
        for (int i = 0; i < 20 && GameScreen.renderer != null; i++) {
            Display.getDisplay(null).current.keyPressed('5');
            step(1);
            Display.getDisplay(null).current.keyReleased('5');
            step(10);
        }
        Actor boss = GameScreen.getObject(11);
        Player player = GameScreen.player;
        // 40 px left of the boss on its row; up to 100 frames for the hold, state 67.
        player.posX = boss.posX - (40 << 8);
        player.posY = boss.posY;
        for (int i = 0; i < 100 && player.state != 67; i++) {
            step(1);
        }
        assertEquals("the boss holds the player", 67, player.state);
        // A fire tap while held, then up to 20 frames for the hold to end.
        Display.getDisplay(null).current.keyPressed('5');
        step(1);
        Display.getDisplay(null).current.keyReleased('5');
        for (int i = 0; i < 20 && player.state == 67; i++) {
            step(1);
        }
        assertTrue("what goes off sends the boss away and lets the player go", boss.state == 9 && player.state == 2);
        // Up to 200 frames for the level to be won, state 21.
        for (int i = 0; i < 200 && GameScreen.gameState != 21; i++) {
            step(1);
        }
        assertEquals("gone, it opens the exit", 21, GameScreen.gameState);
    }

    /**
     * Reads the current displayable's frame bitmap and drops alpha, so colours compare as
     * 0xRRGGBB.
     */
    private static int pixel(int x, int y) {
        return Display.getDisplay(null).current.frame.bitmap.getPixel(x, y) & 0xFFFFFF;
    }
}
