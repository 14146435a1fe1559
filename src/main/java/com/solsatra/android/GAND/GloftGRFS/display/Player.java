package com.solsatra.android.GAND.GloftGRFS.display;

/**
 * The player's character: the type-0 actor that Actor.create builds for uid 0. The type
 * dispatcher has no case for it, so GameScreen runs update() once a frame.
 * <p>
 * state is the number the other classes test: 0 set-up, 1 held by a track, 2 standing, 3
 * walking, 4 attacking (phase is the state it returns to), 5 hurt, 6 crouching down, 12
 * crouched, 8 and 27 going through a door (8 crouched), 28 arriving through one, 9 knocked
 * down, 10 lying, 11 getting up, 20 riding what it is attached to, 26 knocked out, 33 to 35,
 * 42, 43 and 59 special attacks, 46 blocking, 48 to 50 summoning (start, channel, release),
 * 63 and 64 dodging, 66 using a trigger, 67 held by an enemy, 68 aiming the summon, 69
 * grabbing, 70 holding, 71 placing, 75 mounting, 76 dismounting, 77 mounted and 78 the
 * alternative controls.
 * <p>
 * Entering a state plays the animation of the same number, looped in the states that last until
 * something ends them and once in the others; a state that plays once ends with its animation.
 * stats[8] is the health, stats[7] its maximum, and accumSpeedX the walking speed in fixed point
 * per second (12800 is 50 pixels a second).
 */
public class Player extends Actor {
    /**
     * Frame drawn around the transition picture; built from sheet 46 on the first paint that
     * shows it, and shared.
     */
    static Sprite2 transition;
    /**
     * Paints left until the transition picture has slid into place. A transition starts it at
     * 8, each paint takes one off, and it stays at -1 once the picture is in place.
     */
    static int transitionStep;
    /**
     * The view a track hands the player over in: 1 while the track runs the alternative
     * controls, -1 otherwise.
     */
    static int viewMode = -1;
    /**
     * Bounds of the focused anchor, fixed point {x1, y1, x2, y2}, copied when the focus starts.
     * While the player has ability 1024, which comes with them, it stays inside them.
     */
    static int[] focusRect = new int[4];

