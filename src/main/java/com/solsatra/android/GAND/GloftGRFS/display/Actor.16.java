package com.solsatra.android.GAND.GloftGRFS.display;

import javax.microedition.b.y;
import javax.microedition.b.z;

class Actor {

    int type;

    int posX;

    int posY;

    int accumSpeedX;

    int screenX;

    int screenY;

    int flags;

    int[] bounds = new int[4];

    int[] stats;

    int[] bounds3;

    int[] cache;

    int state;

    int age;

    Actor owner;

    Actor partner;

    private boolean active = true;

    public static int cooldownTimer;

    private static int counter;

    MenuNavigator animator;

    int lastIndex = -1;

    Sprite2 animation;

    Sprite2 auxSprite;

    Sprite2 attackMotion;

    Sprite2 auxSpriteC;

    public static boolean paused;

    static private int[][] frameTable;

    static private int[][] cacheRects;

    static private int cacheCount;

    static private boolean clearPending;

    static int[] cameraOffset;

    private static int[] intBuffer = new int[4];

    private static short[] shortBuffer = new short[500];

    final public void paint(y graphics) {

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
                    if (player.buffer == null)
                        player.buffer = z.a(player.width, player.height);

                    if (Player.transition == null) {
                        Player.transition = new Sprite2(GameScreen.sprites2[46], 0, 0);
                        Player.transition.setCommand(0, 1);
                    }

                    // This counts down once per paint. When it goes below zero, the final position
                    // is used and the step is pinned at -1.
                    --Player.transitionStep;

                    // render the visible tiles and this actor into the player's off-screen buffer
                    y graphics2 = player.buffer.a();
                    y graphics1 = GameScreen.graphics;
                    GameScreen.graphics = graphics2;

                    int startX = player.offsetX / 40;
                    int startY = player.offsetY / 40;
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
                    screenX = (posX >> 8) - player.offsetX;
                    screenY = (posY >> 8) - player.offsetY;

                    handleEvent(graphics2);

                    GameScreen.graphics = graphics1;

                    if (Player.transitionStep < 0) {
                        Player.transition.setPosition(player.targetX, player.targetY);
                        GameScreen.fillRect2(player.buffer, player.targetX, player.targetY, 0);
                        Player.transitionStep = -1;
                    }

                    else {
                        // slide the buffer up from the bottom of the screen
                        int top = 480 - ((480 - player.targetY) * (8 - Player.transitionStep) / 8);
                        GameScreen.fillRect2(player.buffer, player.targetX, top, 0);
                        Player.transition.setPosition(player.targetX, top);
                    }

                    Player.transition.draw();

                    break;
                }

                if (state != 10 && state != 9 && canAct2() && GameScreen.lastCursor != 2) {
                    GameScreen.player.auxSpriteC.setPosition(GameScreen.player.screenX, GameScreen.player.screenY);
                    GameScreen.player.auxSpriteC.draw();
                }

                handleEvent(graphics);

                if (canAct2() && (GameScreen.player.showHealthBar || GameScreen.player.stats[8] != GameScreen.player.stats[7])) {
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

                    sprite.drawFrame(graphics, 8, 0, screenX, screenY, 0);
                    GameScreen.setClip(clipX, 0, clipWidth, 480);
                    sprite.drawFrame(graphics, 9, 0, screenX, screenY, 0);
                    GameScreen.setClip(0, 0, 854, 480);
                }

                break;

            case 1:

                drawStatusIcon(graphics);

                setSpriteFrame(animation, animation.flags);

                break;

            case 2:

