package com.solsatra.android.GAND.GloftGRFS.display;

/**
 * One object in the level. kind picks the behaviour in updateState, and the meaning of extra's
 * slots depends on kind.
 */
class Actor
{
    static int[] sharedValues;
    public static int scoreRemaining;
    private static int groupTimer;
    private static boolean globalFlag;
    /**
     * This is a fixed pool of 1000 entries; slotCount is how many of them are in use.
     */
    public static Slot[] slots = new Slot[1000];
    public static int slotCount = 0;
    private static short[] shortBuffer = new short[500];
    private static int[] tempRect = new int[4];
    static int groupSignal;
    private static int[][] lookupTable;
    private static int staticCounter;
    Sequence seqPlayer;
    int id;
    Script script;
    Actor partner;
    Actor target;
    Actor vehicle;
    Actor owner;
    int kind;
    int posX;
    int posY;
    int posZ;
    int speed;
    int xOffset;
    int yOffset;
    int flags;
    int[] extra;
    int[] hitRect;
    int[] attackRect;
    int[] shotRect;
    int activation;
    int variant;
    Sprite2 anim;
    Sprite2 shadow;
    Sprite2 auraEffect;
    int state;
    private Actor chaseTarget;
    int[] rect = new int[4];
    int loopTimer = -1;
    private boolean active = true;