    /** Shows the special action button ('0'): the player may start a summon. */
    public boolean hasSpecialAction;
    /** Heading of the summoned helper while aiming, in angle units. */
    int aimAngle;
    /** The point the helper aims at: 50 pixels from the player along aimAngle, fixed point. */
    int aimX;
    int aimY;
    /** Strength of the summon, 65 to 100, and the count it grows from; the helper sets both. */
    int summonPower;
    int summonProgress;
    /**
     * Summoning is allowed: the player has energy left, stats[2] of stats[1], of which each
     * summon spends 50. The helper stays hidden while it is false.
     */
    boolean summonEnabled = true;
    /** Keys move the player; objects and scripts take control by clearing it. */
    boolean controlEnabled = true;
    /** The summon's target, picked from hoverTarget when the summon starts. */
    Actor victim;
    /** Object that the helper draws a line to once charged. */
    Actor focusTarget;
    /** Nearest target, kept up to date by the actor the player has as partner. */
    Actor hoverTarget;
    /** Target of the player's last attack; the companion leaves it alone. */
    Actor lockedTarget;
    /** Target of the attack before the last one; cleared when the partner becomes active. */
    Actor last;
    /** Enemy holding the player in state 67. */
    Actor grabber;
    /** Object within reach, which the grab key picks up. */
    Actor grabbed;
    /** Object the player holds. */
    Actor heldObject;
    /** Rideable object the player is on, from mounting to dismounting. */
    Actor mount;
    /** Ms until an object may start the next grab toward the player's target; shared by them. */
    int grabTimer;
    /** Position, fixed point, that such grabs head for. */
    int targetX;
    int targetY;
    /** Fire is held after an attack; chargeTime is how long in ms. */
    boolean charging;
    int chargeTime;
    /**
     * Noticed: an attack sets it, and a special-attack zone the player stands in clears it
     * (setBusy). Enemies standing by move while it is set.
     */
    boolean busy;
    /** Set by a trigger: the player cannot walk. */
    boolean frozen;
    /** Set by triggers: left and right, or up and down, are swapped. */
    boolean flipX;
    boolean flipY;
    /**
     * Set by a track: the player walks at a moveMode-th of its speed, for the moveTimer frames
     * that follow or until the track clears it.
     */
    boolean slowed;
    int moveMode;
    int moveTimer;
    /** Enemies do not notice the player while it is set. */
    boolean lockedOut;
    /** The health bar shows even at full health: while the target of the last attack lives. */
    boolean showHealthBar;
    boolean slotLocked;
    int slotTimer;
    /** Boosted by a pickup while stats[4] counts down, a frame at a time, from stats[3]. */
    boolean boosted;
    /** Direction the player faces when it arrives through a door. */
    int entryPoint = 4;
    /**
     * Centre of the view after a level transition, in pixels: the next update puts the player
     * there. 0, 0 is none.
     */
    int dragX;
    int dragY;
    /** A point the player walks to on its own, fixed point; goalZ 0 starts the walk, -1 is none. */
    int goalX;
    int goalY;
    int goalZ = -1;
    /** Strength of the summon in percent, shown beside its focus target while it has one. */
    int score;
    /** The companion that follows the player, when the level has one. */
    Actor companion;
    /** The HUD's clock, and the player's x in world pixels that it reads. */
    Sprite2 clock;
    int worldX;
    /**
     * What shows over the player's head: 0 the gauge (stats[16] of stats[17]) while it charges
     * or is boosted, 1 weaponSprite while it summons, 2 weaponSprite while it aims, 3 a shield
     * while stats[14] holds hits, 4 nothing.
     */
    int weaponType;
    Sprite2 weaponSprite;
    /** Frames left of the hit flash; the player is drawn filtered while it is above 0. */
    int fadeLevel;
    /** Waypoint the on-screen arrow points to. */
    GridNode gridTarget;
    /** The transition picture is shown, drawn into backBuffer. */
    boolean transitioning;
    javax.microedition.lcdui.Image backBuffer;
    /** The world point, in pixels, that the transition picture shows from. */
    int catchX;
    int catchY;
    /** Size of the transition picture and where it ends up on the screen, in pixels. */
    int width;
    int height;
    int drawX;
    int drawY;
    /**
     * The player's own figure, on the player's sheet: a track that animates the player plays the
     * animation on it too, at the player's place, and while the player rides (20) its frame gives
     * the player's reach.
     */
    final Actor innerActor = new Actor();
    /** 0 to 7 clockwise from up: 0 up, 2 right, 4 down, 6 left. */
    private int facing = 4;
    /** The state whose animation is playing; a change of state starts the new one. */
    private int shownState = -1;
    /** Ms the player has been lying in state 10. */
    private int downTime;

    Player() {
        innerActor.animation = new Sprite2(GameScreen.sprites2[GameScreen.columnTable[0]], 0, 0);
        innerActor.animation.setAnim(0, -1);
    }

    /** Plays anim on the inner actor, loops times (-1: for ever). */
    final void setPosition(int anim, int loops) {
        innerActor.setAnimState(anim, loops);
    }

    /** Starts the hit flash: the player is drawn filtered for this many frames. */
    static void applyHit(int frames) {
        Player player = GameScreen.player;
        if (player != null && player.fadeLevel < frames) {
            player.fadeLevel = frames;
        }
    }

    /**
     * The facing group of a directional animation, from the player's sheet: 0 when it has the
     * five animations base to base + 4 (up to down, mirrored for the other three directions), 1
     * when it has three (up, side, down), 2 when base is the only one. A base the sheet lacks
     * is taken as five.
     */
    static int getFacingGroup(int base) {
        Sprite sheet = GameScreen.player.animation.getSprite();
        int count = 0;
        while (count < 5 && base + count < sheet.getAnimCount() && sheet.getFrameCount(base + count) > 0) {
            count++;
        }
        return count == 5 || count == 0 ? 0 : count >= 3 ? 1 : 2;
    }

