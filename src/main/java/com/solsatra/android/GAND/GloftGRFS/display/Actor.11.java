package com.solsatra.android.GAND.GloftGRFS.display;

class Actor
{
	private static int counter;
	private static int[][] frameTable;
	private static short[] shortBuffer = new short[500];
	private static int[] intBuffer = new int[4];
	static int[] cameraOffset;

	int type;

	/**
	 * X-coordinate of Entity position in world (should be divide by 256)
	 */
	int posX;

	/**
	 * Y-coordinate of Entity position in world (should be divide by 256)
	 */
	int posY;
	
	int velX;

	int velY;

	int flags;

	/**
	 * Entity stats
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

	/**
	 * render depth of entity
	 */
	int depth;

	/**
	 * entity representation
	 */
	Sprite2 animation;
	
	Sprite2 auxSprite;

	Actor target;

	Actor owner;

	public GridNode actionNode;

	int accumSpeedX;

	int state;

	private boolean active = true;
	
	private Actor owner2;

	Animator animator2;

	private String cachedText = null;
	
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
				if(victim.type == 27 && !victim.isActivated() && state != 0 && state != 3)
				{
					this.changeState(3);
				}
				else if(victim.type == 27 && victim.isActivated() && state == 3)
				{
					this.changeState(1);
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
						victim.getCollisionRect();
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

				if( player.isHurt() || player.isStunned() || player.isFalling() )
				{
					this.changeState(-1);
					this.setFlags(16);
					return;
				}

				// summonProgress / 3 picks the charge frame. Animation ids run from 21 upward, and
				// case 1 moves to state 2 once this reaches 11, i.e. at progress 33 or more.
				direction = player.summonProgress / 3;
				if (player.boosting)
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
						if((victim.type == 27 && victim.isActivated())
							|| (victim.type == 19 && !isTimerRunning ()))
						{
							this.changeState(1);
							
						}
						else
						{
							this.changeState(3);
							
						}
						resetPosition();
						
						break;
						
					}
				case 1:
					{
						if(direction >= 11)
						{
							this.animation.setAnim(32, 1);
							changeState(2);
							break;
						}
						else
						{
							this.animation.setAnim(direction+21, 1);

							// Progress grows every frame while the victim has not moved since the
							// last update (positions saved at the end of this method), otherwise
							// only every other frame.
							if((stats[1] - victim.posX == 0 && stats[2] - victim.posY == 0) || GameScreen.frameNumber%2 == 0)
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
						if(this.animation.isAnimDone())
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
					else if(player.isFlying())
					{
						this.animation.setAnim(34, -1);
						this.velY = 1536;
						this.velX = 1536;
					}
					else if(player.isGuarding())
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

					this.posX = player.posX + GameScreen.fromFixed(GameScreen.sinTable(angle) * radius);
					this.posY = player.posY + GameScreen.fromFixed(GameScreen.mirrorAngle(angle) * radius);
					this.changeState(5);
					
					move();
					
					break;
				}
	
				case 5:
				{
					final int radius = (int)(50 << 10);
					int spr;
					
					if ( player.isAimMode() )
					{
						setState3( 0 );
	
						// A held key moves every frame; a pointer press only moves on every third
						// frame.
						if(GameScreen.isKeyPressed(4112) || (GameScreen.onPointerPressed(4112) && GameScreen.frameCount%3 == 0))
						{
							GameScreen.player.aimAngle -= ScreenInfo.aimStep;
	
						}
						else if(GameScreen.isKeyPressed(8256) || (GameScreen.onPointerPressed(8256) && GameScreen.frameCount%3 == 0))
						{
							GameScreen.player.aimAngle += ScreenInfo.aimStep;
	
						}
						else if(GameScreen.isKeyPressed(128) || (GameScreen.onPointerPressed(128) && GameScreen.frameCount%3 == 0))
						{
							GameScreen.player.aimAngle -= ScreenInfo.aimStep;
	
						}
						else if(GameScreen.isKeyPressed(512) || (GameScreen.onPointerPressed(512) && GameScreen.frameCount%3 == 0))
						{
							GameScreen.player.aimAngle += ScreenInfo.aimStep;
	
						}
						else if(GameScreen.isKeyPressed(1028) || (GameScreen.onPointerPressed(1028) && GameScreen.frameCount%3 == 0))
						{
							// These keys pull the angle one aimStep per frame toward a fixed
							// heading rather than jumping to it.
							if(GameScreen.player.aimAngle > AngleConstants.angle270)
							{
								GameScreen.player.aimAngle -= ScreenInfo.aimStep;
							}
							else if(GameScreen.player.aimAngle < AngleConstants.angle270)
							{
								GameScreen.player.aimAngle += ScreenInfo.aimStep;
							}
						}
						else if(GameScreen.isKeyPressed(2) || (GameScreen.onPointerPressed(2) && GameScreen.frameCount%3 == 0))
						{
							if(GameScreen.player.aimAngle > AngleConstants.angle225)
							{
								GameScreen.player.aimAngle -= ScreenInfo.aimStep;
							}
							else if(GameScreen.player.aimAngle < AngleConstants.angle225)
							{
								GameScreen.player.aimAngle += ScreenInfo.aimStep;
							}
						}
						else if(GameScreen.isKeyPressed(8) || (GameScreen.onPointerPressed(8) && GameScreen.frameCount%3 == 0))
						{
							if(GameScreen.player.aimAngle > AngleConstants.angle315)
							{
								GameScreen.player.aimAngle -= ScreenInfo.aimStep;
							}
							else if(GameScreen.player.aimAngle < AngleConstants.angle315)
							{
								GameScreen.player.aimAngle += ScreenInfo.aimStep;
							}
						}
						
						// The clamp runs after the key step, so the frame index below is always
						// computed from an angle inside aimMin..aimMax.
						if ( GameScreen.player.aimAngle < ScreenInfo.aimMin )
							GameScreen.player.aimAngle = ScreenInfo.aimMin;
						
						if ( GameScreen.player.aimAngle > ScreenInfo.aimMax )
							GameScreen.player.aimAngle = ScreenInfo.aimMax;
						
						// Adding half a step rounds aimAngle to the nearest step index. Indices
						// 8..11 map to frames 47..44 facing one way; the rest map from 43 upward,
						// where index 12 gives 43, facing the other way.
						if ( ( ( GameScreen.player.aimAngle + (ScreenInfo.aimStep/2) ) / ScreenInfo.aimStep) >= 8 &&
							  ( ( GameScreen.player.aimAngle + (ScreenInfo.aimStep/2) ) / ScreenInfo.aimStep) < 12 )
						{
							
							spr = 55 - ( ( GameScreen.player.aimAngle + (ScreenInfo.aimStep/2) ) / ScreenInfo.aimStep);
							setFacing( true );
							
						}
						else
						{
							spr = 43 + ( ( GameScreen.player.aimAngle + (ScreenInfo.aimStep/2) ) / ScreenInfo.aimStep) - 12;
							setFacing( false );
							
						}
						
						this.setAnimState(spr, -1);
							
						this.posX = player.posX + (GameScreen.fromFixed(GameScreen.sinTable(GameScreen.player.aimAngle) * radius));
						this.posY = player.posY + (GameScreen.fromFixed(GameScreen.mirrorAngle(GameScreen.player.aimAngle) * radius));
						
					}
					else if ( player.isGuarding() )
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
					this.posX = GameScreen.getDistance( this.posX, GameScreen.blockedIds[0], GameScreen.blockedIds[2] );
					this.posY = GameScreen.getDistance( this.posY, GameScreen.blockedIds[1], GameScreen.blockedIds[3] );
					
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
						
						this.posX = victim.getSum(0);
						
						this.posY = victim.getMin(0);
						int dist = GameScreen.getDistance4(player.posX, player.posY, victim.posX, victim.posY);
						if (dist > 320)
							dist = 320;
						if (dist < 120)
							dist = 0;
						
						// dist is clamped to 320 and anything under 120 counts as 0. So distFactor
						// runs from (0+110)*40/100 = 44 up to (90+110)*40/100 = 80; dist 200 gives
						// (56+110)*40/100 = 66.
						int distFactor = ( dist * 90 / 320 + 110 ) * 40 / 100;

						int extra = GameScreen.fromFixed(GameScreen.mirrorAngle(stats[3]*AngleConstants.angleCycle/1500)*distFactor);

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
			setFlags(0x10);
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
		cameraOffset = GameScreen.player.getCollisionRect();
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

	private void updateState7()
	{
		this.clearRiderFlags();
		
		switch (this.state)
		{
			case 0:

				setState3( 0 );
				
				if (GameScreen.isPointInRect(GameScreen.player.posX, GameScreen.player.posY, this.bounds3))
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
							GameScreen.player.setAction( 0x4b );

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
					
					GameScreen.player.setAction( 0x4c );

					GameScreen.player.mount = null;
				}
				// Also refreshes the static cameraOffset read by other actors.
				this.centerOnPlayer();
				break;
			case 2:
				if (this.animation.isAnimDone())
				{
					this.setStance(1);
				}
				this.centerOnPlayer();
				break;
			case 3:
				if (this.animation.isAnimDone())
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

				if (this.animation.isAnimDone())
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
				if (GameScreen.getCoordX(tx, ty) == 2)
				{
					currentResult = -1;
				}
				else if (currentResult == 0 && GameScreen.getCoordX(tx, ty) != 12)
				{
					currentResult = -1;
				}
				else if (currentResult == 1 && GameScreen.getCoordX(tx, ty) == 12)
				{
					currentResult = 0;
				}			
				else if (currentResult == 2 && GameScreen.getCoordX(tx, ty) == 12)
				{
					currentResult = -1;
				}
				break;

			
			case 1:
				boolean flag = GameScreen.getCoordX(tx, ty) == 2;

				if (!hasAbility(0x200))
				{
					if (!flag && GameScreen.getCoordX(tx, ty) != 12)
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
				flag = flag ? flag : isFlyingType(GameScreen.getCoordX(tx, ty)) && accumSpeedX < 30 << 8; 

				if (flag)
				{
					this.stats[13] = GameScreen.getCoordX(tx, ty);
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

	private void handleEvent(javax.microedition.b.y event)
	{
		this.render(event);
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
			animation.paint();
		}

		if(height > 0)
		{
			// The first frame's info picks which frame pair is used; bi + 1 is drawn at the
			// opposite corner.
			int bi = animation.getSprite().getFrameInfo(animation.getFrame(), 0) == 0 ? 0xd3 : 0xd1;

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
					s.paintFrame(GameScreen.font, 0x9d, x0 * w + x, y0 * h + y, 0);
				}
			}

			// Clip is reset to the full 854×480 area before the corner frames, which lie on the
			// clip edge.
			GameScreen.setClip(0, 0, 854, 480);

			GameScreen.sprites2[0x2e].paintFrame(GameScreen.font, bi, x, y, 0);
			GameScreen.sprites2[0x2e].paintFrame(GameScreen.font, bi + 1, x + width + 45, y + height, 0);

		}
	}

}
