package com.solsatra.android.GAND.GloftGRFS.display;

import com.solsatra.android.wrapper.ResourceLoader;

import java.io.InputStream;

class Actor {

    int uid;
    int type;
    int posX;
    int posY;
    int offsetX;
    int velX;
    int velY;
    int screenX;
    int screenY;
    int flags;
    int[] stats;
    int[] bounds2;
    int[] bounds3;
    int[] cache;
    int age;
    int depth;
    Sprite2 animation;
    Sprite2 attackMotion;
    Sprite2 auxSprite;
    Actor target;
    Actor owner;
    Actor partner;
    static int[] cameraOffset;
    private boolean active = true;
    public static int lastTick;
    private Actor nearestTarget;
    static int frameCounter;
    static private short[] shortBuffer = new short[500];
    private static int groupCount = 0;
    static private int[] intBuffer = new int[4];
    public GridNode actionNode;
    public static boolean paused;
    public static int goldBonus;
    int state;
    int phase;
    int[] bounds = new int[4];
    int lastIndex = -1;
    Actor attached;

    private boolean updateState() {
        switch (this.stats[1]) {
            case 0:
                // Interpolates along the three points in stats[4..9]. stats[2] runs from 0 to 16,
                // so the move takes 17 updates before the mode 1 effect replaces it.
                GameScreen.computeProjection(this.stats[4], this.stats[5], this.stats[6], this.stats[7], this.stats[8], this.stats[9], (this.stats[2] * GameScreen.boardSize) / 16);
                this.screenX = GameScreen.projectedX;
                this.screenY = GameScreen.projectedY;
                this.syncWorldPos();
                this.stats[2]++;
                if (this.stats[2] > 16) {
                    this.issueOrder(this.posX, this.posY, -1, false, true, false, 1);
                    this.markRemoved();
                }
                return false;
            case 1:
                this.velX = 0;
                this.velY = 0;
                this.setState3(0);
                // The player is hit only when overlapping. Nearby units are then hit with players
                // excluded.
                if (!GameScreen.isRectEmpty(this.bounds3)) {
                    if (GameScreen.rectsIntersect(this.bounds3, GameScreen.player.bounds3)) {
                        applyEvent(GameScreen.player, 50, 2, 0, 0, 2);
                        Player.notifyEvent(5);
                    }
                    this.selectNearbyUnits(50, 2, false);
                }
                return true;
            case 61:
                int tmpYo = this.animation.getTicks();
                tmpYo <<= 1;
                // The fill grows by 255 divided by twice the animation's tick count, so 10 ticks
                // gives 12 per update. It is clamped at 255.
                GameScreen.fillMode = GameScreen.fillMode + (255 / tmpYo);
                if (GameScreen.fillMode >= 255) {
                    GameScreen.fillMode = 255;
                }
                if (this.animation.isFinished()) {
                    this.markRemoved();
                }
                return true;
            case 67:
                if (this.stats[2] <= 8) {
                    // Same path as state 0, but in scaled coordinates and over 9 steps (0 to 8).
                    GameScreen.computeProjection(GameScreen.toScaleX(this.stats[4]), GameScreen.toScaleY(this.stats[5]), GameScreen.toScaleX(this.stats[6]), GameScreen.toScaleY(this.stats[7]), GameScreen.toScaleX(this.stats[8]), GameScreen.toScaleY(this.stats[9]), (this.stats[2] * GameScreen.boardSize) / 8);
                    this.screenX = GameScreen.projectedX;
                    this.screenY = GameScreen.projectedY;
                    this.syncWorldPos();
                    this.stats[2]++;
                } else {
                    this.stats[1] = 68;
                    this.setAnimState(this.stats[1], 1);
                    this.setDepth(this.depth - 1);
                }
                return false;
            case 68:
            case 71:
                if (this.animation.isFinished()) {
                    int tmpWx = this.posX;
                    int tmpWy = this.posY;
                    // goldBonus is read by issueCommandFor as the effect type, so it is set before
                    // the call; 0 takes the plain branch.
                    goldBonus = 0;
                    this.issueCommand(57, tmpWx, tmpWy, -1, false, false, false, true);
                }
                return true;
            case 70:
                if (this.stats[2] <= 3) {
                    this.stats[2]++;
                    // Holds the actor at stats[4..5] for four updates (counts 0 to 3), then moves
                    // to state 71.
                    this.posX = this.stats[4];
                    this.posY = this.stats[5];
                } else {
                    this.stats[1] = 71;
                    this.setAnimState(this.stats[1], 1);
                }
                return false;
            case 18:
                this.selectNearbyUnits(50, 4, true);
                return true;
            case 19:
                this.selectNearbyUnits(50, 4, true);
                return true;
            case 2:
            case 8:
                return true;
            case 62:
                this.selectNearbyUnits(500, 2, false);
                return true;
            case 24:
            case 25:
            case 40:
            case 44:
                if (this.stats[2] <= 8) {
                    GameScreen.computeProjection(GameScreen.toScaleX(this.stats[4]), GameScreen.toScaleY(this.stats[5]), GameScreen.toScaleX(this.stats[6]), GameScreen.toScaleY(this.stats[7]), GameScreen.toScaleX(this.stats[8]), GameScreen.toScaleY(this.stats[9]), (this.stats[2] * GameScreen.boardSize) / 8);
                    this.screenX = GameScreen.projectedX;
                    this.screenY = GameScreen.projectedY;
                    this.syncWorldPos();
                    this.stats[2]++;
                } else {
                    if (this.stats[1] == 25) {
                        this.stats[1] = 27;
                        this.setAnimState(this.stats[1], 1);
                        this.attackMotion.play(23, -1);
                    } else if (this.stats[1] == 24) {
                        this.stats[1] = 26;
                        this.setAnimState(this.stats[1], 1);
                        this.attackMotion.play(23, -1);
                        this.setDepth(this.depth - 1);
                    } else if (this.stats[1] == 40) {
                        this.stats[1] = 41;
                        this.setAnimState(this.stats[1], 1);
                    } else if (this.stats[1] == 44) {
                        this.stats[1] = 45;
                        this.setAnimState(this.stats[1], 1);
                    }
                }
                return false;
            case 26:
            case 27:
                if (this.animation.isFinished()) {
                    this.issueOrder(this.posX, this.posY, -1, false, true, false, 23);
                    this.markRemoved();
                    this.clearRiderFlags();
                }
                return false;
            case 43:
                return true;
            case 10:
                this.setAnimState(10, -1);
                // The player must have a target; this actor is pinned to it on every update.
                this.posX = GameScreen.player.target.posX;
                this.posY = GameScreen.player.target.posY;
                return true;
            case 11:
            case 15:
            case 16:
                this.setAnimState(this.stats[1], -1);
                this.selectNearbyUnits(20, 1, true);
                if (!GameScreen.rectsIntersect(this.bounds, GameScreen.blockedIds)) { //Out of boundaries.
                    this.markRemoved();
                }
                return false;
            case 41:
                if (this.animation.isFinished()) {
                    this.issueCommand(2, this.posX, this.posY, 0, true, true, true, false);
                }
                return false;
            case 45:
                if (this.animation.isFinished()) {
                    this.issueOrder(this.posX, this.posY, -1, false, true, false, 46);
                    this.markRemoved();
                }
                return false;
            case 47:
                if (this.owner != null) {
                    if (this.owner.type == 22) {
                        this.syncWorldPos();
                    }
                }
                return true;
            case 48:
                if (this.owner != null) {
                    if (this.owner.type == 7 && this.owner.owner != null && ((this.owner.owner.flags & 0x8000) == 0)) {
                        this.syncWorldPos();
                    }
                    this.applyVelocity();
                    this.resetAnim();
                    // The actor falls until it reaches the owner's height, then snaps to it
                    // exactly.
                    if (this.posY < this.owner.posY) {
                        return false;
                    } else {
                        this.posY = this.owner.posY;
                        // Mode 57 is spawned when the owner has an owner of its own, mode 49
                        // otherwise. The owner then gets -2 in stats[2].
                        if (this.owner != null && this.owner.owner != null) {
                            this.issueOrder(this.owner.posX, this.owner.posY, -1, false, false, false, 57);
                        } else {
                            this.issueOrder(this.owner.posX, this.owner.posY, -1, false, false, false, 49);
                        }
                        this.owner.stats[2] = -2;
                    }
                }
                this.markRemoved();
                return false;
            case 49:
            case 57:
                this.setState3(0);
                // A zero-width area cannot overlap anything, so no one is hit.
                if (this.bounds3[0] == this.bounds3[2]) {
                    return true;
                } else {
                    int fCount = 0;
                    while (fCount < GameScreen.cursor) {
                        // Each actor's bounds2 is refreshed before the overlap test.
                        GameScreen.frontList[fCount].setState3(1);
                        if (GameScreen.rectsIntersect(this.bounds3, GameScreen.frontList[fCount].bounds2)) {
                            applyEvent(GameScreen.frontList[fCount], 50, 2, 0, 0, 2);
                        }
                        fCount++;
                    }
                }
                return true;
            case 52:
            case 54:
                break;
            case 53:
                this.screenX = this.stats[4];
                this.syncWorldPos();
                this.applyVelocity();
                // A non-negative count switches to state 55 on the update where the count was
                // already 8. Once state 55 sets the count to -1, this state never leaves by count
                // and slides screenX 8 left per update.
                if (this.stats[2] >= 0) {
                    if (this.stats[2]++ >= 8) {
                        this.stats[1] = 55;
                        this.setAnimState(this.stats[1], 1);
                    }
                } else {
                    this.stats[4] -= 8;
                }
                if (GameScreen.rectsIntersect(this.bounds, GameScreen.player.bounds2)) {
                    this.issueOrder(this.posX, this.posY, -1, false, true, false, 1);
                    this.markRemoved();
                } else if (this.posX < GameScreen.blockedIds[0] || this.posY > GameScreen.blockedIds[3]) {
                    this.markRemoved();
                }
                break;
            case 55:
                this.screenX = this.stats[4];
                this.stats[4] -= 4;
                this.syncWorldPos();
                if (this.animation.isFinished()) {
                    this.stats[2] = -1;
                    this.stats[1] = 53;
                    this.setAnimState(this.stats[1], 1);
                    this.setDepth(GameScreen.player.depth);
                    // Halving slows the next fall in state 53; the arithmetic shift rounds odd
                    // negatives down.
                    this.velY >>= 1;
                }
                return false;
            case 79:
                if (this.animation.isFinished()) {
                    this.markRemoved();
                }
                return true;
            case 65:
                // This counts down in stats[2]. The spawned effect still uses the position after
                // markRemoved.
                this.stats[2]--;
                if (this.stats[2] <= 0) {
                    this.markRemoved();
                    this.issueOrder(this.posX, this.posY, -1, false, false, false, 66);
                }
                return true;
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                // Shift the trail history back by one entry.
                for (int k = 4; k != 0; k--) {
                    // Entries are three ints each, starting at stats[10]: age, x, y. Copying from
                    // the highest slot down moves every entry back one place before its source is
                    // overwritten, so stats must hold at least 25 ints.
                    this.stats[10 + k * 3] = this.stats[10 + k * 3 - 3];
                    this.stats[10 + k * 3]++;
                    if (this.stats[10 + k * 3] >= 30) {
                        this.stats[10 + k * 3] = 30;
                    }
                    this.stats[10 + k * 3 + 1] = this.stats[10 + k * 3 - 3 + 1];
                    this.stats[10 + k * 3 + 2] = this.stats[10 + k * 3 - 3 + 2];
                }
                if (this.stats[2] > 20 || GameScreen.rectsIntersect(GameScreen.player.bounds3, this.bounds)) {
                    this.issueOrder(this.posX, this.posY, -1, false, false, false, 22);
                    this.markRemoved();
                    return false;
                }
                // A negative step count is a lead-in that moves by velocity and advances by two
                // per update. Velocity is zeroed only when the first increment lands on 0, which
                // happens for odd start values such as -3.
                if (this.stats[2] < 0) {
                    this.applyVelocity();
                    this.stats[2]++;
                    if (this.stats[2] == 0) {
                        this.velX = 0;
                        this.velY = 0;
                    }
                    this.stats[2]++;
                } else {
                    GameScreen.computeProjection(GameScreen.toScaleX(this.stats[4]), GameScreen.toScaleY(this.stats[5]), GameScreen.toScaleX(this.stats[6]), GameScreen.toScaleY(this.stats[7]), GameScreen.toScaleX(this.stats[8]), GameScreen.toScaleY(this.stats[9]), (this.stats[2] * GameScreen.boardSize) / 20);
                    this.screenX = GameScreen.projectedX;
                    this.screenY = GameScreen.projectedY;
                    this.syncWorldPos();
                    this.stats[10] = 28;
                    this.stats[11] = this.posX;
                    this.stats[12] = this.posY;
                    // velX counts projected updates. From the fourth one, velY grows by one per
                    // update up to 4, and velY is never below 1. With both starting at 0, stats[2]
                    // advances 1, 1, 1, 2, 3, 4, 4, so the move speeds up toward its end at 20.
                    this.velX++;
                    if (this.velX > 3) {
                        this.velY++;
                        if (this.velY >= 4) {
                            this.velY = 4;
                        }
                    }
                    if (this.velY <= 0) {
                        this.velY = 1;
                    }
                    this.stats[2] += this.velY;
                    // Up to step 10 the sprite faces along the first leg, from stats[4..5] toward
                    // stats[6..7]. After that it faces from the current position toward the end
                    // point in stats[8..9].
                    if (this.stats[2] <= 10) {
                        this.animation.play(31 + this.getFacingIndex(GameScreen.angleOf(this.stats[6] - this.stats[4], this.stats[7] - this.stats[5])), -1);
                    } else {
                        this.animation.play(31 + this.getFacingIndex(GameScreen.angleOf(this.stats[8] - this.posX, this.stats[9] - this.posY)), -1);
                    }
                }
                return false;
            default:
                this.selectNearbyUnits(50, 2, true);
                return true;
        }
        return false;
    }