    /** Drops the selection when the selected actor goes away, and the player's lock on it. */
    static void clear() {
        GameScreen.selected = null;
        if (GameScreen.player != null) {
            GameScreen.player.lockedTarget = null;
        }
    }

    /**
     * Takes the player out of the states that change the view (68 aiming, 72, 73, 78 the
     * alternative controls) back to standing, and the view back to normal.
     */
    static void restoreView() {
        Player player = GameScreen.player;
        if (player != null && (player.state == 68 || player.state == 72 || player.state == 73 || player.state == 78)) {
            player.state = 2;
            player.clearVelocity();
        }
        viewMode = -1;
    }

    /**
     * One frame of the player. GameScreen calls it every frame of play, after the keys of the
     * frame are known and after the other actors update, so that a key an object claims is
     * gone.
     */
    final void update() {
        if (fadeLevel > 0) {
            --fadeLevel;
        }
        if (dragX != 0 || dragY != 0) {
            posX = dragX << 8;
            posY = dragY << 8;
            dragX = 0;
            dragY = 0;
        }
        if (slowed && moveTimer > 0 && --moveTimer == 0) {
            slowed = false;
        }
        if (stats[4] > 0) {
            --stats[4];
        }
        boosted = stats[4] > 0;
        // A launch sets stats[28], the speed down (below 0) or up a frame, and what the player
        // stands on sets stats[30], the height it holds it at, both fixed point. altitude, above
        // the ground, follows them; the speed turns by 256 a frame until the player is on the
        // ground again.
        if (stats[30] > 0) {
            altitude = stats[30];
            stats[30] = 0;
        } else if (altitude != 0 || stats[28] != 0) {
            int before = altitude;
            altitude += stats[28];
            stats[28] += altitude < 0 ? 256 : -256;
            if (altitude == 0 || before != 0 && before < 0 != altitude < 0) {
                altitude = 0;
                stats[28] = 0;
            }
        }
        takeShots();
        if (state != shownState) {
            // What the player rode or was held by is no longer its target once it left 20 or 67.
            if (shownState == 20 || shownState == 67) {
                target = null;
            }
            shownState = state;
            setAnimState(state, loops(state) ? -1 : 1);
        }
        boolean done = animation.isFinished();
        // The gauge over the player shows the charge of fire held, stats[16] of stats[17] ms, or
        // while boosted the frames of the boost left.
        stats[16] = boosted ? stats[4] : Math.min(chargeTime, 1000);
        stats[17] = boosted ? stats[3] : 1000;
        switch (state) {
            case 0:
                state = 2;
                break;
            case 1:
                // The track moves the player.
                break;
            case 26:
                clearVelocity();
                break;
            case 2:
            case 3:
            case 12:
                if (goalZ == 0) {
                    walkToGoal();
                } else if (!act()) {
                    walk(state == 12 ? 2 : 1, true);
                }
                break;
            case 77:
                if (!act()) {
                    walk(1, true);
                }
                break;
            case 78:
                walk(1, false);
                break;
            case 4:
                clearVelocity();
                strike(0);
                if (done) {
                    state = phase;
                }
                break;
            case 6:
                if (done) {
                    state = 12;
                }
                break;
            case 8:
            case 27:
            case 28:
                clearVelocity();
                if (done && GameScreen.isFadeDone()) {
                    turnTo(entryPoint);
                    state = state == 8 ? 12 : 2;
                }
                break;
            case 9:
                clearVelocity();
                if (done) {
                    downTime = 0;
                    state = stats[8] > 0 ? 10 : 26;
                }
                break;
            case 10:
                downTime += GameScreen.frameDelta;
                if (downTime >= 1000) {
                    state = 11;
                }
                break;
            case 20:
                target = attached != null ? attached : partner;
                if (target == null) {
                    state = 2;
                    break;
                }
                posX = target.posX;
                posY = target.posY;
                break;
            case 46:
                clearVelocity();
                // Action bit 16 is '#': the touch button taps it, so the block lasts its
                // animation, and longer while the key is held.
                if (done && !GameScreen.isKeyHeld(GameScreen.getState(1 << 16))) {
                    state = 2;
                }
                break;
            case 48:
                clearVelocity();
                if (done) {
                    state = 49;
                }
                break;
            case 49:
                if (!GameScreen.isKeyHeld(1)) {
                    state = 50;
                } else if (GameScreen.isKeyPressed(16416)) {
                    state = 68;
                }
                break;
            case 68:
                aimX = posX + GameScreen.fromFixed(GameScreen.cos(aimAngle) * (50 << 8));
                aimY = posY + GameScreen.fromFixed(GameScreen.sin(aimAngle) * (50 << 8));
                if (GameScreen.isKeyPressed(16416) || !GameScreen.isKeyHeld(1)) {
                    state = 50;
                }
                break;
            case 50:
                if (done) {
                    // The summon lets its strength go at what it was aimed at, as the hit of
                    // source 1, which acts on that one target.
                    if (isLockable(victim)) {
                        applyEvent(victim, summonPower, 0, victim.posX - posX, victim.posY - posY, 1);
                    }
                    victim = null;
                    summonProgress = 0;
                    stats[2] = Math.max(0, stats[2] - 50);
                    state = 2;
                }
                break;
            case 63:
                // The roll keeps the walking speed, doubled, in the direction faced.
                velX = GameScreen.fromFixed(GameScreen.cos(Actor.getThreshold(facing)) * speed(2));
                velY = GameScreen.fromFixed(GameScreen.sin(Actor.getThreshold(facing)) * speed(2));
                moveWithCollision();
                if (done) {
                    clearVelocity();
                    state = 64;
                }
                break;
            case 67:
                target = grabber;
                if (grabber == null) {
                    state = 2;
                    break;
                }
                posX = grabber.posX;
                posY = grabber.posY;
                // Fire sets off what the player has in hand where it is held (sheet 2, mode 70,
                // then 71): it goes off as effect 57, whose event 10 sends the holder away.
                if (controlEnabled && GameScreen.isKeyPressed(16416)) {
                    setState3(2);
                    if (!GameScreen.isEmptyArray(cache)) {
                        spawnChild(70, grabber.posX, grabber.posY);
                    }
                }
                break;
            case 69:
                clearVelocity();
                if (done) {
                    state = heldObject != null ? 70 : 2;
                }
                break;
            case 70:
                if (GameScreen.isKeyPressed(16416)) {
                    clearVelocity();
                    state = 71;
                } else {
                    walk(1, true);
                }
                break;
            case 71:
                if (done) {
                    setCarried(null, 2, 0);
                }
                break;
            case 75:
                if (done) {
                    state = 77;
                }
                break;
            case 59:
                // The charged attack's blow is hit kind 2, which no enemy survives.
                clearVelocity();
                strike(2);
                if (done) {
                    state = 2;
                }
                break;
            default:
                // 5, 11, 64, 76, the other special attacks and any state a script set: once, then
                // standing.
                clearVelocity();
                if (done) {
                    state = 2;
                }
                break;
        }
        if (heldObject != null) {
            heldObject.posX = posX;
            heldObject.posY = posY - (40 << 8);
        }
        if (hasAbility(1024) && focusRect[2] > focusRect[0]) {
            posX = Math.max(focusRect[0], Math.min(focusRect[2], posX));
            posY = Math.max(focusRect[1], Math.min(focusRect[3], posY));
        }
        summonEnabled = stats[2] > 0;
        hasSpecialAction = summonEnabled && controlEnabled && (state == 2 || state == 3);
        showHealthBar = lockedTarget != null && !isDead(lockedTarget);
        score = focusTarget != null ? summonPower : 0;
        weaponType = charging || boosted ? 0 : state >= 48 && state <= 50 ? 1 : isAimMode() ? 2 : stats[14] > 0 ? 3 : 4;
        if (weaponType == 1 || weaponType == 2) {
            if (weaponSprite == null) {
                weaponSprite = new Sprite2(GameScreen.sprites2[42], 0, 0);
            }
            weaponSprite.setAnim(weaponType == 1 ? 5 : 8, -1);
        }
    }

