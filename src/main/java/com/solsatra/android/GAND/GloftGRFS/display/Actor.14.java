package com.solsatra.android.GAND.GloftGRFS.display;

class Actor 
{
	private static short[] shortScratch = new short[500];
	private static int[] intScratch = new int[4];
    private boolean active = true;
	
	public static int goldBonus;
	int type;
	int uid;
	int flags;
	Sprite2 animation;
	Sprite2 auxSprite;
	Sprite2 attackMotion;
	int[] stats;
	int [] cache;
	int state;
	int phase;
	int posX;
	int posY;
	int velX;
	int velY;
	int offsetX;
	int offsetY;
	
	int accumSpeedX;
	int screenX;
	int screenY;
	Actor target;
	Actor partner;
	Actor owner;
	int[] bounds = new int[4];
	int[] bounds2;
	int[] bounds3;
	int depth;
	
	private Actor owner2;
	public GridNode actionNode;

   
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
					if(Game.player.isAiming() && Game.player.isAimingAt(this))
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
                    Game.playSoundEffect(23);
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
                Game.playSoundEffect(Game.isGameOver() ? 15 : 16);
                break;
            case 24:
                this.stepDirection(0, -1, 0);
                this.stats[27] = Limits.sizeC; 
                break;
            case 25:
                if(!this.isTier2() && !this.isTier4()){
                    Game.playSoundEffect(23);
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
                Game.playSoundEffect(44);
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
                Game.playSoundEffect(15);
                this.stats[1] = 0;
                Game.incrementCounter(0); 
                break;
            case 38:
                this.stepDirection(90, 1 , 1);
                Game.playSoundEffect(15);
                this.stats[1] = 0;
                Game.incrementCounter(2);
                Game.incrementCounter(0);
                break;
            case 39:
                this.stepDirection(85, 1 , 2);
                Game.playSoundEffect(15);
                this.stats[1] = 0;
                Game.incrementCounter(2);
                Game.incrementCounter(0);
                break;
            case 40:
                this.stepDirection(58, 1 , 0);
                Game.playSoundEffect(15);
                this.stats[1] = 0;
                Game.incrementCounter(0);
                Game.incrementCounter(1);
                break;
            case 41:
            {
                this.stepDirection(104, 1 , 0);
                // Velocity runs along the vector from the player's target to this actor, scaled by
                // 6400 before fromFixed.
                int angle = Game.getAngle(this.posX - Game.player.target.posX, this.posY - Game.player.target.posY);
                this.velX = Game.fromFixed(Game.sinTable(angle) * 6400);
                this.velY = Game.fromFixed(Game.mirrorAngle(angle) * 6400);
                Game.playSoundEffect(15);
                this.stats[1] = 0;
                Game.incrementCounter(0);
            }
            break;
            case 42:
                this.setAnimState(114, 1);
                Game.playSoundEffect(15);
                this.stats[1] = 0;
                Game.incrementCounter(0);
                break;
            case 43:
                this.stepDirection(58, 1 , 0);
                Game.playSoundEffect(15);
                this.stats[1] = 0;
                Game.incrementCounter(0);
                Game.incrementCounter(1);
                break;
            case 44:
                if(Game.randomInt(0, 100) < 50)
                    this.stepDirection(36, 1 , 0);
                else
                    this.stepDirection(55, 1 , 1);
                Game.playSoundEffect(15);
                this.stats[1] = 0;
                Game.incrementCounter(0);
                if(Game.isAlternateMode() && !this.hasAbility(512))
                    this.setDepth(this.depth - 1);
                break;
            case 45:
                this.stepDirection(74, 1 , 2);
                Game.playSoundEffect(15);
                break;
            case 46:
                this.stepDirection(75, 1 , 2);
                break;
            case 47:
                this.stepDirection(76, 1 , 2);
                this.clearFlags(512);
                this.setDepth(20);
                this.stats[1] = 0;
                Game.incrementCounter(0);
                break;
            case 48:
                this.stepDirection(63, 1, 1);
                Game.playSoundEffect(15);
                this.stats[1] = 0;
                Game.incrementCounter(0);
                Game.incrementCounter(1);
                break;
            case 49:
            {
                int angle = Game.getAngle(this.posX - Game.player.posX, this.posY - Game.player.posY);
                this.velX = Game.fromFixed(Game.sinTable(angle) * 2560);
                this.velY = Game.fromFixed(Game.mirrorAngle(angle) * 2560);
                // Adding 4 modulo 8 gives the opposite of eight directions, e.g. 1 becomes 5 and 6
                // becomes 2.
                this.setSlot((getDirection(this.velX, this.velY) + 4) % 8);
                this.stepDirection(55, 1, 1);
                Game.playSoundEffect(15);
                this.stats[1] = 0;
                Game.incrementCounter(0);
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
                Game.playSoundEffect(15);
                this.stats[1] = 0;
                Game.incrementCounter(0);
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
            Game.player.changeState(newState, true);
            break;
        case 6: // '\006'
            // stats[3] gets a random value in the range 0 to 1500.
            stats[3] = Game.getRandom(0, 1500);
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
		// Sets bit 1024, the bit isStunned tests, and only when Game.hasCanvas() is true.
		if(Game.hasCanvas())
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
            Game.playSoundEffect(14);
            stats[1] = 0;
            break;

        case 10: // '\n'
            stepAlongX(18, 1, 1);
            Game.playSoundEffect(14);
            stats[1] = 0;
            break;
        }
        phase = state;
        state = newState;
    }
		
