package com.solsatra.android.GAND.GloftGRFS.display;

class Actor
{

	public	static	GridNode[]		effectQueue =			new GridNode[ 1000 ];
	public  static  int 			objectCount =			0;

	static 	  	  	int 			cameraOffset[];
	static		  	int 			frameCounter;
    public static int cooldownTimer;
    
				  	int[]			bounds = 				new int[ 4 ];
				 	int[]			counters =				new int[ 13 ];

	     		 	int 			uid;
				 	int 			posX;
					int				posY;
				 	int 			screenX;
				 	int 			screenY;
	  	 	 	 	int 			accumSpeedX;
					int 			velX;
					int 			velY;
				 	int 			depth;
					int 			type;
				 	Sprite2			animation;
		
				 	Actor			attached;
				 	Actor			target;

				 	MenuNavigator 	animator;
	public  		GridNode		nextNode;
			 		GridNode		actionNode;
				 	TrackPlayer		animator2;
				 	Sprite2 		auxSpriteC;
	
	private  static short[] shortBuffer = new short[ 500 ];
	private  static int[]	  intBuffer =	new int[ 4 ];    
    
			Actor 			partner;
		 	Actor 			owner;

			int[]			stats;
			int[]			bounds2;
			int[]			bounds3;
	
	int state;
	int lastIndex = -1;
	
	
	private boolean active =	true;
	private Actor owner2;
	
	private static int[][] frameTable;


