package com.solsatra.android.GAND.GloftGRFS.display;

/**
 * Game object whose behaviour runs as per-type state machines keyed on state, with per-instance
 * parameters in stats; the static fields are shared by every instance.
 */
class Actor {
    Actor attached;
    Actor owner;
    GridNode nextNode;
    public GridNode actionNode;
    int type;
    int posX;
    int posY;
    int accumSpeedX;
    int offsetX;
    int offsetY;
    int velX;
    int velY;
    int accelX;
    int accel;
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
    Sprite2 auxSpriteC;
    private boolean suspended;
    int state;
    int phase;
    int subState;
    private Actor owner2;
    private int[] extraData;
    int[] bounds = new int[4];
    int[] counters = new int[13];
    int lastIndex = -1;
    private boolean active = true;
    private String label = null;
    MenuNavigator animator;
    int uid;
    TrackPlayer animator2;
    Actor target;
    Actor partner;
    static int[] cacheBuf;
    public static int cooldownTimer;
    public static int healthMax;
    private static int countdown;
    private static boolean clearPending;
    private static int cacheCount;
    private static Actor activeObject;
    public static GridNode[] effectQueue = new GridNode[1000];
    public static int objectCount = 0;
    private static int groupCount = 0;
    private static short[] shortBuffer = new short[500];
    private static int[] intBuffer = new int[4];
    private static int[][] cacheRects = new int[20][4];
    static int frameCounter = 0;
    public static boolean paused = false;
    private static int[][] frameTable = null;
    private static int phaseTimer = 0;
    public static int goldBonus = 0;
    public static int lastTick = 0;
    public static int extraFlags = 256;
    private static Actor[] activeObjects = new Actor[100];
    private static int counter = 0;

    Actor() {
        int[] angles = {Angles.DEG_270, Angles.DEG_300, Angles.DEG_330, Angles.DEG_0, Angles.DEG_30, Angles.DEG_60, Angles.DEG_90,
                Angles.DEG_270, Angles.DEG_240, Angles.DEG_210, Angles.DEG_180, Angles.DEG_150, Angles.DEG_120, Angles.DEG_90};
    }

    /**
     * Returns 0 when bit 0 of alignFlags is set and 4 otherwise; no other bit is read.
     */
    public static int getAlignOffset(final int alignFlags) {
        if ((alignFlags & 0x1) != 0x0) {
            return 0;
        }
        return 4;
    }