	final void updateOffsetsInternal()
	{
		if(getAnimIdInternal() >= 0 && getClampedFrameInternal() >= 0)
		{
			int i = animation.getSprite().animFrameStart[getAnimIdInternal()] + getClampedFrameInternal();
			// Frame offsets become fixed point with 8 fractional bits. Flag 1 mirrors X and flag 2
			// mirrors Y.
			offsetX = animation.getSprite().getFrameOffsetX(i) << 8;
			if((flags & 1) != 0)
				offsetX = -offsetX;
			offsetY = animation.getSprite().getFrameOffsetY(i) << 8;
			if((flags & 2) != 0)
				offsetY = -offsetY;
		}
	}
	
	final boolean isAnimDoneInternal()
	{
		return animation.isFinished();
	}
	
	
	
	final int getAnimIdInternal()
	{
		return ((animation != null) && (animation.getSprite() != null)) ? animation.getAnimation() : -1;
	}
	
	final int getFrameInternal()
	{
		return ((animation != null) && (animation.getSprite() != null)) ? animation.getFrame() : -1;
	}
	
	
	final int getFrameCountInternal()
	{
		return ((animation != null) && (animation.getSprite() != null)) ? animation.getFrameCount() : 0;
	}
	
	
	final int getClampedFrameInternal()
	{
		int i = getFrameInternal();
		// Clamps to the last frame. With a frame count of 0 this yields -1, which
		// updateOffsetsInternal treats as no frame.
		if(i >= getFrameCountInternal())
			i = getFrameCountInternal() - 1;
		return i;
	}
	
	
	final int totalFrameWeightInternal()
	{
		int i = getAnimIdInternal();
		int j = getFrameCountInternal();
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
	 * When Game.fileOpened is true, Game.scaleDivisor must be non-zero or the integer division
	 * throws. ai[i] grows by the step on every call, even while accumSpeedX is clamped.
	 */
	final int accumulateSpeed(int[] ai, int i)
	{
		if(Game.fileOpened)
		{
			ai[i] += 1536 / Game.scaleDivisor;
			accumSpeedX += ai[i] / Game.scaleDivisor;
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
		if(Game.fileOpened)
		{
			// In scaled mode i and j are divided twice and k and l once. With divisor 2, i = 8 and
			// k = 2, posX grows by 3. Unscaled it would grow by 10.
			i = i / Game.scaleDivisor + k;
			j = j / Game.scaleDivisor + l;
			posX += i / Game.scaleDivisor;
			posY += j / Game.scaleDivisor;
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
					Game.playSoundEffect(14);
					actor.setMoveState(9);
					actor.actionNode = findWayPoint(actor.stats[9]);
					if(actor.actionNode != null)
						actor.actionNode.computeFScore();
					else
					{
						// With no waypoint, the actor heads 80 units past the right camera edge,
						// or past the left edge once the game is over.
						int j2 = Game.toWorldX(Game.camX - 80);
						int k2 = Game.toWorldX(Game.camX + 854 + 80);
						actor.stats[5] = !Game.isGameOver() ? k2 : j2;
						actor.stats[6] = actor.posY;
					}
				}
				break;
			}
			break;

		case 19: // '\023'
			if(actor.stats[0] == 13)
				if(actor.getAnimIdInternal() == 2)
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
				actor.attackMotion.setAnimation(32, -1);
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
					actor.owner2 = Game.player;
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
				int l2 = Game.getAngle(k, l);
				int i2 = 2560;
				// Hit type 3 pushes harder (3584 instead of 2560) and raises the damage to 9999
				// before the subtraction below.
				if(j == 3)
				{
					i2 = 3584;
					i = 9999;
				}
				actor.velX = Game.fromFixed(Game.sinTable(l2) * i2);
				actor.velY = Game.fromFixed(Game.mirrorAngle(l2) * i2);
				hit:
				if(actor.stats[1] > 0 && !hasMismatchedFlag(actor, Game.player) && j != 11)
					if(actor.isSpecialOne())
					{
						actor.stats[1] -= i;
						if(actor.stats[1] <= 0 && actor.partner.state == 1)
						{
							actor.issueOrder(actor.posX, actor.posY, -1, false, true, false, 5);
							if(Game.isAlternateMode() && actor.partner.attackMotion.getAnimation() != 11 && actor.partner.attackMotion.getAnimation() != 13)
								actor.partner.animation.setAnimation(33, 1);
							else
							actor.partner.animation.setAnimation(31, 1);
							actor.partner.attackMotion.setLoops(-1);
							// The partner's state is written directly rather than through
							// setState, so its phase is not updated and none of setState's side
							// effects run.
							actor.partner.owner.markRemoved();
							actor.partner.owner = null; 
							actor.partner.state = 3;
							if(Game.isAlternateMode())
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
							if(actor.isSpecialState2())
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
								if(Game.paused)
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
									if(Game.paused && Game.isGameOver())
									{
									actor.setState(48);
									} else
									actor.setState(40);
								}
							}
						} else
						{
						i = 9999;
						if(Game.paused && j == 4 && Game.isGameOver())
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
								for(int j3 = 0; j3 < Game.cursor; j3++)
								{
									Actor actor1 = Game.frontList[j3];
									if(!hasMismatchedFlag(Game.player, actor1) && actor1.type == 27 && !isDead(actor1) && actor1.uid != actor.uid && !actor1.hasAbility(64) && actor1.state != 34 && Game.distanceBetween(actor1, actor) <= 160)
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
								
							} else if(actor.canEvade() && actor.stats[1] <= (actor.stats[2] << 1) / 3 && Game.randomInt(0, 100) < 50)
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
						k1 = Game.getRandom(actor.bounds3[0], actor.bounds3[2]);
						l1 = Game.getRandom(actor.bounds3[1], actor.bounds3[3]);
						j1 |= 4;
					} else
					{
						j1 |= 2;
						actor.setState3(1);
						if(!Game.isEmptyArea(actor.bounds2))
						{
							k1 = Game.getRandom(actor.bounds2[0], actor.bounds2[2]);
							l1 = Game.getRandom(actor.bounds2[1], actor.bounds2[3]);
						}
					}
			}
			break;