    private boolean hasNearbyTarget() {
        return (this.stats[9] != -1);
    }

    private void findNearestTarget() {
        this.nearestTarget = null;
        // The marker sprite is created once and then reused.
        if (this.auxSprite == null) {
            int animCode = GameScreen.columnTable[22];
            this.auxSprite = new Sprite2(GameScreen.sprites2[animCode], 0, 0);
            this.auxSprite.play(20, -1);
        }
        // stats[9] gets the frontList index of the nearest candidate within 320. stats[10] gets
        // the nearest within 640 while dying. -1 means none. These indexes stay valid only while
        // frontList keeps its order.
        int farDistance = 640;
        this.stats[9] = -1;
        this.stats[10] = -1;
        int nearDistance = 320;
        for (int index = 0; index < GameScreen.cursor; index++) {
            Actor actor = GameScreen.frontList[index];
            if (actor != null) {
                int distance = GameScreen.getDistance4(actor.posX, actor.posY, this.posX, this.posY);
                if (this.searchesNearTargets() && ((actor.type == 27 && actor.canBeSelected()) || (actor.type == 12 && !isDead(actor)))) {
                    // The strict comparison keeps the lowest index when distances are equal.
                    if (distance < nearDistance) {
                        this.stats[9] = index;
                        if (this.isTargetOfPlayer()) {
                            GameScreen.player.hoverTarget = actor;
                            nearDistance = distance;
                        } else {
                            nearDistance = distance;
                        }
                    }
                } else if (this.isDying()
                        && ((actor.type == 27 && actor.canBeSelected()) || (actor.type == 12 && !isDead(actor)))
                        && distance < farDistance) {
                    this.stats[10] = index;
                    this.nearestTarget = actor;
                    farDistance = distance;
                }
            }
        }
    }

