package com.solsatra.android.GAND.GloftGRFS.display;

import javax.microedition.b.y;

class Actor
{
    static int[] cameraOffset;
    public static int cooldownTimer;
    public static int healthMax;
    public static GridNode[] effectQueue = new GridNode[1000];
    public static int objectCount = 0;
    static int counter;
    public static boolean paused;
    private static int[][] frameTable;
    public static int lastTick;
    public static int goldBonus;
    public static int extraFlags;
    private static int frameCounter;
    MenuNavigator animator2;
    int uid;
    TrackPlayer animator;
    Actor attached;
    Actor linkedUnit;
    Actor partner;
    Actor owner;
    GridNode nextNode;
    public GridNode actionNode;
    int type;
    int posX;
    int posY;
    int altitude;
    int accumSpeedX;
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
    private boolean needsRefresh;
    int state;
    private int[] cacheBuf;
    int[] counters = new int[4];
    int[] counters2 = new int[13];
    int lastIndex = -1;
    private boolean active = true;
    private String label = null;
    
    /**
     * Counts the bubble's lifetime down in cacheBuf[3] and drops the label at zero. cacheBuf[1] is
     * the letter count to reveal, cacheBuf[2] the letters shown so far, and cacheBuf[4] ticks up
     * to cacheBuf[5] before one more letter is shown.
     */
    public final void drawSpeech(final y graphics) {
        if (this.label != null) {
            final int[] cacheBuf = this.cacheBuf;
            final int n = 3;
            --cacheBuf[n];
            if (this.cacheBuf[n] <= 0) {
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
                final int n10 = n6 + this.cacheBuf[1] * 5 * n2;
                final int n11 = n8;
                GameScreen.setDrawColor(2469786);
                GameScreen.fillRect(n5, n7, n9, n11);
                GameScreen.fillRect(n9, n8, n10, n8);
                final int n12 = n11 - 5;
                int n13 = n9;
                // The text is always anchored at the left end of the bubble, which is the far end
                // when it opens leftwards.
                if (n2 == -1) {
                    n13 = n10;
                }
                final int[] cacheBuf2 = this.cacheBuf;
                final int n14 = 4;
                ++cacheBuf2[n14];
                if (this.cacheBuf[n14] > this.cacheBuf[5]) {
                    final int[] cacheBuf3 = this.cacheBuf;
                    final int n15 = 2;
                    ++cacheBuf3[n15];
                    this.cacheBuf[n14] = 0;
                }
                // Reveals the label step by step, ending the shown part with a random letter
                String label;
                if (this.cacheBuf[2] < this.cacheBuf[1]) {
                    label = new StringBuffer().append(this.label.substring(0, this.cacheBuf[2])).append((char)(GameScreen.getRandom(0, 25) + 65)).toString();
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
            // counters. Both boxes are refreshed by setState3 first.
            switch (n) {
                default:
                    array = this.counters;
                    array2 = actor.counters;
                    break;
                case 3:
                    array = this.counters;
                    array2 = actor.counters;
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
        // The probe value is threaded through every probeTile call. It starts at 4 if the first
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
                n10 = this.probeTile(0, n17, n18, n10);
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
                n10 = this.probeTile(0, n17, n18, n10);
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
        this.counters2[1] = GameScreen.getTileId(n7, n9);
        this.counters2[3] = GameScreen.getTileId(n7, n10);
        this.counters2[0] = GameScreen.getTileId(n11, n8);
        this.counters2[2] = GameScreen.getTileId(n12, n8);
        this.counters2[4] = GameScreen.getTileId(n11, n9);
        this.counters2[5] = GameScreen.getTileId(n12, n9);
        this.counters2[6] = GameScreen.getTileId(n11, n10);
        this.counters2[7] = GameScreen.getTileId(n12, n10);
        this.counters2[8] = GameScreen.getTileId(n7, n8);
        this.counters2[10] = GameScreen.getTileId(n7 - 1, n8);
        this.counters2[11] = GameScreen.getTileId(n7 + 1, n8);
        this.counters2[9] = GameScreen.getTileId(n7, n8 - 1);
        this.counters2[12] = GameScreen.getTileId(n7, n8 + 1);
    }
    
    /**
     * Reads the centre tile cached by the last updateNeighborTiles or updateCurrentTile call, so
     * it is stale if the actor has moved since.
     */
    final boolean isOnBlockedTile() {
        return this.canAct(this.counters2[8]);
    }
    
    final boolean isImmobile() {
        return (this.flags & 0x800) != 0x0 || this.type == 2 || this.type == 108 || this.type == 31;
    }
    
    public final void updateState2() {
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
                GameScreen.drawShadedRect(GameScreen.graphics, current.screenX, current.screenY, next.screenX, next.screenX, -2130771968);
            }
            b2 = state;
        }
        // The chain is ready only if this actor and every linked actor are in state 1. Then the
        // prompt shows at the screen centre, and the key starts an attack for the whole chain.
        if (b3) {
            this.animation.setAnimation(15, -1);
            this.animation.setPos(427, 240);
            if (GameScreen.isKeyPressed(GameScreen.getState(32))) {
                this.beginAttack();
                Actor next2;
                for (Actor current2 = this; current2.stats[5] > 0; current2 = next2) {
                    next2 = GameScreen.getObject(current2.stats[5]);
                    GameScreen.getObject(current2.stats[5]).beginAttack();
                }
            }
        }
        else if (this.animation.getAnimState() == 15) {
            this.animation.setPos(0, 0);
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
        if (this.state == 1 && this.paintBorder(this.stats[8], this.stats[9], this.stats[10], this.stats[11], true)) {
            this.state = 2;
            this.stats[17] = 0;
        }
        else if (this.state == 1) {
            for (int i = 0; i < GameScreen.cursor; ++i) {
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
                else if (actor.type == 108 && !GameScreen.player.hasAbility(1024) && ((this.owner == GameScreen.player && GameScreen.player.held == null) || (GameScreen.player.held != null && !GameScreen.player.held.hasAbility(512))) && GameScreen.isNearby(this, actor.bounds2) && this.stats[0] != 1) {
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
        return this.linkedUnit != null;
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
                final int computeAngle = GameScreen.computeAngle(fixedX - this.posX, fixedY - this.posY);
                this.velX = GameScreen.sinTable(computeAngle) * n >> 8;
                this.velY = n * GameScreen.mirrorAngle(computeAngle) >> 8;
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
            this.animation.setSpeed(this.age);
            this.animation.setPos(this.screenX, this.screenY);
            this.animation.update();
        }
    }
    
    /**
     * Returns 0 to 7 clockwise from up, where up is negative velY: 0 up, 2 right, 4 down, 6 left,
     * odd values diagonal. Returns -1 when not moving.
     */
    final int getDirection() {
        int n = 0;
        Label_0191: {
            if (this.velX > 0) {
                if (this.velY > 0) {
                    n = 3;
                    break Label_0191;
                }
                if (this.velY < 0) {
                    n = 1;
                    break Label_0191;
                }
                n = 2;
                break Label_0191;
            }
            else if (this.velX < 0) {
                if (this.velY > 0) {
                    n = 5;
                    break Label_0191;
                }
                if (this.velY < 0) {
                    n = 7;
                    break Label_0191;
                }
                n = 6;
                break Label_0191;
            }
            else if (this.velY > 0) {
                n = 4;
                break Label_0191;
            }
            else if (this.velY < 0) {
                n = 0;
                break Label_0191;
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
        if (this.getCurrentSprite().hasFrame(this.animation.getFrameIndex(), -1)) {
            cameraOffset = this.getCurrentSprite().getFrameData(this.getAnimId(), this.getFrame(), null, 0, -1);
            if (this.hasAbility(1)) {
                final int[] array = cameraOffset;
                final int n = 0;
                array[n] = -array[n];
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
            b = (this.velX < 0 && !this.isAirUnit(this.counters2[10]));
            b2 = (this.velX > 0 && !this.isAirUnit(this.counters2[11]));
            b3 = (this.velY < 0 && !this.isAirUnit(this.counters2[9]));
            b4 = (this.velY > 0 && !this.isAirUnit(this.counters2[12]));
        }
        else {
            b = (this.velX < 0 && !this.isAirUnit(this.counters2[0]));
            b2 = (this.velX > 0 && !this.isAirUnit(this.counters2[2]));
            b3 = (this.velY < 0 && !this.isAirUnit(this.counters2[1]));
            b4 = (this.velY > 0 && !this.isAirUnit(this.counters2[3]));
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
        this.animator = null;
        if (this.animator2 != null) {
            this.animator2.reset();
            this.animator2 = null;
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
        this.screenX = (this.posX >> 8) - Sprite2.getOffsetX(0);
        this.screenY = (this.posY >> 8) - Sprite2.getOffsetY(0);
    }
    
    final void syncWorldPos() {
        // This is the inverse of resetAnim. The 8 fraction bits are lost in the round trip.
        this.posX = this.screenX + Sprite2.getOffsetX(0) << 8;
        this.posY = this.screenY + Sprite2.getOffsetY(0) << 8;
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
        this.counters2[8] = GameScreen.getTileId(n, n2);
        return this.counters2[8];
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
        return GameScreen.computeAngle(sum2 - sum, min2 - min);
    }
    
    public final Actor spawnChild(final int n, final int n2, final int n3) {
        final Actor effect = GameScreen.createEffect(this.posX, this.posY, 2, n);
        effect.addFlags(2048);
        if (this.hasAbility(1024)) {
            effect.addFlags(1024);
        }
        effect.attackMotion = new Sprite2(GameScreen.sprites2[46], this.screenX, this.screenY);
        effect.attackMotion.setAnimation(22, -1);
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
}