    /** States that hold their animation until something ends them; the others play it once. */
    private static boolean loops(int state) {
        switch (state) {
            case 1:
            case 2:
            case 3:
            case 10:
            case 12:
            case 20:
            case 26:
            case 49:
            case 67:
            case 68:
            case 70:
            case 77:
            case 78:
                return true;
        }
        return false;
    }

    /** Walking speed per frame in fixed point, times factor; slowed, a moveMode-th of it. */
    private int speed(int factor) {
        int perFrame = accumSpeedX * GameScreen.frameDelta / 1000 * factor * (GameScreen.fastMove ? 2 : 1);
        return slowed ? perFrame / moveMode : perFrame;
    }

    /**
     * Moves by the direction keys held this frame, in eight directions or, without diagonals,
     * in four; divisor slows the step. The player stands in 2 and walks in 3.
     */
    private void walk(int divisor, boolean diagonals) {
        int dx = 0;
        int dy = 0;
        if (controlEnabled && !frozen) {
            // The joystick sends the diagonals as '1', '3', '7' and '9' (bits 1, 3, 7 and 9).
            if (GameScreen.isDirectionHeld(4112 | 2 | 128)) {
                dx = -1;
            } else if (GameScreen.isDirectionHeld(8256 | 8 | 512)) {
                dx = 1;
            }
            if (dx == 0 || diagonals) {
                if (GameScreen.isDirectionHeld(1028 | 2 | 8)) {
                    dy = -1;
                } else if (GameScreen.isDirectionHeld(2304 | 128 | 512)) {
                    dy = 1;
                }
            }
        }
        if (flipX) {
            dx = -dx;
        }
        if (flipY) {
            dy = -dy;
        }
        int step = speed(1) / divisor;
        velX = dx * step;
        velY = dy * step;
        if (dx != 0 || dy != 0) {
            turnTo(getDirection());
            moveWithCollision();
        }
        if (state == 2 || state == 3) {
            state = dx != 0 || dy != 0 ? 3 : 2;
        }
    }