    public static void applyToUnitsInRange(int areaValue) {
        // There is no distance test. Every type-27 front actor gets the value if it shares the
        // player's flag, is alive, has a uid other than -1, lacks ability 64 and is not in state
        // 34.
        for (int x = 0; x < GameScreen.cursor; x++) {
            Actor thisActor = GameScreen.frontList[x];
            if (!hasMismatchedFlag(GameScreen.player, thisActor)
                    && thisActor.type == 27) {
                if (!isDead(thisActor)) {
                    if (thisActor.uid != -1
                            && !thisActor.hasAbility(64) && thisActor.state != 34) {
                        thisActor.applyAreaValue(areaValue);
                    }
                }
            }
        }
    }

    private void setModeA(int modeIndex) {
        switch (modeIndex) {
            case 1:
                this.stepDirectionAlt(0, -1, 0);
                this.nearestTarget = null;
                break;
            case 2:
                this.stepDirectionAlt(0, -1, 0);
                this.stats[3] = Stats.valueB;
                this.nearestTarget = null;
                break;
            case 3:
                this.stepDirectionAlt(15, 1, 0);
                break;
            case 4:
                this.stepDirectionAlt(5, -1, 0);
                this.stats[6] = Stats.valueC;
                break;
            case 5:
                this.stepDirectionAlt(10, 1, 0);
                this.stats[3] = Stats.valueB;
                break;
            case 6:
                this.stepDirectionAlt(5, 1, 0);
                break;
            case 7:
                this.stepDirectionAlt(22, 1, 2);
                this.issueOrder(this.posX, this.posY, -1, false, true, false, 5);
                this.attackMotion = null;
                break;
            default:
                break;
        }
        // phase keeps the state that was current before this call.
        this.phase = this.state;
        this.state = modeIndex;
    }