		case 39: // '\''
			int i3 = Game.getAngle(k, l);
			// Push direction comes from (k, l), stored in stats[9] and stats[10] only for pushable
			// actors. The stats[6] damage applies either way.
			if(actor.isPushable())
			{
				actor.stats[9] = Game.fromFixed(Game.sinTable(i3) << 1);
				actor.stats[10] = Game.fromFixed(Game.mirrorAngle(i3) << 1);
			}
			actor.stats[6] -= i;
			if(actor.isPushable())
			{
				k1 = Game.getRandom(actor.bounds3[0], actor.bounds3[2]);
				l1 = Game.getRandom(actor.bounds3[1], actor.bounds3[3]);
				j1 |= 4;
			}
			break;

		case 4: // '\004'
			if(j == 2 && actor.isSpecialTerrain())
				actor.spawnChild();
			break;

		case 0: // '\0'
			if(j == 13 && Game.player.isPoweredUp())
			{
				// Lowers the player's target stats[2] by 512 per hit, never below 0x800 (2048).
				Game.player.target.stats[2] -= 512;
				if(Game.player.target.stats[2] < 0x800)
					Game.player.target.stats[2] = 0x800;
				
			}
			Game.player.takeHit(this, i, j);
			break;
		}
		// Bit 1 of j1 gates any spawn. Bits 2 and 4 only pick the spawn kind. If both are set, the
		// kind-24 actor is created last and is the only one passed to clearStunnedFlag.
		if((j1 & 1) != 0)
		{
			Actor actor2 = null;
			if((j1 & 2) != 0)
			{
				actor2 = Game.spawnActor(k1, l1, 7, 23);
			}
			if((j1 & 4) != 0)
			{
				actor2 = Game.spawnActor(k1, l1, 7, 24);
			}
			if(actor2 != null)
				actor2.clearStunnedFlag();
		}
	}
}