    /** Walks toward goalX, goalY without the keys; within 8 pixels the walk ends. */
    private void walkToGoal() {
        int dx = goalX - posX;
        int dy = goalY - posY;
        if (GameScreen.absInt(dx) < 8 << 8 && GameScreen.absInt(dy) < 8 << 8) {
            goalZ = -1;
            clearVelocity();
            state = 2;
            return;
        }
        int angle = GameScreen.angleBetween(dx, dy);
        velX = GameScreen.fromFixed(GameScreen.cos(angle) * speed(1));
        velY = GameScreen.fromFixed(GameScreen.sin(angle) * speed(1));
        turnTo(getDirection());
        moveWithCollision();
        state = 3;
    }

    /**
     * The action keys of a free state: fire attacks, and fire held on charges until it is let
     * go; on foot '#' dodges while walking and blocks while standing, '*' grabs and '0' summons.
     * Returns true when an action took the frame.
     */
    private boolean act() {
        if (!controlEnabled) {
            return false;
        }
        // Fire pressed and held in the box of an object that offers itself (a type 36 sets
        // grabbed) is that object's: it completes once held two seconds.
        if (grabbed != null && GameScreen.isKeyHeld(16416)) {
            return false;
        }
        if (GameScreen.isKeyPressed(16416)) {
            phase = state == 3 ? 2 : state;
            busy = true;
            if (hoverTarget != lockedTarget) {
                last = lockedTarget;
            }
            lockedTarget = hoverTarget;
            clearVelocity();
            state = 4;
            return true;
        }
        if (GameScreen.isKeyHeld(16416)) {
            charging = true;
            chargeTime += GameScreen.frameDelta;
        } else if (charging) {
            // A charge of a second or more is let go as special attack 59.
            charging = false;
            boolean charged = chargeTime >= 1000;
            chargeTime = 0;
            if (charged) {
                clearVelocity();
                state = 59;
                return true;
            }
        }
        if (state == 77) {
            return false;
        }
        // Action bits 16 and 15 are '#' and '*'; '0' is digit bit 0.
        if (GameScreen.isKeyPressed(GameScreen.getState(1 << 16))) {
            state = state == 3 ? 63 : 46;
            return true;
        }
        if (GameScreen.isKeyPressed(GameScreen.getState(1 << 15))) {
            // What is within reach is taken now: it stops offering itself once the player
            // leaves standing.
            heldObject = grabbed;
            state = 69;
            return true;
        }
        if (hasSpecialAction && GameScreen.isKeyPressed(1)) {
            victim = hoverTarget;
            summonProgress = 0;
            state = 48;
            return true;
        }
        return false;
    }