    private void setStance(int stance) {
        switch (stance) {
            case 0:
                this.setFacing(false);
                this.chooseAnimId(2, -1, -1);
                break;
            case 1:
                this.chooseAnimId(0, GameScreen.player.getMoveDir(), -1);
                break;
            case 2:
                this.setFacing(false);
                this.chooseAnimId(3, -1, 1);
                break;
            case 3:
                this.setFacing(false);
                this.chooseAnimId(4, -1, 1);
                break;
            default:
                break;
        }
        // Unlike the mode setters, this leaves phase unchanged.
        this.state = stance;
    }

    private void orderNearbyUnits(int areaValue) {
        this.setState3(0);
        if (!GameScreen.isRectEmpty(this.bounds3)) {
            for (int direction = 0; direction < GameScreen.cursor; direction++) {
                Actor actor = GameScreen.frontList[direction];
                boolean isTypeA = false;
                boolean isTypeB = false;
                if (actor.type == 27) {
                    // Bit 4 of stats[4] enables hits on type 27, and bit 3 on type 0. stats[8] is
                    // passed as the event's first value.
                    if ((this.stats[4] & (1 << 4)) != 0) {
                        isTypeA = true;
                    }
                } else if (actor.type == 0) {
                    if ((this.stats[4] & (1 << 3)) != 0) {
                        isTypeB = true;
                    }
                }
                if (isTypeA || isTypeB) {
                    actor.setState3(0);
                    if (GameScreen.rectsIntersect(this.bounds3, actor.bounds3)) {
                        applyEvent(actor, this.stats[8], areaValue, 0, 0, areaValue);
                    }
                }
            }
        }
    }

