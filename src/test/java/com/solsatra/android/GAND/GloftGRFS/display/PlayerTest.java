package com.solsatra.android.GAND.GloftGRFS.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solsatra.android.GAND.GloftGRFS.Start;

import java.time.Duration;

import javax.microedition.b.s;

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
        // Level 1 starts with the player standing in its yard; the screen is play.
        GameScreen.loadLevel(1);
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
        s.a(null).current.keyPressed(key);
        step();
    }

    private void release(int key) {
        s.a(null).current.keyReleased(key);
        step();
    }

    /** Steps until the player leaves state; fails if it does not within 300 frames. */
    private void finish(int state) {
        for (int i = 0; i < 300 && player.state == state; i++) {
            step();
        }
        assertTrue("state " + state + " ends", player.state != state);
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

        press('5');
        assertTrue("fire attacks", player.isAttacking());
        release('5');
        finish(4);
        assertEquals("back to standing", 2, player.state);

        int health = player.stats[8];
        player.takeDamage(player, 1000, 0);
        assertEquals("health drops by the damage", health - 1000, player.stats[8]);
        assertTrue("a hit of kind 0 hurts", player.isHurt());
        assertTrue("and flashes", player.fadeLevel > 0);
        finish(5);
        assertEquals(2, player.state);
    }

    @Test
    public void anAttackEndsWithItsAnimationAndReturnsWhereItStarted() {
        player.state = 12;
        step();
        press('5');
        release('5');
        step();
        assertEquals("the attack lasts while its animation plays", 4, player.state);
        assertFalse(player.animation.isFinished());
        finish(4);
        assertEquals("crouched again", 12, player.state);
    }

    @Test
    public void aGrabbedPlayerDropsWhatItHoldsAndFollowsTheEnemy() {
        Actor enemy = new Actor();
        enemy.posX = player.posX + (30 << 8);
        enemy.posY = player.posY;
        Actor box = new Actor();
        player.setCarried(box, 2, 0);
        assertTrue(player.isHolding());

        player.state = 63;
        int health = player.stats[8];
        player.takeDamage(enemy, 500, 0);
        assertEquals("a dodge takes no damage", health, player.stats[8]);

        player.state = 2;
        player.onGrabbed(enemy);
        assertNull("what it held drops", player.heldObject);
        player.state = 67;
        step();
        assertTrue(player.isHeld());
        assertEquals("follows the enemy", enemy.posX, player.posX);
        player.takeDamage(enemy, 10, 3);
        assertEquals("stays held through a hit", 67, player.state);
        player.takeDamage(enemy, player.stats[8], 0);
        assertTrue("no health knocks it out", player.isKnockedOut());
    }

    @Test
    public void mountingAndDismounting() {
        Actor horse = new Actor();
        horse.stats = new int[] {56};
        assertTrue("on foot it can get on", player.canMount(horse));
        player.mount = horse;
        assertFalse("not on a second one", player.canMount(horse));
        player.state = 75;
        finish(75);
        assertTrue("the climb ends mounted", player.isRiding());
        player.mount = null;
        player.state = 76;
        finish(76);
        assertEquals("the climb down ends standing", 2, player.state);
    }
}
