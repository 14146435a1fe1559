package com.solsatra.android.GAND.GloftGRFS.display;

import javax.microedition.b.y;

class Actor
{
    static int[] cameraOffset;
    private boolean active = true;
    int type;
    int posX;
    int posY;
    int accumSpeedX;
    int velX;
    int velY;
    int screenX;
    int screenY;
    int flags;
    int[] stats;
    int[] bounds = new int[4];
    int[] cache;
    int[] bounds3;
    int state;
    int depth;
    int age;
    Sprite2 animation;
    Sprite2 attackMotion;
    Sprite2 auxSprite;
    Sprite2 auxSpriteC;
    Actor attached;
    private Actor owner2;
    TrackPlayer animator2;
    MenuNavigator animator;
    private static int groupCount = 0;
    private static short[] shortBuffer = new short[500];
    private static int[] intBuffer = new int[4];
    private static int cacheCount;
    private static int[][] cacheRects;
    private static boolean clearPending;
    private static Actor[] activeObjects;
    private static Actor activeObject;
    static int frameCounter;
    private static int counter;
    private static int[][] frameTable;

    private void render(final y y) {
        if (GameScreen.playerLevel != 2) {
            this.drawStatusIcon(y);
        }
        final int screenX = this.screenX;
        final int screenY = this.screenY;
        final GridNode gridTarget = GameScreen.player.gridTarget;
        if (gridTarget != null) {
            final int posX = GameScreen.player.posX;
            final int posY = GameScreen.player.posY;
            final int tileX = gridTarget.tileX;
            final int tileY = gridTarget.tileY;
            if (!GameScreen.tileAt(tileX, tileY, GameScreen.blockedIds)) {
                // arrow pointing from the player towards the target tile
                GameScreen.sprites2[46].draw(y, 82 + (GameScreen.angleOf(tileX - posX, tileY - posY) + Angles.angleOffset) % Angles.angleFull / Angles.angleSector, 0, screenX, screenY, 0);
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
        if (player.hasItem()) {
            final int countItem = player.countItem(227);
            final int[] scratch = GameScreen.scratch;
            final Sprite sprite2 = this.animation.getSprite();
            int i = 0;
            while (i < sprite2.countOf(countItem)) {
                if (sprite2.valueAt(sprite2.indexAt(countItem, i)) > 2) {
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
                sprite.draw(y, n8, 0, GameScreen.projectedX, GameScreen.projectedY, 0);
            }
        }
        if (!GameScreen.player.isBusy()) {
            if (GameScreen.player.health > 0) {
                if (GameScreen.player.isHeld()) {
                    this.setInvisible(true);
                    this.age = 0;
                }
                GameScreen.drawFilteredObject(y, this, GameScreen.cacheBuffer, 1711276032, GameScreen.fillX, GameScreen.fillWidth, GameScreen.fillHeight, GameScreen.player.health);
                if (GameScreen.hud == null && this.canAct2()) {
                    if (GameScreen.player.auxSprite == null) {
                        GameScreen.player.auxSprite = new Sprite2(GameScreen.sprites2[12], this.screenX, this.screenY);
                    }
                    else if (GameScreen.player.auxSprite.getSprite() != GameScreen.sprites2[12]) {
                        GameScreen.player.auxSprite.setSprite(GameScreen.sprites2[12]);
                    }
                    GameScreen.player.auxSprite.setAnim(87, -1);
                    GameScreen.player.auxSprite.setPos(GameScreen.player.screenX, GameScreen.player.screenY);
                    GameScreen.player.auxSprite.update();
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
                    this.animation.setSpeed(this.stats[19]);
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
                this.animation.setPos(this.screenX, this.screenY);
                this.animation.update();
                this.animation.setSpeed(-1);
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
                        player.weaponSprite.setPos(screenX2, n9);
                        player.weaponSprite.update();
                    }
                    else {
                        if (player.weaponType == 2) {
                            player.weaponSprite.setPos(screenX2, n9);
                            player.weaponSprite.update();
                        }
                        else if (player.weaponType == 3) {
                            sprite3.draw(y, 8, 0, screenX2, n9, 0);
                        }
                        else {
                            sprite3.draw(y, 3, 0, screenX2, n9, 0);
                            sprite3.draw(y, 5, 0, screenX2, n9, 0);
                        }
                        // The marker is offset along the bar by stats[16]/stats[17] of the bar
                        // width read from scratch[2]. stats[17] is the divisor.
                        sprite3.draw(y, 4, 0, this.stats[16] * n10 / this.stats[17] + screenX2 + n11, n9, 0);
                    }
                }
            }
        }
        if (this.stats[26] > 0) {
            final Sprite sprite4 = GameScreen.sprites2[12];
            sprite4.draw(y, 139, 0, this.screenX, this.screenY, 0);
            sprite4.transform(GameScreen.scratch, 139, 0, this.screenX, this.screenY, 0);
            // Clips the second bar frame to the remaining fraction of 2400. For example, stats[26]
            // = 600 leaves 1800/2400, so 75% of the frame's width shows.
            GameScreen.setClip(GameScreen.scratch[0], GameScreen.scratch[1], (GameScreen.scratch[2] - GameScreen.scratch[0]) * (2400 - this.stats[26]) / 2400, GameScreen.scratch[3] - GameScreen.scratch[1]);
            sprite4.draw(y, 140, 0, this.screenX, this.screenY, 0);
            // Restores the full 854x480 screen clip. Later drawing would stay clipped without it.
            GameScreen.setClip(0, 0, 854, 480);
        }
        if (this.state == 25) {
            if (this.attackMotion != null && this.attackMotion.getSprite() == GameScreen.sprites2[12]) {
                // Scales the frame index down as stats[18] grows towards keyOrder[2]. When they
                // are equal, the result is frame 0.
                final int n12 = (this.attackMotion.getFrame() - 1) * (LookupTables.keyOrder[2] - this.stats[18]) / LookupTables.keyOrder[2];
                this.attackMotion.getSprite().draw(y, 31, n12, this.screenX, this.screenY, 0);
            }
        }
        else if (this.attackMotion != null && this.attackMotion.getSprite() != GameScreen.sprites2[0]) {
            this.attackMotion.setPos(this.screenX, this.screenY);
            this.attackMotion.update();
        }
    }

    private boolean updateEffect() {
        boolean b = false;
        // Returns true whenever an effect was running this frame, including the frame it finishes
        // and is dropped.
        if (this.animator != null) {
            b = true;
            this.animator.advance(GameScreen.frameDelta);
            if (this.animator.isFinished()) {
                this.animator = null;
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
            final int angleOf = GameScreen.angleOf(n - this.posX, n2 - this.posY);
            // Positions use 8 fractional bits and the trig tables return values scaled by 256. For
            // example, speed 512 at angle 0 with cos 256 gives velX 512, which is 2 whole pixels.
            this.velX = GameScreen.cosTable(angleOf) * n3 >> 8;
            this.velY = GameScreen.sinTable(angleOf) * n3 >> 8;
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
            final Actor object2 = GameScreen.getObject(this.stats[10]);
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

    private void drawStatusIcon(final y y) {
        int n = 2;
        if (this.canAct2() && GameScreen.sprites2[22] != null) {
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
                GameScreen.sprites2[22].draw(y, n, 0, this.screenX, this.screenY, this.animation.flip);
                applyMatrix(GameScreen.sprites2[22], Actor.intBuffer, n, 0, this.posX, this.posY, this.animation.flip);
                // Tells drawNearby that intBuffer now holds the icon rect and must be merged.
                Actor.clearPending = true;
            }
        }
    }

    private boolean tryPickup() {
        this.setState3(0);
        // An empty pickup rect never collides, so the scan is skipped.
        if (!GameScreen.isEmptyRect(this.bounds3)) {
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
                final int n4 = (GameScreen.getCoordX(n2, n3) == 2) ? 1 : 0;
                boolean b;
                if (!this.hasAbility(512)) {
                    // Without ability 512, tile value 12 is accepted as well as 2. With it, only 2
                    // is accepted.
                    b = ((n4 | ((GameScreen.getCoordX(n2, n3) == 12) ? 1 : 0)) != 0x0);
                }
                else {
                    b = (n4 != 0);
                }
                return b;
            }
            case 1: {
                // 7680 is 30 pixels in fixed point. Flying-type tiles only count while accumSpeedX
                // stays below that.
                final boolean b = GameScreen.getCoordX(n2, n3) == 2 || (isFlyingType(GameScreen.getCoordX(n2, n3)) && this.accumSpeedX < 7680);
                if (b) {
                    this.stats[13] = GameScreen.getCoordX(n2, n3);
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
            if (GameScreen.player.health > 0 && GameScreen.hud == null) {
                final Sprite2 auxSprite = GameScreen.player.auxSprite;
                applyMatrix(auxSprite.getSprite(), GameScreen.scratch, auxSprite.getOffsetX(), auxSprite.getOffsetY(), this.posX, this.posY, 0);
                Actor.intBuffer = GameScreen.mergeRects(Actor.intBuffer, GameScreen.scratch);
            }
            if (this.state != 10 && this.state != 9) {
                final Sprite2 auxSpriteC = GameScreen.player.auxSpriteC;
                applyMatrix(auxSpriteC.getSprite(), GameScreen.scratch, auxSpriteC.getOffsetX(), auxSpriteC.getOffsetY(), this.posX, this.posY, 0);
                Actor.intBuffer = GameScreen.mergeRects(Actor.intBuffer, GameScreen.scratch);
            }
            if (GameScreen.player.gaugeVisible || GameScreen.player.stats[8] != GameScreen.player.stats[7]) {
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
            final y graphics = GameScreen.graphics;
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
                graphics.d(toScreenX, toScreenY, n, n2);
                d = true;
            }
            if (!d) {
                continue;
            }
            actor.resetAnim();
            actor.animation.getSprite().setFrame(actor.age);
            actor.animation.setPos(actor.screenX, actor.screenY);
            actor.animation.update();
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
        final int b = this.auxSprite.getOffsetX();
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

    private void setSlot(final int n) {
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
                    if (GameScreen.player.vehicle != null) {
                        GameScreen.player.vehicle.clearFlags(1024);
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
                if (GameScreen.player.vehicle != null) {
                    GameScreen.player.vehicle.addFlags(1024);
                }
            }
        }
    }

    private int computeDistance() {
        // Distance is measured to owner2 when set, otherwise to the player.
        return this.distanceTo((this.owner2 != null) ? this.owner2 : GameScreen.player, 0, 0);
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
            n4 = this.getFacingIndex(n4, 0, n2);
        }
        this.setAnimState(n4, n3);
        return n4;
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

    private boolean isHidden2() {
        return (this.flags & 0x10) != 0x0;
    }
}
