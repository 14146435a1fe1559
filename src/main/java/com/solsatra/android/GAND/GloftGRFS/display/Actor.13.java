package com.solsatra.android.GAND.GloftGRFS.display;
import java.lang.reflect.Array;

class Actor {

    /**
     * Slots 0 to `objectCount` - 1 are the ones `findWayPoint` scans.
     */
    public static MiracleKeyStone[] effectQueue = new MiracleKeyStone[1000];
    public static int objectCount = 0;
    private static int groupCount = 0;
    private static short[] shortBuffer = new short[500];
    private static int[] intBuffer = new int[4];
    static int frameCounter;
    public static boolean paused;
    private static int[][] frameTable;
    private static int counter;
    int uid;
    Actor attached;
    Actor target;
    Actor partner;
    MiracleKeyStone nextNode;
    public MiracleKeyStone actionNode;
    int type;
    int posX;
    int posY;
    int velX;
    int velY;
    int accelX;
    int accel;
    int screenX;
    int flags;
    int[] stats;
    int[] bounds2;
    int[] bounds3;
    int age;
    int depth;
    Sprite2 animation;
    Sprite2 attackMotion;
    Sprite2 auxSprite;
    int state;
    int phase;
    private Actor owner2;
    int[] bounds = new int[4];
    int lastIndex = -1;
    private boolean active = true;

    /**
     * Moves once, then sets each axis's acceleration against its velocity. Example: `velX` -100
     * with `limit` 30 gives `accelX` 30. Returns true only when both speeds are within `|limit|`.
     */
    private boolean checkAlignment(int limit) {
        moveWithCollision();
        accelX = velX < 0 ? limit : -limit;
        boolean xOk = GameScreen.absInt(velX) <= GameScreen.absInt(limit);
        accel = velY < 0 ? limit : -limit;
        boolean yOk = GameScreen.absInt(velY) <= GameScreen.absInt(limit);
        return xOk && yOk;
    }

    /**
     * Snaps the angle to the nearest of four centres, at most `angle45` away, and stores that
     * centre in `stats[7]`. It returns `base` plus 0, 1, 2 or 3 for 270, 0/360, 90 and 180. Both 0
     * and 360 are checked so that angles on either side of the wrap match. A tie between two
     * centres goes to the branch tested first. If nothing matches, it returns -1 and leaves
     * `stats[7]` unchanged.
     */
    private int chooseDirection(int base, int target) {
        int dir = -1;
        if (GameScreen.absInt(target - AngleConstants.angle270) <= AngleConstants.angle45) {
            stats[7] = AngleConstants.angle270;
            dir = base;
        } else if (GameScreen.absInt(target - AngleConstants.angle0) <= AngleConstants.angle45
                || GameScreen.absInt(target - AngleConstants.angle360) <= AngleConstants.angle45) {
            dir = base + 1;
            stats[7] = AngleConstants.angle0;
        } else if (GameScreen.absInt(target - AngleConstants.angle90) <= AngleConstants.angle45) {
            dir = base + 2;
            stats[7] = AngleConstants.angle90;
        } else if (GameScreen.absInt(target - AngleConstants.angle180) <= AngleConstants.angle45) {
            dir = base + 3;
            stats[7] = AngleConstants.angle180;
        }
        return dir;
    }

    /**
     * The mode decides how `stats[1]` shifts the animation index and which way the actor faces. In
     * mode 0 the index wraps around 8: with `dist` 10, `stats[1]` 6 gives 12 facing flipped, and
     * `stats[1]` 2 also gives 12 unflipped. Mode 1 adds 2 for 3..5 and 1 for 2 or 6. Other modes
     * only set facing.
     */
    private void applyMove(int dist, int target, int mode) {
        int state = stats[1];
        if (mode == 0) {
            if (state >= 5) {
                setFacing(true);
                dist = dist + 8 - state;
            } else {
                setFacing(false);
                dist = state + dist;
            }
        } else if (mode == 1) {
            if (state >= 3 && state <= 5) {
                dist += 2;
                setFacing(false);
            } else if (state == 2) {
                dist++;
                setFacing(false);
            } else if (state == 6) {
                dist++;
                setFacing(true);
            } else {
                setFacing(false);
            }
        } else if (state >= 5) {
            setFacing(true);
        } else {
            setFacing(false);
        }
        setAnimState(dist, target);
    }