	// Runs the trigger behaviour selected by stats[ 2 ]
	private void updateByState()
	{
		switch (stats[ 2 ])
		{
			case 1:
			{
				if ( !game.rectsIntersect( game.player.bounds2, bounds ) )
				{
					break;
				}
				// stats[9] is the delay before a burst, stats[10] the frame spacing within it (a
				// modulus, so it must be nonzero) and stats[3] the shots left in the burst.
				if ( --stats[ 9 ] <= 0 && game.frameNumber % stats[ 10 ] == 0 )
				{
					// Spawns within 40 pixels of the player on each axis.
					Actor player = game.createEffect( game.player.posX + game.toFixed( game.randomInRange( -40, 40 ) ), game.player.posY + game.toFixed( game.randomInRange( -40, 40 ) ), 7,	  1 );
					player.clearStunned();
					if ( --stats[ 3 ] <= 0 )
					{
						// Reload the delay from stats[8] and pick a new burst size in 1..stats[4].
						stats[ 9 ] = stats[ 8 ];
						stats[ 3 ] = game.randomInRange( 1, stats[ 4 ] );
					}
				}
				break;
			}
			case 2:
            {
                    if ( game.player.target == null && ( game.pointInRect( game.player.posX,    game.player.posY,    bounds3 )    || game.pointInRect( game.player.posX, game.player.posY, bounds2 ) ) ) {
                            game.player.target = this;
                            int dx =    bounds[2]     - bounds[0];
                            int dy =      bounds[3] - bounds[1];
                            if ( stats[3] == 0 )
                            {
                                    stats[ 5 ] =    game.angleOf (dx, dy);
                            }
                            else
                            {
                                    dy =   bounds[1]      - bounds[3]         ;
                                    stats[5]     =     game.angleOf (dx, dy);
                            }
                            // Shifting by 8 drops the fraction, so these are whole pixels.
                            int absDx =            game.absInt (dx >> 8);
                            int absDy =       game.absInt (dy >> 8);
                            // Place the player on the slope line
                            if (stats[3] == 1)
                            {
                                    // Interpolates along the slope: absDy is in pixels and the x
                                    // offset in fixed point, so the result is fixed point. With a
                                    // 100 x 50 px rect and the player 40 px in, the offset is 50 *
                                    // (40 << 8) / 100 = 5120, i.e. 20 px.
                                    game.player.posY = bounds[3] - ( absDy * (game.player.posX - bounds[0]) / absDx);
                            }
                            else
                            {
                                    game.player.posY = bounds[1] + ( absDy * (game.player.posX - bounds[0]) / absDx);
                            }

                            // 20 means leave the player's depth as is; 20 is also the depth
                            // restored on exit.
                            if (stats[14] != 20)
                            {
                                game.player.setDepth(stats[14]);
                            }

                            break;
                    } 
                    // Releases the player only if this trigger holds them and they have left
                    // bounds.
                    if (game.player.target != this || game.pointInRect( game.player.posX,    game.player.posY,    bounds ) )
                            break;

                    game.player.target = null;
                    game.player.setDepth(20);
                    break;
            } //end case 2
			case 3:
			{
				if ( !game.rectsIntersect( game.player.bounds2, bounds ) )
				{
					break;
				}
				if ( stats[ 3 ] == 1 )
				{
					game.setVolumeLevel( stats[ 6 ] );
					game.setFrameWait( stats[ 8 ] );
				}
				else
				{
					game.clearActors();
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
						game.endScene();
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
				if ( !game.rectsIntersect( game.player.bounds, bounds ) )
				{
					break;
				}
				game.player.active = true;
				// Sets bit stats[10] in both key masks, so stats[10] must be 0..31.
				game.heldKeys |= 1 << stats[ 10 ];
				game.lastFrame |= 1 << stats[ 10 ];
				markRemoved();
				break;
			}
			case 9:
			{
				if ( !game.rectsIntersect( game.player.bounds2, bounds ) )
				{
					break;
				}
				Actor player = game.getObject( stats[ 15 ] );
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
				if ( game.rectsIntersect( game.player.bounds2, bounds ) )
				{
					// A non-negative stats[15] targets one object by id; a negative one applies to
					// every matching unit.
					if ( stats[ 15 ] >= 0 )
					{
						Actor object = game.getObject( stats[ 15 ] );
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
				if ( game.rectsIntersect( bounds, game.player.bounds ) )
				{
					if ( stats[ 15 ] >= 0 )
					{
						object = game.getObject( stats[ 15 ] );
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
				if ( game.rectsIntersect( game.player.bounds2, bounds ) )
				{
					if ( stats[ 15 ] >= 0 )
					{
						Actor object = game.getObject( stats[ 15 ] );
						if ( object != null )
						{
							object.enterRetreat();
						}
					}
					else
					{
						for ( int i = 0; i < game.cursor; i++ )
						{
							Actor object = game.frontList[ i ];
							// Only living type 27 units without ability 64 retreat.
							if ( !hasMismatchedFlag( game.player, object ) && object.type == 27 && !isDead( object ) && !object.hasAbility( 64 ) )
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
				if ( game.rectsIntersect( bounds, game.player.bounds2 ) )
				{
					applyEvent( game.player, 40, 0, 0, 0, -1 );
					if ( game.player.health <= 0 )
					{
						// Keeps the player alive through the event: health at or below zero
						// becomes 16.
						game.player.health = 16;
					}
					game.startScene( 8, 85, 90, 0, 0, 854, 480 );
				}
				break;
			}
			case 15:
			{
				if ( !game.rectsIntersect( game.player.bounds2, bounds ) )
				{
					break;
				}
				Actor object = game.getObject( stats[ 15 ] );
				Actor object2 = game.getObject( stats[ 16 ] );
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
				if ( game.rectsIntersect( bounds, game.player.bounds ) )
				{
					game.bgSprite = this;
				}
				break;
			}
			case 17:
			{
				// Fires only after a case 16 trigger whose stats[15] equals this uid has become
				// game.bgSprite.
				if ( game.bgSprite == null || game.bgSprite.stats[ 15 ] != uid )
				{
					break;
				}
				int targetBottom = game.bgSprite.bounds[ 3 ];
				int bottom = bounds[ 3 ];
				// Proceeds only while the camera's bottom edge (camY + 480) is at or above this
				// trigger's bottom, in pixels.
				if ( !game.rectsIntersect( bounds, game.player.bounds ) || game.camY + 480 > ( bottom >> 8 ) )
				{
					break;
				}
				// Move camera, player and the affected objects to the linked area
				game.camY += 480 - ( ( game.player.velY + bottom ) >> 8 ) + ( targetBottom >> 8 ) - 480;
				game.camTargetY += 480 - ( ( game.player.velY + bottom ) >> 8 ) + ( targetBottom >> 8 ) - 480;
				// Player and listed objects shift by the same fixed-point delta, so their offsets
				// to each other and to the camera stay put.
				game.player.posY += targetBottom - bottom;
				for ( int j = 0; j < game.objectCount; j++ )
				{
					Actor object = game.objectList[ j ];
					if ( object != null && object.type == 39 && game.isInRange( object.posY, targetBottom, bottom ) )
					{
						object.setModeB( 0 );
					}
				}
				for ( int j = 0; j < game.backCount; j++ )
				{
					Actor object = game.allObjects[ j ];
					if ( object != null && ( ( object.type == 4 && game.codeTable[ object.stats[ 0 ] ] == 2 ) || object.type == 6 || object.type == 7 || object.type == 2 || ( object.type == 7 && object.stats[ 0 ] == 53 ) || object.type == 27 || ( object.type == 5 && ( object.stats[ 0 ] == 1 ? 1 : 0 ) != 0 ) || object.type == 26 ) )
					{
						object.posY += -bottom + targetBottom;
						if ( object.type == 7 && object.stats[ 0 ] == 53 )
						{
							object.setState3( 3 );
						}
					}
				}
				game.updateCamera();
				
				break;
			}
			case 19:
			{
				if ( game.player.state != 26 && game.rectsIntersect( bounds, game.player.bounds ) )
				{
					game.player.checkAlignment( 26 );
				}
				break;
			}
			case 21:
			{
				if ( game.pointInRect( game.player.posX, game.player.posY, bounds ) )
				{
					game.player.flipX = stats[ 3 ] == 1;
				}
				break;
			}
			case 22:
			{
				if ( game.pointInRect( game.player.posX, game.player.posY, bounds ) )
				{
					game.player.frozen = !game.player.frozen;
					// Removed after toggling, so the toggle happens once.
					markRemoved();
				}
				break;
			}
			case 23:
			{
				if ( game.pointInRect( game.player.posX, game.player.posY, bounds ) )
				{
					game.player.flipY = stats[ 3 ] == 1;
				}
				break;
			}
			case 24:
			{
				if ( !game.pointInRect( game.player.posX, game.player.posY, bounds ) )
				{
					break;
				}
				game.getObject( stats[ 15 ] ).stats[5] = stats[ 8 ];
				markRemoved();
				break;
			}
			case 25:
			{
				if ( game.pointInRect( game.player.posX, game.player.posY, bounds ) )
				{
					if ( !game.player.hasAbility( 1024 ) && ( game.player.state == 2 || game.player.state == 12 ) )
					{
						if ( target == null )
						{
							for ( int i = 0; i < game.backCount; i++ )
							{
								Actor candidate = game.allObjects[ i ];
								// The first matching candidate wins and stays cached in target.
								if ( candidate.type == 4 && game.pointInRect( candidate.posX, candidate.posY, bounds ) )
								{
									boolean matches;
									if ( game.codeTable[ candidate.stats[ 0 ] ] == 50 )
									{
										int anim = candidate.getAnimId();
										matches = anim == 52 || anim == 54;
									}
									else if ( game.codeTable[ candidate.stats[ 0 ] ] == 58 )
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
							partner = game.getObject( stats[ 16 ] );
						}
						// The waypoint is looked up once and then cached in nextNode.
						if ( nextNode == null )
						{
							nextNode = findWayPoint( stats[ 15 ] );
						}
						if ( checkSpace( 144, nextNode.fixedX, nextNode.fixedY ) )
						{
							game.inputLocked = true;
							updateRiderFlags();
						}
						if ( game.isKeyPressed( 16416 ) )
						{
							if ( partner != null )
							{
								partner.resume();
							}
							game.player.focus = null;
							for ( int i = 0; i < game.backCount; i++ )
							{
								Actor candidate = game.allObjects[ i ];
								if ( candidate.type == 27 && candidate.hasAbility( 1024 ) && candidate.canBeSelected() && game.pointInRect( candidate.posX, candidate.posY, bounds ) )
								{
									game.player.focus = candidate;
								}
							}
							game.player.checkAlignment( 66 );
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
							game.setTile( idx, j, tile );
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
					game.endScene();
					markRemoved();
				}
				break;
			}
			case 28:
			{
				if ( game.pointInRect( game.player.posX, game.player.posY, bounds ) )
				{
					game.applyEffect( stats[ 6 ], stats[ 7 ], stats[ 9 ] );
					markRemoved();
				}
				break;
			}
			case 29:
			{
				// Cleared every frame so riding.target points here only while the player is
				// inside.
				if ( game.player.riding != null )
				{
					game.player.riding.target = null;
				}
				if ( game.pointInRect( game.player.posX, game.player.posY, bounds ) )
				{
					if ( game.player.isRiding() )
					{
						game.player.riding.target = this;
						if ( nextNode == null )
						{
							nextNode = findWayPoint( stats[ 15 ] );
						}
						if ( checkSpace( 144, nextNode.fixedX, nextNode.fixedY ) )
						{
							game.inputLocked = true;
							updateRiderFlags();
						}
						if ( game.isKeyPressed( 1 << stats[ 10 ] ) )
						{
							game.getObject( stats[ 16 ] ).resume();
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
				if ( game.getCurrentLevel() == 6 || game.getCurrentLevel() == 7 )
				{
					if ( game.getCurrentLevel() == 6 )
					{
						
						if ( game.transitionAlpha == 255 )
						{
							game.hideHud();
						}
						if ( game.transitionAlpha == 0 )
						{
							game.player.checkAlignment( 19 );
							markRemoved();
						}
					}
				}
				else
				{
					game.player.clearVelocity();
					game.nextFrame();
					if ( game.transitionMode == 0 )
					{
						game.resetLevel();
						break;
					}
					if ( game.transitionMode  == 1 && game.transitionAlpha == 255 )
					{
						if ( game.active != null )
						{
							game.active = null;
							game.applyCamLimits( game.camLimits );
						}
						
						game.setState2( 6 );
						// Centres the viewport on this trigger: 427 and 240 are half of 854 x 480.
						game.setViewport( ( posX >> 8) - 427, ( (  posY >> 8 ) - 240 ) );
						game.player.dragX = game.stateCode + 427;
						game.player.dragY = game.camTargetY + 240;
							game.playSoundEffect( 35 );
					}
				}
				break;
			}
			case 31:
			{
				if ( game.pointInRect( game.player.posX, game.player.posY, bounds ) )
				{
					if ( stats[ 3 ] == 1 )
					{
						if ( !game.player.updateWander() && game.player.state != 78 )
						{
							game.player.checkAlignment( 6 );
						}
					}
					else if ( game.player.updateWander() && game.player.state != 78)
					{	
							game.player.checkAlignment( 2 );
					}				
				}
				break;
			}
			case 32:
			{
				if ( game.pointInRect( game.player.posX, game.player.posY, bounds ) )
				{
					if ( stats[ 3 ] == 1 )
					{
						if ( !game.player.hasAbility( 512 ) )
						{
							game.player.addFlags( 512 );
							game.player.setDepth( 70 );
						}
					}
					else if ( game.player.hasAbility( 512 ) )
					{
						game.player.clearFlags( 512 );
						game.player.setDepth( 20 );
					}
				}
				break;
			}
			case 33:
			{
				for ( int i = 0; i < game.cursor; i++ )
				{
					Actor object = game.frontList[ i ];
					if ( object == null )
					{
						continue;
					}
					if ( object.type == 0 && !object.isBelowGround() && game.pointInRect( object.posX, object.posY, bounds ) )
					{
						( ( Player ) object ).adjustOffset( -( stats[ 6 ] << 8 ) / 40 );
						game.playSoundEffect( 40 );
					}
					else if ( object.type == 27 && !isDead( object ) && object.isSpecialTwo() && !object.isBelowGround() && game.pointInRect( object.posX, object.posY, bounds ) )
					{
						object.accumSpeedX = -1;
						object.stats[ 36 ] = ( stats[ 6 ] << 8 ) / -40;
						object.setState( 54 );
						game.playSoundEffect( 40 );
					}
				}
				break;
			}
			case 34:
			{
				if ( owner == null )
				{
					owner = game.getObject( stats[ 16 ] );
				}
				if ( partner == null )
				{
					partner = game.getObject( stats[ 15 ] );
				}
				if ( game.pointInRect( game.player.posX, game.player.posY, bounds ) )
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
					game.playSoundEffect( 40 );
				}
				actionNode.startIndex = stats[ 9 ];
				markRemoved();
				break;
			}
			case 36:
			{
				if ( game.pointInRect( game.player.posX, game.player.posY, bounds ) )
				{
					if ( owner == null )
					{
						owner = game.getObject( stats[ 16 ] );
					}
					if ( target == null )
					{
						target = game.getObject( stats[ 15 ] );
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
				if ( game.rectsIntersect( bounds, game.player.bounds ) && game.camY + 480 <= bottom >> 8)
				{
					game.player.posY += -bottom + newY;
					game.player.target.posY = game.player.posY;
					game.camY = top >> 8;
					game.camTargetY = game.camY;
					game.updateCamera();
					markRemoved();
				}
				break;
			}
			case 38:
			{
				// Counts down by elapsed frames; it fires only once stats[9] drops below zero, so
				// zero waits one more update.
				stats[ 9 ] -= game.frameDelta;
				if ( stats[ 9 ] < 0 )
				{
					game.forceEffect = true;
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
				if ( isHostile( this, game.player ) && game.player.state != 63 && game.pointInRect( game.player.posX, game.player.posY, bounds ) )
				{
					// Before it is touched, stats[5] is a waypoint id; a negative value clears the
					// viewport.
					if ( stats[ 5 ] >= 0 )
					{
						game.viewport = findWayPoint( stats[ 5 ] );
					}
					else
					{
						game.viewport = null;
					}
					game.saveState();
					setAnimState( 58, -1 );
					// stats[5] is reused from here on as the countdown read by case 58.
					stats[ 5 ] = Config.messageFrames;
					if ( game.isSaveAvailable() )
					{
						setDepth( 100 );
						addFlags( 12 );
					}
					game.playSoundEffect( 10 );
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
				if ( isHostile( this, game.player ) && ( game.rectsIntersect( bounds3, game.player.bounds2 ) || ( stats[ 0 ] == 0 && ( game.player.state == 10 || game.player.state == 9 ) && game.rectsIntersect( bounds3, game.player.bounds3 ) ) ) )
				{
					game.playSoundEffect( 29 );
					switch ( stats[ 0 ] )
					{
						case 0:
						{
							game.counterArray[ 4 ]++;
							Actor title = game.createLabel( 278, " " + game.counterArray[ 4 ] + " / " + game.scrollX );
							title.clearStunned();
							title.addFlags( 2048 );
							break;
						}
						case 2:
						{
							game.player.stats[ 2 ] = game.player.stats[ 1 ];
							break;
						}
						case 4:
						{
							// Adds 50, capped at 200.
							game.player.stats[ 1 ] += 50;
							if ( game.player.stats[ 1 ] > 200 )
							{
								game.player.stats[ 1 ] = 200;
							}
							break;
						}
						case 5:
						{
							game.player.stats[ 8 ] += 50;
							// Capped at the maximum held in stats[7].
							if ( game.player.stats[ 8 ] > game.player.stats[ 7 ] )
							{
								game.player.stats[ 8 ] = game.player.stats[ 7 ];
							}
							break;
						}
						case 6:
						{
							game.player.stats[ 7 ] = 200;
							break;
						}
						case 14:
						{
							game.player.stats[ 14 ] = 3;
							break;
						}
						case 15:
						{
							game.player.stats[ 15 ] = 2;
							break;
						}
						case 16:
						{
							game.player.stats[ 3 ] = game.player.stats[ 1 ] / 2;
							game.player.stats[ 4 ] = game.player.stats[ 3 ];
							break;
						}
					}
					setAnimState( 9, 1 );
					// State 1 keeps the pickup on the player until its animation ends.
					state = 1;
					posX = game.player.posX;
					// One fixed-point unit below the player, at the player's depth.
					posY = game.player.posY + 1;
					setDepth( game.player.depth );
				}
				break;
			}
			case 1:
			{
				// Follow the player until the pickup animation ends
				if ( animation.isDone() )
				{
					markRemoved();
					break;
				}
				posX = game.player.posX;
				posY = game.player.posY + 1;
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
	
}
