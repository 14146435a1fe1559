package com.solsatra.android.GAND.GloftGRFS.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solsatra.android.GAND.GloftGRFS.Start;

import java.time.Duration;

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

@RunWith(com.solsatra.android.GAND.GloftGRFS.MidpRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {
    private Player player;
    private ActivityController<Start> app;

    @Before
    public void buildPlayer() {
        ShadowChoreographer.setPaused(true);
        app = Robolectric.buildActivity(Start.class).setup();
        // The test level (src/test/resources/level90.txt): a walled yard and the player; the
        // screen is play.
        GameScreen.loadLevel(90);
        GameScreen.setGameState(17);
        player = GameScreen.player;
        step();
        assertEquals("set-up ends standing", 2, player.state);
    }

    @After
    public void closeApp() {
        app.pause().stop().destroy();
    }

    /** One frame of play: the player's update, then every object and sprite. */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(62));
    }

    /** A key goes down: the next frame sees it pressed, and it stays held until let go. */
    private void press(int key) {
        Display.getDisplay(null).current.keyPressed(key);
        step();
    }

    private void release(int key) {
        Display.getDisplay(null).current.keyReleased(key);
        step();
    }

    /** Steps until the player leaves state; fails if it does not within 300 frames. */
    private void finish(int state) {
        for (int i = 0; i < 300 && player.state == state; i++) {
            step();
        }
        assertTrue("state " + state + " ends", player.state != state);
    }

    /** An object built as a level file builds it: type, then the record (id, x, y, fields). */
    static Actor create(int... record) {
        short[] data = new short[40];
        for (int i = 0; i < record.length; i++) {
            data[i] = (short) record[i];
        }
        return Actor.create(record[0], data);
    }

    @Test
    public void playsFromTheKeys() {
        int x = player.posX;
        press('6');
        step();
        assertEquals("walking", 3, player.state);
        assertTrue("moves right", player.posX > x);
        assertEquals("faces right", 2, player.getFacing());
        release('6');
        step();
        assertEquals("stops", 2, player.state);

        // The joystick sends the diagonals as digits: '9' is down and right.
        x = player.posX;
        int y = player.posY;
        press('9');
        step();
        assertTrue("a diagonal moves on both axes", player.posX > x && player.posY > y);
        release('9');

        press('5');
        assertTrue("fire attacks", player.isAttacking());
        release('5');
        finish(4);
        assertEquals("back to standing", 2, player.state);

        // Fire held for a second or more is let go as the charged attack.
        press('5');
        finish(4);
        for (int i = 0; i < 17; i++) {
            step();
        }
        release('5');
        assertEquals("charged attack", 59, player.state);
        finish(59);

        // The touch button taps '#': standing, it blocks for the block's animation.
        press('#');
        release('#');
        assertTrue("blocks", player.isBlocking());
        finish(46);
        assertEquals(2, player.state);
    }

    @Test
    public void anAttackEndsWithItsAnimationAndReturnsWhereItStarted() {
        player.state = 12;
        step();
        press('5');
        assertEquals("attacks", 4, player.state);
        release('5');
        finish(4);
        assertEquals("crouched again", 12, player.state);
    }

    @Test
    public void aGrabbedPlayerFollowsTheEnemyUntilKnockedOut() {
        // An enemy (type 1) 30 px to the right, out of the way of the player's keys.
        Actor enemy = create(1, 20, (player.posX >> 8) + 30, player.posY >> 8, 0, 0, 20);
        player.state = 63;
        int health = player.stats[8];
        player.takeDamage(enemy, 500, 0);
        assertEquals("a dodge takes no damage", health, player.stats[8]);

        // What the enemy does when it grabs the player.
        player.state = 2;
        player.onGrabbed(enemy);
        player.changeState(67);
        player.grabber = enemy;
        step();
        assertTrue(player.isHeld());
        assertTrue("busy with the one that holds it", player.isBusy());
        assertEquals("follows the enemy", enemy.posX, player.posX);
        player.takeDamage(enemy, 10, 3);
        assertEquals("stays held through a hit", 67, player.state);
        player.takeDamage(enemy, player.stats[8], 0);
        assertTrue("no health knocks it out", player.isKnockedOut());
    }

    @Test
    public void mountingAndDismounting() {
        // A mount (type 38) where the player stands: its kind, colHeights[2], is sheet 56.
        Actor horse = create(38, 30, player.posX >> 8, player.posY >> 8, 0, 0, 20, 0, 2, -1, 0);
        assertTrue("on foot it can get on", player.canMount(horse));
        // The B button (-12, where play lays out the right soft key) gets on and off.
        press(-12);
        release(-12);
        assertEquals("climbing on", 75, player.state);
        assertEquals(horse, player.mount);
        assertFalse("not on a second one", player.canMount(horse));
        finish(75);
        assertTrue("the climb ends mounted", player.isRiding());
        int x = player.posX;
        press('6');
        step();
        release('6');
        assertTrue("mounted, the keys move it", player.posX > x);
        press(-12);
        release(-12);
        assertEquals("climbing down", 76, player.state);
        finish(76);
        assertEquals("the climb down ends standing", 2, player.state);
        // In a vehicle (type 22) it is the way out.
        Actor car = create(22, 27, player.posX >> 8, player.posY >> 8, 0, 0, 20, 100, -1, 0, 0);
        player.partner = car;
        step();
        press(-12);
        assertEquals("getting out", 106, car.getAnimId());
    }

    /** Steps until the player stands again, through whatever it is doing. */
    private void untilStanding() {
        for (int i = 0; i < 300 && player.state != 2; i++) {
            step();
        }
    }

    /** A pickup (type 15) of kind where the player stands: it is taken on the next frame. */
    private void pickUp(int kind) {
        create(15, 60, player.posX >> 8, player.posY >> 8, kind, 0, 20);
        step();
    }

    @Test
    public void theLockedTargetShowsWhetherThePlayerIsReadyFrozenOrCharged() {
        // An enemy (type 27) 100 px to the right.
        Actor enemy = create(27, 30, (player.posX >> 8) + 100, player.posY >> 8, 0, 0, 20, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0, 0);
        player.lockedTarget = enemy;
        step();
        assertEquals("ready: marker 147 over it", 147, enemy.attached.getAnimId());
        // What a type-22 trigger does.
        player.frozen = true;
        step();
        assertEquals("frozen: the alert marker", 121, enemy.attached.getAnimId());
        player.frozen = false;
        press('5');
        finish(4);
        assertNotEquals("charging, the enemy stays where it is drawn", 95, enemy.depth);
        for (int i = 0; i < 18; i++) {
            step();
        }
        assertEquals("a full charge brings the enemy to the front", 95, enemy.depth);
    }

    @Test
    public void aHazardKeepsTheAlarmUpWhileAnEnemyHoldsThePlayer() {
        // A hazard (type 24) with no path, away from the player, and an enemy (type 1).
        create(24, 24, 40, 40, 0, 0, 20, 2, -1, 0);
        Actor enemy = create(1, 20, (player.posX >> 8) + 30, player.posY >> 8, 0, 0, 20);
        step();
        assertFalse(Actor.isTimerRunning());
        player.onGrabbed(enemy);
        player.changeState(67);
        step();
        assertTrue(Actor.isTimerRunning());
    }

    @Test
    public void summonsSpendEnergyThatPickupsGiveBackWithBoostsShieldsAndLives() {
        for (int i = 0; i < 2; i++) {
            press('0');
            assertEquals("a summon shows its sign over the player", 1, player.weaponType);
            release('0');
            untilStanding();
        }
        assertFalse("two summons spend its 100", player.summonEnabled);
        press('0');
        assertEquals("none without", 2, player.state);
        release('0');
        pickUp(4);
        pickUp(2);
        assertEquals("a store 50 bigger, refilled", 150, player.stats[2]);
        assertTrue(player.summonEnabled);

        pickUp(16);
        assertTrue("boosted", player.boosted);
        assertEquals("the gauge shows the boost", 0, player.weaponType);
        for (int i = 0; i < 75; i++) {
            step();
        }
        assertFalse("for half the store's frames", player.boosted);

        pickUp(14);
        int health = player.stats[8];
        for (int i = 0; i < 3; i++) {
            player.takeDamage(player, 100, 0);
        }
        assertEquals("a shield takes three hits", health, player.stats[8]);
        pickUp(15);
        player.takeDamage(player, health, 0);
        assertEquals("a life gives the health back", player.stats[7], player.stats[8]);
        assertFalse(player.isKnockedOut());
    }

    @Test
    public void aLaunchTakesThePlayerUnderTheGroundAndBack() {
        // A ground hazard (type 5, stats[0] 0) on a path, where the player stands.
        create(5, 15, player.posX >> 8, player.posY >> 8, 0, 0, 20, 0, -1);
        step();
        step();
        assertTrue("launched under", player.isBelowGround());
        for (int i = 0; i < 40 && player.isBelowGround(); i++) {
            step();
        }
        assertFalse("back on the ground a second or two later", player.isBelowGround());
    }

    @Test
    public void aTransitionPlacesThePlayerAndATrackSlowsIt() {
        // A level transition (type 30) leaves the centre of the new view for the player.
        player.dragX = 120;
        player.dragY = 150;
        step();
        assertEquals(120 << 8, player.posX);
        assertEquals(150 << 8, player.posY);
        press('6');
        int x = player.posX;
        step();
        int full = player.posX - x;
        // Track command 105 slows it.
        player.slowed = true;
        player.moveMode = 3;
        player.moveTimer = 100;
        x = player.posX;
        step();
        assertEquals("a third of its speed", full / 3, player.posX - x);
        release('6');
        for (int i = 0; i < 100; i++) {
            step();
        }
        assertFalse("for 100 frames", player.slowed);
    }

    @Test
    public void anAttackMarksThePlayerAndTheTargetsTheCompanionTakesOn() {
        // The companion (type 8) and two grabbers (type 1), which it leaves alone of itself, and
        // a special-attack zone (type 107) to the left.
        HeroController hero = (HeroController) create(8, 8, (player.posX >> 8) - 60, player.posY >> 8, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 157, 100);
        Actor first = create(1, 20, (player.posX >> 8) + 60, player.posY >> 8, 0, 0, 20, 100);
        Actor second = create(1, 21, (player.posX >> 8) - 30, (player.posY >> 8) - 60, 0, 0, 20, 100);
        // Its box, 80 by 80 from it, as a level's load sets it.
        create(107, 46, (player.posX >> 8) - 140, (player.posY >> 8) - 40, 0, 0, 80, 80, 0, 0).setState3(3);
        step();
        assertEquals(null, hero.target2);
        // What the partner reports as the nearest target.
        player.hoverTarget = first;
        press('5');
        release('5');
        assertTrue("noticed", player.busy);
        assertTrue("its health bar shows while its target lives", player.showHealthBar);
        assertEquals("the companion, ready to fight, leaves the player's own target to it", null, hero.target2);
        finish(4);
        player.hoverTarget = second;
        press('5');
        release('5');
        finish(4);
        step();
        assertEquals("and takes on the one before", first, hero.target2);
        player.posX -= 120 << 8;
        step();
        step();
        assertFalse("the zone hides it again", player.busy);
    }

    @Test
    public void directionsPickAnAnimationByTheFacingGroupOfTheirBase() {
        // The player's sheet ends at animation 300: 100 has five directions, 298 three, 300 one.
        assertEquals("five: direction 6 mirrors 2", 102, player.getOffset(100, 6));
        assertEquals("three: it mirrors the side", 299, player.getOffset(298, 6));
        assertEquals("one for every direction", 300, player.getOffset(300, 6));
    }

    @Test
    public void heldSomethingShowsTheWayToTheLevelsEnd() {
        // A waypoint, an object that offers itself (type 36, heading for waypoint 1) where the
        // player stands, and the level's end (type 104, kind 30).
        create(102, 1, 100, 100, 0, -1, -1, 20, -1, 2);
        Actor thing = create(36, 90, player.posX >> 8, player.posY >> 8, 1, 0, 0, 0, 20, 0, 0, 0, 0, 0, 1, 0);
        Actor end = create(104, 44, 300, 100, 40, 40, 32, 30);
        step();
        assertEquals("within reach", thing, player.grabbed);
        press('*');
        release('*');
        finish(69);
        step();
        assertTrue("it holds it, and the arc to the end is drawn", player.isHolding());
        assertEquals(end, GameScreen.exitObject);
    }

    @Test
    public void aKind3TriggerSendsTheCompanionAway() {
        HeroController companion = (HeroController) create(8, 8, 100, 100, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 157, 100);
        // Its box, as loadLevel makes it.
        create(104, 71, (player.posX >> 8) - 20, (player.posY >> 8) - 20, 40, 40, 0, 3).setState3(3);
        step();
        step();
        assertEquals("play goes on", 17, GameScreen.gameState);
        assertTrue("with the player", GameScreen.getObject(0) == player && player.state == 2);
        assertTrue("but not the companion", GameScreen.getObject(8) == null && GameScreen.actorCount == 0);
        assertTrue("nor the trigger", GameScreen.getObject(71) == null && companion != null);
    }

    @Test
    public void aUnitIsPushedAwayByWhatThePlayerRides() {
        Actor unit = create(27, 30, (player.posX >> 8) + 30, player.posY >> 8, 0, 0, 20, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0, 0);
        step();
        press('5');
        release('5');
        finish(4);
        assertTrue("an attack beside it leaves it where it is", unit.state != 41);
        Actor car = create(22, 27, (unit.posX >> 8) - 20, unit.posY >> 8, 0, 0, 20, 100, -1, 0, 0);
        player.attachTo(car);
        player.changeState(20);
        step();
        assertEquals("riding into it pushes it", 41, unit.state);
        assertTrue("away from the ride", unit.velX > 0);
    }

    @Test
    public void theAimHelperWaitsBesideARidingPlayerWithNoTarget() {
        Actor helper = create(37, 80, player.posX >> 8, player.posY >> 8, 0, 0, 20);
        player.attachTo(create(22, 27, player.posX >> 8, player.posY >> 8, 0, 0, 20, 100, -1, 0, 0));
        step();
        assertEquals("with nothing to aim at it takes the no-target branch", 3, helper.state);
        // Its charge (1) and its circling (6) read the target too.
        helper.state = 1;
        step();
        helper.state = 6;
        step();
        assertTrue(player.isMoving() && helper.state == 6);
    }

    /** An enemy (type 27, 50 health, 40 frames between volleys) dx px to the right of the player. */
    private Actor enemy(int uid, int dx) {
        return create(27, uid, (player.posX >> 8) + dx, player.posY >> 8, 0, 0, 20, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 0, 40, 0, 0, 0, 0, -1, 1, 0, 0);
    }

    @Test
    public void theAttacksStrikeWhatTheyReachAndASummonItsTarget() {
        Actor near = enemy(30, 30);
        Actor behind = enemy(31, -60);
        step();
        press('5');
        release('5');
        finish(4);
        assertEquals("one blow of the player's side (kind 0, 15)", 35, near.stats[1]);
        assertEquals("none behind", 50, behind.stats[1]);
        // Fire held a second and let go; the enemy's blows would end the charge.
        GameScreen.godMode = true;
        press('5');
        finish(4);
        for (int i = 0; i < 17; i++) {
            step();
        }
        release('5');
        finish(59);
        assertTrue("the charged attack kills", Actor.isDead(near) && !Actor.isDead(behind));
        // A summon, let go, reaches the target it was started at, wherever it stands.
        player.hoverTarget = behind;
        press('0');
        release('0');
        untilStanding();
        GameScreen.godMode = false;
        assertTrue("the summon's release kills its target", Actor.isDead(behind));
    }

    @Test
    public void aFlyingEnemyEndsAtItsWaypointSlowsToAStopAndSinksWithWhatItCarries() {
        create(102, 5, 300, 145, 0, -1, -1, 0, -1, 3);
        Actor flier = enemy(30, 100);
        step();
        flier.state = 51;
        flier.stats[20] = 5;
        flier.stats[24] = 1000;
        for (int i = 0; i < 10 && flier.stats[20] != -1; i++) {
            step();
        }
        assertEquals("flying up to its waypoint, it ends there", 145, flier.posY >> 8);
        flier.state = 46;
        flier.velX = -2048;
        step();
        assertEquals("knocked left, it slows down before it stops", 46, flier.state);
        // Carrying something over tile 15, where it sinks, as its overlay runs out.
        flier.state = 51;
        flier.target = create(15, 60, 300, 140, 4, 0, 20);
        flier.auxSprite = new Sprite2(GameScreen.sprites2[0], 0, 0);
        flier.stats[26] = 1;
        for (int row = 0; row < 8; row++) {
            GameScreen.setTile(7, row, 15);
        }
        step();
        assertTrue("both are gone", GameScreen.getObject(30) == null && GameScreen.getObject(60) == null);
    }

    @Test
    public void aKnockedDownPlayerGetsUpAndStrikesBeforeTheNextBlow() {
        Actor near = enemy(30, 30);
        for (int i = 0; i < 200 && !player.isDown(); i++) {
            step();
        }
        assertTrue("the enemy's blow knocks the player down", player.isDown());
        // It cannot reach the player on the ground and shoots instead: each shot knocks it down
        // again, until the volley ends.
        untilStanding();
        assertEquals("up", 2, player.state);
        press('5');
        release('5');
        step();
        assertEquals("its blow lands first", 35, near.stats[1]);
        assertFalse("and the enemy's does not", player.isDown());
    }

    /** A shot of kind from dx pixels beside the player, at its body's height, sent at it. */
    private Actor shoot(int kind, int dx) {
        return GameScreen.createWorldObject(kind, dx < 0 ? AngleConstants.angle0 : AngleConstants.angle180, player.posX + (dx << 8), player.posY - (30 << 8), 20, 0, 0, false, 0, 0);
    }

    @Test
    public void theShotsLeftToThePlayerHitItAsTheirKindUnlessItBlocksTowardThem() {
        int health = player.stats[8];
        Actor own = shoot(11, -100);
        Actor shot = shoot(13, -100);
        for (int i = 0; i < 12 && player.state == 2; i++) {
            step();
        }
        assertEquals("kind 13 hits as hit kind 13: it knocks the player down", 9, player.state);
        assertEquals("at its price", health - Actor.getCost(13), player.stats[8]);
        assertEquals("and ends at the player with result 3", 3, shot.stats[17]);
        assertTrue("the companion's kind 11 flies on through", own.state == 1);
        untilStanding();
        // Standing, the player faces right: a block takes a shot from the right, not one from behind.
        press('#');
        Actor ahead = shoot(5, 60);
        Actor behind = shoot(5, -100);
        for (int i = 0; i < 6; i++) {
            step();
        }
        assertEquals("the shot it blocks ends and takes nothing", health - Actor.getCost(13), player.stats[8]);
        assertEquals(2, ahead.state);
        for (int i = 0; i < 3; i++) {
            step();
        }
        release('#');
        assertTrue("the one from behind knocks it down", player.isDown() && behind.state == 2);
    }

    @Test
    public void aTriggersKeyReachesThePromptsAfterItAndAPromptTakesIt() {
        // A kind-5 trigger that presses key bit 19 (the -12 key), then two prompts (type 109) on
        // that key, all where the player stands, with their boxes as loadLevel makes them.
        Actor[] zones = {create(104, 72, (player.posX >> 8) - 20, (player.posY >> 8) - 20, 40, 40, 0, 5, 0, 0, 0, 0, 19),
                create(109, 91, player.posX >> 8, player.posY >> 8, 0, 0, 20, -40, -40, 80, 80, 19, 0, 0, 0),
                create(109, 92, player.posX >> 8, player.posY >> 8, 0, 0, 20, -40, -40, 80, 80, 19, 0, 0, 0)};
        for (Actor zone : zones) {
            zone.setState3(3);
        }
        step();
        assertTrue("the trigger's key sets the first prompt off", GameScreen.getObject(91) == null);
        assertTrue("which takes it from the second", GameScreen.getObject(92) == zones[2]);
        press(-12);
        release(-12);
        assertTrue("a key of its own sets it off", GameScreen.getObject(92) == null);
    }
}