    private void setModeB(int modeIndex) {
        switch (modeIndex) {
            case 0:
                this.stats[6] = this.stats[5];
                this.stats[9] = 0;
                this.stats[10] = 0;
                this.setAnimState(this.stats[1], -1);
                this.setDepth(this.stats[11]);
                break;
            case 1:
                if (this.stats[0] == 59 && this.stats[2] == 5) {
                    this.setDepth(21);
                }
                if (this.stats[0] == 43) {
                    GameScreen.createEffect(this.posX, this.posY, 2, 8).clearStunned();
                    GameScreen.applyEffect(2, 3, 16);
                }
                this.setAnimState(this.stats[2], 1);
                break;
            case 2:
                if (this.stats[0] == 59 && (this.stats[3] == 6 || this.stats[3] == 3)) {
                    this.markDirty();
                }
                this.setDepth(19);
                this.setAnimState(this.stats[3], -1);
                break;
            default:
                break;
        }
        this.state = modeIndex;
    }

    private void setAttackMode(int modeIndex) {
        switch (modeIndex) {
            case 1:
                this.setAnimState(33, -1);
                break;
            case 2:
                this.setAnimState(34, 1);
                break;
            case 3:
                this.setAnimState(35, -1);
                break;
            case 4:
                this.setAnimState(36, 1);
                break;
            case 5:
                this.setAnimState(35, -1);
                break;
            default:
                break;
        }
        this.phase = this.state;
        this.state = modeIndex;
    }