    /**
     * The blow of an attack lands where its animation shows the action point (cache), as a type
     * 27's blow does (state 16): each live enemy whose body it meets, of the types that tell the
     * player's hits by their source 0 (1, 12, and a selectable 27), takes a hit of kind hitKind
     * priced as kind 0.
     */
    private void strike(int hitKind) {
        setState3(2);
        if (GameScreen.isEmptyArray(cache)) {
            return;
        }
        for (int i = 0; i < GameScreen.frontCount; i++) {
            Actor actor = GameScreen.frontList[i];
            if ((actor.type == 27 && actor.canBeSelected() || actor.type == 12 || actor.type == 1) && !isDead(actor) && !hasMismatchedFlag(this, actor)) {
                actor.setState3(0);
                if (GameScreen.rectsIntersect(cache, actor.bounds3)) {
                    applyEvent(actor, getCost(0), hitKind, actor.posX - posX, actor.posY - posY, 0);
                }
            }
        }
    }

    /**
     * The player's side of the enemies' scan of the shots (processNextAgent): each shot not ended
     * whose kind that scan leaves out (5, 6, 8, 13, 17 to 20), or a kind 7, which is priced by the
     * player's shield, and that meets the player's body hits it as its kind, priced by getCost,
     * and ends at it with result 3.
     */
    private void takeShots() {
        setState3(0);
        for (int i = 0; i < GameScreen.hudCount; i++) {
            Actor shot = GameScreen.hudSprites[i];
            int kind = shot.stats[0];
            if (shot.state != 2 && (kind >= 5 && kind <= 8 || kind == 13 || kind >= 17 && kind <= 20) && GameScreen.collidesWith(shot, bounds3)) {
                shot.applyEvent(this, getCost(kind), kind, shot.stats[3], shot.stats[4], kind);
                shot.stats[17] = 3;
                shot.state = 2;
            }
        }
    }

    /**
     * Shifts the player up (a negative amount) or down by amount, fixed point, for each frame it
     * stands in a current.
     */
    /** Puts the player in a state; its animation starts with the next update. */
    final void changeState(int next) {
        state = next;
    }

    /** changeState, and with restart the state's animation plays again even if it is the same state. */
    final void changeState(int next, boolean restart) {
        state = next;
        if (restart) {
            shownState = -1;
        }
    }

    /** An enemy holds the player (67): the one that holds it is its target, drawn with it. */
    final boolean isBusy() {
        return state == 67 && target != null;
    }

    /** Free to act on the keys: on foot or mounted, with nothing holding it. */
    final boolean canAct() {
        return state == 2 || state == 3 || state == 12 || state == 77;
    }

    /** 1 gives the player control back, 0 takes it. */
    final void setMode(int mode) {
        controlEnabled = mode == 1;
    }