    /**
     * Runs one tick for this actor. When isBlocked is true, only kind 34 actors that are not
     * isSpecial2 do any per-kind work.
     */
    void updateState(boolean isBlocked)
    {
        syncState();
        // Paused ticks scale the step down by integer division. For example, gameSpeedMult 4 with
        // speedDivisor 2 gives 2, and a divisor larger than the multiplier gives 0.
        int step = GameScreen.gameSpeedMult;
        if (GameScreen.isPaused)
        {
            step /= GameScreen.speedDivisor;
        }
        if (anim != null)
        {
            anim.updateCollisionBoxes(step);
        }
        if (shadow != null)
        {
            shadow.updateCollisionBoxes(step);
        }
        if (auraEffect != null)
        {
            auraEffect.updateCollisionBoxes(step);
        }
        // While the level fade is showing, only a few kinds keep updating.
        if (GameScreen.nextLevelFade == null || !GameScreen.nextLevelFade.isShowing() || kind == 103 || kind == 33 || kind == 14 || (flags & 4) == 0)
        {
            // Actors whose flag 4 is clear also keep updating during the fade, whatever their
            // kind.
            if (seqPlayer != null)
            {
                seqPlayer.updateAnims();
                if (!seqPlayer.isAnimPlaying())
                {
                    // The finished sequence is dropped, so later ticks skip it until a new one is
                    // started.
                    seqPlayer = null;
                }
            }
            // A kind 27 actor that has been triggered stops charging when the player is ready to
            // attack. Otherwise it starts charging, unless it is a sniper.
            if (kind == 27 && GameScreen.player.readyToAttack())
            {
                if (isTriggered(this))
                {
                    setCharging(false);
                }
                else if (!isSniper())
                {
                    setCharging(true);
                }
            }
            if (isBlocked && !isSpecial2())
            {
                if (kind == 34)
                {
                    updateBehavior2();
                }
            }
            else if (!hasFlag(64))
            {
                dispatch: switch (kind)
                {
                    case -1:
                        markRemoved();
                        break;
                    case 1:
                        updateRegen();
                        break;
                    case 2:
                        // Type 2 and types above 24 have no behaviour in this switch.
                        switch (this.extra[0])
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
                                        // The start position is saved into extra[5] and extra[6],
                                        // and one step of velocity is applied to the offsets in
                                        // extra[10] and extra[11].
                                        this.extra[5] = posX;
                                        this.extra[6] = posY;
                                        state = 1;
                                        int baseVelX = this.extra[3];
                                        // While the active script scrolls, its speed, shifted by
                                        // 8, is added to the horizontal velocity. For example,
                                        // extra[3] = 512 with scrollSpeed 2 gives 512 + 512 =
                                        // 1024, which becomes 512 per tick with speedDivisor 2.
                                        int velX = GameScreen.activeScript != null && GameScreen.activeScript.scrolling ? this.extra[3] + (GameScreen.activeScript.scrollSpeed << 8) : baseVelX;
                                        int[] values = this.extra;
                                        int oldX = values[10];
                                        values[10] = velX / GameScreen.speedDivisor + oldX;
                                        this.extra[11] += this.extra[4] / GameScreen.speedDivisor;
                                        break;
                                    }
                                    case 1:
                                    {
                                        // Flag 1024 ties an object to the alternate phase. One
                                        // that does not match the current phase is marked removed,
                                        // but the rest of this tick still runs for it, movement
                                        // included.
                                        if (GameScreen.isAltPhase() && !hasFlag(1024) || !GameScreen.isAltPhase() && hasFlag(1024))
                                        {
                                            markRemoved();
                                        }
                                        if (this.extra[0] == 21)
                                        {
                                            speed = 2560;
                                            applyVelocity();
                                        }
                                        // Every type except 8, 14, 15 and 18 ends its flight once
                                        // it leaves the box built around playerRect with a 10240
                                        // (40 << 8) margin, unless the player is in a cutscene.
                                        if (this.extra[0] != 14 && this.extra[0] != 15 && this.extra[0] != 18
                                                && this.extra[0] != 8 && !GameScreen.isInBounds(posX, posY, GameScreen.playerRect[0] - 10240, GameScreen.playerRect[1] - 10240,
                                                GameScreen.playerRect[2] + 10240, GameScreen.playerRect[3] - 10240) && !GameScreen.player.isInCutscene())
                                        {
                                            this.extra[17] = 0;
                                            // Type 20 is pinned to the near edge of playerRect and
                                            // marked with result 1. In state 2, result 1 spawns no
                                            // drop.
                                            if (this.extra[0] == 20)
                                            {
                                                if (this.extra[1] < posX >> 8)
                                                {
                                                    posX = GameScreen.playerRect[2];
                                                }
                                                else
                                                {
                                                    posX = GameScreen.playerRect[0];
                                                }
                                                this.extra[17] = 1;
                                            }
                                            state = 2;
                                            break;
                                        }
                                        int velX = this.extra[3];
                                        if (GameScreen.activeScript != null && GameScreen.activeScript.scrolling)
                                        {
                                            velX = this.extra[3] + (GameScreen.activeScript.scrollSpeed << 8);
                                        }
                                        posX += velX / GameScreen.speedDivisor;
                                        posY += this.extra[4] / GameScreen.speedDivisor;
                                        if (this.extra[0] == 8)
                                        {
                                            GameScreen.spawnObject(posX, posY, 2, 79);
                                        }
                                        this.extra[10] += velX / GameScreen.speedDivisor;
                                        this.extra[11] += this.extra[4] / GameScreen.speedDivisor;
                                        this.extra[8] += velX / GameScreen.speedDivisor;
                                        this.extra[9] += this.extra[4] / GameScreen.speedDivisor;
                                        // posZ falls by 256 / speedDivisor each tick, so the drop
                                        // rate does not change with velocity.
                                        posZ -= 256 / GameScreen.speedDivisor;
                                        // extra[5] and extra[6] follow the object only after it
                                        // has pulled more than 70 away from them, so they trail
                                        // behind it.
                                        if (GameScreen.distance(posX, posY, this.extra[5], this.extra[6]) > 70)
                                        {
                                            int[] values = this.extra;
                                            int oldX = values[5];
                                            values[5] = velX / GameScreen.speedDivisor + oldX;
                                            this.extra[6] += this.extra[4] / GameScreen.speedDivisor;
                                        }
                                        if (this.extra[0] != 10 && this.extra[0] != 9)
                                        {
                                            if (this.extra[0] != 12 && this.extra[0] != 14 && this.extra[0] != 15)
                                            {
                                                if (this.extra[0] == 19)
                                                {
                                                    // Type 19 ends once it has gone more than 160 from
                                                    // the origin in extra[1] and extra[2], which are
                                                    // shifted by 8 into position units.
                                                    if (GameScreen.distance(this.extra[1] << 8, this.extra[2] << 8, posX, posY) > 160)
                                                    {
                                                        this.extra[17] = 0;
                                                        state = 2;
                                                    }
                                                    break;
                                                }
                                                // Type 21 ends when it climbs to extra[16] or above,
                                                // and is clamped to that height.
                                                if (this.extra[0] == 21 && posY <= this.extra[16])
                                                {
                                                    state = 2;
                                                    posY = this.extra[16];
                                                }
                                                break;
                                            }
                                            if (posY >= this.extra[16])
                                            {
                                                state = 2;
                                                posX = this.extra[15];
                                                posY = this.extra[16];
                                            }
                                            break;
                                        }
                                        // Types 9 and 10 fly until they have gone the range set by
                                        // the player's kind 6 vehicle or by the player's target,
                                        // then snap onto that actor's point. With neither present,
                                        // the range and destination both fall back to 0.
                                        int travelled = GameScreen.distance(this.extra[1] << 8, this.extra[2] << 8, posX, posY);
                                        int destY;
                                        int range;
                                        int destX;
                                        if (GameScreen.player.vehicle != null && GameScreen.player.vehicle.kind == 6)
                                        {
                                            range = GameScreen.player.vehicle.extra[7];
                                            destX = GameScreen.player.vehicle.extra[5];
                                            destY = GameScreen.player.vehicle.extra[6];
                                        }
                                        else if (GameScreen.player.hasTarget())
                                        {
                                            range = GameScreen.player.target.extra[4];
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
                                            this.extra[17] = 0;
                                            state = 2;
                                        }
                                        break;
                                    }
                                    case 2:
                                        // Flag 0x8000 keeps an object alive in state 2. Without
                                        // it, the object is removed and its result in extra[17]
                                        // decides what spawns.
                                        if ((flags & 0x8000) == 0)
                                        {
                                            markRemoved();
                                            switch (this.extra[0])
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
                                                    if (this.extra[17] == 0)
                                                    {
                                                        // Result 0 spawns drop 7/0 only when extra[13] is 2
                                                        // or canSpawnDrop allows it.
                                                        if (this.extra[13] != 2 && !canSpawnDrop(this.extra[13]))
                                                        {
                                                            break;
                                                        }
                                                        Actor drop = GameScreen.spawnObject(posX, posY, 7, 0);
                                                        if (hasFlag(1024))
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
                                                    if (this.extra[17] == 2)
                                                    {
                                                        GameScreen.spawnObject(posX, posY, 7, 17);
                                                        break;
                                                    }
                                                    if (this.extra[17] == 3)
                                                    {
                                                        GameScreen.spawnObject(posX, posY, 7, 24);
                                                    }
                                                    break;
                                                case 8:
                                                case 20:
                                                    spawnEffect(posX, posY, -1, false, true, false, 18);
                                                    break;
                                                case 18:
                                                    spawnEffect(posX, posY, -1, false, false, false, 23);
                                                    break;
                                                case 19:
                                                {
                                                    GameScreen.spawnObject(posX, posY, 7, 0);
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    case 4:
                                        // The fade lowers alpha by 20 per tick starting from
                                        // extra[7]. For example, 255 fades for 13 ticks, and the
                                        // object moves to state 2 on the next tick.
                                        anim.getFrameSprite().setBlendMode(0, 1);
                                        if (this.extra[7] <= 0)
                                        {
                                            state = 2;
                                            break;
                                        }
                                        GameScreen.setSpriteAlpha(anim.getFrameSprite(), 0, this.extra[7]);
                                        this.extra[7] -= 20;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        updateKind3();
                        break;
                    case 4:
                        switch (GameScreen.propTypes[this.extra[0]])
                        {
                            case 2:
                                updateProp2();
                                break;
                            case 17:
                                updateProp17();
                                break;
                            case 21:
                                // While the player is inside rect and not busy, this prop becomes
                                // the target of the player's target, on every tick.
                                if (GameScreen.isPlayerActive() && GameScreen.isPointInRect(GameScreen.player.posX, GameScreen.player.posY, rect) && !GameScreen.player.isBusy())
                                {
                                    GameScreen.player.target.target = this;
                                }
                                break;
                            case 25:
                                updateProp25();
                                break;
                            case 32:
                                updateProp32();
                                break;
                            case 40:
                                switch (getAnimation())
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
                                            setAnimationSafe(GameScreen.randomRange(59, 62), 1);
                                        }
                                        break;
                                    case 59:
                                    case 60:
                                    case 61:
                                    case 62:
                                        if (anim.isComplete())
                                        {
                                            markRemoved();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 41:
                                switch (getAnimation())
                                {
                                    case 0:
                                    case 3:
                                    case 6:
                                        // Animations 0, 3 and 6 move on to the next animation at
                                        // frame 3, playing sound 11, only when canAdvance allows
                                        // it.
                                        if (reachedFrame(3) && canAdvance())
                                        {
                                            setAnimationSafe(getAnimation() + 1, 1);
                                            GameScreen.playSound(11);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 50:
                                updateProp50();
                                break;
                            case 58:
                                updateProp58();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        updateKind5();
                        break;
                    case 6:
                        switch (state)
                        {
                            case 1:
                                // The turret fires only after it reaches frame 3 and only while it
                                // is not linked to its chase target. It switches to mode 2 first.
                                if (chaseTarget != null && isLinked(chaseTarget, this) || !reachedFrame(3))
                                {
                                    break;
                                }
                                setMode(2);
                                if (!GameScreen.isEmptyRect(shotRect) && owner != null)
                                {
                                    setStage(1);
                                    // The owner's index picks one of twelve shot directions.
                                    int angle;
                                    // Java's % keeps the sign of the dividend, so a negative index
                                    // falls to the default branch and uses angle0.
                                    switch (owner.extra[18] % 12)
                                    {
                                        case 0:
                                            angle = Directions.angle0;
                                            break;
                                        case 1:
                                            angle = Directions.angle1;
                                            break;
                                        case 2:
                                            angle = Directions.angle2;
                                            break;
                                        case 3:
                                            angle = Directions.angle3;
                                            break;
                                        case 4:
                                            angle = Directions.angle4;
                                            break;
                                        case 5:
                                            angle = Directions.angle5;
                                            break;
                                        case 6:
                                            angle = Directions.angle6;
                                            break;
                                        case 7:
                                            angle = Directions.angle7;
                                            break;
                                        case 8:
                                            angle = Directions.angle8;
                                            break;
                                        case 9:
                                            angle = Directions.angle9;
                                            break;
                                        case 10:
                                            angle = Directions.angle10;
                                            break;
                                        case 11:
                                            angle = Directions.angle11;
                                            break;
                                        default:
                                            angle = Directions.angle0;
                                            break;
                                    }
                                    // For shot type 5 the angle is aimed at the current chase
                                    // target rather than taken from the owner's index.
                                    GameScreen.spawnProjectile(13, this.extra[2] == 5 ? GameScreen.angleTo(chaseTarget.posX - posX, chaseTarget.posY - posY) : angle, shotRect[0], shotRect[1], getShotPower(), posX,
                                            posY, false, 0, flags);
                                }
                                break;
                            case 2:
                                updateTurret();
                                if (this.extra[3] == 1)
                                {
                                    setMode(2);
                                    // The fixed shot fires only when shotRect is exactly 256 wide,
                                    // along the angle in extra[4].
                                    if (shotRect[2] - shotRect[0] == 256)
                                    {
                                        GameScreen.spawnProjectile(10, this.extra[4], shotRect[0], shotRect[1], 20, posX, posY, true, 0, flags);
                                    }
                                }
                                break;
                            case 3:
                                if (loopTimer < 0)
                                {
                                    // When loopTimer is below 0, the current animation is
                                    // restarted by clearing it and setting it again.
                                    int current = getAnimation();
                                    setAnimationSafe(-1, -1);
                                    setAnimationSafe(current, 1);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        switch (this.extra[0])
                        {
                            case 0:
                                switch (this.extra[1])
                                {
                                    case 0:
                                        // The effect stays only while its owner is alive, in state
                                        // 17 or 23, and still found by id. Otherwise it is
                                        // removed.
                                        if (owner != null && !isDead(owner) && (owner.state == 17 || owner.state == 23) && GameScreen.findObjectById(owner.id) != null)
                                        {
                                            break;
                                        }
                                        markRemoved();
                                        break;
                                    case 4:
                                        // This leaves the whole kind switch at once, so an effect
                                        // whose extra[1] is 4 skips the removal check at the end
                                        // of kind 7 and stays alive until something else removes
                                        // it.
                                        break dispatch;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                                if (!isFinished())
                                {
                                    // Until isFinished() reports true, the labeled break skips the
                                    // removal below, whatever state the animation is in.
                                    break dispatch;
                                }
                                break;
                            case 6:
                                if (!anim.isComplete() && GameScreen.rectsIntersect(rect, GameScreen.playerRect))
                                {
                                    // While the animation runs and its rect still touches the
                                    // player, this skips removal. In every other case the effect
                                    // is removed here and the shared removal check below is never
                                    // reached.
                                    break dispatch;
                                }
                                markRemoved();
                                break dispatch;
                            case 7:
                                switch (getAnimation())
                                {
                                    case 1:
                                        setMode(0);
                                        // At animation 1, control passes to the player and the
                                        // player drops whatever it carries if attackRect hits the
                                        // player's hitRect. The effect is removed once its rect
                                        // stops touching the player.
                                        GameScreen.player.setMode(1);
                                        if (!GameScreen.isEmptyRect(attackRect) && GameScreen.rectsIntersect(attackRect, GameScreen.player.hitRect))
                                        {
                                            GameScreen.player.setCarried(null, 2, 0);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (!GameScreen.rectsIntersect(rect, GameScreen.playerRect))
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
                                if (getAnimation() == 0)
                                {
                                    startSequence(0, 11, false);
                                }
                                break;
                            case 57:
                                switch (this.extra[1])
                                {
                                    case 0:
                                        startSequence(0, 10, false);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        // Every kind 7 effect that reaches this point is removed once its
                        // animation completes. With no animation it is removed on the first tick.
                        // Cases that must outlive their animation have to leave through "break
                        // dispatch" instead.
                        if (anim != null && !anim.isComplete())
                        {
                            break;
                        }
                        markRemoved();
                        break;
                    case 8:
                        ((HoverMenu) this).updateHoverMenu();
                        break;
                    case 9:
                        switch (this.extra[7])
                        {
                            case 0:
                            case 2:
                                // extra[3] records that the player touched it. After the player
                                // leaves, extra[4] == 1 removes it, and any other value sets flag
                                // 0x10 again.
                                if (isHostileActor(this, GameScreen.player) && GameScreen.rectsIntersect(GameScreen.player.hitRect, rect))
                                {
                                    flags &= ~0x10;
                                    this.extra[3] = 1;
                                    break;
                                }
                                if (this.extra[3] == 1)
                                {
                                    if (this.extra[4] == 1)
                                    {
                                        markRemoved();
                                        shadow = null;
                                    }
                                    else
                                    {
                                        flags |= 0x10;
                                        shadow = null;
                                    }
                                }
                                break;
                            case 1:
                                if (isHostileActor(this, GameScreen.player) && GameScreen.rectsIntersect(GameScreen.player.hitRect, rect))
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
                                    this.extra[3] = 1;
                                    break;
                                }
                                if (this.extra[3] == 1 && this.extra[4] == 1)
                                {
                                    markRemoved();
                                    shadow = null;
                                }
                                break;
                            case 4:
                                if (isHostileActor(this, GameScreen.player) && GameScreen.containsRect(rect, GameScreen.playerRect))
                                {
                                    markRemoved();
                                }
                                break;
                            case 5:
                                // Mode 5 reverses mode 0: flag 16 is set while touched and cleared
                                // after the player leaves, unless extra[4] == 1 removes it.
                                if (isHostileActor(this, GameScreen.player) && GameScreen.rectsIntersect(GameScreen.player.hitRect, rect))
                                {
                                    addFlags(16);
                                    this.extra[3] = 1;
                                    break;
                                }
                                if (this.extra[3] == 1)
                                {
                                    if (this.extra[4] == 1)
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
                        updateKind10();
                        break;
                    case 11:
                        if (!isFrozen() && !isDying())
                        {
                            // The chase follows the player's vehicle when it is of kind 22, and
                            // the player otherwise. This is chosen again every tick.
                            if (GameScreen.player.vehicle != null && GameScreen.player.vehicle.kind == 22)
                            {
                                chaseTarget = GameScreen.player.vehicle;
                            }
                            else
                            {
                                chaseTarget = GameScreen.player;
                            }
                            // On screen and out of health, the actor jumps to state 6 before the
                            // state switch runs, so it explodes on this same tick.
                            if (canBeHurt() && isOnScreen() && getHealth() <= 0)
                            {
                                setState(6);
                            }
                            switch (state)
                            {
                                case 0:
                                    if (this.extra[1] > 0)
                                    {
                                        // The script is loaded once, and extra[1] is set to -1 so
                                        // it is not loaded again.
                                        script = new Script();
                                        script.load(Script.indexOf(this.extra[1]));
                                        script.start();
                                        this.extra[1] = -1;
                                    }
                                    setState(1);
                                    break;
                                case 1:
                                    // The actor wakes up only when it is hostile to its chase
                                    // target and within 240 of it.
                                    if (isHostileActor(chaseTarget, this) && GameScreen.distanceBetween(chaseTarget, this) <= 240)
                                    {
                                        setState(2);
                                    }
                                    break;
                                case 2:
                                    // During the wind-up and the chase, any charge the player
                                    // starts is cancelled on every tick.
                                    if (GameScreen.player.charging)
                                    {
                                        GameScreen.player.stopAction(16);
                                        GameScreen.player.charging = false;
                                        GameScreen.player.chargeTime = 0;
                                    }
                                    if (isStateDone())
                                    {
                                        setState(3);
                                        onStateChanged();
                                    }
                                    break;
                                case 3:
                                {
                                    if (GameScreen.player.charging)
                                    {
                                        GameScreen.player.stopAction(16);
                                        GameScreen.player.charging = false;
                                        GameScreen.player.chargeTime = 0;
                                    }
                                    // The chase steers at speed 1792 until it touches the target,
                                    // then moves to the final animation.
                                    steerTowards(chaseTarget.posX, chaseTarget.posY, 1792);
                                    if (isTouching(chaseTarget, 1))
                                    {
                                        setState(4);
                                        onStateChanged();
                                    }
                                    break;
                                }
                                case 4:
                                    if (isStateDone())
                                    {
                                        setState(6);
                                        onStateChanged();
                                    }
                                    break;
                                case 6:
                                    // Event extra[3] fires at most once; extra[3] is set to -1
                                    // when it fires.
                                    if (triggerEvent(this.extra[3], false))
                                    {
                                        this.extra[3] = -1;
                                    }
                                    spawnEffect(posX, posY, -1, false, true, false, 18);
                                    markRemoved();
                                    onStateChanged();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 12:
                        updateKind12();
                        break;
                    case 13:
                        updatePathMovement2v2();
                        break;
                    case 14:
                        updateActorState();
                        break;
                    case 15:
                        updateElapsedTime();
                        break;
                    case 19:
                        setAwayPlayer();
                        break;
                    case 22:
                        updateSpeedMotion();
                        break;
                    case 24:
                        updateLevelTransition();
                        break;
                    case 26:
                        updateVelocityMotion();
                        break;
                    case 27:
                        updatePathFollow();
                        break;
                    case 30:
                        updateEdgeWalk();
                        break;
                    case 31:
                        updateBuildEffect();
                        break;
                    case 32:
                    {
                        int targetX = this.extra[1] << 8;
                        int targetY = this.extra[2] << 8;
                        this.extra[3]++;
                        // The actor moves toward extra[1] and extra[2], shifted by 8, at 7680 per
                        // step. On arrival it plays effect 62 and is removed. extra[3] counts the
                        // ticks spent in flight.
                        if (moveTowards(targetX, targetY, 7680))
                        {
                            spawnEffect(posX, posY, -1, false, true, false, 62);
                            markRemoved();
                            break;
                        }
                        int ticks = this.extra[3];
                        if (0 == 0)
                        {
                            GameScreen.spawnObject(posX, posY, 6, 4);
                        }
                        break;
                    }
                    case 33:
                        if (this.extra[1] == 1)
                        {
                            // Offsets are zeroed only when extra[1] is 1. Other values leave them
                            // as they are.
                            xOffset = 0;
                            yOffset = 0;
                            getDrawPosX();
                        }
                        break;
                    case 34:
                        updateBehavior2();
                        break;
                    case 35:
                        softTerminate();
                        break;
                    case 36:
                        updateProjectile();
                        break;
                    case 37:
                        checkPlayerProximity();
                        break;
                    case 38:
                        updateFollowPlayer();
                        break;
                    case 39:
                        updatePathMovement();
                        break;
                    case 100:
                    {
                        // Trigger: watches up to three source actors and acts on up to three target actors.
                        Actor[] sources = new Actor[3];
                        Actor[] targets = new Actor[3];
                        int anyLinked = 0;
                        for (int index = 0; index < 3; index++)
                        {
                            // Slots 3 to 5 of extra hold source ids and slots 6 to 8 hold target
                            // ids. A source pairs with the target at the same index.
                            if (this.extra[index + 3] >= 0)
                            {
                                sources[index] = GameScreen.getActorById(this.extra[index + 3]);
                            }
                            if (this.extra[index + 6] >= 0)
                            {
                                targets[index] = GameScreen.getActorById(this.extra[index + 6]);
                            }
                            if (sources[index] != null || targets[index] != null)
                            {
                                anyLinked = 1;
                            }
                        }
                        // An empty slot is an id below 0 or an id that resolves to no actor. If
                        // all six slots are empty, only modes 6 and 22 still run, since neither
                        // needs a linked actor.
                        if (anyLinked == 0 && this.extra[0] != 6 && this.extra[0] != 22)
                        {
                            break;
                        }
                        switch (this.extra[0])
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
                                if (isHostileActor(this, GameScreen.player) && GameScreen.isPointInRect(GameScreen.player.posX, GameScreen.player.posY, rect) && GameScreen.player.state != 46)
                                {
                                    // The player must be hostile to this trigger, must have its
                                    // position inside rect, and must not be in state 46.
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
                                if (isHostileActor(this, GameScreen.player) && GameScreen.rectsIntersect(rect, GameScreen.player.hitRect))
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
                                updateScore();
                                // scoreRemaining is static and shared. Every mode 6 trigger fires
                                // on the same tick once it reaches zero or below.
                                if (scoreRemaining <= 0)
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
                                if (GameScreen.rectsIntersect(rect, GameScreen.player.rect))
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
                                // source is missing or has been triggered. It then stops.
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
                                    else if (isTriggered(sources[index]) && targets[index] != null)
                                    {
                                        GameScreen.startActor(targets[index], 0);
                                        markRemoved();
                                        break;
                                    }
                                }
                                break;
                            case 15:
                                if (groupSignal != 0)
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
                                if (isHostileActor(this, GameScreen.player) && GameScreen.rectsIntersect(rect, GameScreen.player.rect))
                                {
                                    for (int index = 0; index < 3; index++)
                                    {
                                        if (targets[index] != null)
                                        {
                                            Actor actor = targets[index];
                                            actor.activation = 1;
                                            actor.startAction(70);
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
                                // groupTimer is static, so all triggers of this mode count down
                                // one shared timer by gameSpeedMult per tick. The timer only runs
                                // while every found source is in state 4.
                                if (allReady != 0 && (groupTimer -= GameScreen.gameSpeedMult) <= 0)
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
                                    GameScreen.lockedTarget = null;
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
                                if (isHostileActor(this, GameScreen.player) && GameScreen.isPointInRect(GameScreen.player.posX, GameScreen.player.posY, rect))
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
                                if (isHostileActor(this, GameScreen.player) && GameScreen.isPointInRect(GameScreen.player.posX, GameScreen.player.posY, rect))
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
                                    // trigger and have its position inside rect. A single source
                                    // outside blocks the trigger.
                                    if (sources[index] != null && (!isHostileActor(this, sources[index]) || !GameScreen.isPointInRect(sources[index].posX, sources[index].posY, rect)))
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
                                    if (sources[index] != null && sources[index].isAlerted())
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
                                    if (sources[index] != null && sources[index].isAlerted())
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
                                // This fires as soon as something holds the player, with no rect
                                // test.
                                if (GameScreen.player.holder != null)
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
                                if (!GameScreen.player.charging && isHostileActor(this, GameScreen.player) && GameScreen.isPointInRect(GameScreen.player.posX, GameScreen.player.posY, rect))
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
                                if (!GameScreen.player.charging && isHostileActor(this, GameScreen.player) && GameScreen.isPointInRect(GameScreen.player.posX, GameScreen.player.posY, rect))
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
                                // Once the referenced actor stands inside rect, the targets
                                // resume, runFlag is cleared and bossWaveDelay is set, all on the
                                // same tick.
                                if (GameScreen.bossSpawnTargetRef != null && GameScreen.isPointInRect(GameScreen.bossSpawnTargetRef.posX, GameScreen.bossSpawnTargetRef.posY, rect))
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
                        switch (this.extra[0])
                        {
                            case 0:
                                GameScreen.activeScript = null;
                                // A script id of 0 or below does nothing, and the actor stays.
                                if (this.extra[1] > 0)
                                {
                                    if (GameScreen.activeScript == null)
                                    {
                                        GameScreen.activeScript = new Script();
                                    }
                                    // The actor is only removed once it has started a script.
                                    // While another script is running it stays and tries again on
                                    // the next tick.
                                    if (!GameScreen.activeScript.isRunning())
                                    {
                                        int scriptIndex = Script.indexOf(this.extra[1]);
                                        if (scriptIndex >= 0)
                                        {
                                            // On level 0 with the intro still pending, script 1673
                                            // replaces the one the actor names. introPending is
                                            // cleared before loading unless this is the first
                                            // intro.
                                            if (!GameScreen.skipIntro && GameScreen.levelIndex == 0 && GameScreen.introPending)
                                            {
                                                scriptIndex = Script.indexOf(1673);
                                                if (!GameScreen.firstIntro)
                                                {
                                                    GameScreen.introPending = false;
                                                }
                                            }
                                            GameScreen.activeScript.load(scriptIndex);
                                            GameScreen.activeScript.start();
                                            // On the first intro both flags are cleared only after
                                            // start(), and the script is put in intro mode.
                                            if (GameScreen.introPending && GameScreen.firstIntro)
                                            {
                                                GameScreen.firstIntro = false;
                                                GameScreen.introPending = false;
                                                GameScreen.activeScript.introMode = true;
                                            }
                                        }
                                        // Control is taken from the player even when scriptIndex
                                        // is below 0 and no script was loaded.
                                        GameScreen.player.setControl(0);
                                        disableRenderList();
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
                        boolean playerInside = GameScreen.isPointInRect(GameScreen.player.posX, GameScreen.player.posY, rect);
                        boolean inside = GameScreen.player.state == 20 ? GameScreen.isPointInRect(GameScreen.player.vehicle.posX, GameScreen.player.vehicle.posY, rect) : playerInside;
                        // In game_mode 6 the test needs both the player's screen point, shifted up
                        // by 8, and the point at worldX + 427, worldY + 240 to lie inside rect.
                        // Otherwise the player is tested, or the vehicle while the player is in
                        // state 20.
                        if ((GameScreen.game_mode == 6
                                ? GameScreen.isPointInRect(GameScreen.player.screenX << 8, GameScreen.player.screenY << 8, rect) ? GameScreen.isPointInRect(GameScreen.worldX + 427 << 8, GameScreen.worldY + 240 << 8, rect)
                                : false : inside) && (GameScreen.cameraZone == null || GameScreen.cameraZone == this))
                        {
                            GameScreen.cameraZone = this;
                            // Bits 1, 2, 4 and 8 of extra[1] choose which of the left, top, right
                            // and bottom margins take this zone's edges. Margins whose bit is
                            // clear are set to 0.
                            if ((this.extra[1] & 1) != 0)
                            {
                                GameScreen.cameraMargins[0] = rect[0] >> 8;
                            }
                            else
                            {
                                GameScreen.cameraMargins[0] = 0;
                            }
                            if ((this.extra[1] & 2) != 0)
                            {
                                GameScreen.cameraMargins[1] = rect[1] >> 8;
                            }
                            else
                            {
                                GameScreen.cameraMargins[1] = 0;
                            }
                            if ((this.extra[1] & 4) != 0)
                            {
                                // For example, rect[2] = 2000 << 8 gives a right margin of 2000 -
                                // 854 = 1146.
                                GameScreen.cameraMargins[2] = (rect[2] >> 8) - 854;
                            }
                            else
                            {
                                GameScreen.cameraMargins[2] = 0;
                            }
                            if ((this.extra[1] & 8) != 0)
                            {
                                GameScreen.cameraMargins[3] = (rect[3] >> 8) - 480;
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
                        updateBehaviorByType();
                        break;
                    case 106:
                        if (isActive())
                        {
                            // Only one limiter owns cameraLimiter. GameWorld is reset each tick
                            // the player overlaps it, and then at most one edge is limited.
                            if (GameScreen.rectsIntersect(rect, GameScreen.playerRect) && (GameScreen.cameraLimiter == null || GameScreen.cameraLimiter == this))
                            {
                                GameScreen.cameraLimiter = this;
                                GameWorld.reset();
                                // extra[0] chooses the edge: 0 is left, 1 right, 2 top, 3 bottom.
                                // Each limit applies only once the player is past posX or posY on
                                // that side.
                                if (this.extra[0] == 0 && GameScreen.player.posX >= posX)
                                {
                                    GameWorld.cameraLimits[0] = posX >> 8;
                                    // The x limits are clamped between levelBounds[7] and
                                    // levelBounds[2]. For example, posX = 500 << 8 gives a limit
                                    // of 500, then the clamp.
                                    GameWorld.cameraLimits[0] = GameScreen.clamp(GameWorld.cameraLimits[0], GameScreen.levelBounds[7], GameScreen.levelBounds[2]);
                                    break;
                                }
                                if (this.extra[0] == 1 && GameScreen.player.posX <= posX)
                                {
                                    GameWorld.cameraLimits[2] = posX >> 8;
                                    GameWorld.cameraLimits[2] = GameScreen.clamp(GameWorld.cameraLimits[2], GameScreen.levelBounds[7], GameScreen.levelBounds[2]);
                                    break;
                                }
                                if (this.extra[0] == 2 && GameScreen.player.posY >= posY)
                                {
                                    GameWorld.cameraLimits[1] = posY >> 8;
                                    // The y limits are clamped between levelBounds[9] and
                                    // levelBounds[3].
                                    GameWorld.cameraLimits[1] = GameScreen.clamp(GameWorld.cameraLimits[1], GameScreen.levelBounds[9], GameScreen.levelBounds[3]);
                                    break;
                                }
                                if (this.extra[0] == 3 && GameScreen.player.posY <= posY)
                                {
                                    GameWorld.cameraLimits[3] = posY >> 8;
                                    GameWorld.cameraLimits[3] = GameScreen.clamp(GameWorld.cameraLimits[3], GameScreen.levelBounds[9], GameScreen.levelBounds[3]);
                                }
                                break;
                            }
                            // Leaving the rect while still owner clears the world limits.
                            // cameraLimiter itself is not reset here.
                            if (GameScreen.cameraLimiter == this)
                            {
                                GameWorld.clear();
                            }
                        }
                        break;
                    case 107:
                        updateSpecialAnim();
                        break;
                    case 108:
                        // The current zone is set when the player's hitRect overlaps hitRect, or
                        // in game_mode 6 when the player's screen point lies inside it. Nothing
                        // here ever clears currentZone.
                        if (GameScreen.zonesEnabled && (!GameScreen.rectsIntersect(GameScreen.player.hitRect, hitRect) && (GameScreen.game_mode != 6 || !GameScreen.isPointInRect(GameScreen.player.screenX << 8, GameScreen.player.screenY << 8, hitRect)) ? 0 : 1)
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
                        if (GameScreen.rectsIntersect(hitRect, GameScreen.player.hitRect) && GameScreen.player.isHumanState())
                        {
                            switch (this.extra[6])
                            {
                                case 0:
                                    // The key tested is bit extra[5] of the state mask. For
                                    // example, extra[5] = 3 tests 1 << 3 = 8.
                                    if (GameScreen.isCommandNext(GameScreen.getState(1 << this.extra[5])))
                                    {
                                        triggered = 1;
                                        break;
                                    }
                                    triggered = 0;
                                    break;
                                case 1:
                                    if (GameScreen.isCommandHeld(GameScreen.getState(1 << this.extra[5])))
                                    {
                                        triggered = 1;
                                        break;
                                    }
                                    triggered = 0;
                                    break;
                                case 2:
                                    if (GameScreen.isItemOwned(GameScreen.getState(1 << this.extra[5])))
                                    {
                                        triggered = 1;
                                        break;
                                    }
                                    triggered = 0;
                                    break;
                                case 3:
                                    // Mode 3 holds the player in state 2, playing action extra[8],
                                    // on every tick until the key arrives. When extra[5] is 0 the
                                    // tutorial pause is also set, and only that case restores
                                    // control on release.
                                    GameScreen.shakeFlag = true;
                                    GameScreen.player.clearVelocity();
                                    GameScreen.player.state = 2;
                                    GameScreen.player.playAction(this.extra[8], -1);
                                    if (this.extra[5] == 0)
                                    {
                                        GameScreen.tutorialPause = true;
                                    }
                                    if (GameScreen.isCommandNext(GameScreen.getState(1 << this.extra[5])))
                                    {
                                        GameScreen.shakeFlag = false;
                                        if (this.extra[5] == 0)
                                        {
                                            GameScreen.tutorialPause = false;
                                            GameScreen.player.restoreControl();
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
                        // A triggered prompt plays sound 9, fires event extra[7] only when it is
                        // positive, removes itself and advances with nextFrame.
                        if (triggered != 0)
                        {
                            GameScreen.playSound(9);
                            if (this.extra[7] > 0)
                            {
                                triggerEvent(this.extra[7], false);
                            }
                            markRemoved();
                            GameScreen.nextFrame();
                        }
                        break;
                    }
                    case 110:
                        if (this.extra[6] == 1)
                        {
                            orbitPlayer();
                        }
                        break;
                    case 111:
                        updatePoison();
                        break;
                    case 113:
                        updateKind113();
                        break;
                    case 114:
                        onMergeCheck();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