    private void reduceTimer(int timerValue) {
        if (this.stats[0] > 0) {
            if (this.isActive2()) {
                this.stats[0] -= timerValue;
                // Action 3 fires once, on the update that takes the timer to 0 or below. After
                // that the positive check stops further decrements.
                if (this.stats[0] <= 0) {
                    this.setAction2(3);
                }
            }
        }
    }

    private void setAction2(int actionType) {
        switch (actionType) {
            case 1:
                this.applyMove(0, -1, 1);
                break;
            case 2:
                this.applyMove(6, -1, 1);
                break;
            case 3:
                if (GameScreen.initialized) {
                    // Picks one of the two moves with even odds.
                    if (GameScreen.randomInt(0, 100) < 50) {
                        this.applyMove(32, 1, 2);
                    } else {
                        this.applyMove(36, 1, 2);
                    }
                } else {
                    Actor.destroy(this);
                    this.markRemoved();
                }
                // This runs in both branches, so action 3 needs a non-null owner.
                this.owner.stats[6]++;
                break;
            default:
                break;
        }
        this.phase = this.state;
        this.state = actionType;
    }

    private static int calcAnimFrame(Sprite sprite, int clipHeight) {
        // For example, width 10, height 20 and clip 1 give 30 + 4 - 20 = 14. Any result under 12,
        // such as with clip 0, is raised to 12.
        int result = (sprite.getWidth() + sprite.getHeight()) * clipHeight + 4 - sprite.getHeight();
        if (12 > result) {
            result = 12;
        }
        return result;
    }

    public static int distanceBetween(GridNode firstNode, GridNode secondNode) {
        // The grid distance is shifted into 8-bit fixed point, so 3 becomes 768. Distances of 2^23
        // and above overflow int.
        return (GameScreen.getDistance4(firstNode.fixedX, firstNode.fixedY, secondNode.fixedX, secondNode.fixedY)) << 8;
    }

    // Picks the frame for a direction; directions from 5 up use the mirrored sprite.
    static int animRange(Sprite2 sprite, int x, int y, int direction) {
        int frame = 0;
        if (direction < 5) {
            setFlipped(sprite, false);
            frame = direction + 74;
        } else {
            setFlipped(sprite, true);
            // Mirrored directions reuse the frames in reverse: 5 gets 77 as 3 does, and 8 gets 74
            // as 0 does.
            frame = 82 - direction;
        }
        return frame;
    }

    static int midpoint(int[] rect) {
        // Addition binds before the shift. The shift floors, so a sum of -3 gives -2.
        return (rect[0] + rect[2] >> 1);
    }

    public static Actor create(int uid, short[] stats) {
        Actor actor = null;
        if (uid == 0) {
            actor = new Player();
            actor.loadShorts(uid, stats);
            GameScreen.addObject(actor);
        } else if (uid == 8) {
            actor = new HeroController();
            actor.loadShorts(uid, stats);
            GameScreen.addObject(actor);
        } else {
            // Type 2 is refused once hudCount reaches 60, so callers must handle a null result.
            if (uid != 2 || GameScreen.hudCount < 60) {
                actor = new Actor();
                actor.loadShorts(uid, stats);
                // Type 102 is built and loaded but not added to the object list.
                if (uid != 102) {
                    GameScreen.addObject(actor);
                }
            } else {
                actor = null;
            }
        }
        return actor;
    }

    public static final InputStream openResource(Class resourceClass, String name) {
        // The class argument is not used; the lookup is by name alone.
        return ResourceLoader.openStream(name);
    }