                // Returning here skips the shared tail of paint (updateEffect, animator.endOfStep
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
                                    int endX = screenX + GameScreen.fromFixed(GameScreen.sinTable(stats[14]) * 120);
                                    int endY = screenY + GameScreen.fromFixed(GameScreen.mirrorAngle(stats[14]) * 120);
                                    GameScreen.drawThickLine(graphics, 4, screenX, screenY, endX, endY,
                                            0xff0000, 0xbf, 0xbf);
                                }

                                else if (kind != 4 && kind != 9 && kind != 14) {
                                    resetAnim();
                                    int endX = screenX + GameScreen.fromFixed(GameScreen.sinTable(stats[14]) * 40);
                                    int endY = screenY + GameScreen.fromFixed(GameScreen.mirrorAngle(stats[14]) * 40);
                                    GameScreen.setRgbColor(0xff, 0xcc, 0);
                                    GameScreen.drawLine(screenX, screenY, endX, endY);
                                }
                            }

                            // This is extra line drawing done only while GameScreen.isPaused.
                            if (GameScreen.isPaused) {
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
                    GameScreen.drawBox(barX, barY, barWidth, 3);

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
                                    sprite.drawFrame(graphics, stats[base], 0, GameScreen.toScreenX(stats[base + 1]),
                                            GameScreen.toScreenY(stats[base + 2]), 0);
                                }
                            }
                            // This break, like the other breaks in this inner switch, leaves only
                            // the switch on stats[0], so the held-object drawing below still runs.
                            break;
                        }

                        // Only stats[1] 47 or 48 can reach drawOverlay. For 47, drawing is skipped
                        // when the bounds intersect GameScreen.blockedIds.
                        if (stats[1] == 47) {
                            updateBounds();
                            if (GameScreen.rectsIntersect(bounds, GameScreen.blockedIds)) {
                                break;
                            }
                        }

                        else {
                            if (stats[1] != 48) {
                                break;
                            }
                            updateBounds();
                            if (owner != null && ((owner.flags &= 0x8000) == 0 && (owner.type != 2 || owner.state != 2))) {
                                break;
                            }
                        }

                        drawOverlay();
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
                animation.setDelay(-1);

                break;

            case 8:

                drawStatusIcon(graphics);

                // The delay is applied only for positive values other than 100. Types 26 and 27
                // below use the same rule.
                if (stats[1] > 0 && stats[1] != 100)
                    animation.setDelay(stats[1]);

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

                animation.setDelay(-1);
                animation.renderer.setState(-1);

                if (stats[0] == 0 && isNotBlocked(getAnimId())) {

                    if (attackMotion == null)
                        attackMotion = new Sprite2(GameScreen.sprites2[12], screenX, screenY);

                    attackMotion.setPosition(screenX, screenY);

                    // Frame 119 is drawn unclipped first, so the clipped frame 120 lands on top of
                    // it.
                    attackMotion.setCommand(119, -1);
                    attackMotion.draw();

                    attackMotion.setCommand(120, -1);

                    int frameWidth = attackMotion.getSprite().getFrameWidth(attackMotion.getSprite().findFrame(120, 0));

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

                if (animation.getCurrentAnim() == 32)
                    GameScreen.highlightActive = true;
                else
                    GameScreen.highlightActive = false;

                // The 15 px shift is applied after the highlight check and before drawing.
                if (GameScreen.lastCursor == 6)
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
                    GameScreen.drawBox(barX, barY, stats[0] * 20 / stats[1], 3);

                    GameScreen.setColor(0x000000);
                    GameScreen.drawFrame(barX, barY, 20, 3);
                }

                // The 30 px bar shows only while stats[4] is strictly between empty and
                // Stats.maxCount.
                if (!isCorpse() && stats[4] != 0 && stats[4] != Stats.maxCount) {
                    int barX = screenX - 15;
                    int barY = screenY;
                    GameScreen.setColor(0x00ff00);
                    GameScreen.drawBox(barX, barY, stats[4] * 30 / Stats.maxCount, 4);

                    GameScreen.setColor(0x000000);
                    GameScreen.drawFrame(barX, barY, 30, 4);
                }

                if (state == 7) {
                    drawSpeechAt(auxSprite, screenX, screenY - 20, 0);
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
                    drawSpeechAt(attackMotion, aimX, aimY, animation.flags);
                }

                if (auxSprite != null)
                    placeSprite(auxSprite);

                if (isNotSuspended() && !GameScreen.overlayHidden) {
                    int offsetY = 0;
                    int offsetX;

                    // cameraOffset is read only for attached actors, so it must be set whenever
                    // getAttachment returns non-null.
                    if (getAttachment() != null) {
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
                    GameScreen.sprites2[46].drawFrame(graphics, 26, 0, offsetX + screenX, screenY + offsetY, 0);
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
                    animation.setDelay(stats[0]);
                else {
                    setSpriteFrame(attackMotion, animation.flags);
                }

                if (isAirUnitCheck()) {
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

                if (isAirUnitCheck()) {
                    addFriction();
                }

                int delay = stats[5];

                if (animation != null && delay > 0 && delay != 100)
                    animation.setDelay(delay);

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
                    spr.setText(GameScreen.getMessage(277) + "\n"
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
                            spr1.setText(GameScreen.getMessage(277));
                            GameScreen.pushHistory(0x7f000000);

                            // Each episode centres the box on its own x. The text below is drawn 2
                            // px to the right of the same centre.
                            if (GameScreen.episodeId == 4)
                                GameScreen.fillRect(graphics, (390 - ((Sprite.measureWidth() >> 1))), 0, Sprite.measureWidth() + 4, 30);

                            else if (GameScreen.episodeId == 2)
                                GameScreen.fillRect(graphics, (395 - ((Sprite.measureWidth() >> 1))), 0, Sprite.measureWidth() + 4, 30);

                            else if (GameScreen.episodeId == 3)
                                GameScreen.fillRect(graphics, (393 - ((Sprite.measureWidth() >> 1))), 0, Sprite.measureWidth() + 4, 30);

                            else if (GameScreen.episodeId == 5)
                                GameScreen.fillRect(graphics, (310 - ((Sprite.measureWidth() >> 1))), 0, Sprite.measureWidth() + 4, 30);

                            else if (GameScreen.episodeId == 15)
                                GameScreen.fillRect(graphics, (397 - ((Sprite.measureWidth() >> 1))), 0, Sprite.measureWidth() + 4, 30);

                            else if (GameScreen.episodeId == 16)
                                GameScreen.fillRect(graphics, (399 - ((Sprite.measureWidth() >> 1))), 0, Sprite.measureWidth() + 4, 30);
                            else
                                GameScreen.fillRect(graphics, (360 - ((Sprite.measureWidth() >> 1))), 0, Sprite.measureWidth() + 4, 30);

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
                            GameScreen.fillRect(graphics, screenX - ((Sprite.measureWidth() >> 1)) - 10, screenY - 97, Sprite.measureWidth() + 20, 47);

                            spr.drawText(graphics, GameScreen.getMessage(277), textX, textY + height / 2, 33);
                        }

                        break;
                    }

                    case 59:

                        if (!GameScreen.isReady()) {
                            GameScreen.pushHistory(0x7f000000);
                            GameScreen.fillRect(graphics, screenX - ((Sprite.measureWidth() >> 1)) - 10, screenY - 97, Sprite.measureWidth() + 20, 47);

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

                                short[] lines = spr2.layout(getLabel(), lineWidth, 0);
                                spr2.setFrame(0);
                                int textHeight = calcAnimFrame(spr2, lines[0]);

                                applyBounds(screenX, screenY, stats[0], textHeight);
                            }

                            break;
                        }

                        computeBounds(GameScreen.anchor);
                        int boxWidth = 184;

                        // Width 500 is paired with a box centred on anchor[0]. Width 184 starts
                        // the box at anchor[0].
                        if (stats[2] == 100)
                            boxWidth = 500;

                        if (GameScreen.frameNumber % 2 == 0) {
                            Sprite spr2 = GameScreen.sprites[stats[7]];

                            int textHeight = calcAnimFrame(spr2, spr2.layout(getLabel(), boxWidth, 0)[0]);

                            GameScreen.setColor(0xffffff);

                            if (stats[2] == 100) {
                                GameScreen.drawBox(GameScreen.anchor[0] - boxWidth / 2,
                                        GameScreen.anchor[1] - 5, boxWidth, textHeight);
                            }

                            else {
                                GameScreen.drawBox(GameScreen.anchor[0], GameScreen.anchor[1], boxWidth,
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

                            short[] lines = spr.layout(getLabel(), lineWidth, 0);
                            int textHeight = calcAnimFrame(spr, lines[0]);

                            applyBounds(screenX, screenY, stats[0] + 50, textHeight);

                            spr.drawGlyphs(GameScreen.graphics, getLabel(), lines, screenX + 34,
                                    screenY + 2, 0, -1, 20);
                            break;
                        }

                        if (stats[2] == 2) {
                            computeBounds(GameScreen.anchor);

                            Sprite spr = GameScreen.sprites[stats[7]];

                            short[] lines = spr.layout(getLabel(), stats[0], 0);
                            spr.setFrame(0);

                            applyBounds(GameScreen.anchor[0], GameScreen.anchor[1], stats[0], -1);
                            spr.drawGlyphs(GameScreen.graphics, getLabel(), lines, GameScreen.anchor[2],
                                    GameScreen.anchor[3], 0, -1, 20);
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

                        computeBounds(GameScreen.anchor);

                        Sprite spr = GameScreen.sprites[stats[7]];
                        spr.setFrame(6);

                        short[] lines = spr.layout(getLabel(), boxWidth, 0);
                        int textHeight = calcAnimFrame(spr, lines[0]);

                        if (stats[2] == 2)
                            applyBounds(GameScreen.anchor[0], GameScreen.anchor[1], boxWidth, textHeight);

                        if (stats[2] == 100) {
                            GameScreen.pushHistory(0x7f000000);

                            GameScreen.fillRect(GameScreen.graphics, GameScreen.anchor[0] - boxWidth / 2,
                                    GameScreen.anchor[1] - 5, boxWidth, textHeight + 3);
                        }

                        // Episode 16 draws the lines laid out by spr using sprites[3].
                        if (GameScreen.episodeId == 16) {
                            GameScreen.sprites[3].drawGlyphs(GameScreen.graphics, getLabel(), lines, GameScreen.anchor[2], GameScreen.anchor[3], 0, -1, anchorFlags);
                            break;
                        }

                        spr.drawGlyphs(GameScreen.graphics, getLabel(), lines, GameScreen.anchor[2], GameScreen.anchor[3], 0, -1, anchorFlags);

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

                paintSpecial();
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
                    Actor entity = GameScreen.getPosition(stats[5]);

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
                y g = GameScreen.graphics;

                if (cacheCount > 0) {

                    if (GameScreen.isPaused) {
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

        // The animator is stepped only while gameState is 17.
        if (animator != null && GameScreen.gameState == 17)
            animator.endOfStep();

        if (GameScreen.hudVisible)
            drawPath();

    }
}