    /** The animation of the current state has played out. */
    final boolean isFinished() {
        return animation.isFinished();
    }

    /** A trigger froze the player, or a track holds it. */
    final boolean isFrozen() {
        return frozen || state == 1;
    }

    /** In control and free to go at its target: on foot or mounted. */
    final boolean isReady() {
        return canAct() && controlEnabled;
    }

    /** The charge of fire held is full: let go, it is the charged attack. */
    final boolean readyToAttack() {
        return charging && chargeTime >= 1000;
    }

    /** A track holds the player (1) beside its target, which is drawn with it. */
    final boolean isWaiting() {
        return state == 1 && target != null;
    }

    /** Boosted while it rides what carries it (its target), whose power a hit then takes. */
    final boolean isPoweredUp() {
        return boosted && isMoving();
    }

    /** The player fights candidate: the target of its last attack or of the one before. */
    final boolean isHostileTo(Actor candidate) {
        return candidate == lockedTarget || candidate == last;
    }

    /** Something leads the player: an enemy holds it (67) or it rides what carries it (20). */
    final boolean isHeldOrCarried() {
        return isHeld() || isMoving();
    }

    /**
     * The animation of the pose holding an item, from base for the way the player faces: one
     * animation a direction drawn, as getOffset picks it.
     */
    final int countItem(int base) {
        return getOffset(base, facing);
    }

    /** On its feet where a door takes it: standing, walking, crouched, or going through one. */
    final boolean canUseDoor() {
        return state == 2 || state == 3 || state == 12 || state == 8 || state == 27 || state == 28;
    }

    /** A special-attack zone clears busy while the player stands in it. */
    final void setBusy(boolean noticed) {
        busy = noticed;
    }

    /** Shows the player, or hides it (false). */
    final void updateView(boolean visible) {
        setInvisible(!visible);
    }

    final void adjustOffset(int amount) {
        posY += amount;
    }

    /** Turns the player to direction 0 to 7; 5 to 7 face left and mirror the sprite. */
    final void turnTo(int direction) {
        facing = direction;
        setFacing(direction >= 5);
    }

    /** Direction the player faces, 0 to 7 clockwise from up. */
    final int getFacing() {
        return facing;
    }

    /**
     * A hit from source. Dodging, a knocked-out player and a block facing the source take
     * nothing. Otherwise the player flashes, and a shield takes the hit or health drops by
     * damage; at no health a life gives it back or the player is knocked out, a hit of any kind
     * but 0 knocks it down, and kind 0 hurts it unless an enemy holds it.
     */
    final void takeDamage(Actor source, int damage, int kind) {
        if (state == 26 || isDodging() || state == 46 && (source.posX < posX) == hasAbility(1) || GameScreen.godMode) {
            return;
        }
        applyHit(16);
        // A pickup's shield (stats[14]) takes the hit, and one of its lives (stats[15]) gives
        // the player its health back when none is left.
        if (stats[14] > 0) {
            --stats[14];
            return;
        }
        stats[8] -= damage;
        if (stats[8] <= 0 && stats[15] > 0) {
            --stats[15];
            stats[8] = stats[7];
        }
        charging = false;
        chargeTime = 0;
        if (stats[8] <= 0) {
            stats[8] = 0;
            setCarried(null, 26, 0);
            state = 26;
        } else if (kind != 0 && state != 67) {
            setCarried(null, 9, 0);
            state = 9;
        } else if (state != 67) {
            state = 5;
        }
        clearVelocity();
    }

    /** An enemy takes hold of the player: what it holds drops and a summon or charge ends. */
    final void onGrabbed(Actor enemy) {
        grabber = enemy;
        target = enemy;
        setCarried(null, state, 0);
        victim = null;
        charging = false;
        chargeTime = 0;
        clearVelocity();
    }

