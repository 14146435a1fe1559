package com.solsatra.android.GAND.GloftGRFS.display;

import com.solsatra.android.wrapper.ResourceLoader;
import java.io.InputStream;
import java.lang.reflect.Array;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game object whose behaviour runs as per-type state machines keyed on state, with per-instance
 * parameters in stats; the static fields are shared by every instance.
 * <p>
 * A level object whose behaviour depends on type. The length of stats and the meaning of each slot
 * differ per type and are fixed in loadShorts. The static fields are shared by every actor.
 * <p>
 * Positions are fixed point with 8 fractional bits; ">> 8" turns them into whole units, so posX
 * 1280 gives 5. The meaning of each stats slot depends on which update method drives the actor:
 * stats[5] is a countdown in updateMoveState, a uid in applyHitEffect and a counter in
 * updateSpecialAttack.
 * <p>
 * One object in the level. type picks the behaviour in updateState, and the meaning of stats'
 * slots depends on type.
 */
class Actor {
    Actor attached;
    Actor owner;
    GridNode nextNode;
    public GridNode actionNode;
    int type;
    /**
     * X-coordinate of Entity position in world (should be divide by 256)
     */
    int posX;
    /**
     * Y-coordinate of Entity position in world (should be divide by 256)
     */
    int posY;
    int altitude;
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
    /**
     * Entity stats
     * <p>
     * In findTarget through updateMovement:
     * The stats slots used here are: 5 claim flag, 6 sprite id, 13/14 countdown and period, 18
     * direction, 20 waypoint, 22 sweep direction, 23 shots left, 26 overlay timer, 27 sink ticks.
     */
    int[] stats;
    /**
     * bounds of entity
     */
    int[] bounds2;
    /**
     * collision rectangle of entity
     */
    int[] bounds3;
    int[] cache;
    int age;
    /**
     * render depth of entity
     */
    int depth;
    /**
     * entity representation
     */
    Sprite2 animation;
    Sprite2 attackMotion;
    Sprite2 auxSprite;
    Sprite2 auxSpriteC;
    private boolean needsRefresh;
    public int state;
    int phase;
    int savedAnimId;
    private Actor owner2;
    private int[] extraData;
    int[] bounds = new int[4];
    int[] counters = new int[13];
    int lastIndex = -1;
    boolean active = true;
    String label = null;
    MenuNavigator speechBubble;
    int uid;
    TrackPlayer animator2;
    Actor target;
    Actor partner;
    static int[] cameraOffset;
    public static int cooldownTimer;
    public static int healthMax;
    private static int countdown;
    private static boolean clearPending;
    private static int cacheCount;
    private static Actor activeObject;
    /**
     * Slots 0 to `objectCount` - 1 are the ones `findWayPoint` scans.
     * This is a fixed pool of 1000 entries; objectCount is how many of them are in use.
     */
    public static GridNode[] wayPoints = new GridNode[1000];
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
    static int trackTimer;
    static int markerX;
    static int markerY;
    public static int extraFlags;
    private static Actor[] activeObjects = new Actor[100];
    private static int counter = 0;

    Actor() {
        int[] angles = {AngleConstants.angle270, AngleConstants.angle300, AngleConstants.angle330, AngleConstants.angle0, AngleConstants.angle30, AngleConstants.angle60, AngleConstants.angle90,
                AngleConstants.angle270, AngleConstants.angle240, AngleConstants.angle210, AngleConstants.angle180, AngleConstants.angle150, AngleConstants.angle120, AngleConstants.angle90};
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
                    GameScreen.camLimits[0] = GameScreen.blockedIds[0] >> 8;
                    GameScreen.camLimits[2] = GameScreen.blockedIds[2] >> 8;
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
                    GameScreen.refresh();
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
                                if (this.nextNode != null && Actor.frameTable != null && !object.hasTarget() && (object.posX == object.stats[3] || object.posY == object.stats[4])) {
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
                                            object.moveTo(GameScreen.player.posX, GameScreen.player.posY);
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
                if (this.animation.isFinished()) {
                    // phaseTimer is static, so only one squad sequence can time out correctly at
                    // once.
                    Actor.phaseTimer = 3000;
                    this.state = 1;
                    this.animation.setAnim(0, -1);
                    if (this.attackMotion != null) {
                        this.attackMotion.setAnim(0, -1);
                    }
                    if (this.auxSprite != null) {
                        this.auxSprite.setAnim(0, -1);
                    }
                    if (this.auxSpriteC != null) {
                        this.auxSpriteC.setAnim(0, -1);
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
                            this.attackMotion.setAnim(0, 1);
                        }
                    }
                    else if (this.auxSprite != null && GameScreen.isKeyPressed(GameScreen.getState(1 << this.stats[3]))) {
                        if (this.auxSprite.remaining() == 0) {
                            this.auxSprite.setAnim(0, 1);
                        }
                    }
                    else if (this.auxSpriteC != null && GameScreen.isKeyPressed(GameScreen.getState(1 << this.stats[4]))) {
                        if (this.auxSpriteC.remaining() == 0) {
                            this.auxSpriteC.setAnim(0, 1);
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
                if (this.attackMotion != null && this.attackMotion.isFinished()) {
                    this.attackMotion.advance(0);
                }
                if (this.auxSprite != null && this.auxSprite.isFinished()) {
                    this.auxSprite.advance(0);
                }
                if (this.auxSpriteC != null && this.auxSpriteC.isFinished()) {
                    this.auxSpriteC.advance(0);
                }
                // The main animation waits until every present sub-sprite has finished its
                // one-shot play.
                if (this.attackMotion != null && this.attackMotion.remaining() != 0 || this.auxSprite != null && this.auxSprite.remaining() != 0 || this.auxSpriteC != null && this.auxSpriteC.remaining() != 0) {
                    break;
                }
                this.animation.setAnim(0, 1);
                this.state = 3;
                if (this.stats[10] != -1) {
                    final Actor linked = GameScreen.getObject(this.stats[10]);
                    linked.setAnimState(linked.getOffset(242, this.stats[11]), 1);
                }
                this.setDepth(this.stats[9] + 1);
                break;
            }
            case 3: {
                if (this.animation.isFinished()) {
                    this.state = 4;
                    final Actor next = GameScreen.getObject(this.stats[5]);
                    // While the chain through stats[5] has another type-110 link, the step moves
                    // on to it; otherwise the whole chain is resumed past and cleared.
                    if (next.type == 110) {
                        this.animation.setAnim(0, -1);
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
        this.animation.advance(GameScreen.frameDelta);
        if (this.attackMotion != null) {
            this.attackMotion.advance(GameScreen.frameDelta);
        }
        if (this.auxSprite != null) {
            this.auxSprite.advance(GameScreen.frameDelta);
        }
        if (this.auxSpriteC != null) {
            this.auxSpriteC.advance(GameScreen.frameDelta);
        }
    }

    /**
     * Sets age 4 on the object in stats[8] and switches to a fresh one-shot sprite in state 3.
     */
    private void beginAttack() {
        GameScreen.getObject(this.stats[8]).age = 4;
        this.state = 3;
        this.animation = new Sprite2(GameScreen.sprites2[46], 0, 0);
        this.animation.setAnim(0, 1);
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
                if (this.animation.isFinished()) {
                    this.state = 4;
                    this.animation.setAnim(0, -1);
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
        this.animation.advance(GameScreen.frameDelta);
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

    // Runs the trigger behaviour selected by stats[ 2 ]
    private void updateByState()
    {
        switch (stats[ 2 ])
        {
            case 1:
            {
                if ( !GameScreen.rectsIntersect( GameScreen.player.bounds2, bounds ) )
                {
                    break;
                }
                // stats[9] is the delay before a burst, stats[10] the frame spacing within it (a
                // modulus, so it must be nonzero) and stats[3] the shots left in the burst.
                if ( --stats[ 9 ] <= 0 && GameScreen.frameNumber % stats[ 10 ] == 0 )
                {
                    // Spawns within 40 pixels of the player on each axis.
                    Actor player = GameScreen.createEffect( GameScreen.player.posX + GameScreen.toFixed( GameScreen.getRandom( -40, 40 ) ), GameScreen.player.posY + GameScreen.toFixed( GameScreen.getRandom( -40, 40 ) ), 7,	  1 );
                    player.clearStunnedFlag();
                    if ( --stats[ 3 ] <= 0 )
                    {
                        // Reload the delay from stats[8] and pick a new burst size in 1..stats[4].
                        stats[ 9 ] = stats[ 8 ];
                        stats[ 3 ] = GameScreen.getRandom( 1, stats[ 4 ] );
                    }
                }
                break;
            }
            case 2:
            {
                    if ( GameScreen.player.target == null && ( GameScreen.pointInRect( GameScreen.player.posX,    GameScreen.player.posY,    bounds3 )    || GameScreen.pointInRect( GameScreen.player.posX, GameScreen.player.posY, bounds2 ) ) ) {
                            GameScreen.player.target = this;
                            int dx =    bounds[2]     - bounds[0];
                            int dy =      bounds[3] - bounds[1];
                            if ( stats[3] == 0 )
                            {
                                    stats[ 5 ] =    GameScreen.angleBetween (dx, dy);
                            }
                            else
                            {
                                    dy =   bounds[1]      - bounds[3]         ;
                                    stats[5]     =     GameScreen.angleBetween (dx, dy);
                            }
                            // Shifting by 8 drops the fraction, so these are whole pixels.
                            int absDx =            GameScreen.absInt (dx >> 8);
                            int absDy =       GameScreen.absInt (dy >> 8);
                            // Place the player on the slope line
                            if (stats[3] == 1)
                            {
                                    // Interpolates along the slope: absDy is in pixels and the x
                                    // offset in fixed point, so the result is fixed point. With a
                                    // 100 x 50 px rect and the player 40 px in, the offset is 50 *
                                    // (40 << 8) / 100 = 5120, i.e. 20 px.
                                    GameScreen.player.posY = bounds[3] - ( absDy * (GameScreen.player.posX - bounds[0]) / absDx);
                            }
                            else
                            {
                                    GameScreen.player.posY = bounds[1] + ( absDy * (GameScreen.player.posX - bounds[0]) / absDx);
                            }

                            // 20 means leave the player's depth as is; 20 is also the depth
                            // restored on exit.
                            if (stats[14] != 20)
                            {
                                GameScreen.player.setDepth(stats[14]);
                            }

                            break;
                    } 
                    // Releases the player only if this trigger holds them and they have left
                    // bounds.
                    if (GameScreen.player.target != this || GameScreen.pointInRect( GameScreen.player.posX,    GameScreen.player.posY,    bounds ) )
                            break;

                    GameScreen.player.target = null;
                    GameScreen.player.setDepth(20);
                    break;
            } //end case 2
            case 3:
            {
                if ( !GameScreen.rectsIntersect( GameScreen.player.bounds2, bounds ) )
                {
                    break;
                }
                if ( stats[ 3 ] == 1 )
                {
                    GameScreen.setVolumeLevel( stats[ 6 ] );
                    GameScreen.setFrameWait( stats[ 8 ] );
                }
                else
                {
                    GameScreen.clearActors();
                }
                markRemoved();
                break;
            }
            case 4:
            {
                // While stats[9] equals stats[8] the countdown has not started; bumping stats[8]
                // once frameCounter is nonzero makes them differ, and stats[9] then counts down to
                // zero.
                if ( stats[ 9 ] != stats[ 8 ] )
                {
                    stats[ 9 ]--;
                    if ( stats[ 9 ] <= 0 )
                    {
                        GameScreen.endScene();
                        markRemoved();
                    }
                    break;
                }
                if ( frameCounter != 0 )
                {
                    stats[ 8 ]++;
                }
                break;
            }
            case 5:
            {
                if ( !GameScreen.rectsIntersect( GameScreen.player.bounds, bounds ) )
                {
                    break;
                }
                GameScreen.player.active = true;
                // Sets bit stats[10] in both key masks, so stats[10] must be 0..31.
                GameScreen.heldKeys |= 1 << stats[ 10 ];
                GameScreen.lastFrame |= 1 << stats[ 10 ];
                markRemoved();
                break;
            }
            case 9:
            {
                if ( !GameScreen.rectsIntersect( GameScreen.player.bounds2, bounds ) )
                {
                    break;
                }
                Actor player = GameScreen.getObject( stats[ 15 ] );
                if ( player != null )
                {
                    player.resume();
                    player.setState( 35 );
                }
                markRemoved();
                break;
            }
            case 11:
            {
                if ( GameScreen.rectsIntersect( GameScreen.player.bounds2, bounds ) )
                {
                    // A non-negative stats[15] targets one object by id; a negative one applies to
                    // every matching unit.
                    if ( stats[ 15 ] >= 0 )
                    {
                        Actor object = GameScreen.getObject( stats[ 15 ] );
                        if ( object != null )
                        {
                            object.chaseEnemy();
                        }
                    }
                    else
                    {
                        releaseIdleUnits();
                    }
                    markRemoved();
                }
                break;
            }
            case 12:
            {
                Actor object;
                if ( GameScreen.rectsIntersect( bounds, GameScreen.player.bounds ) )
                {
                    if ( stats[ 15 ] >= 0 )
                    {
                        object = GameScreen.getObject( stats[ 15 ] );
                        if ( object != null )
                        {
                            object.setMusicState( 1 );
                        }
                    }
                    else
                    {
                        applyToUnitsInRange( 1 );
                    }
                    markRemoved();
                }
                break;
            }
            case 13:
            {
                if ( GameScreen.rectsIntersect( GameScreen.player.bounds2, bounds ) )
                {
                    if ( stats[ 15 ] >= 0 )
                    {
                        Actor object = GameScreen.getObject( stats[ 15 ] );
                        if ( object != null )
                        {
                            object.enterRetreat();
                        }
                    }
                    else
                    {
                        for ( int i = 0; i < GameScreen.frontCount; i++ )
                        {
                            Actor object = GameScreen.frontList[ i ];
                            // Only living type 27 units without ability 64 retreat.
                            if ( !hasMismatchedFlag( GameScreen.player, object ) && object.type == 27 && !isDead( object ) && !object.hasAbility( 64 ) )
                            {
                                object.enterRetreat();
                            }
                        }
                    }
                    markRemoved();
                }
                break;
            }
            case 14:
            {
                if ( GameScreen.rectsIntersect( bounds, GameScreen.player.bounds2 ) )
                {
                    applyEvent( GameScreen.player, 40, 0, 0, 0, -1 );
                    if ( GameScreen.player.fadeLevel <= 0 )
                    {
                        // Keeps the player alive through the event: health at or below zero
                        // becomes 16.
                        GameScreen.player.fadeLevel = 16;
                    }
                    GameScreen.startScene( 8, 85, 90, 0, 0, 854, 480 );
                }
                break;
            }
            case 15:
            {
                if ( !GameScreen.rectsIntersect( GameScreen.player.bounds2, bounds ) )
                {
                    break;
                }
                Actor object = GameScreen.getObject( stats[ 15 ] );
                Actor object2 = GameScreen.getObject( stats[ 16 ] );
                if ( object != null && object2 != null )
                {
                    object.partner = object2;
                    // Slot 2 when object is left of object2, otherwise 6, including equal x.
                    if ( object.posX < object2.posX )
                    {
                        object.setSlot( 2 );
                    }
                    else
                    {
                        object.setSlot( 6 );
                    }
                    object.setState( 30 );
                }
                markRemoved();
                break;
            }
            case 16:
            {
                if ( GameScreen.rectsIntersect( bounds, GameScreen.player.bounds ) )
                {
                    GameScreen.bgSprite = this;
                }
                break;
            }
            case 17:
            {
                // Fires only after a case 16 trigger whose stats[15] equals this uid has become
                // GameScreen.bgSprite.
                if ( GameScreen.bgSprite == null || GameScreen.bgSprite.stats[ 15 ] != uid )
                {
                    break;
                }
                int targetBottom = GameScreen.bgSprite.bounds[ 3 ];
                int bottom = bounds[ 3 ];
                // Proceeds only while the camera's bottom edge (camY + 480) is at or above this
                // trigger's bottom, in pixels.
                if ( !GameScreen.rectsIntersect( bounds, GameScreen.player.bounds ) || GameScreen.camY + 480 > ( bottom >> 8 ) )
                {
                    break;
                }
                // Move camera, player and the affected objects to the linked area
                GameScreen.camY += 480 - ( ( GameScreen.player.velY + bottom ) >> 8 ) + ( targetBottom >> 8 ) - 480;
                GameScreen.camTargetY += 480 - ( ( GameScreen.player.velY + bottom ) >> 8 ) + ( targetBottom >> 8 ) - 480;
                // Player and listed objects shift by the same fixed-point delta, so their offsets
                // to each other and to the camera stay put.
                GameScreen.player.posY += targetBottom - bottom;
                for ( int j = 0; j < GameScreen.objectCount; j++ )
                {
                    Actor object = GameScreen.objectList[ j ];
                    if ( object != null && object.type == 39 && GameScreen.isInRange( object.posY, targetBottom, bottom ) )
                    {
                        object.setModeB( 0 );
                    }
                }
                for ( int j = 0; j < GameScreen.backCount; j++ )
                {
                    Actor object = GameScreen.allObjects[ j ];
                    if ( object != null && ( ( object.type == 4 && GameScreen.codeTable[ object.stats[ 0 ] ] == 2 ) || object.type == 6 || object.type == 7 || object.type == 2 || ( object.type == 7 && object.stats[ 0 ] == 53 ) || object.type == 27 || ( object.type == 5 && ( object.stats[ 0 ] == 1 ? 1 : 0 ) != 0 ) || object.type == 26 ) )
                    {
                        object.posY += -bottom + targetBottom;
                        if ( object.type == 7 && object.stats[ 0 ] == 53 )
                        {
                            object.setState3( 3 );
                        }
                    }
                }
                GameScreen.updateCamera();

                break;
            }
            case 19:
            {
                if ( GameScreen.player.state != 26 && GameScreen.rectsIntersect( bounds, GameScreen.player.bounds ) )
                {
                    GameScreen.player.changeState( 26 );
                }
                break;
            }
            case 21:
            {
                if ( GameScreen.pointInRect( GameScreen.player.posX, GameScreen.player.posY, bounds ) )
                {
                    GameScreen.player.flipX = stats[ 3 ] == 1;
                }
                break;
            }
            case 22:
            {
                if ( GameScreen.pointInRect( GameScreen.player.posX, GameScreen.player.posY, bounds ) )
                {
                    GameScreen.player.frozen = !GameScreen.player.frozen;
                    // Removed after toggling, so the toggle happens once.
                    markRemoved();
                }
                break;
            }
            case 23:
            {
                if ( GameScreen.pointInRect( GameScreen.player.posX, GameScreen.player.posY, bounds ) )
                {
                    GameScreen.player.flipY = stats[ 3 ] == 1;
                }
                break;
            }
            case 24:
            {
                if ( !GameScreen.pointInRect( GameScreen.player.posX, GameScreen.player.posY, bounds ) )
                {
                    break;
                }
                GameScreen.getObject( stats[ 15 ] ).stats[5] = stats[ 8 ];
                markRemoved();
                break;
            }
            case 25:
            {
                if ( GameScreen.pointInRect( GameScreen.player.posX, GameScreen.player.posY, bounds ) )
                {
                    if ( !GameScreen.player.hasAbility( 1024 ) && ( GameScreen.player.state == 2 || GameScreen.player.state == 12 ) )
                    {
                        if ( target == null )
                        {
                            for ( int i = 0; i < GameScreen.backCount; i++ )
                            {
                                Actor candidate = GameScreen.allObjects[ i ];
                                // The first matching candidate wins and stays cached in target.
                                if ( candidate.type == 4 && GameScreen.pointInRect( candidate.posX, candidate.posY, bounds ) )
                                {
                                    boolean matches;
                                    if ( GameScreen.codeTable[ candidate.stats[ 0 ] ] == 50 )
                                    {
                                        int anim = candidate.getAnimId();
                                        matches = anim == 52 || anim == 54;
                                    }
                                    else if ( GameScreen.codeTable[ candidate.stats[ 0 ] ] == 58 )
                                    {
                                        int anim = candidate.getAnimId();
                                        matches = anim == 14 || anim == 38;
                                    }
                                    else
                                    {
                                        matches = false;
                                    }
                                    if ( matches )
                                    {
                                            target = candidate;
                                            break;
                                    }
                                }
                            }
                        }
                        if ( partner == null )
                        {
                            partner = GameScreen.getObject( stats[ 16 ] );
                        }
                        // The waypoint is looked up once and then cached in nextNode.
                        if ( nextNode == null )
                        {
                            nextNode = findWayPoint( stats[ 15 ] );
                        }
                        if ( checkSpace( 144, nextNode.fixedX, nextNode.fixedY ) )
                        {
                            GameScreen.inputLocked = true;
                            updateRiderFlags();
                        }
                        if ( GameScreen.isKeyPressed( 16416 ) )
                        {
                            if ( partner != null )
                            {
                                partner.resume();
                            }
                            GameScreen.player.focusTarget = null;
                            for ( int i = 0; i < GameScreen.backCount; i++ )
                            {
                                Actor candidate = GameScreen.allObjects[ i ];
                                if ( candidate.type == 27 && candidate.hasAbility( 1024 ) && candidate.canBeSelected() && GameScreen.pointInRect( candidate.posX, candidate.posY, bounds ) )
                                {
                                    GameScreen.player.focusTarget = candidate;
                                }
                            }
                            GameScreen.player.changeState( 66 );
                            detachTarget();		
                            markRemoved();
                        }
                        break;
                    }
                }
                clearRiderFlags();
                break;
            }
            case 26:
            {
                int tile = stats[ 6 ];
                // Tiles are rewritten only when the wanted tile differs from updateCurrentTile().
                if ( tile != updateCurrentTile() )
                {
                    int idx;
                    int idy;
                    int maxX;
                    int maxY;
                    // Fill every 40-pixel cell covered by the bounds
                    idx = ( bounds[ 0 ] >> 8 ) / 40;
                    idy = ( bounds[ 1 ] >> 8 ) / 40;
                    maxX = ( bounds[ 2 ] >> 8 ) / 40;
                    maxY = ( bounds[ 3 ] >> 8 ) / 40;
                    while( idx <= maxX  )
                    {
                        for( int j = idy; j <= maxY; ++j )
                        {
                            GameScreen.setTile( idx, j, tile );
                        }
                        ++idx;
                    }
                }
                break;
            }
            case 27:
            {
                decayCooldown();
                if ( cooldownTimer <= 0 )
                {
                    GameScreen.endScene();
                    markRemoved();
                }
                break;
            }
            case 28:
            {
                if ( GameScreen.pointInRect( GameScreen.player.posX, GameScreen.player.posY, bounds ) )
                {
                    GameScreen.applyEffect( stats[ 6 ], stats[ 7 ], stats[ 9 ] );
                    markRemoved();
                }
                break;
            }
            case 29:
            {
                // Cleared every frame so riding.target points here only while the player is
                // inside.
                if ( GameScreen.player.mount != null )
                {
                    GameScreen.player.mount.target = null;
                }
                if ( GameScreen.pointInRect( GameScreen.player.posX, GameScreen.player.posY, bounds ) )
                {
                    if ( GameScreen.player.isRiding() )
                    {
                        GameScreen.player.mount.target = this;
                        if ( nextNode == null )
                        {
                            nextNode = findWayPoint( stats[ 15 ] );
                        }
                        if ( checkSpace( 144, nextNode.fixedX, nextNode.fixedY ) )
                        {
                            GameScreen.inputLocked = true;
                            updateRiderFlags();
                        }
                        if ( GameScreen.isKeyPressed( 1 << stats[ 10 ] ) )
                        {
                            GameScreen.getObject( stats[ 16 ] ).resume();
                            detachTarget();
                            markRemoved();
                        }
                        break;
                    }
                    clearRiderFlags();
                    break;
                }
                clearRiderFlags();
                break;
            }
            case 30:
            {
                if ( GameScreen.getCurrentLevel() == 6 || GameScreen.getCurrentLevel() == 7 )
                {
                    if ( GameScreen.getCurrentLevel() == 6 )
                    {

                        if ( GameScreen.transitionAlpha == 255 )
                        {
                            GameScreen.hideHud();
                        }
                        if ( GameScreen.transitionAlpha == 0 )
                        {
                            GameScreen.player.changeState( 19 );
                            markRemoved();
                        }
                    }
                }
                else
                {
                    GameScreen.player.clearVelocity();
                    GameScreen.nextFrame();
                    if ( GameScreen.transitionMode == 0 )
                    {
                        GameScreen.resetLevel();
                        break;
                    }
                    if ( GameScreen.transitionMode  == 1 && GameScreen.transitionAlpha == 255 )
                    {
                        if ( GameScreen.active != null )
                        {
                            GameScreen.active = null;
                            GameScreen.applyCamLimits( GameScreen.camLimits );
                        }

                        GameScreen.setState2( 6 );
                        // Centres the viewport on this trigger: 427 and 240 are half of 854 x 480.
                        GameScreen.setCamera( ( posX >> 8) - 427, ( (  posY >> 8 ) - 240 ) );
                        GameScreen.player.dragX = GameScreen.camTargetX + 427;
                        GameScreen.player.dragY = GameScreen.camTargetY + 240;
                            GameScreen.playSoundEffect( 35 );
                    }
                }
                break;
            }
            case 31:
            {
                if ( GameScreen.pointInRect( GameScreen.player.posX, GameScreen.player.posY, bounds ) )
                {
                    if ( stats[ 3 ] == 1 )
                    {
                        if ( !GameScreen.player.isCrouched() && GameScreen.player.state != 78 )
                        {
                            GameScreen.player.changeState( 6 );
                        }
                    }
                    else if ( GameScreen.player.isCrouched() && GameScreen.player.state != 78)
                    {	
                            GameScreen.player.changeState( 2 );
                    }				
                }
                break;
            }
            case 32:
            {
                if ( GameScreen.pointInRect( GameScreen.player.posX, GameScreen.player.posY, bounds ) )
                {
                    if ( stats[ 3 ] == 1 )
                    {
                        if ( !GameScreen.player.hasAbility( 512 ) )
                        {
                            GameScreen.player.addFlags( 512 );
                            GameScreen.player.setDepth( 70 );
                        }
                    }
                    else if ( GameScreen.player.hasAbility( 512 ) )
                    {
                        GameScreen.player.clearFlags( 512 );
                        GameScreen.player.setDepth( 20 );
                    }
                }
                break;
            }
            case 33:
            {
                for ( int i = 0; i < GameScreen.frontCount; i++ )
                {
                    Actor object = GameScreen.frontList[ i ];
                    if ( object == null )
                    {
                        continue;
                    }
                    if ( object.type == 0 && !object.isBelowGround() && GameScreen.pointInRect( object.posX, object.posY, bounds ) )
                    {
                        ( ( Player ) object ).adjustOffset( -( stats[ 6 ] << 8 ) / 40 );
                        GameScreen.playSoundEffect( 40 );
                    }
                    else if ( object.type == 27 && !isDead( object ) && object.isSpecialTwo() && !object.isBelowGround() && GameScreen.pointInRect( object.posX, object.posY, bounds ) )
                    {
                        object.accumSpeedX = -1;
                        object.stats[ 36 ] = ( stats[ 6 ] << 8 ) / -40;
                        object.setState( 54 );
                        GameScreen.playSoundEffect( 40 );
                    }
                }
                break;
            }
            case 34:
            {
                if ( owner == null )
                {
                    owner = GameScreen.getObject( stats[ 16 ] );
                }
                if ( partner == null )
                {
                    partner = GameScreen.getObject( stats[ 15 ] );
                }
                if ( GameScreen.pointInRect( GameScreen.player.posX, GameScreen.player.posY, bounds ) )
                {
                    if ( stats[ 3 ] == 1 )
                    {
                        owner.resume();
                        if ( partner != null )
                        {
                            partner.suspend();
                        }
                    }
                    else
                    {
                        owner.suspend();
                        if ( partner != null )
                        {
                            partner.resume();
                        }
                    }
                }
                break;
            }
            case 35:
            {
                if ( actionNode == null )
                {
                    actionNode = findWayPoint( stats[ 15 ] );
                }
                // The sound plays only when startIndex changes away from 13.
                if ( actionNode.startIndex == 13 && stats[ 9 ] != 13 )
                {
                    GameScreen.playSoundEffect( 40 );
                }
                actionNode.startIndex = stats[ 9 ];
                markRemoved();
                break;
            }
            case 36:
            {
                if ( GameScreen.pointInRect( GameScreen.player.posX, GameScreen.player.posY, bounds ) )
                {
                    if ( owner == null )
                    {
                        owner = GameScreen.getObject( stats[ 16 ] );
                    }
                    if ( target == null )
                    {
                        target = GameScreen.getObject( stats[ 15 ] );
                    }
                    if ( owner != null )
                    {
                        owner.setDepth( stats[ 14 ] );
                    }
                    if ( target != null )
                    {
                        target.setDepth( stats[ 14 ] );
                    }
                }
                break;
            }
            // scrollable
            case 37:
            {
                int bottom = bounds[ 3 ];
                int top = bounds[ 1 ];
                // one screen height (480) below the top, in fixed point
                int newY = bounds[ 1 ] + 122880;
                if ( GameScreen.rectsIntersect( bounds, GameScreen.player.bounds ) && GameScreen.camY + 480 <= bottom >> 8)
                {
                    GameScreen.player.posY += -bottom + newY;
                    GameScreen.player.target.posY = GameScreen.player.posY;
                    GameScreen.camY = top >> 8;
                    GameScreen.camTargetY = GameScreen.camY;
                    GameScreen.updateCamera();
                    markRemoved();
                }
                break;
            }
            case 38:
            {
                // Counts down by elapsed frames; it fires only once stats[9] drops below zero, so
                // zero waits one more update.
                stats[ 9 ] -= GameScreen.frameDelta;
                if ( stats[ 9 ] < 0 )
                {
                    GameScreen.forceEffect = true;
                    markRemoved();
                }
                break;
            }
        }
    }

    /**
     * True only for 7 and 21.
     */
    static boolean isSpecialKind(int stat) {

        return (stat == 7 || stat == 21);
    }

    private void updateOnTimer()
    {
        switch ( getAnimId() )
        {
            case 58:
            {
                if ( --stats[ 5 ] <= 0 )
                {
                    markRemoved();
                }
                break;
            }
            case 59:
            {
                // On touch this checkpoint switches from animation 59 to 58, which then uses
                // stats[5] as a frame countdown.
                if ( isHostile( this, GameScreen.player ) && GameScreen.player.state != 63 && GameScreen.pointInRect( GameScreen.player.posX, GameScreen.player.posY, bounds ) )
                {
                    // Before it is touched, stats[5] is a waypoint id; a negative value clears the
                    // viewport.
                    if ( stats[ 5 ] >= 0 )
                    {
                        GameScreen.viewport = findWayPoint( stats[ 5 ] );
                    }
                    else
                    {
                        GameScreen.viewport = null;
                    }
                    GameScreen.saveState();
                    setAnimState( 58, -1 );
                    // stats[5] is reused from here on as the countdown read by case 58.
                    stats[ 5 ] = GameScreen.messageFrames;
                    if ( GameScreen.isSaveAvailable() )
                    {
                        setDepth( 100 );
                        addFlags( 12 );
                    }
                    GameScreen.playSoundEffect( 10 );
                }
                break;
            }
        }
    }

    private void detachTarget()
    {
        if ( attached != null )
        {
            attached.markRemoved();
            // Nulled after removal, so a second call does nothing.
            attached = null;
        }
    }

    private void updateTrigger()
    {
        switch ( state )
        {
            case 0:
            {
                setState3( 0 );
                // Type 0 pickups can also be collected through bounds3 while the player is in
                // state 9 or 10.
                if ( isHostile( this, GameScreen.player ) && ( GameScreen.rectsIntersect( bounds3, GameScreen.player.bounds2 ) || ( stats[ 0 ] == 0 && ( GameScreen.player.state == 10 || GameScreen.player.state == 9 ) && GameScreen.rectsIntersect( bounds3, GameScreen.player.bounds3 ) ) ) )
                {
                    GameScreen.playSoundEffect( 29 );
                    switch ( stats[ 0 ] )
                    {
                        case 0:
                        {
                            GameScreen.counterArray[ 4 ]++;
                            Actor title = GameScreen.createLabel( 278, " " + GameScreen.counterArray[ 4 ] + " / " + GameScreen.pickupTotal );
                            title.clearStunnedFlag();
                            title.addFlags( 2048 );
                            break;
                        }
                        case 2:
                        {
                            GameScreen.player.stats[ 2 ] = GameScreen.player.stats[ 1 ];
                            break;
                        }
                        case 4:
                        {
                            // Adds 50, capped at 200.
                            GameScreen.player.stats[ 1 ] += 50;
                            if ( GameScreen.player.stats[ 1 ] > 200 )
                            {
                                GameScreen.player.stats[ 1 ] = 200;
                            }
                            break;
                        }
                        case 5:
                        {
                            GameScreen.player.stats[ 8 ] += 50;
                            // Capped at the maximum held in stats[7].
                            if ( GameScreen.player.stats[ 8 ] > GameScreen.player.stats[ 7 ] )
                            {
                                GameScreen.player.stats[ 8 ] = GameScreen.player.stats[ 7 ];
                            }
                            break;
                        }
                        case 6:
                        {
                            GameScreen.player.stats[ 7 ] = 200;
                            break;
                        }
                        case 14:
                        {
                            GameScreen.player.stats[ 14 ] = 3;
                            break;
                        }
                        case 15:
                        {
                            GameScreen.player.stats[ 15 ] = 2;
                            break;
                        }
                        case 16:
                        {
                            GameScreen.player.stats[ 3 ] = GameScreen.player.stats[ 1 ] / 2;
                            GameScreen.player.stats[ 4 ] = GameScreen.player.stats[ 3 ];
                            break;
                        }
                    }
                    setAnimState( 9, 1 );
                    // State 1 keeps the pickup on the player until its animation ends.
                    state = 1;
                    posX = GameScreen.player.posX;
                    // One fixed-point unit below the player, at the player's depth.
                    posY = GameScreen.player.posY + 1;
                    setDepth( GameScreen.player.depth );
                }
                break;
            }
            case 1:
            {
                // Follow the player until the pickup animation ends
                if ( animation.isFinished() )
                {
                    markRemoved();
                    break;
                }
                posX = GameScreen.player.posX;
                posY = GameScreen.player.posY + 1;
                break;
            }
        }
    }

    private int getKindCode()
    {
        // Maps kinds 5 and 6 to 2, kind 0 to 1 and all others to 0.
        switch( stats[ 0 ] )
        {
            case 5:
            case 6:
            return 2;
            case 0:
            return 1;
        }
        return 0;
    }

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
                if (!GameScreen.isEmptyArray(this.bounds3)) {
                    if (GameScreen.rectsIntersect(this.bounds3, GameScreen.player.bounds3)) {
                        applyEvent(GameScreen.player, 50, 2, 0, 0, 2);
                        Player.applyHit(5);
                    }
                    this.selectNearbyUnits(50, 2, false);
                }
                return true;
            case 61:
                int tmpYo = this.animation.getFrameCount();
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
                        this.attackMotion.setAnim(23, -1);
                    } else if (this.stats[1] == 24) {
                        this.stats[1] = 26;
                        this.setAnimState(this.stats[1], 1);
                        this.attackMotion.setAnim(23, -1);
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
                    while (fCount < GameScreen.frontCount) {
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
                        this.animation.setAnim(31 + this.getFacingIndex(GameScreen.angleBetween(this.stats[6] - this.stats[4], this.stats[7] - this.stats[5])), -1);
                    } else {
                        this.animation.setAnim(31 + this.getFacingIndex(GameScreen.angleBetween(this.stats[8] - this.posX, this.stats[9] - this.posY)), -1);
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
        this.owner2 = null;
        // The marker sprite is created once and then reused.
        if (this.auxSprite == null) {
            int animCode = GameScreen.columnTable[22];
            this.auxSprite = new Sprite2(GameScreen.sprites2[animCode], 0, 0);
            this.auxSprite.setAnim(20, -1);
        }
        // stats[9] gets the frontList index of the nearest candidate within 320. stats[10] gets
        // the nearest within 640 while dying. -1 means none. These indexes stay valid only while
        // frontList keeps its order.
        int farDistance = 640;
        this.stats[9] = -1;
        this.stats[10] = -1;
        int nearDistance = 320;
        for (int index = 0; index < GameScreen.frontCount; index++) {
            Actor actor = GameScreen.frontList[index];
            if (actor != null) {
                int distance = GameScreen.distance(actor.posX, actor.posY, this.posX, this.posY);
                if (this.isActive() && ((actor.type == 27 && actor.canBeSelected()) || (actor.type == 12 && !isDead(actor)))) {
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
                    this.owner2 = actor;
                    farDistance = distance;
                }
            }
        }
    }

    public static void applyToUnitsInRange(int areaValue) {
        // There is no distance test. Every type-27 front actor gets the value if it shares the
        // player's flag, is alive, has a uid other than -1, lacks ability 64 and is not in state
        // 34.
        for (int x = 0; x < GameScreen.frontCount; x++) {
            Actor thisActor = GameScreen.frontList[x];
            if (!hasMismatchedFlag(GameScreen.player, thisActor)
                    && thisActor.type == 27) {
                if (!isDead(thisActor)) {
                    if (thisActor.uid != -1
                            && !thisActor.hasAbility(64) && thisActor.state != 34) {
                        thisActor.setMusicState(areaValue);
                    }
                }
            }
        }
    }

    private void setModeA(int modeIndex) {
        switch (modeIndex) {
            case 1:
                this.stepDirectionAlt(0, -1, 0);
                this.owner2 = null;
                break;
            case 2:
                this.stepDirectionAlt(0, -1, 0);
                this.stats[3] = GameScreen.restFrames;
                this.owner2 = null;
                break;
            case 3:
                this.stepDirectionAlt(15, 1, 0);
                break;
            case 4:
                this.stepDirectionAlt(5, -1, 0);
                this.stats[6] = GameScreen.burstFrames;
                break;
            case 5:
                this.stepDirectionAlt(10, 1, 0);
                this.stats[3] = GameScreen.restFrames;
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
                this.chooseAnimId(0, GameScreen.player.getDirection(), -1);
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
        if (!GameScreen.isEmptyArray(this.bounds3)) {
            for (int direction = 0; direction < GameScreen.frontCount; direction++) {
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
                    GameScreen.createEffect(this.posX, this.posY, 2, 8).clearStunnedFlag();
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
        int result = (sprite.getHeight() + sprite.getLineSpacing()) * clipHeight + 4 - sprite.getLineSpacing();
        if (12 > result) {
            result = 12;
        }
        return result;
    }

    public static int distanceBetween(GridNode firstNode, GridNode secondNode) {
        // The grid distance is shifted into 8-bit fixed point, so 3 becomes 768. Distances of 2^23
        // and above overflow int.
        return (GameScreen.distance(firstNode.fixedX, firstNode.fixedY, secondNode.fixedX, secondNode.fixedY)) << 8;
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

    private static final InputStream openResource(Class resourceClass, String name) {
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
                        x = sprite.getFrameOffsetX(hero.animation.getAnim(), aIndex);
                        y = sprite.getFrameOffsetY(hero.animation.getAnim(), aIndex);
                        // Offsets are negated to follow horizontal (selectable) or vertical (flag
                        // 2) mirroring. Positions are shifted from fixed point to pixels.
                        if (hero.isSelectable()) {
                            x = -x;
                        }
                        if ((hero.flags & 2) != 0) {
                            y = -y;
                        }
                        sprite.setPalette(hero.age);
                        hero.animation.getSprite().drawFrame(GameScreen.graphics, hero.animation.getFrame(), x + (hero.posX >> 8) - Sprite2.tileOffsetX(0), y + (hero.posY >> 8) - Sprite2.tileOffsetY(0), (hero.flags & 3));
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
        if (GameScreen.renderer != null && GameScreen.renderer.isPlaying() && GameScreen.cutscene) {
            includePlayers = false;
        }
        if (!GameScreen.isEmptyArray(this.bounds3)) {
            for (int loc = 0; loc < GameScreen.frontCount; loc++) {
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

    private static void applyMatrix(Sprite sprite, int[] out, int i1, int i2, int i3, int i4, int i5) {
        // The transform works in pixels, so the inputs are shifted down and the results shifted
        // back up to fixed point.
        sprite.transform(out, i1, i2, i3 >> 8, i4 >> 8, i5);
        out[0] <<= 8;
        out[1] <<= 8;
        out[2] <<= 8;
        out[3] <<= 8;
    }

    private static void appendNode(GridNode head, int i1, int i2) {
        GridNode node = new GridNode(i1, i2);
        GridNode last;
        // Walks to the last node through parent. head must not be null.
        for (last = head; last.parent != null; last = last.parent) {
        }
        last.parent = node;
    }

    private void moveToEntity(Actor other) {
        if (other != null) {
            updateFacing(other.posX, other.posY);
        }
    }

    private void placeSprite(Sprite2 sprite) {
        int baseX = 0;
        if (sprite != null) {
            int baseY;
            // The camera offset applies only when findPath returns a path.
            if (findPath() != null) {
                baseX = cameraOffset[0];
                baseY = cameraOffset[1];
            } else {
                baseY = 0;
            }
            sprite.setPosition(baseX + screenX, baseY + screenY);
            sprite.draw();
        }
    }

    private void setSpriteFrame(Sprite2 sprite, int drawFlag) {
        if (sprite != null) {
            sprite.setSpriteSlot(age);
            sprite.flags = drawFlag;
            sprite.setPosition(screenX, screenY);
            sprite.draw();
        }
    }

    private void fillRangeBounds(Sprite2 sprite, int i1, int i2, int i3, int[] out, int i4) {
        if (sprite.getSprite().sizeOf(i1, i2) > i3) {
            sprite.getSprite().project(i1, i2, i3, out, i4 & 7);
            out[0] += offsetX >> 8;
            out[1] += offsetY >> 8;
            // stats[19] is a percent scale applied to offsets from the actor's position. For
            // example, 150 turns an offset of 10 into 15. A value of 0 or 100 takes the unscaled
            // path.
            if (type == 0 && stats[19] > 0 && stats[19] != 100) {
                out[0] = out[0] * stats[19] / 100 + (posX >> 8);
                out[1] = out[1] * stats[19] / 100 + (posY >> 8);
                // With i3 == 2 on the scaled path, out[2] and out[3] keep their raw values and are
                // not turned into edges.
                if (i3 != 2) {
                    out[2] = out[2] * stats[19] / 100 + out[0];
                    out[3] = out[3] * stats[19] / 100 + out[1];
                }
            } else {
                out[0] += posX >> 8;
                out[1] += posY >> 8;
                // Width and height become right and bottom edges.
                out[2] += out[0];
                out[3] += out[1];
            }
            // Converts back to the same 8-bit fixed point as posX and posY.
            out[0] <<= 8;
            out[1] <<= 8;
            out[2] <<= 8;
            out[3] <<= 8;
        }
    }

    private static void setFlipped(Sprite2 sprite, boolean flipped) {
        if (flipped) {
            // Bit 0 of drawFlags is the flip bit.
            sprite.flags |= 1;
        } else {
            sprite.flags &= ~1;
        }
    }

    private void updateView(boolean flag) {
        if (flag) {
            GameScreen.createEffect(getSum(3), getMin(3), 2, 19).addFlags(flags & 0x600);
            GameScreen.flush();
            GameScreen.applyEffect(3, 3, 16);
            if (getAnimId() == 4 && linkEntity(stats[4], false)) {
                // Setting -1 stops the same entity from being linked again.
                stats[4] = -1;
            }
        } else {
            issueOrder(posX, posY, -1, true, true, false, 18);
            if (linkEntity(stats[4], false)) {
                stats[4] = -1;
            }
        }
        markRemoved();
    }

    private boolean isFree() {
        return !hasAbility(1024) && !hasAbility(512);
    }

    // Walks the 40-pixel grid cells between two fixed-point points (Bresenham style).
    private boolean isLineClear(int i1, int i2, int i3, int i4, int i5) {
        // Positions are fixed point with 8 fraction bits, so >> 8 gives pixels and / 40 gives the
        // grid cell. Returns true at the first cell where tryMoveTile holds. The end cell is never
        // tested, and equal start and end cells return false at once.
        int x0 = (i1 >> 8) / 40;
        int x1 = (i3 >> 8) / 40;
        int y0 = (i2 >> 8) / 40;
        int y1 = (i4 >> 8) / 40;
        int dx = x1 - x0;
        int dy = y1 - y0;
        int stepX;
        if (dx < 0) {
            dx = -dx;
            stepX = -1;
        } else {
            stepX = 1;
        }
        int stepY;
        if (dy < 0) {
            dy = -dy;
            stepY = -1;
        } else {
            stepY = 1;
        }
        if (dx > dy) {
            int err = dx >> 1;
            while (x0 != x1) {
                if (tryMoveTile(i5, x0, y0)) {
                    return true;
                }
                // When i5 is 2 or more, only the starting cell is tested.
                if (i5 >= 2) {
                    return false;
                }
                x0 += stepX;
                err += dy;
                if (err > dx) {
                    y0 += stepY;
                    err -= dx;
                }
            }
        } else {
            int err = dy >> 1;
            while (y0 != y1) {
                if (tryMoveTile(i5, x0, y0)) {
                    return true;
                }
                if (i5 >= 2) {
                    return false;
                }
                y0 += stepY;
                err += dx;
                if (err > dy) {
                    x0 += stepX;
                    err -= dy;
                }
            }
        }
        return false;
    }

    boolean linkEntity(int index, boolean copyPos) {
        boolean linked = false;
        // A negative index means no entity. Returns true only when an object was found and
        // resumed.
        if (index >= 0) {
            Actor found = GameScreen.getObject(index);
            if (found != null) {
                linked = true;
                found.resume();
                if (copyPos) {
                    found.posX = posX;
                    found.posY = posY;
                }
            }
        }
        return linked;
    }

    public static boolean hasMismatchedFlag(Actor a, Actor b) {
        // True when exactly one of the two actors has ability 1024.
        return a.hasAbility(1024) && !b.hasAbility(1024) || !a.hasAbility(1024) && b.hasAbility(1024);
    }

    public static void updateAll() {
        Actor current = GameScreen.activeScreen2;
        current.updateSquad();
        for (int index = 1; index < GameScreen.animStep; index++) {
            // Follows the chain through stats[5]. animStep counts the head too, so it visits
            // animStep actors in total.
            current = GameScreen.getObject(current.stats[5]);
            current.updateSquad();
        }
    }

    public static void drawHealthBar() {
        GameScreen.setColor(0);
        GameScreen.fillRect(427, 465, 60, 5);
        GameScreen.setColor(16777215);
        GameScreen.fillRect(428, 466, 58, 3);
        GameScreen.setColor(16711680);
        // The fill is the red part of the 58-pixel inner bar, scaled to cooldownTimer / healthMax.
        // For example, 30 of 60 gives 29 pixels. healthMax must not be zero.
        GameScreen.fillRect(428, 466, cooldownTimer * 58 / healthMax, 3);
    }

    static void updateClockIcon() {
        int base = 13;
        // Rounds worldX to the nearest column.
        int column = (GameScreen.player.worldX + GameScreen.scale / 2) / GameScreen.scale;
        if (GameScreen.player.boosted) {
            base = 20;
        }
        int index;
        // Columns 8 to 11 count down from base + 12 with the clock lit. For example, base 13 and
        // column 9 give index 16. Other columns give base + column - 12.
        if (column >= 8 && column < 12) {
            base += 12;
            index = base - column;
            GameScreen.player.clock.setLit(true);
        } else {
            index = base + column - 12;
            GameScreen.player.clock.setLit(false);
        }
        GameScreen.player.clock.setAnim(index, -1);
    }

    public static void startTimer() {
        frameCounter = GapConstants.gap;
    }

    public static void stopTimer() {
        frameCounter = 0;
    }

    public static boolean isTimerRunning() {
        return frameCounter > 0;
    }

    public static void tickTimer() {
        // The timer only counts down while all these conditions hold. When it drops below zero it
        // fires once and then clamps to 0, which stops it.
        if (isTimerRunning() && isAreaSafe() && GameScreen.player.state != 68 && --frameCounter < 0) {
            frameCounter = 0;
            applyToUnitsInRange(0);
        }
    }

    public static void releaseLinkedEntities() {
        for (int index = 0; index < GameScreen.frontCount; index++) {
            Actor actor = GameScreen.frontList[index];
            if (actor.type == 27 && !isDead(actor) && actor.canAct3() && actor.state != 54 && actor.overlapsRect(GameScreen.player, 0)) {
                actor.issueOrder(actor.posX, actor.posY, -1, false, true, false, 1);
                // The owner link is cleared before the target is removed and the reference
                // dropped. Matching type-27 actors must have a non-null target.
                actor.target.owner = null;
                actor.target.markRemoved();
                actor.target = null;
                actor.markRemoved();
                actor.detachTarget();
            }
        }
    }

    public static void createOverlays() {
        for (int index = 0; index < GameScreen.frontCount; index++) {
            Actor actor = GameScreen.frontList[index];
            if (actor.type == 27 && !isDead(actor)) {
                actor.attackMotion = new Sprite2(GameScreen.sprites2[46], actor.screenX, actor.screenY);
                actor.attackMotion.setAnim(15, -1);
            }
        }
    }

    private void setState2(int newState) {
        switch (newState) {
            case 0:
                setFocus(this);
                break;
        }
        // phase keeps the previous state, so it must be set before state is overwritten.
        phase = this.state;
        this.state = newState;
    }

    private void applyStateStats(int newState) {
        switch (newState) {
            case 3:
                stats[2] = BorderConstants.topInset;
                break;
            case 4:
                stats[2] = BorderConstants.rightInset;
                break;
            case 5:
                stats[2] = BorderConstants.bottomInset;
                break;
            case 6:
                GameScreen.playSoundEffect(41);
                break;
        }
        phase = this.state;
        this.state = newState;
    }

    static void resetEntryCount() {
        cacheCount = 0;
    }

    static void clearSortBuffer() {
        for (int index = 0; index < shortBuffer.length; index++) {
            shortBuffer[index] = 0;
        }
        groupCount = 0;
    }

    static void resetSortCount() {
        groupCount = 0;
    }

    static void sortBySortKey() {
        short[] buffer = shortBuffer;
        int count = Actor.groupCount;
        for (int pass = 0; pass < count - 1; pass++) {
            // swapped stays 1 only when a pass makes no swap. That ends the sort early, since the
            // buffer is then in order.
            int swapped = 1;
            for (int j = 0; j < count - 1 - pass; j++) {
                short first = buffer[j];
                short second = buffer[j + 1];
                if (isInFrontOf(GameScreen.objectList[first], GameScreen.objectList[second])) {
                    buffer[j] = (short) second;
                    buffer[j + 1] = (short) first;
                    swapped = 0;
                }
            }
            if (swapped != 0) {
                break;
            }
        }
    }

    public static boolean refreshDirtyEntities() {
        boolean changed = false;
        for (int index = 0; index < groupCount; index++) {
            Actor actor = GameScreen.objectList[shortBuffer[index]];
            // Only actors whose 1024 ability matches the ready state are refreshed. isReady2
            // forces every matching actor through.
            if (actor.animation != null && (GameScreen.isReady() && actor.hasAbility(1024) || !GameScreen.isReady() && !actor.hasAbility(1024)) && (actor.needsRefresh || GameScreen.isReady2)) {
                actor.needsRefresh = false;
                changed = true;
            }
        }
        // Clearing isReady2 after the loop makes a forced refresh last a single pass.
        GameScreen.isReady2 = false;
        return changed;
    }

    public static void linkWayPoints() {
        // The queue is filled from the front, so the first null ends it.
        for (int index = 0; index < wayPoints.length && wayPoints[index] != null; index++) {
            if (wayPoints[index].gridX >= 0) {
                GridNode node = findWayPoint(wayPoints[index].gridX);
                if (node != null) {
                    node.gridY = wayPoints[index].endIndex;
                }
            }
        }
    }

    private int getFacingIndex(int index) {
        int facing;
        if (index < 0) {
            // Rounds to the nearest of eight sectors, each 45 angle units wide. For example, 100
            // gives (25600 + 5760) / 11520 = 2.
            facing = ((GameScreen.xToAngle(computeDistance()) << 8) + 5760) / 11520;
        } else {
            facing = ((GameScreen.xToAngle(index) << 8) + 5760) / 11520;
        }
        // A result of 8 is the top half of the last sector, so it wraps to sector 0.
        return facing >= 8 ? 0 : facing;
    }

    static int centerY(int[] box) {
        // + binds tighter than >>, so this is the average of box[1] and box[3]. For example, 10
        // and 30 give 20.
        return box[1] + box[3] >> 1;
    }

    // The scale set for one draw goes back to full size after it.
    private void resetFlags() {
        if (animation != null) {
            animation.setScale(-1);
        }
    }

    /**
     * Initializes this actor from a level data record; the layout of the record
     * depends on the type code. Unknown type codes leave the actor with type -1.
     */
    private void loadShorts(int typeCode, short[] dataBuffer) {
        // These defaults feed the shared sprite setup after the switch. value1 of -1 means the
        // type's default sheet, and value2 of -1 is passed to setAnim unless a case changes it.
        int value0 = 0;
        int value1 = -1;
        int value2 = -1;
        this.type = typeCode;
        // Every record shares a header: dataBuffer[1] is the id and dataBuffer[2] and [3] are the
        // position. Type-specific fields start at dataBuffer[4], and their order differs per type.
        this.uid = dataBuffer[1];
        // Positions are fixed point with 8 fractional bits. A record x of 10 gives posX 2560.
        this.posX = dataBuffer[2] << 8;
        // On levels 2 and 5 the Y coordinate is read as unsigned 16-bit, so a short of -1 becomes
        // 65535 and posY becomes 16776960. On other levels it is sign-extended, so -1 gives posY
        // -256. The same split applies to stats[3] of type 3, stats[9] of type 9, stats[2] of
        // types 32 and 109, and stats[7] of type 104.
        if (GameScreen.playerLevel == 2 || GameScreen.playerLevel == 5) {
            this.posY = (dataBuffer[3] & 65535) << 8;
        } else {
            this.posY = dataBuffer[3] << 8;
        }
        // This runs before the switch because several cases below create or replace sprites.
        resetAnim();
        switch (this.type) {
            case 0:
                this.stats = new int[31];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                setPosition(2, dataBuffer[7]);
                // This copy runs after setPosition, so stats[1] takes whatever setPosition left in
                // stats[2]. If setPosition leaves it unset, the fresh array gives 0. Keep the two
                // lines in this order.
                this.stats[1] = this.stats[2];
                this.stats[7] = 17000;
                this.stats[8] = this.stats[7];
                this.stats[19] = dataBuffer[8];
                // 12800 is 50 in 8-bit fixed point (50 * 256).
                this.accumSpeedX = 12800;
                this.state = 0;
                // Type 0 also gets this second sprite, from sheet 46, besides the shared animation
                // built after the switch.
                this.auxSpriteC = new Sprite2(GameScreen.sprites2[46], 0, 0);
                this.auxSpriteC.setAnim(25, -1);
                break;
            case 1:
                this.stats = new int[12];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[1] = dataBuffer[7];
                this.stats[3] = dataBuffer[8];
                this.age = dataBuffer[9];
                this.stats[2] = dataBuffer[10];
                this.stats[4] = dataBuffer[11];
                this.stats[11] = dataBuffer[12];
                this.stats[7] = dataBuffer[13];
                this.stats[9] = dataBuffer[14];
                break;
            case 2:
                this.stats = new int[21];
                this.stats[0] = dataBuffer[0];
                // These two are the raw record coordinates, not shifted. An x of 10 gives stats[1]
                // of 10 while posX is 2560. stats[2] is always sign-extended, even on levels 2 and
                // 5.
                this.stats[1] = dataBuffer[2];
                this.stats[2] = dataBuffer[3];
                // These are stored in 8-bit fixed point like posX. A value of 4 gives 1024.
                this.stats[3] = dataBuffer[4] << 8;
                this.stats[4] = dataBuffer[5] << 8;
                this.stats[7] = 178;
                this.stats[14] = dataBuffer[8];
                this.stats[20] = dataBuffer[9];
                this.stats[19] = -1;
                this.accumSpeedX = dataBuffer[6];
                this.depth = dataBuffer[7];
                // flags is OR'd into here, not assigned, so any bits already in flags stay set.
                // 2056 sets bits 3 and 11.
                this.flags |= 2056;
                this.state = 0;
                break;
            case 3:
                this.stats = new int[8];
                this.stats[1] = dataBuffer[5];
                value0 = dataBuffer[5];
                this.stats[0] = dataBuffer[4];
                this.stats[2] = dataBuffer[8];
                if (GameScreen.playerLevel == 2 || GameScreen.playerLevel == 5) {
                    this.stats[3] = dataBuffer[9] & 65535;
                } else {
                    this.stats[3] = dataBuffer[9];
                }
                this.stats[4] = dataBuffer[10];
                this.stats[5] = dataBuffer[11];
                this.stats[6] = dataBuffer[12];
                this.stats[7] = dataBuffer[13];
                this.depth = dataBuffer[7];
                this.flags = dataBuffer[6];
                // The record's stats[0] selects the sprite sheet through frameOffsets2, and that
                // index is not range-checked. An out-of-range value throws before the protected
                // block below.
                value1 = GameScreen.frameOffsets2[this.stats[0]];
                break;
            case 4:
                this.stats = new int[4];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[5];
                this.flags = dataBuffer[6];
                this.depth = dataBuffer[7];
                this.stats[3] = dataBuffer[10];
                this.age = dataBuffer[11];
                this.stats[2] = dataBuffer[12];
                value1 = GameScreen.codeTable[this.stats[0]];
                value0 = dataBuffer[5];
                // value2 becomes 1 only when the sheet from codeTable is 2 and the animation is
                // one of 5, 6, 7, 9 or 62. Otherwise it stays -1.
                switch (value1) {
                    case 2:
                        switch (dataBuffer[5]) {
                            case 5:
                            case 6:
                            case 7:
                            case 9:
                            case 62:
                                value2 = 1;
                                break;
                        }
                        break;
                }
                break;
            case 5:
                this.stats = new int[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[0] = dataBuffer[7];
                this.stats[1] = dataBuffer[8];
                applyStateStats(0);
                break;
            case 6:
                this.stats = new int[12];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[7];
                this.stats[2] = dataBuffer[8];
                if (GameScreen.isAltMode()) {
                    this.stats[3] = 0;
                } else {
                    this.stats[3] = 1;
                }
                this.stats[8] = 0;
                this.stats[11] = 0;
                this.stats[7] = 85;
                this.state = 0;
                value0 = this.stats[0];
                this.depth = dataBuffer[6];
                this.flags = dataBuffer[5];
                break;
            case 7:
                this.stats = new int[26];
                this.stats[1] = dataBuffer[5];
                value0 = dataBuffer[5];
                this.stats[0] = dataBuffer[4];
                this.stats[3] = -1;
                for (int i = 0; i < 15; i++) {
                    this.stats[i + 10] = 0;
                }
                this.depth = 100;
                this.flags = 12;
                // Animation 65 is started with -1 and every other animation with 1. In both cases
                // the sheet is the record's first parameter.
                if (value0 == 65) {
                    value2 = -1;
                    value1 = dataBuffer[4];
                    break;
                }
                value1 = dataBuffer[4];
                value2 = 1;
                break;
            case 8:
                this.stats = new int[22];
                value1 = dataBuffer[14];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[5];
                this.stats[2] = dataBuffer[6];
                this.stats[3] = dataBuffer[7];
                this.stats[4] = dataBuffer[8];
                this.stats[5] = dataBuffer[9];
                this.stats[6] = dataBuffer[10];
                this.stats[9] = dataBuffer[13];
                this.stats[10] = 24;
                this.stats[11] = 32;
                this.stats[12] = 0;
                this.stats[13] = 0;
                this.stats[14] = 0;
                this.stats[16] = 1;
                this.stats[7] = 0;
                this.stats[8] = dataBuffer[15];
                this.stats[17] = dataBuffer[15];
                this.state = 6;
                this.phase = -1;
                this.savedAnimId = -1;
                this.flags = dataBuffer[12];
                this.depth = 20;
                // For this type the animation comes from dataBuffer[14] and the sprite sheet is
                // always 39.
                value0 = value1;
                value1 = 39;
                break;
            case 9:
                this.stats = new int[10];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[7];
                this.stats[2] = dataBuffer[8];
                this.stats[3] = 0;
                this.stats[4] = dataBuffer[9];
                this.stats[5] = dataBuffer[10];
                this.stats[6] = dataBuffer[11];
                this.stats[7] = dataBuffer[12];
                this.stats[8] = dataBuffer[13];
                if (GameScreen.playerLevel == 2 || GameScreen.playerLevel == 5) {
                    this.stats[9] = dataBuffer[14] & 65535;
                } else {
                    this.stats[9] = dataBuffer[14];
                }
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                if (this.stats[7] == 1 || this.stats[7] == 5) {
                    value0 = dataBuffer[4];
                    break;
                } else {
                    this.flags |= 16;
                    value0 = dataBuffer[4];
                }
                break;
            case 10:
                this.stats = new int[14];
                this.stats[0] = dataBuffer[5];
                this.stats[1] = dataBuffer[6];
                this.stats[2] = dataBuffer[7];
                this.stats[4] = dataBuffer[8];
                this.stats[5] = dataBuffer[9];
                this.stats[7] = dataBuffer[10];
                this.stats[10] = dataBuffer[11];
                // This is scaled by 1000, so a record value of 3 gives 3000.
                this.stats[11] = dataBuffer[12] * 1000;
                this.stats[12] = 0;
                this.stats[13] = dataBuffer[13];
                this.flags = dataBuffer[4];
                // State is set only for stats[5] values 0 and 1. Any other value leaves state as
                // it was. value0 is never assigned here, so animation 0 is used.
                if (this.stats[5] == 0) {
                    this.state = 0;
                } else if (this.stats[5] == 1) {
                    this.state = 3;
                }
                this.depth = 100;
                value1 = 12;
                break;
            case 11:
                this.stats = new int[5];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                setPosition(0, dataBuffer[7]);
                this.stats[1] = dataBuffer[8];
                this.stats[3] = dataBuffer[9];
                setAttackMode(0);
                break;
            case 12:
                this.stats = new int[9];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                setPosition(0, dataBuffer[7]);
                // This copies stats[0] only after setPosition(0, ...) has run, so it sees any
                // value written there. Otherwise it is 0, because the record never fills stats[0]
                // for this type.
                this.stats[1] = this.stats[0];
                this.stats[2] = dataBuffer[8];
                setModeA(0);
                break;
            case 13:
                this.stats = new int[13];
                this.flags = dataBuffer[4];
                this.depth = dataBuffer[5];
                this.stats[1] = dataBuffer[6];
                this.stats[2] = dataBuffer[7];
                this.stats[0] = dataBuffer[8];
                this.stats[3] = dataBuffer[9];
                this.stats[4] = dataBuffer[10];
                this.stats[8] = dataBuffer[11];
                this.stats[9] = dataBuffer[12];
                this.stats[10] = dataBuffer[13];
                this.stats[11] = dataBuffer[14];
                this.stats[12] = dataBuffer[15];
                setState2(0);
                break;
            case 14:
                this.stats = new int[6];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[0] = dataBuffer[7];
                this.stats[3] = dataBuffer[8];
                setAction2(0);
                break;
            case 15:
                this.stats = new int[1];
                this.stats[0] = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.state = 0;
                if (dataBuffer[4] == 0) {
                    // Every type-15 actor whose first parameter is 0 bumps the global pickupTotal.
                    // Loading the same record again counts it again.
                    GameScreen.pickupTotal++;
                    value0 = dataBuffer[4];
                    break;
                } else {
                    value0 = dataBuffer[4];
                    break;
                }
            // Java matches the listed cases below regardless of where default sits. This branch
            // runs only for codes with no case, and it turns the actor off for the sprite block.
            default:
                this.type = -1;
                break;
            // These types are recognised but read nothing past the header. stats is left
            // unassigned, and the shared sprite is built with animation 0 and the columnTable
            // sheet unless isSpecial excludes the type.
            case 17:
            case 18:
            case 20:
            case 21:
            case 23:
            case 25:
            case 28:
                break;
            case 19:
                this.stats = new int[12];
                this.stats[1] = dataBuffer[5];
                value0 = dataBuffer[5];
                // Indexes within cellPadding are mapped through that table, and larger ones are
                // used as the sheet and stats[0] directly.
                if (dataBuffer[4] < GameScreen.cellPadding.length) {
                    this.stats[0] = GameScreen.cellPadding[dataBuffer[4]];
                    value1 = GameScreen.cellPadding[dataBuffer[4]];
                } else {
                    this.stats[0] = dataBuffer[4];
                    value1 = dataBuffer[4];
                }
                this.stats[4] = dataBuffer[8];
                // stats[6] and stats[7] keep the spawn position in the same 8-bit fixed point as
                // posX and posY.
                this.stats[6] = this.posX;
                this.stats[7] = this.posY;
                this.flags = dataBuffer[6];
                this.depth = dataBuffer[7];
                break;
            case 22:
                this.stats = new int[12];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.stats[1] = dataBuffer[7];
                this.stats[2] = this.stats[1];
                this.stats[3] = dataBuffer[8];
                this.stats[5] = dataBuffer[9];
                this.stats[11] = dataBuffer[10];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.state = 0;
                break;
            case 24:
                this.stats = new int[5];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[1] = GameScreen.toFixed(dataBuffer[7]);
                this.stats[2] = dataBuffer[8];
                this.stats[4] = dataBuffer[9];
                switchState(0);
                break;
            case 26:
                this.stats = new int[1];
                this.stats[0] = 100;
                break;
            case 27:
                this.stats = new int[37];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                // stats[3] and stats[4] keep the spawn position in fixed point, taken before
                // setPosition runs. This record reads up to dataBuffer[30] and skips
                // dataBuffer[13] to [16].
                this.stats[3] = this.posX;
                this.stats[4] = this.posY;
                setPosition(1, dataBuffer[7]);
                // This reads stats[1] after setPosition(1, ...). It must stay after that call.
                this.stats[2] = this.stats[1];
                this.stats[10] = dataBuffer[8];
                this.stats[9] = this.stats[10];
                this.stats[11] = dataBuffer[9];
                this.stats[12] = this.stats[11];
                this.stats[14] = dataBuffer[10];
                this.stats[13] = this.stats[14];
                this.stats[5] = dataBuffer[11];
                this.age = dataBuffer[12];
                this.stats[6] = dataBuffer[17];
                this.stats[7] = dataBuffer[18];
                this.stats[8] = dataBuffer[19];
                this.stats[15] = dataBuffer[20];
                this.stats[16] = dataBuffer[21];
                this.stats[25] = dataBuffer[22];
                this.stats[28] = dataBuffer[23];
                this.stats[17] = dataBuffer[24];
                this.stats[18] = dataBuffer[25];
                this.stats[20] = dataBuffer[26];
                this.stats[29] = dataBuffer[27];
                this.stats[30] = GameScreen.colWidths[dataBuffer[28]];
                value1 = this.stats[30];
                this.stats[31] = dataBuffer[29];
                this.stats[32] = this.age;
                this.stats[21] = dataBuffer[30];
                setState(0);
                break;
            case 29:
                this.stats = new int[6];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[1] = dataBuffer[7];
                this.stats[4] = 0;
                this.stats[5] = 0;
                if (value0 == 0) {
                    this.state = 0;
                    break;
                } else {
                    this.state = 3;
                    break;
                }
            case 30:
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats = new int[7];
                this.stats[0] = -1;
                this.stats[1] = dataBuffer[7];
                this.stats[2] = 0;
                this.state = 0;
                break;
            case 31:
                this.stats = new int[2];
                this.stats[1] = dataBuffer[5];
                value0 = dataBuffer[5];
                this.stats[0] = dataBuffer[4];
                this.depth = dataBuffer[7];
                this.flags = dataBuffer[6];
                value1 = GameScreen.codeTable[this.stats[0]];
                break;
            case 32:
                this.stats = new int[4];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[1] = dataBuffer[7];
                if (GameScreen.playerLevel == 2 || GameScreen.playerLevel == 5) {
                    this.stats[2] = dataBuffer[8] & 65535;
                    break;
                } else {
                    this.stats[2] = dataBuffer[8];
                    break;
                }
            case 33:
                this.stats = new int[5];
                this.flags = dataBuffer[4];
                this.depth = dataBuffer[5];
                // This ORs onto the record's flags. 2060 sets bits 2, 3 and 11.
                this.flags |= 2060;
                break;
            case 34:
                this.stats = new int[6];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.stats[1] = dataBuffer[5];
                this.stats[2] = dataBuffer[6];
                this.stats[3] = dataBuffer[7];
                this.stats[4] = dataBuffer[8];
                this.flags = dataBuffer[9];
                this.stats[5] = dataBuffer[10];
                this.depth = dataBuffer[11];
                break;
            case 35:
                this.flags = dataBuffer[7];
                this.depth = dataBuffer[8];
                this.stats = new int[9];
                this.stats[0] = dataBuffer[5];
                value0 = dataBuffer[4];
                this.stats[1] = dataBuffer[6];
                this.stats[2] = dataBuffer[9];
                this.stats[3] = dataBuffer[10];
                this.stats[4] = dataBuffer[11];
                this.stats[5] = dataBuffer[12];
                this.stats[6] = dataBuffer[13];
                this.stats[7] = dataBuffer[14];
                this.stats[8] = 500;
                break;
            case 36:
                this.stats = new int[11];
                this.stats[0] = GameScreen.codeTable[dataBuffer[4]];
                value1 = this.stats[0];
                value0 = dataBuffer[5];
                this.stats[1] = dataBuffer[5];
                this.stats[2] = dataBuffer[6];
                this.flags = dataBuffer[7];
                this.depth = dataBuffer[8];
                this.stats[3] = dataBuffer[9];
                this.stats[4] = dataBuffer[10];
                this.stats[5] = dataBuffer[11];
                this.stats[6] = dataBuffer[12];
                this.stats[7] = dataBuffer[13];
                this.stats[8] = dataBuffer[14];
                this.stats[9] = dataBuffer[15];
                if (this.stats[9] == 1) {
                    // Like pickupTotal for type 15, this is a global count that rises once per loaded
                    // type-36 actor with stats[9] equal to 1.
                    GameScreen.bonusTotal++;
                }
                break;
            case 37:
                this.stats = new int[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                // 2052 sets bits 2 and 11 on top of the record's flags. It must follow the
                // assignment above, or the assignment would wipe it.
                addFlags(2052);
                this.depth = dataBuffer[6];
                GameScreen.applyClipRect(this.bounds3);
                break;
            case 38:
                this.stats = new int[3];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[1] = dataBuffer[7];
                this.stats[2] = dataBuffer[9];
                this.stats[0] = GameScreen.colHeights[dataBuffer[8]];
                value1 = this.stats[0];
                this.age = dataBuffer[10];
                break;
            case 39:
                this.stats = new int[12];
                this.stats[0] = GameScreen.codeTable[dataBuffer[4]];
                value1 = this.stats[0];
                this.flags = dataBuffer[8];
                this.depth = dataBuffer[9];
                this.stats[1] = dataBuffer[5];
                value0 = dataBuffer[5];
                this.stats[2] = dataBuffer[6];
                this.stats[3] = dataBuffer[7];
                this.stats[5] = dataBuffer[10];
                this.stats[6] = this.stats[5];
                this.stats[4] = dataBuffer[11];
                this.stats[7] = dataBuffer[12];
                this.age = this.stats[7];
                this.stats[8] = dataBuffer[13];
                break;
            case 100:
                this.flags = dataBuffer[6];
                this.stats = new int[9];
                this.stats[0] = dataBuffer[7];
                this.stats[1] = dataBuffer[4];
                this.stats[2] = dataBuffer[5];
                this.stats[3] = dataBuffer[8];
                this.stats[4] = dataBuffer[9];
                this.stats[5] = dataBuffer[10];
                this.stats[6] = dataBuffer[11];
                this.stats[7] = dataBuffer[12];
                this.stats[8] = dataBuffer[13];
                // countdown is static, so the last type-100 record loaded sets it for every actor.
                countdown = 2000;
                break;
            case 101:
                this.stats = new int[2];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[6];
                this.flags = dataBuffer[5];
                break;
            case 102:
                GridNode node = new GridNode(this.posX, this.posY);
                node.endIndex = this.uid;
                node.startIndex = dataBuffer[4];
                node.gridX = dataBuffer[5];
                node.gridY = dataBuffer[6];
                node.limit = dataBuffer[7];
                node.hScore = dataBuffer[8];
                // The multiply is done before the integer division, then the result is shifted to
                // fixed point. A record value of 3 gives 120 / 20 = 6, and 6 << 8 = 1536.
                node.gScore = ((dataBuffer[9] * 40) / 20) << 8;
                // Type 102 only adds a node to the shared static wayPoints pool and sets neither
                // stats nor a sprite. objectCount is the next free slot. With 1000 slots, the
                // 1001st such record throws here, outside the try below.
                wayPoints[objectCount++] = node;
                break;
            case 103:
                this.stats = new int[4];
                this.stats[0] = dataBuffer[5];
                this.stats[1] = dataBuffer[6];
                this.stats[3] = dataBuffer[8];
                this.stats[2] = dataBuffer[7];
                this.flags = dataBuffer[4];
                break;
            case 104:
                this.stats = new int[17];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[5];
                this.stats[2] = dataBuffer[7];
                this.stats[3] = dataBuffer[8];
                // stats[3] and stats[4] start from the same record value, as do stats[8] and
                // stats[9] below.
                this.stats[4] = dataBuffer[8];
                this.stats[6] = dataBuffer[9];
                if (GameScreen.playerLevel == 2 || GameScreen.playerLevel == 5) {
                    this.stats[7] = dataBuffer[10] & 65535;
                } else {
                    this.stats[7] = dataBuffer[10];
                }
                this.stats[8] = dataBuffer[11];
                this.stats[9] = dataBuffer[11];
                this.stats[10] = dataBuffer[12];
                this.stats[11] = dataBuffer[13];
                this.stats[14] = dataBuffer[14];
                this.stats[15] = dataBuffer[15];
                this.stats[16] = dataBuffer[16];
                this.flags = dataBuffer[6];
                // depth is taken from the record only when stats[2] is 27. Otherwise it keeps its
                // previous value.
                if (this.stats[2] == 27) {
                    this.depth = this.stats[14];
                }
                break;
            case 106:
                this.stats = new int[1];
                this.stats[0] = dataBuffer[4];
                this.flags = dataBuffer[5];
                break;
            case 107:
                this.stats = new int[6];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[6];
                this.stats[2] = dataBuffer[7];
                this.stats[3] = dataBuffer[8];
                this.stats[4] = dataBuffer[9] << 8;
                this.flags = dataBuffer[5];
                break;
            case 108:
                this.stats = new int[6];
                this.stats[0] = dataBuffer[5];
                this.stats[1] = dataBuffer[6];
                this.stats[2] = dataBuffer[7];
                this.stats[3] = dataBuffer[8];
                this.stats[4] = dataBuffer[9];
                this.stats[5] = dataBuffer[10];
                this.flags = dataBuffer[4];
                break;
            case 109:
                this.stats = new int[9];
                this.stats[0] = dataBuffer[4];
                value0 = dataBuffer[4];
                this.flags = dataBuffer[5];
                this.depth = dataBuffer[6];
                this.stats[5] = dataBuffer[11];
                this.stats[6] = dataBuffer[12];
                this.stats[7] = dataBuffer[13];
                this.stats[1] = dataBuffer[7];
                if (GameScreen.playerLevel == 2 || GameScreen.playerLevel == 5) {
                    this.stats[2] = dataBuffer[8] & 65535;
                } else {
                    this.stats[2] = dataBuffer[8];
                }
                this.stats[3] = dataBuffer[9];
                this.stats[4] = dataBuffer[10];
                this.stats[8] = dataBuffer[14];
                this.animation = new Sprite2(GameScreen.sprites2[12], this.screenX, this.screenY);
                this.animation.setAnim(value0, -1);
                break;
            case 110:
                this.stats = new int[12];
                this.stats[0] = dataBuffer[5];
                this.stats[1] = dataBuffer[6];
                this.stats[2] = dataBuffer[8];
                this.stats[3] = dataBuffer[9];
                this.stats[4] = dataBuffer[10];
                this.stats[5] = dataBuffer[11];
                this.stats[6] = dataBuffer[12];
                this.stats[7] = dataBuffer[13];
                this.stats[8] = dataBuffer[15];
                this.stats[10] = dataBuffer[16];
                this.stats[11] = dataBuffer[17];
                this.flags = dataBuffer[7];
                this.depth = dataBuffer[14];
                this.stats[9] = this.depth;
                // stats[9] keeps the depth from the record, and the actor itself sits one lower. A
                // record depth of 20 gives stats[9] 20 and depth 19.
                this.depth--;
                // Only stats[6] values 0 and 1 create sprites. Any other value leaves this actor
                // without an animation, since types of 100 and up skip the shared sprite block.
                if (this.stats[6] == 1) {
                    this.animation = new Sprite2(GameScreen.sprites2[12], 0, 0);
                    this.animation.setAnim(15, -1);
                    this.state = 2;
                }
                if (this.stats[6] == 0) {
                    if (this.stats[7] == 1) {
                        this.state = 0;
                    } else {
                        this.state = 2;
                    }
                    this.animation = new Sprite2(GameScreen.sprites2[46], 0, 0);
                    this.animation.setAnim(0, 1);
                    // An auxiliary sprite is made only for slots whose record value is not -1.
                    if (this.stats[2] != -1) {
                        this.attackMotion = new Sprite2(GameScreen.sprites2[46], 0, 0);
                        this.attackMotion.setAnim(0, 1);
                    }
                    if (this.stats[3] != -1) {
                        this.auxSprite = new Sprite2(GameScreen.sprites2[46], 0, 0);
                        this.auxSprite.setAnim(0, 1);
                    }
                    if (this.stats[4] != -1) {
                        this.auxSpriteC = new Sprite2(GameScreen.sprites2[46], 0, 0);
                        this.auxSpriteC.setAnim(0, 1);
                    }
                }
                break;
            case 111:
                this.stats = new int[8];
                this.stats[0] = dataBuffer[4];
                this.flags = dataBuffer[4];
                this.stats[1] = dataBuffer[5];
                this.stats[2] = dataBuffer[6];
                this.stats[3] = dataBuffer[7];
                this.stats[4] = dataBuffer[8];
                this.stats[5] = dataBuffer[9];
                this.stats[6] = dataBuffer[10];
                this.stats[7] = dataBuffer[11];
                break;
            case 112:
                this.state = 0;
                this.flags = dataBuffer[7];
                this.depth = dataBuffer[8];
                this.stats = new int[7];
                this.stats[0] = dataBuffer[5];
                this.stats[1] = dataBuffer[6];
                this.stats[2] = dataBuffer[9];
                this.stats[3] = dataBuffer[10];
                this.stats[4] = dataBuffer[11];
                this.stats[5] = dataBuffer[12];
                this.stats[6] = dataBuffer[13];
                this.animation = new Sprite2(GameScreen.sprites2[12], 0, 0);
                this.animation.setAnim(dataBuffer[4], -1);
                this.attackMotion = new Sprite2(GameScreen.sprites2[12], 0, 0);
                this.auxSprite = new Sprite2(GameScreen.sprites2[12], 0, 0);
                this.auxSpriteC = new Sprite2(GameScreen.sprites2[12], 0, 0);
                this.attackMotion.setAnim(124, -1);
                this.auxSprite.setAnim(125, -1);
                this.auxSpriteC.setAnim(126, -1);
                break;
            case 113:
                this.stats = new int[4];
                this.flags = dataBuffer[7];
                this.depth = dataBuffer[6];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[5];
                this.stats[2] = dataBuffer[8];
                this.stats[3] = dataBuffer[9];
                break;
            case 114:
                this.stats = new int[10];
                this.flags = dataBuffer[7];
                this.depth = dataBuffer[6];
                this.stats[0] = dataBuffer[4];
                this.stats[1] = dataBuffer[5];
                this.stats[2] = dataBuffer[8];
                this.stats[3] = dataBuffer[9];
                this.stats[4] = dataBuffer[10];
                this.stats[5] = dataBuffer[11];
                this.stats[6] = dataBuffer[12];
                this.stats[7] = dataBuffer[13];
                this.stats[8] = dataBuffer[14];
                this.stats[9] = dataBuffer[15];
                this.animation = new Sprite2(GameScreen.sprites2[12], this.screenX, this.screenY);
                this.animation.setAnim(145, -1);
                break;
            case 200:
                this.depth = dataBuffer[4];
                // Types 200, 201 and 203 OR into the existing flags and set no stats. 40 sets bits
                // 3 and 5. 1536 sets bits 9 and 10, only for type 200.
                this.flags |= 40;
                this.flags |= 1536;
                break;
            case 201:
                this.depth = dataBuffer[4];
                this.flags |= 40;
                break;
            case 203:
                this.depth = dataBuffer[4];
                this.flags |= 40;
                break;
        }
        try {
            // Only types 0 to 99 that are not isSpecial get the shared sprite. Types 100 and up,
            // and unknown types (set to -1), skip it, which is why cases 109, 110, 112 and 114
            // build their own sprites. value1 is the sprite sheet index, value0 is the animation
            // and value2 is the second setAnim argument. A value1 still below 0 falls back to the
            // per-type default in columnTable.
            if (this.type >= 0 && this.type < 100 && !isSpecial(this.type)) {
                if (value1 < 0) {
                    value1 = GameScreen.columnTable[this.type];
                }
                this.animation = new Sprite2(GameScreen.sprites2[value1], this.screenX, this.screenY);
                this.animation.setAnim(value0, value2);
                // Selectable actors are set facing true and all others false. This runs only when
                // the sprite was built.
                if (isSelectable()) {
                    setFacing(true);
                } else {
                    setFacing(false);
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    private void followTarget(final Actor actor) {
        if (actor != null) {
            this.setGoal(actor.posX, actor.posY);
        }
    }

    private static void drawAnim(final Sprite2 sprite2, final int n, final int n2, final int facing) {
        if (sprite2 != null) {
            sprite2.flags = facing;
            sprite2.setPosition(n, n2);
            sprite2.draw();
        }
    }

    private boolean isBlocked(final int n, final int n2) {
        return this.isBlockingTile(GameScreen.getTileAtPixel(n >> 8, n2 >> 8));
    }

    /** A tile kind this actor cannot stand on (canAct lists the kinds it can). */
    private boolean isBlockingTile(int t) {
        return !this.canAct(t);
    }

    private boolean isWalkable(int x, int y) {
        return !this.isBlocked(x, y);
    }

    public static boolean isHostile(final Actor actor, final Actor actor2) {
        // The test is symmetric: two actors count as hostile when both have ability 1024, both
        // have ability 512, or both are free.
        return (actor.hasAbility(1024) && actor2.hasAbility(1024)) || (actor.hasAbility(512) && actor2.hasAbility(512)) || (actor.isFree() && actor2.isFree());
    }

    private void updateMoveState() {
        // The position from before the switch is kept so that velX and velY end up as the
        // displacement made during this one call, or 0 when nothing moved.
        final int posX = this.posX;
        final int posY = this.posY;
        final Actor player = GameScreen.player;
        switch (this.state) {
            case 1: {
                final int[] stats = this.stats;
                --stats[5];
                // Clamping keeps the countdown at zero, so the block below runs again on every
                // later call until the state changes.
                if (this.stats[5] < 0) {
                    this.stats[5] = 0;
                }
                if (this.stats[5] <= 0) {
                    if (player.target != null && player.target == this) {
                        this.stepJump();
                    }
                    else {
                        this.state = 0;
                    }
                }
                if (this.stats[6] == 0) {
                    // A displacement of 256 equals one whole unit after ">> 8". Smaller horizontal
                    // moves fall through to the idle or general walk animation.
                    if (this.posX - posX >= 256) {
                        this.setAnimState(11, -1);
                    }
                    else if (this.posX - posX <= -256) {
                        this.setAnimState(10, -1);
                    }
                    else if (this.posX == posX && this.posY == posY) {
                        this.setAnimState(6, -1);
                    }
                    else {
                        this.setAnimState(7, -1);
                    }
                }
                else if (this.stats[6] == 1) {
                    this.setAnimState(27, -1);
                }
                break;
            }
            case 2: {
                if (player.target != null && player.target == this) {
                    this.stepJump();
                }
                break;
            }
            default: {
                break;
            }
        }
        this.velX = this.posX - posX;
        this.velY = this.posY - posY;
    }

    private void applyHitEffect() {
        if (GameScreen.actors == null) {
            return;
        }
        final Player player = GameScreen.player;
        // stats[5] holds the uid of the actor to notify. The player is checked first. Otherwise
        // every listed actor with that uid is updated, not just the first. The actor is removed in
        // both branches, but not when GameScreen.actors is null.
        if (player.uid == this.stats[5]) {
            player.transitioning = true;
            player.catchX = this.posX >> 8;
            player.catchY = this.posY >> 8;
            player.width = this.stats[1];
            player.height = this.stats[2];
            player.drawX = this.stats[3];
            player.drawY = this.stats[4];
            Player.transitionStep = 8;
            this.markRemoved();
        }
        else {
            for (int i = 0; i < GameScreen.actorCount; ++i) {
                final HeroController controller = GameScreen.actors[i];
                if (controller.uid == this.stats[5]) {
                    controller.dirty = true;
                    controller.scrollX = this.posX >> 8;
                    controller.scrollY = this.posY >> 8;
                    controller.width = this.stats[1];
                    controller.height = this.stats[2];
                    controller.drawX = this.stats[3];
                    controller.drawY = this.stats[4];
                    controller.fadeStep = 8;
                }
            }
            this.markRemoved();
        }
    }

    private static void releaseIdleUnits() {
        for (int i = 0; i < GameScreen.frontCount; ++i) {
            final Actor actor = GameScreen.frontList[i];
            if (!hasMismatchedFlag(GameScreen.player, actor) && actor.type == 27 && !isDead(actor) && !actor.hasAbility(64) && !actor.isStunned2()) {
                if (actor.state != 34 && !actor.isSpecialOne()) {
                    actor.chaseEnemy();
                }
            }
        }
    }

    private static boolean isAreaSafe() {
        for (int i = 0; i < GameScreen.frontCount; ++i) {
            final Actor actor = GameScreen.frontList[i];
            // Actors whose flag differs from the player's are ignored. An empty front list counts
            // as safe. A type-6 actor counts through its owner, not through itself.
            if (!hasMismatchedFlag(GameScreen.player, actor)) {
                if (actor.type == 27 && !isDead(actor)) {
                    return false;
                }
                if (actor.type == 6 && !isDead(actor.owner)) {
                    return false;
                }
                if (actor.type == 12 && !isDead(actor)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isLocked() {
        return this.stats[30] == 55 && this.stats[32] == 3;
    }

    private boolean isStageIdle() {
        return this.stats[15] == 0;
    }

    private boolean isStageWalk() {
        return this.stats[15] == 1;
    }

    private boolean isStageAttack() {
        return this.stats[15] == 2;
    }

    private boolean isStageHurt() {
        return this.stats[15] == 3;
    }

    private boolean isStageDown() {
        return this.stats[15] == 4;
    }

    private boolean isStageFlee() {
        return this.stats[15] == 5;
    }

    private boolean isStageStunned() {
        return this.stats[15] == 6;
    }

    private boolean isTier2() {
        return this.stats[16] == 2;
    }

    private boolean isTier3() {
        return this.stats[16] == 3;
    }

    private boolean isTier6() {
        return this.stats[16] == 6;
    }

    private boolean isTier4() {
        return this.stats[16] == 4;
    }

    private boolean isTier8() {
        return this.stats[16] == 8;
    }

    private void chaseEnemy() {
        // The actor faces the player before stepping, so stepDirection moves it in that new
        // direction.
        this.setSlot(getDirection(GameScreen.player.posX - this.posX, GameScreen.player.posY - this.posY));
        this.stepDirection(0, -1, 0);
        this.state = 1;
    }

    private void enterRetreat() {
        // The guard keeps a retreat that is already running, state 34, or a stunned actor from
        // being restarted, which would reset stats[13] and stats[26].
        if (this.isStunned2() || this.state == 13 || this.state == 34) {
            return;
        }
        this.setState(13);
        this.stats[13] = 0;
        this.stats[26] = this.stats[14];
    }

    private boolean isStunned2() {
        return this.stats[19] == 1;
    }

    private boolean hasMultipleFlags() {
        int n = 0;
        for (int i = 0; i <= 7; ++i) {
            // Only bits 0 to 7 of stats[11] are counted. 0x05 has two set bits and gives true,
            // while 0x101 counts one and gives false.
            if ((this.stats[11] & 1 << i) != 0x0) {
                ++n;
            }
        }
        return n > 1;
    }

    private boolean acquireTarget() {
        boolean found;
        if (!isTimerRunning() && !GameScreen.player.isInCutscene() && this.state != 34 && !this.isStageStunned() && !this.isTier3() && !this.isTier6() && !this.isTier8()) {
            if (this.owner2 != null && this.owner2.type == 27) {
                found = true;
            }
            else {
                found = false;
                for (int i = 0; i < GameScreen.frontCount; ++i) {
                    final Actor actor = GameScreen.frontList[i];
                    if (actor.type == 27 && isDead(actor)) {
                        // stats[33] and stats[34] hold the uids already noticed
                        final int uid = actor.uid;
                        boolean known = false;
                        for (int n = 33; n <= 34; ++n) {
                            if (this.stats[n] == uid) {
                                known = true;
                                break;
                            }
                        }
                        if (!known) {
                            // found is overwritten for every unknown dead actor of type 27, so the
                            // result reflects the last such actor scanned, while owner2 keeps the
                            // last one that matched.
                            found = isHostile(actor, this) && this.isInSector(actor, 0) && GameScreen.distanceBetween(actor, this) <= 240 && !this.isLineClear(this.posX, this.posY, actor.posX, actor.posY, 0);
                            if (found) {
                                final int actorUid = actor.uid;
                                for (int j = 33; j <= 34; ++j) {
                                    // Only two uids fit in stats[33] and stats[34], with -1
                                    // marking a free slot. When both slots are full, a newly
                                    // matched uid is not recorded and will match again on the next
                                    // scan.
                                    if (this.stats[j] == -1) {
                                        this.stats[j] = actorUid;
                                        break;
                                    }
                                }
                                // The uid is recorded before this check, so an actor in state 45
                                // or 46 causes at most one retreat per slot instead of one on
                                // every call.
                                if (actor.state == 45 || actor.state == 46) {
                                    this.enterRetreat();
                                    return false;
                                }
                                this.owner2 = actor;
                            }
                        }
                    }
                }
            }
        }
        else {
            found = false;
        }
        return found;
    }

    private boolean canEngage() {
        boolean engage;
        if (!this.isTier6() && !this.isTier8()) {
            final Actor player = GameScreen.player;
            if (hasMismatchedFlag(player, this)) {
                engage = false;
            }
            else if (this.state == 34) {
                engage = false;
            }
            else if (this.isStageStunned()) {
                engage = false;
            }
            else {
                // A tier-2 stunned actor engages only if isClear(3) succeeds and otherwise
                // falls through to the normal checks. Any other stunned actor engages at once.
                if (this.isTier2() && this.isStunned2()) {
                    if (this.isClear(3)) {
                        return true;
                    }
                }
                else if (this.isStunned2()) {
                    return true;
                }
                // Touching the player overrides every later condition: it clears lockedOut and
                // then alerts units through applyToUnitsInRange.
                if (isHostile(player, this) && this.overlapsRect(player, 1)) {
                    GameScreen.player.lockedOut = false;
                    this.setMusicState(1);
                    applyToUnitsInRange(1);
                    engage = true;
                }
                else if (GameScreen.player.lockedOut) {
                    engage = false;
                }
                else if (player.hasAbility(512) && !this.hasAbility(512) && this.state != 12 && this.state != 13 && this.state != 14 && this.state != 7) {
                    engage = false;
                }
                else if (GameScreen.player.isAimMode() && GameScreen.player.isAimingAt(this) && this.state != 12) {
                    engage = false;
                }
                else {
                    // The detection range is 480 in the special states or tier 3 and 320
                    // otherwise. The behind case covers a player outside sector 0 but inside
                    // sector 1 within 80, whatever the range. Either case also needs the
                    // isLineClear call to return false.
                    final int range = this.isSpecialState() || this.isTier3() ? 480 : 320;
                    final boolean behind = !this.isInSector(player, 0) && this.isInSector(player, 1) && GameScreen.distanceBetween(player, this) <= 80;
                    engage = (this.isInSector(player, 0) && GameScreen.distanceBetween(player, this) <= range || behind) && !this.isLineClear(this.posX, this.posY, player.posX, player.posY, 0);
                    // While the player is in state 63 or 64, a detection becomes a retreat toward
                    // owner2 and the method returns false. This sets the same fields as
                    // enterRetreat but skips its guards.
                    if (engage && (GameScreen.player.state == 63 || GameScreen.player.state == 64)) {
                        this.moveToEntity(this.owner2);
                        this.setState(13);
                        this.stats[13] = 0;
                        this.stats[26] = this.stats[14];
                        engage = false;
                    }
                    else if (engage && this.isTier3()) {
                        this.setMusicState(1);
                    }
                }
            }
        }
        else if (this.owner2 != null) {
            engage = true;
        }
        else {
            engage = false;
        }
        return engage;
    }

    private int getAttackMask() {
        if (this.state == 3 || this.state == 20 || this.state == 19 || this.state == 9 || this.state == 6) {
            return 3584;
        }
        return 2304;
    }

    private boolean isSpecialState() {
        return this.state == 21 || this.state == 22 || this.state == 23 || this.state == 24 || this.state == 25 || this.state == 26;
    }

    private boolean isMovingSafely() {
        return this.canBeSelected() && this.state != 21 && this.state != 25 && this.state != 33 && this.state != 31 && this.state != 54;
    }

    public static void clearAllTargets() {
        // This scans objectList up to objectCount, not frontList, so actors off the front list are
        // cleared too.
        for (int i = 0; i < GameScreen.objectCount; ++i) {
            final Actor actor = GameScreen.objectList[i];
            if (actor.type == 27) {
                if (actor.attackMotion != null) {
                    actor.attackMotion = null;
                }
            }
        }
    }

    private void updateFacing() {
        Actor actor = null;
        // stats[9] is an index into frontList, and -1 means no target. With no target the actor
        // turns toward stats[6], the angle of its last movement.
        if (this.stats[9] != -1 && (!this.isTargetOfPlayer() || !this.isDying())) {
            actor = GameScreen.frontList[this.stats[9]];
        }
        int desired = this.stats[6];
        if (actor != null) {
            desired = this.angleTo(actor, 0, 0);
        }
        if (desired != this.stats[7]) {
            final int delta = GameScreen.frameDelta;
            // turn the short way round the circle
            final int direction = (desired - this.stats[7] + AngleConstants.angle360) % AngleConstants.angle360 > AngleConstants.angle180 ? -1 : 1;
            this.stats[7] = direction * GameScreen.turnSpeed * delta / 1000 + this.stats[7];
            this.stats[7] = (this.stats[7] + AngleConstants.angle360) % AngleConstants.angle360;
        }
        final int sector = getSector(this.stats[7]);
        if (this.inRange(20)) {
            if (this.hasNearbyTarget()) {
                applyOffset(this.auxSprite, 36, 1, sector);
            }
            else {
                applyOffset(this.auxSprite, 20, -1, sector);
            }
        }
        else if (this.inRange(36)) {
            // While the aux animation is still playing in range 36, the actor spawns a world
            // object each update that its cache is in bounds. The spawn is tagged with its flags
            // plus 0x200.
            if (this.auxSprite.isFinished()) {
                if (this.hasNearbyTarget()) {
                    applyOffset(this.auxSprite, 36, 1, sector);
                }
                else {
                    applyOffset(this.auxSprite, 44, 1, sector);
                }
            }
            else {
                this.setState3(2);
                if (!GameScreen.isEmptyArray(this.cache)) {
                    GameScreen.createWorldObject(4, this.stats[7], this.cache[0], this.cache[1], this.getEffectiveType(), this.posX, this.posY, true, 0, this.flags | 0x200);
                }
            }
        }
        else if (this.inRange(44)) {
            if (this.auxSprite.isFinished()) {
                if (this.hasNearbyTarget()) {
                    applyOffset(this.auxSprite, 36, 1, sector);
                }
                else {
                    applyOffset(this.auxSprite, 20, -1, sector);
                }
            }
        }
    }

    private void updateCarrier() {
        // Running out of stats[1] forces action 9 from any state except 9 and 10. Case 9 zeroes
        // stats[1], issues its order once and moves to 10, which has no case here, so the actor
        // stays idle from then on.
        if (this.stats[1] <= 0 && this.state != 9 && this.state != 10) {
            this.setCarrierState(9);
        }
        if (this.isTargetOfPlayer() && this.isActive()) {
            GameScreen.player.last = null;
        }
        switch (this.state) {
            case 0: {
                // The aux sprite is created only once and is reused if state 0 is entered again.
                if (this.auxSprite == null) {
                    final int spriteIndex = GameScreen.spriteIndices[22];
                    this.auxSprite = new Sprite2(GameScreen.sprites2[spriteIndex], 0, 0);
                    this.auxSprite.setAnim(20, -1);
                }
                this.setAnimState(15, -1);
                if (this.stats[3] != -1) {
                    this.actionNode = findWayPoint(this.stats[3]);
                    if (this.actionNode != null) {
                        this.actionNode.computeFScore();
                    }
                    this.setAnimState(15, -1);
                }
                if (this.actionNode == null && !this.isTargetOfPlayer()) {
                    this.setCarrierState(2);
                    break;
                }
                this.setFlightState(12);
                this.setCarrierState(1);
                break;
            }
            case 1: {
                final int posX = this.posX;
                final int posY = this.posY;
                // An uncontrolled actor at least 320 from the player does not move. Its
                // displacement is forced to zero so the facing and animation code below treats it
                // as standing still.
                final boolean b = !this.isTargetOfPlayer() && GameScreen.distanceBetween(GameScreen.player, this) >= 320;
                int cost = -1;
                int n;
                int n2;
                if (!b) {
                    if (this.isTargetOfPlayer()) {
                        this.clearVelocity();
                        // Only one axis is set per update, checked in the order up, down, left,
                        // right, so a diagonal input moves along the first held direction.
                        if (GameScreen.isDirectionHeld(1028)) {
                            this.velY = -1024;
                        }
                        else if (GameScreen.isDirectionHeld(2304)) {
                            this.velY = 1024;
                        }
                        else if (GameScreen.isDirectionHeld(4112)) {
                            this.velX = -1024;
                        }
                        else if (GameScreen.isDirectionHeld(8256)) {
                            this.velX = 1024;
                        }
                        this.moveWithCollision();
                    }
                    else {
                        cost = this.getCost(1024, GameScreen.frameDelta);
                    }
                    n = this.posX - posX;
                    n2 = this.posY - posY;
                }
                else {
                    n = (n2 = 0);
                }
                if (!this.isTargetOfPlayer() && isHostile(this, GameScreen.player)) {
                    this.setState3(1);
                    final int[] bounds2 = GameScreen.player.bounds2;
                    // If any corner of the player's box lies inside this actor's box, the movement
                    // from this update is undone and the displacement zeroed, so the actor stops
                    // instead of pushing into the player.
                    if (GameScreen.pointInRect(bounds2[0], bounds2[1], this.bounds2) || GameScreen.pointInRect(bounds2[0], bounds2[3], this.bounds2) || GameScreen.pointInRect(bounds2[2], bounds2[1], this.bounds2) || GameScreen.pointInRect(bounds2[2], bounds2[3], this.bounds2)) {
                        this.posX -= n;
                        this.posY -= n2;
                        n2 = 0;
                        n = 0;
                    }
                    GameScreen.normalizeRect(this.bounds2);
                }
                this.stats[6] = GameScreen.angleBetween(n, n2);
                if (n == 0 && n2 == 0) {
                    this.setAnimState(15, -1);
                }
                else if (GameScreen.absInt(n) >= GameScreen.absInt(n2)) {
                    if (n > 0) {
                        this.setAnimState(18, -1);
                    }
                    else {
                        this.setAnimState(18, -1);
                    }
                }
                else {
                    this.setAnimState(16, -1);
                }
                if (this.isTargetOfPlayer()) {
                    if (GameScreen.isKeyPressed(524288)) {
                        GameScreen.nextFrame();
                        this.setCarrierState(3);
                    }
                }
                else {
                    if (cost == 1) {
                        this.setCarrierState(2);
                    }
                    if (this.actionNode != null) {
                        if (cost == 2) {
                            this.linkEntity(this.actionNode.estimate, false);
                            if (this.actionNode.startIndex == 4) {
                                this.moveTowardTarget(146);
                                GameScreen.dataReady = true;
                                if (GameScreen.isKeyPressed(524288) && !this.isDying()) {
                                    GameScreen.nextFrame();
                                    this.setCarrierState(3);
                                    this.clearRiderFlags();
                                    GameScreen.dataReady = false;
                                }
                            }
                            else if (this.actionNode.startIndex == 6) {
                                if (!this.isDying()) {
                                    GameScreen.player.clearVelocity();
                                    GameScreen.player.changeState(20);
                                    GameScreen.player.partner = this;
                                    GameScreen.nextFrame();
                                    this.setCarrierState(3);
                                }
                            }
                            else if (this.actionNode.startIndex == 5) {
                                if (!this.isActive()) {
                                    this.setCarrierState(4);
                                }
                            }
                            else if (this.actionNode.startIndex != 7 && GameScreen.dataReady && this.actionNode.startIndex != 4) {
                                GameScreen.dataReady = false;
                            }
                        }
                    }
                }
                this.findNearestTarget();
                this.updateFacing();
                break;
            }
            case 2: {
                this.findNearestTarget();
                this.updateFacing();
                GameScreen.normalizeRect(this.bounds2);
                break;
            }
            case 3: {
                this.setState3(1);
                GameScreen.normalizeRect(this.bounds2);
                if (this.getAnimId() == 106) {
                    if (this.animation.isFinished()) {
                        this.setAnimState(108, -1);
                        applyOffset(this.auxSprite, 88, 1, 0);
                    }
                }
                else if (this.getAnimId() == 108 && this.auxSprite.isFinished()) {
                    this.setCarrierState(5);
                }
                break;
            }
            case 4: {
                this.setState3(1);
                GameScreen.normalizeRect(this.bounds2);
                if (this.auxSprite.isFinished()) {
                    this.setCarrierState(1);
                }
                break;
            }
            case 5: {
                this.setState3(1);
                GameScreen.normalizeRect(this.bounds2);
                final int vectorAngle = GameScreen.angleBetween(GameScreen.player.targetX - this.posX, GameScreen.player.targetY - this.posY);
                final int chooseDirection = this.chooseDirection(102, vectorAngle);
                if (this.auxSprite.getFrame() != chooseDirection) {
                    this.auxSprite.setAnim(chooseDirection, -1);
                }
                // grabTimer counts down in milliseconds of frameDelta. A new grab toward owner2
                // starts only once it reaches zero, and it is then set back to 2000.
                if (GameScreen.player.grabTimer > 0) {
                    final Player player = GameScreen.player;
                    player.grabTimer -= GameScreen.frameDelta;
                }
                this.findNearestTarget();
                if (this.owner2 != null && GameScreen.player.grabTimer <= 0) {
                    GameScreen.player.targetX = this.owner2.posX;
                    GameScreen.player.targetY = this.owner2.posY;
                    this.chooseDirection(102, GameScreen.angleBetween(GameScreen.player.targetX - this.posX, GameScreen.player.targetY - this.posY));
                    this.setCarrierState(6);
                    GameScreen.player.grabTimer = 2000;
                }
                else if (this.isTargetOfPlayer()) {
                    if (GameScreen.isKeyPressed(524288)) {
                        GameScreen.nextFrame();
                        this.setCarrierState(8);
                    }
                }
                else if (this.owner2 == null) {
                    GameScreen.nextFrame();
                    this.setCarrierState(4);
                    if (this.actionNode != null) {
                        this.actionNode.fScore = 0;
                    }
                }
                // This runs after the branches above, so a clear area sends the actor to action 4
                // even if action 6 or 8 was just chosen.
                if (!this.isTargetOfPlayer() && isAreaSafe()) {
                    this.setCarrierState(4);
                    if (this.actionNode != null) {
                        this.actionNode.fScore = 0;
                    }
                }
                break;
            }
            case 6: {
                this.setState3(1);
                GameScreen.normalizeRect(this.bounds2);
                if (this.auxSprite.isFinished()) {
                    this.setCarrierState(7);
                }
                break;
            }
            case 7: {
                this.setState3(1);
                GameScreen.normalizeRect(this.bounds2);
                // setState3(1) then setState3(2) in the same update. The order is kept so that the
                // cache checked below comes from state 2.
                this.setState3(2);
                if (!GameScreen.isEmptyArray(this.cache)) {
                    this.issueOrder(GameScreen.player.targetX, GameScreen.player.targetY, -1, false, true, false, 62);
                }
                if (this.auxSprite.isFinished()) {
                    this.setCarrierState(5);
                }
                break;
            }
            case 8: {
                if (this.animation.isFinished()) {
                    this.setCarrierState(4);
                }
                break;
            }
            case 9: {
                this.stats[1] = 0;
                this.issueOrder(this.posX, this.posY, -1, false, true, false, 5);
                this.setCarrierState(10);
                break;
            }
            default: {
                break;
            }
        }
    }

    private void syncWithPlayer() {
        if (isHostile(this, GameScreen.player)) {
            this.setState3(0);
            int[] bounds = GameScreen.player.bounds2;
            // The player's bounds3 takes the place of bounds2 for the hit test while the player
            // is crouched.
            if (GameScreen.player.isCrouched()) {
                bounds = GameScreen.player.bounds3;
            }
            if (GameScreen.rectsIntersect(this.bounds3, bounds)) {
                GameScreen.player.takeDamage(this, 30, 3);
            }
            // Every living type-27 actor without ability 64 is switched to setState3(1) before the
            // overlap test, whether or not it is hit.
            for (int i = 0; i < GameScreen.frontCount; ++i) {
                final Actor actor = GameScreen.frontList[i];
                if (actor.type == 27 && !isDead(actor) && !actor.hasAbility(64)) {
                    actor.setState3(1);
                    if (GameScreen.rectsIntersect(this.bounds3, actor.bounds2)) {
                        this.applyEvent(actor, 10, 3, actor.posX - this.posX, actor.posY - this.posY, -1);
                    }
                }
            }
        }
    }

    private void updateSync() {
        if (this.isDormant()) {
            return;
        }
        this.setMusicState(GameScreen.player.isHeldOrCarried());
        switch (this.state) {
            case 0: {
                // stats[2] selects the waypoint. Without one the actor stays in state 1 and only
                // reacts to overlap instead of following a path.
                this.actionNode = findWayPoint(this.stats[2]);
                if (this.actionNode != null) {
                    this.actionNode.computeFScore();
                    this.switchState(2);
                    break;
                }
                this.switchState(1);
                break;
            }
            case 1: {
                this.syncWithPlayer();
                break;
            }
            case 2: {
                this.syncWithPlayer();
                this.getCost(this.stats[1], GameScreen.frameDelta);
                break;
            }
            default: {
                break;
            }
        }
    }

    private boolean hasCompletedCombo() {
        // stats[3] selects which held direction counts, from 0 to 3, and nothing is accepted until
        // frameCount is above 3. Any other stats[3] value never completes.
        return GameScreen.frameCount > 3 && ((this.stats[3] == 0 && GameScreen.isDirectionHeld(8256)) || (this.stats[3] == 1 && GameScreen.isDirectionHeld(4112)) || (this.stats[3] == 2 && GameScreen.isDirectionHeld(1028)) || (this.stats[3] == 3 && GameScreen.isDirectionHeld(2304)));
    }

    private void updateSpecialAttack() {
        if (GameScreen.player.isInCutscene()) {
            return;
        }
        switch (this.stats[0]) {
            case 0: {
                if (GameScreen.player.state != 3 && GameScreen.player.state != 2) {
                    break;
                }
                if (isHostile(this, GameScreen.player) && GameScreen.pointInRect(GameScreen.player.posX, GameScreen.player.posY, this.bounds)) {
                    GameScreen.player.setBusy(false);
                    final int[] stats = this.stats;
                    final int n = 5;
                    ++stats[5];
                    // stats[5] counts the updates in a row in which the player, in state 2 or 3,
                    // stands inside bounds. It is not cleared when the move fires, so with counts
                    // 1, 2, 3 nothing happens and the move fires on the fourth update and on every
                    // later one while the direction is still held.
                    if (this.hasCompletedCombo() && this.stats[n] > 3) {
                        GameScreen.playSoundEffect(30);
                        GameScreen.player.changeState(59);
                        if (this.stats[3] == 2) {
                            GameScreen.player.turnTo(0);
                        }
                        else if (this.stats[3] == 1) {
                            GameScreen.player.turnTo(6);
                        }
                        else if (this.stats[3] == 0) {
                            GameScreen.player.turnTo(2);
                        }
                        else if (this.stats[3] == 3) {
                            GameScreen.player.turnTo(4);
                        }
                    }
                    break;
                }
                // The count is reset only when the player is in state 2 or 3 and outside bounds.
                // In any other player state the case breaks early and the count carries over.
                this.stats[5] = 0;
                break;
            }
            case 3:
            case 13: {
                if (GameScreen.player.state != 3 && GameScreen.player.state != 2) {
                    break;
                }
                if (isHostile(this, GameScreen.player) && GameScreen.pointInRect(GameScreen.player.posX, GameScreen.player.posY, this.bounds)) {
                    GameScreen.player.setBusy(false);
                    final int[] stats2 = this.stats;
                    final int n2 = 5;
                    ++stats2[5];
                    if (this.hasCompletedCombo() && this.stats[n2] > 3) {
                        GameScreen.playSoundEffect(30);
                        if (this.stats[3] == 3) {
                            GameScreen.player.turnTo(4);
                        }
                        else if (this.stats[3] == 0) {
                            GameScreen.player.turnTo(2);
                        }
                        else if (this.stats[3] == 1) {
                            GameScreen.player.turnTo(6);
                        }
                        if (this.stats[0] == 13) {
                            GameScreen.player.changeState(43);
                        }
                        else {
                            GameScreen.player.changeState(42);
                        }
                    }
                    break;
                }
                this.stats[5] = 0;
                break;
            }
            case 4:
            case 5:
            case 12: {
                if (GameScreen.player.state != 3 && GameScreen.player.state != 2) {
                    break;
                }
                if (isHostile(this, GameScreen.player) && GameScreen.pointInRect(GameScreen.player.posX, GameScreen.player.posY, this.bounds)) {
                    GameScreen.player.setBusy(false);
                    final int[] stats3 = this.stats;
                    final int n3 = 5;
                    ++stats3[5];
                    // In these cases only stats[3] == 2 unlinks. The alignment and the depth of 70
                    // are applied on every trigger.
                    if (this.hasCompletedCombo() && this.stats[n3] > 3) {
                        GameScreen.playSoundEffect(30);
                        if (this.stats[3] == 2) {
                            GameScreen.player.turnTo(0);
                        }
                        if (this.stats[0] == 4) {
                            GameScreen.player.changeState(33);
                        }
                        else if (this.stats[0] == 5) {
                            GameScreen.player.changeState(34);
                        }
                        else if (this.stats[0] == 12) {
                            GameScreen.player.changeState(35);
                        }
                        GameScreen.player.setDepth(70);
                    }
                    break;
                }
                this.stats[5] = 0;
                break;
            }
            default: {
                break;
            }
        }
    }

    private void checkSpecialHit() {
        switch (stats[0]) {
        case 13: {
            switch (getAnimId()) {
            case 2: {
                if (isClear(3)) {
                    for (int i = 0; i < GameScreen.hudCount; i++) {
                        Actor effect = GameScreen.hudSprites[i];
                        if (effect == null)
                            continue; // Just jump over this one...
                        // Check if valid target...
                        if (effect.stats[0] != 5 && effect.stats[0] != 6
                                && effect.stats[0] != 17
                                && effect.stats[0] != 18
                                && effect.stats[0] != 13) {
                            if (GameScreen.collidesWith(effect, bounds)) {
                                updateView(false);
                                // Types 22, 1 and 3 still end the attack on contact, but their
                                // state is left unchanged.
                                if (effect.stats[0] != 22
                                        && effect.stats[0] != 1
                                        && effect.stats[0] != 3) {
                                    effect.state = 2;
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 4: {
                // bounds3 is filled only on first use.
                if (bounds3 == null) {
                    setState3(0);
                }

                if (isClear(3)
                        && GameScreen.rectsIntersect(GameScreen.player.bounds2,
                                bounds3)) {
                    updateView(true);
                }

                for (int i = 0; i < GameScreen.frontCount; i++) {
                    Actor a = GameScreen.frontList[i];
                    if (a.type == 0x1b) {
                        if (isDead(a))
                            continue;
                        if (a.isSpecialOne()) {
                            a.setState3(1);
                            if (GameScreen.rectsIntersect(bounds3, a.bounds2)) {
                                updateView(true);
                            }
                        }
                    }
                }

                break;
            }
            case 7:
            case 8: {
                GameScreen.computeProjection(GameScreen.toScreenX(stats[6]),
                        GameScreen.toScreenY(stats[7]), GameScreen.toScreenX(stats[8]),
                        GameScreen.toScreenY(stats[9]), GameScreen.toScreenX(stats[10]),
                        GameScreen.toScreenY(stats[11]),
                        (getFrame() * GameScreen.boardSize) / getFrameCount());
                screenX = GameScreen.projectedX;
                screenY = GameScreen.projectedY;
                syncWorldPos();

                if (isClear(3)) {
                    if (bounds3 == null) {
                        setState3(0);
                    }
                    if (GameScreen.rectsIntersect(GameScreen.player.bounds2,
                            bounds3)) {
                        updateView(true);
                    } else if (animation.isFinished()) {
                        updateView(true);
                    }
                }

                break;
            }
            default:
                break;
            }
        }
            break;
        default:
            break;
        }
    }

    private void updateMoveState2() {
        switch (state) {
        case 1:
            if (owner != null) {
                posX = owner.posX;
                posY = owner.posY;
            }
            break;
        case 3:
            if (velY > 0) {
                // (1280 * 3) / 5 = 768.
                accel = (1280 * 3) / 5;
                applyVelocity();
            } else {
                issueOrder(posX, posY, -1, false, true, false, 2);
                attackMotion = null;
                markRemoved(); // Disappears
            }
            // Removal here happens even after a normal rise if the area is not clear.
            if (!isClear(3))
                markRemoved();
            break;
        default:
            break;
        }
    }

    private boolean stepJump() {
        // Moves along parabolic path
        if (actionNode == null)
            return true;
        // stats[2] is the current speed. It is clamped so accel never carries it past the node's
        // gScore in the direction it is moving.
        stats[2] += accel;

        if ((accel > 0 && stats[2] > actionNode.gScore)
                || (accel < 0 && stats[2] < actionNode.gScore)) {
            stats[2] = actionNode.gScore;
        }

        if (moveToward(actionNode.fixedX, actionNode.fixedY, stats[2])
                && actionNode.startIndex != 13) {
            actionNode = findWayPoint(actionNode.gridX);
            if (actionNode != null) {
                if (actionNode.startIndex == 10) {
                    stats[2] = actionNode.gScore;
                } else if (actionNode.startIndex == 11) {
                    // Target speed comes from v² = u² + 2ad, so a = (v² − u²) / 2d, where d is
                    // getDistance4 times 2 then shifted by 8 (`*` binds before `<<`). For example,
                    // gScore 512, speed 256 and distance 10 give (262144 − 65536) / 5120 = 38
                    // after integer division.
                    accel = (actionNode.gScore * actionNode.gScore - stats[2]
                            * stats[2])
                            / (GameScreen.distance(posX, posY,
                                    actionNode.fixedX, actionNode.fixedY) * 2 << 8);
                    accelX = accel;
                } else if (actionNode.startIndex == 13) {
                    // falling back to ground before calling it done...
                    accel = (0 - stats[2] * stats[2])
                            / (GameScreen.distance(posX, posY,
                                    actionNode.fixedX, actionNode.fixedY) * 2 << 8);
                    accelX = accel;
                } else {
                    if (stats[2] > actionNode.gScore) {
                        // Integer division gives ±34 per step toward the node's speed.
                        accelX = accel = -768 / 22; // landing...
                    } else {
                        accelX = accel = 768 / 22; // gaining height...
                    }
                }
            }
        }
        return actionNode == null ? true : false;
    }

    private Sprite getCurrentSprite() {

        Sprite sprite = null;

        if (animation != null)
            sprite = animation.getSprite();
        else if (GameScreen.columnTable[type] >= 0) {
            int typeid = GameScreen.columnTable[type];
            sprite = GameScreen.sprites2[typeid];
        }

        return sprite;
    }

    public static Actor createActor(int code, int animId, int x, int y) {
        short[] ___buffer = new short[13];
        ___buffer[0] = 4;
        ___buffer[1] = -1;
        ___buffer[2] = (short) GameScreen.fromFixed(x);
        ___buffer[3] = (short) GameScreen.fromFixed(y);
        ___buffer[4] = (short) code;
        ___buffer[5] = (short) animId;
        ___buffer[6] = 0;
        ___buffer[7] = 20;
        ___buffer[10] = -1;
        ___buffer[11] = 0;
        ___buffer[12] = -1;
        return create(4, ___buffer);
    }

    private static void destroy(Actor entity) {
        if (entity != null) {
            // Remove from list...
            for (int i = 0; i < counter; i++) {
                if (activeObjects[i] == entity) {
                    activeObjects[i] = null;
                    return;
                }
            }
        }
    }

    private static void applyOffset(Sprite2 anim, int sx, int sy, int offsx) {
        anim.setAnim(sx + offsx, sy);
    }

    public static void drawAll(final javax.microedition.lcdui.Graphics graphics) {
        if (activeObject == null)
            return;

        if (activeObject.state != 0) {
            // The text reads "<msg> <msg>:stats[5]/stats[4] <msg>:stats[6]".
            String str = new StringBuffer().append(
                    GameScreen.getMessage(0x146)).append(" ").append(
                    GameScreen.getMessage(0x144)).append(":").append(
                    activeObject.stats[5]).append("/").append(
                    activeObject.stats[4]).append(" ").append(
                    GameScreen.getMessage(0x145)).append(":").append(
                    activeObject.stats[6]).toString();

            GameScreen.pushHistory(0x80000000);
            // Measure out text...
            GameScreen.sprites[5].measureText(str);
            int width = Sprite.getTextWidth() + 6;
            // The box ends 80 pixels short of the 854-pixel right edge. The text is drawn at 774 =
            // 854 − 80, and the width includes 6 pixels of padding.
            GameScreen.drawTiles(graphics, 854 - width - 80, 0, width, 30);
            GameScreen.sprites[5].setPalette(0);
            GameScreen.sprites[5].drawText(graphics, str, 774, 4, 24);
        }

    }

    private void computeBounds(final int[] bb) {
        if (stats[2] == 1) {
            bb[0] = 3;
            bb[1] = 251;
            bb[2] = bb[0] + 17;
            bb[3] = bb[1] + 2;

            if (actionNode != null) {
                bb[0] = actionNode.fixedX >> 8;
                bb[1] = actionNode.fixedY >> 8;
                bb[2] = bb[0] + 17;
                bb[3] = bb[1] + 2;
            }

        } else if (stats[2] == 2) {

            bb[0] = screenX;
            bb[1] = screenY;
            bb[2] = screenX + 40;
            bb[3] = screenY - 10;

        } else if (stats[2] == 100) {

            bb[0] = 427;
            bb[1] = 75;
            bb[2] = 427;
            bb[3] = 75;

        }
    }

    private boolean canAct(int t) {
        // Flag 0x200 switches between the two accepted sets of t values.
        return (flags & 0x200) == 0 ? (t == 5 || t == 6 || t == 7 || t == 4)
                : (t == 18 || t == 19 || t == 20 || t == 21);
    }

    static boolean isInFrontOf(Actor first, Actor second) {
        // Orders by depth, then getPosition, then posX. It is false when all three are equal, so
        // two actors never both count as in front of each other.
        return (first.depth > second.depth)
                || ((first.depth == second.depth) && (GameScreen.getPosition(first) > GameScreen
                        .getPosition(second)))
                || ((first.depth == second.depth)
                        && (GameScreen.getPosition(first) == GameScreen
                                .getPosition(second)) && (first.posX > second.posX));
    }

    private boolean isBoss() {
        return stats[4] == 3;
    }

    private int getReach() {
        // The reach is 768, doubled to 1536 while lunging (state 6) or leaving (state 9).
        int r = 768;
        if (state == 9)
            r = 768 * 2;
        else if (state == 6)
            r = 768 * 2;
        return r;
    }

    private boolean canEngageTarget() {
        Actor target = owner2;
        // The engage range is 240 while attacking, timed or a boss, and 120 otherwise.
        int range = state == 5 || isTimerRunning() || isBoss() ? 20 * 12 : 60 * 2;
        return !hasMismatchedFlag(target, this)
                && GameScreen.distanceBetween(target, this) <= range
                && !isLineClear(posX, posY, target.posX, target.posY, 0);
    }

    private void updateAI() {
        if (isDormant() || updateEffect())
            return;

        owner2 = GameScreen.player;

        switch (state) {
        case 0:

            if (stats[2] > 0) {
                animator2 = new TrackPlayer();
                animator2.load(TrackPlayer.indexOfTrack(stats[2]));
                animator2.start();
                stats[2] = -1;
            }

            if (isStuck()) {
                setMoveState(3);
            } else {
                final boolean isAerial4 = stats[4] == 2;
                if (isAerial4) {
                    setMoveState(2);
                } else {
                    setMoveState(1);
                }
            }

            break;

        case 1:
        case 2:
            // Check if target is close enough to attack!
            if (canEngageTarget()) {
                setMoveState(5);
                // Set attack span duration...
                stats[10] = LengthConstants.tileSize;
            }
            break;
        case 3:
            if (canEngageTarget()) {
                setMoveState(5);
                // Set attack span duration...
                stats[10] = LengthConstants.tileSize;
            } else {
                if (stats[7] >= 0 && nextNode == null) {
                    nextNode = findWayPoint(stats[7]);
                    // stats[10] is reloaded from the node's limit and counted down in state 4 as
                    // the wait at the end node.
                    if (nextNode != null) {
                        stats[10] = nextNode.limit;
                    }
                }
                if (nextNode != null) {
                    final int destX = nextNode.fixedX;
                    final int destY = nextNode.fixedY;
                    setGoal(destX, destY);
                    if (moveTo(nextNode.fixedX, nextNode.fixedY, getReach())) {
                        // Update next link...
                        if (stats[8] == 0) {
                            if (nextNode.gridX >= 0) {
                                stats[7] = nextNode.gridX;
                            } else if (nextNode.gridY >= 0) {
                                stats[8] = 1;
                                stats[7] = nextNode.gridY;
                            }
                        } else {
                            if (nextNode.gridY >= 0) {
                                stats[7] = nextNode.gridY;
                            } else if (nextNode.gridX >= 0) {
                                stats[8] = 0;
                                stats[7] = nextNode.gridX;
                            }
                        }
                        // check for change of travel interval
                        if (nextNode.hScore != -1) {
                            stats[3] = nextNode.hScore;
                        }
                        nextNode = null;
                        setMoveState(4);
                    }
                }
            }
            break;
        case 4: // hanging-out at end node
            if (canEngageTarget()) {
                setMoveState(5);
                // Set attack span duration...
                stats[10] = LengthConstants.tileSize;
            } else {
                stats[10]--;
                if (stats[10] <= 0) {
                    setMoveState(3);
                }
            }
            break;

        case 5:

            if (GameScreen.frameNumber % 5 == 0) {
                GameScreen.playSoundEffect(13);
            }
            followTarget(owner2);

            if (GameScreen.player.slotLocked) {
                GameScreen.player.setSlot(16);
                GameScreen.player.slotLocked = false;
                GameScreen.player.slotTimer = 0;
            }

            if (canEngageTarget()) {

                if (getClampedFrame() == 1) {
                    releaseIdleUnits();
                }

                stats[10]--; // Time left until next decision

                // Bosses skip the countdown and re-decide every frame.
                if (stats[10] <= 0 || isBoss()) {

                    if (GameScreen.player.state == 20) {
                        setMoveState(9);
                    } else {
                        if (isHostile(owner2, this) && owner2.state != 67
                                && owner2.state != 26
                                && ((isBoss() && overlapsRect(owner2, 1)) || !isBoss())) {
                            setMoveState(6);
                        }
                    }
                }
            } else {
                if (isStuck()) {
                    setMoveState(3);
                } else {
                    setMoveState(1); // Return to state 1.
                }
            }
            break;

        case 6:

            followTarget(owner2);
            if (moveTo(owner2.posX, owner2.posY, getReach())) {
                if (isHostile(owner2, this)
                        && owner2.state != 33
                        && owner2.state != 34
                        && owner2.state != 35
                        && owner2.state != 66
                        && owner2.state != 67
                        && owner2.state != 26
                        && owner2.state != 23
                        && overlapsRect(owner2, 1)) {

                    if (owner2.state == 68 || owner2.state == 72
                            || owner2.state == 73 || owner2.state == 78) {
                        GameScreen.setMoveDelay(-4, -2, false);
                        Player.restoreView();
                    }

                    GameScreen.player.onGrabbed(this);

                    GameScreen.player.changeState(67);

                    GameScreen.player.grabber = this;
                    followTarget(owner2);
                    setMoveState(7);

                    posX = owner2.posX;
                    posY = owner2.posY;
                }
            }
            if (!isHostile(owner2, this)
                    || (owner2.state == 67 && GameScreen.player.grabber != this)
                    || // only one enemy can hold player...
                    owner2.state == 26) {
                setMoveState(5);
            }
            break;

        case 7:
            if (!isHostile(GameScreen.player, this)
                    || (GameScreen.player.state == 67 && GameScreen.player.grabber != this)
                    || GameScreen.player.state != 67) {
                setMoveState(5);
            }
            releaseIdleUnits();

            GameScreen.player.grabber = this;
            // Every fifth frame, 10 damage is dealt and the sound is played.
            if (GameScreen.frameNumber % 5 == 0) {
                GameScreen.player.takeDamage(this, 10, 0);
                GameScreen.playSoundEffect(13);
            }
            break;

        case 8:
        case 10:

            // State 10 does nothing here. State 8 waits for isCharged(4) before stepping.
            if (state == 8) {
                if (!isCharged(4)) {
                    return;
                }
                stepAlongX(5, -1, 2);
                // Puts this actor one depth below the target, so the isInFrontOf depth comparison
                // never ties between them.
                if (owner2 != null && depth == owner2.depth) {
                    setDepth(owner2.depth - 1);
                }
            }

            break;

        case 9:
            if (GameScreen.player.state == 67) {
                GameScreen.player.changeState(2);
            }

            if (stats[5] != 0) {
                setGoal(stats[5], stats[6]);
                if (moveToward(stats[5], stats[6], getReach())) {
                    if (!isClear(3)) {
                        markRemoved();
                    } else {
                        // reset destination...
                        int lb = GameScreen.toFixed(GameScreen.camX - 10 * 12);
                        // 854 is the screen width, so both targets lie 120 pixels outside the
                        // visible area. The right side is used unless the game is over.
                        int rb = GameScreen.toFixed(GameScreen.camX + 854 + 10
                                * 12);
                        stats[5] = (!GameScreen.isGameOver() ? rb : lb);
                        stats[6] = posY;
                    }
                }
            } else {
                int cost = getCost(getReach(), GameScreen.frameDelta);
                if (cost == 1) {
                    markRemoved();
                } else {
                    setGoal(actionNode.fixedX, actionNode.fixedY);
                }
            }
            break;
        default:
            break;
        }
    }

    private void updateDoor() {
        addFlags(0x10);
        if (GameScreen.pointInRect(GameScreen.player.posX,
                GameScreen.player.posY, bounds)
                && !hasMismatchedFlag(GameScreen.player, this)
                && GameScreen.player.canUseDoor()) {

            if (stats[2] > 0 && partner == null) {
                partner = GameScreen.getObject(stats[2]);
            }
            if (target == null) {
                target = GameScreen.getObject(stats[9]);
            }

            // States run 0, then 1 (opening), then 2 (fade and teleport). Leaving the bounds
            // resets to 0 at any point.
            if (state == 0 && !isTimerRunning()) {
                clearFlags(0x10);

                if (GameScreen.isKeyPressed(0x4020)) {
                    GameScreen.setTick(0x4020);

                    state = 1;

                    GameScreen.player.turnTo(stats[7]);

                    if (!GameScreen.player.isCrouched()) {
                        GameScreen.player.changeState(27);
                    } else {
                        GameScreen.player.changeState(8);
                    }
                }

            } else if (state == 1) {

                if (partner != null && partner.getAnimId() != stats[5]) {
                    if (partner.getAnimId() == stats[3]) {
                        partner.setAnimState(stats[4], 1);
                        GameScreen.playSoundEffect(0x25);
                    } else if (partner.getAnimId() == stats[4]) {
                        if (partner.animation.isFinished()) {
                            partner.setAnimState(stats[5], -1);
                        }
                    }
                } else if (GameScreen.player.getAnimId() == stats[6]
                        && GameScreen.player.animation.isFinished() || stats[6] < 0) {
                    // Completed...
                    GameScreen.startFade(4);
                    state = 2;
                } else {
                    GameScreen.player.setAnimState(stats[6], 1);
                }

            } else if (state == 2) {

                if (GameScreen.isFadeDone()) {

                    GameScreen.player.turnTo(stats[8]);
                    GameScreen.player.entryPoint = stats[8];

                    GameScreen.player.posX = (target.getSum(3));
                    GameScreen.player.posY = (target.getMin(3));

                    // The offsets 427 and 240 are half of 854 and 480, which centres the camera on
                    // the player.
                    GameScreen.setCamera((GameScreen.player.posX >> 8) - 427,
                            (GameScreen.player.posY >> 8) - 240);
                    GameScreen.camOffsetX = -427;
                    GameScreen.camOffsetY = -240;
                    if (GameScreen.active != null) {
                        GameScreen.active = null;
                        GameScreen.setCameraBounds(GameScreen.camLimits);
                    }

                    GameScreen.endFade(4);
                }
            }

        } else {
            // Player has moved on...
            state = 0;
        }
    }

    private void updateRecruit() {
        if (GameScreen.pointInRect(GameScreen.player.posX,
                GameScreen.player.posY, bounds)) {
            if (state == 0) {
                GameScreen.player.changeState(27);
                GameScreen.startFade(4);
                state = 1;
            } else if (state == 1) {

                if (GameScreen.isFadeDone()) {

                    if (actionNode == null) {
                        actionNode = findWayPoint(stats[2]);
                    }

                    GameScreen.player.actionNode = actionNode;
                    GameScreen.player.changeState(28);

                    GameScreen.player.posX = (actionNode.fixedX);
                    GameScreen.player.posY = (actionNode.fixedY);

                    GameScreen.setCamera((actionNode.fixedX >> 8) - 427,
                            (actionNode.fixedY >> 8) - 240);
                    GameScreen.camOffsetX = -427;
                    GameScreen.camOffsetY = -240;

                    if (stats[3] != -1 && target == null) {
                        target = GameScreen.getObject(stats[3]);
                    }

                    if (target != null) {
                        if (GameScreen.active != null) {
                            GameScreen.active = null;
                            GameScreen.setCameraBounds(GameScreen.camLimits);
                        }
                        target.setEnabled(false);
                        GameScreen.updateCamera();
                        GameScreen.setCamera(GameScreen.camTargetX,
                                GameScreen.camTargetY);
                        GameScreen.updateCamera();
                    }

                    // This runs again after the target branch. When that branch already cleared
                    // active, it does nothing.
                    if (GameScreen.active != null) {
                        GameScreen.active = null;
                        GameScreen.setCameraBounds(GameScreen.camLimits);
                    }

                    GameScreen.endFade(4);
                }
            }
        } else {
            // Player has moved on...
            state = 0;
        }
    }

    private int getTypeOf() {
        return stats[0];
    }

    private boolean isActive2() {
        return !hasTarget() && state != 0 && state != 3;
    }

    private void updateStatic() {

        if (isDormant() || updateEffect())
            return;

        if (isActive2()) {
            if (processNextAgent()) {
                if (stats[0] <= 0) {
                    setAction2(3);
                }
            }
        }

        switch (state) {
        default:
            break;
        case 0: {
            actionNode = findWayPoint(stats[4]);
            if (actionNode != null) {
                actionNode.markUsed();
                // Lifetime is drawn between 768 and 1280 and passed to getCost each frame.
                int ttl = GameScreen.getRandom(768, 1280);
                stats[2] = ttl; // life-time
                setAction2(2);
            } else {
                setAction2(1);
            }
            break;
        }
        case 2: { // Moving
            if (getCost(stats[2], GameScreen.frameDelta) == 1) {
                destroy(this);
                // This counts toward the owner spawner's stats[5] kill total. destroy runs first
                // so this actor no longer counts as alive in the spawner's scan.
                owner.stats[5]++;
                markRemoved();
            } else {
                final int destX = actionNode.fixedX;
                final int destY = actionNode.fixedY;
                final int dir = getDirection(
                        (destX - posX),
                        (destY - posY));
                // The action is re-applied only when the facing direction changes.
                if (stats[1] != dir) {
                    stats[1] = dir;
                    setAction2(state);
                }
            }
            break;
        }
        }
    }

    private void updateGenerator() {

        switch (state) {
        case 0:
            setState2(1);
            break;
        case 1: { // Waiting to spawn
            if (stats[3] > 0) {
                // stats[7] counts frames down to the next spawn and is reloaded from stats[8].
                // stats[3] is the number of spawns left.
                if (--stats[7] <= 0) {
                    stats[7] = stats[8];

                    int sx, sy;
                    sx = posX;
                    sy = posY;
                    final int type = stats[0];

                    // Create entity
                    short[] buffer = new short[9];
                    buffer[0] = 14;
                    buffer[1] = -1;
                    buffer[2] = (short) GameScreen.fromFixed(sx);
                    buffer[3] = (short) GameScreen.fromFixed(sy);
                    buffer[4] = 0;
                    buffer[5] = 0;
                    buffer[6] = 20;
                    buffer[7] = (short) type;
                    buffer[8] = (short) (GameScreen.isGameOver() ? -1 : 0);

                    Actor deviant = Actor.create(14, buffer);

                    deviant.owner = this;

                    deviant.addFlags(4);

                    deviant.addFlags(0x400);

                    // assign new entity to list...
                    if (deviant != null && counter < activeObjects.length) {
                        activeObjects[counter] = deviant;
                        counter++;
                    }

                    // pick one of three kinds at random
                    int nextID = GameScreen.getRandom(0, 100);
                    int kind = 0;
                    if (nextID < 33) {
                        kind = stats[9];
                    } else {
                        if (nextID < 66) {
                            kind = stats[10];
                        } else {
                            kind = stats[11];
                        }
                    }

                    deviant.stats[4] = kind;

                    stats[3]--;
                }
            }

            int availForSpawn = 0;
            for (int i = 0; i < counter; i++) {
                Actor a = activeObjects[i];
                if (a == null)
                    continue;
                if (isDead(a))
                    continue;
                availForSpawn++;
            }

            // stats[4] − stats[5] is how many more children must die, and remaining is how many
            // could still die. For example, stats[4] 10, stats[5] 4, stats[3] 2 and 3 alive give 5
            // < 6, so the spawner gives up.
            int remaining = stats[3] + availForSpawn;
            if (!(remaining > 0 && stats[4] - stats[5] <= remaining)) {
                GameScreen.onSpawnerDone();
                setState2(2);
            }

            // The link is fired once and then set to -1. State 2 removes the spawner next update.
            if (stats[5] == stats[4]) {
                if (linkEntity(stats[12], false)) {
                    stats[12] = -1;
                }
                setState2(2);
            }

            break;
        }
        case 2: { // Complete
            markRemoved();
            break;
        }
        default:
            break;
        }
    }

    private boolean isPlatform() {
        return stats[0] == 0;
    }

    private void updateCharge() {

        clearRiderFlags();

        int initY = posY;

        switch (state) {
        case 0: {
            if (isPlatform()) {
                actionNode = findWayPoint(stats[1]);
                if (actionNode != null) {
                    actionNode.markUsed();
                }

                applyStateStats(2);

            } else {

                applyStateStats(3);
                attackMotion = new Sprite2(getCurrentSprite(), screenX, screenY);
                attackMotion.setAnim(7, -1);
            }
            break;
        }
        case 2: {
            getCost(actionNode != null ? actionNode.gScore : 0,
                    GameScreen.frameDelta);

            setState3(0);

            if (!GameScreen.player.isBelowGround()
                    && GameScreen.pointInRect(GameScreen.player.posX,
                            GameScreen.player.posY, bounds3)) {
                GameScreen.player.velX = -1;
                GameScreen.player.stats[28] = -3840;
                GameScreen.playSoundEffect(0x28);
            }

            break;
        }
        case 3: { // Waiting
            screenX = 427;
            screenY = 840;
            syncWorldPos();
            stats[2]--;
            if (stats[2] <= 0) {
                applyStateStats(4);
            }
            break;
        }
        case 4:
        case 5: {
            if (state == 4) {
                GameScreen.player.resetAnim();
                // Clamped to 50..804 so the chosen column stays inside the 854-pixel screen.
                final int offsetX = GameScreen.clamp(
                        GameScreen.player.screenX, 50, 854 - 50);
                final int path = GameScreen.toGridX(offsetX);
                if (checkSpace(40, path, GameScreen.toGridY(450))) {
                    updateRiderFlags();
                }

                stats[2]--;
                if (stats[2] <= 0) {
                    applyStateStats(5);
                    // The column's screen X is stored so state 5 checks and lands on the same
                    // column.
                    stats[3] = GameScreen.toScreenX(path);
                }
            } else {
                final int path = GameScreen.toGridX(stats[3]);
                if (checkSpace(40, path, GameScreen.toGridY(450))) {
                    updateRiderFlags();
                }

                stats[2]--;
                if (stats[2] <= 0) {
                    applyStateStats(6);
                    // With accel -1, the rise per frame grows 5, 6, 7 and so on, so screenY goes
                    // 840, 835, 829, 822 until it is clamped at 420.
                    velY = -5;
                    accel = -1;
                    screenX = stats[3];
                }
            }
            break;
        }
        case 6: {
            if (screenY <= 420) {
                screenY = 420;
                stats[2]--;
                if (stats[2] <= 0) {
                    applyStateStats(7);
                }
            } else {
                setState3(1);
                GameScreen.player.setState3(0);

                // Damage the player on contact
                if (!GameScreen.isEmptyArray(bounds2)
                        && GameScreen.rectsIntersect(bounds2,
                                GameScreen.player.bounds3)) {
                    applyEvent(GameScreen.player, 150,
                            14, 0, 0, -1);
                    Player.applyHit(16);
                }

                screenY += velY;
                velY += accel;
                // The counter is reset every rising frame, so the hold at 420 only starts counting
                // once the top is reached.
                stats[2] = BorderConstants.leftInset;

                if (screenY <= 420) {
                    screenY = 420;
                }
            }
            syncWorldPos();
            break;
        }
        case 7: {
            screenY += 5; // Trickle back into ground...
            syncWorldPos();
            if (screenY >= 840) {
                applyStateStats(3);
            }
            break;
        }
        default:
            break;
        }

        if (isPlatform()
                && GameScreen.pointInRect(GameScreen.player.posX,
                        GameScreen.player.posY, bounds)
                && !GameScreen.player.isBelowGround()) {
            GameScreen.player.target.target = this;
            // 18 * 16 * 16 = 4608, minus how far this actor moved vertically this frame.
            GameScreen.player.stats[30] = 18 * 16 * 16 - (posY - initY);
        }
    }

    private boolean canAct3() {
        return !isStunned2() && !isSpecialOne() && state != 8 && state != 9
                && state != 10 && state != 12 && state != 13 && state != 14
                && state != 21 && state != 25;
    }

    /**
     * Tier 6 and 8 actors pick an owner2 only while it is null and keep it until something clears
     * it. Other actors follow the player, or the player's partner while the player is in state 20.
     */
    private void findTarget() {
        if (isTier6() || isTier8()) {
            if (this.owner2 == null) {
                Actor candidate = null;
                if (!this.isTier8()) {
                    // pick a random free candidate from the pool
                    for (int attempt = 0; counter > 0 && attempt < activeObjects.length; ++attempt) {
                        // The counter > 0 guard keeps this range from becoming (0, -1). After
                        // activeObjects.length misses, candidate stays null and owner2 stays
                        // unset.
                        int index = GameScreen.getRandom(0, counter - 1);
                        Actor other = activeObjects[index];
                        if (other != null && !isDead(other) && other.isActive2() && other.stats[5] == 0) {
                            candidate = other;
                            break;
                        }
                    }
                } else {
                    // pick the nearest free candidate within range
                    int bestDistance = 240;
                    for (int i = 0; i < counter; ++i) {
                        Actor other = activeObjects[i];
                        if (other != null && !isDead(other) && other.isActive2() && other.stats[5] == 0) {
                            int distance = GameScreen.distanceBetween(this, other);
                            if (distance < bestDistance) {
                                bestDistance = distance;
                                candidate = other;
                            }
                        }
                    }
                }

                if (candidate != null) {
                    // Setting stats[5] claims the candidate, so later searches skip it because
                    // they require stats[5] == 0.
                    candidate.stats[5] = 1;
                }

                this.owner2 = candidate;
            }
        } else if (GameScreen.player.state == 20) {
            this.owner2 = GameScreen.player.partner;
        } else {
            this.owner2 = GameScreen.player;
        }

    }

    private boolean canAutoMove() {
        // A tier 2 actor in state 17 or 23 never auto-moves. Every other actor is blocked by tier
        // 3, tier 6 or any listed state.
        return isTier2() && (state == 17 || state == 23) ? false : !isTier3() && !isTier6() &&
                   state != 30 && state != 31 && state != 35 && state != 36 &&
                   state != 19 && state != 29 && state != 26 && state != 32 && state != 22 && state != 53;
    }

    private void loadSprite() {
        if (stats[6] > 0) {
            animator2 = new TrackPlayer();
            animator2.load(TrackPlayer.indexOfTrack(stats[6]));
            animator2.start();
            // Setting -1 makes the load happen once. Only a positive stats[6] triggers it.
            stats[6] = -1;
        }

    }

    /**
     * This needs a non-null owner2, because the proxy is placed on owner2's bounds.
     */
    private void createProxy() {
        if (partner == null) {
            partner = GameScreen.createEffect(posX, posY, 0, 0);
            partner.setAnimState(-1, -1);
            partner.setAnimState(0, -1);
            partner.posX = owner2.getSum(0);
            partner.posY = owner2.getMin(0);
            partner.owner = this;
        }

    }

    private void updateMode() {
        if (!isTier2() && !isTier3() && !isTier6()) {
            isSpecialState();
            // stats[23] is the number of shots left for states 17 and 23. It is 3 for ordinary
            // actors and 1 for tiers 2, 3 and 6.
            stats[23] = 3;
        } else {
            stats[23] = 1;
        }

        stats[24] = stats[25];
    }

    private void updateEnemyAttack() {
        // This moves toward owner2 unless the actor is tier 2 with hitTest(489, 0) true.
        if (!isTier2() || isTier2() && !hitTest(489, 0)) {
            moveToEntity(owner2);
        }

        int angle;
        switch (state) {
            case 16:
                setState3(2);
                if (!GameScreen.isEmptyArray(cache)) {
                    GameScreen.playSoundEffect(43);
                    applyEvent(owner2, getCost(5), 7, 0, 0, 5);
                }
                if (animation.isFinished()) setState(1);
                return;
            case 17:
            case 23:
                // Tier 2 winds up in phase 484 and then steps to 489. Tier 3 and 6 do the same
                // from 365 to 375 before reaching the firing branch.
                if (isTier2() && hitTest(484, 0)) {
                    if (GameScreen.isPaused()) {
                        partner.posX = owner2.getSum(0);
                        partner.posY = owner2.getMin(0);
                    }
                    if (animation.isFinished()) {
                        stepDirection(489, 1, 0);
                        GameScreen.playSoundEffect(45);
                        partner.addFlags(16);
                    }
                } else if (isTier3() && hitTest(365, 0)) {
                    if (GameScreen.player.isAimMode() && GameScreen.player.isAimingAt(this)) {
                        partner.addFlags(16);
                    } else {
                        partner.clearFlags(16);
                    }
                    partner.posX = owner2.getSum(0);
                    partner.posY = owner2.getMin(0);
                    if (animation.isFinished()) {
                        stepDirection(375, 1, 0);
                        // The proxy is removed here and nulled, so createProxy can build a new one
                        // later.
                        partner.markRemoved();
                        partner = null;
                    }
                } else if (isTier6() && hitTest(365, 0)) {
                    if (animation.isFinished()) {
                        stepDirection(375, 1, 0);
                    }
                } else {
                    setState3(2);
                    if (!GameScreen.isEmptyArray(cache)) {
                        applyToUnitsInRange(1);
                        angle = computeDistance();
                        int kind = 5;
                        if (isTier2() && partner != null) {
                            kind = 8;
                            // A tier 2 shot aims from the cache point at the proxy, replacing
                            // computeDistance, and then consumes the proxy.
                            angle = GameScreen.angleBetween(partner.posX - cache[0], partner.posY - cache[1]);
                            partner.markRemoved();
                            partner = null;
                        } else if (isTier3()) {
                            kind = 6;
                        } else if (isTier6()) {
                            kind = 6;
                            if (owner2 != null && owner2.type == 14) {
                                // Flag 32768 makes owner2 immune to the timer drain. Tier 6 drains
                                // 100 per shot and tier 8 drains 3.
                                if ((owner2.flags & 32768) == 0) {
                                    owner2.reduceTimer(100);
                                }
                                if (isDead(owner2)) {
                                    owner2 = null;
                                    kind = 6;
                                }
                            }
                        } else if (isTier8() && owner2 != null && owner2.type == 14) {
                            if ((owner2.flags & 32768) == 0) {
                                owner2.reduceTimer(3);
                            }
                            if (isDead(owner2)) {
                                owner2 = null;
                            }
                        }

                        int startX;
                        // Ability 512 on either this actor or the player adds flag 512 to the
                        // spawned object.
                        if (!hasAbility(512) && !GameScreen.player.hasAbility(512)) {
                            startX = cache[0];
                            int startY = cache[1];
                            int effectType = getEffectiveType();
                            int originX = posX;
                            int originY = posY;
                            GameScreen.createWorldObject(kind, angle, startX, startY, effectType, originX, originY, false, 0, flags);
                        } else {
                            startX = cache[0];
                            int startY = cache[1];
                            int effectType = getEffectiveType();
                            int originX = posX;
                            int originY = posY;
                            GameScreen.createWorldObject(kind, angle, startX, startY, effectType, originX, originY, false, 0, flags | 512);
                        }
                    }

                    if (!isTier2() && animation.isFinished()) {
                        stepDirection(18, 1, 0);
                        // Each finished animation spends one shot. Tier 2 skips this and ends as
                        // soon as its animation is done.
                        stats[23] -= 1;
                    }

                    // State 17 moves on to 18 and state 23 to 25. Other states fall through
                    // unchanged.
                    if (!isTier2() && stats[23] <= 0 || isTier2() && animation.isFinished()) {
                        if (state == 17) {
                            setState(18);
                        } else if (state == 23) {
                            setState(25);
                        }
                    }
                }
                break;
            default:
                break;
            case 26:
            case 29:
                if (isClear(3)) {
                    applyToUnitsInRange(1);
                    setState3(2);
                    if (!GameScreen.isEmptyArray(cache)) {
                        spawnChild(24, owner2.posX, owner2.posY);
                        GameScreen.playSoundEffect(42);
                    }
                }

                if (animation.isFinished()) {
                    // Tier 4 skips the firing states: 29 goes straight to 18 and 26 to 25.
                    // Otherwise 29 leads to 17 and 26 to 23.
                    if (isTier4()) {
                        if (state == 29) {
                            setState(18);
                        } else if (state == 26) {
                            setState(25);
                        }
                    } else if (state == 29) {
                        setState(17);
                    } else if (state == 26) {
                        setState(23);
                    }
                }
                break;
            case 28:
                if (GameScreen.isPaused()) {
                    int cost = getCost(actionNode != null ? actionNode.gScore : 0, GameScreen.frameDelta);
                    if (cost == 4 && actionNode != null && actionNode.startIndex == 8) {
                        partner.stats[3] = 1;
                    }
                    if (partner.stats[1] == 1) {
                        GameScreen.player.setState3(1);
                        setState3(1);
                        if (GameScreen.rectsIntersect(GameScreen.player.bounds2, bounds2)) {
                            partner.attackMotion.setAnim(17, -1);
                            if (partner.auxSprite == null) {
                                partner.auxSprite = new Sprite2(partner.getCurrentSprite(), partner.posX, partner.posY);
                                partner.auxSprite.setAnim(35, -1);
                            }
                            GameScreen.player.target.stats[6] = 1;
                        } else {
                            partner.attackMotion.setAnim(16, -1);
                            partner.auxSprite = null;
                            GameScreen.player.target.stats[6] = 0;
                        }
                    }
                    partner.posX = posX;
                    partner.posY = posY;
                    setState3(1);

                    for (int i = 0; i < GameScreen.frontCount; ++i) {
                        Actor other = GameScreen.frontList[i];
                        if (other.type == 27 && !isDead(other) && !other.isBelowGround()) {
                            other.setState3(0);
                            if (GameScreen.rectsIntersect(bounds2, other.bounds3)) {
                                other.setState(41);
                            }
                        }
                    }
                }

                if (partner.stats[2] == 5) {
                    if (partner.stats[3] == 1) {
                        angle = GameScreen.xToAngle(GameScreen.angleBetween(owner2.posX - posX, owner2.posY - posY));
                        // This rounds to the nearest 30 step. Angle 44 gives 59 / 30 = 1, and 45
                        // gives 2. Angle 345 gives 12, which the % 12 below maps to direction 0.
                        stats[18] = (angle + 15) / 30;
                    }

                    // stats[13] counts down and stats[14] is the reload period. Pattern 5
                    // alternates: the stats[3] == 0 phase lasts 48 ticks and the stats[3] == 1
                    // phase lasts stats[14].
                    if (!GameScreen.isPaused() && --stats[13] <= 0) {
                        if (partner.stats[3] == 1) {
                            partner.stats[3] = 0;
                            stats[13] = 48;
                        } else {
                            partner.stats[3] = 1;
                            stats[13] = stats[14];
                        }
                    }
                } else if (--stats[13] <= 0) {
                    // sweep the direction back and forth within the range of the current pattern
                    switch (partner.stats[2]) {
                        case 0:
                            ++stats[18];
                            break;
                        case 1:
                            if (stats[22] == 1) {
                                --stats[18];
                                if (stats[18] <= 3) {
                                    stats[22] = 0;
                                }
                            } else {
                                ++stats[18];
                                if (stats[18] >= 9) {
                                    stats[22] = 1;
                                }
                            }
                            break;
                        case 2:
                            if (stats[22] == 1) {
                                --stats[18];
                                if (stats[18] <= 9) {
                                    stats[22] = 0;
                                }
                            } else {
                                ++stats[18];
                                if (stats[18] >= 15) {
                                    stats[22] = 1;
                                }
                            }
                            break;
                        case 3:
                            if (stats[22] == 1) {
                                --stats[18];
                                if (stats[18] <= 6) {
                                    stats[22] = 0;
                                }
                            } else {
                                ++stats[18];
                                if (stats[18] >= 12) {
                                    stats[22] = 1;
                                }
                            }
                            break;
                        case 4:
                            if (stats[22] == 1) {
                                --stats[18];
                                if (stats[18] <= 0) {
                                    stats[22] = 0;
                                }
                            } else {
                                ++stats[18];
                                if (stats[18] >= 6) {
                                    stats[22] = 1;
                                }
                            }
                    }

                    stats[13] = stats[14];
                }

                if (stats[1] > 0) {
                    // The direction index must stay in 0..11 for the LookupTables arrays.
                    int direction = stats[18] % 12;
                    setAnimState(145, -1);
                    // Directions 4 through 8 face one way and all the others face the other way.
                    if (direction >= 4 && direction <= 8) {
                        setFacing(true);
                    } else {
                        setFacing(false);
                    }

                    int animId = LookupTables.frameOffsets[direction];
                    // While stats[3] is 0, the frame id comes from frameDurations instead of
                    // frameOffsets.
                    if (partner.stats[3] == 0) {
                        animId = LookupTables.frameDurations[direction];
                    }

                    // The animation is reset only when the id changes, so a steady direction does
                    // not restart it every tick.
                    if (partner.getAnimId() != animId) {
                        partner.setAnimState(animId, -1);
                        partner.setFacing(hasAbility(1));
                    }
                }
        }

    }

    private boolean isPinnedToPlayer() {
        return state == 35 || state == 36;
    }

    private void syncToCaster() {
        if (state == 35 || state == 36) {
            moveTowardTarget(80);
        }

        // The position is pinned to the player's bounds each call. age is set one above the
        // player's age.
        GameScreen.player.setState3(1);
        posX = GameScreen.player.getSum(1);
        posY = GameScreen.player.bounds2[1];
        age = GameScreen.player.age + 1;
    }

    private boolean turnAtObstacle() {
        if (!hasAbility(512)) {
            return false;
        } else {
            // Tiles are 40 pixels square.
            int tileX = GameScreen.fromFixed(posX) / 40;
            int tileY = GameScreen.fromFixed(posY) / 40;

            // check the right, lower and left neighbour tiles
            for(int dir = 0; dir <= 6; dir += 2) {

                if (dir == 0) {
                    continue;
                }

                int col = tileX;
                int row = tileY;

                if (dir == 2) {
                    col = tileX + 1;
                } else if (dir == 4) {
                    row = tileY + 1;
                } else if (dir == 6) {
                    col = tileX - 1;
                }

                int tile = GameScreen.getTile(col, row);
                if (tile != 12 && tile != 13 && tile != 17 && tile != 18 && tile != 19 && tile != 20 && tile != 21) {

                    if (dir == 2) {
                        // With the 8-bit fixed point used by posX >> 8 elsewhere, 3072 is 12
                        // pixels and 6144 is 24.
                        velX = 3072;                    
                        velY = 6144;                    
                        stats[10] = 6;
                    } else if (dir == 4) {
                        velY = 6144;
                    } else if (dir == 6) {
                        velX = -3072;
                        velY = 6144;
                        stats[10] = 2;
                    }

                    return true;
                }
            }

            return false;
        }
    }

    private void updateMovement() {
        velX = 0;
        // A fixed upward push is applied every tick before anything else. States 54 and 55 get
        // only this.
        velY = -4608;
        applyVelocity();
        if (state == 54 || state == 55) {
            return;
        }

        GridNode waypoint = findWayPoint(stats[20]);
        if (waypoint != null) {
            int targetX = GameScreen.fromFixed(waypoint.fixedX);
            int targetY = GameScreen.fromFixed(waypoint.fixedY);
            int speed = GameScreen.fromFixed(1536);
            resetAnim();
            boolean arrived = false;
            if (screenX == targetX && screenY == targetY) {
                arrived = true;
            } else {
                int angle = GameScreen.angleBetween(targetX - screenX, targetY - screenY);
                // The table results are scaled by 256, and the >> 8 removes that scale.
                velX = speed * GameScreen.cos(angle) >> 8;
                velY = speed * GameScreen.sin(angle) >> 8;
                screenX += velX;
                screenY += velY;
                syncWorldPos();
                if (GameScreen.absInt(velX) > GameScreen.absInt(velY) && GameScreen.absInt(screenX - targetX) <= GameScreen.absInt(velX) || GameScreen.absInt(velX) <= GameScreen.absInt(velY) && GameScreen.absInt(screenY - targetY) <= GameScreen.absInt(velY)) {
                    screenX = targetX;
                    screenY = targetY;
                    syncWorldPos();
                    arrived = true;
                }
                velX = 0;
                velY = 0;
            }

            if (arrived) {
                // -1 in stats[20] means there is no waypoint, so the next tick takes the
                // free-movement branch.
                stats[20] = -1;
            }
        } else {
            boolean canMove = true;

            // The first live type 27 actor or the player in frontList that overlaps this one
            // blocks it.
            for(int i = 0; i < GameScreen.frontCount; ++i) {
                Actor other = GameScreen.frontList[i];
                if (other.type == 27 && !isDead(other) && other.uid != uid) {
                    if (!overlapsRect(other, 0)) {
                        canMove = true;
                    } else {
                        canMove = false;
                        break;
                    }
                } else if (other == GameScreen.player) {
                    if (!overlapsRect(other, 0)) {
                        canMove = true;
                    } else {
                        canMove = false;
                        break;
                    }

                    (new StringBuffer()).append("bCanMove ----------------------------------------------------- ").append(canMove);
                }
            }

            if (canMove) {
                resetAnim();
                owner2.resetAnim();
                // A 25-pixel horizontal margin and a 50-pixel vertical margin inside the 854 × 480
                // screen push the actor back with acceleration 768.
                if (screenX - 25 <= 0) {
                    accelX = 768;
                } else if (screenX + 25 >= 854) {
                    accelX = -768;
                }

                if (screenY - 50 <= 0) {
                    accel = 768;
                } else if (screenY + 50 >= 480) {
                    accel = -768;
                }

                int laneY;
                // The lane flips every 150 frames between y 120 and y 360. This overrides the
                // vertical push set just above.
                if (GameScreen.frameNumber % 300 < 150) {
                    laneY = 120;
                } else {
                    laneY = 360;
                }

                if (screenY < laneY) {
                    accel = 768;
                } else if (screenY > laneY) {
                    accel = -768;
                } else {
                    accel = 0;
                }
            }
        }

        if (hasOverlay()) {
            moveTowardTarget(137);
            // stats[26] is the overlay lifetime. At zero, the order is issued and then both the
            // target and this actor are removed.
            --stats[26];
            if (stats[26] <= 0) {
                issueOrder(posX, posY, -1, false, true, false, 1);
                target.owner = null;
                target.markRemoved();
                target = null;
                markRemoved();
                detachTarget();
                return;
            }
        }
        // posX >> 8 converts fixed point to pixels for the tile lookup.
        int tile = GameScreen.getTileAtPixel(posX >> 8, posY >> 8);
        if (tile == 15) {
            if (target.attackMotion != null && target.attackMotion.getAnim() == 5) {
                target.attackMotion.setAnim(11, -1);
            }

            // stats[27] counts consecutive ticks on tile 15. Because of the post-increment,
            // removal happens on the 17th tick. Leaving the tile resets the count to 0.
            int sinkTicks = stats[27];
            stats[27] = sinkTicks + 1;
            if (sinkTicks >= 16) {
                Actor splash = GameScreen.createEffect(posX, posY, 33, 12);
                int animId = splash.getAnimId();
                splash.setAnimState(-1, -1);
                splash.setAnimState(animId, 1);
                target.owner = null;
                target.markRemoved();
                target = null;
                markRemoved();
                return;
            }
        } else {
            stats[27] = 0;
            if (target != null && target.attackMotion != null) {
                target.attackMotion.setAnim(5, -1);
            }
        }
    }

    private void updateEnemy() {
        if (!this.isDormant()) {
            if (!this.updateEffect()) {
                // findTarget runs twice in one frame when both conditions hold.
                if (this.owner2 == null || this.owner2.type != 27) {
                    this.findTarget();
                }

                if (this.isStunned2()) {
                    this.findTarget();
                }

                this.clearRiderFlags();
                if (this.stats[1] <= 0) {
                    if (!this.isRanged()) {
                        if (this.isSpecialTwo()) {
                            this.setState(55);
                        } else {
                            this.setState(44);
                        }
                    }

                    if (GameScreen.isTurnActive()
                            && isHostile(GameScreen.player, this)
                            && this.state == 50) {
                        this.setState3(0);
                        GameScreen.player.setState3(1);
                        if (GameScreen.rectsIntersect(GameScreen.player.bounds2, this.bounds3)) {
                            this.setState(41);
                        }
                    }
                } else {
                    if (this.isMovingSafely()) {
                        if (GameScreen.isTurnActive()
                                && isHostile(GameScreen.player, this)
                                && !this.isSpecialOne()
                                && !this.isSpecialTwo()
                                && !this.isPinnedToPlayer() && !this.isRanged()) {
                            this.setState3(0);
                            GameScreen.player.setState3(1);
                            if (GameScreen.rectsIntersect(GameScreen.player.bounds2, this.bounds3)) {
                                this.setState(41);
                            }
                        } else if (this.processNextAgent() && this.stats[1] <= 0 && !this.isRanged()) {
                            if (this.turnAtObstacle()) {
                                this.setState(45);
                            } else {
                                this.setState(44);
                            }
                        }
                    }

                    if (!this.isRanged() && this.isStunned2()
                            && (this.isStageIdle() || this.isStageWalk() || this.isStageDown() || this.isStageFlee())
                            && this.state != 19) {
                        // Start index 12 makes the actor turn toward the waypoint in state 19
                        // until getCost returns 1, after which the path index is cleared.
                        GridNode waypoint = Actor.findWayPoint(this.stats[20]);
                        if (waypoint != null && waypoint.startIndex == 12) {
                            this.actionNode = waypoint;
                            if (this.actionNode != null) {
                                this.actionNode.computeFScore();
                            }

                            this.setState(19);
                        }
                    }

                    if (!this.isRanged() && this.isStunned2()
                            && (this.isStageIdle() || this.isStageWalk() || this.isStageDown() || this.isStageFlee())
                            && !this.isSpecialState() && this.state != 20) {
                        GridNode waypoint = Actor.findWayPoint(this.stats[20]);
                        // Start index 0 sends the actor to the waypoint in state 20, which falls
                        // back to 1 as soon as the waypoint's start index differs.
                        if (waypoint != null && waypoint.startIndex == 0) {
                            this.setState(20);
                        }
                    }

                    boolean leaveWaypoint = false;
                    if (this.isSpecialState() && !this.canAct(this.updateCurrentTile())) {
                        // Setting stats[20] to -1 drops the current path before returning to state
                        // 1.
                        this.stats[20] = -1;
                        this.setState(1);
                    } else if (this.isSpecialState() && this.isStunned2()) {
                        int tile = this.updateCurrentTile();
                        int angle = GameScreen.angleBetween(GameScreen.player.posX - this.posX, GameScreen.player.posY - this.posY);
                        // the tile kind decides which half of the compass the player has to be in
                        leaveWaypoint = this.isSwimmerType(tile) && angle >= AngleConstants.angle90 && angle <= AngleConstants.angle270
                                || this.isSpecialKind(tile) && (angle >= AngleConstants.angle0 && angle <= AngleConstants.angle90
                                        || angle >= AngleConstants.angle270 && angle < AngleConstants.angle360)
                                || this.isGroundType(tile) && angle >= AngleConstants.angle180 && angle <= AngleConstants.angle360
                                || this.isWalkerType(tile) && angle >= AngleConstants.angle0 && angle <= AngleConstants.angle180;
                    }

                    if (leaveWaypoint) {
                        this.stats[20] = -1;
                        this.setState(1);
                    }
                }

                if (!this.isTimerRunning() && this.isStunned2()
                        && !this.isTier6() && !this.isTier8()) {
                    this.setMusicState(0);
                }

                switch (this.state) {
                case 0: {
                    if (!this.isStageStunned()) {
                        this.loadSprite();
                    }

                    // Slots 33 and 34 are reset to -1 on every pass through state 0.
                    for (int slot = 33; slot <= 34; ++slot) {
                        this.stats[slot] = -1;
                    }

                    this.updateMode();
                    if (!this.isTimerRunning() && !GameScreen.isTurnActive()) {
                        this.setMusicState(0);
                    } else {
                        this.setMusicState(1);
                    }

                    if (this.isSpecialOne()) {
                        this.partner = GameScreen.getObject(this.stats[18]);
                        this.partner.posX = this.posX;
                        this.partner.posY = this.posY;
                        this.partner.state = 1;
                        this.partner.owner = this;
                        this.partner.owner2 = this.owner2;
                        this.setState(27);
                        if (GameScreen.isTurnActive()) {
                            this.partner.setAnimState(18, -1);
                            this.partner.attackMotion = new Sprite2(this.partner.getCurrentSprite(), this.partner.posX, this.partner.posY);
                            if (this.partner.stats[1] == 1) {
                                this.partner.attackMotion.setAnim(16, -1);
                            } else {
                                this.partner.attackMotion.setAnim(14, -1);
                            }

                            // Without a waypoint for stats[20], the partner gets the same setup as
                            // outside a turn (animation state 20 and motion 11), plus stats[3] =
                            // 1.
                            this.actionNode = Actor.findWayPoint(this.stats[20]);
                            if (this.actionNode != null) {
                                this.actionNode.computeFScore();
                            } else {
                                this.partner.stats[3] = 1;
                                this.partner.setAnimState(20, -1);
                                this.partner.attackMotion.setAnim(11, -1);
                            }

                            GameScreen.playSoundEffect(40);
                        } else {
                            this.partner.setAnimState(20, -1);
                            this.partner.attackMotion = new Sprite2(this.partner.getCurrentSprite(), this.partner.posX, this.partner.posY);
                            this.partner.attackMotion.setAnim(11, -1);
                        }
                    } else if (this.isSpecialTwo()) {
                        this.target = GameScreen.getObject(this.stats[18]);
                        this.target.posX = this.posX;
                        this.target.posY = this.posY;
                        this.target.owner = this;
                        // The carried target sits one depth step behind this actor and in mode 1.
                        // State 55 releases it one step in front, in mode 3.
                        this.target.setDepth(this.depth - 1);
                        this.setState(51);
                        this.target.setFlightState(1);
                        GameScreen.playSoundEffect(40);
                    } else {
                        GridNode waypoint = Actor.findWayPoint(this.stats[20]);
                        if (waypoint != null && waypoint.startIndex == 9) {
                            this.setState(21);
                        } else if (!this.isStageAttack() && !this.isStageHurt()) {
                            if (this.isStageDown() || this.isStageFlee() || this.isStageStunned()) {
                                this.setState(2);
                            } else {
                                this.setState(1);
                            }
                        } else {
                            this.setState(4);
                        }
                    }
                    break;
                }
                case 1:
                case 2:
                    if (this.canEngage()) {
                        if (this.isStunned2()) {
                            this.setState(17);
                        } else {
                            this.setState(12);
                        }
                    } else if (this.acquireTarget()) {
                        this.setState(8);
                    } else if (!this.isStageStunned() || GameScreen.player.busy || GameScreen.player.isAttacking()) {
                        if (this.isStageAttack() || this.isStageHurt()) {
                            this.setState(4);
                        } else if (this.hasMultipleFlags()
                                && --this.stats[13] <= 0) {
                            // stats[13] counts frames down to the next turn and is reloaded from
                            // stats[14], so stats[14] sets the turn period.
                            this.stats[13] = this.stats[14];
                            // Scans at most 8 directions, starting after stats[10] and wrapping
                            // from 7 to 0, and takes the first whose bit is set in the mask
                            // stats[11]. The current direction is tried last. With stats[10] = 7
                            // and mask 85 (bits 0, 2, 4, 6) it picks 0. If none of the low 8 bits
                            // is set, the direction stays as it is.
                            int direction = (this.stats[10] + 1) % 8;

                            for (int i = 0; i < 8; ++i) {
                                if ((1 << direction & this.stats[11]) != 0) {
                                    this.stats[10] = direction;
                                    this.setState(this.state);
                                    break;
                                }

                                ++direction;
                                direction %= 8;
                            }
                        }
                    } else {
                        int distance = GameScreen.distanceBetween(this, this.owner2);
                        // Wakes when owner2 is within 160, or within 240 while the timer runs.
                        if (distance <= 160 || this.isTimerRunning() && distance <= 240) {
                            this.stats[15] = 1;
                            this.loadSprite();
                        }
                    }
                    break;
                case 3:
                    this.moveToEntity(this.owner2);
                    this.moveTo(this.owner2.posX, this.owner2.posY, this.getAttackMask());
                    if (GameScreen.distanceBetween(this, this.owner2) <= 320
                            && this.isClear(1)) {
                        this.setState(17);
                    }

                    if (!this.canEngage()) {
                        this.setState(1);
                    }
                    break;
                case 4:
                case 6:
                    if (this.canEngage()) {
                        if (this.isStunned2()) {
                            this.setState(17);
                        } else {
                            this.setState(12);
                        }
                    } else if (this.state != 4 || !this.acquireTarget()) {
                        // State 4 walks the path in stats[20] and state 6 the path in stats[21]. A
                        // negative index means there is no path, so nextNode stays null and the
                        // actor does not move.
                        if ((this.state == 4 ? this.stats[20] : this.stats[21]) >= 0
                                && this.nextNode == null) {
                            if (this.state == 4) {
                                this.nextNode = Actor.findWayPoint(this.stats[20]);
                            } else {
                                this.nextNode = Actor.findWayPoint(this.stats[21]);
                            }

                            // stats[26] takes the node's limit here, and states 5 and 7 count it
                            // down as the wait at that node.
                            if (this.nextNode != null) {
                                this.stats[26] = this.nextNode.limit;
                            }
                        }

                        if (this.nextNode != null) {
                            this.updateFacing(this.nextNode.fixedX, this.nextNode.fixedY);
                            if (this.moveTo(this.nextNode.fixedX, this.nextNode.fixedY, this.getAttackMask())) {
                                // stats[22] picks which link is followed. At 0 the actor follows
                                // gridX; when a node has no gridX it switches to gridY and sets
                                // stats[22] to 1. At 1 it follows gridY and switches back to 0
                                // when only gridX is left. A node with neither link leaves the
                                // path index unchanged.
                                if (this.stats[22] == 0) {
                                    if (this.nextNode.gridX >= 0) {
                                        if (this.state == 4) {
                                            this.stats[20] = this.nextNode.gridX;
                                        } else {
                                            this.stats[21] = this.nextNode.gridX;
                                        }
                                    } else if (this.nextNode.gridY >= 0) {
                                        this.stats[22] = 1;
                                        if (this.state == 4) {
                                            this.stats[20] = this.nextNode.gridY;
                                        } else {
                                            this.stats[21] = this.nextNode.gridY;
                                        }
                                    }
                                } else if (this.nextNode.gridY >= 0) {
                                    if (this.state == 4) {
                                        this.stats[20] = this.nextNode.gridY;
                                    } else {
                                        this.stats[21] = this.nextNode.gridY;
                                    }
                                } else if (this.nextNode.gridX >= 0) {
                                    this.stats[22] = 0;
                                    if (this.state == 4) {
                                        this.stats[20] = this.nextNode.gridX;
                                    } else {
                                        this.stats[21] = this.nextNode.gridX;
                                    }
                                }

                                if (this.nextNode.hScore != -1) {
                                    this.stats[10] = this.nextNode.hScore;
                                }

                                // Clearing nextNode makes the next pass through state 4 or 6 fetch
                                // the waypoint the index now points at.
                                this.nextNode = null;
                                if (this.state == 4) {
                                    this.setState(5);
                                } else {
                                    this.setState(7);
                                }
                            }
                        }
                    } else {
                        this.setState(8);
                    }
                    break;
                case 5:
                case 7:
                    if (this.canEngage()) {
                        if (this.isStunned2()) {
                            this.setState(17);
                        } else {
                            this.setState(12);
                        }
                    } else if (this.state != 5 || !this.acquireTarget()) {
                        // States 5 and 7 wait at a node until stats[26] runs out. State 5 then
                        // resumes path stats[20] in state 4. State 7 resumes stats[21] in state 6
                        // while stats[22] is 0, and goes to 15 otherwise.
                        --this.stats[26];
                        if (this.stats[26] <= 0) {
                            if (this.state == 5) {
                                this.setState(4);
                            } else if (this.stats[22] == 0) {
                                this.setState(6);
                            } else {
                                this.setState(15);
                            }
                        }
                    } else {
                        this.setState(8);
                    }
                    break;
                case 8:
                    if (this.canEngage()) {
                        if (this.isStunned2()) {
                            this.setState(17);
                        } else {
                            this.setState(12);
                        }
                    } else {
                        this.moveTowardTarget(82);
                        this.moveToEntity(this.owner2);
                        --this.stats[26];
                        if (this.stats[26] <= 0) {
                            if (this.stats[30] == 49 && this.stats[32] == 3 && this.linkEntity(this.stats[17], false)) {
                                this.stats[17] = -1;
                            }

                            // Saves the current position as the point that state 11 later walks
                            // back to.
                            this.stats[3] = this.posX;
                            this.stats[4] = this.posY;
                            GridNode waypoint = Actor.findWayPoint(this.stats[21]);
                            if (waypoint != null && waypoint.startIndex == 1) {
                                this.owner2 = null;
                                this.stats[11] = 85;
                                this.stats[27] = 2;
                                this.stats[13] = 0;
                                this.stats[26] = this.stats[14];
                                this.setState(14);
                                this.stats[22] = 0;
                                this.nextNode = null;
                            } else {
                                this.setState(9);
                            }
                        }
                    }
                    break;
                case 9:
                    if (this.canEngage()) {
                        if (this.isStunned2()) {
                            this.setState(17);
                        } else {
                            this.setState(12);
                        }
                    } else {
                        this.moveTowardTarget(82);
                        this.moveToEntity(this.owner2);
                        this.moveTo(this.owner2.posX, this.owner2.posY, this.getAttackMask());
                        // Within 40 of owner2, the actor stops following and drops both owner2 and
                        // its target.
                        if (GameScreen.distanceBetween(this, this.owner2) <= 40) {
                            this.setState(10);
                            this.owner2 = null;
                            this.clearTarget();
                        }
                    }
                    break;
                case 10:
                    if (this.canEngage()) {
                        if (this.isStunned2()) {
                            this.setState(17);
                        } else {
                            this.setState(12);
                        }
                    } else if (this.isCharged(129)) {
                        // State 10 plays 129, then 130 while stats[26] counts down, then 131.
                        // After that the actor resumes patrol or walks back to the saved point in
                        // state 11.
                        this.stepDirection(130, -1, 2);
                    } else if (this.getAnimId() == 130) {
                        this.moveTowardTarget(82);
                        --this.stats[26];
                        if (this.stats[26] <= 0) {
                            this.stepDirection(131, 1, 2);
                        }
                    } else if (this.isCharged(131)) {
                        this.stats[11] = 85;
                        if (this.hasMultipleFlags()) {
                            this.setState(13);
                            this.stats[27] = 2;
                            this.stats[13] = 0;
                            this.stats[26] = this.stats[14];
                        } else if (!this.isStageAttack() && !this.isStageHurt()) {
                            this.setState(11);
                        } else {
                            this.setState(4);
                        }
                    }
                    break;
                case 11:
                    if (this.canEngage()) {
                        if (this.isStunned2()) {
                            this.setState(17);
                        } else {
                            this.setState(12);
                        }
                    } else {
                        this.updateFacing(this.stats[3], this.stats[4]);
                        if (this.moveTo(this.stats[3], this.stats[4], this.getAttackMask())) {
                            if (this.isStageAttack() || this.isStageHurt()) {
                                this.setState(4);
                            } else {
                                this.setState(1);
                            }
                        }
                    }
                    break;
                case 12:
                    this.moveTowardTarget(80);
                    this.moveToEntity(this.owner2);
                    // stats[27] is a frame delay before the engage decision.
                    --this.stats[27];
                    if (this.stats[27] <= 0) {
                        if (this.canEngage()) {
                            this.setMusicState(1);
                            applyToUnitsInRange(1);
                            if (isHostile(this.owner2, this) && this.overlapsRect(this.owner2, 1)) {
                                this.setState(16);
                            } else {
                                this.setState(17);
                            }
                        } else {
                            this.setState(0);
                        }
                    }
                    break;
                case 13:
                case 14:
                    if (this.canEngage()) {
                        if (this.isStunned2()) {
                            this.setState(17);
                        } else {
                            this.setState(12);
                        }
                    } else {
                        this.moveTowardTarget(82);
                        --this.stats[26];
                        if (this.stats[26] <= 0) {
                            GridNode waypoint = Actor.findWayPoint(this.stats[21]);
                            if (waypoint != null && waypoint.startIndex == 1) {
                                this.stats[3] = this.posX;
                                this.stats[4] = this.posY;
                                this.setState(6);
                                this.stats[22] = 0;
                                this.nextNode = null;
                            } else if (this.state == 14) {
                                this.setState(6);
                            } else if (this.phase == 10) {
                                this.setState(15);
                            } else {
                                this.setState(1);
                            }
                        }
                    }
                    break;
                case 15:
                    if (this.canEngage()) {
                        if (this.isStunned2()) {
                            this.setState(17);
                        } else {
                            this.setState(12);
                        }
                    } else if (this.animation.isFinished()) {
                        if (this.isStageAttack() || this.isStageHurt()) {
                            this.setState(4);
                        } else {
                            this.setState(11);
                        }
                    }
                    break;
                case 16:
                case 17:
                case 29:
                    this.updateEnemyAttack();
                    if (!this.isTier6() && !this.isTier8()) {
                        if (hasMismatchedFlag(this.owner2, this)) {
                            this.setMusicState(0);
                            this.setState(0);
                        } else if (!GameScreen.isTurnActive() && isHostile(this.owner2, this)
                                && this.overlapsRect(this.owner2, 1)) {
                            this.setState(16);
                        } else {
                            int distance = GameScreen.distanceBetween(this, this.owner2);
                            if (this.isTier3() && isHostile(this.owner2, this)
                                    && distance < 320) {
                                this.stats[16] = 0;
                                this.setState(1);
                            }

                            // Beyond 320, or without a clear line, the actor chases in state 3,
                            // which hands back to 17 at the same 320 limit.
                            if (distance > 320 || !this.isClear(1)) {
                                if (!this.isStageIdle() && !this.isStageAttack() && !this.isStageDown()) {
                                    this.setState(3);
                                } else if (!this.isStunned2()) {
                                    this.setState(1);
                                }
                            }
                        }
                    }
                    break;
                case 18:
                case 25:
                    if (this.isTier2()) {
                        if (this.animation.isFinished()) {
                            if (this.state == 18) {
                                this.setState(17);
                            } else if (this.state == 25) {
                                this.setState(23);
                            }
                        }
                    } else {
                        --this.stats[24];
                        if (this.stats[24] <= 0) {
                            this.updateMode();
                            if (this.stats[16] == 1) {
                                // A roll below 20, or below 30 while the player is attacking,
                                // sends the actor to 29 or 26 instead of 17 or 24.
                                int roll = GameScreen.getRandom(0, 100);
                                int chance = !GameScreen.player.isAttacking() ? 20 : 30;
                                if (roll < chance) {
                                    if (this.state == 18) {
                                        this.setState(29);
                                    } else if (this.state == 25) {
                                        this.setState(26);
                                    }
                                } else if (this.state == 18) {
                                    this.setState(17);
                                } else if (this.state == 25) {
                                    this.setState(24);
                                }
                            } else if (this.isTier4()) {
                                if (this.state == 18) {
                                    this.setState(29);
                                } else if (this.state == 25) {
                                    this.setState(26);
                                }
                            } else if (this.state == 18) {
                                this.setState(17);
                            } else if (this.state == 25) {
                                this.setState(24);
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.actionNode != null) {
                        this.updateFacing(this.actionNode.fixedX, this.actionNode.fixedY);
                    }

                    if (this.getCost(this.getAttackMask(), GameScreen.frameDelta) == 1) {
                        this.setState(1);
                        this.stats[20] = -1;
                    }
                    break;
                case 20: {
                    GridNode waypoint = Actor.findWayPoint(this.stats[20]);
                    if (waypoint == null || waypoint.startIndex != 0) {
                        this.setState(1);
                    } else {
                        this.updateFacing(waypoint.fixedX, waypoint.fixedY);
                        if (this.moveTo(waypoint.fixedX, waypoint.fixedY, this.getAttackMask())) {
                            this.setState(21);
                        }
                    }
                    break;
                }
                case 21:
                    if (this.canEngage()) {
                        this.setState(23);
                    }
                    break;
                case 22:
                case 32:
                    this.moveToEntity(this.owner2);
                    if (this.animation.isFinished()) {
                        if (this.isSpecialState()) {
                            this.setState(21);
                        } else {
                            this.setState(1);
                        }

                        if (this.isStageStunned()) {
                            this.stats[15] = 1;
                            this.loadSprite();
                        }
                    }
                    break;
                case 23:
                case 26:
                    this.updateEnemyAttack();
                    if (hasMismatchedFlag(this.owner2, this)) {
                        this.setMusicState(0);
                        this.setState(0);
                    } else if (!this.isClear(1) && !this.isStunned2()) {
                        this.setState(21);
                    }
                    break;
                case 24:
                    --this.stats[27];
                    if (this.stats[27] <= 0) {
                        this.setState(23);
                    }
                    break;
                case 27:
                    this.setState(28);
                    // From here stats[18] no longer holds the partner id that state 0 read; the
                    // partner is still reachable through the partner field. partner.stats[2] maps
                    // as 0→0, 1→3, 2→9, 3→6, 4→0, and 5→0 (or stats[10] during an active turn).
                    // Any other value leaves stats[18] unchanged.
                    switch (this.partner.stats[2]) {
                    case 0:
                        this.stats[18] = 0;
                        break;
                    case 1:
                        this.stats[18] = 3;
                        break;
                    case 2:
                        this.stats[18] = 9;
                        break;
                    case 3:
                        this.stats[18] = 6;
                        break;
                    case 4:
                        this.stats[18] = 0;
                        break;
                    case 5:
                        this.stats[18] = 0;
                        if (GameScreen.isTurnActive()) {
                            this.stats[18] = this.stats[10];
                        }
                        break;
                    default:
                        break;
                    }

                    this.stats[13] = this.stats[14];
                    break;
                case 28:
                    this.updateEnemyAttack();
                    break;
                case 30:
                    this.moveTowardTarget(80);
                    this.setState3(2);
                    if (!GameScreen.isEmptyArray(this.cache) && this.partner != null) {
                        Actor linked = this.partner;
                        if (linked.getAnimId() == 5) {
                            // Animations 5 and 6 get mirrored offsets, with the same Y offsets and
                            // negated X offsets.
                            linked.stats[10] = linked.posX - 30720;
                            linked.stats[11] = linked.posY + 61440;
                            linked.stats[8] = linked.posX - 15360;
                            linked.stats[9] = linked.posY + 3840;
                            linked.setAnimState(7, 1);
                        } else if (linked.getAnimId() == 6) {
                            linked.stats[10] = linked.posX + 30720;
                            linked.stats[11] = linked.posY + 61440;
                            linked.stats[8] = linked.posX + 15360;
                            linked.stats[9] = linked.posY + 3840;
                            linked.setAnimState(8, 1);
                        } else {
                            StringBuffer message = new StringBuffer();
                            message.append("Do not suport this anim ai. uid = ");
                            message.append(linked.uid);
                            message.append(" anim: ");
                            message.append(linked.getAnimId());
                        }

                        this.partner = null;
                    }

                    if (this.animation.isFinished()) {
                        this.setState(1);
                    }
                    break;
                case 31:
                    if (this.moveWithCollision()) {
                        this.velX = 0;
                        this.velY = 0;
                    }

                    if (this.animation.isFinished()) {
                        this.setState(29);
                    }
                    break;
                case 33:
                    if (this.checkAlignment(768)) {
                        this.setState(1);
                    }
                    break;
                case 34:
                    --this.stats[26];
                    if (this.stats[26] <= 0) {
                        this.setState(1);
                    }
                    break;
                case 35:
                    this.syncToCaster();
                    if (this.animation.isFinished()) {
                        this.setState(36);
                    }
                    break;
                case 36:
                    this.syncToCaster();
                    if (this.animation.isFinished()) {
                        this.setState(37);
                        this.issueOrder(this.posX, this.posY, -1, false, true, false, 23);
                    }
                    break;
                case 37:
                    this.syncToCaster();
                    if (this.animation.isFinished()) {
                        this.markRemoved();
                    }
                    break;
                case 38:
                case 39:
                case 42:
                case 44:
                case 47:
                case 48:
                    // A linked object of type 38 takes this actor's position and this actor is
                    // removed. Otherwise the link is attempted, and stats[17] is cleared once it
                    // succeeds.
                    if (this.stats[17] >= 0) {
                        Actor linked = GameScreen.getObject(this.stats[17]);
                        if (linked != null && linked.type == 38) {
                            this.markRemoved();
                            linked.posX = this.posX;
                            linked.posY = this.posY;
                        } else if (this.linkEntity(this.stats[17], true)) {
                            this.stats[17] = -1;
                        }
                    }

                    if (this.animation.isFinished()) {
                        if (this.isStageStunned()) {
                            this.markRemoved();
                        } else if (this.isSpecialTwo()) {
                            if (!this.isClear(3)) {
                                this.markRemoved();
                            }
                        } else if (!this.hasAbility(128)) {
                            this.markRemoved();
                        } else if (this.owner2 != null && this.depth == this.owner2.depth) {
                            this.setDepth(this.owner2.depth - 3);
                        }
                    }
                    break;
                case 40:
                case 41:
                case 43:
                case 49:
                    if (this.checkAlignment(512)) {
                        // Assigns the state directly instead of calling setState, so nothing
                        // setState does runs for this change.
                        this.state = 44;
                    }
                    break;
                case 45:
                    if (this.animation.isFinished()) {
                        this.setState(46);
                    }
                    break;
                case 46: {
                    this.applyVelocity();
                    boolean stoppedX = false;
                    boolean stoppedY = false;
                    if (this.velX != 0) {
                        // Each frame the velocity moves 512 toward zero. From 2048 it goes 1536,
                        // 1024, 512, and the axis counts as stopped at 512. An axis already at
                        // zero counts as stopped.
                        this.velX += this.velX < 0 ? 512 : -512;
                        if (GameScreen.absInt(this.velX) > 512) {
                            stoppedX = false;
                        } else {
                            stoppedX = true;
                        }
                    } else {
                        stoppedX = true;
                    }

                    if (this.velY != 0) {
                        this.velY += this.velY < 0 ? 512 : -512;
                        if (GameScreen.absInt(this.velY) > 512) {
                            stoppedY = false;
                        } else {
                            stoppedY = true;
                        }
                    } else {
                        stoppedY = true;
                    }

                    // State 47 starts only once both axes count as stopped in the same frame.
                    if (stoppedX && stoppedY) {
                        this.setState(47);
                    }
                    break;
                }
                case 50:
                    if (this.hitTest(46, 1)) {
                        // Sound 38 repeats only on every 10th frame.
                        if (GameScreen.frameNumber % 10 == 0) {
                            GameScreen.playSoundEffect(38);
                        }

                        if (this.moveWithCollision()) {
                            this.velX = 0;
                            this.velY = 0;
                        }

                        if (this.velX == 0 && this.velY == 0) {
                            // When movement is blocked, velocity is reseeded to 2304 on both axes.
                            // It is positive when GameScreen.isGameOver() is true and negative
                            // otherwise, so the new heading is always diagonal.
                            this.velX = 2304 * (GameScreen.isGameOver() ? 1 : -1);
                            this.velY = 2304 * (GameScreen.isGameOver() ? 1 : -1);
                        }

                        this.setSlot(this.getDirection(this.velX, this.velY));
                        this.setState(this.state);
                        --this.stats[26];
                        if (this.stats[26] <= 0) {
                            this.stepDirection(49, 1, 1);
                        }
                    } else if (this.hitTest(49, 1)) {
                        if (this.animation.isFinished()) {
                            this.stepDirection(52, 1, 1);
                        }
                    } else if (this.animation.isFinished()) {
                        // Direct assignment again, skipping setState.
                        this.state = 44;
                        GameScreen.incrementCounter(0);
                    }
                    break;
                case 51:
                    this.updateMovement();
                    --this.stats[24];
                    // After stats[24] has expired, the roll below 50 is retried every frame, so
                    // the switch to 52 comes a random number of frames later.
                    if (this.stats[24] <= 0 && GameScreen.getRandom(0, 100) < 50) {
                        this.setState(52);
                    }
                    break;
                case 52:
                    this.updateMovement();
                    this.setState3(2);
                    if (!GameScreen.isEmptyArray(this.cache)) {
                        this.spawnChild(0, this.owner2.posX, this.owner2.posY);
                        GameScreen.playSoundEffect(42);
                    }

                    if (this.animation.isFinished()) {
                        this.updateMode();
                        this.setState(51);
                        this.setFacing(false);
                    }
                    break;
                case 53:
                    this.updateMovement();
                    if (this.animation.isFinished()) {
                        this.setState(51);
                        this.setFacing(false);
                    }
                    break;
                case 54:
                    this.updateMovement();
                    if (this.isBelowGround()) {
                        // The carried target copies this actor's speed values each frame it is
                        // below ground, and sound 20 plays on the frame it rises above.
                        this.stats[5] = this.accumulateSpeed(this.stats, 36);
                        this.target.accumSpeedX = this.accumSpeedX;
                        this.target.stats[0] = this.stats[5];
                        if (!this.isBelowGround()) {
                            GameScreen.playSoundEffect(20);
                        }
                    } else {
                        this.setState(51);
                    }
                    break;
                case 55:
                    this.updateMovement();
                    // Both exits release the carried target the same way. They differ only in
                    // whether this actor is removed or kept in state 44.
                    if (!this.isClear(3)) {
                        this.markRemoved();
                        this.target.owner = null;
                        this.target.setDepth(this.depth + 1);
                        this.target.setFlightState(3);
                        this.target = null;
                    } else if (this.animation.isFinished()) {
                        // Direct assignment again, skipping setState.
                        this.state = 44;
                        this.target.owner = null;
                        this.target.setDepth(this.depth + 1);
                        this.target.setFlightState(3);
                        this.target = null;
                    }
                    break;
                default:
                    break;
                }

                // Speed is 5120 while animations 28 to 30 play and 12800 otherwise. Special-two
                // actors keep whatever accumSpeedX already holds, which state 54 copies to its
                // target.
                if (!this.isSpecialTwo()) {
                    if (this.getAnimId() >= 28 && this.getAnimId() <= 30) {
                        this.accumSpeedX = 5120;
                    } else {
                        this.accumSpeedX = 12800;
                    }
                }

                // stats[29] = -1 means no linked object. Otherwise the linked object runs only
                // while this actor's position lies inside its bounds2.
                if (this.stats[29] != -1) {
                    Actor linked = GameScreen.getObject(this.stats[29]);
                    if (linked != null) {
                        if (GameScreen.pointInRect(this.posX, this.posY, linked.bounds2)) {
                            linked.resume();
                        } else {
                            linked.suspend();
                        }
                    }
                }

                // While the player is held, moving or frozen, the locked target raises
                // alertRequested. The flashRequested branch applies only when none of those hold.
                if ((GameScreen.player.isHeld() || GameScreen.player.isMoving() || GameScreen.player.isFrozen()) && GameScreen.player.lockedTarget == this && !this.isDead(this)) {
                    GameScreen.alertRequested = true;
                    this.moveTowardTarget(121);
                } else if (GameScreen.player.isReady() && GameScreen.player.lockedTarget == this && !this.isDead(this)) {
                    GameScreen.flashRequested = true;
                    this.moveTowardTarget(147);
                }

                if (GameScreen.player.isAlive() && !this.isRanged()) {
                    this.resetAnim();
                    // clip the line from the screen centre to this actor against the screen edges
                    if (GameScreen.clipLineToRect(427, 240, this.screenX, this.screenY, 0,
                            0, 854, 480) != 0
                            && !GameScreen.pointInRect(this.posX, this.posY, GameScreen.blockedIds)) {
                        int arrowFrame = GameScreen.angleBetween(this.screenX - 427,
                                this.screenY - 240);
                        arrowFrame = GameScreen.xToAngle(arrowFrame);
                        // Adding 23 before dividing by 45 rounds to the nearest multiple of 45. A
                        // value of 90 gives 53 + 113 / 45 = 55, and 350 gives 53 + 373 / 45 = 61.
                        arrowFrame = 53 + ((arrowFrame + 23) / 45);

                        int clipIndex;
                        // Uses clipped endpoint 0 when the actor lies left of its x, otherwise
                        // endpoint 1.
                        if (this.screenX < GameScreen.clipResult[0][0]) {
                            clipIndex = 0;
                        } else {
                            clipIndex = 1;
                        }

                        int edgeX = GameScreen.clipResult[clipIndex][0];
                        int edgeY = GameScreen.clipResult[clipIndex][1];

                        // Points on or past an edge are pulled 20 inward. For example, x 854
                        // becomes 834 and y 0 becomes 20.
                        if (edgeX <= 0) {
                            edgeX += 20;
                        } else if (edgeX >= 854) {
                            edgeX -= 20;
                        }

                        if (edgeY <= 0) {
                            edgeY += 20;
                        } else if (edgeY >= 480) {
                            edgeY -= 20;
                        }

                        if (this.checkSpace(arrowFrame, GameScreen.toWorldX(edgeX),
                                GameScreen.toWorldY(edgeY))) {
                            this.updateRiderFlags();
                        }
                    }
                }
            }
        }
    }

    // ===================================================================
    // PER-FRAME UPDATE
    // ===================================================================

    private boolean isCharging() {
        // Charging means stats[5] equals 2.
        return stats[5] == 2;
    }

    // -------------------------------------------------------------------

    private void updateTurret() {
        if (!isCorpse()) {
            processNextAgent();
        }
        clearRiderFlags();
        // The charge countdown in stats[7] runs in every state except 7. When it reaches zero, the
        // charge ends and the actor switches to mode 2.
        if (state != 7 && isCharging()) {
            stats[7]--;
            if (stats[7] <= 0) {
                attackMotion = null;
                stats[5] = 0;
                setModeA(2);
            }
        }
        switch (state) {
        case 0:
            setModeA(1);
            break;

        case 2:
            stats[3]--;
            if (stats[3] <= 0) {
                stats[4] = 0;
                setModeA(1);
                // When the timer in stats[3] runs out, the player is made active again.
                GameScreen.player.active = true;
            }
            break;

        case 3:
            if (animation.isFinished()) {
                setModeA(4);
            }
            break;

        case 4:
            if (GameScreen.player.slotLocked) {
                GameScreen.player.setSlot(16);
                GameScreen.player.slotLocked = false;
                GameScreen.player.slotTimer = 0;
            }
            stats[6]--;
            if (stats[6] <= 0) {
                setModeA(5);
            } else if (owner2 == null || isDead(owner2) || GameScreen.distanceBetween(this, owner2) > 400 || hasMismatchedFlag(owner2, this)) {
                setModeA(1);
            } else {
                Actor target = owner2;
                if (target != null) {
                    int curX = target.posX;
                    int curY = target.posY;
                    int dirX = curX - posX;
                    int dirY = curY - posY;
                    int dir = getDirection(dirX, dirY);
                    // The mode is set again only when the facing direction changes, so the
                    // animation is not restarted every frame.
                    if (stats[2] != dir) {
                        stats[2] = dir;
                        setModeA(state);
                    }
                }
                setState3(2);
                if (!GameScreen.isEmptyArray(cache)) {
                    applyToUnitsInRange(1);
                    frameCounter = GapConstants.gap;
                    int range = computeDistance();
                    // Flag 5 is added only when the target being attacked is the player.
                    int ownerFlag = (owner2 == GameScreen.player) ? 5 : 0;
                    System.arraycopy(cache, 0, GameScreen.scratch, 0, 4);
                    int[] scratch = GameScreen.scratch;
                    // The swap works on a copy in GameScreen.scratch, so cache itself is left alone. For
                    // directions 3 and 7 the two x edges trade places: cache {10,20,30,40} becomes
                    // scratch {30,20,10,40}.
                    if (stats[2] == 3 || stats[2] == 7) {
                        int tmp = scratch[0];
                        scratch[0] = scratch[2];
                        scratch[2] = tmp;
                    }
                    int yIndex, xIndex;
                    // A coin flip chooses the spawn corner: (scratch[2], scratch[3]) or
                    // (scratch[0], scratch[1]).
                    if (GameScreen.getRandom(0, 2) == 1) {
                        yIndex = 3;
                        xIndex = 2;
                    } else {
                        yIndex = 1;
                        xIndex = 0;
                    }
                    GameScreen.createWorldObject(ownerFlag | extraFlags, range, scratch[xIndex], scratch[yIndex], getEffectiveType(), posX, posY, false, 0, flags | 16);
                }
            }
            break;

        case 5:
            if (GameScreen.player.slotLocked) {
                GameScreen.player.setSlot(16);
                GameScreen.player.slotLocked = false;
                GameScreen.player.slotTimer = 0;
            }
            stats[3]--;
            if (stats[3] <= 0) {
                setModeA(1);
            }
            break;

        case 1:
            if (stats[5] != 0) {
                if (isCorpse()) {
                    // Only candidates within 400 are considered. A candidate replaces the current
                    // one only if it is strictly closer, so on a tie the earlier list entry is
                    // kept.
                    int minDist = 400;
                    for (int i = 0; i < GameScreen.frontCount; i++) {
                        Actor other = GameScreen.frontList[i];
                        if (!hasMismatchedFlag(other, this)) {
                            int dist;
                            if (other.type == 27 && other.canBeSelected()) {
                                dist = GameScreen.distanceBetween(this, other);
                                if (dist < minDist) {
                                    owner2 = other;
                                    minDist = dist;
                                }
                            } else if (other.type == 12 && !isDead(other) && !other.isCorpse() && other.getAnimId() != 22) {
                                dist = GameScreen.distanceBetween(this, other);
                                if (dist < minDist) {
                                    owner2 = other;
                                    minDist = dist;
                                }
                            }
                        }
                    }
                    if (owner2 != null) {
                        setModeA(3);
                    }
                } else if (isCharging()) {
                    stats[6] = 2;
                    setModeA(6);
                }
            } else if (!hasMismatchedFlag(GameScreen.player, this)) {
                // The player is spotted within 200, or within 400 while the timer is running.
                boolean detected = GameScreen.distanceBetween(this, GameScreen.player) <= 200;
                if (!detected) {
                    detected = isTimerRunning() && GameScreen.distanceBetween(this, GameScreen.player) <= 400;
                }
                if (detected) {
                    // Any slot the player has locked is released before the player becomes the
                    // target.
                    if (GameScreen.player.slotLocked) {
                        GameScreen.player.setSlot(16);
                        GameScreen.player.slotLocked = false;
                        GameScreen.player.slotTimer = 0;
                    }
                    owner2 = GameScreen.player;
                    applyToUnitsInRange(1);
                    setModeA(3);
                }
            }
            break;

        case 7:
            if (animation.isFinished()) {
                if (auxSprite == null) {
                    auxSprite = new Sprite2(GameScreen.sprites2[2], screenX, screenY);
                    auxSprite.setAnim(14, -1);
                }
            }
            break;

        case 6:
            if (animation.isFinished()) {
                stats[6]--;
                if (stats[6] <= 0) {
                    // After stats[6] animation loops, the facing turns one step out of 8 and wraps
                    // around, so 7 becomes 0. setModeA(state) then restarts the animation.
                    stats[6] = 2;
                    stats[2]++;
                    stats[2] %= 8;
                }
                setModeA(state);
            } else {
                setState3(2);
                if (!GameScreen.isEmptyArray(cache)) {
                    GameScreen.createWorldObject(7, getThreshold(stats[2]), cache[0], cache[1], getEffectiveType(), posX, posY, false, 0, flags);
                }
            }
            break;
        }
    }

    // -------------------------------------------------------------------

    private void updateAttack() {
        // Nothing happens except on the frame stored in stats[1]. On any other frame, a negative
        // index is wrapped to the last frame.
        boolean atSpawn = stats[1] == animation.getFrame();
        if (!atSpawn) {
            if (animation.getFrameIndex() < 0) {
                animation.setFrame(animation.getFrameCount() - 1);
            }
            return;
        }
        clearRiderFlags();
        setState3(1);
        if (GameScreen.pointInRect(GameScreen.player.posX, GameScreen.player.posY, bounds2) && (GameScreen.player.state == 2 || GameScreen.player.state == 12)) {
            GameScreen.player.setTarget(this, true);
            if (nextNode == null) {
                nextNode = findWayPoint(stats[8]);
            }
            // Charging must begin with a key press while stats[10] is 0. Holding the key alone
            // never starts it.
            if (stats[10] == 0 && GameScreen.isKeyPressed(16416)) {
                stats[10] += GameScreen.frameDelta;
            }
            if (GameScreen.isKeyHeld(16416) && stats[10] > 0) {
                stats[10] += GameScreen.frameDelta;
                int imgId = 0;
                // Episodes not listed here leave imgId at 0.
                switch (GameScreen.episodeId) {
                case 0:
                    imgId = 135;
                    break;
                case 2:
                    imgId = 158;
                    break;
                case 1:
                    imgId = 159;
                    break;
                case 3:
                    imgId = 160;
                    break;
                case 4:
                    imgId = 161;
                    break;
                case 5:
                    imgId = 157;
                    break;
                case 15:
                    imgId = 162;
                    break;
                case 16:
                    imgId = 163;
                    break;
                }
                if (checkSpace(imgId, nextNode.fixedX, nextNode.fixedY)) {
                    GameScreen.redrawPending = true;
                    updateRiderFlags();
                }
                // Held time builds up by frameDelta and stops at 2000. For example, with a
                // frameDelta of 50 this takes 40 frames. Reaching it finishes the action once,
                // because the clamp leaves stats[10] at 2000.
                if (stats[10] >= 2000) {
                    stats[10] = 2000;
                    animation.setAnim(stats[2], 1);
                    clearRiderFlags();
                    GameScreen.player.setTarget(this, false);
                    GameScreen.clearSelection();
                    linkEntity(stats[7], false);
                    if (stats[9] == 1) {
                        GameScreen.bonusCount++;
                    }
                    GameScreen.playSoundEffect(19);
                }
            } else {
                // When the key is released, the built-up time drains by frameDelta and stops at 0.
                stats[10] -= GameScreen.frameDelta;
                if (stats[10] < 0) {
                    stats[10] = 0;
                }
                int imgId = 0;
                switch (GameScreen.episodeId) {
                case 0:
                    imgId = 135;
                    break;
                case 2:
                    imgId = 158;
                    break;
                case 1:
                    imgId = 159;
                    break;
                case 3:
                    imgId = 160;
                    break;
                case 4:
                    imgId = 161;
                    break;
                case 5:
                    imgId = 157;
                    break;
                case 15:
                    imgId = 162;
                    break;
                case 16:
                    imgId = 163;
                    break;
                }
                if (checkSpace(imgId, nextNode.fixedX, nextNode.fixedY)) {
                    GameScreen.redrawPending = true;
                    updateRiderFlags();
                }
            }
        } else if (GameScreen.player.grabbed == this) {
            stats[10] = 0;
            GameScreen.player.setTarget(this, false);
        }
    }

    // ===================================================================
    // RENDERING
    // ===================================================================

    private void draw() {
        Actor focus = GameScreen.player.focusTarget;
        Player player = GameScreen.player;

        if (state == 5 || state == 6) {
            animation.setPosition(screenX, screenY);
            animation.draw();
        } else if (focus != null) {
            if (state == 2 && (focus.type == 27 && focus.canAct3() || player.canMount(player.focusTarget))) {
                player.findPath();
                int px = GameScreen.toScreenX(player.getSum(3));
                int py = GameScreen.toScreenY(player.getMin(3));
                // If cameraOffset is set, it replaces the center-based screen position.
                if (cameraOffset != null) {
                    px = GameScreen.toScreenX(player.posX) + cameraOffset[0];
                    py = GameScreen.toScreenY(player.posY) + cameraOffset[1];
                }
                int fx = GameScreen.toScreenX(player.focusTarget.getSum(0));
                int fy = GameScreen.toScreenY(player.focusTarget.getMin(0));
                if (player.focusTarget.hitTest(365, 0) || player.focusTarget.hitTest(370, 0) || player.focusTarget.hitTest(365, 0)
                        || player.focusTarget.hitTest(365, 0)) {
                    player.focusTarget.findPath();
                    if (cameraOffset != null) {
                        fx = GameScreen.toScreenX(player.focusTarget.posX) + cameraOffset[0];
                        fy = GameScreen.toScreenY(player.focusTarget.posY) + cameraOffset[1] + 15;
                    }
                }
                GameScreen.drawShadedRect(GameScreen.graphics, px, py, fx, fy - 30, -862322690);
            }

            if (focus.type != 27 || focus.isTier3()) {
                animation.setPosition(screenX, screenY);
            } else {
                animation.setPosition(screenX, screenY - 50);
            }
            animation.draw();

            if (isNotDead() && player.focusTarget != null) {
                int x = animation.posX;
                int y = animation.posY;
                player = GameScreen.player;
                // The panel moves 43 pixels left when the focus target is to the right of the
                // player.
                if (player.focusTarget.posX - player.posX > 0) {
                    x -= 43;
                }
                Sprite spr = GameScreen.sprites2[46];
                int score = player.score;
                // When state is not 2, both the digit glyphs and the end glyph use the second
                // glyph set, 12 frames further on.
                int offset = state != 2 ? 12 : 0;
                int dir = state != 2 ? 1 : 0;
                switch (GameScreen.episodeId) {
                case 0:
                    spr.drawFrame(GameScreen.graphics, 236, x + 23, y + 25, 0);
                    spr.drawFrame(GameScreen.graphics, dir != 0 ? 188 : 176, x + 30, y + 27, 0);
                    break;
                case 2:
                    spr.drawFrame(GameScreen.graphics, 263, x + 23, y + 16, 0);
                    spr.drawFrame(GameScreen.graphics, dir != 0 ? 257 : 251, x + 30, y + 17, 0);
                    break;
                case 1:
                    spr.drawFrame(GameScreen.graphics, 264, x + 23, y + 19, 0);
                    spr.drawFrame(GameScreen.graphics, dir != 0 ? 258 : 252, x + 21, y + 19, 0);
                    break;
                case 4:
                    spr.drawFrame(GameScreen.graphics, 266, x + 23, y + 22, 0);
                    spr.drawFrame(GameScreen.graphics, dir != 0 ? 260 : 254, x + 30, y + 23, 0);
                    break;
                case 3:
                    spr.drawFrame(GameScreen.graphics, 236, x + 23, y + 19, 0);
                    spr.drawFrame(GameScreen.graphics, dir != 0 ? 259 : 253, x + 30, y + 19, 0);
                    break;
                case 5:
                    spr.drawFrame(GameScreen.graphics, 262, x + 21, y + 22, 0);
                    spr.drawFrame(GameScreen.graphics, dir != 0 ? 256 : 250, x + 27, y + 23, 0);
                    break;
                case 15:
                    spr.drawFrame(GameScreen.graphics, 236, x + 23, y + 25, 0);
                    spr.drawFrame(GameScreen.graphics, dir != 0 ? 188 : 176, x + 30, y + 27, 0);
                    break;
                case 16:
                    spr.drawFrame(GameScreen.graphics, 265, x + 23, y + 25 - 8, 0);
                    spr.drawFrame(GameScreen.graphics, dir != 0 ? 261 : 255, x + 30, y + 27 - 10, 0);
                    break;
                }
                // score digits, drawn right to left
                int digitIdx = 0;
                // Digits are drawn from least significant to most significant, each 9 pixels
                // further left. For example, 305 puts 5 at x+43, 0 at x+34 and 3 at x+25. A score
                // of 0 draws no digits.
                while (score != 0) {
                    spr.drawAnimFrame(GameScreen.graphics, offset + 34 + score % 10, 0, x + 43 + digitIdx * -9, y + 41, 0);
                    score /= 10;
                    digitIdx++;
                }
                spr.drawAnimFrame(GameScreen.graphics, offset + 44, 0, x + 60, y + 41, 0);
            }
        }

        for (int idx = 0; idx < GameScreen.actorCount; idx++) {
            if (GameScreen.actors[idx].target2 != null) {
                HeroController hero = GameScreen.actors[idx];
                Actor target = GameScreen.actors[idx].target2;
                Actor current = GameScreen.player;
                // The whole overlay is skipped while the player is in state 68, 69 or 78.
                if (current.state != 68 && current.state != 69 && current.state != 78 && target != null) {
                    if (isTimerRunning() && hero.chaseMode != 0) {
                        hero.chaseMode = 3;
                    }
                    if (GameScreen.hud == null && hero.state != 7) {
                        if (hero.sprite == null) {
                            hero.sprite = new Sprite2(GameScreen.sprites2[0], GameScreen.toScreenX(target.posX), GameScreen.toScreenY(target.posY));
                            hero.sprite.setAnim(16, -1);
                        }
                        hero.sprite.advance(GameScreen.frameDelta);
                        int cx;
                        int cy;
                        if (target.type == 27) {
                            cx = GameScreen.toScreenX(target.posX);
                            cy = GameScreen.toScreenY(target.posY) - 40;
                        } else if (target.type == 19) {
                            cx = GameScreen.toScreenX(target.posX);
                            cy = GameScreen.toScreenY(target.posY) - 20;
                        } else {
                            // Targets other than type 27 or 19 are not drawn.
                            continue;
                        }
                        int phase = hero.chaseDelay / 3;
                        switch (hero.chaseMode) {
                        case 0:
                            hero.sprite.setAnim(19, 1);
                            if (isTimerRunning()) {
                                hero.chaseMode = 3;
                            } else {
                                hero.chaseMode = 1;
                            }
                            break;
                        case 1:
                            // Each frame from 21 to 31 is shown for 3 calls, since phase is
                            // chaseDelay / 3. After phase 11 the sprite moves to frame 32 and mode
                            // 2.
                            if (phase < 11) {
                                hero.sprite.setAnim(phase + 21, 1);
                                hero.chaseDelay++;
                            } else {
                                hero.sprite.setAnim(32, 1);
                                hero.chaseMode = 2;
                            }
                            break;
                        case 2:
                            if (hero.sprite.getFrame() == 32 && hero.sprite.isFinished()) {
                                hero.sprite.setAnim(33, -1);
                            }
                            int hx = GameScreen.toScreenX(hero.getSum(3));
                            int hy = GameScreen.toScreenY(hero.getMin(3));
                            hero.findPath();
                            if (cameraOffset != null) {
                                hx = GameScreen.toScreenX(hero.posX) + cameraOffset[0];
                                hy = GameScreen.toScreenY(hero.posY) + cameraOffset[1];
                            }
                            Actor tgt = hero.target2;
                            tgt.setState3(0);
                            int tx = GameScreen.toScreenX(tgt.getSum(0));
                            int ty = GameScreen.toScreenY(tgt.getMin(0));
                            GameScreen.drawShadedRect(GameScreen.graphics, hx, hy, tx, ty - 30, -862322690);
                            if (hero.state != 7) {
                                int angle = hero.angleTo(target, 0, 0);
                                hero.sector = getSector(angle);
                                int animId = hero.getOffset(217, hero.sector);
                                hero.setAnimState(animId, -1);
                            }
                            break;
                        case 3:
                            // Mode 3 keeps the sprite hidden.
                            continue;
                        }
                        hero.sprite.setPosition(cx, cy - 50);
                        hero.sprite.draw();
                    }
                }
            }
        }
    }

    // ===================================================================
    // MOVEMENT
    // ===================================================================

    private void move() {
        int angle = 0;
        // Keys are checked in a fixed order and the first one held wins. With no key held the
        // angle is angle0, yet velX is still applied.
        if (GameScreen.isKeyHeld(1028)) {
            angle = AngleConstants.angle270;
        } else if (GameScreen.isKeyHeld(2304)) {
            angle = AngleConstants.angle90;
        } else if (GameScreen.isKeyHeld(4112)) {
            angle = AngleConstants.angle180;
        } else if (GameScreen.isKeyHeld(8256)) {
            angle = AngleConstants.angle0;
        } else if (GameScreen.isKeyHeld(2)) {
            angle = AngleConstants.angle225;
        } else if (GameScreen.isKeyHeld(8)) {
            angle = AngleConstants.angle315;
        } else if (GameScreen.isKeyHeld(128)) {
            angle = AngleConstants.angle135;
        } else if (GameScreen.isKeyHeld(512)) {
            angle = AngleConstants.angle45;
        } else {
            angle = AngleConstants.angle0;
        }
        posX += GameScreen.fromFixed(velX * GameScreen.cos(angle));
        posY += GameScreen.fromFixed(GameScreen.sin(angle) * velX);
        posX = GameScreen.clamp(posX, GameScreen.blockedIds[0], GameScreen.blockedIds[2]);
        posY = GameScreen.clamp(posY, GameScreen.blockedIds[1], GameScreen.blockedIds[3]);
    }

    // ===================================================================
    // RESET / RESPAWN
    // ===================================================================

    private void resetPosition() {
        // The actor snaps to the action node. stats[0] becomes 2 once reachedEnd(2560) holds, and
        // 1 otherwise.
        int targetX = actionNode.fixedX;
        int targetY = actionNode.fixedY;
        posX = targetX;
        posY = targetY;
        stats[0] = 1;
        if (stats[0] == 0) {
            posX = targetX;
            posY = targetY;
        } else if (reachedEnd(2560)) {
            stats[0] = 2;
            return;
        }
        stats[0] = 1;
    }

    private void updateAi()
    {
        final Player player = GameScreen.player;
        final Actor victim = player.victim;
        clearFlags(0x10);

        if( (victim == null && !isTimerRunning() )
        || ( victim != owner2 && owner2 != null && ( victim != null && !GameScreen.player.isLockable( owner2 ) ) ) )
        {
            stats[0] = 0;
        }

        if(!(	player.state == 68 || player.state == 69 || player.state == 78 || player.state == 30 
            ||	player.state == 32 || player.state == 31 || player.state == 70 || player.state == 71 
            ||	player.state == 65 || player.state == 66 || player.state == 67
            ||	player.state == 63 || player.state == 64 
            ||	player.isBusy() ) 
            && 	(GameScreen.renderer == null || GameScreen.player.isAimMode() )
            && 	(GameScreen.dialog2 == null || GameScreen.player.isAimMode() )
            && 	player.summonEnabled
            &&  (player.controlEnabled || GameScreen.player.isAimMode()) 
            && 	(victim != null || player.isMoving() )
                )
        {
            owner2 = victim;

            // Sprites and node are created lazily on the first active frame and then reused.
            if (this.animation == null)
            {
                this.animation = new Sprite2(GameScreen.sprites2[0], 0, 0);
                this.animation.setAnim(16, -1);
            }
            if (this.auxSprite == null)
            {
                this.auxSprite = new Sprite2(GameScreen.sprites2[0], 0, 0);
                this.auxSprite.setAnim(39, -1);
            }
            if (this.actionNode == null)
            {
                this.actionNode = new GridNode();
            }

            int direction;

            if(this.state == 6)
            {

                if ( owner != victim )
                {
                    owner = victim;
                    // A fresh target gets a random starting phase in the orbit cycle.
                    stats[3] = GameScreen.getRandom(0, 1500);

                }
                direction = 0;
            }
            else if(!player.isMoving())
            {
                // victim cannot be null here: the outer condition requires a victim whenever the
                // player is not moving.
                if(victim.type == 27 && !victim.canBeSelected() && state != 0 && state != 3)
                {
                    this.setAltState(3);
                }
                else if(victim.type == 27 && victim.canBeSelected() && state == 3)
                {
                    this.setAltState(1);
                }
                if(victim.type == 27)
                {
                    this.actionNode.fixedX = victim.posX;
                    // Positions are fixed point ×256, so 40 << 8 = 10240 puts the node 40 world
                    // units above the victim.
                    this.actionNode.fixedY = victim.posY - (40 << 8);

                    if ( ( victim.hitTest( 365, 0 ) 
                        || victim.hitTest( 370, 0 ) 
                        || victim.hitTest( 365, 0 )
                        || victim.hitTest( 375, 0 ) ) )
                    {
                        victim.findPath();
                        // cameraOffset is the static rect stored by centerOnPlayer. It stays null
                        // until some rider has centred, and it is shared by all actors.
                        if ( cameraOffset != null )
                        {
                            this.actionNode.fixedX = victim.posX + (cameraOffset[0]<<8);
                            this.actionNode.fixedY = victim.posY + (cameraOffset[1]<<8);
                        }
                    }


                }
                else if(victim.type == 12 || victim.type == 19 || victim.type == 11 || victim.type == 4)
                {
                    this.actionNode.fixedX = victim.getSum(0);
                    this.actionNode.fixedY = victim.getMin(0);
                }
                else
                {
                    return;
                }

                if( player.isHurt() || player.isStunned() || player.isDown() )
                {
                    this.setAltState(-1);
                    this.addFlags(16);
                    return;
                }

                // summonProgress / 3 picks the charge frame. Animation ids run from 21 upward, and
                // case 1 moves to state 2 once this reaches 11, i.e. at progress 33 or more.
                direction = player.summonProgress / 3;
                if (player.boosted)
                {
                    player.summonPower = player.summonProgress + 65;
                }
            }
            else
            {
                direction = 0;
            }
            switch(this.state)
            {
                case 0:
                    {
                        player.summonPower = player.summonProgress + 65;

                        player.summonPower += GameScreen.getRandom(-4, 4);

                        // Power is progress + 65 with a random ±4 jitter, capped at 100 but not
                        // floored. Progress 33 gives 98 ± 4, so up to 102 before the cap.
                        if ( player.summonPower > 100 )
                            player.summonPower = 100;

                        this.animation.setAnim(direction + 21, 1);
                        if(victim != null && ((victim.type == 27 && victim.canBeSelected())
                            || (victim.type == 19 && !isTimerRunning ())))
                        {
                            this.setAltState(1);

                        }
                        else
                        {
                            this.setAltState(3);

                        }
                        resetPosition();

                        break;

                    }
                case 1:
                    {
                        if(direction >= 11)
                        {
                            this.animation.setAnim(32, 1);
                            setAltState(2);
                            break;
                        }
                        else
                        {
                            this.animation.setAnim(direction+21, 1);

                            // Progress grows every frame while the victim has not moved since the
                            // last update (positions saved at the end of this method), otherwise
                            // only every other frame.
                            if((victim != null && stats[1] - victim.posX == 0 && stats[2] - victim.posY == 0) || GameScreen.frameNumber%2 == 0)
                            {
                                player.summonProgress++;
                            }
                            player.summonPower = player.summonProgress + 65;
                            player.summonPower += GameScreen.getRandom(-4, 4);

                            if ( player.summonPower > 100 )
                                player.summonPower = 100;
                        }
                        resetPosition();
                        break;
                    }
                case 2:
                    if(this.animation.getAnim() == 32)
                    {
                        if(this.animation.isFinished())
                        {
                            this.animation.setAnim(33, -1);
                        }
                    }
                    GameScreen.player.linkEntity( this.state, false );

                    player.summonPower = 100;

                    player.summonPower += GameScreen.getRandom(-4, 4);

                    if ( player.summonPower > 100 )
                        player.summonPower = 100;

                    resetPosition();
                    break;
                case 3:
                    if(isNotDead())
                    {
                        player.summonPower = player.summonProgress + 65;

                        player.summonPower += GameScreen.getRandom(-4, 4);

                    }
                    else
                    {
                        player.summonPower = 65;
                    }

                    if ( player.summonPower > 100 )
                        player.summonPower = 100;

                    this.setAnimState(direction+21, 1);
                    resetPosition();
                    break;
                case 4:
                {
                    final int radius = 30 << 10;

                    if ( player.isAimMode() )
                    {
                        this.setAnimState(43, -1);
                        GameScreen.player.aimAngle = AngleConstants.angle270;
                    }
                    else if(player.isAirborne())
                    {
                        this.animation.setAnim(34, -1);
                        this.velY = 1536;
                        this.velX = 1536;
                    }
                    else if(player.isBlocking())
                    {
                        this.animation.setAnim(40, -1);
                        this.velY = 1536;
                        this.velX = 1536;
                    }
                    else
                    {
                        this.animation.setAnim(21, -1);
                        this.velY = 1536;
                        this.velX = 1536;
                    }

                    final int angle = getThreshold(player.getFacing());

                    this.posX = player.posX + GameScreen.fromFixed(GameScreen.cos(angle) * radius);
                    this.posY = player.posY + GameScreen.fromFixed(GameScreen.sin(angle) * radius);
                    this.setAltState(5);

                    move();

                    break;
                }

                case 5:
                {
                    final int radius = 50 << 10;
                    int spr;

                    if ( player.isAimMode() )
                    {
                        setState3( 0 );

                        // A held key moves every frame; a pointer press only moves on every third
                        // frame.
                        if(GameScreen.isKeyPressed(4112) || (GameScreen.onPointerPressed(4112) && GameScreen.frameCount%3 == 0))
                        {
                            GameScreen.player.aimAngle -= GameScreen.aimStep;

                        }
                        else if(GameScreen.isKeyPressed(8256) || (GameScreen.onPointerPressed(8256) && GameScreen.frameCount%3 == 0))
                        {
                            GameScreen.player.aimAngle += GameScreen.aimStep;

                        }
                        else if(GameScreen.isKeyPressed(128) || (GameScreen.onPointerPressed(128) && GameScreen.frameCount%3 == 0))
                        {
                            GameScreen.player.aimAngle -= GameScreen.aimStep;

                        }
                        else if(GameScreen.isKeyPressed(512) || (GameScreen.onPointerPressed(512) && GameScreen.frameCount%3 == 0))
                        {
                            GameScreen.player.aimAngle += GameScreen.aimStep;

                        }
                        else if(GameScreen.isKeyPressed(1028) || (GameScreen.onPointerPressed(1028) && GameScreen.frameCount%3 == 0))
                        {
                            // These keys pull the angle one aimStep per frame toward a fixed
                            // heading rather than jumping to it.
                            if(GameScreen.player.aimAngle > AngleConstants.angle270)
                            {
                                GameScreen.player.aimAngle -= GameScreen.aimStep;
                            }
                            else if(GameScreen.player.aimAngle < AngleConstants.angle270)
                            {
                                GameScreen.player.aimAngle += GameScreen.aimStep;
                            }
                        }
                        else if(GameScreen.isKeyPressed(2) || (GameScreen.onPointerPressed(2) && GameScreen.frameCount%3 == 0))
                        {
                            if(GameScreen.player.aimAngle > AngleConstants.angle225)
                            {
                                GameScreen.player.aimAngle -= GameScreen.aimStep;
                            }
                            else if(GameScreen.player.aimAngle < AngleConstants.angle225)
                            {
                                GameScreen.player.aimAngle += GameScreen.aimStep;
                            }
                        }
                        else if(GameScreen.isKeyPressed(8) || (GameScreen.onPointerPressed(8) && GameScreen.frameCount%3 == 0))
                        {
                            if(GameScreen.player.aimAngle > AngleConstants.angle315)
                            {
                                GameScreen.player.aimAngle -= GameScreen.aimStep;
                            }
                            else if(GameScreen.player.aimAngle < AngleConstants.angle315)
                            {
                                GameScreen.player.aimAngle += GameScreen.aimStep;
                            }
                        }

                        // The clamp runs after the key step, so the frame index below is always
                        // computed from an angle inside aimMin..aimMax.
                        if ( GameScreen.player.aimAngle < GameScreen.aimMin )
                            GameScreen.player.aimAngle = GameScreen.aimMin;

                        if ( GameScreen.player.aimAngle > GameScreen.aimMax )
                            GameScreen.player.aimAngle = GameScreen.aimMax;

                        // Adding half a step rounds aimAngle to the nearest step index. Indices
                        // 8..11 map to frames 47..44 facing one way; the rest map from 43 upward,
                        // where index 12 gives 43, facing the other way.
                        if ( ( ( GameScreen.player.aimAngle + (GameScreen.aimStep/2) ) / GameScreen.aimStep) >= 8 &&
                              ( ( GameScreen.player.aimAngle + (GameScreen.aimStep/2) ) / GameScreen.aimStep) < 12 )
                        {

                            spr = 55 - ( ( GameScreen.player.aimAngle + (GameScreen.aimStep/2) ) / GameScreen.aimStep);
                            setFacing( true );

                        }
                        else
                        {
                            spr = 43 + ( ( GameScreen.player.aimAngle + (GameScreen.aimStep/2) ) / GameScreen.aimStep) - 12;
                            setFacing( false );

                        }

                        this.setAnimState(spr, -1);

                        this.posX = player.posX + (GameScreen.fromFixed(GameScreen.cos(GameScreen.player.aimAngle) * radius));
                        this.posY = player.posY + (GameScreen.fromFixed(GameScreen.sin(GameScreen.player.aimAngle) * radius));

                    }
                    else if ( player.isBlocking() )
                    {
                        setState3( 0 );

                        if ( player.victim != null )
                        {
                            this.animation.setAnim(41, -1);
                        }
                        else
                        {
                            this.animation.setAnim(40, -1);
                        }

                        if(GameScreen.onPointerPressed(16350))
                        {
                            move();
                        }

                    }
                    else
                    {
                        if(GameScreen.onPointerPressed(16350))
                        {
                            move();
                        }
                    }
                    this.posX = GameScreen.clamp( this.posX, GameScreen.blockedIds[0], GameScreen.blockedIds[2] );
                    this.posY = GameScreen.clamp( this.posY, GameScreen.blockedIds[1], GameScreen.blockedIds[3] );

                    break;
                }

                case 6:
                    {
                        if(player.state != 49)
                        {
                            stats[3] += GameScreen.frameDelta;
                            // Wrapping keeps the phase inside 0..1499, the range the quarter tests
                            // and window bounds assume. While the player is in state 49 the phase
                            // stays frozen.
                            stats[3] %= 1500;
                        }

                        if (victim == null)
                            break;
                        this.posX = victim.getSum(0);

                        this.posY = victim.getMin(0);
                        int dist = GameScreen.distance(player.posX, player.posY, victim.posX, victim.posY);
                        if (dist > 320)
                            dist = 320;
                        if (dist < 120)
                            dist = 0;

                        // dist is clamped to 320 and anything under 120 counts as 0. So distFactor
                        // runs from (0+110)*40/100 = 44 up to (90+110)*40/100 = 80; dist 200 gives
                        // (56+110)*40/100 = 66.
                        int distFactor = ( dist * 90 / 320 + 110 ) * 40 / 100;

                        int extra = GameScreen.fromFixed(GameScreen.sin(stats[3]*AngleConstants.angle360/1500)*distFactor);

                        // stats[3] is a phase in 0..1499 split into four 375-wide quarters. Each
                        // quarter shifts posX by distFactor with extra subtracted or added, in
                        // whole units converted to fixed point by << 8.
                        if(stats[3] < 375)
                        {
                            posX -= (distFactor-extra)<<8;
                        }
                        else if(stats[3] >= 375 && stats[3] < 750)
                        {
                            posX += (distFactor-extra)<<8;
                        }
                        else if(stats[3] >= 750 && stats[3] < 1125)
                        {
                            posX += (distFactor+extra)<<8;
                        }
                        else
                        {
                            posX -= (distFactor+extra)<<8;
                        }

                        // Both windows are centred on the quarter points 375 and 1125 and are
                        // sairen/2 wide. At dist 320: sairen 750, windows 187..562 and 937..1312.
                        // At dist 0: sairen 1400, windows 25..725 and 775..1475.
                        final int sairen = (650 * ( 320 - dist ) / 320 + 750);
                        final int m1 = (1500-sairen)/4;
                        final int m2 = (1500 + sairen)/4;
                        final int m3 = (4500-sairen)/4;
                        final int m4 = (4500 + sairen)/4;

                        if((stats[3] >= m1 && stats[3] <= m2) || (stats[3] >= m3 && stats[3] <= m4))
                        {
                            setAnimState(33, -1);
                        }
                        else
                        {
                            setAnimState(8, -1);
                        }

                        break;
                    }
            }

            if(victim != null)
            {
                stats[1] = victim.posX;
                stats[2] = victim.posY;
            }
        }
        else
        {
            addFlags(0x10);
        }
    }

    private boolean checkInteract()
    {
        boolean res;

        if(this.isActiveBody())
        {
            GameScreen.mountPromptVisible = true;
            res = GameScreen.isKeyPressed(262144);
        }
        else
        {
            res = GameScreen.isKeyPressed(16416);
        }

        return res;

    }

    private void centerOnPlayer()
    {
        // get player entity collision rect
        cameraOffset = GameScreen.player.findPath();
        int width, height;

        if(cameraOffset != null)
        {
            // The rect size is converted to fixed point and halved below. A width of 20 gives
            // 5120, so the actor sits 2560 (10 units) right of the player.
            width = cameraOffset[0] << 8;
            height = cameraOffset[1] << 8;
        }
        else
        {
            width = 0;
            height = 0;
        }
        this.posX = GameScreen.player.posX + (width >> 1);
        this.posY = GameScreen.player.posY + (height >> 1);
    }

    private void updateMount()
    {
        this.clearRiderFlags();

        switch (this.state)
        {
            case 0:

                setState3( 0 );

                if (GameScreen.pointInRect(GameScreen.player.posX, GameScreen.player.posY, this.bounds3))
                {
                    if (this.isActiveBody())
                    {
                        this.moveTowardTarget( 0x90 );
                        GameScreen.mountPromptVisible = true;
                    }
                    else
                    {
                        this.moveTowardTarget(0x90);
                        GameScreen.actionPromptVisible = true;
                    }

                    // Interaction is refused while the player is in any of these states.
                    if(checkInteract() &&
                        GameScreen.player.state != 0x4e && GameScreen.player.state != 0x44 &&
                        GameScreen.player.state != 0x24 && GameScreen.player.state != 0x21 &&
                        GameScreen.player.state != 0x22 && GameScreen.player.state != 0x23 &&
                        GameScreen.player.state != 0x24 && GameScreen.player.state != 0x28 &&
                        GameScreen.player.state != 0x2a )
                    {
                        if (this.isActiveBody())
                        {
                            this.setStance( 2 );

                            GameScreen.player.mount = this;
                            GameScreen.player.changeState( 0x4b );

                        }
                        else
                        {
                            GameScreen.player.controlEnabled = false;

                            this.linkEntity(this.stats[2], false);
                            this.setStance( 4 );
                        }
                    }
                }
                else
                {
                    GameScreen.mountPromptVisible = false;
                }
                break;
            case 1:
                if ( GameScreen.onPointerPressed( 16350 ) )
                {
                    this.chooseAnimId(0, GameScreen.player.getFacing(), -1);
                }
                else
                {
                    this.chooseAnimId(1, GameScreen.player.getFacing(), -1);
                }

                if(GameScreen.player.state == 0x1a)
                {
                    this.setStance(3);

                }
                // Dismounting is only allowed when nothing is targeted.
                if (this.checkInteract() && target == null)
                {
                    this.setStance( 3 );

                    GameScreen.player.changeState( 0x4c );

                    GameScreen.player.mount = null;
                }
                // Also refreshes the static cameraOffset read by other actors.
                this.centerOnPlayer();
                break;
            case 2:
                if (this.animation.isFinished())
                {
                    this.setStance(1);
                }
                this.centerOnPlayer();
                break;
            case 3:
                if (this.animation.isFinished())
                {
                    this.setStance(0);
                }
                this.centerOnPlayer();
                break;

        }

    }

    private boolean isChasing()
    {
        return state == 2;
    }


    private boolean isDead()
    {
        return stats[0] == 43;
    }


    private void processStateEvents()
    {
        boolean flag;
        switch (this.state)
        {
            case 0:
                if ((this.stats[4] & 1) != 0)
                {
                    this.orderNearbyUnits(13);
                }

                // An expired timer switches to mode 1 before the contact check is made.
                if (this.stats[6] <= 0)
                {
                    this.setModeB(1);
                    break;
                }

                if ((this.stats[4] & 0x40) != 0)
                {
                    this.setState3(0);

                    flag = GameScreen.rectsIntersect(this.bounds3, GameScreen.player.bounds3);
                }
                else flag = false;

                if (flag)
                {
                    if (GameScreen.player.isAimMode())
                    {
                        GameScreen.player.target.stats[5] = 2;
                    }
                    this.setModeB(1);
                }

                break;
            case 1:
                if ((this.stats[4] & 2) != 0)
                {
                    this.orderNearbyUnits(12);
                }

                if (this.animation.isFinished())
                {
                    this.setModeB(2);
                }
                break;
            case 2:
                if ((this.stats[4] & 4) != 0)
                {
                    this.orderNearbyUnits(12);
                }
                break;
        }
    }

    private boolean isStuck()
    {
        return stats[4] == 1;
    }


    private int calcDamage(int i, int tx, int ty, int currentResult)
    {
        switch (i)
        {
            case 0:
                if (GameScreen.getTile(tx, ty) == 2)
                {
                    currentResult = -1;
                }
                else if (currentResult == 0 && GameScreen.getTile(tx, ty) != 12)
                {
                    currentResult = -1;
                }
                else if (currentResult == 1 && GameScreen.getTile(tx, ty) == 12)
                {
                    currentResult = 0;
                }			
                else if (currentResult == 2 && GameScreen.getTile(tx, ty) == 12)
                {
                    currentResult = -1;
                }
                break;


            case 1:
                boolean flag = GameScreen.getTile(tx, ty) == 2;

                if (!hasAbility(0x200))
                {
                    if (!flag && GameScreen.getTile(tx, ty) != 12)
                    {
                        flag = false;
                    }
                    else
                    {
                        flag = true;
                    }
                }

                // A flag already set stays set. Otherwise a flying tile type counts only while
                // accumSpeedX is below 30 << 8.
                flag = flag ? flag : isFlyingType(GameScreen.getTile(tx, ty)) && accumSpeedX < 30 << 8; 

                if (flag)
                {
                    this.stats[13] = GameScreen.getTile(tx, ty);
                    this.state = 2;

                    if (this.stats[3] == 0)
                    {
                        // Tile size is 40 units. Row 3 gives a random 120..160, then << 8 converts
                        // it to fixed point.
                        this.posY = (ty * 40) + GameScreen.getRandom(0, 40);
                        this.posY <<= 8;
                        this.posY += this.stats[12];
                    }
                    else if (this.stats[4] == 0)
                    {
                        this.posX = (tx * 40) + GameScreen.getRandom(0, 40);
                        this.posX <<= 8;
                    }
                    else if (this.stats[3] != 0 && this.stats[4] != 0)
                    {
                        // random X, then Y from the slope stats[4] / stats[3]
                        int gx = (tx * 40) + GameScreen.getRandom(0, 40);
                        // Reached only with stats[3] and stats[4] both non-zero, so the division
                        // by stats[3] cannot divide by zero.
                        int gy = (gx - (this.stats[5] >> 8))
                                * this.stats[4] / this.stats[3];
                        this.posX = gx << 8;
                        this.posY = this.stats[6] + (gy << 8);
                    }
                    currentResult = -1;
                }
                else
                {
                    currentResult = -1;
                }
                break;
            default:
                currentResult = -1;
                break;
        }
        return currentResult;
    }

    private void decayTimer(int i)
    {
        if (this.stats[6] > 0)
        {
            this.stats[6] -= i;
        }
        // Once the timer is at or below zero, every further call repeats setSpeedLevel(1).
        if (this.stats[6] <= 0)
        {
            this.setSpeedLevel(1);
        }
    }

    private void drawOverlays(Graphics graphics)
    {
        this.render(graphics);
    }

    private boolean hasTarget()
    {
        return animator2 != null;
    }


    static boolean isInRange(int refAngle, int modelAngle)
    {
        boolean res = false;
        int threshold = getThreshold(refAngle);
        if(threshold >= AngleConstants.angle135 && threshold <= AngleConstants.angle225)
        {
            res = (modelAngle >= threshold - AngleConstants.angle90 && modelAngle <= threshold + AngleConstants.angle90);
        }
        else if(threshold <= AngleConstants.angle90)
        {
            res =  (modelAngle <= AngleConstants.angle90 + threshold || modelAngle >= threshold + AngleConstants.angle270);
        }
        else if(threshold >= AngleConstants.angle180)
        {
            res = (modelAngle <= threshold - AngleConstants.angle270 || modelAngle >= threshold - AngleConstants.angle90);
        }

        return res;
    }

    public static int getDirection(int i, int j)
    {
        return getSector(GameScreen.angleBetween(i, j));
    }

    private void setSpeedLevel(int targetState)
    {
        switch (targetState)
        {
            case 1:
                // bounds2 is fixed point. >> 8 then / 40 turns it into tile indices; 32000 >> 8 =
                // 125, / 40 = 3.
                paintBorder((this.bounds2[0]>>8) /40 , (this.bounds2[1]>>8) /40 , (this.bounds2[2]>>8) /40, (this.bounds2[3]>>8) /40, true);
                // falls through
            case 2:
                // Case 1 falls into this, so it both paints the border and advances the animation
                // and depth like case 2.
                this.setAnimState(this.getAnimId() + 1, 1);
                this.setDepth(this.depth - 1);
                break;
        }
        // The state is stored even for values neither case handles.
        this.state = targetState;

    }

    private void applyBounds(int x, int y, int width, int height)
    {
        if(animation.getAnim() != 0)
        {
            animation.setPosition(x, y);
            animation.draw();
        }

        if(height > 0)
        {
            // The first frame's info picks which frame pair is used; bi + 1 is drawn at the
            // opposite corner.
            int bi = animation.getSprite().getAnimFrame(animation.getAnim(), 0) == 0 ? 0xd3 : 0xd1;

            Sprite s = GameScreen.sprites2[0x2e];
            int w = s.getModuleWidth( 0x9d );
            int h = s.getModuleHeight( 0x9d );

            GameScreen.setClip(x, y, width + 45, height);
            // The +1 covers a partial last tile. Width 100 with tiles 20 wide gives 145 / 20 + 1 =
            // 8 columns, and the clip trims the overflow.
            for(int x0 = 0; x0 < (width + 45) / w+1; x0++)
            {
                for(int y0 = 0; y0 < height / h+1; y0++)
                {
                    s.drawFrame(GameScreen.font, 0x9d, x0 * w + x, y0 * h + y, 0);
                }
            }

            // Clip is reset to the full 854×480 area before the corner frames, which lie on the
            // clip edge.
            GameScreen.setClip(0, 0, 854, 480);

            GameScreen.sprites2[0x2e].drawFrame(GameScreen.font, bi, x, y, 0);
            GameScreen.sprites2[0x2e].drawFrame(GameScreen.font, bi + 1, x + width + 45, y + height, 0);

        }
    }

    private void render(final Graphics graphics) {
        if (GameScreen.playerLevel != 2) {
            this.drawStatusIcon(graphics);
        }
        final int screenX = this.screenX;
        final int screenY = this.screenY;
        final GridNode gridTarget = GameScreen.player.gridTarget;
        if (gridTarget != null) {
            final int posX = GameScreen.player.posX;
            final int posY = GameScreen.player.posY;
            final int tileX = gridTarget.fixedX;
            final int tileY = gridTarget.fixedY;
            if (!GameScreen.tileAt(tileX, tileY, GameScreen.blockedIds)) {
                // arrow pointing from the player towards the target tile
                GameScreen.sprites2[46].drawAnimFrame(graphics, 82 + (GameScreen.angleBetween(tileX - posX, tileY - posY) + AngleConstants.angle23) % AngleConstants.angle360 / AngleConstants.angle45, 0, screenX, screenY, 0);
            }
        }
        if (GameScreen.player.isBusy()) {
            if (GameScreen.player.canAct()) {
                // age is forced to 1 only for the duration of the target's paint and is reset to 0
                // right after, so the change never outlives this draw.
                GameScreen.player.target.age = 1;
            }
            GameScreen.player.target.paint(GameScreen.graphics);
            if (GameScreen.player.canAct()) {
                GameScreen.player.target.age = 0;
            }
        }
        else if (GameScreen.player.isWaiting()) {
            GameScreen.player.target.paint(GameScreen.graphics);
        }
        Player player = GameScreen.player;
        final Sprite sprite = GameScreen.sprites2[0];
        if (player.isHolding()) {
            final int countItem = player.countItem(227);
            final int[] scratch = GameScreen.scratch;
            final Sprite sprite2 = this.animation.getSprite();
            int i = 0;
            while (i < sprite2.getFrameCount(countItem)) {
                if (sprite2.sizeOf(countItem, i) > 2) {
                    sprite2.project(countItem, i, 2, scratch, this.flags & 0x7);
                    break;
                }
                ++i;
            }
            final int n = GameScreen.toScreenX(this.posX) + GameScreen.scratch[0];
            final int n2 = GameScreen.toScreenY(this.posY) + GameScreen.scratch[1];
            final int n3 = GameScreen.toScreenX(GameScreen.exitObject.posX);
            final int n4 = GameScreen.toScreenY(GameScreen.exitObject.posY);
            // The control point is the horizontal midpoint and 100 pixels above the higher of the
            // two endpoints, so the arc always bows upward.
            final int n5 = n + n3 >> 1;
            int n6;
            if (n2 <= n4) {
                n6 = n2;
            }
            else {
                n6 = n4;
            }
            final int n7 = n6 - 100;
            // dotted arc from this actor to the exit
            for (int l = 0; l <= 8; ++l) {
                // Nine samples at boardSize * l / 8 for l = 0..8. The centre dot uses frame 35,
                // the inner ones 36 and the two ends on each side 37.
                GameScreen.computeProjection(n, n2, n5, n7, n3, n4, GameScreen.boardSize * l / 8);
                int n8;
                if (l == 4) {
                    n8 = 35;
                }
                else if (l >= 2 && l <= 6) {
                    n8 = 36;
                }
                else {
                    n8 = 37;
                }
                sprite.drawAnimFrame(graphics, n8, 0, GameScreen.projectedX, GameScreen.projectedY, 0);
            }
        }
        if (!GameScreen.player.isBusy()) {
            if (GameScreen.player.fadeLevel > 0) {
                if (GameScreen.player.isHeld()) {
                    this.setInvisible(true);
                    this.age = 0;
                }
                GameScreen.drawFilteredObject(graphics, this, GameScreen.cacheBuffer, 1711276032, GameScreen.fillX, GameScreen.fillWidth, GameScreen.fillHeight, GameScreen.player.fadeLevel);
                if (GameScreen.hud == null && this.showsStatus()) {
                    if (GameScreen.player.auxSprite == null) {
                        GameScreen.player.auxSprite = new Sprite2(GameScreen.sprites2[12], this.screenX, this.screenY);
                    }
                    else if (GameScreen.player.auxSprite.getSprite() != GameScreen.sprites2[12]) {
                        GameScreen.player.auxSprite.setSprite(GameScreen.sprites2[12]);
                    }
                    GameScreen.player.auxSprite.setAnim(87, -1);
                    GameScreen.player.auxSprite.setPosition(GameScreen.player.screenX, GameScreen.player.screenY);
                    GameScreen.player.auxSprite.draw();
                }
                if (GameScreen.player.isHeld()) {
                    this.setInvisible(false);
                    this.age = 4;
                }
            }
            else {
                if (GameScreen.player.isDown()) {
                    this.setInvisible(false);
                    this.age = 4;
                }
                else if (GameScreen.player.isHeld()) {
                    this.setInvisible(false);
                }
                else {
                    this.setInvisible(true);
                    this.age = 0;
                }
                // Speeds 0 and 100 are left alone. The speed is set back to -1 after this update.
                if (this.stats[19] > 0 && this.stats[19] != 100) {
                    this.animation.setScale(this.stats[19]);
                }
                if (this.isBelowGround()) {
                    this.addFriction();
                }
                if (GameScreen.player.state == 77 || (GameScreen.player.state == 4 && GameScreen.player.phase == 77)) {
                    // In state 77, either directly or as phase 77 under state 4, the actor is
                    // shifted by half the camera offset.
                    this.screenX -= Actor.cameraOffset[0] >> 1;
                    this.screenY -= Actor.cameraOffset[1] >> 1;
                }
                this.animation.getSprite().setFrame(this.age);
                this.animation.setPosition(this.screenX, this.screenY);
                this.animation.draw();
                this.animation.setScale(-1);
                if (GameScreen.player.isDown()) {
                    this.setInvisible(true);
                }
                else if (GameScreen.player.canAct() && !GameScreen.player.isHeld()) {
                    this.setInvisible(true);
                }
                player = GameScreen.player;
                if (player.weaponType != 4) {
                    final Sprite sprite3 = GameScreen.sprites2[42];
                    final int screenX2 = this.screenX;
                    final int n9 = this.screenY - 110;
                    sprite3.project(3, 0, 0, GameScreen.scratch, 0);
                    final int n10 = GameScreen.scratch[2];
                    final int n11 = GameScreen.scratch[0];
                    if (player.weaponType == 1) {
                        player.weaponSprite.setPosition(screenX2, n9);
                        player.weaponSprite.draw();
                    }
                    else {
                        if (player.weaponType == 2) {
                            player.weaponSprite.setPosition(screenX2, n9);
                            player.weaponSprite.draw();
                        }
                        else if (player.weaponType == 3) {
                            sprite3.drawAnimFrame(graphics, 8, 0, screenX2, n9, 0);
                        }
                        else {
                            sprite3.drawAnimFrame(graphics, 3, 0, screenX2, n9, 0);
                            sprite3.drawAnimFrame(graphics, 5, 0, screenX2, n9, 0);
                        }
                        // The marker is offset along the bar by stats[16]/stats[17] of the bar
                        // width read from scratch[2]. stats[17] is the divisor.
                        sprite3.drawAnimFrame(graphics, 4, 0, this.stats[16] * n10 / this.stats[17] + screenX2 + n11, n9, 0);
                    }
                }
            }
        }
        if (this.stats[26] > 0) {
            final Sprite sprite4 = GameScreen.sprites2[12];
            sprite4.drawAnimFrame(graphics, 139, 0, this.screenX, this.screenY, 0);
            sprite4.transform(GameScreen.scratch, 139, 0, this.screenX, this.screenY, 0);
            // Clips the second bar frame to the remaining fraction of 2400. For example, stats[26]
            // = 600 leaves 1800/2400, so 75% of the frame's width shows.
            GameScreen.setClip(GameScreen.scratch[0], GameScreen.scratch[1], (GameScreen.scratch[2] - GameScreen.scratch[0]) * (2400 - this.stats[26]) / 2400, GameScreen.scratch[3] - GameScreen.scratch[1]);
            sprite4.drawAnimFrame(graphics, 140, 0, this.screenX, this.screenY, 0);
            // Restores the full 854x480 screen clip. Later drawing would stay clipped without it.
            GameScreen.setClip(0, 0, 854, 480);
        }
        if (this.state == 25) {
            if (this.attackMotion != null && this.attackMotion.getSprite() == GameScreen.sprites2[12]) {
                // Scales the frame index down as stats[18] grows towards keyOrder[2]. When they
                // are equal, the result is frame 0.
                final int n12 = (this.attackMotion.getFrame() - 1) * (LookupTables.keyOrder[2] - this.stats[18]) / LookupTables.keyOrder[2];
                this.attackMotion.getSprite().drawAnimFrame(graphics, 31, n12, this.screenX, this.screenY, 0);
            }
        }
        else if (this.attackMotion != null && this.attackMotion.getSprite() != GameScreen.sprites2[0]) {
            this.attackMotion.setPosition(this.screenX, this.screenY);
            this.attackMotion.draw();
        }
    }

    private boolean updateEffect() {
        boolean b = false;
        // Returns true whenever an effect was running this frame, including the frame it finishes
        // and is dropped.
        if (this.animator2 != null) {
            b = true;
            this.animator2.advance(GameScreen.frameDelta);
            if (this.animator2.isFinished()) {
                this.animator2 = null;
            }
        }
        return b;
    }

    // Steps towards (n, n2) at speed n3; returns true once the target is reached.
    private boolean moveToward(final int n, final int n2, final int n3) {
        boolean b;
        if (this.posX == n && this.posY == n2) {
            b = true;
        }
        else {
            final int angleOf = GameScreen.angleBetween(n - this.posX, n2 - this.posY);
            // Positions use 8 fractional bits and the trig tables return values scaled by 256. For
            // example, speed 512 at angle 0 with cos 256 gives velX 512, which is 2 whole pixels.
            this.velX = GameScreen.cos(angleOf) * n3 >> 8;
            this.velY = GameScreen.sin(angleOf) * n3 >> 8;
            // The snap test uses whichever axis moves more per step, so a shallow diagonal still
            // lands exactly on the target. Moving the last partial step would overshoot it.
            if ((GameScreen.absInt(this.velX) > GameScreen.absInt(this.velY) && GameScreen.absInt(this.posX - n) <= GameScreen.absInt(this.velX)) || (GameScreen.absInt(this.velX) <= GameScreen.absInt(this.velY) && GameScreen.absInt(this.posY - n2) <= GameScreen.absInt(this.velY))) {
                this.posX = n;
                this.posY = n2;
                this.velX = 0;
                this.velY = 0;
                b = true;
            }
            else {
                this.posX += this.velX;
                this.posY += this.velY;
                // Velocity is cleared after every step, so each call moves at most one step and
                // never leaves motion for other code to apply.
                this.velX = 0;
                this.velY = 0;
                b = false;
            }
        }
        return b;
    }

    private void unlinkEntity(final int n) {
        final Actor object = GameScreen.getObject(n);
        object.state = 0;
        // Puts the object one depth level in front of stats[9].
        object.setDepth(object.stats[9] - 1);
        if (object.stats[10] != -1) {
            final Actor object2 = GameScreen.getObject(object.stats[10]);
            object2.setAnimState(object2.getOffset(237, object.stats[11]), -1);
        }
        object.animation.setAnim(0, 1);
        if (object.attackMotion != null) {
            object.attackMotion.setAnim(0, 1);
        }
        if (object.auxSprite != null) {
            object.auxSprite.setAnim(0, 1);
        }
        if (object.auxSpriteC != null) {
            object.auxSpriteC.setAnim(0, 1);
        }
    }

    private void drawStatusIcon(final Graphics graphics) {
        int n = 2;
        if (this.showsStatus() && GameScreen.sprites2[22] != null) {
            switch (this.type) {
                case 0:
                case 1:
                case 8:
                case 12:
                case 14:
                case 27:
                case 38: {
                    n = 0;
                    break;
                }
                case 22: {
                    n = 1;
                    break;
                }
                case 26: {
                    if (this.getAnimId() == 2) {
                        n = 3;
                        this.setFacing(this.hasAbility(1));
                        break;
                    }
                    this.setFacing(false);
                    break;
                }
                case 4: {
                    final int codeTable = GameScreen.codeTable[this.stats[0]];
                    if (codeTable == 9) {
                        n = 0;
                        break;
                    }
                    if (codeTable == 17 && this.getAnimId() >= 0 && this.getAnimId() <= 28) {
                        n = 0;
                        break;
                    }
                }
                // other codes fall through to the default
                default: {
                    n = -1;
                    break;
                }
            }
            if (n >= 0) {
                GameScreen.sprites2[22].drawAnimFrame(graphics, n, 0, this.screenX, this.screenY, this.animation.flags);
                applyMatrix(GameScreen.sprites2[22], Actor.intBuffer, n, 0, this.posX, this.posY, this.animation.flags);
                // Tells drawNearby that intBuffer now holds the icon rect and must be merged.
                Actor.clearPending = true;
            }
        }
    }

    private boolean tryPickup() {
        this.setState3(0);
        // An empty pickup rect never collides, so the scan is skipped.
        if (!GameScreen.isEmptyArray(this.bounds3)) {
            for (int i = 0; i < GameScreen.hudCount; ++i) {
                final Actor actor = GameScreen.hudSprites[i];
                if (actor != null && actor.type == 2 && actor.state == 1 && GameScreen.collidesWith(actor, this.bounds3)) {
                    // Pickups with stats[0] of 22, 1 or 3 keep their state but still count as a
                    // hit.
                    if (actor.stats[0] != 22 && actor.stats[0] != 1 && actor.stats[0] != 3) {
                        actor.state = 2;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private boolean tryMoveTile(final int n, final int n2, final int n3) {
        switch (n) {
            default: {
                return false;
            }
            case 0: {
                final int n4 = (GameScreen.getTile(n2, n3) == 2) ? 1 : 0;
                boolean b;
                if (!this.hasAbility(512)) {
                    // Without ability 512, tile value 12 is accepted as well as 2. With it, only 2
                    // is accepted.
                    b = ((n4 | ((GameScreen.getTile(n2, n3) == 12) ? 1 : 0)) != 0x0);
                }
                else {
                    b = (n4 != 0);
                }
                return b;
            }
            case 1: {
                // 7680 is 30 pixels in fixed point. Flying-type tiles only count while accumSpeedX
                // stays below that.
                final boolean b = GameScreen.getTile(n2, n3) == 2 || (isFlyingType(GameScreen.getTile(n2, n3)) && this.accumSpeedX < 7680);
                if (b) {
                    this.stats[13] = GameScreen.getTile(n2, n3);
                    this.state = 2;
                    if (this.stats[3] == 0) {
                        // The shift applies to the whole sum: tile row times 40 plus a random
                        // in-tile offset, converted to fixed point. For example, row 3 gives
                        // pixels from 120 upward, times 256.
                        this.posY = n3 * 40 + GameScreen.getRandom(0, 40) << 8;
                        this.posY += this.stats[12];
                    }
                    else if (this.stats[4] == 0) {
                        this.posX = n2 * 40 + GameScreen.getRandom(0, 40) << 8;
                    }
                    else if (this.stats[3] != 0 && this.stats[4] != 0) {
                        // When both direction components are nonzero, the point is placed on the
                        // line through (stats[5], stats[6]) with slope stats[4]/stats[3]. X is
                        // picked at random in the tile and Y follows from it. stats[3] is the
                        // divisor here.
                        final int n5 = n2 * 40 + GameScreen.getRandom(0, 40);
                        final int n6 = (n5 - (this.stats[5] >> 8)) * this.stats[4] / this.stats[3];
                        this.posX = n5 << 8;
                        this.posY = this.stats[6] + (n6 << 8);
                    }
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * A null actor counts as dead. Types 27, 22 and 1 check stats[1], while types 12, 11 and 14
     * check stats[0]. Type 12 is also dead as a corpse.
     */
    static boolean isDead(final Actor actor) {
        if (actor == null) {
            return true;
        }
        if (actor.type == 27) {
            if (actor.stats[1] <= 0) {
                return true;
            }
        }
        else if (actor.type == 22) {
            if (actor.stats[1] <= 0) {
                return true;
            }
        }
        else if (actor.type == 12) {
            if (actor.stats[0] <= 0 || actor.isCorpse()) {
                return true;
            }
        }
        else if (actor.type == 1) {
            if (actor.stats[1] <= 0) {
                return true;
            }
        }
        else if (actor.type == 11) {
            if (actor.stats[0] <= 0) {
                return true;
            }
        }
        else if (actor.type == 14) {
            if (actor.stats[0] <= 0) {
                return true;
            }
        }
        else {
            if (actor.type == 4) {
                // Type 4 is dead only for code 32 in animation 52 or 54.
                return GameScreen.codeTable[actor.stats[0]] == 32 && (actor.getAnimId() == 52 || actor.getAnimId() == 54);
            }
            if (actor.type == 19 && actor.stats[0] == 13) {
                return actor.getAnimId() == -1;
            }
        }
        return false;
    }

    private void drawNearby() {
        // Only the listed types, and the listed codes and animation ids for types 4, 7 and 39,
        // take part in overlap redrawing. All others return at once.
        if (this.type != 0 && this.type != 27 && this.type != 11 && this.type != 1 && this.type != 22 && this.type != 26 && this.type != 38 && (this.type != 39 || this.stats[0] != 59 || (this.getAnimId() != 5 && this.getAnimId() != 6)) && (this.type != 4 || (GameScreen.codeTable[this.stats[0]] != 9 && GameScreen.codeTable[this.stats[0]] != 17 && GameScreen.codeTable[this.stats[0]] != 38 && (GameScreen.codeTable[this.stats[0]] != 32 || (this.getAnimId() != 20 && this.getAnimId() != 21 && this.getAnimId() != 70)))) && (this.type != 7 || this.stats[0] != 38)) {
            return;
        }
        this.setState3(3);
        int[] array = this.bounds;
        // When a status icon was just drawn, its rect is merged into this actor's bounds, so
        // overlaps are tested against both.
        if (Actor.clearPending) {
            array = Actor.intBuffer = GameScreen.mergeRects(Actor.intBuffer, this.bounds);
        }
        if (Actor.clearPending && this.type == 0) {
            if (GameScreen.player.fadeLevel > 0 && GameScreen.hud == null) {
                final Sprite2 auxSprite = GameScreen.player.auxSprite;
                applyMatrix(auxSprite.getSprite(), GameScreen.scratch, auxSprite.getAnim(), auxSprite.getFrameIndex(), this.posX, this.posY, 0);
                Actor.intBuffer = GameScreen.mergeRects(Actor.intBuffer, GameScreen.scratch);
            }
            if (this.state != 10 && this.state != 9) {
                final Sprite2 auxSpriteC = GameScreen.player.auxSpriteC;
                applyMatrix(auxSpriteC.getSprite(), GameScreen.scratch, auxSpriteC.getAnim(), auxSpriteC.getFrameIndex(), this.posX, this.posY, 0);
                Actor.intBuffer = GameScreen.mergeRects(Actor.intBuffer, GameScreen.scratch);
            }
            if (GameScreen.player.showHealthBar || GameScreen.player.stats[8] != GameScreen.player.stats[7]) {
                applyMatrix(GameScreen.sprites2[35], GameScreen.scratch, 8, 0, this.posX, this.posY, 0);
                Actor.intBuffer = GameScreen.mergeRects(Actor.intBuffer, GameScreen.scratch);
            }
        }
        // At most 20 rects are cached per pass, and only for depth -10..49. Extra rects are
        // dropped.
        if (!GameScreen.isReady() && this.depth >= -10 && this.depth < 50 && Actor.cacheCount < 20) {
            Actor.cacheRects[Actor.cacheCount][0] = array[0];
            Actor.cacheRects[Actor.cacheCount][1] = array[1];
            Actor.cacheRects[Actor.cacheCount][2] = array[2];
            Actor.cacheRects[Actor.cacheCount][3] = array[3];
            ++Actor.cacheCount;
        }
        // redraw overlapping objects clipped to the shared area
        for (int i = 0; i < Actor.groupCount; ++i) {
            final Actor actor = GameScreen.objectList[Actor.shortBuffer[i]];
            if ((actor.flags & 0x100) == 0x0) {
                continue;
            }
            if (isInFrontOf(this, actor)) {
                continue;
            }
            // Skips the pair when exactly one of the two has flag 1024, so flagged and unflagged
            // actors never redraw over each other.
            if ((!this.hasAbility(1024) || !actor.hasAbility(1024)) && (this.hasAbility(1024) || actor.hasAbility(1024))) {
                continue;
            }
            actor.setState3(3);
            final Graphics graphics = GameScreen.graphics;
            final int[] bounds = actor.bounds;
            final int toScreenX = GameScreen.toScreenX(GameScreen.maxOf(array[0], bounds[0]));
            final int toScreenY = GameScreen.toScreenY(GameScreen.maxOf(array[1], bounds[1]));
            final int toScreenX2 = GameScreen.toScreenX(GameScreen.minOf(array[2], bounds[2]));
            final int toScreenY2 = GameScreen.toScreenY(GameScreen.minOf(array[3], bounds[3]));
            final int n = toScreenX2 - toScreenX;
            final int n2 = toScreenY2 - toScreenY;
            boolean d = false;
            // An empty or negative intersection means no overlap, so nothing is redrawn for that
            // actor.
            if (n > 0 && n2 > 0) {
                graphics.setClip(toScreenX, toScreenY, n, n2);
                d = true;
            }
            if (!d) {
                continue;
            }
            actor.resetAnim();
            actor.animation.getSprite().setFrame(actor.age);
            actor.animation.setPosition(actor.screenX, actor.screenY);
            actor.animation.draw();
            // Resets the clip to the full screen after each clipped redraw.
            GameScreen.drawRect(GameScreen.graphics, 0, 0, 854, 480);
        }
    }

    /**
     * stats[10] is a direction in 0..7. With mode 0, directions 5..7 mirror 3..1 and flip facing,
     * so only five animation variants are needed. For example, direction 6 adds 2 and faces
     * flipped.
     */
    private void stepDirection(final int n, final int n2, final int n3) {
        int n4 = n;
        if (n3 == 0) {
            if (this.stats[10] >= 5) {
                n4 += 8 - this.stats[10];
                this.setFacing(true);
            }
            else {
                n4 += this.stats[10];
                this.setFacing(false);
            }
        }
        else if (n3 == 1) {
            if (this.stats[10] >= 3 && this.stats[10] <= 5) {
                n4 += 2;
                this.setFacing(false);
            }
            else if (this.stats[10] == 2) {
                ++n4;
                this.setFacing(false);
            }
            else if (this.stats[10] == 6) {
                ++n4;
                this.setFacing(true);
            }
            else {
                this.setFacing(false);
            }
        }
        else if (this.stats[10] >= 5) {
            this.setFacing(true);
        }
        else {
            this.setFacing(false);
        }
        this.setAnimState(n4, n2);
    }

    private boolean inRange(final int n) {
        final int b = this.auxSprite.getAnim();
        // True when the auxiliary sprite's X offset lies in the half-open range n..n+7.
        return b >= n && b < n + 8;
    }

    /**
     * A null actor counts as ready. Type 27 is ready only once dead and its animation has
     * finished. The other listed types are ready as soon as they are dead.
     */
    static boolean isReady(final Actor actor) {
        if (actor == null) {
            return true;
        }
        if (actor.type == 27 && actor.animation != null) {
            if (isDead(actor)) {
                if (actor.animation.isFinished()) {
                    return true;
                }
            }
        }
        else if (actor.type == 22) {
            if (actor.animation != null && isDead(actor)) {
                return true;
            }
        }
        else if (actor.type == 1) {
            if (isDead(actor)) {
                return true;
            }
        }
        else if (actor.type == 12) {
            if (isDead(actor)) {
                return true;
            }
        }
        else if (actor.type == 11) {
            if (isDead(actor)) {
                return true;
            }
        }
        else if (actor.type == 14 && isDead(actor)) {
            return true;
        }
        return false;
    }

    private void addFriction() {
        // Adds 70% of accumSpeedX in whole pixels to screenY. For example, accumSpeedX 2560 is 10
        // pixels, which adds 7.
        this.screenY += (70 * (this.accumSpeedX >> 8) / 100);
    }

    void setSlot(final int n) {
        this.stats[10] = n;
    }

    /**
     * Same mapping as stepDirection, but the direction comes from stats[2].
     */
    private void stepDirectionAlt(final int n, final int n2, final int n3) {
        int n4 = n;
        if (n3 == 0) {
            if (this.stats[2] >= 5) {
                n4 += 8 - this.stats[2];
                this.setFacing(true);
            }
            else {
                n4 += this.stats[2];
                this.setFacing(false);
            }
        }
        else if (n3 == 1) {
            if (this.stats[2] >= 3 && this.stats[2] <= 5) {
                n4 += 2;
                this.setFacing(false);
            }
            else if (this.stats[2] == 2) {
                ++n4;
                this.setFacing(false);
            }
            else if (this.stats[2] == 6) {
                ++n4;
                this.setFacing(true);
            }
            else {
                this.setFacing(false);
            }
        }
        else if (this.stats[2] >= 5) {
            this.setFacing(true);
        }
        else {
            this.setFacing(false);
        }
        this.setAnimState(n4, n2);
    }

    /**
     * Clears every slot of activeObjects and resets counter before storing the new focus.
     */
    public static void setFocus(final Actor activeObject) {
        int n;
        for (Actor.counter = 0, n = 0; n < Actor.activeObjects.length; ++n) {
            Actor.activeObjects[n] = null;
        }
        Actor.activeObject = activeObject;
    }

    public static void updateMusic(final boolean b) {
        // Runs only when AI is enabled or when forced by the argument.
        if (GameScreen.aiEnabled || b) {
            if (GameScreen.anchor == null) {
                if (GameScreen.isActive2) {
                    GameScreen.player.clearFlags(1024);
                    GameScreen.bufferA.clearFlags(1024);
                    if (GameScreen.player.attached != null) {
                        GameScreen.player.attached.clearFlags(1024);
                    }
                }
                // The sprite flags and the redraw request are issued only on the switch from
                // active to inactive, not on every call.
                if (GameScreen.isActive2) {
                    Sprite2.setFlag(0);
                    Sprite2.setFlag(2);
                    Sprite2.setFlag(3);
                    GameScreen.redrawPending = true;
                }
                GameScreen.isActive2 = false;
            }
            else {
                if (!GameScreen.isActive2) {
                    Sprite2.setFlag(1);
                }
                // Copies the anchor's bounds, so focusRect follows the anchor as of this call.
                Player.focusRect[0] = GameScreen.anchor.bounds[0];
                Player.focusRect[1] = GameScreen.anchor.bounds[1];
                Player.focusRect[2] = GameScreen.anchor.bounds[2];
                Player.focusRect[3] = GameScreen.anchor.bounds[3];
                GameScreen.player.addFlags(1024);
                GameScreen.bufferA.addFlags(1024);
                // A redraw is requested only when the focus first becomes active.
                if (!GameScreen.isActive2) {
                    GameScreen.redrawPending = true;
                }
                GameScreen.isActive2 = true;
                if (GameScreen.player.attached != null) {
                    GameScreen.player.attached.addFlags(1024);
                }
            }
        }
    }

    private int computeDistance() {
        // Distance is measured to owner2 when set, otherwise to the player.
        return this.angleTo((this.owner2 != null) ? this.owner2 : GameScreen.player, 0, 0);
    }

    private int chooseAnimId(final int n, final int n2, final int n3) {
        int n4;
        switch (n) {
            // Unknown modes give -1, which is still passed to setAnimState.
            default: {
                n4 = -1;
                break;
            }
            case 0: {
                n4 = (this.isActiveBody() ? 3 : 3);
                break;
            }
            case 1: {
                n4 = (this.isActiveBody() ? 8 : 8);
                break;
            }
            case 2: {
                n4 = (this.isActiveBody() ? 13 : 13);
                break;
            }
            case 3: {
                n4 = (this.isActiveBody() ? 14 : 14);
                break;
            }
            case 4: {
                this.isActiveBody();
                n4 = 15;
                break;
            }
        }
        // A direction of -1 keeps the base animation without applying the facing index.
        if (n2 != -1) {
            n4 = this.applyHitOffset(n4, 0, n2);
        }
        this.setAnimState(n4, n3);
        return n4;
    }

    /**
     * A type 24's part in the level's alarm: on, while something leads the player, keeps it at
     * its full count; off leaves it to run down. It waits while the player is knocked out.
     */
    private void setMusicState(final boolean on) {
        if (on && !GameScreen.player.isMusicLocked()) {
            startTimer();
        }
    }

    private void setMusicState(final int n) {
        if (!GameScreen.player.isMusicLocked()) {
            if (n == 1) {
                // Mode 1 resets frameCounter to the gap value and mode 0 resets it to 0. Other
                // values leave it alone.
                Actor.frameCounter = GapConstants.gap;
            }
            else if (n == 0) {
                Actor.frameCounter = 0;
            }
            this.stats[19] = n;
            // Reloads stats[27] from stats[28] once it has run out.
            if (this.stats[27] <= 0) {
                this.stats[27] = this.stats[28];
            }
        }
    }

    /**
     * Same mapping as stepDirection, but the direction comes from stats[3].
     */
    private void stepAlongX(final int n, final int n2, final int n3) {
        int n4 = n;
        if (n3 == 0) {
            if (this.stats[3] >= 5) {
                n4 += 8 - this.stats[3];
                this.setFacing(true);
            }
            else {
                n4 += this.stats[3];
                this.setFacing(false);
            }
        }
        else if (n3 == 1) {
            if (this.stats[3] >= 3 && this.stats[3] <= 5) {
                n4 += 2;
                this.setFacing(false);
            }
            else if (this.stats[3] == 2) {
                ++n4;
                this.setFacing(false);
            }
            else if (this.stats[3] == 6) {
                ++n4;
                this.setFacing(true);
            }
            else {
                this.setFacing(false);
            }
        }
        else if (this.stats[3] >= 5) {
            this.setFacing(true);
        }
        else {
            this.setFacing(false);
        }
        this.setAnimState(n4, n2);
    }

    private boolean isDormant() {
        return (this.flags & 0x10) != 0x0;
    }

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
            for (GridNode node = actionNode; node.parent != null; node = node.parent) {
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
            GridNode node = actionNode;
            GameScreen.setColor(-1);
            int i1 = 0;
            for (; node.parent != null; node = node.parent) {
                i1++;
                if ((i1 & 1) != 0) {
                    GameScreen.setColor(-1);
                } else {
                    GameScreen.setColor(-65281);
                }
                GameScreen.fillRect((node.fixedX >> 8) - Sprite2.tileOffsetX(0), (node.fixedY >> 8) - Sprite2.tileOffsetY(0), (node.parent.fixedX >> 8) - Sprite2.tileOffsetX(0), (node.parent.fixedY >> 8) - Sprite2.tileOffsetY(0));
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
    private boolean showsStatus() {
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
                if (bounds2 == null || GameScreen.isEmptyArray(bounds2)) {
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
        if (GameScreen.bonusTotal > 0 && GameScreen.bonusCount > 0 && text.indexOf("###") > 0) {
            int indexOf = text.indexOf("###");
            text = new StringBuffer().append(text.substring(0, indexOf)).append(GameScreen.bonusCount).append("/").append(GameScreen.bonusTotal).append(text.substring(indexOf + "###".length(), text.length())).toString();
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
                initTimerState();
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
                stats[8] -= GameScreen.frameDelta;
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
                    stats[5] -= GameScreen.frameDelta;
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
                if (GameScreen.getRandom(0, 100) < 2 || near0) {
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
                if (GameScreen.getRandom(0, 100) < 5 && !near) {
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
                    for (int i1 = 0; i1 < GameScreen.frontCount; i1++) {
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
                Player.applyHit(16);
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
                if (isClear(3)) {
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
                if (isClear(3)) {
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
                cost = GameScreen.player.boosted ? 8 : 5;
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
                    setAnimState(GameScreen.getRandom(9, 12), 1);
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
            spawned.clearStunnedFlag();
            spawned.setAnimState(85, 1);
        } else if (getAnimId() == 53) {
            setAnimState(54, 1);
            int code = GameScreen.indexOfCode(2);
            Actor spawned = createActor(posX, posY, code, 82);
            spawned.addFlags(2048);
            spawned.clearStunnedFlag();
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
                if (isClear(3) && tryPickup()) {
                    spawnChild();
                }
                break;
        }
    }

    static boolean isSpecial(int kind) {
        return kind == 2 || kind == 13;
    }

    private void notifyAgents() {
        for (int i1 = 0; i1 < GameScreen.frontCount; i1++) {
            if (GameScreen.frontList[i1] == this) {
                GameScreen.setDirty();
            }
        }
    }

    /**
     * A negative id never matches. The scan stops at `objectCount` or at the first null slot, so
     * waypoints must be packed from index 0. The first match wins.
     */
    public static GridNode findWayPoint(int endIndex) {
        if (endIndex >= 0) {
            for (int i2 = 0; i2 < objectCount && wayPoints[i2] != null; i2++) {
                if (wayPoints[i2].endIndex == endIndex) {
                    return wayPoints[i2];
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
                applyOffset(auxSprite, 20, 1, 0);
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
                applyOffset(auxSprite, 20, 1, 0);
                break;
            case 4:
                setState3(1);
                setAnimState(15, 1);
                applyOffset(auxSprite, 92, 1, 0);
                attackMotion = null;
                break;
            case 5:
                if (isTargetOfPlayer()) {
                    GameScreen.player.setMode(0);
                } else if (!hasNearbyTarget()) {
                    // Sends the player 240 units ahead along the current heading
                    GameScreen.player.goalX = posX + GameScreen.cos(stats[7]) * 240;
                    GameScreen.player.goalY = posY + GameScreen.sin(stats[7]) * 240;
                    GameScreen.player.goalZ = 0;
                }
                setState3(1);
                applyOffset(auxSprite, 102, 1, 0);
                break;
            case 6:
                {
                    setState3(1);
                    int anim = chooseDirection(94, stats[7]);
                    auxSprite.setAnim(anim, 1);
                    break;
                }
            case 7:
                {
                    setState3(1);
                    int anim = chooseDirection(98, stats[7]);
                    auxSprite.setAnim(anim, 1);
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
                    if (inRange(20)) {
                        int sector = getSector(stats[7]);
                        applyOffset(auxSprite, 20, 1, sector);
                        break;
                    }
                    int anim = chooseDirection(102, stats[7]);
                    auxSprite.setAnim(anim, 1);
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
                    attackMotion = new Sprite2(getCurrentSprite(), posX, posY);
                    attackMotion.setAnim(5, -1);
                }
                break;
            case 3:
                clearVelocity();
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
                animation.flags |= 1;
            } else if ((flags & 1) == 0) {
                animation.flags &= ~1;
            }
        }
    }

    public final void resetStep(int value) {
        stats[1] = 0;
    }

    final boolean isMirrored() {
        return hasAbility(1);
    }

    public final void setState(int v)
    {
        switch(v)
        {
            case 1:
                // The slot and stats[11] reset only on entering state 1 from another state.
                // Re-entering state 1 keeps the current slot.
                if(this.state != 1)
                {
                    this.setSlot(this.stats[9]);
                    this.stats[11] = this.stats[12];
                }
                if(this.isTier3())
                    this.stepDirection(365, -1, 0);
                else if(this.isTier6())
                        this.stepDirection(365, -1, 0);
                else
                this.stepDirection(0, -1, 0);
                break;
            case 2:
                this.stepDirection(this.stats[0], -1, 2);
                break;
            case 3:
            case 6:
            case 9:
                this.stepDirection(5, -1, 0);
                break;
            case 4:
            case 11:
                this.stepDirection(13, -1, 0);
                break;
            case 5:
                this.stepDirection(0, -1, 0);
                break;
            case 7:
            case 13:
            case 14:
                this.stepDirection(99, -1, 0);
                break;
            case 8:
                this.stepDirection(0, -1, 0);
                this.stats[26] = Limits.sizeA;
                break;
            case 10:
                this.stepDirection(129, 1, 2);
                this.stats[26] = Limits.sizeB; 
                break;
            case 12:
                this.stepDirection(0, -1, 0);
                break;
            case 15:
                this.stepDirection(122, 1, 1);
                break;
            case 16:
                this.stepDirection(133, 1, 2);
                break;
            case 17:
            case 23:
            {
                if(this.isTier2())
                {
                    this.stepDirection(484, 1, 0);
                    this.createProxy();
                }
                else
                    if(this.isTier3())
                    {
                    this.stepDirection(365, 1, 0);
                    this.createProxy();
                    // partner is only touched after createProxy on this branch. Flag 16 on it
                    // follows whether the player is aiming at this actor.
                    if(GameScreen.player.isAimMode() && GameScreen.player.isAimingAt(this))
                           partner.addFlags(16);
                    else
                        partner.clearFlags(16);
                    }
                    else
                        if(this.isTier6())
                        {
                            this.stepDirection(365, 1, 0);
                        }
                     else{
                this.stepDirection(18, 1, 0);

            }
            }
            break;
            case 18:
                if(!this.isTier2() && !this.isTier4()){
                    GameScreen.playSoundEffect(23);
                   }
                if(this.isTier2())
                    this.stepDirection(479, 1, 0);
                else
                if(this.isTier4())
                    this.stepDirection(99, -1, 0);
                   else
                    if(this.isTier3())
                        this.stepDirection(370, -1, 0);
                    else
                        if(this.isTier6())
                        this.stepDirection(370, -1, 0);
                    else
                    this.stepDirection(23, -1, 0);
                break;
            case 19:
            case 20:
                this.stepDirection(10, -1, 1);
                break;
            case 21:
                this.stepDirection(28, -1, 1);
                break;
            case 22:
            case 32:
            case 33:
                this.stepDirection(31, 1, 0);
                GameScreen.playSoundEffect(GameScreen.isGameOver() ? 15 : 16);
                break;
            case 24:
                this.stepDirection(0, -1, 0);
                this.stats[27] = Limits.sizeC; 
                break;
            case 25:
                if(!this.isTier2() && !this.isTier4()){
                    GameScreen.playSoundEffect(23);
                }
                if(this.isTier2())
                    this.stepDirection(479, 1, 0);
                else
                if(this.isTier4())
                    this.stepDirection(28, -1, 1);
                else{
                    this.stepDirection(28, -1, 1);
            }
            break;
        case 26:
        case 29:
            this.stepDirection(116, 1, 1);
            break;
            case 27:
                this.stepDirection(145, -1, 2);
                break;
            case 28:
                this.stepDirection(145, -1, 2);
                break;
            case 30:
                this.stepDirection(132, 1, 2);
                break;
            case 31:
            {
                this.stepDirection(142, 1, 1);
                GameScreen.playSoundEffect(44);
                // Clearing first leaves only one axis moving. A stats[10] other than 0, 2, 4 or 6
                // leaves the actor still.
                this.clearVelocity();
                if(this.stats[10] == 0)
                    this.velY = -768;
                else if(this.stats[10] == 4)
                    this.velY = 768;
                else if(this.stats[10] == 6)
                    this.velX = -768;
                else if(this.stats[10] == 2)
                this.velX = 768;

            }
            break;
            case 34:
                this.stepDirection(119, -1, 1);
                this.stats[26] = Limits.sizeD; 
                this.setMusicState(0);
                break;
            case 35:
                this.setAnimState(498, 1);
                break;
            case 36:
                this.setAnimState(499, 1);
                break;
            case 37:
                this.setAnimState(500, 1);
                GameScreen.playSoundEffect(15);
                this.stats[1] = 0;
                GameScreen.incrementCounter(0); 
                break;
            case 38:
                this.stepDirection(90, 1 , 1);
                GameScreen.playSoundEffect(15);
                this.stats[1] = 0;
                GameScreen.incrementCounter(2);
                GameScreen.incrementCounter(0);
                break;
            case 39:
                this.stepDirection(85, 1 , 2);
                GameScreen.playSoundEffect(15);
                this.stats[1] = 0;
                GameScreen.incrementCounter(2);
                GameScreen.incrementCounter(0);
                break;
            case 40:
                this.stepDirection(58, 1 , 0);
                GameScreen.playSoundEffect(15);
                this.stats[1] = 0;
                GameScreen.incrementCounter(0);
                GameScreen.incrementCounter(1);
                break;
            case 41:
            {
                this.stepDirection(104, 1 , 0);
                // Velocity runs along the vector from the player's target to this actor, scaled by
                // 6400 before fromFixed.
                int angle = GameScreen.angleBetween(this.posX - GameScreen.player.target.posX, this.posY - GameScreen.player.target.posY);
                this.velX = GameScreen.fromFixed(GameScreen.cos(angle) * 6400);
                this.velY = GameScreen.fromFixed(GameScreen.sin(angle) * 6400);
                GameScreen.playSoundEffect(15);
                this.stats[1] = 0;
                GameScreen.incrementCounter(0);
            }
            break;
            case 42:
                this.setAnimState(114, 1);
                GameScreen.playSoundEffect(15);
                this.stats[1] = 0;
                GameScreen.incrementCounter(0);
                break;
            case 43:
                this.stepDirection(58, 1 , 0);
                GameScreen.playSoundEffect(15);
                this.stats[1] = 0;
                GameScreen.incrementCounter(0);
                GameScreen.incrementCounter(1);
                break;
            case 44:
                if(GameScreen.randomInt(0, 100) < 50)
                    this.stepDirection(36, 1 , 0);
                else
                    this.stepDirection(55, 1 , 1);
                GameScreen.playSoundEffect(15);
                this.stats[1] = 0;
                GameScreen.incrementCounter(0);
                if(GameScreen.isAlternateMode() && !this.hasAbility(512))
                    this.setDepth(this.depth - 1);
                break;
            case 45:
                this.stepDirection(74, 1 , 2);
                GameScreen.playSoundEffect(15);
                break;
            case 46:
                this.stepDirection(75, 1 , 2);
                break;
            case 47:
                this.stepDirection(76, 1 , 2);
                this.clearFlags(512);
                this.setDepth(20);
                this.stats[1] = 0;
                GameScreen.incrementCounter(0);
                break;
            case 48:
                this.stepDirection(63, 1, 1);
                GameScreen.playSoundEffect(15);
                this.stats[1] = 0;
                GameScreen.incrementCounter(0);
                GameScreen.incrementCounter(1);
                break;
            case 49:
            {
                int angle = GameScreen.angleBetween(this.posX - GameScreen.player.posX, this.posY - GameScreen.player.posY);
                this.velX = GameScreen.fromFixed(GameScreen.cos(angle) * 2560);
                this.velY = GameScreen.fromFixed(GameScreen.sin(angle) * 2560);
                // Adding 4 modulo 8 gives the opposite of eight directions, e.g. 1 becomes 5 and 6
                // becomes 2.
                this.setSlot((getDirection(this.velX, this.velY) + 4) % 8);
                this.stepDirection(55, 1, 1);
                GameScreen.playSoundEffect(15);
                this.stats[1] = 0;
                GameScreen.incrementCounter(0);
            }
            break;
            case 50:
                this.stepDirection(46, -1, 1);
                this.stats[1] = 0;
                break;
            case 51:
            case 54:
                this.setAnimState(400,-1);
                break;
            case 52:
                // owner2 must be non-null in states 52, 53 and 55. Facing is set true when owner2
                // is to the left.
                this.setFacing(this.owner2.posX < this.posX);
                this.setAnimState(407,1);
                break;
            case 53:
                this.setFacing(this.owner2.posX < this.posX);
                this.setAnimState(404,1);
                break;
            case 55:
                this.auxSprite = null;
                this.setFacing(this.owner2.posX < this.posX);
                this.setAnimState(406,1);
                GameScreen.playSoundEffect(15);
                this.stats[1] = 0;
                GameScreen.incrementCounter(0);
                break;
        }

        // phase must take the old state before state is overwritten. Swapping these lines would
        // make phase equal the new state.
        this.phase = this.state;
        this.state = v;
    }

    public final boolean isStunned()
    {
        return hasAbility(1024);
    }



    final void setAltState(int newState) {
        switch(newState) {
        case 0:
            // stats[0] is reset only when no timer is running.
            if(!isTimerRunning())
                stats[0] = 0;
            break;
        case 2: // '\002'
            GameScreen.player.changeState(newState, true);
            break;
        case 6: // '\006'
            // stats[3] gets a random value in the range 0 to 1500.
            stats[3] = GameScreen.getRandom(0, 1500);
            break;
        }
        state = newState;
    }

    public final boolean isShielded()
    {
     return hasAbility(512);
    }

    final void clearStunnedFlag()
    {
        // Sets bit 1024, the bit isStunned tests, and only when GameScreen.hasCanvas() is true.
        if(GameScreen.hasCanvas())
            addFlags(1024);
    }

    public final void setMoveState(int newState) {
          switch(newState)
        {
        case 1: // '\001'
        case 4: // '\004'
            stepAlongX(9, -1, 1);
            break;

        case 2: // '\002'
            stepAlongX(stats[0], -1, 2);
            break;

        case 3: // '\003'
            stepAlongX(15, -1, 1);
            break;

        case 5: // '\005'
            stepAlongX(6, -1, 1);
            break;

        case 6: // '\006'
        case 9: // '\t'
            stepAlongX(12, -1, 1);
            break;

        case 7: // '\007'
            stepAlongX(3, -1, 2);
            break;

        case 8: // '\b'
            stepAlongX(4, 1, 2);
            GameScreen.playSoundEffect(14);
            stats[1] = 0;
            break;

        case 10: // '\n'
            stepAlongX(18, 1, 1);
            GameScreen.playSoundEffect(14);
            stats[1] = 0;
            break;
        }
        phase = state;
        state = newState;
    }

    final void updateOffsets()
    {
        if(getAnimId() >= 0 && getClampedFrame() >= 0)
        {
            // Frame offsets become fixed point with 8 fractional bits. Flag 1 mirrors X and flag 2
            // mirrors Y.
            offsetX = animation.getSprite().getFrameOffsetX(getAnimId(), getClampedFrame()) << 8;
            if((flags & 1) != 0)
                offsetX = -offsetX;
            offsetY = animation.getSprite().getFrameOffsetY(getAnimId(), getClampedFrame()) << 8;
            if((flags & 2) != 0)
                offsetY = -offsetY;
        }
    }

    final boolean isAnimDoneInternal()
    {
        return animation.isFinished();
    }



    final int getAnimId()
    {
        return ((animation != null) && (animation.getSprite() != null)) ? animation.getAnim() : -1;
    }

    final int getFrame()
    {
        return ((animation != null) && (animation.getSprite() != null)) ? animation.getFrame() : -1;
    }


    final int getFrameCount()
    {
        return ((animation != null) && (animation.getSprite() != null)) ? animation.getFrameCount() : 0;
    }


    final int getClampedFrame()
    {
        int i = getFrame();
        // Clamps to the last frame. With a frame count of 0 this yields -1, which
        // updateOffsets treats as no frame.
        if(i >= getFrameCount())
            i = getFrameCount() - 1;
        return i;
    }


    final int totalFrameWeightInternal()
    {
        int i = getAnimId();
        int j = getFrameCount();
        Sprite sprite = getCurrentSprite();
        int k = 0;
        for(int l = 0; l < j; l++)
        {
            int i1 = sprite.getFrameTime(i, l);
            k += i1;
        }

        return k;
    }


    /**
     * For k of 5 or more the actor faces true and k is mirrored. With j = 0, k = 6 adds 2 and k =
     * 3 adds 3. With j = 1 the step is halved, so k = 6 adds 1. Any other j changes only facing.
     */
    final int applyHitOffset(int i, int j, int k)
    {
        if(j == 0)
        {
            if(k >= 5)
            {
                setFacing(true);
                i += 8 - k;
            } else
            {
                setFacing(false);
                i += k;
            }
        } else
            if(j == 1)
            {
                if(k >= 5)
                {
                    setFacing(true);
                    i += 4 - (k >> 1);
                } else
                {
                    setFacing(false);
                    i += k >> 1;
                }
            } else
                if(k >= 5)
                    setFacing(true);
                else
                    setFacing(false);
        return i;
    }


    /**
     * When GameScreen.fileOpened is true, GameScreen.scaleDivisor must be non-zero or the integer division
     * throws. ai[i] grows by the step on every call, even while accumSpeedX is clamped.
     */
    final int accumulateSpeed(int[] ai, int i)
    {
        if(GameScreen.fileOpened)
        {
            ai[i] += 1536 / GameScreen.scaleDivisor;
            accumSpeedX += ai[i] / GameScreen.scaleDivisor;
        } else
        {
            ai[i] += 1536;
            accumSpeedX += ai[i];
        }
        if(accumSpeedX > 0)
            accumSpeedX = 0;
        // accumSpeedX is kept at or below 0, so the result is at least 100. For example, -5120
        // gives 100 + (2560 >> 8) = 110.
        return 100 + ((-accumSpeedX * 20 / 40) >> 8);
    }


    final void moveBy(int i, int j, int k, int l)
    {
        if(GameScreen.fileOpened)
        {
            // In scaled mode i and j are divided twice and k and l once. With divisor 2, i = 8 and
            // k = 2, posX grows by 3. Unscaled it would grow by 10.
            i = i / GameScreen.scaleDivisor + k;
            j = j / GameScreen.scaleDivisor + l;
            posX += i / GameScreen.scaleDivisor;
            posY += j / GameScreen.scaleDivisor;
        } else
        {
            posX += k + i;
            posY += l + j;
        }
    }


    final void applyEvent(Actor actor, int i, int j, int k, int l, int i1)
    {
        applyEventFlags(actor, i, j, k, l, i1, 0);
    }

    final void applyEventFlags(Actor actor, int i, int j, int k, int l, int i1, int j1)
    {
        int k1 = 0;
        int l1 = 0;
        switch(actor.type)
        {
        case 1: // '\001'
            if(actor.stats[1] <= 0 || hasMismatchedFlag(actor, actor.owner2))
                break;
            if(actor.stats[1] > 0)
            {
                if(i1 == 0)
                {
                    actor.setMoveState(6);
                    break;
                }
                if(j == 10)
                {
                    GameScreen.playSoundEffect(14);
                    actor.setMoveState(9);
                    actor.actionNode = findWayPoint(actor.stats[9]);
                    if(actor.actionNode != null)
                        actor.actionNode.computeFScore();
                    else
                    {
                        // With no waypoint, the actor heads 80 units past the right camera edge,
                        // or past the left edge once the game is over.
                        int j2 = GameScreen.toWorldX(GameScreen.camX - 80);
                        int k2 = GameScreen.toWorldX(GameScreen.camX + 854 + 80);
                        actor.stats[5] = !GameScreen.isGameOver() ? k2 : j2;
                        actor.stats[6] = actor.posY;
                    }
                }
                break;
            }
            break;

        case 19: // '\023'
            if(actor.stats[0] == 13)
                if(actor.getAnimId() == 2)
                    actor.updateView(false);
                else
                    if(actor.isMonsterKind())
                    actor.updateView(true);
            break;

        case 6: // '\006'
            break;

        case 11: // '\013'
            if(actor.stats[0] <= 0 || hasMismatchedFlag(actor, actor.owner2))
                break;
            actor.stats[0] -= i;
            if(actor.stats[0] > 0 && j == 11)
            {
                actor.stats[4] = 1;
                actor.attackMotion = new Sprite2(actor.getCurrentSprite(), actor.posX, actor.posY);
                actor.attackMotion.setAnim(32, -1);
                actor.setAttackMode(5);
            }
            break;

        case 3: // '\003'
            if(j == 4)
                actor.decayTimer(9999);
            break;

        case 14: // '\016'
            actor.reduceTimer(i);
            break;

        case 12: // '\f'
            // Actors already in state 7, or hit with i1 = 7, take no damage.
            if(actor.state == 7 || i1 == 7)
                break;
            actor.stats[0] -= i;
            if(actor.stats[0] <= 0)
            {
                actor.setModeA(7);
                break;
            }
            if(actor.state != 6)
            {
                // stats[8] is set on any damage outside state 6. Only a state-1 actor hit with i1
                // = 0 retargets the player.
                actor.stats[8] = 1;
                if(actor.state == 1 && i1 == 0)
                {
                    actor.owner2 = GameScreen.player;
                    actor.setModeA(3);
                }
            }
            break;

        case 22: // '\026'
            actor.stats[1] -= 20;
            // The 20-point drain is floored at 0.
            if(actor.stats[1] < 0)
                actor.stats[1] = 0;
            break;

        case 27: // '\033'
            // in states 21 and 25 only hit types 1, 2 and 4 get through without the movement check
            if(((actor.state == 21 || actor.state == 25) && (j == 4 || j == 2 || j == 1)) || actor.isMovingSafely())
            {
                int l2 = GameScreen.angleBetween(k, l);
                int i2 = 2560;
                // Hit type 3 pushes harder (3584 instead of 2560) and raises the damage to 9999
                // before the subtraction below.
                if(j == 3)
                {
                    i2 = 3584;
                    i = 9999;
                }
                actor.velX = GameScreen.fromFixed(GameScreen.cos(l2) * i2);
                actor.velY = GameScreen.fromFixed(GameScreen.sin(l2) * i2);
                hit:
                if(actor.stats[1] > 0 && !hasMismatchedFlag(actor, GameScreen.player) && j != 11)
                    if(actor.isSpecialOne())
                    {
                        actor.stats[1] -= i;
                        if(actor.stats[1] <= 0 && actor.partner.state == 1)
                        {
                            actor.issueOrder(actor.posX, actor.posY, -1, false, true, false, 5);
                            if(GameScreen.isAlternateMode() && actor.partner.attackMotion.getAnim() != 11 && actor.partner.attackMotion.getAnim() != 13)
                                actor.partner.animation.setAnim(33, 1);
                            else
                            actor.partner.animation.setAnim(31, 1);
                            actor.partner.attackMotion.setAnim(actor.partner.attackMotion.getAnim(), -1);
                            // The partner's state is written directly rather than through
                            // setState, so its phase is not updated and none of setState's side
                            // effects run.
                            actor.partner.owner.markRemoved();
                            actor.partner.owner = null; 
                            actor.partner.state = 3;
                            if(GameScreen.isAlternateMode())
                                actor.partner.setDepth(actor.depth - 1);
                        }
                    } else
                    if(actor.isSpecialTwo())
                    {
                        actor.stats[1] -= i;
                        if(actor.stats[1] > 0)
                            actor.setState(53);
                    } else
                    {
                        // Tier-2 auto-moving actors lose their partner and still fall through to
                        // the shared reaction below.
                        if(actor.isTier2() && actor.canAutoMove())
                        {
                            if(actor.partner != null)
                            {
                                actor.partner.markRemoved();
                                actor.partner = null;
                            }
                        } else
                            if(actor.isPinnedToPlayer())
                            { 
                                actor.stats[1] -= i;
                                if(actor.stats[1] <= 0)
                                    actor.setState(37);
                                // The labeled break leaves only the hit block, so these actors
                                // skip the shared reaction and second damage subtraction below,
                                // but the spawn request check after the block still runs.
                                break hit;
                            }
                        if(j != 4 && j != 2)
                        {
                            if(j == 1)
                            {
                                if(GameScreen.paused)
                                {
                                    actor.clearVelocity();
                                    actor.stats[26] = 32;
                                    actor.setState(50);
                                } else
                                {
                                    actor.setSlot((getDirection(actor.velX, actor.velY) + 4) % 8);
                                    actor.setState(43);
                                }
                            } else
                                if(j == 12 || j == 13)
                                {
                                    i = 9999;
                                    actor.setState(42);
                                } else
                                if(i1 == 22 || i1 == 1 || i1 == 3 || i1 == 2)
                                {
                                i = 9999;
                                if(actor.turnAtObstacle())
                                {
                                    actor.setState(45);
                                } else
                                {
                                    actor.setSlot((getDirection(actor.velX, actor.velY) + 4) % 8);
                                    if(GameScreen.paused && GameScreen.isGameOver())
                                    {
                                    actor.setState(48);
                                    } else
                                    actor.setState(40);
                                }
                            }
                        } else
                        {
                        i = 9999;
                        if(GameScreen.paused && j == 4 && GameScreen.isGameOver())
                        {
                            actor.clearVelocity();
                            actor.stats[26] = 32;
                            actor.setState(50);
                        } else
                        {
                            actor.setSlot((getDirection(actor.velX, actor.velY) + 4) % 8);
                            actor.setState(43);
                        }
                    }
                        // Hit sources 1 and 2 turn other same-side type-27 actors within 160
                        // toward this one, unless this actor is locked. Every other source changes
                        // music state and notifies units in range instead.
                        if(i1 == 1 || i1 == 2)
                        {
                            if(!actor.isLocked())
                                for(int j3 = 0; j3 < GameScreen.frontCount; j3++)
                                {
                                    Actor actor1 = GameScreen.frontList[j3];
                                    if(!hasMismatchedFlag(GameScreen.player, actor1) && actor1.type == 27 && !isDead(actor1) && actor1.uid != actor.uid && !actor1.hasAbility(64) && actor1.state != 34 && GameScreen.distanceBetween(actor1, actor) <= 160)
                                        actor1.setSlot(getDirection(actor.posX - actor1.posX, actor.posY - actor1.posY));
                                }

                        } else
                        {
                            actor.setMusicState(1);
                            applyToUnitsInRange(1);
                        }
                        // Damage is applied only after a reaction state was chosen above. A
                        // surviving auto-moving actor then has that state replaced by one of the
                        // follow-up states below.
                        actor.stats[1] -= i;
                        if(actor.canAutoMove() && actor.stats[1] > 0)
                            if(j == 10)
                            {
                                actor.setState(34);	

                            } else if(j == 3)
                            {
                                actor.setSlot((getDirection(actor.velX, actor.velY) + 4) % 8);
                                actor.setState(33);

                            } else if(actor.isSpecialState())
                            {
                                actor.setState(22);

                            } else if(actor.canAct3() && actor.stats[1] <= (actor.stats[2] << 1) / 3 && GameScreen.randomInt(0, 100) < 50)
                            {
                                actor.resetAnim();
                                if(actor.stats[10] == 2 || actor.stats[10] == 6)
                                    actor.setSlot(actor.screenY > 240 ? 0 : 4);
                                else
                                    actor.setSlot(actor.screenX > 427 ? 6 : 2);
                                actor.setState(31);

                            } else if(actor.isSpecialTwo())
                            {
                                actor.setState(53);
                            } else
                            {
                                actor.setState(32);
                            }
                    }
                if((j1 & 1) != 0)
                    if(actor.isSpecialOne())
                    {
                        k1 = GameScreen.getRandom(actor.bounds3[0], actor.bounds3[2]);
                        l1 = GameScreen.getRandom(actor.bounds3[1], actor.bounds3[3]);
                        j1 |= 4;
                    } else
                    {
                        j1 |= 2;
                        actor.setState3(1);
                        if(!GameScreen.isEmptyArray(actor.bounds2))
                        {
                            k1 = GameScreen.getRandom(actor.bounds2[0], actor.bounds2[2]);
                            l1 = GameScreen.getRandom(actor.bounds2[1], actor.bounds2[3]);
                        }
                    }
            }
            break;

        case 39: // '\''
            int i3 = GameScreen.angleBetween(k, l);
            // Push direction comes from (k, l), stored in stats[9] and stats[10] only for pushable
            // actors. The stats[6] damage applies either way.
            if(actor.isMobile())
            {
                actor.stats[9] = GameScreen.fromFixed(GameScreen.cos(i3) << 1);
                actor.stats[10] = GameScreen.fromFixed(GameScreen.sin(i3) << 1);
            }
            actor.stats[6] -= i;
            if(actor.isMobile())
            {
                k1 = GameScreen.getRandom(actor.bounds3[0], actor.bounds3[2]);
                l1 = GameScreen.getRandom(actor.bounds3[1], actor.bounds3[3]);
                j1 |= 4;
            }
            break;

        case 4: // '\004'
            if(j == 2 && actor.isSpecialTerrain())
                actor.spawnChild();
            break;

        case 0: // '\0'
            if(j == 13 && GameScreen.player.isPoweredUp())
            {
                // Lowers the player's target stats[2] by 512 per hit, never below 0x800 (2048).
                GameScreen.player.target.stats[2] -= 512;
                if(GameScreen.player.target.stats[2] < 0x800)
                    GameScreen.player.target.stats[2] = 0x800;

            }
            GameScreen.player.takeDamage(this, i, j);
            break;
        }
        // Bit 1 of j1 gates any spawn. Bits 2 and 4 only pick the spawn kind. If both are set, the
        // kind-24 actor is created last and is the only one passed to clearStunnedFlag.
        if((j1 & 1) != 0)
        {
            Actor actor2 = null;
            if((j1 & 2) != 0)
            {
                actor2 = GameScreen.createEffect(k1, l1, 7, 23);
            }
            if((j1 & 4) != 0)
            {
                actor2 = GameScreen.createEffect(k1, l1, 7, 24);
            }
            if(actor2 != null)
                actor2.clearStunnedFlag();
        }
    }

    /**
     * Counts the bubble's lifetime down in extraData[3] and drops the label at zero. extraData[1] is
     * the letter count to reveal, extraData[2] the letters shown so far, and extraData[4] ticks up
     * to extraData[5] before one more letter is shown.
     */
    public final void drawSpeech(final Graphics graphics) {
        if (this.label != null) {
            final int[] cacheBuf = this.extraData;
            final int n = 3;
            --cacheBuf[n];
            if (this.extraData[n] <= 0) {
                this.label = null;
            }
            else {
                int n2;
                // Actors right of x 427, the screen centre also used by updateSelection, get the
                // bubble on their left.
                if (this.screenX > 427) {
                    n2 = -1;
                }
                else {
                    n2 = 1;
                }
                final int n3 = this.screenX + n2 * 40;
                final int n4 = this.screenY - 120;
                final int n5 = n3;
                final int n6 = n3 + n2 * 40;
                final int n7 = n4;
                final int n8 = n4 - 40;
                final int n9 = n6;
                // The bubble is 5 pixels wide per letter. For example, 10 letters make it 50
                // pixels wide, extending away from the actor.
                final int n10 = n6 + this.extraData[1] * 5 * n2;
                final int n11 = n8;
                GameScreen.setColor(2469786);
                GameScreen.fillRect(n5, n7, n9, n11);
                GameScreen.fillRect(n9, n8, n10, n8);
                final int n12 = n11 - 5;
                int n13 = n9;
                // The text is always anchored at the left end of the bubble, which is the far end
                // when it opens leftwards.
                if (n2 == -1) {
                    n13 = n10;
                }
                final int[] cacheBuf2 = this.extraData;
                final int n14 = 4;
                ++cacheBuf2[n14];
                if (this.extraData[n14] > this.extraData[5]) {
                    final int[] cacheBuf3 = this.extraData;
                    final int n15 = 2;
                    ++cacheBuf3[n15];
                    this.extraData[n14] = 0;
                }
                // Reveals the label step by step, ending the shown part with a random letter
                String label;
                if (this.extraData[2] < this.extraData[1]) {
                    label = new StringBuffer().append(this.label.substring(0, this.extraData[2])).append((char)(GameScreen.getRandom(0, 25) + 65)).toString();
                }
                else {
                    label = this.label;
                }
                GameScreen.sprites[3].setFrame(0);
                GameScreen.sprites[3].drawText(graphics, label, n13, n12, 36);
            }
        }
    }

    public final boolean overlapsRect(final Actor actor, int n) {
        boolean b = false;
        if (actor == null) {
            b = false;
        }
        else {
            this.setState3(n);
            actor.setState3(n);
            int[] array = null;
            int[] array2 = null;
            // Mode picks the box to compare: 0 bounds3, 1 bounds2, 2 cache, anything else
            // bounds. Both boxes are refreshed by setState3 first.
            switch (n) {
                default:
                    array = this.bounds;
                    array2 = actor.bounds;
                    break;
                case 3:
                    array = this.bounds;
                    array2 = actor.bounds;
                    break;
                case 2:
                    array = this.cache;
                    array2 = actor.cache;
                    break;
                case 1:
                    array = this.bounds2;
                    array2 = actor.bounds2;
                    break;
                case 0:
                    array = this.bounds3;
                    array2 = actor.bounds3;
                    break;
            }
            // A null actor or an empty box on either side never counts as overlapping.
            if (!GameScreen.isEmptyArray(array) && !GameScreen.isEmptyArray(array2)) {
                b = GameScreen.rectsIntersect(array, array2);
            }
            else {
                b = false;
            }
        }
        return b;
    }

    // Walks the tile line between both actors; a negative tile check means the path is blocked
    public final boolean hasClearPath(final Actor actor, final Actor actor2, final int n) {
        // Positions are fixed point with 8 fraction bits, and tiles are 40 pixels wide. For
        // example, posX 25600 is pixel 100, which is tile column 2.
        final int n2 = actor.posX >> 8;
        final int n3 = actor.posY >> 8;
        final int n4 = actor2.posX >> 8;
        final int n5 = actor2.posY >> 8;
        final int n6 = n2 / 40;
        final int n7 = n4 / 40;
        final int n8 = n3 / 40;
        final int n9 = n5 / 40;
        // The probe value is threaded through every calcDamage call. It starts at 4 if the first
        // actor has ability 512, otherwise 1 if the second has it, otherwise 2.
        final boolean hasAbility = actor.hasAbility(512);
        final boolean hasAbility2 = actor2.hasAbility(512);
        int n10;
        if (hasAbility) {
            n10 = 4;
        }
        else if (hasAbility2) {
            n10 = 1;
        }
        else {
            n10 = 2;
        }
        final int n11 = n7 - n6;
        final int n12 = n9 - n8;
        int n13;
        int n14;
        if (n11 < 0) {
            n13 = -n11;
            n14 = -1;
        }
        else {
            n13 = n11;
            n14 = 1;
        }
        int n15;
        int n16;
        if (n12 < 0) {
            n15 = -n12;
            n16 = -1;
        }
        else {
            n15 = n12;
            n16 = 1;
        }
        int n17 = n6;
        int n18 = n8;
        // This is a Bresenham line walk. It steps one tile along the longer axis each turn and
        // moves along the shorter axis when the error term, seeded at half the long delta, passes
        // the long delta. Because the loop stops on reaching the goal column or row, the start
        // tile is probed but the goal tile never is.
        if (n13 > n15) {
            int n20 = n13 >> 1;
            while (n17 != n7) {
                n10 = this.calcDamage(0, n17, n18, n10);
                if (n10 < 0) {
                    return true;
                }
                n17 += n14;
                n20 += n15;
                if (n20 > n13) {
                    n18 += n16;
                    n20 -= n13;
                }
            }
        }
        else {
            int n19 = n15 >> 1;
            while (n18 != n9) {
                n10 = this.calcDamage(0, n17, n18, n10);
                if (n10 < 0) {
                    return true;
                }
                n18 += n16;
                n19 += n13;
                if (n19 > n15) {
                    n17 += n14;
                    n19 -= n15;
                }
            }
        }
        return false;
    }

    public final void updateNeighborTiles() {
        this.setState3(1);
        final int n = this.posX >> 8;
        final int n2 = this.posY >> 8;
        // bounds2 is read as [left, top, right, bottom] in fixed point. setState3(1) above
        // refreshes it first.
        final int n3 = this.bounds2[1] >> 8;
        final int n4 = this.bounds2[3] >> 8;
        final int n5 = this.bounds2[0] >> 8;
        final int n6 = this.bounds2[2] >> 8;
        final int n7 = n / 40;
        final int n8 = n2 / 40;
        final int n9 = n3 / 40;
        final int n10 = n4 / 40;
        final int n11 = n5 / 40;
        final int n12 = n6 / 40;
        // Slot layout that moveWithCollision relies on: 0-3 are the left, top, right and bottom
        // box edges on the centre row or column; 4-7 are the box corners; 8 is the centre tile;
        // 9-12 are the tiles above, left, right and below the centre.
        this.counters[1] = GameScreen.getTile(n7, n9);
        this.counters[3] = GameScreen.getTile(n7, n10);
        this.counters[0] = GameScreen.getTile(n11, n8);
        this.counters[2] = GameScreen.getTile(n12, n8);
        this.counters[4] = GameScreen.getTile(n11, n9);
        this.counters[5] = GameScreen.getTile(n12, n9);
        this.counters[6] = GameScreen.getTile(n11, n10);
        this.counters[7] = GameScreen.getTile(n12, n10);
        this.counters[8] = GameScreen.getTile(n7, n8);
        this.counters[10] = GameScreen.getTile(n7 - 1, n8);
        this.counters[11] = GameScreen.getTile(n7 + 1, n8);
        this.counters[9] = GameScreen.getTile(n7, n8 - 1);
        this.counters[12] = GameScreen.getTile(n7, n8 + 1);
    }

    /**
     * Reads the centre tile cached by the last updateNeighborTiles or updateCurrentTile call, so
     * it is stale if the actor has moved since.
     */
    final boolean isOnBlockedTile() {
        return this.canAct(this.counters[8]);
    }

    final boolean isImmobile() {
        return (this.flags & 0x800) != 0x0 || this.type == 2 || this.type == 108 || this.type == 31;
    }

    public final void initTimerState() {
        if (this.stats[2] == 1) {
            this.actionNode = findWayPoint(this.stats[6]);
            this.state = 1;
        }
        else if (this.stats[2] == 100) {
            this.state = 1;
        }
        else {
            this.state = 2;
            if (GameScreen.levelCode != 12) {
                GameScreen.playSoundEffect(9);
            }
        }
    }

    public final boolean isSpecialTerrain() {
        return GameScreen.codeTable[this.stats[0]] == 32 && (this.getAnimId() == 51 || this.getAnimId() == 53);
    }

    public final void updateSelection() {
        this.updateFollower();
        final boolean b = this.state == 1;
        boolean b2 = b;
        boolean b3 = b;
        Actor next;
        // Follows the chain of object ids in stats[5] until one is 0 or less. A cycle in those
        // links would never end.
        for (Actor current = this; current.stats[5] > 0; current = next) {
            next = GameScreen.getObject(current.stats[5]);
            next.updateFollower();
            final boolean state = next.state == 1;
            b3 &= state;
            if (b2 && state) {
                GameScreen.drawShadedRect(GameScreen.graphics, current.screenX, current.screenY, next.screenX, next.screenY, -2130771968);
            }
            b2 = state;
        }
        // The chain is ready only if this actor and every linked actor are in state 1. Then the
        // prompt shows at the screen centre, and the key starts an attack for the whole chain.
        if (b3) {
            this.animation.setAnim(15, -1);
            this.animation.setPosition(427, 240);
            if (GameScreen.isKeyPressed(GameScreen.getState(32))) {
                this.beginAttack();
                Actor next2;
                for (Actor current2 = this; current2.stats[5] > 0; current2 = next2) {
                    next2 = GameScreen.getObject(current2.stats[5]);
                    GameScreen.getObject(current2.stats[5]).beginAttack();
                }
            }
        }
        else if (this.animation.getAnim() == 15) {
            this.animation.setPosition(0, 0);
        }
    }

    /**
     * Sets flags 0x8 and 0x4 on the rider, clears 0x10, and copies ability 1024. clearRiderFlags
     * undoes the first three but leaves 1024 as it is.
     */
    final void updateRiderFlags() {
        if (this.attached != null) {
            final Actor attached = this.attached;
            attached.flags &= 0xFFFFFFEF;
            final Actor attached2 = this.attached;
            attached2.flags |= 0x8;
            final Actor attached3 = this.attached;
            attached3.flags |= 0x4;
            if (this.hasAbility(1024)) {
                this.attached.addFlags(1024);
            }
            else {
                this.attached.clearFlags(1024);
            }
        }
    }

    final void clearRiderFlags() {
        if (this.attached != null) {
            final Actor attached = this.attached;
            attached.flags |= 0x10;
            final Actor attached2 = this.attached;
            attached2.flags &= 0xFFFFFFF7;
            final Actor attached3 = this.attached;
            attached3.flags &= 0xFFFFFFFB;
        }
    }

    /**
     * Only does anything in state 1. The first hit, either the stats[8..11] rectangle or an object
     * in frontList, switches to state 2 and ends the scan.
     */
    public final void searchTargets() {
        if (this.state == 1 && this.isLineClear(this.stats[8], this.stats[9], this.stats[10], this.stats[11], 1)) {
            this.state = 2;
            this.stats[17] = 0;
        }
        else if (this.state == 1) {
            for (int i = 0; i < GameScreen.frontCount; ++i) {
                final Actor actor = GameScreen.frontList[i];
                if (actor.type == 3) {
                    // The altitude limit 7680 is 30 pixels in fixed point.
                    if (this.altitude <= 7680 && (this.getKindCode() & actor.stats[7]) != 0x0 && actor.state == 0 && GameScreen.collidesWith(this, actor.bounds3)) {
                        actor.decayTimer(getCost(this.stats[0]));
                        this.state = 2;
                        this.stats[17] = 0;
                        this.stats[13] = 14;
                        return;
                    }
                }
                else if (actor.type == 22) {
                    actor.setState3(0);
                    if (actor.stats[1] > 0 && GameScreen.collidesWith(this, actor.bounds3) && (this.getKindCode() & 0x2) != 0x0) {
                        // Each hit takes 20 only while the value is at least a quarter of
                        // stats[2]. For example, with stats[2] of 200 it stops dropping below 50.
                        if (actor.stats[1] >= actor.stats[2] / 4) {
                            final int[] stats = actor.stats;
                            final int n = 1;
                            stats[n] -= 20;
                        }
                        this.state = 2;
                        this.stats[17] = 2;
                        this.stats[13] = 14;
                        return;
                    }
                }
                else if (actor.type == 108 && !GameScreen.player.hasAbility(1024) && ((this.owner == GameScreen.player && GameScreen.player.heldObject == null) || (GameScreen.player.heldObject != null && !GameScreen.player.heldObject.hasAbility(512))) && GameScreen.isNearby(this, actor.bounds2) && this.stats[0] != 1) {
                    this.state = 2;
                    this.stats[17] = 0;
                    this.stats[13] = 14;
                    return;
                }
            }
        }
    }

    public final boolean isTargetOfPlayer() {
        return GameScreen.player.partner == this;
    }

    public final boolean isActive() {
        return this.state == 1 || this.state == 2;
    }

    public final boolean isDying() {
        return this.state == 5 || this.state == 6 || this.state == 7;
    }

    public final boolean isFirstKind() {
        return this.getAnimId() == 0;
    }

    public final boolean isSecondKind() {
        return this.getAnimId() == 1;
    }

    public final boolean isMonsterKind() {
        final int animId = this.getAnimId();
        return this.stats[0] == 13 && (animId == 4 || animId == 7 || animId == 8 || animId == 5 || animId == 6);
    }

    public final boolean hasLinkedUnit() {
        return this.target != null;
    }

    final void moveTowardTargetCell() {
        if (this.actionNode != null) {
            int n = this.stats[2] + this.accel;
            final int posX = this.posX;
            final int posY = this.posY;
            // Speed is stats[2] plus accel, capped at the node's gScore in whichever direction
            // accel points.
            if ((this.accel > 0 && n > this.actionNode.gScore) || (this.accel < 0 && n < this.actionNode.gScore)) {
                n = this.actionNode.gScore;
            }
            final int fixedX = this.actionNode.fixedX;
            final int fixedY = this.actionNode.fixedY;
            if (this.posX == fixedX && this.posY == fixedY) {
                this.clearVelocity();
            }
            else {
                final int computeAngle = GameScreen.angleBetween(fixedX - this.posX, fixedY - this.posY);
                this.velX = GameScreen.cos(computeAngle) * n >> 8;
                this.velY = n * GameScreen.sin(computeAngle) >> 8;
                // The actor snaps onto the target once the distance left on the faster axis is no
                // more than one step, so it never overshoots or oscillates around the node.
                if ((GameScreen.absInt(this.velX) > GameScreen.absInt(this.velY) && GameScreen.absInt(this.posX - fixedX) <= GameScreen.absInt(this.velX)) || (GameScreen.absInt(this.velX) <= GameScreen.absInt(this.velY) && GameScreen.absInt(this.posY - fixedY) <= GameScreen.absInt(this.velY))) {
                    this.posX = fixedX;
                    this.posY = fixedY;
                }
                else {
                    this.posX += this.velX;
                    this.posY += this.velY;
                }
                // Keep only the step as velocity; the position itself is restored
                this.velX = this.posX - posX;
                this.velY = this.posY - posY;
                this.posX = posX;
                this.posY = posY;
            }
        }
        else {
            this.clearVelocity();
        }
    }

    public final void markDirty() {
        this.addFlags(65536);
        this.needsRefresh = true;
    }

    public final void updateRenderable() {
        if (this.animation != null) {
            this.animation.setScale(this.age);
            this.animation.setPosition(this.screenX, this.screenY);
            this.animation.draw();
        }
    }

    /**
     * Returns 0 to 7 clockwise from up, where up is negative velY: 0 up, 2 right, 4 down, 6 left,
     * odd values diagonal. Returns -1 when not moving.
     */
    final int getDirection() {
        int n = 0;
        found: {
            if (this.velX > 0) {
                if (this.velY > 0) {
                    n = 3;
                    break found;
                }
                if (this.velY < 0) {
                    n = 1;
                    break found;
                }
                n = 2;
                break found;
            }
            else if (this.velX < 0) {
                if (this.velY > 0) {
                    n = 5;
                    break found;
                }
                if (this.velY < 0) {
                    n = 7;
                    break found;
                }
                n = 6;
                break found;
            }
            else if (this.velY > 0) {
                n = 4;
                break found;
            }
            else if (this.velY < 0) {
                n = 0;
                break found;
            }
            else {
                n = -1;
            }
        }
        return n;
    }

    /**
     * The frame offset is mirrored on x when ability 1 is set. It is also kept in the static
     * cameraOffset, and is null when the frame has no data.
     */
    public final int[] findPath() {
        int[] cameraOffset = null;
        if (this.getCurrentSprite().sizeOf(this.getAnimId(), this.getFrame()) > 0) {
            cameraOffset = this.getCurrentSprite().project(this.getAnimId(), this.getFrame(), 0, new int[4], 0);
            if (this.hasAbility(1)) {
                cameraOffset[0] = -cameraOffset[0];
            }
        }
        else {
            cameraOffset = null;
        }
        Actor.cameraOffset = cameraOffset;
        return cameraOffset;
    }

    final boolean isSelectable() {
        return (this.flags & 0x1) != 0x0;
    }

    public final void clearVelocity() {
        this.velX = 0;
        this.velY = 0;
        this.accelX = 0;
        this.accel = 0;
    }

    final boolean isBelowGround() {
        return this.altitude < 0;
    }

    final void applyVelocity() {
        if (GameScreen.fileOpened) {
            // While fileOpened is set, every term is divided by scaleDivisor with integer
            // truncation. For example, accelX 300 with divisor 2 adds 150, and steps smaller than
            // the divisor are lost.
            this.velX += this.accelX / GameScreen.scaleDivisor;
            this.velY += this.accel / GameScreen.scaleDivisor;
            this.posX += this.velX / GameScreen.scaleDivisor;
            this.posY += this.velY / GameScreen.scaleDivisor;
        }
        else {
            this.velX += this.accelX;
            this.velY += this.accel;
            this.posX += this.velX;
            this.posY += this.velY;
        }
        // Accelerations last for one call only and must be set again before the next step.
        this.accelX = 0;
        this.accel = 0;
    }

    final boolean moveWithCollision() {
        final int posX = this.posX;
        final int posY = this.posY;
        this.applyVelocity();
        this.updateNeighborTiles();
        boolean b = false;
        boolean b2 = false;
        boolean b3 = false;
        boolean b4 = false;
        // Without a box, the tiles next to the centre are tested. With a box, its edge tiles are
        // tested. Only the edge in the direction of motion can block.
        if (GameScreen.isEmptyArray(this.bounds2)) {
            b = (this.velX < 0 && !this.isAirUnit(this.counters[10]));
            b2 = (this.velX > 0 && !this.isAirUnit(this.counters[11]));
            b3 = (this.velY < 0 && !this.isAirUnit(this.counters[9]));
            b4 = (this.velY > 0 && !this.isAirUnit(this.counters[12]));
        }
        else {
            b = (this.velX < 0 && !this.isAirUnit(this.counters[0]));
            b2 = (this.velX > 0 && !this.isAirUnit(this.counters[2]));
            b3 = (this.velY < 0 && !this.isAirUnit(this.counters[1]));
            b4 = (this.velY > 0 && !this.isAirUnit(this.counters[3]));
        }
        // Each axis is reverted on its own, so a blocked actor still slides along the free axis.
        // Velocity is kept, and the return value says whether any axis was blocked.
        if (b || b2) {
            this.posX = posX;
        }
        if (b3 || b4) {
            this.posY = posY;
        }
        return b || b2 || b3 || b4;
    }

    final void markRemoved() {
        this.flags |= 0x8000;
        GameScreen.musicEnabled = true;
        if (GameScreen.focusPos != null && GameScreen.focusPos == this) {
            GameScreen.focusPos = null;
            GameScreen.resetStats(GameScreen.focusInfo);
        }
        if (GameScreen.selected != null && GameScreen.selected == this) {
            Player.clear();
        }
        if (this.type == 5) {
            this.detachTarget();
        }
    }

    final void releaseRefs() {
        if (GameScreen.selected != null && GameScreen.selected == this) {
            Player.clear();
        }
        if (GameScreen.focusPos != null && GameScreen.focusPos == this) {
            GameScreen.focusPos = null;
            GameScreen.resetStats(GameScreen.focusInfo);
        }
        // After this, only null-checking callers such as updateRenderable may still run on this
        // actor.
        this.animation = null;
        this.attackMotion = null;
        this.animator2 = null;
        if (this.speechBubble != null) {
            this.speechBubble.reset();
            this.speechBubble = null;
        }
    }

    final boolean isNotSuspended() {
        return (this.flags & 0x20) == 0x0;
    }

    final void resume() {
        if (!this.isNotSuspended()) {
            this.flags &= 0xFFFFFFDF;
            this.flags &= 0xFFFFFFEF;
            if (this.type == 101) {
                this.flags |= 4;
            }
            if (this.type == 100 && this.stats[0] == 6) {
                this.flags |= 4;
                // This kind resets the shared timer to 90000 only once the previous countdown has
                // run out.
                if (Actor.cooldownTimer <= 0) {
                    Actor.cooldownTimer = (Actor.healthMax = 90000);
                }
            }
            else if (this.type == 104 && this.stats[2] == 27) {
                this.flags |= 8;
                this.flags |= 4;
                // This overwrites any running countdown. For example, stats[9] of 20 gives 120000.
                final int n = (this.stats[9] + 100) * 1000;
                Actor.cooldownTimer = n;
                Actor.healthMax = n;
            }
        }
    }

    /**
     * Also drops focus and selection, so neither points at a suspended actor. Flag 4 is cleared
     * here only for the same kind that resume sets it for.
     */
    final void suspend() {
        this.flags |= 0x20;
        if (this.type == 100 && this.stats[0] == 6) {
            this.flags &= 0xFFFFFFFB;
        }
        if (GameScreen.focusPos != null && GameScreen.focusPos == this) {
            GameScreen.focusPos = null;
            GameScreen.resetStats(GameScreen.focusInfo);
        }
        if (GameScreen.selected != null && GameScreen.selected == this) {
            Player.clear();
        }
    }

    final void resetAnim() {
        this.screenX = (this.posX >> 8) - Sprite2.tileOffsetX(0);
        this.screenY = (this.posY >> 8) - Sprite2.tileOffsetY(0);
    }

    final void syncWorldPos() {
        // This is the inverse of resetAnim. The 8 fraction bits are lost in the round trip.
        this.posX = this.screenX + Sprite2.tileOffsetX(0) << 8;
        this.posY = this.screenY + Sprite2.tileOffsetY(0) << 8;
    }

    final int getTypeId() {
        return this.depth;
    }

    final int getEffectiveType() {
        int n;
        // Depth 95 means the real type is read from a per-type stats slot.
        if (this.depth != 95) {
            n = this.depth;
        }
        else if (this.type == 0) {
            n = this.stats[25];
        }
        else if (this.type == 27) {
            n = this.stats[35];
        }
        else if (this.type == 8) {
            n = this.stats[20];
        }
        else {
            n = this.depth;
        }
        return n;
    }

    public final void clearTarget() {
        if (this.actionNode != null && this.actionNode.parent != null) {
            this.actionNode.parent.clearParent();
        }
        this.actionNode = null;
    }

    /**
     * Refreshes only centre slot 8. The other neighbour slots keep their previous values.
     */
    final int updateCurrentTile() {
        final int n = (this.posX >> 8) / 40;
        final int n2 = (this.posY >> 8) / 40;
        this.counters[8] = GameScreen.getTile(n, n2);
        return this.counters[8];
    }

    public final int angleTo(final Actor actor, final int n, final int n2) {
        this.setState3(2);
        actor.setState3(0);
        // If either box is empty, plain positions are compared instead of box centres.
        final boolean emptyArray = GameScreen.isEmptyArray(this.cache);
        final boolean emptyArray2 = GameScreen.isEmptyArray(actor.bounds3);
        int sum;
        int min;
        int sum2;
        int min2;
        if (!emptyArray && !emptyArray2) {
            if (this.type == 12) {
                sum = this.getSum(2);
                min = this.getMin(2);
            }
            else {
                sum = this.cache[0];
                min = this.cache[1];
            }
            sum2 = actor.getSum(0);
            min2 = actor.getMin(0);
        }
        else {
            sum = this.posX;
            min = this.posY;
            sum2 = actor.posX;
            min2 = actor.posY;
        }
        return GameScreen.angleBetween(sum2 - sum, min2 - min);
    }

    public final Actor spawnChild(final int n, final int n2, final int n3) {
        final Actor effect = GameScreen.createEffect(this.posX, this.posY, 2, n);
        effect.addFlags(2048);
        if (this.hasAbility(1024)) {
            effect.addFlags(1024);
        }
        effect.attackMotion = new Sprite2(GameScreen.sprites2[46], this.screenX, this.screenY);
        effect.attackMotion.setAnim(22, -1);
        if (n == 24 || n == 67) {
            effect.setDepth(this.depth + 1);
        }
        else {
            effect.setDepth(this.depth);
        }
        final int n4 = this.cache[0];
        final int n5 = this.cache[1];
        // The arc peaks midway in x and 25600, which is 100 pixels, above the higher of the start
        // and end points. For example, end ys of 51200 and 38400 give a peak y of 12800.
        final int n6 = n4 + n2 >> 1;
        int min;
        if (n5 <= n3) {
            min = n5;
        }
        else {
            min = n3;
        }
        // Only kind 0 stores pixel coordinates, and it is drawn at depth 19 when this actor is
        // below the player on screen, otherwise at depth 21.
        if (n == 0) {
            if (this.posY > GameScreen.player.posY) {
                effect.setDepth(19);
            }
            else {
                effect.setDepth(21);
            }
            effect.stats[2] = 0;
            effect.stats[4] = GameScreen.toPixelX(n4);
            effect.stats[5] = GameScreen.toPixelY(n5);
            effect.stats[6] = GameScreen.toPixelX(n6);
            effect.stats[7] = GameScreen.toPixelY(min - 25600);
            effect.stats[8] = GameScreen.toPixelX(n2);
            effect.stats[9] = GameScreen.toPixelY(n3);
        }
        else {
            effect.stats[2] = 0;
            effect.stats[4] = n4;
            effect.stats[5] = n5;
            effect.stats[6] = n6;
            effect.stats[7] = min - 25600;
            effect.stats[8] = n2;
            effect.stats[9] = n3;
        }
        return effect;
    }

    final public void paint(Graphics graphics) {

        if (type != 110)
            resetAnim();

        // This early return comes after resetAnim has already run, and it also skips the shared
        // tail at the end of paint.
        if (GameScreen.dialog == this)
            return;

        if (clearPending) {
            intBuffer[0] = 0;
            intBuffer[1] = 0;
            intBuffer[2] = 0;
            intBuffer[3] = 0;
            clearPending = false;
        }

        switch (type) {

            case 0:

                if (GameScreen.player.transitioning) {

                    Player player = GameScreen.player;

                    // The buffer and the shared transition sprite are created on first use and
                    // then reused.
                    if (player.backBuffer == null)
                        player.backBuffer = Image.createImage(player.width, player.height);

                    if (Player.transition == null) {
                        Player.transition = new Sprite2(GameScreen.sprites2[46], 0, 0);
                        Player.transition.setAnim(0, 1);
                    }

                    // This counts down once per paint. When it goes below zero, the final position
                    // is used and the step is pinned at -1.
                    --Player.transitionStep;

                    // render the visible tiles and this actor into the player's off-screen buffer
                    Graphics graphics2 = player.backBuffer.getGraphics();
                    Graphics graphics1 = GameScreen.graphics;
                    GameScreen.graphics = graphics2;

                    int startX = player.catchX / 40;
                    int startY = player.catchY / 40;
                    int endX = startX + player.width / 40;
                    int endY = startY + player.height / 40;

                    int drawX = 0;

                    // The ranges are inclusive, so one column and one row beyond width/40 and
                    // height/40 are drawn. With offsetX 100 and width 200, columns 2 to 7 are
                    // drawn.
                    for (int col = startX; col <= endX; ++col) {
                        int drawY = 0;
                        for (int row = startY; row <= endY; ++row) {
                            Sprite2.drawTile(graphics2, 0, col, row, drawX, drawY);
                            Sprite2.drawTile(graphics2, 2, col, row, drawX, drawY);
                            drawY += 40;
                        }
                        drawX += 40;
                    }

                    // Positions carry 8 fractional bits, so >> 8 gives whole pixels. For example,
                    // posX 25600 is 100 px, and it is then made relative to the buffer's offset.
                    screenX = (posX >> 8) - player.catchX;
                    screenY = (posY >> 8) - player.catchY;

                    drawOverlays(graphics2);

                    GameScreen.graphics = graphics1;

                    if (Player.transitionStep < 0) {
                        Player.transition.setPosition(player.drawX, player.drawY);
                        GameScreen.drawImage(player.backBuffer, player.drawX, player.drawY, 0);
                        Player.transitionStep = -1;
                    }

                    else {
                        // slide the buffer up from the bottom of the screen
                        int top = 480 - ((480 - player.drawY) * (8 - Player.transitionStep) / 8);
                        GameScreen.drawImage(player.backBuffer, player.drawX, top, 0);
                        Player.transition.setPosition(player.drawX, top);
                    }

                    Player.transition.draw();

                    break;
                }

                if (state != 10 && state != 9 && showsStatus() && GameScreen.playerLevel != 2) {
                    GameScreen.player.auxSpriteC.setPosition(GameScreen.player.screenX, GameScreen.player.screenY);
                    GameScreen.player.auxSpriteC.draw();
                }

                drawOverlays(graphics);

                if (showsStatus() && (GameScreen.player.showHealthBar || GameScreen.player.stats[8] != GameScreen.player.stats[7])) {
                    int clipX = screenX - 25;
                    // This maps stats[8] out of stats[7] to a step from 0 to 5, and stats[7] must
                    // not be zero. With stats[7] = 100: stats[8] = 100 gives (119*5)/100 = 5, so
                    // level 0; stats[8] = 50 gives 69*5/100 = 3, so level 2; stats[8] = 0 gives
                    // 19*5/100 = 0, so level 5.
                    int level = 5 - (GameScreen.player.stats[8] + (GameScreen.player.stats[7] - 1) / 5) * 5 / GameScreen.player.stats[7];
                    // Level 0 reveals 51 px, level 5 reveals nothing, and level 2 reveals 50 - 20
                    // = 30 px of frame 9 drawn over frame 8.
                    int clipWidth = level == 0 ? 51 : level == 5 ? 0 : 50 - level * 10;
                    Sprite sprite = GameScreen.sprites2[35];

                    sprite.drawAnimFrame(graphics, 8, 0, screenX, screenY, 0);
                    GameScreen.setClip(clipX, 0, clipWidth, 480);
                    sprite.drawAnimFrame(graphics, 9, 0, screenX, screenY, 0);
                    GameScreen.setClip(0, 0, 854, 480);
                }

                break;

            case 1:

                drawStatusIcon(graphics);

                setSpriteFrame(animation, animation.flags);

                break;

            case 2:

                // Returning here skips the shared tail of paint (updateEffect, speechBubble.draw
                // and drawPath); a break would not.
                if (stats[0] == 19 || stats[0] == 20)
                    return;

                if (attackMotion != null && state == 1) {

                    if (stats[0] != 18 && stats[0] != 8) {

                        int kind = stats[0];

                        if (GameScreen.pointInRect(posX, posY, GameScreen.blockedIds)
                                && (stats[5] != posX || stats[6] != posY)) {

                            if (attackMotion != null) {
                                if (kind == 24) {
                                    resetAnim();
                                    // The endpoint lies 120 units along angle stats[14] and is
                                    // converted back to pixels by fromFixed. The branch below uses
                                    // 40.
                                    int endX = screenX + GameScreen.fromFixed(GameScreen.cos(stats[14]) * 120);
                                    int endY = screenY + GameScreen.fromFixed(GameScreen.sin(stats[14]) * 120);
                                    GameScreen.drawThickLine(graphics, 4, screenX, screenY, endX, endY,
                                            0xff0000, 0xbf, 0xbf);
                                }

                                else if (kind != 4 && kind != 9 && kind != 14) {
                                    resetAnim();
                                    int endX = screenX + GameScreen.fromFixed(GameScreen.cos(stats[14]) * 40);
                                    int endY = screenY + GameScreen.fromFixed(GameScreen.sin(stats[14]) * 40);
                                    GameScreen.setRgbColor(0xff, 0xcc, 0);
                                    GameScreen.drawLine(screenX, screenY, endX, endY);
                                }
                            }

                            // This is extra line drawing done only while GameScreen.showRects.
                            if (GameScreen.showRects) {
                                int tlx = GameScreen.toScreenX(stats[8]);
                                int tly = GameScreen.toScreenY(stats[9]);
                                int brx = GameScreen.toScreenX(stats[10]);
                                int bry = GameScreen.toScreenY(stats[11]);

                                GameScreen.setColor(0xff0000);
                                GameScreen.drawLine(tlx, tly, brx, bry);
                            }
                        }
                    }

                    else {
                        // Angles strictly between angle90 and angle270 set bit 0 of the flags.
                        // Exactly 90 or 270 clear it.
                        if (stats[14] > AngleConstants.angle90 && stats[14] < AngleConstants.angle270)
                            attackMotion.flags |= 1;
                        else
                            attackMotion.flags &= ~1;

                        attackMotion.setPosition(screenX, screenY);
                        attackMotion.draw();
                    }
                }

                if (animation != null && (state == 3 || state == 4)) {
                    animation.setPosition(screenX, screenY);
                    animation.draw();
                }

                break;

            case 3:
            case 15:
            case 29:
            case 32:

                animation.getSprite().setFrame(age);

                animation.setPosition(screenX, screenY);
                animation.draw();

                break;

            case 4:

                drawStatusIcon(graphics);

                // The height is clipped to bonusTimer during the flash and restored to the full
                // 854x480 after the draw.
                if (GameScreen.flashActive && GameScreen.codeTable[stats[0]] == 17) {
                    GameScreen.setClip(0, 0, 854, GameScreen.bonusTimer);
                }

                animation.getSprite().setFrame(age);
                animation.getSprite().setState(stats[2]);

                animation.setPosition(screenX, screenY);
                animation.draw();

                if (GameScreen.flashActive && GameScreen.codeTable[stats[0]] == 17) {
                    GameScreen.setClip(0, 0, 854, 480);
                }

                break;

            case 5:

                setSpriteFrame(attackMotion, animation.flags);
                updateRenderable();

                break;

            case 6:

                if (state == 1) {
                    setSpriteFrame(attackMotion, 0);
                    setSpriteFrame(auxSprite, animation.flags);
                }

                // The sprite state is reset every paint and set to 0 only while ready and stats[1]
                // is 1.
                animation.getSprite().setState(-1);

                if (GameScreen.isReady() && stats[1] == 1) {
                    animation.getSprite().setState(0);
                }

                setSpriteFrame(animation, animation.flags);

                if (owner != null) {
                    int barX = screenX - 10;
                    int barY = screenY - 20;
                    int level = owner.getLevel();
                    // This scales owner.getLevel() out of owner.stats[2] to a 20 px bar, and
                    // owner.stats[2] must not be zero. For example, level 3 of 40 gives 1 px.
                    int barWidth = level * 20 / owner.stats[2];

                    // Widths that round down to 0 become 2 px, so any level above zero stays
                    // visible.
                    if (barWidth == 0 && level > 0)
                        barWidth = 2;

                    GameScreen.setColor(0xff0000);
                    GameScreen.fillRect(barX, barY, barWidth, 3);

                    GameScreen.setColor(0);
                    GameScreen.drawFrame(barX, barY, 20, 3);
                }

                if (state == 2) {

                    if (GameScreen.player.partner != null && GameScreen.player.partner == this && attackMotion != null) {
                        attackMotion.setPosition(GameScreen.toScreenX(stats[5]), GameScreen.toScreenY(stats[6]));
                        attackMotion.draw();
                    }

                    break;
                }

                if (state == 10 && attackMotion != null) {
                    attackMotion.setPosition(GameScreen.toScreenX(stats[5]), GameScreen.toScreenY(stats[6]));
                    attackMotion.draw();
                }

                break;

            case 7:

                switch (stats[0]) {
                    case 2:
                        // && binds tighter than ||, so stats[1] == 0 on its own also qualifies.
                        if (stats[1] >= 24 && stats[1] <= 27 || stats[1] == 0) {
                            setSpriteFrame(attackMotion, attackMotion.flags);
                        }

                        if (stats[1] >= 31 && stats[1] <= 38) {
                            // Five slots of three ints each start at index 10, holding frame, x
                            // and y. For example, i = 2 reads stats[16..18]. A frame of 0 marks an
                            // empty slot.
                            for (int i = 0; i < 5; i++) {
                                int base = i * 3 + 10;
                                if (stats[base] != 0) {
                                    Sprite sprite = animation.getSprite();
                                    sprite.drawAnimFrame(graphics, stats[base], 0, GameScreen.toScreenX(stats[base + 1]),
                                            GameScreen.toScreenY(stats[base + 2]), 0);
                                }
                            }
                            // This break, like the other breaks in this inner switch, leaves only
                            // the switch on stats[0], so the held-object drawing below still runs.
                            break;
                        }

                        // Only stats[1] 47 or 48 can reach drawSpeech. For 47, drawing is skipped
                        // when the bounds intersect GameScreen.blockedIds.
                        if (stats[1] == 47) {
                            setState3(3);
                            if (GameScreen.rectsIntersect(bounds, GameScreen.blockedIds)) {
                                break;
                            }
                        }

                        else {
                            if (stats[1] != 48) {
                                break;
                            }
                            setState3(3);
                            if (owner != null && ((owner.flags & 0x8000) == 0 && (owner.type != 2 || owner.state != 2))) {
                                break;
                            }
                        }

                        drawSpeech(graphics);
                        break;

                    default:
                        break;
                }

                if (this == GameScreen.player.heldObject) {

                    if (stats[0] == 39) {
                        // For stats[0] 39, the held object is made visible just for its own draw
                        // and hidden again below. The visibility calls must stay on both sides of
                        // the draw.
                        if (GameScreen.player.isHolding()) {
                            setInvisible(false);
                            age = 4;
                        } else {
                            setInvisible(false);
                            age = 0;
                        }
                    }

                    // fadeLevel takes precedence over the normal draw. Without a fade, a busy
                    // player draws nothing here.
                    if (GameScreen.player.fadeLevel > 0) {
                        GameScreen.drawFilteredObject(graphics, this, GameScreen.barPixels, 0x66000000,
                                GameScreen.barMaskX, GameScreen.barMaskWidth, GameScreen.barMaskHeight,
                                GameScreen.player.fadeLevel);
                    } else if (!GameScreen.player.isBusy()) {
                        updateRenderable();
                    }

                    if (this == GameScreen.player.heldObject && stats[0] == 39) {
                        if (GameScreen.player.isHolding()) {
                            setInvisible(true);
                            break;
                        }

                        if (GameScreen.player.isPlacing() && !GameScreen.player.isBusy()) {
                            setInvisible(true);
                        }
                    }

                    break;
                }

                animation.getSprite().setFrame(age);
                animation.setPosition(screenX, screenY);

                // Flag 6 is raised only around this one draw and cleared right after it.
                if (stats[0] == 14)
                    GameScreen.setFlag(6);

                animation.draw();

                if (stats[0] == 14)
                    GameScreen.clearFlag(6);

                // The delay set during this paint is dropped afterwards, so it must be applied
                // again every frame.
                animation.setScale(-1);

                break;

            case 8:

                // Like the player's transition picture, a companion that a type 111 object
                // made dirty is drawn through its back buffer instead.
                if (((HeroController) this).dirty) {
                    ((HeroController) this).drawView();
                    break;
                }

                drawStatusIcon(graphics);

                // The delay is applied only for positive values other than 100. Types 26 and 27
                // below use the same rule.
                if (stats[1] > 0 && stats[1] != 100)
                    animation.setScale(stats[1]);

                if (stats[2] == 0)
                    animation.getSprite().setState(0);

                // While stats[13] is 1, the value rises 20 per paint and stops at 100, which takes
                // five paints from 0. Otherwise it falls 40 per paint and stops at 0, going 100,
                // 60, 20, 0.
                if (stats[13] == 1) {
                    stats[14] += 20;

                    if (stats[14] >= 100)
                        stats[14] = 100;
                }

                else if (stats[14] > 0) {
                    stats[14] -= 40;

                    if (stats[14] < 0)
                        stats[14] = 0;
                }

                if (stats[14] > 0)
                    GameScreen.drawFilteredObject(graphics, this, GameScreen.barPixels, 0x66000000,
                            GameScreen.barMaskX, GameScreen.barMaskWidth, GameScreen.barMaskHeight,
                            stats[14]);
                else
                    updateRenderable();

                animation.setScale(-1);
                animation.getSprite().setState(-1);

                if (stats[0] == 0 && isNotBlocked(getAnimId())) {

                    if (attackMotion == null)
                        attackMotion = new Sprite2(GameScreen.sprites2[12], screenX, screenY);

                    attackMotion.setPosition(screenX, screenY);

                    // Frame 119 is drawn unclipped first, so the clipped frame 120 lands on top of
                    // it.
                    attackMotion.setAnim(119, -1);
                    attackMotion.draw();

                    attackMotion.setAnim(120, -1);

                    int frameWidth = attackMotion.getSprite().getFrameWidth(attackMotion.getSprite().getAnimFrame(120, 0));

                    // reveal only the filled part of the progress frame
                    GameScreen.setClip(screenX - (frameWidth >> 1), screenY - 100, frameWidth * stats[8] / stats[17], 200);

                    attackMotion.draw();
                    GameScreen.setClip(0, 0, 854, 480);
                }
                break;

            case 9:

                if (stats[7] == 2) {
                    screenX = GameScreen.toScreenX(GameScreen.player.posX);
                    screenY = GameScreen.toScreenY(GameScreen.player.posY);
                }

                else if (stats[7] == 4) {
                    screenX = GameScreen.toScreenX(posX);

                    // Positions off either edge are pinned 30 px inside it. Values from 0 to 854
                    // are kept as they are.
                    if (screenX < 0)
                        screenX = 30;
                    else if (screenX > 854)
                        screenX = 824;

                    screenY = GameScreen.toScreenY(posY);
                }

                else {
                    resetAnim();
                }

                if (animation.getAnim() == 32)
                    GameScreen.highlightActive = true;
                else
                    GameScreen.highlightActive = false;

                // The 15 px shift is applied after the highlight check and before drawing.
                if (GameScreen.playerLevel == 6)
                    screenX += 15;

                animation.getSprite().setFrame(age);
                animation.setPosition(screenX, screenY);
                animation.draw();

                if (attackMotion != null)
                    attackMotion.draw();

                if (getAnimId() == 52) {
                }

                break;

            case 10:
                if (stats[6] > 0 && stats[5] == 1 && stats[9] == 1) {

                    // stats[7] values other than 0 and 1 keep the screenX computed earlier.
                    if (stats[7] == 0)
                        screenX = 814;
                    else if (stats[7] == 1)
                        screenX = 40;

                    screenY = 240;

                    animation.getSprite().setFrame(age);

                    animation.setPosition(screenX, screenY);
                    animation.draw();
                }
                break;

            case 11:

                drawStatusIcon(graphics);
                setSpriteFrame(animation, animation.flags);
                setSpriteFrame(attackMotion, animation.flags);

                break;

            case 12:

                drawStatusIcon(graphics);

                // When stats[8] is 1, frame 2 is shown visibly for this one paint. Afterwards the
                // actor is hidden again and stats[8] and age are reset, so the request is
                // consumed.
                if (stats[8] == 1) {
                    setInvisible(false);
                    age = 2;
                }

                setSpriteFrame(animation, animation.flags);

                if (stats[8] == 1) {
                    setInvisible(true);
                    stats[8] = 0;
                    age = 0;
                }

                setSpriteFrame(attackMotion, animation.flags);

                if (state != 7 && stats[5] != 1) {
                    int barX = screenX - 10;
                    int barY = screenY;
                    GameScreen.setColor(0xff0000);
                    // This scales stats[0] out of stats[1] to 20 px, for example 15 of 30 gives 10
                    // px. stats[1] must be non-zero.
                    GameScreen.fillRect(barX, barY, stats[0] * 20 / stats[1], 3);

                    GameScreen.setColor(0x000000);
                    GameScreen.drawFrame(barX, barY, 20, 3);
                }

                // The 30 px bar shows only while stats[4] is strictly between empty and
                // GameScreen.maxCount.
                if (!isCorpse() && stats[4] != 0 && stats[4] != GameScreen.maxCount) {
                    int barX = screenX - 15;
                    int barY = screenY;
                    GameScreen.setColor(0x00ff00);
                    GameScreen.fillRect(barX, barY, stats[4] * 30 / GameScreen.maxCount, 4);

                    GameScreen.setColor(0x000000);
                    GameScreen.drawFrame(barX, barY, 30, 4);
                }

                if (state == 7) {
                    drawAnim(auxSprite, screenX, screenY - 20, 0);
                }

                break;

            case 14:

                drawStatusIcon(graphics);
                animation.getSprite().setState(stats[3]);
                setSpriteFrame(animation, animation.flags);

                break;

            case 19:

                animation.getSprite().setFrame(age);

                animation.setPosition(screenX, screenY);
                animation.draw();

                break;

            case 22:

                drawStatusIcon(graphics);
                setSpriteFrame(animation, animation.flags);

                if (attackMotion != null) {
                    int aimX = GameScreen.toScreenX(GameScreen.player.aimX);
                    int aimY = GameScreen.toScreenY(GameScreen.player.aimY);
                    drawAnim(attackMotion, aimX, aimY, animation.flags);
                }

                if (auxSprite != null)
                    placeSprite(auxSprite);

                if (isNotSuspended() && !GameScreen.overlayHidden) {
                    int offsetY = 0;
                    int offsetX;

                    // cameraOffset is read only for attached actors, so it must be set whenever
                    // findPath returns non-null.
                    if (findPath() != null) {
                        offsetX = cameraOffset[0];
                        offsetY = cameraOffset[1];
                    } else {
                        offsetX = 0;
                    }

                    int clipTop = screenY + offsetY - stats[1] * 23 / stats[2];
                    // At or below half of stats[2], the clip top is screenY+offsetY+23 minus the
                    // scaled value; above half, it is screenY+offsetY minus it. With stats[2] =
                    // 100: stats[1] = 40 gives +14, stats[1] = 50 gives +12, and stats[1] = 80
                    // gives -18.
                    GameScreen.setClip(0, stats[1] <= stats[2] / 2 ? screenY + offsetY + (23 - stats[1] * 23 / stats[2]) : clipTop,
                            854, 480);
                    GameScreen.sprites2[46].drawAnimFrame(graphics, 26, 0, offsetX + screenX, screenY + offsetY, 0);
                    GameScreen.setClip(0, 0, 854, 480);
                }

                break;

            case 24:

                if (GameScreen.player.isBusy() || stats[4] == 1) {
                    setSpriteFrame(animation, animation.flags);
                }

                break;

            case 26:

                drawStatusIcon(graphics);

                if (stats[0] > 0 && stats[0] != 100)
                    animation.setScale(stats[0]);
                else {
                    setSpriteFrame(attackMotion, animation.flags);
                }

                if (isOnBlockedTile()) {
                    addFriction();
                }

                updateRenderable();
                resetFlags();

                break;

            case 27:

                if (GameScreen.flashActive) {
                    GameScreen.setClip(0, 0, 854, GameScreen.bonusTimer);
                }

                drawStatusIcon(graphics);
                setSpriteFrame(attackMotion, animation.flags);

                animation.getSprite().setState(stats[31]);

                // The last matching rule wins. Locked actors show only while GameScreen.paused,
                // unlocked ones are hidden, and a busy player forces them visible either way.
                if (isLocked()) {
                    if (GameScreen.paused)
                        setInvisible(false);
                }

                else {
                    setInvisible(true);
                }

                if (GameScreen.player.isBusy())
                    setInvisible(false);

                if (isOnBlockedTile()) {
                    addFriction();
                }

                int delay = stats[5];

                if (animation != null && delay > 0 && delay != 100)
                    animation.setScale(delay);

                setSpriteFrame(animation, animation.flags);

                resetFlags();

                placeSprite(auxSprite);

                if (GameScreen.flashActive) {
                    GameScreen.setClip(0, 0, 854, 480);
                }

                if (GameScreen.hudVisible) {
                }

                break;

            case 30:

                animation.setSpriteSlot(age);

                animation.setPosition(screenX, screenY);
                animation.draw();

                break;

            case 31:

                animation.getSprite().setFrame(age);

                animation.setPosition(screenX, screenY);

                GameScreen.setFlag(6);
                animation.draw();
                GameScreen.clearFlag(6);

                break;

            case 33:

                if (GameScreen.player.isBusy() && stats[0] == 0) {
                    GameScreen.pushHistory(stats[2]);
                    GameScreen.fillRect(graphics, screenX, screenY, stats[3], stats[4]);
                }

                break;

            case 34: {

                if (!GameScreen.isReady())
                    updateRenderable();

                Sprite spr = GameScreen.sprites[3];
                spr.setFrame(0);

                if (!GameScreen.isReady()) {
                    spr.measureText(GameScreen.getMessage(277) + "\n"
                                            + GameScreen.getMessage(275) + "\n"
                                            + GameScreen.getMessage(276));
                }

                int height = spr.getHeight();

                switch (getAnimId()) {

                    case 58: {

                        int textX = screenX;
                        int textY = screenY - 50 - height;

                        if (GameScreen.isReady()) {

                            Sprite spr1 = GameScreen.sprites[4];
                            spr1.setFrame(4);
                            spr1.measureText(GameScreen.getMessage(277));
                            GameScreen.pushHistory(0x7f000000);

                            // Each episode centres the box on its own x. The text below is drawn 2
                            // px to the right of the same centre.
                            if (GameScreen.episodeId == 4)
                                GameScreen.fillRect(graphics, (390 - ((Sprite.getTextWidth() >> 1))), 0, Sprite.getTextWidth() + 4, 30);

                            else if (GameScreen.episodeId == 2)
                                GameScreen.fillRect(graphics, (395 - ((Sprite.getTextWidth() >> 1))), 0, Sprite.getTextWidth() + 4, 30);

                            else if (GameScreen.episodeId == 3)
                                GameScreen.fillRect(graphics, (393 - ((Sprite.getTextWidth() >> 1))), 0, Sprite.getTextWidth() + 4, 30);

                            else if (GameScreen.episodeId == 5)
                                GameScreen.fillRect(graphics, (310 - ((Sprite.getTextWidth() >> 1))), 0, Sprite.getTextWidth() + 4, 30);

                            else if (GameScreen.episodeId == 15)
                                GameScreen.fillRect(graphics, (397 - ((Sprite.getTextWidth() >> 1))), 0, Sprite.getTextWidth() + 4, 30);

                            else if (GameScreen.episodeId == 16)
                                GameScreen.fillRect(graphics, (399 - ((Sprite.getTextWidth() >> 1))), 0, Sprite.getTextWidth() + 4, 30);
                            else
                                GameScreen.fillRect(graphics, (360 - ((Sprite.getTextWidth() >> 1))), 0, Sprite.getTextWidth() + 4, 30);

                            // blink the text
                            if ((GameScreen.frameNumber % 4) >= 2) {

                                if (GameScreen.episodeId == 4)
                                    spr1.drawText(graphics, GameScreen.getMessage(277), 392, 2, 17);

                                else if (GameScreen.episodeId == 2)
                                    spr1.drawText(graphics, GameScreen.getMessage(277), 397, 2, 17);

                                else if (GameScreen.episodeId == 3)
                                    spr1.drawText(graphics, GameScreen.getMessage(277), 395, 2, 17);

                                else if (GameScreen.episodeId == 5)
                                    spr1.drawText(graphics, GameScreen.getMessage(277), 312, 2, 17);

                                else if (GameScreen.episodeId == 15)
                                    spr1.drawText(graphics, GameScreen.getMessage(277), 399, 2, 17);

                                else if (GameScreen.episodeId == 16)
                                    spr1.drawText(graphics, GameScreen.getMessage(277), 401, 2, 17);

                                else
                                    spr1.drawText(graphics, GameScreen.getMessage(277), 362, 2, 17);

                            }

                            break;
                        }

                        if ((GameScreen.frameNumber % 4) >= 2) {
                            GameScreen.pushHistory(0x7f000000);
                            GameScreen.fillRect(graphics, screenX - ((Sprite.getTextWidth() >> 1)) - 10, screenY - 97, Sprite.getTextWidth() + 20, 47);

                            spr.drawText(graphics, GameScreen.getMessage(277), textX, textY + height / 2, 33);
                        }

                        break;
                    }

                    case 59:

                        if (!GameScreen.isReady()) {
                            GameScreen.pushHistory(0x7f000000);
                            GameScreen.fillRect(graphics, screenX - ((Sprite.getTextWidth() >> 1)) - 10, screenY - 97, Sprite.getTextWidth() + 20, 47);

                            if (GameScreen.episodeId == 16) {
                                spr.drawText(graphics, GameScreen.getMessage(276), screenX, screenY - 50 - height, 33);
                                spr.drawText(graphics, GameScreen.getMessage(275), screenX, screenY - 50, 33);
                            }

                            else {
                                spr.drawText(graphics, GameScreen.getMessage(275), screenX, screenY - 50 - height, 33);
                                spr.drawText(graphics, GameScreen.getMessage(276), screenX, screenY - 50, 33);
                            }
                        }

                        break;

                    default:
                        break;
                }

                break;
            }

            case 35:

                GameScreen.setClip(0, 0, 854, 480);

                switch (state) {

                    case 2:

                    case 3: {

                        if (stats[2] != 1 && stats[2] != 100) {
                            // Bounds and boxes are refreshed only on even frames.
                            if (GameScreen.frameNumber % 2 == 0) {
                                Sprite spr2 = GameScreen.sprites[stats[7]];

                                // The layout width leaves out the 34 px margin, which matches the
                                // screenX + 34 used when the glyphs are drawn.
                                int lineWidth = stats[0] - 34;

                                short[] lines = spr2.wrapText(getLabel(), lineWidth, 0);
                                spr2.setFrame(0);
                                int textHeight = calcAnimFrame(spr2, lines[0]);

                                applyBounds(screenX, screenY, stats[0], textHeight);
                            }

                            break;
                        }

                        computeBounds(GameScreen.anchorRect);
                        int boxWidth = 184;

                        // Width 500 is paired with a box centred on anchor[0]. Width 184 starts
                        // the box at anchor[0].
                        if (stats[2] == 100)
                            boxWidth = 500;

                        if (GameScreen.frameNumber % 2 == 0) {
                            Sprite spr2 = GameScreen.sprites[stats[7]];

                            int textHeight = calcAnimFrame(spr2, spr2.wrapText(getLabel(), boxWidth, 0)[0]);

                            GameScreen.setColor(0xffffff);

                            if (stats[2] == 100) {
                                GameScreen.fillRect(GameScreen.anchorRect[0] - boxWidth / 2,
                                        GameScreen.anchorRect[1] - 5, boxWidth, textHeight);
                            }

                            else {
                                GameScreen.fillRect(GameScreen.anchorRect[0], GameScreen.anchorRect[1], boxWidth,
                                        textHeight);
                            }

                        }

                        break;
                    }

                    case 4: {

                        if (stats[2] == 0) {
                            Sprite spr = GameScreen.sprites[stats[7]];
                            spr.setFrame(0);

                            int lineWidth = stats[0] - 34;

                            short[] lines = spr.wrapText(getLabel(), lineWidth, 0);
                            int textHeight = calcAnimFrame(spr, lines[0]);

                            applyBounds(screenX, screenY, stats[0] + 50, textHeight);

                            spr.drawWrappedText(GameScreen.graphics, getLabel(), lines, screenX + 34,
                                    screenY + 2, 0, -1, 20);
                            break;
                        }

                        if (stats[2] == 2) {
                            computeBounds(GameScreen.anchorRect);

                            Sprite spr = GameScreen.sprites[stats[7]];

                            short[] lines = spr.wrapText(getLabel(), stats[0], 0);
                            spr.setFrame(0);

                            applyBounds(GameScreen.anchorRect[0], GameScreen.anchorRect[1], stats[0], -1);
                            spr.drawWrappedText(GameScreen.graphics, getLabel(), lines, GameScreen.anchorRect[2],
                                    GameScreen.anchorRect[3], 0, -1, 20);
                            break;
                        }

                        // Values 0 and 2 have already returned, so only 1 and 100 get past this
                        // point.
                        if (stats[2] != 2 && stats[2] != 100 && stats[2] != 1)
                            break;

                        int anchorFlags;
                        int boxWidth;

                        if (stats[2] == 100) {
                            anchorFlags = 17;
                            boxWidth = 500;
                        }

                        else {
                            anchorFlags = 20;
                            boxWidth = 184;
                        }

                        computeBounds(GameScreen.anchorRect);

                        Sprite spr = GameScreen.sprites[stats[7]];
                        spr.setFrame(6);

                        short[] lines = spr.wrapText(getLabel(), boxWidth, 0);
                        int textHeight = calcAnimFrame(spr, lines[0]);

                        if (stats[2] == 2)
                            applyBounds(GameScreen.anchorRect[0], GameScreen.anchorRect[1], boxWidth, textHeight);

                        if (stats[2] == 100) {
                            GameScreen.pushHistory(0x7f000000);

                            GameScreen.fillRect(GameScreen.graphics, GameScreen.anchorRect[0] - boxWidth / 2,
                                    GameScreen.anchorRect[1] - 5, boxWidth, textHeight + 3);
                        }

                        // Episode 16 draws the lines laid out by spr using sprites[3].
                        if (GameScreen.episodeId == 16) {
                            GameScreen.sprites[3].drawWrappedText(GameScreen.graphics, getLabel(), lines, GameScreen.anchorRect[2], GameScreen.anchorRect[3], 0, -1, anchorFlags);
                            break;
                        }

                        spr.drawWrappedText(GameScreen.graphics, getLabel(), lines, GameScreen.anchorRect[2], GameScreen.anchorRect[3], 0, -1, anchorFlags);

                        break;
                    }

                    default:
                        break;
                }

                break;

            case 36:

                animation.setPosition(screenX, screenY);
                animation.draw();
                break;

            case 37:

                draw();
                break;

            case 38:

                drawStatusIcon(graphics);

                if (GameScreen.paused) {
                    setInvisible(false);
                }

                updateRenderable();
                break;

            case 39:

                animation.setSpriteSlot(age);

                animation.setPosition(screenX + stats[9], screenY + stats[10]);
                animation.draw();

                break;

            case 100:

                // The depth is set on every paint, even while suspended.
                setDepth(100);

                if (!isNotSuspended())
                    break;

                if (stats[0] == 6) {

                    // A non-positive timer is pinned to 0 and nothing is drawn.
                    if (cooldownTimer <= 0) {
                        cooldownTimer = 0;
                        break;
                    }

                    GameScreen.sprites[4].setFrame(0);

                    // cooldownTimer is in milliseconds and is shown as MM:SS:CC. For example,
                    // 83450 gives 83 s, so "01:", then 23 gives "23:", then (83450/10)%100 = 45.
                    // Minutes above 99 print with three digits.
                    int seconds = cooldownTimer / 1000;
                    int minutes = seconds / 60;

                    String s1;

                    if (minutes <= 0) {
                        s1 = "00:";
                    }

                    else {
                        if (minutes < 10) {
                            s1 = "0" + Integer.toString(minutes) + ":";
                        } else {
                            s1 = Integer.toString(minutes) + ":";
                        }
                    }

                    seconds %= 60;
                    if (seconds <= 0) {
                        s1 += "00:";
                    } else {
                        if (seconds < 10) {
                            s1 += "0" + Integer.toString(seconds) + ":";
                        } else {
                            s1 += Integer.toString(seconds) + ":";
                        }
                    }

                    // This reuses seconds for hundredths of a second.
                    seconds = (cooldownTimer / 10) % 100;
                    if (seconds <= 0) {
                        s1 += "00";
                    } else {
                        if (seconds < 10) {
                            s1 += "0" + Integer.toString(seconds);
                        } else {
                            s1 += Integer.toString(seconds);
                        }
                    }

                    GameScreen.pushHistory(0x7f000000);
                    GameScreen.fillRect(graphics, 393, 0, 167, 29);

                    if (GameScreen.player != null && GameScreen.player.isFlagged()) {
                        GameScreen.sprites[4].drawText(graphics, s1, 397, 95, 20);
                    } else {
                        GameScreen.sprites[4].drawText(graphics, s1, 397, 0, 20);
                    }
                }

                else if (stats[0] == 22) {
                    // stopMusic is called on every paint while stats[0] is 22.
                    GameScreen.stopMusic();
                }

                break;

            case 104:

                if (stats[2] != 27)
                    break;

                // paused is static, so among type 104 actors with stats[2] 27 the last one painted
                // decides it.
                if (isNotSuspended())
                    paused = true;
                else
                    paused = false;

                break;

            case 109:

                animation.getSprite().setFrame(age);

                if (stats[6] == 3) {
                    animation.setPosition(GameScreen.toScreenX(GameScreen.player.posX),
                            GameScreen.toScreenY(GameScreen.player.bounds[1]));
                }

                else {
                    animation.setPosition(screenX, screenY);
                }

                animation.draw();

                GameScreen.dirty = true;

                break;

            case 110:

                // Type 110 also skipped resetAnim at the top of paint.
                if (!GameScreen.initialized || state == 2)
                    break;

                // A stats[5] of -1 means there is no linked actor.
                if (state == 1 && stats[5] != -1) {
                    Actor entity = GameScreen.getObject(stats[5]);

                    if (!GameScreen.flashActive && entity != null && entity.state == 1)
                        GameScreen.drawShadedRect(GameScreen.graphics, screenX, screenY - 30,
                                entity.screenX, entity.screenY - 30, 0x80ff0000);
                }

                animation.draw();

                if (stats[6] == 0 && state != 4 && state != 3) {
                    if (attackMotion != null) {
                        attackMotion.draw();
                    }

                    if (auxSprite != null) {
                        auxSprite.draw();
                    }

                    if (auxSpriteC != null) {
                        auxSpriteC.draw();
                    }
                }

                break;

            case 114: {

                int frameWidth = GameScreen.sprites2[12].getFrameWidth(animation.getFrame());
                int frameHeight = GameScreen.sprites2[12].getFrameHeight(animation.getFrame());

                GameScreen.refreshRequested = true;
                GameScreen.dirty = true;

                // The sprite is shifted one frame width right and one frame height up.
                animation.setPosition(frameWidth + screenX, screenY - frameHeight);
                animation.draw();

                break;
            }

            case 201: {
                Graphics g = GameScreen.graphics;

                if (cacheCount > 0) {

                    if (GameScreen.showRects) {
                        GameScreen.setColor(0xff00ff);

                        for (int i = 0; i < cacheCount; ++i) {
                            int[] rect = cacheRects[i];
                            // These are world rectangles in fixed point, made relative to the
                            // blockedIds origin and converted to pixels for the outlines.
                            GameScreen.drawFrame(GameScreen.fromFixed(rect[0] - GameScreen.blockedIds[0]),
                                    GameScreen.fromFixed(rect[1] - GameScreen.blockedIds[1]),
                                    GameScreen.fromFixed(rect[2] - rect[0]),
                                    GameScreen.fromFixed(rect[3] - rect[1]));
                        }

                    }

                    int horTiles = Sprite2.tileColumns(2);
                    int verTiles = Sprite2.tileRows(2);

                    // redraw the foreground tiles covering each cached rectangle
                    for (int i = 0; i < cacheCount; ++i) {
                        int[] rect = cacheRects[i];

                        // Rectangles carry 8 fractional bits, and tiles are 40 px. For example,
                        // 51200 is 200 px, which is tile 5. The clamping keeps the inclusive loops
                        // inside the layer.
                        int startX = ((rect[0] >> 8) / 40);
                        int startY = ((rect[1] >> 8) / 40);
                        int endX = ((rect[2] >> 8) / 40);
                        int endY = ((rect[3] >> 8) / 40);

                        startX = GameScreen.clamp(startX, 0, horTiles - 1);
                        endX = GameScreen.clamp(endX, 0, horTiles - 1);
                        startY = GameScreen.clamp(startY, 0, verTiles - 1);
                        endY = GameScreen.clamp(endY, 0, verTiles - 1);

                        for (int row = startY; row <= endY; ++row) {
                            for (int col = startX; col <= endX; ++col) {
                                Sprite2.drawTile(g, 2, col, row, col * 40 - Sprite2.tileOffsetX(0), row * 40 - Sprite2.tileOffsetY(0));
                            }
                        }
                    }

                }

                break;
            }

            case 203:

                Sprite2.drawLayer(GameScreen.graphics, 4);
                break;

            default:
                break;
        }

        // This shared tail runs for every type unless paint returned early above.
        updateEffect();

        // The speech bubble is drawn only while gameState is 17.
        if (speechBubble != null && GameScreen.gameState == 17)
            speechBubble.draw();

        if (GameScreen.hudVisible)
            drawPath();

    }

    public final boolean walkPath(int startX, int startY, int endX, int endY) {
        // Any previous target is cleared even when false is returned below.
        this.clearTarget();
        int distance = GameScreen.distance(startX, startY, endX, endY);
        if (distance < 10) {
            return false;
        } else {
            this.actionNode = new GridNode(startX, startY);
            GridNode curNode = this.actionNode;

            boolean cLeft = true;
            boolean cUp = true;
            boolean cDown = true;
            boolean cRight = true;
            int dx = 0;
            int dy = 0;

            while (distance >= 10 && (cLeft || cRight || cUp || cDown)) {
                int choice, apexRight, apexLeft;
                boolean decided, locked;

                int delX = endX - startX;
                int delY = endY - startY;
                // An axis only steps, by 2560, when at least 2560 remains on it. Otherwise that
                // axis is left out of the move.
                if (GameScreen.absInt(delX) < 2560) {
                    dx = 0;
                } else {
                    dx = delX < 0 ? -2560 : (delX > 0 ? 2560 : 0);
                }

                if (GameScreen.absInt(delY) < 2560) {
                    dy = 0;
                } else {
                    dy = delY < 0 ? -2560 : (delY > 0 ? 2560 : 0);
                }

                // Neither axis can take a full step. The result depends only on whether actionNode
                // has a parent.
                if (dx == 0 && dy == 0) {
                    return this.actionNode.parent != null;
                }

                // head straight for the target while the way is free
                boolean straightPath = false;
                while (this.isWalkable(startX + dx, startY + dy) && distance >= 10) {
                    startX += dx;
                    startY += dy;
                    distance = GameScreen.distance(startX, startY, endX, endY);
                    delX = endX - startX;
                    delY = endY - startY;
                    // Stop as soon as a moving axis is within one step, so the next outer pass
                    // works out the direction again.
                    if ((dx != 0 && GameScreen.absInt(delX) < 2560) || (dy != 0 && GameScreen.absInt(delY) < 2560)) {
                        straightPath = true;
                        break;
                    }
                    straightPath = true;
                }

                if (straightPath) {
                    this.appendNode(curNode, startX, startY);
                    // Planning stops as soon as hasLongPath reports true; nodes already appended
                    // are kept.
                    if (this.hasLongPath()) {
                        return true;
                    }

                    // This re-plans from the new position instead of searching sideways.
                    if ((dx != 0 && GameScreen.absInt(delX) < 2560) || (dy != 0 && GameScreen.absInt(delY) < 2560)) {
                        continue;
                    }
                }

                // blocked: look sideways for an opening
                decided = false;
                choice = 0;
                apexLeft = 0;
                apexRight = 0;
                // The sideways search only runs when the cell one dy ahead is blocked. Otherwise
                // cLeft and cRight start false and the vertical search takes over.
                cLeft = cRight = !this.isWalkable(startX, startY + dy);

                // The preferred side is left when dx <= 0 and right otherwise. A preferred opening
                // is taken at once; an opening on the other side is only recorded in its apex.
                locked = cRight && dx <= 0;

                while (distance >= 10 && (cLeft || cRight)) {
                    ++choice;
                    if (cLeft && apexLeft == 0) {
                        if (!this.isWalkable(startX - 2560 * choice, startY)) {
                            cLeft = false;
                        }

                        if (cLeft) {
                            if (this.isWalkable(startX - 2560 * choice, startY + dy)) {
                                if (locked) {
                                    decided = true;
                                    cRight = false;
                                    break;
                                }

                                apexLeft = choice;
                            }
                        }
                    } else if (choice >= 8 && apexLeft != 0) {
                        decided = true;
                        cRight = false;
                        break;
                    }

                    if (cRight && apexRight == 0) {
                        if (!this.isWalkable(startX + 2560 * choice, startY)) {
                            cRight = false;
                        }

                        if (cRight) {
                            if (this.isWalkable(startX + 2560 * choice, startY + dy)) {
                                if (!locked) {
                                    decided = true;
                                    cLeft = false;
                                    break;
                                }

                                apexRight = choice;
                            }
                        }
                    } else if (choice >= 8 && apexRight != 0) {
                        decided = true;
                        cLeft = false;
                        break;
                    }

                    // Distance is only re-measured while exactly one side is still open, so the
                    // search ends when that probe comes within 10 of the end.
                    if (cLeft || cRight) {
                        if (cLeft && !cRight) {
                            distance = GameScreen.distance(startX - 2560 * choice, startY + dy, endX, endY);
                        } else if (!cLeft && cRight) {
                            distance = GameScreen.distance(startX + 2560 * choice, startY + dy, endX, endY);
                        }
                    }
                }

                if (!decided) {
                    // still blocked: look up and down for an opening
                    locked = dy <= 0;

                    boolean turnFound = false;
                    int apexUp = 0;
                    int apexDown = 0;
                    int step = 0;
                    // cUp and cDown also drive the outer loop. When neither vertical probe finds a
                    // turn, all four flags end up false and the outer loop stops.
                    cUp = cDown = true;

                    while (distance >= 10 && (cUp || cDown)) {
                        ++step;
                        if (cUp && apexUp == 0) {
                            if (!this.isWalkable(startX, startY - 2560 * step)) {
                                cUp = false;
                            }

                            if (cUp) {
                                if (this.isWalkable(startX + dx, startY - 2560 * step)) {
                                    if (locked) {
                                        turnFound = true;
                                        cDown = false;
                                        break;
                                    }

                                    apexUp = step;
                                }
                            }
                        } else if (step >= 8 && apexUp != 0) {
                            turnFound = true;
                            cDown = false;
                            break;
                        }

                        if (cDown && apexDown == 0) {
                            if (!this.isWalkable(startX, startY + 2560 * step)) {
                                cDown = false;
                            }

                            if (cDown) {
                                if (this.isWalkable(startX + dx, startY + 2560 * step)) {
                                    if (!locked) {
                                        turnFound = true;
                                        cUp = false;
                                        break;
                                    }

                                    apexDown = step;
                                }
                            }
                        } else if (step >= 8 && apexDown != 0) {
                            turnFound = true;
                            cUp = false;
                            break;
                        }

                        if (cUp || cDown) {
                            if (cUp && !cDown) {
                                distance = GameScreen.distance(startX + dx, startY - 2560 * step, endX, endY);
                            } else if (!cUp && cDown) {
                                distance = GameScreen.distance(startX + dx, startY + 2560 * step, endX, endY);
                            }
                        }
                    }

                    if (turnFound) {
                        boolean moved = false;
                        if (cUp) {
                            // An apex of 0 means the turn was taken on the current step. The route
                            // slides apex - 1 steps, adding a node only if it moved, then makes
                            // one diagonal step.
                            if (apexUp == 0) {
                                apexUp = step;
                            }

                            while (apexUp > 1) {
                                startY -= 2560;
                                --apexUp;
                                moved = true;
                            }

                            if (moved) {
                                this.appendNode(curNode, startX, startY);
                            }

                            startX += dx;
                            startY -= 2560;
                            this.appendNode(curNode, startX, startY);
                            if (this.hasLongPath()) {
                                return true;
                            }
                        } else if (cDown) {
                            if (apexDown == 0) {
                                apexDown = step;
                            }

                            while (apexDown > 1) {
                                startY += 2560;
                                --apexDown;
                                moved = true;
                            }

                            if (moved) {
                                this.appendNode(curNode, startX, startY);
                            }

                            startX += dx;
                            startY += 2560;
                            this.appendNode(curNode, startX, startY);
                            if (this.hasLongPath()) {
                                return true;
                            }
                        }
                    }
                } else {
                    decided = false;
                    if (cLeft) {
                        if (apexLeft == 0) {
                            apexLeft = choice;
                        }

                        while (apexLeft > 1) {
                            startX -= 2560;
                            --apexLeft;
                            decided = true;
                        }

                        if (decided) {
                            this.appendNode(curNode, startX, startY);
                        }

                        startX -= 2560;
                        startY += dy;
                        this.appendNode(curNode, startX, startY);
                        if (this.hasLongPath()) {
                            return true;
                        }
                    } else if (cRight) {
                        if (apexRight == 0) {
                            apexRight = choice;
                        }

                        while (apexRight > 1) {
                            startX += 2560;
                            --apexRight;
                            decided = true;
                        }

                        if (decided) {
                            this.appendNode(curNode, startX, startY);
                        }

                        startX += 2560;
                        startY += dy;
                        this.appendNode(curNode, startX, startY);
                        if (this.hasLongPath()) {
                            return true;
                        }
                    }
                }
            }

            // This also returns true when every search direction ran out.
            return true;
        }
    }

    public final boolean isInSector(Actor targetEntity, int sectorType) {
        int ux = this.posX;
        int uy = this.posY;
        int tx = targetEntity.posX;
        int ty = targetEntity.posY;
        int angleToTarget = GameScreen.angleBetween(tx - ux, ty - uy);
        // Facing values 0 to 7 each select a 90-degree window. Facing 2 wraps across 0 and 360,
        // and any other value gives false.
        int facing = stats[10];
        if (sectorType == 0) {
            switch (facing) {
                case 0:
                    return angleToTarget >= AngleConstants.angle225 && angleToTarget <= AngleConstants.angle315;
                case 1:
                    return angleToTarget >= AngleConstants.angle270 && angleToTarget <= AngleConstants.angle360;
                case 2:
                    return angleToTarget >= AngleConstants.angle0 && angleToTarget <= AngleConstants.angle45 || angleToTarget >= AngleConstants.angle315
                            && angleToTarget <= AngleConstants.angle360;
                case 3:
                    return angleToTarget >= AngleConstants.angle0 && angleToTarget <= AngleConstants.angle90;
                case 4:
                    return angleToTarget >= AngleConstants.angle45 && angleToTarget <= AngleConstants.angle135;
                case 5:
                    return angleToTarget >= AngleConstants.angle90 && angleToTarget <= AngleConstants.angle180;
                case 6:
                    return angleToTarget >= AngleConstants.angle135 && angleToTarget <= AngleConstants.angle225;
                case 7:
                    return angleToTarget >= AngleConstants.angle180 && angleToTarget <= AngleConstants.angle270;
                default:
            }
        } else {
            // Any non-zero sectorType defers to isInRange.
            return isInRange(facing, angleToTarget);
        }

        return false;
    }

    public final boolean isSpecialOne() {
        return stats[16] == 5;
    }

    public final boolean isSpecialTwo() {
        return stats[16] == 7;
    }

    public final int getLevel() {
        return stats[1];
    }

    public final boolean isRanged() {
        return state == 44 || state == 38 || state == 40 || state == 43 || state == 41 || state == 42 || state == 39
                || state == 45 || state == 46 || state == 47 || state == 37 || state == 48 || state == 49
                || state == 50 || state == 55;
    }

    public final boolean canBeSelected() {
        if (this.hasTarget()) {
            return false;
        } else if (this.isStageStunned()) {
            return getLeaderId() == uid;
        } else {
            return this.isNotSuspended()
                    && !this.hasAbility(64)
                    && !this.isRanged()
                    && state != 0
                    && state != 54;
        }
    }

    public final boolean hasOverlay() {
        return auxSprite != null;
    }

    public final void createOverlay() {
        if (auxSprite == null) {
            auxSprite = new Sprite2(this.getCurrentSprite(), posX, posY);
            auxSprite.setAnim(412, -1);
        }

        // The tick is stamped on every call, even when the overlay already exists.
        stats[26] = Limits.sizeE;
    }

    public final boolean isIdle() {
        return state != 7 && stats[5] != 1;
    }

    public final void becomeCorpse() {
        // isCorpse and isIdle both read stats[5].
        stats[5] = 1;
        owner2 = null;
        attackMotion = new Sprite2(this.getCurrentSprite(), posX, posY);
        attackMotion.setAnim(31, -1);
        this.addFlags(131072);
    }

    public final boolean isCorpse() {
        return stats[5] == 1;
    }

    final int getType() {
        return state;
    }

    final boolean isNotDead() {
        return stats[0] != 1;
    }

    public final boolean isActiveBody() {
        return stats[0] == 56;
    }

    public final boolean isFlagged() {
        return state == 0 && (stats[4] & 0x20) != 0;
    }

    public final boolean isMobile() {
        return !this.hasTarget() && state != 0 && state != 1;
    }

    final void setAnimState(int animId, int index) {
        if (lastIndex == -1 && index != -1) {
            if (animId == this.getAnimId()) {
                animation.setAnim(-1, 1);
            }
        }
        animation.setAnim(animId, index);
        lastIndex = index;
    }

    public final boolean moveTo(int targetX, int targetY, int range) {
        int ux = this.posX;
        int uy = this.posY;
        int dx = targetX - ux;
        int dy = targetY - uy;
        // Steps is at least 1, so the divisions below never divide by zero. For dx = 400, dy = 0:
        // if approxHypot(10, 0) is 10, steps = 21 and stepX = 19, so the last probe lands at 399,
        // short of the target.
        int steps = (GameScreen.approxHypot(GameScreen.absInt(dx) / 40, GameScreen.absInt(dy) / 40) << 1) + 1;
        int stepX = dx / steps;
        int stepY = dy / steps;
        GridNode otherNode = null;
        // walk the straight line and stop at the first cell that cannot be entered
        for (int i = 0; i < steps; ++i) {
            ux += stepX;
            uy += stepY;
            if (!this.isWalkable(ux, uy)) {
                otherNode = new GridNode(ux, uy);
                break;
            }
        }

        if (otherNode == null) {
            otherNode = new GridNode(targetX, targetY);
        }

        GridNode targetNode = new GridNode(targetX, targetY);
        // Cells are compared by fixed coordinates shifted right by 8.
        boolean sameCell = targetNode.fixedX >> 8 == otherNode.fixedX >> 8
                && targetNode.fixedY >> 8 == otherNode.fixedY >> 8;

        if (sameCell) {
            return this.moveToward(targetX, targetY, range);
        }
        // Range is compared after shifting right by 8.
        if (GameScreen.distance(posX, posY, targetX, targetY) <= range >> 8) {
            this.clearTarget();
            return true;
        } else {
            // An existing route is reused; walkPath only runs when there is none.
            if (actionNode == null) {
                this.walkPath(posX, posY, targetX, targetY);
            }

            if (this.reachedEnd(range)) {
                this.clearTarget();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Runs one tick for this actor. When isBlocked is true, only type 34 actors do any per-type
     * work, unless the actor is playing its own track (hasTarget).
     */
    void updateState(boolean isBlocked)
    {
        syncFlipFlag();
        // While the rects show, ticks scale the step down by integer division. For example,
        // gameSpeedMult 4 with speedDivisor 2 gives 2, and a divisor larger than it gives 0.
        int step = GameScreen.gameSpeedMult;
        if (GameScreen.showRects)
        {
            step /= GameScreen.speedDivisor;
        }
        if (animation != null)
        {
            animation.advance(step);
        }
        if (attackMotion != null)
        {
            attackMotion.advance(step);
        }
        if (auxSprite != null)
        {
            auxSprite.advance(step);
        }
        // While the level fade is showing, only a few kinds keep updating.
        if (GameScreen.nextLevelFade == null || !GameScreen.nextLevelFade.isActive() || type == 103 || type == 33 || type == 14 || (flags & 4) == 0)
        {
            // Actors whose flag 4 is clear also keep updating during the fade, whatever their
            // type.
            if (speechBubble != null)
            {
                speechBubble.update();
                if (!speechBubble.isActive())
                {
                    // The finished sequence is dropped, so later ticks skip it until a new one is
                    // started.
                    speechBubble = null;
                }
            }
            // A type 27 actor that isReady (dead, animation done) stops charging when the player is ready to
            // attack. Otherwise it starts charging, unless it isRanged.
            if (type == 27 && GameScreen.player.readyToAttack())
            {
                if (isReady(this))
                {
                    setCharging(false);
                }
                else if (!isRanged())
                {
                    setCharging(true);
                }
            }
            if (isBlocked && !hasTarget())
            {
                if (type == 34)
                {
                    updateOnTimer();
                }
            }
            else if (!hasAbility(64))
            {
                dispatch: switch (type)
                {
                    case -1:
                        markRemoved();
                        break;
                    case 1:
                        updateAI();
                        break;
                    case 2:
                        // Type 2 and types above 24 have no behaviour in this switch.
                        switch (this.stats[0])
                        {
                            case 0:
                            case 1:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                                switch (state)
                                {
                                    case 0:
                                    {
                                        // The start position is saved into stats[5] and stats[6],
                                        // and one step of velocity is applied to the offsets in
                                        // stats[10] and stats[11].
                                        this.stats[5] = posX;
                                        this.stats[6] = posY;
                                        state = 1;
                                        int baseVelX = this.stats[3];
                                        // While the active script has debugOverlay on, its pendingDelta, shifted by
                                        // 8, is added to the horizontal velocity. For example,
                                        // stats[3] = 512 with pendingDelta 2 gives 512 + 512 =
                                        // 1024, which becomes 512 per tick with speedDivisor 2.
                                        int velX = GameScreen.renderer != null && GameScreen.renderer.debugOverlay ? this.stats[3] + (GameScreen.renderer.pendingDelta << 8) : baseVelX;
                                        this.stats[10] += velX / GameScreen.speedDivisor;
                                        this.stats[11] += this.stats[4] / GameScreen.speedDivisor;
                                        break;
                                    }
                                    case 1:
                                    {
                                        // Flag 1024 ties an object to the alternate phase. One
                                        // that does not match the current phase is marked removed,
                                        // but the rest of this tick still runs for it, movement
                                        // included.
                                        if (GameScreen.isAltPhase() && !hasAbility(1024) || !GameScreen.isAltPhase() && hasAbility(1024))
                                        {
                                            markRemoved();
                                        }
                                        if (this.stats[0] == 21)
                                        {
                                            accumSpeedX = 2560;
                                            applyVelocity();
                                        }
                                        // Every type except 8, 14, 15 and 18 ends its flight once
                                        // it leaves the box built around playerRect with a 10240
                                        // (40 << 8) margin, unless the player is in a cutscene.
                                        if (this.stats[0] != 14 && this.stats[0] != 15 && this.stats[0] != 18
                                                && this.stats[0] != 8 && !GameScreen.isInBounds(posX, posY, GameScreen.playerRect[0] - 10240, GameScreen.playerRect[1] - 10240,
                                                GameScreen.playerRect[2] + 10240, GameScreen.playerRect[3] - 10240) && !GameScreen.player.isInCutscene())
                                        {
                                            this.stats[17] = 0;
                                            // Type 20 is pinned to the near edge of playerRect and
                                            // marked with result 1. In state 2, result 1 spawns no
                                            // drop.
                                            if (this.stats[0] == 20)
                                            {
                                                if (this.stats[1] < posX >> 8)
                                                {
                                                    posX = GameScreen.playerRect[2];
                                                }
                                                else
                                                {
                                                    posX = GameScreen.playerRect[0];
                                                }
                                                this.stats[17] = 1;
                                            }
                                            state = 2;
                                            break;
                                        }
                                        int velX = this.stats[3];
                                        if (GameScreen.renderer != null && GameScreen.renderer.debugOverlay)
                                        {
                                            velX = this.stats[3] + (GameScreen.renderer.pendingDelta << 8);
                                        }
                                        posX += velX / GameScreen.speedDivisor;
                                        posY += this.stats[4] / GameScreen.speedDivisor;
                                        if (this.stats[0] == 8)
                                        {
                                            GameScreen.createEffect(posX, posY, 2, 79);
                                        }
                                        this.stats[10] += velX / GameScreen.speedDivisor;
                                        this.stats[11] += this.stats[4] / GameScreen.speedDivisor;
                                        this.stats[8] += velX / GameScreen.speedDivisor;
                                        this.stats[9] += this.stats[4] / GameScreen.speedDivisor;
                                        // altitude falls by 256 / speedDivisor each tick, so the drop
                                        // rate does not change with velocity.
                                        altitude -= 256 / GameScreen.speedDivisor;
                                        // stats[5] and stats[6] follow the object only after it
                                        // has pulled more than 70 away from them, so they trail
                                        // behind it.
                                        if (GameScreen.distance(posX, posY, this.stats[5], this.stats[6]) > 70)
                                        {
                                            this.stats[5] += velX / GameScreen.speedDivisor;
                                            this.stats[6] += this.stats[4] / GameScreen.speedDivisor;
                                        }
                                        if (this.stats[0] != 10 && this.stats[0] != 9)
                                        {
                                            if (this.stats[0] != 12 && this.stats[0] != 14 && this.stats[0] != 15)
                                            {
                                                if (this.stats[0] == 19)
                                                {
                                                    // Type 19 ends once it has gone more than 160 from
                                                    // the origin in stats[1] and stats[2], which are
                                                    // shifted by 8 into position units.
                                                    if (GameScreen.distance(this.stats[1] << 8, this.stats[2] << 8, posX, posY) > 160)
                                                    {
                                                        this.stats[17] = 0;
                                                        state = 2;
                                                    }
                                                    break;
                                                }
                                                // Type 21 ends when it climbs to stats[16] or above,
                                                // and is clamped to that height.
                                                if (this.stats[0] == 21 && posY <= this.stats[16])
                                                {
                                                    state = 2;
                                                    posY = this.stats[16];
                                                }
                                                break;
                                            }
                                            if (posY >= this.stats[16])
                                            {
                                                state = 2;
                                                posX = this.stats[15];
                                                posY = this.stats[16];
                                            }
                                            break;
                                        }
                                        // Types 9 and 10 fly until they have gone the range set by
                                        // the player's type 6 vehicle or by the player's target,
                                        // then snap onto that actor's point. With neither present,
                                        // the range and destination both fall back to 0.
                                        int travelled = GameScreen.distance(this.stats[1] << 8, this.stats[2] << 8, posX, posY);
                                        int destY;
                                        int range;
                                        int destX;
                                        if (GameScreen.player.attached != null && GameScreen.player.attached.type == 6)
                                        {
                                            range = GameScreen.player.attached.stats[7];
                                            destX = GameScreen.player.attached.stats[5];
                                            destY = GameScreen.player.attached.stats[6];
                                        }
                                        else if (GameScreen.player.hasLinkedUnit())
                                        {
                                            range = GameScreen.player.target.stats[4];
                                            destX = GameScreen.player.target.posX;
                                            destY = GameScreen.player.target.posY;
                                        }
                                        else
                                        {
                                            destX = 0;
                                            range = 0;
                                            destY = 0;
                                        }
                                        if (travelled >= range)
                                        {
                                            posX = destX;
                                            posY = destY;
                                            this.stats[17] = 0;
                                            state = 2;
                                        }
                                        break;
                                    }
                                    case 2:
                                        // Flag 0x8000 keeps an object alive in state 2. Without
                                        // it, the object is removed and its result in stats[17]
                                        // decides what spawns.
                                        if ((flags & 0x8000) == 0)
                                        {
                                            markRemoved();
                                            switch (this.stats[0])
                                            {
                                                case 0:
                                                case 1:
                                                case 3:
                                                case 4:
                                                case 5:
                                                case 6:
                                                case 7:
                                                case 10:
                                                case 11:
                                                case 13:
                                                case 17:
                                                case 22:
                                                    if (this.stats[17] == 0)
                                                    {
                                                        // Result 0 spawns drop 7/0 only when stats[13] is 2
                                                        // or isFlyingType allows it.
                                                        if (this.stats[13] != 2 && !isFlyingType(this.stats[13]))
                                                        {
                                                            break;
                                                        }
                                                        Actor drop = GameScreen.createEffect(posX, posY, 7, 0);
                                                        if (hasAbility(1024))
                                                        {
                                                            // The drop copies flag 1024 so that it lives in the
                                                            // same phase as the object that made it. Without the
                                                            // copy, the phase check above would remove it on its
                                                            // next tick.
                                                            drop.addFlags(1024);
                                                        }
                                                        break;
                                                    }
                                                    // Result 2 spawns 7/17 and result 3 spawns 7/24.
                                                    if (this.stats[17] == 2)
                                                    {
                                                        GameScreen.createEffect(posX, posY, 7, 17);
                                                        break;
                                                    }
                                                    if (this.stats[17] == 3)
                                                    {
                                                        GameScreen.createEffect(posX, posY, 7, 24);
                                                    }
                                                    break;
                                                case 8:
                                                case 20:
                                                    issueOrder(posX, posY, -1, false, true, false, 18);
                                                    break;
                                                case 18:
                                                    issueOrder(posX, posY, -1, false, false, false, 23);
                                                    break;
                                                case 19:
                                                {
                                                    GameScreen.createEffect(posX, posY, 7, 0);
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    case 4:
                                        // The fade lowers alpha by 20 per tick starting from
                                        // stats[7]. For example, 255 fades for 13 ticks, and the
                                        // object moves to state 2 on the next tick.
                                        animation.getSprite().setBlendMode(0, 1);
                                        if (this.stats[7] <= 0)
                                        {
                                            state = 2;
                                            break;
                                        }
                                        GameScreen.setSpriteAlpha(animation.getSprite(), 0, this.stats[7]);
                                        this.stats[7] -= 20;
                                        break;
                                    default:
                                        break;
                                }
                                // In flight, it ends on a wall or on the first thing it hits.
                                searchTargets();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        cleanup();
                        break;
                    case 4:
                        switch (GameScreen.propTypes[this.stats[0]])
                        {
                            case 2:
                                updateBehavior();
                                break;
                            case 17:
                                updateWander();
                                break;
                            case 21:
                                // While the player is inside bounds and not busy, this prop becomes
                                // the target of the player's target, on every tick.
                                if (GameScreen.isPlayerActive() && GameScreen.pointInRect(GameScreen.player.posX, GameScreen.player.posY, bounds) && !GameScreen.player.isBusy())
                                {
                                    GameScreen.player.target.target = this;
                                }
                                break;
                            case 25:
                                updateSearch();
                                break;
                            case 32:
                                updateDeploy();
                                break;
                            case 40:
                                switch (getAnimId())
                                {
                                    case 55:
                                    case 56:
                                    case 57:
                                    case 58:
                                        // Idle animations 55 to 58 switch to a random one from 59
                                        // to 62 once the player is within 160. The prop is removed
                                        // when that animation completes.
                                        if (GameScreen.distanceBetween(this, GameScreen.player) <= 160)
                                        {
                                            setAnimState(GameScreen.getRandom(59, 62), 1);
                                        }
                                        break;
                                    case 59:
                                    case 60:
                                    case 61:
                                    case 62:
                                        if (animation.isFinished())
                                        {
                                            markRemoved();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 41:
                                switch (getAnimId())
                                {
                                    case 0:
                                    case 3:
                                    case 6:
                                        // Animations 0, 3 and 6 move on to the next animation,
                                        // playing sound 11, only when isClear(3) and tryPickup allow
                                        // it.
                                        if (isClear(3) && tryPickup())
                                        {
                                            setAnimState(getAnimId() + 1, 1);
                                            GameScreen.playSound(11);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 50:
                                updateRenderableTick();
                                break;
                            case 58:
                                tick();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        updateCharge();
                        break;
                    case 6:
                        switch (state)
                        {
                            case 1:
                                // The turret fires only while isClear(3) holds and only while it
                                // is not on its chase target's side. It switches to mode 2 first.
                                if (owner2 != null && isHostile(owner2, this) || !isClear(3))
                                {
                                    break;
                                }
                                setFlightState(2);
                                if (!GameScreen.isEmptyArray(cache) && owner != null)
                                {
                                    resetStep(1);
                                    // The owner's index picks one of twelve shot directions.
                                    int angle;
                                    // Java's % keeps the sign of the dividend, so a negative index
                                    // falls to the default branch and uses angle0.
                                    switch (owner.stats[18] % 12)
                                    {
                                        case 0:
                                            angle = AngleConstants.angle0;
                                            break;
                                        case 1:
                                            angle = AngleConstants.angle30;
                                            break;
                                        case 2:
                                            angle = AngleConstants.angle60;
                                            break;
                                        case 3:
                                            angle = AngleConstants.angle90;
                                            break;
                                        case 4:
                                            angle = AngleConstants.angle120;
                                            break;
                                        case 5:
                                            angle = AngleConstants.angle150;
                                            break;
                                        case 6:
                                            angle = AngleConstants.angle180;
                                            break;
                                        case 7:
                                            angle = AngleConstants.angle210;
                                            break;
                                        case 8:
                                            angle = AngleConstants.angle240;
                                            break;
                                        case 9:
                                            angle = AngleConstants.angle270;
                                            break;
                                        case 10:
                                            angle = AngleConstants.angle300;
                                            break;
                                        case 11:
                                            angle = AngleConstants.angle330;
                                            break;
                                        default:
                                            angle = AngleConstants.angle0;
                                            break;
                                    }
                                    // For shot type 5 the angle is aimed at the current chase
                                    // target rather than taken from the owner's index.
                                    GameScreen.createWorldObject(13, this.stats[2] == 5 ? GameScreen.angleBetween(owner2.posX - posX, owner2.posY - posY) : angle, cache[0], cache[1], getTypeId(), posX,
                                            posY, false, 0, flags);
                                }
                                break;
                            case 2:
                                setState3(2);
                                if (this.stats[3] == 1)
                                {
                                    setFlightState(2);
                                    // The fixed shot fires only when cache is exactly 256 wide,
                                    // along the angle in stats[4].
                                    if (cache[2] - cache[0] == 256)
                                    {
                                        GameScreen.createWorldObject(10, this.stats[4], cache[0], cache[1], 20, posX, posY, true, 0, flags);
                                    }
                                }
                                break;
                            case 3:
                                if (lastIndex < 0)
                                {
                                    // When lastIndex is below 0, the current animation is
                                    // restarted by clearing it and setting it again.
                                    int current = getAnimId();
                                    setAnimState(-1, -1);
                                    setAnimState(current, 1);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        switch (this.stats[0])
                        {
                            case 0:
                                switch (this.stats[1])
                                {
                                    case 0:
                                        // The effect stays only while its owner is alive, in state
                                        // 17 or 23, and still found by id. Otherwise it is
                                        // removed.
                                        if (owner != null && !isDead(owner) && (owner.state == 17 || owner.state == 23) && GameScreen.getObject(owner.uid) != null)
                                        {
                                            break;
                                        }
                                        markRemoved();
                                        break;
                                    case 4:
                                        // This leaves the whole type switch at once, so an effect
                                        // whose stats[1] is 4 skips the removal check at the end
                                        // of type 7 and stays alive until something else removes
                                        // it.
                                        break dispatch;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                                if (!updateState())
                                {
                                    // Until updateState() reports true, the labeled break skips the
                                    // removal below, whatever state the animation is in.
                                    break dispatch;
                                }
                                break;
                            case 6:
                                if (!animation.isFinished() && GameScreen.rectsIntersect(bounds, GameScreen.playerRect))
                                {
                                    // While the animation runs and its bounds still touches the
                                    // player, this skips removal. In every other case the effect
                                    // is removed here and the shared removal check below is never
                                    // reached.
                                    break dispatch;
                                }
                                markRemoved();
                                break dispatch;
                            case 7:
                                switch (getAnimId())
                                {
                                    case 1:
                                        setFlightState(0);
                                        // At animation 1, control passes to the player and the
                                        // player drops whatever it carries if bounds3 hits the
                                        // player's bounds2. The effect is removed once its bounds
                                        // stops touching the player.
                                        GameScreen.player.setMode(1);
                                        if (!GameScreen.isEmptyArray(bounds3) && GameScreen.rectsIntersect(bounds3, GameScreen.player.bounds2))
                                        {
                                            GameScreen.player.setCarried(null, 2, 0);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (!GameScreen.rectsIntersect(bounds, GameScreen.playerRect))
                                {
                                    markRemoved();
                                }
                                break;
                            case 9:
                            case 38:
                            case 39:
                                // Effects of these three types are never removed by this method;
                                // the labeled break bypasses the removal below.
                                break dispatch;
                            case 47:
                                if (getAnimId() == 0)
                                {
                                    selectNearbyUnits(0, 11, false);
                                }
                                break;
                            case 57:
                                switch (this.stats[1])
                                {
                                    case 0:
                                        selectNearbyUnits(0, 10, false);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        // Every type 7 effect that reaches this point is removed once its
                        // animation completes. With no animation it is removed on the first tick.
                        // Cases that must outlive their animation have to leave through "break
                        // dispatch" instead.
                        if (animation != null && !animation.isFinished())
                        {
                            break;
                        }
                        markRemoved();
                        break;
                    case 8:
                        ((HeroController) this).updateCompanion();
                        break;
                    case 9:
                        switch (this.stats[7])
                        {
                            case 0:
                            case 2:
                                // stats[3] records that the player touched it. After the player
                                // leaves, stats[4] == 1 removes it, and any other value sets flag
                                // 0x10 again.
                                if (isHostile(this, GameScreen.player) && GameScreen.rectsIntersect(GameScreen.player.bounds2, bounds))
                                {
                                    flags &= ~0x10;
                                    this.stats[3] = 1;
                                    break;
                                }
                                if (this.stats[3] == 1)
                                {
                                    if (this.stats[4] == 1)
                                    {
                                        markRemoved();
                                        attackMotion = null;
                                    }
                                    else
                                    {
                                        flags |= 0x10;
                                        attackMotion = null;
                                    }
                                }
                                break;
                            case 1:
                                if (isHostile(this, GameScreen.player) && GameScreen.rectsIntersect(GameScreen.player.bounds2, bounds))
                                {
                                    // Flag 0x20 freezes flag 0x10. Otherwise, while touched, flag
                                    // 0x10 copies whether the player's partner has it clear.
                                    if ((flags & 0x20) == 0)
                                    {
                                        if (GameScreen.player.partner != null && (GameScreen.player.partner.flags & 0x10) == 0)
                                        {
                                            flags |= 0x10;
                                        }
                                        else
                                        {
                                            flags &= ~0x10;
                                        }
                                    }
                                    this.stats[3] = 1;
                                    break;
                                }
                                if (this.stats[3] == 1 && this.stats[4] == 1)
                                {
                                    markRemoved();
                                    attackMotion = null;
                                }
                                break;
                            case 4:
                                if (isHostile(this, GameScreen.player) && GameScreen.containsRect(bounds, GameScreen.playerRect))
                                {
                                    markRemoved();
                                }
                                break;
                            case 5:
                                // Mode 5 reverses mode 0: flag 16 is set while touched and cleared
                                // after the player leaves, unless stats[4] == 1 removes it.
                                if (isHostile(this, GameScreen.player) && GameScreen.rectsIntersect(GameScreen.player.bounds2, bounds))
                                {
                                    addFlags(16);
                                    this.stats[3] = 1;
                                    break;
                                }
                                if (this.stats[3] == 1)
                                {
                                    if (this.stats[4] == 1)
                                    {
                                        markRemoved();
                                    }
                                    else
                                    {
                                        clearFlags(16);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 10:
                        updateSpawner();
                        break;
                    case 11:
                        if (!isDormant() && !isDying())
                        {
                            // The chase follows the player's vehicle when it is of type 22, and
                            // the player otherwise. This is chosen again every tick.
                            if (GameScreen.player.attached != null && GameScreen.player.attached.type == 22)
                            {
                                owner2 = GameScreen.player.attached;
                            }
                            else
                            {
                                owner2 = GameScreen.player;
                            }
                            // On screen and out of health, the actor jumps to state 6 before the
                            // state switch runs, so it explodes on this same tick.
                            if (isMobile() && isClear(3) && getTypeOf() <= 0)
                            {
                                setAttackMode(6);
                            }
                            switch (state)
                            {
                                case 0:
                                    if (this.stats[1] > 0)
                                    {
                                        // The script is loaded once, and stats[1] is set to -1 so
                                        // it is not loaded again.
                                        animator2 = new TrackPlayer();
                                        animator2.load(TrackPlayer.indexOfTrack(this.stats[1]));
                                        animator2.start();
                                        this.stats[1] = -1;
                                    }
                                    setAttackMode(1);
                                    break;
                                case 1:
                                    // The actor wakes up only when it is hostile to its chase
                                    // target and within 240 of it.
                                    if (isHostile(owner2, this) && GameScreen.distanceBetween(owner2, this) <= 240)
                                    {
                                        setAttackMode(2);
                                    }
                                    break;
                                case 2:
                                    // During the wind-up and the chase, any charge the player
                                    // starts is cancelled on every tick.
                                    if (GameScreen.player.charging)
                                    {
                                        GameScreen.player.clearFlags(16);
                                        GameScreen.player.charging = false;
                                        GameScreen.player.chargeTime = 0;
                                    }
                                    if (isAnimDoneInternal())
                                    {
                                        setAttackMode(3);
                                        markDirty();
                                    }
                                    break;
                                case 3:
                                {
                                    if (GameScreen.player.charging)
                                    {
                                        GameScreen.player.clearFlags(16);
                                        GameScreen.player.charging = false;
                                        GameScreen.player.chargeTime = 0;
                                    }
                                    // The chase steers at speed 1792 until it touches the target,
                                    // then moves to the final animation.
                                    moveToward(owner2.posX, owner2.posY, 1792);
                                    if (overlapsRect(owner2, 1))
                                    {
                                        setAttackMode(4);
                                        markDirty();
                                    }
                                    break;
                                }
                                case 4:
                                    if (isAnimDoneInternal())
                                    {
                                        setAttackMode(6);
                                        markDirty();
                                    }
                                    break;
                                case 6:
                                    // Event stats[3] fires at most once; stats[3] is set to -1
                                    // when it fires.
                                    if (linkEntity(this.stats[3], false))
                                    {
                                        this.stats[3] = -1;
                                    }
                                    issueOrder(posX, posY, -1, false, true, false, 18);
                                    markRemoved();
                                    markDirty();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 12:
                        updateTurret();
                        break;
                    case 13:
                        updateGenerator();
                        break;
                    case 14:
                        updateStatic();
                        break;
                    case 15:
                        updateTrigger();
                        break;
                    case 19:
                        checkSpecialHit();
                        break;
                    case 22:
                        updateCarrier();
                        break;
                    case 24:
                        updateSync();
                        break;
                    case 26:
                        updateMoveState2();
                        break;
                    case 27:
                        updateEnemy();
                        break;
                    case 30:
                        updateMoveState();
                        break;
                    case 31:
                        notifyAgents();
                        break;
                    case 32:
                    {
                        int targetX = this.stats[1] << 8;
                        int targetY = this.stats[2] << 8;
                        this.stats[3]++;
                        // The actor moves toward stats[1] and stats[2], shifted by 8, at 7680 per
                        // step. On arrival it plays effect 62 and is removed. stats[3] counts the
                        // ticks spent in flight.
                        if (moveToward(targetX, targetY, 7680))
                        {
                            issueOrder(posX, posY, -1, false, true, false, 62);
                            markRemoved();
                            break;
                        }
                        int ticks = this.stats[3];
                        if (0 == 0)
                        {
                            GameScreen.createEffect(posX, posY, 6, 4);
                        }
                        break;
                    }
                    case 33:
                        if (this.stats[1] == 1)
                        {
                            // Offsets are zeroed only when stats[1] is 1. Other values leave them
                            // as they are.
                            offsetX = 0;
                            offsetY = 0;
                            resetAnim();
                        }
                        break;
                    case 34:
                        updateOnTimer();
                        break;
                    case 35:
                        updateTimers();
                        break;
                    case 36:
                        updateAttack();
                        break;
                    case 37:
                        updateAi();
                        break;
                    case 38:
                        updateMount();
                        break;
                    case 39:
                        processStateEvents();
                        break;
                    case 100:
                    {
                        // Trigger: watches up to three source actors and acts on up to three target actors.
                        Actor[] sources = new Actor[3];
                        Actor[] targets = new Actor[3];
                        int anyLinked = 0;
                        for (int index = 0; index < 3; index++)
                        {
                            // Slots 3 to 5 of stats hold source ids and slots 6 to 8 hold target
                            // ids. A source pairs with the target at the same index.
                            if (this.stats[index + 3] >= 0)
                            {
                                sources[index] = GameScreen.getObject(this.stats[index + 3]);
                            }
                            if (this.stats[index + 6] >= 0)
                            {
                                targets[index] = GameScreen.getObject(this.stats[index + 6]);
                            }
                            if (sources[index] != null || targets[index] != null)
                            {
                                anyLinked = 1;
                            }
                        }
                        // An empty slot is an id below 0 or an id that resolves to no actor. If
                        // all six slots are empty, only modes 6 and 22 still run, since neither
                        // needs a linked actor.
                        if (anyLinked == 0 && this.stats[0] != 6 && this.stats[0] != 22)
                        {
                            break;
                        }
                        switch (this.stats[0])
                        {
                            case 0:
                                for (int index = 0; index < 3; index++)
                                {
                                    if (sources[index] != null && sources[index].isActive() && targets[index] != null)
                                    {
                                        targets[index].resume();
                                    }
                                }
                                break;
                            case 1:
                                for (int index = 0; index < 3; index++)
                                {
                                    if (sources[index] != null && sources[index].isActive() && targets[index] != null)
                                    {
                                        targets[index].suspend();
                                    }
                                }
                                break;
                            case 2:
                                for (int index = 0; index < 3; index++)
                                {
                                    // A source that was never set, or cannot be found, counts as
                                    // dead, so its paired target is resumed anyway.
                                    if (sources[index] == null)
                                    {
                                        if (targets[index] != null)
                                        {
                                            targets[index].resume();
                                        }
                                    }
                                    else if (isDead(sources[index]) && targets[index] != null)
                                    {
                                        targets[index].resume();
                                    }
                                }
                                break;
                            case 3:
                                for (int index = 0; index < 3; index++)
                                {
                                    // A missing source counts as dead here too, so its paired
                                    // target is suspended.
                                    if (sources[index] == null)
                                    {
                                        if (targets[index] != null)
                                        {
                                            targets[index].suspend();
                                        }
                                    }
                                    else if (isDead(sources[index]) && targets[index] != null)
                                    {
                                        targets[index].suspend();
                                    }
                                }
                                break;
                            case 4:
                                if (isHostile(this, GameScreen.player) && GameScreen.pointInRect(GameScreen.player.posX, GameScreen.player.posY, bounds) && GameScreen.player.state != 46)
                                {
                                    // The player must be hostile to this trigger, must have its
                                    // position inside bounds, and must not be in state 46.
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            targets[index].resume();
                                        }
                                    }
                                    markRemoved();
                                }
                                break;
                            case 5:
                                if (isHostile(this, GameScreen.player) && GameScreen.rectsIntersect(bounds, GameScreen.player.bounds2))
                                {
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            targets[index].suspend();
                                        }
                                    }
                                    markRemoved();
                                }
                                break;
                            case 6:
                                decayCooldown();
                                // cooldownTimer is static and shared. Every mode 6 trigger fires
                                // on the same tick once it reaches zero or below.
                                if (cooldownTimer <= 0)
                                {
                                    markRemoved();
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            targets[index].resume();
                                        }
                                    }
                                }
                                break;
                            case 8:
                                // This waits until every found source is dead. Sources that are
                                // missing do not hold it back. Once they are all dead, every
                                // target is resumed and the trigger goes away.
                                for (int index = 0; index < 3; index++)
                                {
                                    if (sources[index] != null && !isDead(sources[index]))
                                    {
                                        break dispatch;
                                    }
                                }
                                for (int index = 0; index < 3; index++)
                                {
                                    if (targets[index] != null)
                                    {
                                        targets[index].resume();
                                    }
                                }
                                markRemoved();
                                break;
                            case 9:
                                for (int index = 0; index < 3; index++)
                                {
                                    // This is the same wait as mode 8, except the targets are
                                    // suspended.
                                    if (sources[index] != null && !isDead(sources[index]))
                                    {
                                        break dispatch;
                                    }
                                }
                                for (int index = 0; index < 3; index++)
                                {
                                    if (targets[index] != null)
                                    {
                                        targets[index].suspend();
                                    }
                                }
                                markRemoved();
                                break;
                            case 11:
                            case 13:
                            case 14:
                                if (GameScreen.rectsIntersect(bounds, GameScreen.player.bounds))
                                {
                                    // Only the first non-null target is started. The inner break
                                    // leaves the loop right after the trigger is marked removed.
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            GameScreen.startActor(targets[index], 0);
                                            markRemoved();
                                            break;
                                        }
                                    }
                                }
                                break;
                            case 12:
                                // This walks the slots in order and starts the first target whose
                                // source is missing or isReady. It then stops.
                                for (int index = 0; index < 3; index++)
                                {
                                    if (sources[index] == null)
                                    {
                                        if (targets[index] != null)
                                        {
                                            GameScreen.startActor(targets[index], 0);
                                            markRemoved();
                                            break;
                                        }
                                    }
                                    else if (isReady(sources[index]) && targets[index] != null)
                                    {
                                        GameScreen.startActor(targets[index], 0);
                                        markRemoved();
                                        break;
                                    }
                                }
                                break;
                            case 15:
                                if (frameCounter != 0)
                                {
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            targets[index].resume();
                                        }
                                    }
                                    markRemoved();
                                }
                                break;
                            case 20:
                            {
                                boolean allActive = false;
                                for (int index = 0; index < 3; index++)
                                {
                                    if (sources[index] != null)
                                    {
                                        allActive &= sources[index].isActive();
                                    }
                                }
                                if (targets[0] != null && targets[1] != null)
                                {
                                    if (allActive)
                                    {
                                        targets[0].resume();
                                    }
                                    else
                                    {
                                        targets[1].resume();
                                    }
                                    markRemoved();
                                }
                                break;
                            }
                            case 21:
                                if (isHostile(this, GameScreen.player) && GameScreen.rectsIntersect(bounds, GameScreen.player.bounds))
                                {
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            Actor actor = targets[index];
                                            actor.age = 1;
                                            actor.initFullScreen(70);
                                        }
                                    }
                                    markRemoved();
                                }
                                break;
                            case 22:
                                if (!GameScreen.choiceShown)
                                {
                                    GameScreen.updateWin(427, 240, 1);
                                }
                                // The result of updateSequence picks the branch: 1 resumes target
                                // 0, 2 resumes target 1, and 0 resumes target 2. Any other value
                                // keeps waiting on the choice.
                                switch (GameScreen.updateSequence())
                                {
                                    case 0:
                                        if (targets[2] != null)
                                        {
                                            targets[2].resume();
                                        }
                                        markRemoved();
                                        break;
                                    case 1:
                                        if (targets[0] != null)
                                        {
                                            targets[0].resume();
                                        }
                                        markRemoved();
                                        break;
                                    case 2:
                                        if (targets[1] != null)
                                        {
                                            targets[1].resume();
                                        }
                                        markRemoved();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 23:
                            {
                                int allReady = 1;
                                for (int index = 0; index < 3; index++)
                                {
                                    if (sources[index] != null && sources[index].state != 4)
                                    {
                                        allReady = 0;
                                    }
                                }
                                // countdown is static, so all triggers of this mode count down
                                // one shared timer by gameSpeedMult per tick. The timer only runs
                                // while every found source is in state 4.
                                if (allReady != 0 && (countdown -= GameScreen.gameSpeedMult) <= 0)
                                {
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (sources[index] != null)
                                        {
                                            sources[index].markRemoved();
                                        }
                                    }
                                    markRemoved();
                                    targets[0].resume();
                                    GameScreen.shakeFlag = false;
                                    GameScreen.player.lockedTarget = null;
                                }
                                break;
                            }
                            case 24:
                            {
                                int allActive = 1;
                                // This trigger is never removed, so it resumes its targets again
                                // on every tick for as long as all found sources stay active.
                                for (int index = 0; index < 3; index++)
                                {
                                    if (sources[index] != null && !sources[index].isActive())
                                    {
                                        allActive = 0;
                                    }
                                }
                                for (int index = 0; index < 3; index++)
                                {
                                    if (allActive != 0 && targets[index] != null)
                                    {
                                        targets[index].resume();
                                    }
                                }
                                break;
                            }
                            case 25:
                                if (isHostile(this, GameScreen.player) && GameScreen.pointInRect(GameScreen.player.posX, GameScreen.player.posY, bounds))
                                {
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            targets[index].markRemoved();
                                        }
                                    }
                                    markRemoved();
                                }
                                break;
                            case 26:
                                if (isHostile(this, GameScreen.player) && GameScreen.pointInRect(GameScreen.player.posX, GameScreen.player.posY, bounds))
                                {
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            targets[index].flags |= 0x10;
                                        }
                                    }
                                    markRemoved();
                                }
                                break;
                            case 27:
                            {
                                int allInside = 1;
                                for (int index = 0; index < 3; index++)
                                {
                                    // Every found source must pass the hostility test against this
                                    // trigger and have its position inside bounds. A single source
                                    // outside blocks the trigger.
                                    if (sources[index] != null && (!isHostile(this, sources[index]) || !GameScreen.pointInRect(sources[index].posX, sources[index].posY, bounds)))
                                    {
                                        allInside = 0;
                                    }
                                }
                                if (allInside != 0)
                                {
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            targets[index].resume();
                                        }
                                    }
                                    markRemoved();
                                }
                                break;
                            }
                            case 28:
                            {
                                int anyAlerted = 0;
                                for (int index = 0; index < 3; index++)
                                {
                                    if (sources[index] != null && sources[index].isStunned2())
                                    {
                                        anyAlerted = 1;
                                    }
                                }
                                // This mode resumes the targets; mode 29 removes them instead.
                                if (anyAlerted != 0)
                                {
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            targets[index].resume();
                                        }
                                    }
                                    markRemoved();
                                }
                                break;
                            }
                            case 29:
                            {
                                int anyAlerted = 0;
                                for (int index = 0; index < 3; index++)
                                {
                                    if (sources[index] != null && sources[index].isStunned2())
                                    {
                                        anyAlerted = 1;
                                    }
                                }
                                if (anyAlerted != 0)
                                {
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            targets[index].markRemoved();
                                        }
                                    }
                                    markRemoved();
                                }
                                break;
                            }
                            case 30:
                                // This fires as soon as something holds the player, with no bounds
                                // test.
                                if (GameScreen.player.grabber != null)
                                {
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            targets[index].resume();
                                        }
                                    }
                                    markRemoved();
                                }
                                break;
                            case 31:
                                // Modes 31 and 32 do not fire while the player is charging.
                                if (!GameScreen.player.charging && isHostile(this, GameScreen.player) && GameScreen.pointInRect(GameScreen.player.posX, GameScreen.player.posY, bounds))
                                {
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            targets[index].resume();
                                        }
                                    }
                                    markRemoved();
                                }
                                break;
                            case 32:
                                if (!GameScreen.player.charging && isHostile(this, GameScreen.player) && GameScreen.pointInRect(GameScreen.player.posX, GameScreen.player.posY, bounds))
                                {
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            targets[index].suspend();
                                        }
                                    }
                                    markRemoved();
                                }
                                break;
                            case 33:
                                // Once the referenced actor stands inside bounds, the targets
                                // resume, runFlag is cleared and bossWaveDelay is set, all on the
                                // same tick.
                                if (GameScreen.bossSpawnTargetRef != null && GameScreen.pointInRect(GameScreen.bossSpawnTargetRef.posX, GameScreen.bossSpawnTargetRef.posY, bounds))
                                {
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            targets[index].resume();
                                        }
                                    }
                                    markRemoved();
                                    GameScreen.runFlag = false;
                                    GameScreen.bossWaveDelay = true;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 101:
                        switch (this.stats[0])
                        {
                            case 0:
                                GameScreen.renderer = null;
                                // A script id of 0 or below does nothing, and the actor stays.
                                if (this.stats[1] > 0)
                                {
                                    if (GameScreen.renderer == null)
                                    {
                                        GameScreen.renderer = new TrackPlayer();
                                    }
                                    // The actor is only removed once it has started a script.
                                    // While another script is running it stays and tries again on
                                    // the next tick.
                                    if (!GameScreen.renderer.isPlaying())
                                    {
                                        int scriptIndex = TrackPlayer.indexOfTrack(this.stats[1]);
                                        if (scriptIndex >= 0)
                                        {
                                            // On level 0 with the intro still pending, script 1673
                                            // replaces the one the actor names. introPending is
                                            // cleared before loading unless this is the first
                                            // intro.
                                            if (!GameScreen.skipIntro && GameScreen.levelIndex == 0 && GameScreen.introPending)
                                            {
                                                scriptIndex = TrackPlayer.indexOfTrack(1673);
                                                if (!GameScreen.firstIntro)
                                                {
                                                    GameScreen.introPending = false;
                                                }
                                            }
                                            GameScreen.renderer.load(scriptIndex);
                                            GameScreen.renderer.start();
                                            // On the first intro both flags are cleared only after
                                            // start(), and the script is put in intro mode.
                                            if (GameScreen.introPending && GameScreen.firstIntro)
                                            {
                                                GameScreen.firstIntro = false;
                                                GameScreen.introPending = false;
                                                GameScreen.renderer.showHints = true;
                                            }
                                        }
                                        // Control is taken from the player even when scriptIndex
                                        // is below 0 and no script was loaded.
                                        GameScreen.player.controlEnabled = false;
                                        clearAllTargets();
                                        markRemoved();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 103:
                    {
                        boolean playerInside = GameScreen.pointInRect(GameScreen.player.posX, GameScreen.player.posY, bounds);
                        boolean inside = GameScreen.player.state == 20 ? GameScreen.pointInRect(GameScreen.player.attached.posX, GameScreen.player.attached.posY, bounds) : playerInside;
                        // In game_mode 6 the test needs both the player's screen point, shifted up
                        // by 8, and the point at worldX + 427, worldY + 240 to lie inside bounds.
                        // Otherwise the player is tested, or the vehicle while the player is in
                        // state 20.
                        if ((GameScreen.game_mode == 6
                                ? GameScreen.pointInRect(GameScreen.player.screenX << 8, GameScreen.player.screenY << 8, bounds) ? GameScreen.pointInRect(GameScreen.worldX + 427 << 8, GameScreen.worldY + 240 << 8, bounds)
                                : false : inside) && (GameScreen.cameraZone == null || GameScreen.cameraZone == this))
                        {
                            GameScreen.cameraZone = this;
                            // Bits 1, 2, 4 and 8 of stats[1] choose which of the left, top, right
                            // and bottom margins take this zone's edges. Margins whose bit is
                            // clear are set to 0.
                            if ((this.stats[1] & 1) != 0)
                            {
                                GameScreen.cameraMargins[0] = bounds[0] >> 8;
                            }
                            else
                            {
                                GameScreen.cameraMargins[0] = 0;
                            }
                            if ((this.stats[1] & 2) != 0)
                            {
                                GameScreen.cameraMargins[1] = bounds[1] >> 8;
                            }
                            else
                            {
                                GameScreen.cameraMargins[1] = 0;
                            }
                            if ((this.stats[1] & 4) != 0)
                            {
                                // For example, bounds[2] = 2000 << 8 gives a right margin of 2000 -
                                // 854 = 1146.
                                GameScreen.cameraMargins[2] = (bounds[2] >> 8) - 854;
                            }
                            else
                            {
                                GameScreen.cameraMargins[2] = 0;
                            }
                            if ((this.stats[1] & 8) != 0)
                            {
                                GameScreen.cameraMargins[3] = (bounds[3] >> 8) - 480;
                                break;
                            }
                            GameScreen.cameraMargins[3] = 0;
                            break;
                        }
                        // Margins are only pushed with applyCameraMargins when the owning zone is
                        // left, not while the player is inside it.
                        if (GameScreen.cameraZone == this)
                        {
                            GameScreen.cameraZone = null;
                            GameScreen.applyCameraMargins(GameScreen.cameraMargins);
                        }
                        break;
                    }
                    case 104:
                        updateByState();
                        break;
                    case 106:
                        if (isActive())
                        {
                            // Only one limiter owns cameraLimiter. The limits are reset each tick
                            // the player overlaps it, and then at most one edge is limited.
                            if (GameScreen.rectsIntersect(bounds, GameScreen.playerRect) && (GameScreen.cameraLimiter == null || GameScreen.cameraLimiter == this))
                            {
                                GameScreen.cameraLimiter = this;
                                GameScreen.reset();
                                // stats[0] chooses the edge: 0 is left, 1 right, 2 top, 3 bottom.
                                // Each limit applies only once the player is past posX or posY on
                                // that side.
                                if (this.stats[0] == 0 && GameScreen.player.posX >= posX)
                                {
                                    GameScreen.camLimits[0] = posX >> 8;
                                    // The x limits are clamped between levelBounds[7] and
                                    // levelBounds[2]. For example, posX = 500 << 8 gives a limit
                                    // of 500, then the clamp.
                                    GameScreen.camLimits[0] = GameScreen.clamp(GameScreen.camLimits[0], GameScreen.levelBounds[7], GameScreen.levelBounds[2]);
                                    break;
                                }
                                if (this.stats[0] == 1 && GameScreen.player.posX <= posX)
                                {
                                    GameScreen.camLimits[2] = posX >> 8;
                                    GameScreen.camLimits[2] = GameScreen.clamp(GameScreen.camLimits[2], GameScreen.levelBounds[7], GameScreen.levelBounds[2]);
                                    break;
                                }
                                if (this.stats[0] == 2 && GameScreen.player.posY >= posY)
                                {
                                    GameScreen.camLimits[1] = posY >> 8;
                                    // The y limits are clamped between levelBounds[9] and
                                    // levelBounds[3].
                                    GameScreen.camLimits[1] = GameScreen.clamp(GameScreen.camLimits[1], GameScreen.levelBounds[9], GameScreen.levelBounds[3]);
                                    break;
                                }
                                if (this.stats[0] == 3 && GameScreen.player.posY <= posY)
                                {
                                    GameScreen.camLimits[3] = posY >> 8;
                                    GameScreen.camLimits[3] = GameScreen.clamp(GameScreen.camLimits[3], GameScreen.levelBounds[9], GameScreen.levelBounds[3]);
                                }
                                break;
                            }
                            // Leaving the bounds while still owner clears the world limits.
                            // cameraLimiter itself is not reset here.
                            if (GameScreen.cameraLimiter == this)
                            {
                                GameScreen.clear();
                            }
                        }
                        break;
                    case 107:
                        updateSpecialAttack();
                        break;
                    case 108:
                        // The current zone is set when the player's bounds2 overlaps bounds2, or
                        // in game_mode 6 when the player's screen point lies inside it. Nothing
                        // here ever clears currentZone.
                        if (GameScreen.zonesEnabled && (!GameScreen.rectsIntersect(GameScreen.player.bounds2, bounds2) && (GameScreen.game_mode != 6 || !GameScreen.pointInRect(GameScreen.player.screenX << 8, GameScreen.player.screenY << 8, bounds2)) ? 0 : 1)
                                != 0)
                        {
                            GameScreen.currentZone = this;
                        }
                        break;
                    case 109:
                    {
                        // Flag 16 is cleared on every tick and set again only while the player is
                        // not overlapping, in the else branch below.
                        clearFlags(16);
                        int triggered;
                        if (GameScreen.rectsIntersect(bounds2, GameScreen.player.bounds2) && GameScreen.player.isHumanState())
                        {
                            switch (this.stats[6])
                            {
                                case 0:
                                    // The key tested is bit stats[5] of the state mask. For
                                    // example, stats[5] = 3 tests 1 << 3 = 8.
                                    if (GameScreen.isCommandNext(GameScreen.getState(1 << this.stats[5])))
                                    {
                                        triggered = 1;
                                        break;
                                    }
                                    triggered = 0;
                                    break;
                                case 1:
                                    if (GameScreen.isCommandHeld(GameScreen.getState(1 << this.stats[5])))
                                    {
                                        triggered = 1;
                                        break;
                                    }
                                    triggered = 0;
                                    break;
                                case 2:
                                    if (GameScreen.isItemOwned(GameScreen.getState(1 << this.stats[5])))
                                    {
                                        triggered = 1;
                                        break;
                                    }
                                    triggered = 0;
                                    break;
                                case 3:
                                    // Mode 3 holds the player in state 2, playing action stats[8],
                                    // on every tick until the key arrives. When stats[5] is 0 the
                                    // tutorial pause is also set, and only that case restores
                                    // control on release.
                                    GameScreen.shakeFlag = true;
                                    GameScreen.player.clearVelocity();
                                    GameScreen.player.state = 2;
                                    GameScreen.player.setAnimState(this.stats[8], -1);
                                    if (this.stats[5] == 0)
                                    {
                                        GameScreen.tutorialPause = true;
                                    }
                                    if (GameScreen.isCommandNext(GameScreen.getState(1 << this.stats[5])))
                                    {
                                        GameScreen.shakeFlag = false;
                                        if (this.stats[5] == 0)
                                        {
                                            GameScreen.tutorialPause = false;
                                            GameScreen.player.controlEnabled = true;
                                            triggered = 1;
                                            break;
                                        }
                                        triggered = 1;
                                        break;
                                    }
                                    triggered = 0;
                                    break;
                                default:
                                    triggered = 0;
                                    break;
                            }
                        }
                        else
                        {
                            addFlags(16);
                            triggered = 0;
                        }
                        // A triggered prompt plays sound 9, fires event stats[7] only when it is
                        // positive, removes itself and advances with nextFrame.
                        if (triggered != 0)
                        {
                            GameScreen.playSound(9);
                            if (this.stats[7] > 0)
                            {
                                linkEntity(this.stats[7], false);
                            }
                            markRemoved();
                            GameScreen.nextFrame();
                        }
                        break;
                    }
                    case 110:
                        if (this.stats[6] == 1)
                        {
                            updateSelection();
                        }
                        // A resumed chain head (stats[7] 1) starts its squad chain, which
                        // GameScreen.updatePlay runs through updateAll until its end.
                        else if (this.stats[7] == 1 && !GameScreen.exitFound)
                        {
                            GameScreen.activeScreen2 = this;
                            GameScreen.animStep = 1;
                            GameScreen.exitFound = true;
                        }
                        break;
                    case 111:
                        applyHitEffect();
                        break;
                    case 113:
                        updateRecruit();
                        break;
                    case 114:
                        updateDoor();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A negative animId always fails. With no attached actor, one is created as type 9 and the 1024
     * flag is copied to it. An existing attached actor is reused, given the new animation and moved
     * to x, y.
     */
    final boolean checkSpace(int animId, int x, int y) {
        if(animId < 0) {
            return false;
        } else if(this.attached == null) {
            short[] params = new short[]{9, -1, (short)x, (short)y, (short)animId, 0, 100, 50, 50, 0, 0, 0, 0, 0, 0};
            Actor created = create(9, params);
            if(created != null) {
                this.attached = created;
                this.attached.stats[7] = 3;
                if(this.hasAbility(1024)) {
                    this.attached.addFlags(1024);
                }

                return true;
            } else {
                return false;
            }
        } else if(this.attached != null) {
            this.attached.setAnimState(animId, -1);
            this.attached.posX = x;
            this.attached.posY = y;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 0 of flags and of the animation's flipBits are kept equal; -2 clears only bit 0.
     */
    final void setFacing(boolean flipped) {
        if(flipped) {
            this.flags |= 1;
            this.animation.flags |= 1;
        } else {
            this.flags &= -2;
            this.animation.flags &= -2;
        }

    }

    final void setInvisible(boolean flag) {
        Sprite sprite = this.animation.getSprite();
        if(flag) {
            sprite.drawFlags |= 0x4000;
        } else {
            // -16385 is ~0x4000, clearing only that draw flag.
            sprite.drawFlags &= -16385;
        }

    }

    /**
     * Mode 0 accepts ids animId to animId + 4, mode 1 accepts animId to animId + 2, and any other
     * mode needs an exact match.
     */
    public final boolean hitTest(int animId, int mode) {
        return mode == 0?this.getAnimId() >= animId && this.getAnimId() <= animId + 4:(mode == 1?this.getAnimId() >= animId && this.getAnimId() <= animId + 2:this.getAnimId() == animId);
    }

    /**
     * The direction picks a frame offset from base. Group 0, direction 6: flipped, result base + 2.
     * Group 1, direction 6: flipped, result base + 4 - 3 = base + 1. Directions below 5 are not
     * flipped. Other groups return base and leave facing unchanged.
     */
    final int getOffset(int base, int direction) {
        int group;
        label29: {
            group = Player.getFacingGroup(base);
            if(group == 0) {
                if(direction >= 5) {
                    this.setFacing(true);
                    base = base + 8 - direction;
                    break label29;
                }

                this.setFacing(false);
                base += direction;
            } else {
                if(group != 1) {
                    break label29;
                }

                if(direction >= 5) {
                    this.setFacing(true);
                    base = base + 4 - (direction >> 1);
                    break label29;
                }

                this.setFacing(false);
                base += direction >> 1;
            }

            return base;
        }

        return base;
    }

    public final void setEnabled(boolean enabled) {
        this.active = enabled;
    }

    /**
     * Result codes: 1 means no node or no next waypoint, 2 means the node is reached but its fScore
     * is still above zero, 3 means moveToward returned false, 4 means the actor advanced to the
     * next waypoint.
     */
    public final int getCost(int speed, int amount) {
        if(this.actionNode == null) {
            return 1;
        } else if(this.moveToward(this.actionNode.fixedX, this.actionNode.fixedY, speed)) {
            // amount is taken from fScore on every call once at the node; the node is left when
            // fScore reaches zero or below.
            this.actionNode.fScore -= amount;
            if(this.actionNode.fScore <= 0) {
                this.actionNode = findWayPoint(this.actionNode.gridX);
                if(this.actionNode == null) {
                    return 1;
                } else {
                    this.actionNode.computeFScore();
                    return 4;
                }
            } else {
                return 2;
            }
        } else {
            return 3;
        }
    }

    /**
     * Only facing changes; posX/posY are never updated here. Equal x with a different y counts as
     * flipped.
     */
    public final void moveTo(int x, int y) {
        if(this.posX != x || this.posY != y) {
            if(this.posX - x < 0) {
                this.setFacing(false);
            } else {
                this.setFacing(true);
            }
        }

    }

    /**
     * Depth 95 marks a parked depth. The old depth is saved in stats[3] only when not already
     * parked, so a second call keeps the first saved value.
     */
    public final void setHolding(boolean holding) {
        if(holding) {
            if(this.depth != 95) {
                this.stats[3] = this.depth;
                this.setDepth(95);
            }
        } else if(this.depth == 95) {
            this.depth = this.stats[3];
        }

    }

    public final void setText(int textId, int duration) {
        if(textId < 0) {
            this.label = null;
        } else {
            // Reallocates only when the buffer is missing or shorter than six ints.
            if(this.extraData == null || this.extraData != null && this.extraData.length < 6) {
                this.extraData = null;
                this.extraData = new int[6];
            }

            this.extraData[0] = textId;
            this.extraData[1] = GameScreen.stringTable[textId].length();
            this.extraData[2] = 0;
            // A zero or negative duration becomes 100.
            if(duration <= 0) {
                duration = 100;
            }

            this.extraData[3] = duration;
            this.extraData[4] = 0;
            // Division binds before the shift. Duration 100 over a 10-character string gives 100 / 10
            // >> 1 = 5.
            this.extraData[5] = this.extraData[3] / this.extraData[1] >> 1;
            this.label = GameScreen.stringTable[textId];
        }

    }

    /**
     * Same parking as setHolding, but the depth is saved in stats[35]. Leaving restores age from
     * stats[32], which this method never writes.
     */
    public final void setCharging(boolean charging) {
        if(charging) {
            if(this.depth != 95) {
                this.stats[35] = this.depth;
                this.setDepth(95);
                this.setInvisible(false);
                this.age = 2;
            }
        } else if(this.depth == 95) {
            this.depth = this.stats[35];
            this.setInvisible(true);
            this.age = this.stats[32];
        }

    }

    final void addFlags(int mask) {
        this.flags |= mask;
    }

    final void clearFlags(int mask) {
        this.flags &= ~mask;
    }

    final boolean hasAbility(int mask) {
        return (this.flags & mask) != 0;
    }

    final boolean isCharged(int animId) {
        return this.animation.getAnim() == animId && !this.animation.isFinished();
    }

    final void setState3(int kind) {
        int boxAnim;
        // Boxes come from the animation frame only when a sprite exists and the type is none of
        // those listed; otherwise the per-type branches below build them from posX/posY and stats.
        if(this.animation != null && this.animation.getSprite() != null && this.type != 9 && this.type != 10 && this.type != 109 && this.type != 110 && this.type != 112 && this.type != 113 && this.type != 114 && this.type != 35 && this.type != 36 && this.type != 33 && this.type != 34) {
            this.updateOffsets();
            int animId = this.getAnimId();
            int frame = this.getFrame();
            int frameCount = this.getFrameCount();
            // kind selects the box: 0 bounds3, 1 bounds2, 2 cache, 3 bounds. Each is x0, y0, x1, y1.
            // The array is refreshed first, so an out-of-range frame leaves it refreshed but
            // unfilled; an unknown kind returns with nothing changed.
            switch(kind) {
            case 0:
                this.bounds3 = GameScreen.copyArray(this.bounds3);
                break;
            case 1:
                this.bounds2 = GameScreen.copyArray(this.bounds2);
                break;
            case 2:
                this.cache = GameScreen.copyArray(this.cache);
                break;
            case 3:
                GameScreen.resetArray(this.bounds);
                break;
            default:
                return;
            }

            if(animId >= 0 && frame >= 0 && frame <= frameCount - 1) {
                switch(kind) {
                case 0:
                    // A type-27 actor with a partner or target moves it onto its own position, computes
                    // its box and copies the four values back.
                    if(this.type == 27 && this.isSpecialOne() && this.partner != null) {
                        this.partner.posX = this.posX;
                        this.partner.posY = this.posY;
                        this.partner.setState3(0);
                        System.arraycopy(this.partner.bounds3, 0, this.bounds3, 0, 4);
                    } else if(this.type == 27 && this.isSpecialTwo() && this.target != null) {
                        this.target.posX = this.posX;
                        this.target.posY = this.posY;
                        this.target.setState3(0);
                        System.arraycopy(this.target.bounds3, 0, this.bounds3, 0, 4);
                    } else if(this.type == 0 && (GameScreen.player.isMoving() || GameScreen.player.isHeld())) {
                        this.target.setState3(0);
                        System.arraycopy(this.target.bounds3, 0, this.bounds3, 0, 4);
                    } else {
                        // Only the low three flag bits go to the box lookup; bit 0 is the facing bit
                        // from setFacing.
                        fillRangeBounds(this.animation, animId, frame, 0, this.bounds3, this.flags & 7);
                    }
                    break;
                case 1:
                    if(this.type == 3) {
                        this.bounds2[0] = this.posX + (this.stats[2] << 8);
                        this.bounds2[1] = this.posY + (this.stats[3] << 8);
                        this.bounds2[2] = this.bounds2[0] + (this.stats[4] << 8);
                        this.bounds2[3] = this.bounds2[1] + (this.stats[5] << 8);
                    } else if(this.type == 27 && this.isSpecialOne() && this.partner != null) {
                        this.partner.posX = this.posX;
                        this.partner.posY = this.posY;
                        this.partner.setState3(1);
                        System.arraycopy(this.partner.bounds2, 0, this.bounds2, 0, 4);
                    } else if(this.type == 27 && this.isSpecialTwo() && this.target != null) {
                        this.target.posX = this.posX;
                        this.target.posY = this.posY;
                        this.target.setState3(1);
                        System.arraycopy(this.target.bounds2, 0, this.bounds2, 0, 4);
                    } else if(this.type == 0 && (GameScreen.player.isMoving() || GameScreen.player.isHeld())) {
                        this.target.setState3(1);
                        System.arraycopy(this.target.bounds2, 0, this.bounds2, 0, 4);
                    } else {
                        fillRangeBounds(this.animation, animId, frame, 1, this.bounds2, this.flags & 7);
                    }
                    break;
                case 2:
                    if(this.type == 22) {
                        fillRangeBounds(this.auxSprite, this.auxSprite.getAnim(), this.auxSprite.getFrameIndex(), 2, this.cache, this.flags & 7);
                    } else if(this.type == 0 && GameScreen.player.isMoving()) {
                        fillRangeBounds(GameScreen.player.innerActor.animation, GameScreen.player.innerActor.animation.getAnim(), GameScreen.player.innerActor.animation.getFrameIndex(), 2, this.cache, this.flags & 7);
                    } else {
                        fillRangeBounds(this.animation, animId, frame, 2, this.cache, this.flags & 7);
                    }
                    break;
                case 3:
                    if(this.type == 0 && GameScreen.player.isMoving()) {
                        this.target.setState3(3);
                        System.arraycopy(this.target.bounds, 0, this.bounds, 0, 4);
                    } else if(this.type == 6 && this.state == 1 && this.attackMotion != null) {
                        applyMatrix(this.attackMotion.getSprite(), this.bounds, this.attackMotion.getAnim(), this.attackMotion.getFrameIndex(), this.posX, this.posY, this.flags & 1);
                    } else {
                        applyMatrix(this.animation.getSprite(), this.bounds, animId, frame, this.posX, this.posY, this.flags & 1);
                    }
                }
            }
        } else if(this.type == 100) {
            this.bounds = GameScreen.copyArray(this.bounds);
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.stats[1] << 8);
            this.bounds[3] = this.posY + (this.stats[2] << 8);
        } else if(this.type == 104) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.stats[0] << 8);
            this.bounds[3] = this.posY + (this.stats[1] << 8);
            // With stats[2] == 2, two 10240-unit (40 << 8) squares sit in opposite corners of bounds.
            // stats[3] == 1 picks the min-x/max-y and max-x/min-y corners; any other value picks the
            // min-x/min-y and max-x/max-y corners.
            if(this.type == 104 && this.stats[2] == 2) {
                this.bounds3 = GameScreen.copyArray(this.bounds3);
                this.bounds2 = GameScreen.copyArray(this.bounds2);
                if(this.stats[3] == 1) {
                    this.bounds3[0] = this.bounds[0];
                    this.bounds3[1] = this.bounds[3] - 10240;
                    this.bounds3[2] = this.bounds[0] + 10240;
                    this.bounds3[3] = this.bounds[3];
                    this.bounds2[0] = this.bounds[2] - 10240;
                    this.bounds2[1] = this.bounds[1];
                    this.bounds2[2] = this.bounds[2];
                    this.bounds2[3] = this.bounds[1] + 10240;
                } else {
                    this.bounds3[0] = this.bounds[0];
                    this.bounds3[1] = this.bounds[1];
                    this.bounds3[2] = this.bounds[0] + 10240;
                    this.bounds3[3] = this.bounds[1] + 10240;
                    this.bounds2[0] = this.bounds[2] - 10240;
                    this.bounds2[1] = this.bounds[3] - 10240;
                    this.bounds2[2] = this.bounds[2];
                    this.bounds2[3] = this.bounds[3];
                }
            }
        } else if(this.type == 108) {
            this.bounds[0] = this.posX + (this.stats[2] << 8);
            this.bounds[1] = this.posY + (this.stats[3] << 8);
            // Both the offset and the size are shifted, so the far edge is pos + ((offset + size) <<
            // 8).
            this.bounds[2] = this.posX + (this.stats[2] + this.stats[4] << 8);
            this.bounds[3] = this.posY + (this.stats[3] + this.stats[5] << 8);
            this.bounds2 = GameScreen.copyArray(this.bounds2);
            this.bounds2[0] = this.posX;
            this.bounds2[1] = this.posY;
            this.bounds2[2] = this.posX + (this.stats[0] << 8);
            this.bounds2[3] = this.posY + (this.stats[1] << 8);
        } else if(this.type == 103) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.stats[2] << 8);
            this.bounds[3] = this.posY + (this.stats[3] << 8);
        } else if(this.type == 9) {
            this.bounds[0] = this.posX + (this.stats[8] << 8);
            this.bounds[1] = this.posY + (this.stats[9] << 8);
            this.bounds[2] = this.bounds[0] + (this.stats[1] << 8);
            this.bounds[3] = this.bounds[1] + (this.stats[2] << 8);
        } else if(this.type == 34) {
            this.bounds[0] = this.posX + (this.stats[1] << 8);
            this.bounds[1] = this.posY + (this.stats[2] << 8);
            this.bounds[2] = this.bounds[0] + (this.stats[3] << 8);
            this.bounds[3] = this.bounds[1] + (this.stats[4] << 8);
        } else if(this.type == 10) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.stats[1] << 8);
            this.bounds[3] = this.posY + (this.stats[2] << 8);
        } else if(this.type == 2) {
            // Only stats[0] == 10 sets a box, 2560 (10 << 8) on every side of the position; other
            // values leave bounds as it was.
            if(this.stats[0] == 10) {
                this.bounds[0] = this.posX - 2560;
                this.bounds[1] = this.posY - 2560;
                this.bounds[2] = this.posX + 2560;
                this.bounds[3] = this.posY + 2560;
            }
        } else if(this.type == 106) {
            this.bounds[0] = this.posX - 5120;
            this.bounds[1] = this.posY - '\uf000';
            this.bounds[2] = this.posX + 5120;
            this.bounds[3] = this.posY + '\uf000';
        } else if(this.type == 107) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.stats[1] << 8);
            this.bounds[3] = this.posY + (this.stats[2] << 8);
        } else if(this.type == 109) {
            this.bounds2 = GameScreen.copyArray(this.bounds2);
            this.bounds2[0] = this.posX + (this.stats[1] << 8);
            this.bounds2[1] = this.posY + (this.stats[2] << 8);
            this.bounds2[2] = this.bounds2[0] + (this.stats[3] << 8);
            this.bounds2[3] = this.bounds2[1] + (this.stats[4] << 8);
            this.bounds[0] = this.bounds2[0];
            this.bounds[1] = this.bounds2[1];
            this.bounds[2] = this.bounds2[2];
            this.bounds[3] = this.bounds2[3];
        } else if(this.type != 110 && this.type != 112) {
            if(this.type == 113) {
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.posX + (this.stats[0] << 8);
                this.bounds[3] = this.posY + (this.stats[1] << 8);
            } else if(this.type == 114) {
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.posX + (this.stats[0] << 8);
                this.bounds[3] = this.posY + (this.stats[1] << 8);
            } else if(this.type == 35) {
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.posX + (this.stats[0] << 8);
                this.bounds[3] = this.posY + (this.stats[1] << 8);
            } else if(this.type == 36) {
                if(kind == 3) {
                    this.updateOffsets();
                    boxAnim = this.getAnimId();
                    int boxFrame = this.getFrame();
                    applyMatrix(this.animation.getSprite(), this.bounds, boxAnim, boxFrame, this.posX, this.posY, this.flags & 1);
                }

                if(kind == 1) {
                    this.bounds2 = GameScreen.copyArray(this.bounds2);
                    this.bounds2[0] = this.posX + (this.stats[3] << 8);
                    this.bounds2[1] = this.posY + (this.stats[4] << 8);
                    this.bounds2[2] = this.bounds2[0] + (this.stats[5] << 8);
                    this.bounds2[3] = this.bounds2[1] + (this.stats[6] << 8);
                }
            }
        } else {
            this.bounds2 = GameScreen.copyArray(this.bounds2);
            this.bounds2[0] = this.posX;
            this.bounds2[1] = this.posY;
            this.bounds2[2] = this.posX + (this.stats[0] << 8);
            this.bounds2[3] = this.posY + (this.stats[1] << 8);
            this.bounds[0] = this.bounds2[0];
            this.bounds[1] = this.bounds2[1];
            this.bounds[2] = this.bounds2[2];
            this.bounds[3] = this.bounds2[3];
        }

    }

    /**
     * kind selects the box as in setState3; an unknown kind uses bounds.
     */
    final int getSum(int kind) {
        int result;
        switch(kind) {
        case 0:
            result = midpoint(this.bounds3);
            break;
        case 1:
            result = midpoint(this.bounds2);
            break;
        case 2:
            result = midpoint(this.cache);
            break;
        case 3:
            result = midpoint(this.bounds);
            break;
        default:
            result = midpoint(this.bounds);
        }

        return result;
    }

    final int getMin(int kind) {
        int result;
        switch(kind) {
        case 0:
            result = centerY(this.bounds3);
            break;
        case 1:
            result = centerY(this.bounds2);
            break;
        case 2:
            result = centerY(this.cache);
            break;
        case 3:
            result = centerY(this.bounds);
            break;
        default:
            result = centerY(this.bounds);
        }

        return result;
    }

    /**
     * The box is recomputed before the test. A blank box is reported as not blocked, and kind 2 or
     * an unknown kind always returns false.
     */
    final boolean isClear(int kind) {
        switch(kind) {
        case 0:
            this.setState3(0);
            if(!GameScreen.isEmptyArray(this.bounds3)) {
                return GameScreen.overlapsBlocked(this.bounds3, GameScreen.blockedIds);
            }
            break;
        case 1:
            this.setState3(1);
            if(!GameScreen.isEmptyArray(this.bounds2)) {
                return GameScreen.overlapsBlocked(this.bounds2, GameScreen.blockedIds);
            }
            break;
        case 3:
            this.setState3(3);
            if(!GameScreen.isEmptyArray(this.bounds)) {
                return GameScreen.overlapsBlocked(this.bounds, GameScreen.blockedIds);
            }
            break;
        }

        return false;
    }

    /**
     * While parked at 95, a new depth goes into the type's save slot, to be restored when it is
     * released. Type 27 uses stats[35], the same slot setCharging restores from. Other types ignore
     * the call while parked.
     */
    final void setDepth(int value) {
        if(this.depth != 95) {
            this.depth = value;
        } else {
            if(this.type == 0) {
                this.stats[25] = value;
                return;
            }

            if(this.type == 27) {
                this.stats[35] = value;
                return;
            }

            if(this.type == 8) {
                this.stats[20] = value;
                return;
            }
        }

    }

}
