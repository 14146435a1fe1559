package com.solsatra.android.GAND.GloftGRFS.display;

/**
 * Positions are fixed point with 8 fractional bits; ">> 8" turns them into whole units, so posX
 * 1280 gives 5. The meaning of each stats slot depends on which update method drives the actor:
 * stats[5] is a countdown in updateMoveState, a uid in applyHitEffect and a counter in
 * updateSpecialAttack.
 */
class Actor {
    static int[] cameraOffset;
    private static boolean clearPending;
    private static short[] shortBuffer = new short[500];
    private static int[] intBuffer = new int[4];
    static int frameCounter;
    public static boolean paused;
    private static int[][] frameTable;
    int uid;
    TrackPlayer animator2;
    Actor attached;
    Actor target;
    Actor partner;
    Actor owner;
    public GridNode actionNode;
    int type;
    int posX;
    int posY;
    int velX;
    int velY;
    int screenX;
    int flags;
    int[] stats;
    int[] bounds2;
    int[] bounds3;
    int[] cache;
    Sprite2 animation;
    Sprite2 attackMotion;
    Sprite2 auxSprite;
    int state;
    private Actor owner2;
    int[] bounds = new int[4];
    private boolean active = true;

    private void followTarget(final Actor actor) {
        if (actor != null) {
            this.setGoal(actor.posX, actor.posY);
        }
    }

    private static void drawAnim(final Sprite2 sprite2, final int n, final int n2, final int facing) {
        if (sprite2 != null) {
            sprite2.facing = facing;
            sprite2.setPos(n, n2);
            sprite2.refresh();
        }
    }

    private boolean isBlocked(final int n, final int n2) {
        return this.isBlockingTile(GameScreen.getTile(n >> 8, n2 >> 8));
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
            player.caught = true;
            player.catchX = this.posX >> 8;
            player.catchY = this.posY >> 8;
            player.catchA = this.stats[1];
            player.catchB = this.stats[2];
            player.catchC = this.stats[3];
            player.catchD = this.stats[4];
            Player.pendingAction = 8;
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
        for (int i = 0; i < GameScreen.cursor; ++i) {
            final Actor actor = GameScreen.frontList[i];
            if (!hasMismatchedFlag(GameScreen.player, actor) && actor.type == 27 && !isDead(actor) && !actor.hasAbility(64) && !actor.isStunned2()) {
                if (actor.state != 34 && !actor.isSpecialOne()) {
                    actor.chaseEnemy();
                }
            }
        }
    }