    /**
     * Gives the player item to hold (state 70), or with null drops what it holds, offset pixels
     * in front of it, and goes to state next. Without anything held or given nothing changes.
     */
    final void setCarried(Actor item, int next, int offset) {
        if (heldObject != null) {
            heldObject.posX = posX + ((hasAbility(1) ? -offset : offset) << 8);
            heldObject.posY = posY;
        } else if (item == null) {
            return;
        }
        heldObject = item;
        state = item != null ? 70 : next;
    }

    /** An object puts itself within reach (inReach) or out of it. */
    final void setTarget(Actor object, boolean inReach) {
        if (inReach) {
            grabbed = object;
        } else if (grabbed == object) {
            grabbed = null;
        }
    }

    /** Rides other (state 20) until a track takes the player off. */
    final void attachTo(Actor other) {
        attached = other;
        target = other;
        state = 20;
    }

    /** A track hands the player the alternative controls of state 78. */
    final void enterAltMode() {
        clearVelocity();
        state = 78;
    }

    /** A track takes the alternative controls back: the player stands. */
    final void exitAltMode() {
        clearVelocity();
        state = 2;
    }

    /** A track gives the player back: standing, still, with no charge. */
    final void resetAction() {
        clearVelocity();
        charging = false;
        chargeTime = 0;
        state = 2;
    }

    /** Layout 3 of the touch controls (joystick, fire and '0') is used while aiming. */
    public final boolean usesAlternateControls() {
        return isAimMode();
    }

    /** actor is in line with the aim, within half a sector either way. */
    final boolean isAimingAt(Actor actor) {
        if (!isAimMode()) {
            return false;
        }
        int off = (GameScreen.angleBetween(actor.posX - posX, actor.posY - posY) - aimAngle + AngleConstants.angle360) % AngleConstants.angle360;
        return off <= AngleConstants.angle23 || off >= AngleConstants.angle360 - AngleConstants.angle23;
    }

    /** actor can be locked on: selectable and alive. */
    final boolean isLockable(Actor actor) {
        return actor != null && actor.canBeSelected() && !isDead(actor);
    }

    /** actor is a mount the player, on foot and free, can get on. */
    final boolean canMount(Actor actor) {
        return actor != null && actor.isActiveBody() && mount == null && (state == 2 || state == 3);
    }

    /** On foot and under control of the keys: 2, 3 or 12. */
    final boolean isHumanState() {
        return state == 2 || state == 3 || state == 12;
    }

    /** A track holds the player (state 1), or an object took control. */
    final boolean isInCutscene() {
        return state == 1 || !controlEnabled;
    }

    /** Crouching, crouched or going through a door crouched: 6, 12, 8. */
    final boolean isCrouched() {
        return state == 6 || state == 12 || state == 8;
    }

    final boolean isAttacking() {
        return state == 4 || state == 33 || state == 34 || state == 35 || state == 42 || state == 43 || state == 59;
    }

    /** An enemy holds the player (67). */
    final boolean isHeld() {
        return state == 67;
    }

    /** The player rides what it is attached to (20), which carries it. */
    final boolean isMoving() {
        return state == 20 && target != null;
    }

    final boolean isHolding() {
        return heldObject != null && state != 71;
    }

    final boolean isPlacing() {
        return state == 71;
    }

    final boolean isAimMode() {
        return state == 68;
    }

    final boolean isDodging() {
        return state == 63 || state == 64;
    }

    /** Off the ground: the roll of a dodge. */
    final boolean isAirborne() {
        return state == 63;
    }

    final boolean isBlocking() {
        return state == 46;
    }

    /** Knocked down or lying: 9, 10. */
    final boolean isDown() {
        return state == 9 || state == 10;
    }

    final boolean isHurt() {
        return state == 5;
    }

    final boolean isKnockedOut() {
        return state == 26;
    }

    final boolean isAlive() {
        return stats[8] > 0;
    }

    final boolean isRiding() {
        return state == 77;
    }

    /** Music changes wait while the player is knocked out. */
    final boolean isMusicLocked() {
        return state == 26;
    }
}
