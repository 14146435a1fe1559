package com.solsatra.android.GAND.GloftGRFS.display;

class Actor {
    // --- Static pool ---
    private static short[] shortBuffer = new short[500];
    private static Actor[] activeObjects;
    private static int counter;
    
    int uid;
    Config animator2;
    Actor target;
    Actor owner;
    int type;
    int posX;
    int posY;
    int velX;
    int velY;
    int accelX;
    int accel;
    int screenX;
    int screenY;
    int flags;
    /**
     * The stats slots used here are: 5 claim flag, 6 sprite id, 13/14 countdown and period, 18
     * direction, 20 waypoint, 22 sweep direction, 23 shots left, 26 overlay timer, 27 sink ticks.
     */
    int[] stats;
    int[] bounds2;
    int[] bounds3;
    int[] cache;
    int depth;
    Animator animation;
    int state;
    
    private Actor owner2;
    private boolean active = true;
    
    public GridNode actionNode;
    Actor partner;
    private static int[] intBuffer = new int[4];
    int[] bounds = new int[4];
    int age;
    Animator attackMotion;
    Animator auxSprite;
    private static int[][] frameTable;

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
                        int index = GameScreen.pickIndex(0, counter - 1);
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
            animator2 = new Config();
            animator2.load(Config.lookup(stats[6]));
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

    private void updateState4() {
        // This moves toward owner2 unless the actor is tier 2 with hitTest(489, 0) true.
        if (!isTier2() || isTier2() && !hitTest(489, 0)) {
            moveToEntity(owner2);
        }

        int angle;
        switch (state) {
            case 16:
                setState3(2);
                if (!GameScreen.isClear(cache)) {
                    GameScreen.playSoundEffect(43);
                    applyEvent(owner2, orderNearbyUnits(5), 7, 0, 0, 5);
                }
                if (animation.isDone()) setState(1);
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
                    if (animation.isDone()) {
                        stepDirection(489, 1, 0);
                        GameScreen.playSoundEffect(45);
                        partner.addFlags(16);
                    }
                } else if (isTier3() && hitTest(365, 0)) {
                    if (GameScreen.player.updateSearch() && GameScreen.player.canTarget(this)) {
                        partner.addFlags(16);
                    } else {
                        partner.clearFlags(16);
                    }
                    partner.posX = owner2.getSum(0);
                    partner.posY = owner2.getMin(0);
                    if (animation.isDone()) {
                        stepDirection(375, 1, 0);
                        // The proxy is removed here and nulled, so createProxy can build a new one
                        // later.
                        partner.markRemoved();
                        partner = null;
                    }
                } else if (isTier6() && hitTest(365, 0)) {
                    if (animation.isDone()) {
                        stepDirection(375, 1, 0);
                    }
                } else {
                    setState3(2);
                    if (!GameScreen.isClear(cache)) {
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

                    if (!isTier2() && animation.isDone()) {
                        stepDirection(18, 1, 0);
                        // Each finished animation spends one shot. Tier 2 skips this and ends as
                        // soon as its animation is done.
                        stats[23] -= 1;
                    }

                    // State 17 moves on to 18 and state 23 to 25. Other states fall through
                    // unchanged.
                    if (!isTier2() && stats[23] <= 0 || isTier2() && animation.isDone()) {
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
                if (tryLoadQueue(3)) {
                    applyToUnitsInRange(1);
                    setState3(2);
                    if (!GameScreen.isClear(cache)) {
                        spawnChild(24, owner2.posX, owner2.posY);
                        GameScreen.playSoundEffect(42);
                    }
                }

                if (animation.isDone()) {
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
                            partner.attackMotion.play(17, -1);
                            if (partner.auxSprite == null) {
                                partner.auxSprite = new Animator(partner.getCurrentSprite(), partner.posX, partner.posY);
                                partner.auxSprite.play(35, -1);
                            }
                            GameScreen.player.target.stats[6] = 1;
                        } else {
                            partner.attackMotion.play(16, -1);
                            partner.auxSprite = null;
                            GameScreen.player.target.stats[6] = 0;
                        }
                    }
                    partner.posX = posX;
                    partner.posY = posY;
                    setState3(1);

                    for (int i = 0; i < GameScreen.cursor; ++i) {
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

    private boolean isSpecialState2() {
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
                velX = speed * GameScreen.sinTable(angle) >> 8;
                velY = speed * GameScreen.mirrorAngle(angle) >> 8;
                screenX += velX;
                screenY += velY;
                syncWorldPos();
                velX = 0;
                velY = 0;
                if (GameScreen.absInt(velX) > GameScreen.absInt(velY) && GameScreen.absInt(screenX - targetX) <= GameScreen.absInt(velX) || GameScreen.absInt(velX) <= GameScreen.absInt(velY) && GameScreen.absInt(screenY - targetY) <= GameScreen.absInt(velY)) {
                    screenX = targetX;
                    screenY = targetY;
                    syncWorldPos();
                    arrived = true;
                }
            }

            if (arrived) {
                // -1 in stats[20] means there is no waypoint, so the next tick takes the
                // free-movement branch.
                stats[20] = -1;
            }
        } else {
            boolean canMove = true;

            // Each matching actor overwrites canMove. The last type 27 actor or player in
            // frontList decides the result.
            for(int i = 0; i < GameScreen.cursor; ++i) {
                Actor other = GameScreen.frontList[i];
                if (other.type == 27 && !isDead(other) && other.uid != uid) {
                    if (!overlapsRect(other, 0)) {
                        canMove = true;
                    } else {
                        canMove = false;
                    }
                } else if (other == GameScreen.player) {
                    if (!overlapsRect(other, 0)) {
                        canMove = true;
                    } else {
                        canMove = false;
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
            }
        }
        // posX >> 8 converts fixed point to pixels for the tile lookup.
        int tile = GameScreen.getTileAtPixel(posX >> 8, posY >> 8);
        if (tile == 15) {
            if (target.attackMotion != null && target.attackMotion.getKind() == 5) {
                target.attackMotion.play(11, -1);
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
                target.attackMotion.play(5, -1);
            }
        }
    }
}