    // Scales a stat by the difficulty level, in opposite directions for the player and for enemies.
    private void setPosition(int positionIndex, int value) {
        switch (this.type) {
            case 0:
                // Player stats: difficulty 0 gives 120%, 1 leaves the value unchanged, and any
                // other level gives 80%. Integer division truncates, so 7 at 80% gives 5.
                if (GameScreen.difficulty != 0) {
                    if (GameScreen.difficulty == 1) {
                        this.stats[positionIndex] = value;
                        return;
                    }
                    this.stats[positionIndex] = value * 80 / 100;
                    return;
                }
                break;
            case 11:
            case 12:
            case 27:
                // Enemy types use the reverse scale. All other types leave the stat unwritten.
                if (GameScreen.difficulty == 0) {
                    this.stats[positionIndex] = value * 80 / 100;
                    return;
                }
                if (GameScreen.difficulty == 1) {
                    this.stats[positionIndex] = value;
                    return;
                }
                break;
            default:
                return;
        }
        this.stats[positionIndex] = value * 120 / 100;
    }

    private void paintBorder(int startPixelX, int startPixelY, int endPixelX, int endPixelY, boolean isBright) {
        int tileIndex = 0;
        int tileIndex2 = 0;
        int tileIndex3 = 0;
        int tileIndex4 = 0;
        int tileIndex5 = 0;
        if (isBright) {
            tileIndex = 1;
            tileIndex2 = tileIndex;
            tileIndex3 = tileIndex2;
            tileIndex4 = tileIndex3;
            tileIndex5 = tileIndex4;
        } else {
            tileIndex = 14;
            tileIndex2 = 4;
            tileIndex3 = 5;
            tileIndex4 = 6;
            tileIndex5 = 7;
        }
        int column, row = 0;
        // The fill must run first, because the edge pass below writes row startPixelY + 1, which
        // lies inside the rectangle when it is taller than one row.
        for (column = startPixelX; column <= endPixelX; column++) {
            for (row = startPixelY; row <= endPixelY; row++) {
                GameScreen.setTile(column, row, tileIndex);
            }
        }
        // Areas at least as wide as they are tall get edges on the rows beside startPixelY. Taller
        // areas get them on the columns beside startPixelX.
        if ((endPixelX - startPixelX + 1) >= (endPixelY - startPixelY + 1)) {
            StringBuffer message = new StringBuffer();
            message.append("Blindage_Update, assert failed.").append(this.uid);
            for (column = 0; column <= endPixelX - startPixelX; column++) {
                GameScreen.setTile(startPixelX + column, startPixelY - 1, tileIndex2);
                GameScreen.setTile(startPixelX + column, startPixelY + 1, tileIndex3);
            }
        } else {
            for (row = 0; row <= endPixelY - startPixelY; row++) {
                GameScreen.setTile(startPixelX - 1, startPixelY + row, tileIndex4);
                GameScreen.setTile(startPixelX + 1, startPixelY + row, tileIndex5);
            }
        }
    }

    private void issueCommand(int intentC, int gridDX, int gridDY, int rangeLevel, boolean highlight,
            boolean turnBased, boolean longRange, boolean incAreaRange) {
        issueCommandFor(intentC, gridDX, gridDY, rangeLevel, highlight, turnBased, longRange, incAreaRange, this);
    }

    public static void issueCommandFor(int intentC, int gridDX, int gridDY, int rangeLevel, boolean highlight,
            boolean turnBased, boolean longRange, boolean incAreaRange, Actor caster) {
        if (intentC == 57) {
            GameScreen.playSoundEffect(11);
        } else if (longRange == true) {
            GameScreen.playSoundEffect(17);
            GameScreen.createEffect(gridDX, gridDY, 14, 0);
        } else {
            GameScreen.playSoundEffect(18);
        }
        Actor effect = null;
        if (longRange) {
            if (incAreaRange) {
                effect = GameScreen.createEffect(gridDX, gridDY, intentC, 62);
            }
        } else if (goldBonus >= 0) {
            if (goldBonus == 46) {
                effect = GameScreen.createEffect(gridDX, gridDY, intentC, goldBonus);
                effect.setDepth(10);
            } else if (goldBonus == 49) {
                effect = GameScreen.createEffect(gridDX, gridDY, intentC, goldBonus);
                effect.setDepth(GameScreen.player.depth);
            } else if (goldBonus == 61) {
                effect = GameScreen.createEffect(gridDX, gridDY, intentC, goldBonus);
                GameScreen.fillMode = 0;
                effect.flags |= 0x800;
                GameScreen.applyEffect(10, 10, 65535);
            } else {
                effect = GameScreen.createEffect(gridDX, gridDY, intentC, goldBonus);
            }

            if (effect != null) {
                // A pending lastTick is used by the first effect created and then cleared.
                if (lastTick > 0) {
                    effect.stats[3] = lastTick;
                    lastTick = 0;
                }
            }
        }
        // With no caster, the player's abilities decide the 0x400 flag.
        Actor source = (caster == null ? GameScreen.player : caster);
        if (effect != null) {
            effect.addFlags(0x800);
            if (source.hasAbility(0x400)) {
                effect.addFlags(0x400);
            }
        }
        GameScreen.addFullSprite(rangeLevel);
        // The pulse and refresh happen only for a negative range level.
        if (highlight && rangeLevel < 0) {
            GameScreen.pulseMask = -1;
            GameScreen.refresh();
        }
        if (turnBased) {
            GameScreen.applyEffect(2, 4, 16);
        }
    }