    private static boolean isAreaSafe() {
        for (int i = 0; i < GameScreen.cursor; ++i) {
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
        if (!isTimerRunning() && !GameScreen.player.tick() && this.state != 34 && !this.isStageStunned() && !this.isTier3() && !this.isTier6() && !this.isTier8()) {
            if (this.owner2 != null && this.owner2.type == 27) {
                found = true;
            }
            else {
                found = false;
                for (int i = 0; i < GameScreen.cursor; ++i) {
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
                // A tier-2 stunned actor engages only if tryLoadQueue(3) succeeds and otherwise
                // falls through to the normal checks. Any other stunned actor engages at once.
                if (this.isTier2() && this.isStunned2()) {
                    if (this.tryLoadQueue(3)) {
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
                else if (GameScreen.player.updateSearch() && GameScreen.player.isTargeting(this) && this.state != 12) {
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
            final int delta = GameScreen.fadeLevel;
            // turn the short way round the circle
            final int direction = (desired - this.stats[7] + Angles.fullTurn) % Angles.fullTurn > Angles.halfTurn ? -1 : 1;
            this.stats[7] = direction * Tuning.turnSpeed * delta / 1000 + this.stats[7];
            this.stats[7] = (this.stats[7] + Angles.fullTurn) % Angles.fullTurn;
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
            if (this.auxSprite.isDone()) {
                if (this.hasNearbyTarget()) {
                    applyOffset(this.auxSprite, 36, 1, sector);
                }
                else {
                    applyOffset(this.auxSprite, 44, 1, sector);
                }
            }
            else {
                this.setState3(2);
                if (!GameScreen.isOutOfBounds(this.cache)) {
                    GameScreen.createWorldObject(4, this.stats[7], this.cache[0], this.cache[1], this.getEffectiveType(), this.posX, this.posY, true, 0, this.flags | 0x200);
                }
            }
        }
        else if (this.inRange(44)) {
            if (this.auxSprite.isDone()) {
                if (this.hasNearbyTarget()) {
                    applyOffset(this.auxSprite, 36, 1, sector);
                }
                else {
                    applyOffset(this.auxSprite, 20, -1, sector);
                }
            }
        }
    }

    private void updateState3() {
        // Running out of stats[1] forces action 9 from any state except 9 and 10. Case 9 zeroes
        // stats[1], issues its order once and moves to 10, which has no case here, so the actor
        // stays idle from then on.
        if (this.stats[1] <= 0 && this.state != 9 && this.state != 10) {
            this.setAction(9);
        }
        if (this.isTargetOfPlayer() && this.isActive()) {
            GameScreen.player.last = null;
        }
        switch (this.state) {
            case 0: {
                // The aux sprite is created only once and is reused if state 0 is entered again.
                if (this.auxSprite == null) {
                    final int spriteIndex = GameScreen.spriteIndices[22];
                    this.auxSprite = new Sprite2(GameScreen.spriteSets[spriteIndex], 0, 0);
                    this.auxSprite.setAnimation(20);
                }
                this.setAnimState(15, -1);
                if (this.stats[3] != -1) {
                    this.actionNode = findWayPoint(this.stats[3]);
                    this.actionNode.computeFScore();
                    this.setAnimState(15, -1);
                }
                if (this.actionNode == null && !this.isTargetOfPlayer()) {
                    this.setAction(2);
                    break;
                }
                this.setMode(12);
                this.setAction(1);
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
                this.stats[6] = GameScreen.vectorAngle(n, n2);
                if (n == 0 && n2 == 0) {
                    this.setAnimState(15, -1);
                }
                if (GameScreen.absInt(n) >= GameScreen.absInt(n2)) {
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
                        this.setAction(3);
                    }
                }
                else {
                    if (cost == 1) {
                        this.setAction(2);
                    }
                    if (this.actionNode != null) {
                        if (cost == 2) {
                            this.linkEntity(this.actionNode.estimate, false);
                            if (this.actionNode.startIndex == 4) {
                                this.moveTowardTarget(146);
                                GameScreen.dataReady = true;
                                if (GameScreen.isKeyPressed(524288) && !this.isDying()) {
                                    GameScreen.nextFrame();
                                    this.setAction(3);
                                    this.clearRiderFlags();
                                    GameScreen.dataReady = false;
                                }
                            }
                            else if (this.actionNode.startIndex == 6) {
                                if (!this.isDying()) {
                                    GameScreen.player.clearVelocity();
                                    GameScreen.player.checkAlignment(20);
                                    GameScreen.player.partner = this;
                                    GameScreen.nextFrame();
                                    this.setAction(3);
                                }
                            }
                            else if (this.actionNode.startIndex == 5) {
                                if (!this.isActive()) {
                                    this.setAction(4);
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
                    if (this.animation.isDone()) {
                        this.setAnimState(108, -1);
                        applyOffset(this.auxSprite, 88, 1, 0);
                    }
                }
                else if (this.getAnimId() == 108 && this.auxSprite.isDone()) {
                    this.setAction(5);
                }
                break;
            }
            case 4: {
                this.setState3(1);
                GameScreen.normalizeRect(this.bounds2);
                if (this.auxSprite.isDone()) {
                    this.setAction(1);
                }
                break;
            }
            case 5: {
                this.setState3(1);
                GameScreen.normalizeRect(this.bounds2);
                final int vectorAngle = GameScreen.vectorAngle(GameScreen.player.targetX - this.posX, GameScreen.player.targetY - this.posY);
                final int chooseDirection = this.chooseDirection(102, vectorAngle);
                if (this.auxSprite.getFrame() != chooseDirection) {
                    this.auxSprite.setFrame(chooseDirection, -1);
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
                    this.chooseDirection(102, GameScreen.vectorAngle(GameScreen.player.targetX - this.posX, GameScreen.player.targetY - this.posY));
                    this.setAction(6);
                    GameScreen.player.grabTimer = 2000;
                }
                else if (this.isTargetOfPlayer()) {
                    if (GameScreen.isKeyPressed(524288)) {
                        GameScreen.nextFrame();
                        this.setAction(8);
                    }
                }
                else if (this.owner2 == null) {
                    GameScreen.nextFrame();
                    this.setAction(4);
                    if (this.actionNode != null) {
                        this.actionNode.step = 0;
                    }
                }
                // This runs after the branches above, so a clear area sends the actor to action 4
                // even if action 6 or 8 was just chosen.
                if (!this.isTargetOfPlayer() && isAreaSafe()) {
                    this.setAction(4);
                    if (this.actionNode != null) {
                        this.actionNode.step = 0;
                    }
                }
                break;
            }
            case 6: {
                this.setState3(1);
                GameScreen.normalizeRect(this.bounds2);
                if (this.auxSprite.isDone()) {
                    this.setAction(7);
                }
                break;
            }
            case 7: {
                this.setState3(1);
                GameScreen.normalizeRect(this.bounds2);
                // setState3(1) then setState3(2) in the same update. The order is kept so that the
                // cache checked below comes from state 2.
                this.setState3(2);
                if (!GameScreen.isOutOfBounds(this.cache)) {
                    this.issueOrder(GameScreen.player.targetX, GameScreen.player.targetY, -1, false, true, false, 62);
                }
                if (this.auxSprite.isDone()) {
                    this.setAction(5);
                }
                break;
            }
            case 8: {
                if (this.animation.isDone()) {
                    this.setAction(4);
                }
                break;
            }
            case 9: {
                this.stats[1] = 0;
                this.issueOrder(this.posX, this.posY, -1, false, true, false, 5);
                this.setAction(10);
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
            final int[] array = GameScreen.player.bounds2;
            int[] bounds = array;
            // The player's bounds3 takes the place of bounds2 for the hit test while updateWander
            // is true.
            if (GameScreen.player.updateWander()) {
                bounds = GameScreen.player.bounds3;
            }
            if (GameScreen.rectsIntersect(this.bounds3, bounds)) {
                GameScreen.player.notifyEvent(this, 30, 3);
            }
            // Every living type-27 actor without ability 64 is switched to setState3(1) before the
            // overlap test, whether or not it is hit.
            for (int i = 0; i < GameScreen.cursor; ++i) {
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
        if (this.isHidden2()) {
            return;
        }
        this.setMusicState(GameScreen.player.getLeaderId());
        switch (this.state) {
            case 0: {
                // stats[2] selects the waypoint. Without one the actor stays in state 1 and only
                // reacts to overlap instead of following a path.
                this.actionNode = findWayPoint(this.stats[2]);
                if (this.actionNode != null) {
                    this.actionNode.computeFScore();
                    this.changeState(2);
                    break;
                }
                this.changeState(1);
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
        if (GameScreen.player.tick()) {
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
                        GameScreen.player.checkAlignment(59);
                        if (this.stats[3] == 2) {
                            GameScreen.player.unlinkEntity(0);
                        }
                        else if (this.stats[3] == 1) {
                            GameScreen.player.unlinkEntity(6);
                        }
                        else if (this.stats[3] == 0) {
                            GameScreen.player.unlinkEntity(2);
                        }
                        else if (this.stats[3] == 3) {
                            GameScreen.player.unlinkEntity(4);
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
                            GameScreen.player.unlinkEntity(4);
                        }
                        else if (this.stats[3] == 0) {
                            GameScreen.player.unlinkEntity(2);
                        }
                        else if (this.stats[3] == 1) {
                            GameScreen.player.unlinkEntity(6);
                        }
                        if (this.stats[0] == 13) {
                            GameScreen.player.checkAlignment(43);
                        }
                        else {
                            GameScreen.player.checkAlignment(42);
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
                            GameScreen.player.unlinkEntity(0);
                        }
                        if (this.stats[0] == 4) {
                            GameScreen.player.checkAlignment(33);
                        }
                        else if (this.stats[0] == 5) {
                            GameScreen.player.checkAlignment(34);
                        }
                        else if (this.stats[0] == 12) {
                            GameScreen.player.checkAlignment(35);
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

}