    /**
     * `setState3(0)` runs first so that `bounds3` is current before the overlap tests. The first
     * overlapping agent whose kind is not excluded ends the search with true, even kind 16, which
     * has no effect. Setting the agent's state to 2 stops it from being applied again. A kind-1
     * agent only acts on the actor whose `uid` is in its `stats[19]`.
     */
    private boolean processNextAgent() {
        setState3(0);
        for (int i1 = 0; i1 < GameScreen.hudCount; i1++) {
            Actor agent = GameScreen.hudSprites[i1];
            if (agent != null) {
                if (agent.state != 2 && agent.stats[0] != 5 && agent.stats[0] != 6 && agent.stats[0] != 8 && agent.stats[0] != 17 && agent.stats[0] != 18 && agent.stats[0] != 19 && agent.stats[0] != 20 && agent.stats[0] != 13 && GameScreen.collidesWith(agent, bounds3)) {
                    if (agent.stats[0] != 16) {
                        if (type == 12 || type == 27 && isSpecialOne()) {
                            agent.stats[17] = 2;
                        }
                        if (agent.stats[0] != 1 || agent.stats[19] == uid) {
                            getCost(agent.stats[0]);
                            applyEvent(this, getCost(agent.stats[0]), 0, agent.stats[3], agent.stats[4], agent.stats[0]);
                            agent.state = 2;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The state is only re-applied when the direction changes, so an unchanged heading does not
     * restart the animation every frame.
     */
    private void updateFacing(int x, int y) {
        int dir = getDirection(x - posX, y - posY);
        if (stats[10] != dir) {
            stats[10] = dir;
            setState(state);
        }
    }

    /**
     * Counts parent links, not nodes: a chain of 21 nodes gives 20 and returns true. A null node
     * gives 0.
     */
    private boolean hasLongPath() {
        int counter;
        if (actionNode == null) {
            counter = 0;
        } else {
            counter = 0;
            for (MiracleKeyStone node = actionNode; node.parent != null; node = node.parent) {
                counter++;
            }
        }
        return counter >= 20;
    }

    /**
     * Segments alternate between two colours. The `>> 8` turns fixed-point node coordinates into
     * pixels before the camera offset is taken off.
     */
    private void drawPath() {
        if (actionNode != null) {
            MiracleKeyStone node = actionNode;
            GameScreen.setPenColor(-1);
            int i1 = 0;
            for (; node.parent != null; node = node.parent) {
                i1++;
                if ((i1 & 1) != 0) {
                    GameScreen.setPenColor(-1);
                } else {
                    GameScreen.setPenColor(-65281);
                }
                GameScreen.fillRect((node.fixedX >> 8) - Sprite2.getOffsetX(0), (node.fixedY >> 8) - Sprite2.getOffsetY(0), (node.parent.fixedX >> 8) - Sprite2.getOffsetX(0), (node.parent.fixedY >> 8) - Sprite2.getOffsetY(0));
            }
        }
    }

    /**
     * The same change test as `updateFacing`, but it uses `stats[3]` and `setMoveState`.
     */
    private void setGoal(int x, int y) {
        int dir = getDirection(x - posX, y - posY);
        if (stats[3] != dir) {
            stats[3] = dir;
            setMoveState(state);
        }
    }

    /**
     * Types not listed are never able to act. Type 4 ignores `active` and depends only on its code
     * and animation id.
     */
    private boolean canAct2() {
        boolean result;
        switch (type) {
            case 0:
                result = state != 9 && state != 48 && state != 49 && state != 50 && state != 51 && state != 52 && state != 53 && state != 10 && state != 42 && state != 43 && state != 33 && state != 34 && state != 35 && state != 66 && state != 45 && state != 46 && state != 47 && active;
                break;
            case 1:
            case 8:
            case 14:
                result = !isReady(this) && active;
                break;
            case 4:
                result = GameScreen.codeTable[stats[0]] != 9 || getAnimId() < 135 || getAnimId() > 138;
                break;
            case 12:
            case 22:
            case 26:
            case 38:
                result = active;
                break;
            case 27:
                result = state != 35 && state != 36 && state != 37 && !isSpecialTwo() && !isSpecialOne() ? !isReady(this) && active : false;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    private void cleanup() {
        switch (state) {
            case 0:
                if (bounds2 == null || GameScreen.checkBounds(bounds2)) {
                    setState3(1);
                    setState3(0);
                }
                setState3(1);
                int cellX = (bounds2[0] >> 8) / 40;
                int cellY = (bounds2[1] >> 8) / 40;
                if (GameScreen.getTile(cellX, cellY) != 14) {
                    paintBorder(cellX, cellY, (bounds2[2] >> 8) / 40, (bounds2[3] >> 8) / 40, false);
                }
                break;
            case 1:
                if (animation.isFinished()) {
                    setSpeedLevel(2);
                }
                break;
        }
    }

    /**
     * `stats[3]` picks the source: 0 reads the string table, -1 reads `debugText`, and any other
     * value goes through `getMessage`. `stats[4]` is the index.
     */
    private String getLabel() {
        String text;
        if (stats[3] == 0) {
            text = GameScreen.stringTable[stats[4]];
        } else if (stats[3] == -1) {
            text = GameScreen.debugText;
        } else {
            text = GameScreen.getMessage(stats[4]);
        }
        // Only a placeholder after position 0 is replaced, and only the first one. Example: "Got
        // ### keys" with `bonusCount` 3 and `scrollY` 10 becomes "Got 3/10 keys".
        if (GameScreen.scrollY > 0 && GameScreen.bonusCount > 0 && text.indexOf("###") > 0) {
            int indexOf = text.indexOf("###");
            text = new StringBuffer().append(text.substring(0, indexOf)).append(GameScreen.bonusCount).append("/").append(GameScreen.scrollY).append(text.substring(indexOf + "###".length(), text.length())).toString();
        }
        return text;
    }

    /**
     * While `stats[2]` is 100, `setState3(3)` runs every tick and state 5 removes the actor. State
     * 1 goes to 2 once the player stands inside `bounds`. States 2 and 3 count `stats[8]` down by
     * frame time. State 2 then goes to 4, and state 3 goes to 5.
     */
    private void updateTimers() {
        if (stats[2] == 100) {
            setState3(3);
        }
        switch (state) {
            case 0:
                updateState2();
                break;
            case 1:
                if ((stats[2] == 1 || stats[2] == 100) && GameScreen.pointInRect(GameScreen.player.posX, GameScreen.player.posY, bounds)) {
                    state = 2;
                    GameScreen.playSoundEffect(9);
                    break;
                }
                break;
            case 2:
            case 3:
                stats[8] -= GameScreen.frameCounter;
                // Clamped to 0 so the countdown never goes negative once it has finished.
                if (stats[8] < 0) {
                    stats[8] = 0;
                    if (state == 2) {
                        state = 4;
                    } else {
                        state = 5;
                    }
                }
                break;
            case 4:
                // State 4 waits on `stats[5]`, then restarts the countdown in state 3 with 500. A
                // zero or negative `stats[5]` leaves the actor in state 4.
                if (stats[5] > 0) {
                    stats[5] -= GameScreen.frameCounter;
                    if (stats[5] <= 0) {
                        stats[5] = 0;
                        state = 3;
                        stats[8] = 500;
                    }
                }
                break;
            case 5:
                if (stats[2] == 100) {
                    GameScreen.debugText = null;
                    markRemoved();
                }
                break;
        }
    }

    /**
     * Animation 45 idles. It starts moving on a 2% roll per tick, or when the player comes within
     * 80.
     */
    private void updateWander() {
        boolean near;
        switch (getAnimId()) {
            case 45:
                if (!GameScreen.initialized) {
                    addFlags(48);
                }
                boolean near0 = GameScreen.distanceBetween(this, GameScreen.player) <= 80;
                if (GameScreen.getRandomRange(0, 100) < 2 || near0) {
                    setAnimState(GameScreen.isGameOver() ? 46 : 47, -1);
                }
                break;
            case 46:
            case 47:
                near = GameScreen.distanceBetween(this, GameScreen.player) <= 80;
                // A new diagonal velocity is picked only when an axis has stopped. The speed
                // doubles near the player, and `isGameOver` sets the sign of both axes.
                if (velX == 0 || velY == 0) {
                    int speed = (near ? 2 : 1) * GameScreen.boardSize;
                    velX = (GameScreen.isGameOver() ? 1 : -1) * speed;
                    velY = speed * (GameScreen.isGameOver() ? 1 : -1);
                    setAnimState(near ? 46 : 47, -1);
                }
                // A collision zeroes both axes, so the next tick chooses a fresh velocity.
                if (moveWithCollision()) {
                    velY = velX = 0;
                }
                setFacing(velX < 0);
                // Returning to idle is possible only when the player is not near.
                if (GameScreen.getRandomRange(0, 100) < 5 && !near) {
                    setAnimState(45, -1);
                    velY = velX = 0;
                }
                break;
        }
    }

    /**
     * The full turn is cut into 16 slices of `step`. Each of the 8 sectors spans two slices
     * centred on the angle that `getThreshold` returns for the same index. A value lying exactly
     * on a shared edge goes to the sector tested first. An angle matching no range gives -1.
     */
    public static int getSector(int angle) {
        int step = AngleConstants.angle360 / 16;
        return angle >= AngleConstants.angle270 - step && angle <= AngleConstants.angle270 + step ? 0
                : angle >= AngleConstants.angle270 + step && angle <= AngleConstants.angle270 + step * 3 ? 1
                : angle >= AngleConstants.angle270 + step * 3 || angle >= AngleConstants.angle0 && angle <= AngleConstants.angle0 + step ? 2
                : angle >= AngleConstants.angle0 + step && angle <= AngleConstants.angle0 + step * 3 ? 3
                : angle >= AngleConstants.angle90 - step && angle <= AngleConstants.angle90 + step ? 4
                : angle >= AngleConstants.angle90 + step && angle <= AngleConstants.angle90 + step * 3 ? 5
                : angle >= AngleConstants.angle180 - step && angle <= AngleConstants.angle180 + step ? 6
                : angle >= AngleConstants.angle180 + step && angle <= step * 3 + AngleConstants.angle180 ? 7 : -1;
    }

    /**
     * Cases that return skip the shared removal check at the end. Cases 82..87 break instead, so
     * 84 and 87 are removed once their animation finishes.
     */
    private void updateBehavior() {
        switch (getAnimId()) {
            case 5:
            case 6:
            case 7:
            case 9:
            case 62:
                selectNearbyUnits(50, 2, true);
                if (animation.isFinished()) {
                    markRemoved();
                }
                return;
            case 11:
            case 12:
            case 15:
            case 16:
                selectNearbyUnits(20, 1, true);
                return;
            case 18:
                selectNearbyUnits(50, 4, true);
                if (animation.isFinished()) {
                    markRemoved();
                }
                return;
            case 50:
                setState3(0);
                // A box whose left and right edges are equal is treated as empty and tests
                // nothing.
                if (bounds3[0] != bounds3[2]) {
                    for (int i1 = 0; i1 < GameScreen.cursor; i1++) {
                        GameScreen.frontList[i1].setState3(0);
                        if (GameScreen.rectsIntersect(bounds3, GameScreen.frontList[i1].bounds3)) {
                            applyEvent(GameScreen.frontList[i1], 50, 14, 0, 0, 14);
                        }
                    }
                }
                if (animation.isFinished()) {
                    flags &= ~4;
                    flags |= 32;
                    setAnimState(51, -1);
                }
                return;
            case 51:
                setAnimState(50, 1);
                return;
            case 58:
            case 59:
                if (lastIndex == -1) {
                    setAnimState(getAnimId(), 1);
                }
                if (animation.isFinished()) {
                    // `stats[3]` holds the id of an object to resume. It is set to -1 only after
                    // the object was found, so it is resumed once.
                    if (stats[3] > 0) {
                        Actor spawned = GameScreen.getObject(stats[3]);
                        if (spawned != null) {
                            spawned.resume();
                            stats[3] = -1;
                        }
                    }
                    setAnimState(60, 1);
                }
                return;
            case 60:
                velX = velY = 0;
                selectNearbyUnits(50, 2, false);
                if (animation.isFinished()) {
                    markRemoved();
                }
                return;
            case 73:
                setState3(0);
                if (bounds3[0] != bounds3[2] && GameScreen.rectsIntersect(bounds3, GameScreen.player.bounds2)) {
                    issueOrder(posX, posY, -1, false, false, false, 6);
                    markRemoved();
                }
                return;
            case 82:
            case 83:
            case 85:
            case 86:
                selectNearbyUnits(50, 1, true);
                Player.playEffect(16);
                // Advances to the next animation of the chain; 83 ends it
                if (animation.isFinished()) {
                    if (getAnimId() == 83) {
                        markRemoved();
                        break;
                    }
                    setAnimState(getAnimId() + 1, 1);
                }
                break;
            case 84:
            case 87:
                break;
            default:
                return;
        }
        if (animation.isFinished()) {
            markRemoved();
        }
    }

    public static int getThreshold(int index) {
        switch (index) {
            case 0:
                return AngleConstants.angle270;
            case 1:
                return AngleConstants.angle315;
            case 2:
                return AngleConstants.angle0;
            case 3:
                return AngleConstants.angle45;
            case 4:
                return AngleConstants.angle90;
            case 5:
                return AngleConstants.angle135;
            case 6:
                return AngleConstants.angle180;
            case 7:
                return AngleConstants.angle225;
        }
        return AngleConstants.angle270;
    }

    /**
     * Switches to 37 only when the queue loads while the player, in state 66, overlaps `bounds`.
     */
    private void tick() {
        switch (getAnimId()) {
            case 14:
                if (tryLoadQueue(3)) {
                    if (GameScreen.player.state == 66 && GameScreen.rectsIntersect(bounds, GameScreen.player.bounds3)) {
                        setAnimState(37, 1);
                        GameScreen.playSoundEffect(11);
                    }
                }
                break;
            case 37:
                if (animation.isFinished()) {
                    setAnimState(38, 1);
                }
                break;
        }
    }

    /**
     * The same trigger as `tick`, using animations 52 to 54.
     */
    private void updateRenderableTick() {
        switch (getAnimId()) {
            case 52:
                if (tryLoadQueue(3)) {
                    if (GameScreen.player.state == 66 && GameScreen.rectsIntersect(bounds, GameScreen.player.bounds3)) {
                        setAnimState(53, 1);
                        GameScreen.playSoundEffect(11);
                    }
                }
                break;
            case 53:
                if (animation.isFinished()) {
                    setAnimState(54, 1);
                }
                break;
        }
    }

    /**
     * `shortBuffer` holds 500 values, and `groupCount` is only advanced here.
     */
    public static void pushShort(int value) {
        shortBuffer[groupCount++] = (short) value;
    }

    /**
     * Unlisted indices cost 0.
     */
    static int getCost(int index) {
        int cost = 0;
        GameScreen.getRandom(0, 100);
        switch (index) {
            case 0:
            case 1:
                cost = LookupTables.keyOrder[1];
                break;
            case 4:
                cost = 10;
                break;
            case 5:
            case 7:
                cost = GameScreen.player.isShielded() ? 1 : 10;
                break;
            case 6:
                cost = 100;
                break;
            case 10:
                cost = 40;
                break;
            case 11:
                cost = GameScreen.player.isFast() ? 8 : 5;
                break;
            case 13:
                cost = 10;
                break;
            case 17:
                cost = 5;
                break;
            case 19:
                cost = 30;
                break;
            case 20:
                cost = 50;
                break;
            case 22:
                cost = 9999;
                break;
        }
        return cost;
    }

    private void updateSearch() {
        switch (getAnimId()) {
            case 5:
            case 6:
            case 7:
            case 8:
                if (GameScreen.distanceBetween(this, GameScreen.player) <= 160) {
                    setAnimState(GameScreen.getRandomRange(9, 12), 1);
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                if (animation.isFinished()) {
                    markRemoved();
                }
                break;
        }
    }

    /**
     * Animation 51 becomes 52 and spawns animation 85. Animation 53 becomes 54 and spawns 82
     * facing the same way. The sound plays even if neither animation is current.
     */
    private void spawnChild() {
        if (getAnimId() == 51) {
            setAnimState(52, 1);
            int code = GameScreen.indexOfCode(2);
            Actor spawned = createActor(posX, posY, code, 85);
            spawned.addFlags(2048);
            spawned.clearStunned();
            spawned.setAnimState(85, 1);
        } else if (getAnimId() == 53) {
            setAnimState(54, 1);
            int code = GameScreen.indexOfCode(2);
            Actor spawned = createActor(posX, posY, code, 82);
            spawned.addFlags(2048);
            spawned.clearStunned();
            spawned.setFacing(hasAbility(0x1));
            spawned.setAnimState(82, 1);
        }
        GameScreen.playSoundEffect(11);
    }

    /**
     * Only index 125 is blocked.
     */
    public static boolean isNotBlocked(int index) {
        boolean result;
        switch (index) {
            case 125:
                result = false;
                break;
            default:
                result = true;
        }
        return result;
    }

    /**
     * A child is spawned only when the queue loads and the pickup succeeds, in that order.
     */
    private void updateDeploy() {
        switch (getAnimId()) {
            case 51:
            case 53:
                if (tryLoadQueue(3) && tryPickup()) {
                    spawnChild();
                }
                break;
        }
    }

    static boolean isSpecial(int kind) {
        return kind == 2 || kind == 13;
    }

    private void notifyAgents() {
        for (int i1 = 0; i1 < GameScreen.cursor; i1++) {
            if (GameScreen.frontList[i1] == this) {
                GameScreen.setDirty();
            }
        }
    }

    /**
     * A negative id never matches. The scan stops at `objectCount` or at the first null slot, so
     * waypoints must be packed from index 0. The first match wins.
     */
    public static MiracleKeyStone findWayPoint(int endIndex) {
        if (endIndex >= 0) {
            for (int i2 = 0; i2 < objectCount && effectQueue[i2] != null; i2++) {
                if (effectQueue[i2].endIndex == endIndex) {
                    return effectQueue[i2];
                }
            }
            return null;
        }
        return null;
    }

    // Copies the waypoint chain starting at nextNode into frameTable, at most 10 points
    private void buildPath() {
        if (nextNode != null) {
            if (frameTable == null) {
                int[] dims = new int[]{10, 2};
                frameTable = (int[][]) Array.newInstance(Integer.TYPE, dims);
            }
            for (int i = 0; i < 10; i++) {
                // Every row is reset to -1 first, so rows left over from a longer earlier path
                // read as unused.
                frameTable[i][0] = -1;
            }
            actionNode = nextNode;
            int endId = actionNode.endIndex;
            int index = 0;
            while (true) {
                frameTable[index][0] = actionNode.fixedX;
                frameTable[index][1] = actionNode.fixedY;
                // The next waypoint is looked up by this node's `gridX`, so `gridX` links to
                // another node's `endIndex`.
                actionNode = findWayPoint(actionNode.gridX);
                // Stops at the end of the chain, or when the chain has looped back to a node with
                // the starting `endIndex`.
                if (actionNode == null || endId == actionNode.endIndex) {
                    if (actionNode != null) {
                        actionNode.clearParent();
                        actionNode = null;
                        return;
                    }
                    return;
                } else if (++index >= 10) {
                    new StringBuffer().append("Max Way Point of this:").append(uid);
                    if (actionNode != null) {
                        actionNode.clearParent();
                        actionNode = null;
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Steps toward the current node and moves to its parent once it is reached. Returns true when
     * no node is left, including when there was no path at all.
     */
    public final boolean reachedEnd(int speed) {
        boolean arrived;
        if (actionNode == null) {
            arrived = true;
        } else {
            if (moveToward(actionNode.fixedX, actionNode.fixedY, speed)) {
                actionNode = actionNode.parent;
            }
            arrived = actionNode == null;
        }
        return arrived;
    }

    final boolean isAirUnit(int kind) {
        return (flags & 512) != 0 ? kind == 12 || kind == 13 || kind == 18 || kind == 19 || kind == 20 || kind == 21 : kind == 1 || kind == 15 || kind == 4 || kind == 5 || kind == 6 || kind == 7 || kind == 13 || kind == 16 || kind == 15;
    }

    final void moveTowardTarget(int dir) {
        if (checkSpace(dir, posX + velX, bounds[1])) {
            updateRiderFlags();
        }
    }

    public final void initFullScreen(int value) {
        setDepth(95);
        stats[0] = 0;
        stats[1] = 1;
        stats[2] = value;
        stats[3] = 854;
        stats[4] = 480;
    }

    /**
     * `state` is set after the switch, so values without a case still become the state, just
     * without side effects.
     */
    public final void setCarrierState(int newState) {
        switch (newState) {
            case 1:
                setState3(0);
                playSpriteAnim(auxSprite, 20, 1, 0);
                break;
            case 2:
                flags = 0;
                setState3(0);
                setState3(1);
                setAnimState(15, -1);
                break;
            case 3:
                setState3(1);
                setAnimState(106, 1);
                playSpriteAnim(auxSprite, 20, 1, 0);
                break;
            case 4:
                setState3(1);
                setAnimState(15, 1);
                playSpriteAnim(auxSprite, 92, 1, 0);
                attackMotion = null;
                break;
            case 5:
                if (isPlayerBoarded()) {
                    GameScreen.player.setMode(0);
                } else if (!isPlayerLocked()) {
                    // Sends the player 240 units ahead along the current heading
                    GameScreen.player.goalX = posX + GameScreen.cos(stats[7]) * 240;
                    GameScreen.player.goalY = posY + GameScreen.sin(stats[7]) * 240;
                    GameScreen.player.goalZ = 0;
                }
                setState3(1);
                playSpriteAnim(auxSprite, 102, 1, 0);
                break;
            case 6:
                {
                    setState3(1);
                    int anim = chooseDirection(94, stats[7]);
                    auxSprite.setAnimation(anim, 1);
                    break;
                }
            case 7:
                {
                    setState3(1);
                    int anim = chooseDirection(98, stats[7]);
                    auxSprite.setAnimation(anim, 1);
                    break;
                }
            case 8:
                setAnimState(107, 1);
                break;
            case 9:
                {
                    setAnimState(15, -1);
                    // When sector animations exist, one of 8 sectors is used. Otherwise one of 4
                    // directions is chosen from `stats[7]`.
                    if (hasSectorAnims()) {
                        int sector = getSector(stats[7]);
                        playSpriteAnim(auxSprite, 20, 1, sector);
                        break;
                    }
                    int anim = chooseDirection(102, stats[7]);
                    auxSprite.setAnimation(anim, 1);
                    break;
                }
            default:
                break;
        }
        state = newState;
    }

    /**
     * `phase` keeps the previous state.
     */
    public final void switchState(int newState) {
        phase = state;
        state = newState;
    }

    public final void setFlightState(int newState) {
        switch (newState) {
            case 1:
            case 2:
                setAnimState(1, -1);
                if (attackMotion == null) {
                    attackMotion = new Sprite2(getSpriteSheet(), posX, posY);
                    attackMotion.setAnimation(5, -1);
                }
                break;
            case 3:
                stopMovement();
                velY = -4608;
                break;
            default:
                break;
        }
        state = newState;
    }

    /**
     * Only a patrol started from state 0 picks its first waypoint from `stats[1]` and sets its
     * accelerations.
     */
    public final void setPatrolState(int newState) {
        switch (newState) {
            case 1:
                if (state == 0) {
                    actionNode = findWayPoint(stats[1]);
                    accel = 34;
                    accelX = 34;
                    stats[2] = 1536;
                }
                setAnimState(7, -1);
                stats[2] = 0;
                break;
            case 2:
                issueOrder(posX, posY, -1, false, false, false, 10);
                break;
            case 3:
                issueOrder(posX, posY, -1, false, false, false, 10);
                setAnimState(6, -1);
                GameScreen.player.companion.setAnimState(13, -1);
                break;
            default:
                break;
        }
        state = newState;
    }

    // Mirrors bit 1 of flags into the animation's draw flags
    final void syncFlipFlag() {
        if (animation != null) {
            if ((flags & 1) != 0) {
                animation.drawFlags |= 1;
            } else if ((flags & 1) == 0) {
                animation.drawFlags &= ~1;
            }
        }
    }

    public final void resetStep(int value) {
        stats[1] = 0;
    }

    final boolean isMirrored() {
        return hasAbility(1);
    }
}
