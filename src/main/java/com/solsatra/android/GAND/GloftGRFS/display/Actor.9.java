package com.solsatra.android.GAND.GloftGRFS.display;

class Actor {

	static int[] cameraOffset;
	private static boolean clearPending;
	public static GridNode[] effectQueue = new GridNode[1000];
	public static int objectCount = 0;
	private static short[] shortBuffer = new short[500];
	private static int[] intBuffer = new int[4];

	int uid;
	Actor target;
	Actor partner;
	Actor owner;
	GridNode nextNode;
	public GridNode actionNode;

	int type;
	int posX, posY;
	int accumSpeedX;
	int velX, velY;
	int screenX, screenY;
	int bitFlags;
	int[] stats;
	int[] bounds2;
	int[] bounds3;
	int[] cache;
	int depth;
	Animator animation, attackMotion, auxAnim, auxAnim2;
	int state;
	int phase;
	private Actor owner2;
	int[] boundsRect = new int[4];
	int lastIndex = -1;
	private boolean active = true;

	private void updateState5() {
		if (!this.isHidden2()) {
			if (!this.updateEffect()) {
				// findTarget runs twice in one frame when both conditions hold.
				if (this.owner2 == null || this.owner2.type != 27) {
					this.findTarget();
				}

				if (this.isStunned2()) {
					this.findTarget();
				}

				this.clearRiderFlags();
				if (this.stats[1] <= 0) {
					if (!this.isRanged()) {
						if (this.isSpecialTwo()) {
							this.setState(55);
						} else {
							this.setState(44);
						}
					}

					if (Game.isTurnActive()
							&& this.isFacing(Game.player, this)
							&& this.state == 50) {
						this.setState3(0);
						Game.player.setState3(1);
						if (Game.rectsIntersect(Game.player.bounds2, this.bounds3)) {
							this.setState(41);
						}
					}
				} else {
					if (this.isMovingSafely()) {
						if (Game.isTurnActive()
								&& this.isFacing(Game.player, this)
								&& !this.isSpecialOne()
								&& !this.isSpecialTwo()
								&& !this.isSpecialState2() && !this.isRanged()) {
							this.setState3(0);
							Game.player.setState3(1);
							if (Game.rectsIntersect(Game.player.bounds2, this.bounds3)) {
								this.setState(41);
							}
						} else if (this.processNextAgent() && this.stats[1] <= 0 && !this.isRanged()) {
							if (this.turnAtObstacle()) {
								this.setState(45);
							} else {
								this.setState(44);
							}
						}
					}

					if (!this.isRanged() && this.isStunned2()
							&& (this.isStageIdle() || this.isStageWalk() || this.isStageDown() || this.isStageFlee())
							&& this.state != 19) {
						// Start index 12 makes the actor turn toward the waypoint in state 19
						// until getCost returns 1, after which the path index is cleared.
						GridNode waypoint = Actor.findWayPoint(this.stats[20]);
						if (waypoint != null && waypoint.startIndex == 12) {
							this.actionNode = waypoint;
							if (this.actionNode != null) {
								this.actionNode.computeFScore();
							}

							this.setState(19);
						}
					}

					if (!this.isRanged() && this.isStunned2()
							&& (this.isStageIdle() || this.isStageWalk() || this.isStageDown() || this.isStageFlee())
							&& !this.isSpecialState() && this.state != 20) {
						GridNode waypoint = Actor.findWayPoint(this.stats[20]);
						// Start index 0 sends the actor to the waypoint in state 20, which falls
						// back to 1 as soon as the waypoint's start index differs.
						if (waypoint != null && waypoint.startIndex == 0) {
							this.setState(20);
						}
					}

					boolean leaveWaypoint = false;
					if (this.isSpecialState() && !this.canAct(this.updateCurrentTile())) {
						// Setting stats[20] to -1 drops the current path before returning to state
						// 1.
						this.stats[20] = -1;
						this.setState(1);
					} else if (this.isSpecialState() && this.isStunned2()) {
						int tile = this.updateCurrentTile();
						int angle = Game.approxDistance(Game.player.posX - this.posX, Game.player.posY - this.posY);
						// the tile kind decides which half of the compass the player has to be in
						leaveWaypoint = this.isSwimmerType(tile) && angle >= Angles.quarter && angle <= Angles.threeQuarters
								|| this.isSpecialKind(tile) && (angle >= Angles.start && angle <= Angles.quarter
										|| angle >= Angles.threeQuarters && angle < Angles.full)
								|| this.isGroundType(tile) && angle >= Angles.half && angle <= Angles.full
								|| this.isWalkerType(tile) && angle >= Angles.start && angle <= Angles.half;
					}

					if (leaveWaypoint) {
						this.stats[20] = -1;
						this.setState(1);
					}
				}

				if (!this.isTimerRunning() && this.isStunned2()
						&& !this.isTier6() && !this.isTier8()) {
					this.setMusicState(0);
				}

				switch (this.state) {
				case 0: {
					if (!this.isStageStunned()) {
						this.loadSprite();
					}

					// Slots 33 and 34 are reset to -1 on every pass through state 0.
					for (int slot = 33; slot <= 34; ++slot) {
						this.stats[slot] = -1;
					}

					this.updateMode();
					if (!this.isTimerRunning() && !Game.isTurnActive()) {
						this.setMusicState(0);
					} else {
						this.setMusicState(1);
					}

					if (this.isSpecialOne()) {
						this.partner = Game.getObject(this.stats[18]);
						this.partner.posX = this.posX;
						this.partner.posY = this.posY;
						this.partner.state = 1;
						this.partner.owner = this;
						((Actor) this.partner).owner2 = this.owner2;
						this.setState(27);
						if (Game.isTurnActive()) {
							this.partner.setAnimState(18, -1);
							this.partner.attackMotion = new Animator(this.partner.getCurrentSprite(), this.partner.posX, this.partner.posY);
							if (this.partner.stats[1] == 1) {
								this.partner.attackMotion.play(16, -1);
							} else {
								this.partner.attackMotion.play(14, -1);
							}

							// Without a waypoint for stats[20], the partner gets the same setup as
							// outside a turn (animation state 20 and motion 11), plus stats[3] =
							// 1.
							this.actionNode = Actor.findWayPoint(this.stats[20]);
							if (this.actionNode != null) {
								this.actionNode.computeFScore();
							} else {
								this.partner.stats[3] = 1;
								this.partner.setAnimState(20, -1);
								this.partner.attackMotion.play(11, -1);
							}

							Game.playSoundEffect(40);
						} else {
							this.partner.setAnimState(20, -1);
							this.partner.attackMotion = new Animator(this.partner.getCurrentSprite(), this.partner.posX, this.partner.posY);
							this.partner.attackMotion.play(11, -1);
						}
					} else if (this.isSpecialTwo()) {
						this.target = Game.getObject(this.stats[18]);
						this.target.posX = this.posX;
						this.target.posY = this.posY;
						this.target.owner = this;
						// The carried target sits one depth step behind this actor and in mode 1.
						// State 55 releases it one step in front, in mode 3.
						this.target.setDepth(this.depth - 1);
						this.setState(51);
						this.target.setMode(1);
						Game.playSoundEffect(40);
					} else {
						GridNode waypoint = Actor.findWayPoint(this.stats[20]);
						if (waypoint != null && waypoint.startIndex == 9) {
							this.setState(21);
						} else if (!this.isStageAttack() && !this.isStageHurt()) {
							if (this.isStageDown() || this.isStageFlee() || this.isStageStunned()) {
								this.setState(2);
							} else {
								this.setState(1);
							}
						} else {
							this.setState(4);
						}
					}
					break;
				}
				case 1:
				case 2:
					if (this.canEngage()) {
						if (this.isStunned2()) {
							this.setState(17);
						} else {
							this.setState(12);
						}
					} else if (this.acquireTarget()) {
						this.setState(8);
					} else if (!this.isStageStunned() || Game.player.busy || Game.player.isAttacking()) {
						if (this.isStageAttack() || this.isStageHurt()) {
							this.setState(4);
						} else if (this.hasMultipleFlags()
								&& --this.stats[13] <= 0) {
							// stats[13] counts frames down to the next turn and is reloaded from
							// stats[14], so stats[14] sets the turn period.
							this.stats[13] = this.stats[14];
							// Scans at most 8 directions, starting after stats[10] and wrapping
							// from 7 to 0, and takes the first whose bit is set in the mask
							// stats[11]. The current direction is tried last. With stats[10] = 7
							// and mask 85 (bits 0, 2, 4, 6) it picks 0. If none of the low 8 bits
							// is set, the direction stays as it is.
							int direction = (this.stats[10] + 1) % 8;

							for (int i = 0; i < 8; ++i) {
								if ((1 << direction & this.stats[11]) != 0) {
									this.stats[10] = direction;
									this.setState(this.state);
									break;
								}

								++direction;
								direction %= 8;
							}
						}
					} else {
						int distance = Game.distanceBetween(this, this.owner2);
						// Wakes when owner2 is within 160, or within 240 while the timer runs.
						if (distance <= 160 || this.isTimerRunning() && distance <= 240) {
							this.stats[15] = 1;
							this.loadSprite();
						}
					}
					break;
				case 3:
					this.faceToward(this.owner2);
					this.moveTo(this.owner2.posX, this.owner2.posY, this.getAttackMask());
					if (Game.distanceBetween(this, this.owner2) <= 320
							&& this.isClear(1)) {
						this.setState(17);
					}

					if (!this.canEngage()) {
						this.setState(1);
					}
					break;
				case 4:
				case 6:
					if (this.canEngage()) {
						if (this.isStunned2()) {
							this.setState(17);
						} else {
							this.setState(12);
						}
					} else if (this.state != 4 || !this.acquireTarget()) {
						// State 4 walks the path in stats[20] and state 6 the path in stats[21]. A
						// negative index means there is no path, so nextNode stays null and the
						// actor does not move.
						if ((this.state == 4 ? this.stats[20] : this.stats[21]) >= 0
								&& this.nextNode == null) {
							if (this.state == 4) {
								this.nextNode = Actor.findWayPoint(this.stats[20]);
							} else {
								this.nextNode = Actor.findWayPoint(this.stats[21]);
							}

							// stats[26] takes the node's limit here, and states 5 and 7 count it
							// down as the wait at that node.
							this.stats[26] = this.nextNode.limit;
						}

						if (this.nextNode != null) {
							this.updateFacing(this.nextNode.fixedX, this.nextNode.fixedY);
							if (this.moveTo(this.nextNode.fixedX, this.nextNode.fixedY, this.getAttackMask())) {
								// stats[22] picks which link is followed. At 0 the actor follows
								// gridX; when a node has no gridX it switches to gridY and sets
								// stats[22] to 1. At 1 it follows gridY and switches back to 0
								// when only gridX is left. A node with neither link leaves the
								// path index unchanged.
								if (this.stats[22] == 0) {
									if (this.nextNode.gridX >= 0) {
										if (this.state == 4) {
											this.stats[20] = this.nextNode.gridX;
										} else {
											this.stats[21] = this.nextNode.gridX;
										}
									} else if (this.nextNode.gridY >= 0) {
										this.stats[22] = 1;
										if (this.state == 4) {
											this.stats[20] = this.nextNode.gridY;
										} else {
											this.stats[21] = this.nextNode.gridY;
										}
									}
								} else if (this.nextNode.gridY >= 0) {
									if (this.state == 4) {
										this.stats[20] = this.nextNode.gridY;
									} else {
										this.stats[21] = this.nextNode.gridY;
									}
								} else if (this.nextNode.gridX >= 0) {
									this.stats[22] = 0;
									if (this.state == 4) {
										this.stats[20] = this.nextNode.gridX;
									} else {
										this.stats[21] = this.nextNode.gridX;
									}
								}

								if (this.nextNode.hScore != -1) {
									this.stats[10] = this.nextNode.hScore;
								}

								// Clearing nextNode makes the next pass through state 4 or 6 fetch
								// the waypoint the index now points at.
								this.nextNode = null;
								if (this.state == 4) {
									this.setState(5);
								} else {
									this.setState(7);
								}
							}
						}
					} else {
						this.setState(8);
					}
					break;
				case 5:
				case 7:
					if (this.canEngage()) {
						if (this.isStunned2()) {
							this.setState(17);
						} else {
							this.setState(12);
						}
					} else if (this.state != 5 || !this.acquireTarget()) {
						// States 5 and 7 wait at a node until stats[26] runs out. State 5 then
						// resumes path stats[20] in state 4. State 7 resumes stats[21] in state 6
						// while stats[22] is 0, and goes to 15 otherwise.
						--this.stats[26];
						if (this.stats[26] <= 0) {
							if (this.state == 5) {
								this.setState(4);
							} else if (this.stats[22] == 0) {
								this.setState(6);
							} else {
								this.setState(15);
							}
						}
					} else {
						this.setState(8);
					}
					break;
				case 8:
					if (this.canEngage()) {
						if (this.isStunned2()) {
							this.setState(17);
						} else {
							this.setState(12);
						}
					} else {
						this.moveTowardTarget(82);
						this.faceToward(this.owner2);
						--this.stats[26];
						if (this.stats[26] <= 0) {
							if (this.stats[30] == 49 && this.stats[32] == 3 && this.linkEntity(this.stats[17], false)) {
								this.stats[17] = -1;
							}

							// Saves the current position as the point that state 11 later walks
							// back to.
							this.stats[3] = this.posX;
							this.stats[4] = this.posY;
							GridNode waypoint = Actor.findWayPoint(this.stats[21]);
							if (waypoint != null && waypoint.startIndex == 1) {
								this.owner2 = null;
								this.stats[11] = 85;
								this.stats[27] = 2;
								this.stats[13] = 0;
								this.stats[26] = this.stats[14];
								this.setState(14);
								this.stats[22] = 0;
								this.nextNode = null;
							} else {
								this.setState(9);
							}
						}
					}
					break;
				case 9:
					if (this.canEngage()) {
						if (this.isStunned2()) {
							this.setState(17);
						} else {
							this.setState(12);
						}
					} else {
						this.moveTowardTarget(82);
						this.faceToward(this.owner2);
						this.moveTo(this.owner2.posX, this.owner2.posY, this.getAttackMask());
						// Within 40 of owner2, the actor stops following and drops both owner2 and
						// its target.
						if (Game.distanceBetween(this, this.owner2) <= 40) {
							this.setState(10);
							this.owner2 = null;
							this.clearTarget();
						}
					}
					break;
				case 10:
					if (this.canEngage()) {
						if (this.isStunned2()) {
							this.setState(17);
						} else {
							this.setState(12);
						}
					} else if (this.isCharged(129)) {
						// State 10 plays 129, then 130 while stats[26] counts down, then 131.
						// After that the actor resumes patrol or walks back to the saved point in
						// state 11.
						this.stepDirection(130, -1, 2);
					} else if (this.getAnimId() == 130) {
						this.moveTowardTarget(82);
						--this.stats[26];
						if (this.stats[26] <= 0) {
							this.stepDirection(131, 1, 2);
						}
					} else if (this.isCharged(131)) {
						this.stats[11] = 85;
						if (this.hasMultipleFlags()) {
							this.setState(13);
							this.stats[27] = 2;
							this.stats[13] = 0;
							this.stats[26] = this.stats[14];
						} else if (!this.isStageAttack() && !this.isStageHurt()) {
							this.setState(11);
						} else {
							this.setState(4);
						}
					}
					break;
				case 11:
					if (this.canEngage()) {
						if (this.isStunned2()) {
							this.setState(17);
						} else {
							this.setState(12);
						}
					} else {
						this.updateFacing(this.stats[3], this.stats[4]);
						if (this.moveTo(this.stats[3], this.stats[4], this.getAttackMask())) {
							if (this.isStageAttack() || this.isStageHurt()) {
								this.setState(4);
							} else {
								this.setState(1);
							}
						}
					}
					break;
				case 12:
					this.moveTowardTarget(80);
					this.faceToward(this.owner2);
					// stats[27] is a frame delay before the engage decision.
					--this.stats[27];
					if (this.stats[27] <= 0) {
						if (this.canEngage()) {
							this.setMusicState(1);
							this.setCombatMode(1);
							if (this.isFacing(this.owner2, this) && this.inAttackRange(this.owner2, 1)) {
								this.setState(16);
							} else {
								this.setState(17);
							}
						} else {
							this.setState(0);
						}
					}
					break;
				case 13:
				case 14:
					if (this.canEngage()) {
						if (this.isStunned2()) {
							this.setState(17);
						} else {
							this.setState(12);
						}
					} else {
						this.moveTowardTarget(82);
						--this.stats[26];
						if (this.stats[26] <= 0) {
							GridNode waypoint = Actor.findWayPoint(this.stats[21]);
							if (waypoint != null && waypoint.startIndex == 1) {
								this.stats[3] = this.posX;
								this.stats[4] = this.posY;
								this.setState(6);
								this.stats[22] = 0;
								this.nextNode = null;
							} else if (this.state == 14) {
								this.setState(6);
							} else if (this.phase == 10) {
								this.setState(15);
							} else {
								this.setState(1);
							}
						}
					}
					break;
				case 15:
					if (this.canEngage()) {
						if (this.isStunned2()) {
							this.setState(17);
						} else {
							this.setState(12);
						}
					} else if (this.animation.isDone()) {
						if (this.isStageAttack() || this.isStageHurt()) {
							this.setState(4);
						} else {
							this.setState(11);
						}
					}
					break;
				case 16:
				case 17:
				case 29:
					this.updateState4();
					if (!this.isTier6() && !this.isTier8()) {
						if (this.hasLostTarget(this.owner2, this)) {
							this.setMusicState(0);
							this.setState(0);
						} else if (!Game.isTurnActive() && this.isFacing(this.owner2, this)
								&& this.inAttackRange(this.owner2, 1)) {
							this.setState(16);
						} else {
							int distance = Game.distanceBetween(this, this.owner2);
							if (this.isTier3() && this.isFacing(this.owner2, this)
									&& distance < 320) {
								this.stats[16] = 0;
								this.setState(1);
							}

							// Beyond 320, or without a clear line, the actor chases in state 3,
							// which hands back to 17 at the same 320 limit.
							if (distance > 320 || !this.isClear(1)) {
								if (!this.isStageIdle() && !this.isStageAttack() && !this.isStageDown()) {
									this.setState(3);
								} else if (!this.isStunned2()) {
									this.setState(1);
								}
							}
						}
					}
					break;
				case 18:
				case 25:
					if (this.isTier2()) {
						if (this.animation.isDone()) {
							if (this.state == 18) {
								this.setState(17);
							} else if (this.state == 25) {
								this.setState(23);
							}
						}
					} else {
						--this.stats[24];
						if (this.stats[24] <= 0) {
							this.updateMode();
							if (this.stats[16] == 1) {
								// A roll below 20, or below 30 while the player is attacking,
								// sends the actor to 29 or 26 instead of 17 or 24.
								int roll = Game.isInRange(0, 100);
								int chance = !Game.player.isAttacking() ? 20 : 30;
								if (roll < chance) {
									if (this.state == 18) {
										this.setState(29);
									} else if (this.state == 25) {
										this.setState(26);
									}
								} else if (this.state == 18) {
									this.setState(17);
								} else if (this.state == 25) {
									this.setState(24);
								}
							} else if (this.isTier4()) {
								if (this.state == 18) {
									this.setState(29);
								} else if (this.state == 25) {
									this.setState(26);
								}
							} else if (this.state == 18) {
								this.setState(17);
							} else if (this.state == 25) {
								this.setState(24);
							}
						}
					}
					break;
				case 19:
					if (this.actionNode != null) {
						this.updateFacing(this.actionNode.fixedX, this.actionNode.fixedY);
					}

					if (this.getCost(this.getAttackMask(), Game.frameDelta) == 1) {
						this.setState(1);
						this.stats[20] = -1;
					}
					break;
				case 20: {
					GridNode waypoint = Actor.findWayPoint(this.stats[20]);
					if (waypoint == null || waypoint.startIndex != 0) {
						this.setState(1);
					} else {
						this.updateFacing(waypoint.fixedX, waypoint.fixedY);
						if (this.moveTo(waypoint.fixedX, waypoint.fixedY, this.getAttackMask())) {
							this.setState(21);
						}
					}
					break;
				}
				case 21:
					if (this.canEngage()) {
						this.setState(23);
					}
					break;
				case 22:
				case 32:
					this.faceToward(this.owner2);
					if (this.animation.isDone()) {
						if (this.isSpecialState()) {
							this.setState(21);
						} else {
							this.setState(1);
						}

						if (this.isStageStunned()) {
							this.stats[15] = 1;
							this.loadSprite();
						}
					}
					break;
				case 23:
				case 26:
					this.updateState4();
					if (this.hasLostTarget(this.owner2, this)) {
						this.setMusicState(0);
						this.setState(0);
					} else if (!this.canAttack(1) && !this.isStunned2()) {
						this.setState(21);
					}
					break;
				case 24:
					--this.stats[27];
					if (this.stats[27] <= 0) {
						this.setState(23);
					}
					break;
				case 27:
					this.setState(28);
					// From here stats[18] no longer holds the partner id that state 0 read; the
					// partner is still reachable through the partner field. partner.stats[2] maps
					// as 0→0, 1→3, 2→9, 3→6, 4→0, and 5→0 (or stats[10] during an active turn).
					// Any other value leaves stats[18] unchanged.
					switch (this.partner.stats[2]) {
					case 0:
						this.stats[18] = 0;
						break;
					case 1:
						this.stats[18] = 3;
						break;
					case 2:
						this.stats[18] = 9;
						break;
					case 3:
						this.stats[18] = 6;
						break;
					case 4:
						this.stats[18] = 0;
						break;
					case 5:
						this.stats[18] = 0;
						if (Game.isTurnActive()) {
							this.stats[18] = this.stats[10];
						}
						break;
					default:
						break;
					}

					this.stats[13] = this.stats[14];
					break;
				case 28:
					this.updateState4();
					break;
				case 30:
					this.moveTowardTarget(80);
					this.setState3(2);
					if (!Game.isLocked(this.cache) && this.partner != null) {
						Actor linked = this.partner;
						if (linked.getAnimId() == 5) {
							// Animations 5 and 6 get mirrored offsets, with the same Y offsets and
							// negated X offsets.
							linked.stats[10] = linked.posX - 30720;
							linked.stats[11] = linked.posY + 61440;
							linked.stats[8] = linked.posX - 15360;
							linked.stats[9] = linked.posY + 3840;
							linked.setAnimState(7, 1);
						} else if (linked.getAnimId() == 6) {
							linked.stats[10] = linked.posX + 30720;
							linked.stats[11] = linked.posY + 61440;
							linked.stats[8] = linked.posX + 15360;
							linked.stats[9] = linked.posY + 3840;
							linked.setAnimState(8, 1);
						} else {
							StringBuffer message = new StringBuffer();
							message.append("Do not suport this anim ai. uid = ");
							message.append(linked.uid);
							message.append(" anim: ");
							message.append(linked.getAnimId());
						}

						this.partner = null;
					}

					if (this.animation.isDone()) {
						this.setState(1);
					}
					break;
				case 31:
					if (this.moveWithCollision()) {
						this.velX = 0;
						this.velY = 0;
					}

					if (this.animation.isDone()) {
						this.setState(29);
					}
					break;
				case 33:
					if (this.checkAlignment(768)) {
						this.setState(1);
					}
					break;
				case 34:
					--this.stats[26];
					if (this.stats[26] <= 0) {
						this.setState(1);
					}
					break;
				case 35:
					this.syncToCaster();
					if (this.animation.isDone()) {
						this.setState(36);
					}
					break;
				case 36:
					this.syncToCaster();
					if (this.animation.isDone()) {
						this.setState(37);
						this.issueOrder(this.posX, this.posY, -1, false, true, false, 23);
					}
					break;
				case 37:
					this.syncToCaster();
					if (this.animation.isDone()) {
						this.markRemoved();
					}
					break;
				case 38:
				case 39:
				case 42:
				case 44:
				case 47:
				case 48:
					// A linked object of type 38 takes this actor's position and this actor is
					// removed. Otherwise the link is attempted, and stats[17] is cleared once it
					// succeeds.
					if (this.stats[17] >= 0) {
						Actor linked = Game.getObject(this.stats[17]);
						if (linked != null && linked.type == 38) {
							this.markRemoved();
							linked.posX = this.posX;
							linked.posY = this.posY;
						} else if (this.linkEntity(this.stats[17], true)) {
							this.stats[17] = -1;
						}
					}

					if (this.animation.isDone()) {
						if (this.isStageStunned()) {
							this.markRemoved();
						} else if (this.isSpecialTwo()) {
							if (!this.isClear(3)) {
								this.markRemoved();
							}
						} else if (!this.hasAbility(128)) {
							this.markRemoved();
						} else if (this.owner2 != null && this.depth == this.owner2.depth) {
							this.setDepth(this.owner2.depth - 3);
						}
					}
					break;
				case 40:
				case 41:
				case 43:
				case 49:
					if (this.checkAlignment(512)) {
						// Assigns the state directly instead of calling setState, so nothing
						// setState does runs for this change.
						this.state = 44;
					}
					break;
				case 45:
					if (this.animation.isDone()) {
						this.setState(46);
					}
					break;
				case 46: {
					this.applyVelocity();
					boolean stoppedX = false;
					boolean stoppedY = false;
					if (this.velX != 0) {
						// Each frame the velocity moves 512 toward zero. From 2048 it goes 1536,
						// 1024, 512, and the axis counts as stopped at 512. An axis already at
						// zero counts as stopped.
						this.velX += this.velX < 0 ? 512 : -512;
						if (this.velX > Game.absInt(512)) {
							stoppedX = false;
						} else {
							stoppedX = true;
						}
					} else {
						stoppedX = true;
					}

					if (this.velY != 0) {
						this.velY += this.velY < 0 ? 512 : -512;
						if (this.velY > Game.absInt(512)) {
							stoppedY = false;
						} else {
							stoppedY = true;
						}
					} else {
						stoppedY = true;
					}

					// State 47 starts only once both axes count as stopped in the same frame.
					if (stoppedX && stoppedY) {
						this.setState(47);
					}
					break;
				}
				case 50:
					if (this.hitTest(46, 1)) {
						// Sound 38 repeats only on every 10th frame.
						if (Game.frameNumber % 10 == 0) {
							Game.playSoundEffect(38);
						}

						if (this.moveWithCollision()) {
							this.velX = 0;
							this.velY = 0;
						}

						if (this.velX == 0 && this.velY == 0) {
							// When movement is blocked, velocity is reseeded to 2304 on both axes.
							// It is positive when Game.isGameOver() is true and negative
							// otherwise, so the new heading is always diagonal.
							this.velX = 2304 * (Game.isGameOver() ? 1 : -1);
							this.velY = 2304 * (Game.isGameOver() ? 1 : -1);
						}

						this.setSlot(this.getDirection(this.velX, this.velY));
						this.setState(this.state);
						--this.stats[26];
						if (this.stats[26] <= 0) {
							this.stepDirection(49, 1, 1);
						}
					} else if (this.hitTest(49, 1)) {
						if (this.animation.isDone()) {
							this.stepDirection(52, 1, 1);
						}
					} else if (this.animation.isDone()) {
						// Direct assignment again, skipping setState.
						this.state = 44;
						Game.incrementCounter(0);
					}
					break;
				case 51:
					this.updateMovement();
					--this.stats[24];
					// After stats[24] has expired, the roll below 50 is retried every frame, so
					// the switch to 52 comes a random number of frames later.
					if (this.stats[24] <= 0 && Game.isInRange(0, 100) < 50) {
						this.setState(52);
					}
					break;
				case 52:
					this.updateMovement();
					this.setState3(2);
					if (!Game.isLocked(this.cache)) {
						this.spawnChild(0, this.owner2.posX, this.owner2.posY);
						Game.playSoundEffect(42);
					}

					if (this.animation.isDone()) {
						this.updateMode();
						this.setState(51);
						this.setFacing(false);
					}
					break;
				case 53:
					this.updateMovement();
					if (this.animation.isDone()) {
						this.setState(51);
						this.setFacing(false);
					}
					break;
				case 54:
					this.updateMovement();
					if (this.isBelowGround()) {
						// The carried target copies this actor's speed values each frame it is
						// below ground, and sound 20 plays on the frame it rises above.
						this.stats[5] = this.accumulateSpeed(this.stats, 36);
						this.target.accumSpeedX = this.accumSpeedX;
						this.target.stats[0] = this.stats[5];
						if (!this.isBelowGround()) {
							Game.playSoundEffect(20);
						}
					} else {
						this.setState(51);
					}
					break;
				case 55:
					this.updateMovement();
					// Both exits release the carried target the same way. They differ only in
					// whether this actor is removed or kept in state 44.
					if (!this.isClear(3)) {
						this.markRemoved();
						this.target.owner = null;
						this.target.setDepth(this.depth + 1);
						this.target.setMode(3);
						this.target = null;
					} else if (this.animation.isDone()) {
						// Direct assignment again, skipping setState.
						this.state = 44;
						this.target.owner = null;
						this.target.setDepth(this.depth + 1);
						this.target.setMode(3);
						this.target = null;
					}
					break;
				default:
					break;
				}

				// Speed is 5120 while animations 28 to 30 play and 12800 otherwise. Special-two
				// actors keep whatever accumSpeedX already holds, which state 54 copies to its
				// target.
				if (!this.isSpecialTwo()) {
					if (this.getAnimId() >= 28 && this.getAnimId() <= 30) {
						this.accumSpeedX = 5120;
					} else {
						this.accumSpeedX = 12800;
					}
				}

				// stats[29] = -1 means no linked object. Otherwise the linked object runs only
				// while this actor's position lies inside its bounds2.
				if (this.stats[29] != -1) {
					Actor linked = Game.getObject(this.stats[29]);
					if (linked != null) {
						if (Game.pointInRect(this.posX, this.posY, linked.bounds2)) {
							linked.resume();
						} else {
							linked.suspend();
						}
					}
				}

				// While the player is held, moving or frozen, the locked target raises
				// alertRequested. The flashRequested branch applies only when none of those hold.
				if ((Game.player.isHeld() || Game.player.isMoving() || Game.player.isFrozen()) && Game.player.lockedTarget == this && !this.isDead(this)) {
					Game.alertRequested = true;
					this.moveTowardTarget(121);
				} else if (Game.player.isReady() && Game.player.lockedTarget == this && !this.isDead(this)) {
					Game.flashRequested = true;
					this.moveTowardTarget(147);
				}

				if (Game.player.isAlive() && !this.isRanged()) {
					this.resetAnim();
					// clip the line from the screen centre to this actor against the screen edges
					if (Game.clipLineToRect(427, 240, this.screenX, this.screenY, 0,
							0, 854, 480) != 0
							&& !Game.pointInRect(this.posX, this.posY, Game.blockedIds)) {
						int arrowFrame = Game.approxDistance(this.screenX - 427,
								this.screenY - 240);
						arrowFrame = Game.xToAngle(arrowFrame);
						// Adding 23 before dividing by 45 rounds to the nearest multiple of 45. A
						// value of 90 gives 53 + 113 / 45 = 55, and 350 gives 53 + 373 / 45 = 61.
						arrowFrame = 53 + ((arrowFrame + 23) / 45);

						int clipIndex;
						// Uses clipped endpoint 0 when the actor lies left of its x, otherwise
						// endpoint 1.
						if (this.screenX < Game.clipResult[0][0]) {
							clipIndex = 0;
						} else {
							clipIndex = 1;
						}

						int edgeX = Game.clipResult[clipIndex][0];
						int edgeY = Game.clipResult[clipIndex][1];

						// Points on or past an edge are pulled 20 inward. For example, x 854
						// becomes 834 and y 0 becomes 20.
						if (edgeX <= 0) {
							edgeX += 20;
						} else if (edgeX >= 854) {
							edgeX -= 20;
						}

						if (edgeY <= 0) {
							edgeY += 20;
						} else if (edgeY >= 480) {
							edgeY -= 20;
						}

						if (this.checkSpace(arrowFrame, Game.toWorldX(edgeX),
								Game.toWorldY(edgeY))) {
							this.updateRiderFlags();
						}
					}
				}
			}
		}
	}
}