    /**
     * Spawner states: 0 sets up, 1 releases waves while the player overlaps bounds, 2 restores the
     * camera and removes itself, and 3 and 4 form a second mode that drives type-1 objects linked
     * through their stats[14].
     */
    private void updateSpawner() {
        switch (this.state) {
            case 0: {
                this.attached = null;
                this.stats[3] = 0;
                // A stats[5] of 3 survives setup unchanged; any other mode is reset to 0 and
                // becomes 2 only when attached is a type-100 object whose stats[0] is 6.
                if (this.stats[5] != 3) {
                    this.stats[5] = 0;
                }
                this.state = 1;
                if (this.stats[4] >= 0) {
                    this.attached = GameScreen.getObject(this.stats[4]);
                }
                if (this.attached != null && this.attached.type == 100 && this.attached.stats[0] == 6) {
                    if (this.stats[5] != 3) {
                        this.stats[5] = 2;
                    }
                    // The timer value at setup becomes the full span that the mode-2 wave
                    // thresholds divide up.
                    this.stats[6] = Actor.cooldownTimer;
                }
                // Bounds changed here are restored in state 2 only for the same stats[10] == 1
                // case.
                if (this.stats[10] == 1) {
                    GameScreen.camLimits[0] = GameScreen.blockedIds[0] >> 8;
                    GameScreen.camLimits[2] = GameScreen.blockedIds[0] >> 8;
                    GameWorld.worldBounds[0] = GameScreen.blockedIds[0] >> 8;
                    GameWorld.worldBounds[2] = GameScreen.blockedIds[2] >> 8;
                }
                if (this.stats[13] > 0) {
                    this.nextNode = findWayPoint(this.stats[13]);
                    this.buildPath();
                }
                break;
            }
            case 1: {
                // An airborne player is tested with bounds and a grounded one with bounds3, so the
                // trigger area matches the player's current shape.
                if (GameScreen.player.isAirborne() ? GameScreen.rectsIntersect(GameScreen.player.bounds, this.bounds) : GameScreen.rectsIntersect(GameScreen.player.bounds3, this.bounds)) {
                    boolean hasLiving = false;
                    for (int i = 0; i < GameScreen.backCount; ++i) {
                        final Actor object = GameScreen.allObjects[i];
                        if (object.type == 27) {
                            if (object.type == 27) {
                                // Only living type-27 members of this spawner (stats[7] == uid) in
                                // the current wave (stats[8] == stats[3]) get past here, so
                                // hasLiving means the current wave still has a living member.
                                if (object.stats[7] != this.uid || object.stats[8] != this.stats[3] || isDead(object)) {
                                    continue;
                                }
                                if (object.hasAbility(16)) {
                                    object.resume();
                                    object.setMusicState(1);
                                }
                            }
                            if (object.hasAbility(16)) {
                                object.clearFlags(16);
                            }
                            hasLiving = true;
                        }
                    }
                    if (this.stats[5] == 0) {
                        if (!hasLiving) {
                            // Mode 0 advances a wave only once the current one is gone; a positive
                            // stats[11] adds a delay of that much accumulated frameDelta.
                            if (this.stats[11] > 0) {
                                this.stats[12] += GameScreen.frameDelta;
                                if (this.stats[12] >= this.stats[11]) {
                                    ++this.stats[3];
                                    this.stats[12] = 0;
                                    this.buildPath();
                                }
                            }
                            else {
                                ++this.stats[3];
                                this.buildPath();
                            }
                        }
                    }
                    else if (this.stats[5] == 2 && this.attached != null) {
                        // Waves are spaced evenly over the timer; stats[0] must be nonzero here.
                        // With stats[6] = 3000 and stats[0] = 3, the thresholds are 2000, 1000 and
                        // 0 for stats[3] = 0, 1 and 2, and integer division truncates.
                        final int threshold = this.stats[6] * (this.stats[0] - this.stats[3] - 1) / this.stats[0];
                        if (Actor.cooldownTimer <= threshold) {
                            ++this.stats[3];
                            this.buildPath();
                        }
                    }
                    else if (this.stats[5] == 3 && !hasLiving) {
                        this.state = 2;
                    }
                    // stats[0] is the wave count, so reaching it ends the spawner whatever the
                    // mode.
                    if (this.stats[3] >= this.stats[0]) {
                        this.state = 2;
                    }
                }
                break;
            }
            case 2: {
                if (this.stats[10] == 1) {
                    GameScreen.applyCamLimits(GameScreen.camLimits);
                    GameWorld.refresh();
                }
                // frameTable is static and shared, so it is dropped once this spawner is removed.
                Actor.frameTable = null;
                this.markRemoved();
                break;
            }
            case 3: {
                this.state = 4;
                this.stats[8] = 0;
                this.stats[9] = 1;
                break;
            }
            case 4: {
                if (GameScreen.rectsIntersect(GameScreen.player.bounds3, this.bounds)) {
                    this.stats[9] = 1;
                    boolean allGone = true;
                    int released = 0;
                    for (int i = 0; i < GameScreen.backCount; ++i) {
                        final Actor object = GameScreen.allObjects[i];
                        if (object.type == 1) {
                            if (object.type == 1) {
                                if (object.stats[14] != this.uid || object.stats[9] <= 0) {
                                    continue;
                                }
                                // The hasFree scan makes sure the do-while below finds a slot;
                                // each used slot is set to -1 so it is handed out only once.
                                if (this.nextNode != null && Actor.frameTable != null && !object.isBusy() && (object.posX == object.stats[3] || object.posY == object.stats[4])) {
                                    boolean hasFree = false;
                                    for (int k = 0; k < Actor.frameTable.length; ++k) {
                                        if (Actor.frameTable[k][0] >= 0) {
                                            hasFree = true;
                                            break;
                                        }
                                    }
                                    if (hasFree) {
                                        // Pick a random unused slot and move the object there
                                        int slot;
                                        do {
                                            slot = GameScreen.randomInt(0, Actor.frameTable.length);
                                        } while (Actor.frameTable[slot][0] < 0);
                                        object.posX = Actor.frameTable[slot][0];
                                        object.posY = Actor.frameTable[slot][1];
                                        Actor.frameTable[slot][0] = -1;
                                        if (!GameScreen.player.isAirborne()) {
                                            object.lookAt(GameScreen.player.posX, GameScreen.player.posY);
                                        }
                                    }
                                }
                            }
                            // A break here skips only the side handling; the object still counts
                            // as present through allGone below.
                            checkSide: {
                                if (this.stats[7] == 0) {
                                    if (object.posX < GameScreen.player.posX) {
                                        break checkSide;
                                    }
                                    object.flags |= 4;
                                    if ((object.flags & 0x10) != 0) {
                                        // Flagged objects are moved a fixed 20480 units beyond the
                                        // blocked edge on the side they are on.
                                        object.posX = GameScreen.blockedIds[2] + 20480;
                                    }
                                }
                                else if (this.stats[7] == 1) {
                                    if (object.posX > GameScreen.player.posX) {
                                        break checkSide;
                                    }
                                    object.flags |= 4;
                                    if ((object.flags & 0x10) != 0) {
                                        object.posX = GameScreen.blockedIds[0] - 20480;
                                    }
                                }
                                if (this.stats[8] == 0) {
                                    this.stats[6] = 120;
                                }
                                this.stats[8] = 1;
                                if ((object.flags & 0x20) != 0) {
                                    object.flags &= ~0x20;
                                }
                                // && binds tighter than ||, so stats[34] == 1 alone is enough to
                                // clear stats[9].
                                if (GameScreen.rectsIntersect(object.bounds, GameScreen.blockedIds) && (object.flags & 0x10) == 0 || object.stats[34] == 1) {
                                    this.stats[9] = 0;
                                }
                                else if (this.stats[6] <= 0 && released < 6) {
                                    ++released;
                                    if ((object.flags & 0x10) != 0) {
                                        object.flags &= ~0x10;
                                    }
                                }
                                else {
                                    object.flags |= 0x10;
                                }
                            }
                            allGone = false;
                        }
                    }
                    // True when no linked type-1 object with a positive stats[9] remains.
                    if (allGone) {
                        this.state = 2;
                        break;
                    }
                    // stats[6] is a gauge from 0 to 120 that refills to 120, drains by 2 per
                    // frame, and shifts with the player's horizontal direction relative to the
                    // side in stats[7].
                    if (this.stats[9] == 1 && this.stats[8] == 1 && this.stats[6] <= 0) {
                        this.stats[6] = 120;
                    }
                    if (this.stats[6] > 0) {
                        this.stats[6] -= 2;
                    }
                    if (this.stats[8] == 1) {
                        if (this.stats[7] == 0) {
                            if (GameScreen.player.velX < 0) {
                                this.stats[6] += 2;
                            }
                            else if (GameScreen.player.velX > 0) {
                                --this.stats[6];
                            }
                        }
                        else if (this.stats[7] == 1) {
                            if (GameScreen.player.velX > 0) {
                                this.stats[6] += 2;
                            }
                            else if (GameScreen.player.velX < 0) {
                                --this.stats[6];
                            }
                        }
                    }
                    if (this.stats[6] < 0) {
                        this.stats[6] = 0;
                    }
                    else if (this.stats[6] > 120) {
                        this.stats[6] = 120;
                    }
                    // Maps the gauge to animations 80 to 82: 0..39 gives 80, 40..79 gives 81, and
                    // 80..120 gives 82, since 120 / 40 = 3 is capped.
                    int frame = this.stats[6] / 40;
                    if (frame > 2) {
                        frame = 2;
                    }
                    frame += 80;
                    this.setAnimState(frame, -1);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The object in stats[8] must exist, because its position is read before any state check.
     */
    private void updateSquad() {
        final Actor object = GameScreen.getObject(this.stats[8]);
        final int screenX = GameScreen.toScreenX(object.posX);
        final int screenY = GameScreen.toScreenY(object.posY);
        switch (this.state) {
            case 0: {
                if (this.animation.remaining() == 0 && this.animation.isReady()) {
                    // phaseTimer is static, so only one squad sequence can time out correctly at
                    // once.
                    Actor.phaseTimer = 3000;
                    this.state = 1;
                    this.animation.play(0, -1);
                    if (this.attackMotion != null) {
                        this.attackMotion.play(0, -1);
                    }
                    if (this.auxSprite != null) {
                        this.auxSprite.play(0, -1);
                    }
                    if (this.auxSpriteC != null) {
                        this.auxSpriteC.play(0, -1);
                    }
                }
                break;
            }
            case 1: {
                // When the 3000 time units run out, the step goes back one, with animStep never
                // dropping below 1.
                if ((Actor.phaseTimer -= GameScreen.frameDelta) < 0) {
                    this.state = 2;
                    if (--GameScreen.animStep <= 0) {
                        GameScreen.animStep = 1;
                    }
                    this.state = 2;
                    this.unlinkEntity(getLeaderId());
                }
                if (GameScreen.isKeyPressed(16350)) {
                    // stats[2], stats[3] and stats[4] hold bit indices that are passed as 1 << n
                    // to GameScreen.getState.
                    if (this.attackMotion != null && GameScreen.isKeyPressed(GameScreen.getState(1 << this.stats[2]))) {
                        if (this.attackMotion.remaining() == 0) {
                            this.attackMotion.play(0, 1);
                        }
                    }
                    else if (this.auxSprite != null && GameScreen.isKeyPressed(GameScreen.getState(1 << this.stats[3]))) {
                        if (this.auxSprite.remaining() == 0) {
                            this.auxSprite.play(0, 1);
                        }
                    }
                    else if (this.auxSpriteC != null && GameScreen.isKeyPressed(GameScreen.getState(1 << this.stats[4]))) {
                        if (this.auxSpriteC.remaining() == 0) {
                            this.auxSpriteC.play(0, 1);
                        }
                    }
                    else {
                        if (--GameScreen.animStep <= 0) {
                            GameScreen.animStep = 1;
                        }
                        this.state = 2;
                        this.unlinkEntity(getLeaderId());
                    }
                }
                if (this.attackMotion != null && this.attackMotion.remaining() == 0 && this.attackMotion.isReady()) {
                    this.attackMotion.advance(0);
                }
                if (this.auxSprite != null && this.auxSprite.remaining() == 0 && this.auxSprite.isReady()) {
                    this.auxSprite.advance(0);
                }
                if (this.auxSpriteC != null && this.auxSpriteC.remaining() == 0 && this.auxSpriteC.isReady()) {
                    this.auxSpriteC.advance(0);
                }
                // The main animation waits until every present sub-sprite has finished its
                // one-shot play.
                if (this.attackMotion != null && this.attackMotion.remaining() != 0 || this.auxSprite != null && this.auxSprite.remaining() != 0 || this.auxSpriteC != null && this.auxSpriteC.remaining() != 0) {
                    break;
                }
                this.animation.play(0, 1);
                this.state = 3;
                if (this.stats[10] != -1) {
                    final Actor linked = GameScreen.getObject(this.stats[10]);
                    linked.setAnimState(linked.getOffset(242, this.stats[11]), 1);
                }
                this.setDepth(this.stats[9] + 1);
                break;
            }
            case 3: {
                if (this.animation.remaining() == 0 && this.animation.isReady()) {
                    this.state = 4;
                    final Actor next = GameScreen.getObject(this.stats[5]);
                    // While the chain through stats[5] has another type-110 link, the step moves
                    // on to it; otherwise the whole chain is resumed past and cleared.
                    if (next.type == 110) {
                        this.animation.play(0, -1);
                        this.state = 4;
                        ++GameScreen.animStep;
                        this.unlinkEntity(getLeaderId());
                        break;
                    }
                    next.resume();
                    // Removes every type-110 link from the chain head and stops at the first
                    // object of another type.
                    for (Actor chain = GameScreen.activeScreen2; chain.type == 110; chain = GameScreen.getObject(chain.stats[5])) {
                        chain.markRemoved();
                    }
                    GameScreen.exitFound = false;
                    GameScreen.activeScreen2 = null;
                    GameScreen.animStep = 1;
                }
                break;
            }
            default:
                break;
        }
        // Sprites follow the object only when stats[6] is 0; otherwise they keep their last
        // position.
        if (this.stats[6] == 0) {
            this.animation.setPosition(screenX, screenY);
            if (this.attackMotion != null) {
                this.attackMotion.setPosition(screenX, screenY);
            }
            if (this.auxSprite != null) {
                this.auxSprite.setPosition(screenX, screenY);
            }
            if (this.auxSpriteC != null) {
                this.auxSpriteC.setPosition(screenX, screenY);
            }
        }
        this.animation.applyFade(GameScreen.fadeLevel);
        if (this.attackMotion != null) {
            this.attackMotion.applyFade(GameScreen.fadeLevel);
        }
        if (this.auxSprite != null) {
            this.auxSprite.applyFade(GameScreen.fadeLevel);
        }
        if (this.auxSpriteC != null) {
            this.auxSpriteC.applyFade(GameScreen.fadeLevel);
        }
    }

    /**
     * Sets age 4 on the object in stats[8] and switches to a fresh one-shot sprite in state 3.
     */
    private void beginAttack() {
        GameScreen.getObject(this.stats[8]).age = 4;
        this.state = 3;
        this.animation = new Sprite2(GameScreen.sprites2[46], 0, 0);
        this.animation.play(0, 1);
        if (this.stats[10] != -1) {
            final Actor linked = GameScreen.getObject(this.stats[10]);
            linked.setAnimState(linked.getOffset(242, this.stats[11]), 1);
        }
        this.animation.setPosition(this.screenX, this.screenY);
    }

    static boolean isFlyingType(final int n) {
        return n == 3 || n == 17 || n == 14;
    }

    private void updateFollower() {
        final Actor object = GameScreen.getObject(this.stats[8]);
        this.screenX = GameScreen.toScreenX(object.posX);
        this.screenY = GameScreen.toScreenY(object.posY);
        switch (this.state) {
            case 1: {
                // Blink the followed object while it stays inside the area
                if (GameScreen.frameNumber % 2 > 0) {
                    object.age = 4;
                }
                else {
                    object.age = 2;
                }
                if (!GameScreen.pointInRect(object.posX, object.posY, this.bounds)) {
                    this.state = 2;
                    // Age is reset to 2 so the object is not left in the blink value; the early
                    // return also skips applyFade for this frame.
                    object.age = 2;
                    return;
                }
                break;
            }
            case 2: {
                if (GameScreen.pointInRect(object.posX, object.posY, this.bounds)) {
                    this.state = 1;
                }
                break;
            }
            case 3: {
                if (this.animation.remaining() == 0 && this.animation.isReady()) {
                    this.state = 4;
                    this.animation.play(0, -1);
                }
                this.animation.setPosition(this.screenX, this.screenY);
                break;
            }
            case 4: {
                this.animation.setPosition(this.screenX, this.screenY);
                break;
            }
            default:
                break;
        }
        this.animation.applyFade(GameScreen.fadeLevel);
    }

    static boolean isGroundType(final int n) {
        return n == 4 || n == 18;
    }

    /**
     * Walks animStep - 1 links through stats[5] from activeScreen2: animStep 1 gives the head
     * itself, and animStep 3 gives the object two links on. Callers keep animStep at 1 or more.
     */
    private static int getLeaderId() {
        Actor actor = GameScreen.activeScreen2;
        for (int i = 1; i < GameScreen.animStep; ++i) {
            actor = GameScreen.getObject(actor.stats[5]);
        }
        return actor.uid;
    }

    static boolean isWalkerType(final int n) {
        return n == 5 || n == 19;
    }

    /**
     * Clamps at 0, so a frameDelta larger than the time left never makes the timer negative.
     */
    private static void decayCooldown() {
        if ((Actor.cooldownTimer -= GameScreen.frameDelta) < 0) {
            Actor.cooldownTimer = 0;
        }
    }

    static boolean isSwimmerType(final int n) {
        return n == 6 || n == 20;
    }

}