    public static void drawUnits(int from, int to, int drawTimerIndex, boolean drawLast) {
        Actor hero;
        Sprite sprite;
        int aIndex;
        int x, y;

        for (int i = 0; i < groupCount; i++) {
            hero = GameScreen.objectList[shortBuffer[i]];
            // Only depths in [from, to) are drawn, so calls with adjacent ranges draw each unit
            // once.
            if (hero.depth >= from && hero.depth < to) {
                if (hero.animation != null) {
                    // A unit is drawn only in the pass whose GameScreen.isReady() matches its
                    // ability 1024.
                    if ((GameScreen.isReady() && hero.hasAbility(1024)) || (!GameScreen.isReady() && !hero.hasAbility(1024))) {
                        sprite = hero.animation.getSprite();
                        aIndex = hero.animation.getFrameIndex();
                        x = sprite.frameOffsetX(aIndex, 0);
                        y = sprite.frameOffsetY(aIndex, 0);
                        // Offsets are negated to follow horizontal (selectable) or vertical (flag
                        // 2) mirroring. Positions are shifted from fixed point to pixels.
                        if (hero.isSelectable()) {
                            x = -x;
                        }
                        if ((hero.flags & 2) != 0) {
                            y = -y;
                        }
                        sprite.setFrameIndex(hero.age);
                        Sprite2.drawAt(0, hero.animation.getSprite(), hero.animation.getAnchor(), x + (hero.posX >> 8), y + (hero.posY >> 8), (hero.flags & 3), drawLast);
                    }
                }
            }
        }
    }

    private void issueOrder(int dx, int dy, int someVal, boolean secondVal,
            boolean finalVal, boolean boolVal, int mode) {
        // The mode reaches issueCommandFor only through the static goldBonus, so it must be
        // written before the call. It stays set afterwards.
        goldBonus = mode;
        this.issueCommand(2, dx, dy, -1, secondVal, finalVal, false, true);
    }

    private void selectNearbyUnits(int condType, int effType, boolean allowAll) {
        this.setState3(0);
        boolean includePlayers = allowAll;
        // While a busy renderer plays a cutscene, type 0 actors are never hit, whatever allowAll
        // says.
        if (GameScreen.renderer != null && GameScreen.renderer.isBusy() && GameScreen.cutscene) {
            includePlayers = false;
        }
        if (!GameScreen.isRectEmpty(this.bounds3)) {
            for (int loc = 0; loc < GameScreen.cursor; loc++) {
                Actor actor = GameScreen.frontList[loc];
                if (actor.type == 0 || actor.type == 8 || actor.type == 27
                        || actor.type == 3 || actor.type == 22
                        || actor.type == 6 || actor.type == 19
                        || (actor.type == 4 && actor.isSpecialTerrain())
                        || actor.type == 12 || actor.type == 11
                        || actor.type == 1 || actor.type == 14) {
                    if (!hasMismatchedFlag(this, actor) && (includePlayers || actor.type != 0)) {
                        actor.setState3(0);
                        if (GameScreen.rectsIntersect(this.bounds3, actor.bounds3)) {
                            // The target's offset from this actor is passed along with the event.
                            applyEvent(actor, condType, effType, actor.posX - this.posX, actor.posY - this.posY, -1);
                        }
                    }
                }
            }
        }
    }
}
