package com.solsatra.android.GAND.GloftGRFS.display;

class Actor {
    static int[] cameraOffset;
    public static int cooldownTimer;
    public static int healthMax;
    private static int cacheCount;
    public static GridNode[] effectQueue = new GridNode[1000];
    public static int objectCount = 0;
    private static int groupCount = 0;
    private static short[] shortBuffer = new short[500];
    private static int[] intBuffer = new int[4];
    static int frameCounter;
    private static int[][] frameTable;
    private static int counter;
    Actor attached;
    Actor target;
    Actor partner;
    Actor owner;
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
    Sprite2 animation;
    Sprite2 attackMotion;
    private boolean needsRefresh;
    int state;
    int phase;
    private Actor owner2;
    int[] bounds = new int[4];
    int[] counters = new int[13];
    private boolean active = true;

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
            setPosition(other.posX, other.posY);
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
            sprite.setPos(baseX + screenX, baseY + screenY);
            sprite.refresh();
        }
    }

    private void setSpriteFrame(Sprite2 sprite, int drawFlag) {
        if (sprite != null) {
            sprite.setFrame(age);
            sprite.drawFlags = drawFlag;
            sprite.setPos(screenX, screenY);
            sprite.refresh();
        }
    }

    private void fillRangeBounds(Sprite2 sprite, int i1, int i2, int i3, int[] out, int i4) {
        int cell = sprite.getSprite().indexAt(i1, i2);
        if (sprite.getSprite().sizeOf(cell) > i3) {
            sprite.getSprite().fillCell(i1, i2, i3, out, i4 & 7);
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
            sprite.drawFlags |= 1;
        } else {
            sprite.drawFlags &= ~1;
        }
    }

    private void updateView(boolean flag) {
        if (flag) {
            GameScreen.createEffect(getSum(3), getMin(3), 2, 19).setMask(flags & 0x600);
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

    private boolean tryLoadQueue(int queue) {
        switch (queue) {
            case 0:
                updateAnimations(0);
                if (!GameScreen.isEmpty(bounds3)) {
                    // Queues 0 and 1 return false when their bounds are empty. Queue 3 always
                    // tries, and any other value returns false.
                    return GameScreen.tryLoad(bounds3, GameScreen.blockedIds);
                }
                break;
            case 1:
                updateAnimations(1);
                if (!GameScreen.isEmpty(bounds2)) {
                    return GameScreen.tryLoad(bounds2, GameScreen.blockedIds);
                }
                break;
            case 3:
                updateAnimations(3);
                return GameScreen.tryLoad(bounds, GameScreen.blockedIds);
        }
        return false;
    }

    // Walks the 40-pixel grid cells between two fixed-point points (Bresenham style).
    private boolean isLineClear(int i1, int i2, int i3, int i4, int i5) {
        // Positions are fixed point with 8 fraction bits, so >> 8 gives pixels and / 40 gives the
        // grid cell. Returns true at the first cell where isInRange holds. The end cell is never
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
                if (isInRange(i5, x0, y0)) {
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
                if (isInRange(i5, x0, y0)) {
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

    private boolean linkEntity(int index, boolean copyPos) {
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
        current.updateState2();
        for (int index = 1; index < GameScreen.animStep; index++) {
            // Follows the chain through stats[5]. animStep counts the head too, so it visits
            // animStep actors in total.
            current = GameScreen.getObject(current.stats[5]);
            current.updateState2();
        }
    }

    public static void drawHealthBar() {
        GameScreen.setColorRgb(0);
        GameScreen.drawBox(427, 465, 60, 5);
        GameScreen.setColorRgb(16777215);
        GameScreen.drawBox(428, 466, 58, 3);
        GameScreen.setColorRgb(16711680);
        // The fill is the red part of the 58-pixel inner bar, scaled to cooldownTimer / healthMax.
        // For example, 30 of 60 gives 29 pixels. healthMax must not be zero.
        GameScreen.drawBox(428, 466, cooldownTimer * 58 / healthMax, 3);
    }

    static void updateClockIcon() {
        int base = 13;
        // Rounds worldX to the nearest column.
        int column = (GameScreen.player.worldX + ScreenInfo.scale / 2) / ScreenInfo.scale;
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
        GameScreen.player.clock.setFrameAt(index, -1);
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
        for (int index = 0; index < GameScreen.cursor; index++) {
            Actor actor = GameScreen.frontList[index];
            if (actor.type == 27 && !isDead(actor) && actor.canAct() && actor.state != 54 && actor.overlapsRect(GameScreen.player, 0)) {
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
        for (int index = 0; index < GameScreen.cursor; index++) {
            Actor actor = GameScreen.frontList[index];
            if (actor.type == 27 && !isDead(actor)) {
                actor.attackMotion = new Sprite2(GameScreen.sprites2[46], actor.screenX, actor.screenY);
                actor.attackMotion.startAnim(15, -1);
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

    public static void applyEffectQueue() {
        // The queue is filled from the front, so the first null ends it.
        for (int index = 0; index < effectQueue.length && effectQueue[index] != null; index++) {
            if (effectQueue[index].gridX >= 0) {
                GridNode node = findWayPoint(effectQueue[index].gridX);
                if (node != null) {
                    node.gridY = effectQueue[index].endIndex;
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

    private void resetFlags() {
        if (animation != null) {
            animation.setAnimId(-1);
        }
    }
}
