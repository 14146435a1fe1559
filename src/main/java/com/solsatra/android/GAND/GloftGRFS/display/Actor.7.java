package com.solsatra.android.GAND.GloftGRFS.display;

class Actor {
	int type, posX, posY, velX, velY, accelX, accel, screenX, screenY, slot,
			depth, state;
	int flags;
	int[] stats;

	private boolean active = true;

	int[] bounds = new int[4];
	int[] bounds2;
	int[] bounds3;
	private static short[] shortBuffer = new short[500];
	private static int[] intBuffer = new int[4];
	int lastIndex = -1;
	int[] cache;
	private static Actor activeObject;

	private static Actor[] activeObjects;
	private static int counter;
	static int[] cameraOffset;

	Actor target;
	Actor partner;
	Actor owner;
	GridNode nextNode;
	public GridNode actionNode;

	TrackPlayer animator2;
	Sprite2 animation;
	Sprite2 attackMotion;
	private Actor owner2;

	private void checkSpecialHit() {
		switch (stats[0]) {
		case 13: {
			switch (getAnimId()) {
			case 2: {
				if (tryLoadQueue(3)) {
					for (int i = 0; i < GameScreen.hudCount; i++) {
						Actor effect = GameScreen.hudSprites[i];
						if (effect == null)
							continue; // Just jump over this one...
						// Check if valid target...
						if (effect.stats[0] != 5 && effect.stats[0] != 6
								&& effect.stats[0] != 17
								&& effect.stats[0] != 18
								&& effect.stats[0] != 13) {
							if (GameScreen.collidesWith(effect, bounds)) {
								finishAttack(false);
								// Types 22, 1 and 3 still end the attack on contact, but their
								// state is left unchanged.
								if (effect.stats[0] != 22
										&& effect.stats[0] != 1
										&& effect.stats[0] != 3) {
									effect.state = 2;
								}
							}
						}
					}
				}
				break;
			}
			case 4: {
				// bounds3 is filled only on first use.
				if (bounds3 == null) {
					setState3(0);
				}

				if (tryLoadQueue(3)
						&& GameScreen.rectsIntersect(GameScreen.player.bounds2,
								bounds3)) {
					finishAttack(true);
				}

				for (int i = 0; i < GameScreen.cursor; i++) {
					Actor a = GameScreen.frontList[i];
					if (a.type == 0x1b) {
						if (isDead(a))
							continue;
						if (a.isSpecialOne()) {
							a.setState3(1);
							if (GameScreen.rectsIntersect(bounds3, a.bounds2)) {
								finishAttack(true);
							}
						}
					}
				}

				break;
			}
			case 7:
			case 8: {
				GameScreen.computeProjection(GameScreen.toScreenX(stats[6]),
						GameScreen.toScreenY(stats[7]), GameScreen.toScreenX(stats[8]),
						GameScreen.toScreenY(stats[9]), GameScreen.toScreenX(stats[10]),
						GameScreen.toScreenY(stats[11]),
						(getFrame() * GameScreen.boardSize) / getFrameCount());
				screenX = GameScreen.projectedX;
				screenY = GameScreen.projectedY;
				syncWorldPos();

				if (tryLoadQueue(3)) {
					if (bounds3 == null) {
						setState3(0);
					}
					if (GameScreen.rectsIntersect(GameScreen.player.bounds2,
							bounds3)) {
						finishAttack(true);
					} else if (animation.isFinished()) {
						finishAttack(true);
					}
				}

				break;
			}
			default:
				break;
			}
		}
			break;
		default:
			break;
		}
	}

	private void updateMoveState2() {
		switch (state) {
		case 1:
			if (owner != null) {
				posX = owner.posX;
				posY = owner.posY;
			}
			break;
		case 3:
			if (velY > 0) {
				// (1280 * 3) / 5 = 768.
				accel = (1280 * 3) / 5;
				applyVelocity();
			} else {
				issueOrder(posX, posY, -1, false, true, false, 2);
				attackMotion = null;
				markRemoved(); // Disappears
			}
			// Removal here happens even after a normal rise if the area is not clear.
			if (!isClear(3))
				markRemoved();
			break;
		default:
			break;
		}
	}

	private boolean stepJump() {
		// Moves along parabolic path
		if (actionNode == null)
			return true;
		// stats[2] is the current speed. It is clamped so accel never carries it past the node's
		// gScore in the direction it is moving.
		stats[2] += accel;

		if ((accel > 0 && stats[2] > actionNode.gScore)
				|| (accel < 0 && stats[2] < actionNode.gScore)) {
			stats[2] = actionNode.gScore;
		}

		if (moveToward(actionNode.fixedX, actionNode.fixedY, stats[2])
				&& actionNode.startIndex != 13) {
			actionNode = findWayPoint(actionNode.gridX);
			if (actionNode != null) {
				if (actionNode.startIndex == 10) {
					stats[2] = actionNode.gScore;
				} else if (actionNode.startIndex == 11) {
					// Target speed comes from v² = u² + 2ad, so a = (v² − u²) / 2d, where d is
					// getDistance4 times 2 then shifted by 8 (`*` binds before `<<`). For example,
					// gScore 512, speed 256 and distance 10 give (262144 − 65536) / 5120 = 38
					// after integer division.
					accel = (actionNode.gScore * actionNode.gScore - stats[2]
							* stats[2])
							/ (GameScreen.getDistance4(posX, posY,
									actionNode.fixedX, actionNode.fixedY) * 2 << 8);
					accelX = accel;
				} else if (actionNode.startIndex == 13) {
					// falling back to ground before calling it done...
					accel = (0 - stats[2] * stats[2])
							/ (GameScreen.getDistance4(posX, posY,
									actionNode.fixedX, actionNode.fixedY) * 2 << 8);
					accelX = accel;
				} else {
					if (stats[2] > actionNode.gScore) {
						// Integer division gives ±34 per step toward the node's speed.
						accelX = accel = -768 / 22; // landing...
					} else {
						accelX = accel = 768 / 22; // gaining height...
					}
				}
			}
		}
		return actionNode == null ? true : false;
	}

	private Sprite getCurrentSprite() {

		Sprite sprite = null;

		if (animation != null)
			sprite = animation.getSprite();
		else if (GameScreen.columnTable[type] >= 0) {
			int typeid = GameScreen.columnTable[type];
			sprite = GameScreen.sprites2[typeid];
		}

		return sprite;
	}

	public static Actor createActor(int ___row, int __column, int _x, int _y) {
		short[] ___buffer = new short[13];
		___buffer[0] = 4;
		___buffer[1] = -1;
		___buffer[2] = (short) GameScreen.fromFixed(_x);
		___buffer[3] = (short) GameScreen.fromFixed(_y);
		___buffer[4] = (short) ___row;
		___buffer[5] = (short) __column;
		___buffer[6] = 0;
		___buffer[7] = 20;
		___buffer[10] = -1;
		___buffer[11] = 0;
		___buffer[12] = -1;
		return create(4, ___buffer);
	}

	private static void destroy(Actor entity) {
		if (entity != null) {
			// Remove from list...
			for (int i = 0; i < counter; i++) {
				if (activeObjects[i] == entity) {
					activeObjects[i] = null;
					return;
				}
			}
		}
	}

	private static void applyOffset(Sprite2 anim, int sx, int sy, int offsx) {
		anim.setAnim(sx + offsx, sy);
	}

	public static void drawAll(final javax.microedition.b.y graphics) {
		if (activeObject == null)
			return;

		if (activeObject.state != 0) {
			// The text reads "<msg> <msg>:stats[5]/stats[4] <msg>:stats[6]".
			String str = new StringBuffer().append(
					GameScreen.getMessage(0x146)).append(" ").append(
					GameScreen.getMessage(0x144)).append(":").append(
					activeObject.stats[5]).append("/").append(
					activeObject.stats[4]).append(" ").append(
					GameScreen.getMessage(0x145)).append(":").append(
					activeObject.stats[6]).toString();

			GameScreen.pushHistory(0x80000000);
			// Measure out text...
			GameScreen.sprites[5].measureText(str);
			int width = Sprite.getTextWidth() + 6;
			// The box ends 80 pixels short of the 854-pixel right edge. The text is drawn at 774 =
			// 854 − 80, and the width includes 6 pixels of padding.
			GameScreen.drawTiles(graphics, 854 - width - 80, 0, width, 30);
			GameScreen.sprites[5].setPalette(0);
			GameScreen.sprites[5].drawString(graphics, str, 774, 4, 24);
		}

	}

	private void computeBounds(final int[] bb) {
		if (stats[2] == 1) {
			bb[0] = 3;
			bb[1] = 251;
			bb[2] = bb[0] + 17;
			bb[3] = bb[1] + 2;

			if (actionNode != null) {
				bb[0] = actionNode.fixedX >> 8;
				bb[1] = actionNode.fixedX >> 8;
				bb[2] = bb[0] + 17;
				bb[3] = bb[1] + 2;
			}

		} else if (stats[2] == 2) {

			bb[0] = screenX;
			bb[1] = screenY;
			bb[2] = screenX + 40;
			bb[3] = screenY - 10;

		} else if (stats[2] == 100) {

			bb[0] = 427;
			bb[1] = 75;
			bb[2] = 427;
			bb[3] = 75;

		}
	}

	private boolean canAct(int t) {
		// Flag 0x200 switches between the two accepted sets of t values.
		return (flags & 0x200) == 0 ? (t == 5 || t == 6 || t == 7 || t == 4)
				: (t == 18 || t == 19 || t == 20 || t == 21);
	}

	private static boolean isInFrontOf(Actor first, Actor second) {
		// Orders by depth, then getPosition, then posX. It is false when all three are equal, so
		// two actors never both count as in front of each other.
		return (first.depth > second.depth)
				|| ((first.depth == second.depth) && (GameScreen.getPosition(first) > GameScreen
						.getPosition(second)))
				|| ((first.depth == second.depth)
						&& (GameScreen.getPosition(first) == GameScreen
								.getPosition(second)) && (first.posX > second.posX));
	}

	private boolean isBoss() {
		return stats[4] == 3;
	}

	private int getReach() {
		// The reach is 768, doubled to 1536 while lunging (state 6) or leaving (state 9).
		int r = 768;
		if (state == 9)
			r = 768 * 2;
		else if (state == 6)
			r = 768 * 2;
		return r;
	}

	private boolean canEngageTarget() {
		Actor target = owner2;
		// The engage range is 240 while attacking, timed or a boss, and 120 otherwise.
		int range = state == 5 || isTimerRunning() || isBoss() ? 20 * 12 : 60 * 2;
		return !hasMismatchedFlag(target, this)
				&& GameScreen.distanceBetween(target, this) <= range
				&& !isLineClear(posX, posY, target.posX, target.posY, 0);
	}

	private void updateAI() {
		if (isHidden2() || updateEffect2())
			return;

		owner2 = GameScreen.player;

		switch (state) {
		case 0:

			if (stats[2] > 0) {
				animator2 = new TrackPlayer();
				animator2.startTrack(TrackPlayer.indexOfTrack(stats[2]));
				animator2.clearState();
				stats[2] = -1;
			}

			if (isStuck()) {
				setMoveState(3);
			} else {
				final boolean isAerial4 = stats[4] == 2;
				if (isAerial4) {
					setMoveState(2);
				} else {
					setMoveState(1);
				}
			}

			break;

		case 1:
		case 2:
			// Check if target is close enough to attack!
			if (canEngageTarget()) {
				setMoveState(5);
				// Set attack span duration...
				stats[10] = LengthConstants.tileSize;
			}
			break;
		case 3:
			if (canEngageTarget()) {
				setMoveState(5);
				// Set attack span duration...
				stats[10] = LengthConstants.tileSize;
			} else {
				if (stats[7] >= 0 && nextNode == null) {
					nextNode = findWayPoint(stats[7]);
					// stats[10] is reloaded from the node's limit and counted down in state 4 as
					// the wait at the end node.
					stats[10] = nextNode.limit;
				}
				if (nextNode != null) {
					final int destX = nextNode.fixedX;
					final int destY = nextNode.fixedY;
					setGoal(destX, destY);
					if (moveTo(nextNode.fixedX, nextNode.fixedY, getReach())) {
						// Update next link...
						if (stats[8] == 0) {
							if (nextNode.gridX >= 0) {
								stats[7] = nextNode.gridX;
							} else if (nextNode.gridY >= 0) {
								stats[8] = 1;
								stats[7] = nextNode.gridY;
							}
						} else {
							if (nextNode.gridY >= 0) {
								stats[7] = nextNode.gridY;
							} else if (nextNode.gridX >= 0) {
								stats[8] = 0;
								stats[7] = nextNode.gridX;
							}
						}
						// check for change of travel interval
						if (nextNode.hScore != -1) {
							stats[3] = nextNode.hScore;
						}
						nextNode = null;
						setMoveState(4);
					}
				}
			}
			break;
		case 4: // hanging-out at end node
			if (canEngageTarget()) {
				setMoveState(5);
				// Set attack span duration...
				stats[10] = LengthConstants.tileSize;
			} else {
				stats[10]--;
				if (stats[10] <= 0) {
					setMoveState(3);
				}
			}
			break;

		case 5:

			if (GameScreen.frameNumber % 5 == 0) {
				GameScreen.playSoundEffect(13);
			}
			followTarget(owner2);

			if (GameScreen.player.recovering) {
				GameScreen.player.setSlot(16);
				GameScreen.player.recovering = false;
				GameScreen.player.recoverTimer = 0;
			}

			if (canEngageTarget()) {

				if (getClampedFrame() == 1) {
					releaseIdleUnits();
				}

				stats[10]--; // Time left until next decision

				// Bosses skip the countdown and re-decide every frame.
				if (stats[10] <= 0 || isBoss()) {

					if (GameScreen.player.state == 20) {
						setMoveState(9);
					} else {
						if (isHostile(owner2, this) && owner2.state != 67
								&& owner2.state != 26
								&& ((isBoss() && overlapsRect(owner2, 1)) || !isBoss())) {
							setMoveState(6);
						}
					}
				}
			} else {
				if (isStuck()) {
					setMoveState(3);
				} else {
					setMoveState(1); // Return to state 1.
				}
			}
			break;

		case 6:

			followTarget(owner2);
			if (moveTo(owner2.posX, owner2.posY, getReach())) {
				if (isHostile(owner2, this)
						&& owner2.state != 33
						&& owner2.state != 34
						&& owner2.state != 35
						&& owner2.state != 66
						&& owner2.state != 67
						&& owner2.state != 26
						&& owner2.state != 23
						&& overlapsRect(owner2, 1)) {

					if (owner2.state == 68 || owner2.state == 72
							|| owner2.state == 73 || owner2.state == 78) {
						GameScreen.setMoveDelay(-4, -2, false);
						Player.knockBack();
					}

					GameScreen.player.onGrabbed(this);

					GameScreen.player.changeState(67);

					GameScreen.player.grabber = this;
					followTarget(owner2);
					setMoveState(7);

					posX = owner2.posX;
					posY = owner2.posY;
				}
			}
			if (!isHostile(owner2, this)
					|| (owner2.state == 67 && GameScreen.player.grabber != this)
					|| // only one enemy can hold player...
					owner2.state == 26) {
				setMoveState(5);
			}
			break;

		case 7:
			if (!isHostile(GameScreen.player, this)
					|| (GameScreen.player.state == 67 && GameScreen.player.grabber != this)
					|| GameScreen.player.state != 67) {
				setMoveState(5);
			}
			releaseIdleUnits();

			GameScreen.player.grabber = this;
			// Every fifth frame, 10 damage is dealt and the sound is played.
			if (GameScreen.frameNumber % 5 == 0) {
				GameScreen.player.takeDamage(this, 10, 0);
				GameScreen.playSoundEffect(13);
			}
			break;

		case 8:
		case 10:

			// State 10 does nothing here. State 8 waits for isCharged(4) before stepping.
			if (state == 8) {
				if (!isCharged(4)) {
					return;
				}
				stepAlongX(5, -1, 2);
				// Puts this actor one depth below the target, so the isInFrontOf depth comparison
				// never ties between them.
				if (owner2 != null && depth == owner2.depth) {
					setDepth(owner2.depth - 1);
				}
			}

			break;

		case 9:
			if (GameScreen.player.state == 67) {
				GameScreen.player.changeState(2);
			}

			if (stats[5] != 0) {
				setGoal(stats[5], stats[6]);
				if (moveToward(stats[5], stats[6], getReach())) {
					if (!isClear(3)) {
						markRemoved();
					} else {
						// reset destination...
						int lb = GameScreen.toFixed(GameScreen.camX - 10 * 12);
						// 854 is the screen width, so both targets lie 120 pixels outside the
						// visible area. The right side is used unless the game is over.
						int rb = GameScreen.toFixed(GameScreen.camX + 854 + 10
								* 12);
						stats[5] = (!GameScreen.isGameOver() ? rb : lb);
						stats[6] = posY;
					}
				}
			} else {
				int cost = getCost(getReach(), GameScreen.frameDelta);
				if (cost == 1) {
					markRemoved();
				} else {
					setGoal(actionNode.fixedX, actionNode.fixedY);
				}
			}
			break;
		default:
			break;
		}
	}

	private void updateCommand2() {
		addFlags(0x10);
		if (GameScreen.pointInRect(GameScreen.player.posX,
				GameScreen.player.posY, bounds)
				&& !hasMismatchedFlag(GameScreen.player, this)
				&& GameScreen.player.addFriction()) {

			if (stats[2] > 0 && partner == null) {
				partner = GameScreen.getObject(stats[2]);
			}
			if (target == null) {
				target = GameScreen.getObject(stats[9]);
			}

			// States run 0, then 1 (opening), then 2 (fade and teleport). Leaving the bounds
			// resets to 0 at any point.
			if (state == 0 && !isTimerRunning()) {
				setFlags2(0x10);

				if (GameScreen.isKeyPressed(0x4020)) {
					GameScreen.setTick(0x4020);

					state = 1;

					GameScreen.player.unlinkEntity(stats[7]);

					if (!GameScreen.player.updateWander()) {
						GameScreen.player.changeState(27);
					} else {
						GameScreen.player.changeState(8);
					}
				}

			} else if (state == 1) {

				if (partner != null && partner.getAnimId() != stats[5]) {
					if (partner.getAnimId() == stats[3]) {
						partner.setAnimState(stats[4], 1);
						GameScreen.playSoundEffect(0x25);
					} else if (partner.getAnimId() == stats[4]) {
						if (partner.animation.isFinished()) {
							partner.setAnimState(stats[5], -1);
						}
					}
				} else if (GameScreen.player.setSpeedLevel(stats[6])
						&& GameScreen.player.animation.isFinished() || stats[6] < 0) {
					// Completed...
					GameScreen.startFade(4);
					state = 2;
				} else {
					GameScreen.player.playAnim(stats[6], 1);
				}

			} else if (state == 2) {

				if (GameScreen.isFadeDone()) {

					GameScreen.player.unlinkEntity(stats[8]);
					GameScreen.player.entryPoint = stats[8];

					GameScreen.player.posX = (target.getSum(3));
					GameScreen.player.posY = (target.getMin(3));

					// The offsets 427 and 240 are half of 854 and 480, which centres the camera on
					// the player.
					GameScreen.setCamera((GameScreen.player.posX >> 8) - 427,
							(GameScreen.player.posY >> 8) - 240);
					GameScreen.camOffsetX = -427;
					GameScreen.camOffsetY = -240;
					if (GameScreen.active != null) {
						GameScreen.active = null;
						GameScreen.setCameraBounds(GameScreen.camLimits);
					}

					GameScreen.endFade(4);
				}
			}

		} else {
			// Player has moved on...
			state = 0;
		}
	}

	private void updateRecruit() {
		if (GameScreen.pointInRect(GameScreen.player.posX,
				GameScreen.player.posY, bounds)) {
			if (state == 0) {
				GameScreen.player.changeState(27);
				GameScreen.startFade(4);
				state = 1;
			} else if (state == 1) {

				if (GameScreen.isFadeDone()) {

					if (actionNode == null) {
						actionNode = findWayPoint(stats[2]);
					}

					GameScreen.player.actionNode = actionNode;
					GameScreen.player.changeState(28);

					GameScreen.player.posX = (actionNode.fixedX);
					GameScreen.player.posY = (actionNode.fixedY);

					GameScreen.setCamera((actionNode.fixedX >> 8) - 427,
							(actionNode.fixedY >> 8) - 240);
					GameScreen.camOffsetX = -427;
					GameScreen.camOffsetY = -240;

					if (stats[3] != -1 && target == null) {
						target = GameScreen.getObject(stats[3]);
					}

					if (target != null) {
						if (GameScreen.active != null) {
							GameScreen.active = null;
							GameScreen.setCameraBounds(GameScreen.camLimits);
						}
						target.setBlocked(false);
						GameScreen.updateCamera();
						GameScreen.setCamera(GameScreen.stateCode,
								GameScreen.camTargetY);
						GameScreen.updateCamera();
					}

					// This runs again after the target branch. When that branch already cleared
					// active, it does nothing.
					if (GameScreen.active != null) {
						GameScreen.active = null;
						GameScreen.setCameraBounds(GameScreen.camLimits);
					}

					GameScreen.endFade(4);
				}
			}
		} else {
			// Player has moved on...
			state = 0;
		}
	}

	private int getTypeOf() {
		return stats[0];
	}

	private boolean isActive2() {
		return !hasTarget() && state != 0 && state != 3;
	}

	private void updateStatic() {

		if (isHidden2() || updateEffect2())
			return;

		if (isActive2()) {
			if (processNextAgent()) {
				if (stats[0] <= 0) {
					setAction2(3);
				}
			}
		}

		switch (state) {
		default:
			break;
		case 0: {
			actionNode = findWayPoint(stats[4]);
			if (actionNode != null) {
				actionNode.markUsed();
				// Lifetime is drawn between 768 and 1280 and passed to getCost each frame.
				int ttl = GameScreen.randomRange(768, 1280);
				stats[2] = ttl; // life-time
				setAction2(2);
			} else {
				setAction2(1);
			}
			break;
		}
		case 2: { // Moving
			if (getCost(stats[2], GameScreen.frameDelta) == 1) {
				destroy(this);
				// This counts toward the owner spawner's stats[5] kill total. destroy runs first
				// so this actor no longer counts as alive in the spawner's scan.
				owner.stats[5]++;
				markRemoved();
			} else {
				final int destX = actionNode.fixedX;
				final int destY = actionNode.fixedY;
				final int dir = getDirection(
						(destX - posX),
						(destY - posY));
				// The action is re-applied only when the facing direction changes.
				if (stats[1] != dir) {
					stats[1] = dir;
					setAction2(state);
				}
			}
			break;
		}
		}
	}

	private void updateSpawner2() {

		switch (state) {
		case 0:
			setState2(1);
			break;
		case 1: { // Waiting to spawn
			if (stats[3] > 0) {
				// stats[7] counts frames down to the next spawn and is reloaded from stats[8].
				// stats[3] is the number of spawns left.
				if (--stats[7] <= 0) {
					stats[7] = stats[8];

					int sx, sy;
					sx = posX;
					sy = posY;
					final int type = stats[0];

					// Create entity
					short[] buffer = new short[9];
					buffer[0] = 14;
					buffer[1] = -1;
					buffer[2] = (short) GameScreen.fromFixed(sx);
					buffer[3] = (short) GameScreen.fromFixed(sy);
					buffer[4] = 0;
					buffer[5] = 0;
					buffer[6] = 20;
					buffer[7] = (short) type;
					buffer[8] = (short) (GameScreen.isGameOver() ? -1 : 0);

					Actor deviant = Actor.create(14, buffer);

					deviant.owner = this;

					deviant.addFlags(4);

					deviant.addFlags(0x400);

					// assign new entity to list...
					if (deviant != null && counter < activeObjects.length) {
						activeObjects[counter] = deviant;
						counter++;
					}

					// pick one of three kinds at random
					int nextID = GameScreen.randomRange(0, 100);
					int kind = 0;
					if (nextID < 33) {
						kind = stats[9];
					} else {
						if (nextID < 66) {
							kind = stats[10];
						} else {
							kind = stats[11];
						}
					}

					deviant.stats[4] = kind;

					stats[3]--;
				}
			}

			int availForSpawn = 0;
			for (int i = 0; i < counter; i++) {
				Actor a = activeObjects[i];
				if (a == null)
					continue;
				if (isDead(a))
					continue;
				availForSpawn++;
			}

			// stats[4] − stats[5] is how many more children must die, and remaining is how many
			// could still die. For example, stats[4] 10, stats[5] 4, stats[3] 2 and 3 alive give 5
			// < 6, so the spawner gives up.
			int remaining = stats[3] + availForSpawn;
			if (!(remaining > 0 && stats[4] - stats[5] <= remaining)) {
				GameScreen.onSpawnerDone();
				setState2(2);
			}

			// The link is fired once and then set to -1. State 2 removes the spawner next update.
			if (stats[5] == stats[4]) {
				if (triggerLink(stats[12], false)) {
					stats[12] = -1;
				}
				setState2(2);
			}

			break;
		}
		case 2: { // Complete
			markRemoved();
			break;
		}
		default:
			break;
		}
	}

	private boolean isIdle2() {
		return stats[0] == 0;
	}

	private void updateCharge() {

		clearRiderFlags();

		int initY = posY;

		switch (state) {
		case 0: {
			if (isIdle2()) {
				actionNode = findWayPoint(stats[1]);
				if (actionNode != null) {
					actionNode.markUsed();
				}

				applyStateStats(2);

			} else {

				applyStateStats(3);
				attackMotion = new Sprite2(getCurrentSprite(), screenX, screenY);
				attackMotion.setAnim(7, -1);
			}
			break;
		}
		case 2: {
			getCost(actionNode != null ? actionNode.gScore : 0,
					GameScreen.frameDelta);

			setState3(0);

			if (!GameScreen.player.isBelowGround()
					&& GameScreen.pointInRect(GameScreen.player.posX,
							GameScreen.player.posY, bounds3)) {
				GameScreen.player.velX = -1;
				GameScreen.player.stats[28] = -3840;
				GameScreen.playSoundEffect(0x28);
			}

			break;
		}
		case 3: { // Waiting
			screenX = 427;
			screenY = 840;
			syncWorldPos();
			stats[2]--;
			if (stats[2] <= 0) {
				applyStateStats(4);
			}
			break;
		}
		case 4:
		case 5: {
			if (state == 4) {
				GameScreen.player.resetAnim();
				// Clamped to 50..804 so the chosen column stays inside the 854-pixel screen.
				final int offsetX = GameScreen.clamp(
						GameScreen.player.screenX, 50, 854 - 50);
				final int path = GameScreen.toGridX(offsetX);
				if (checkSpace(40, path, GameScreen.toGridY(450))) {
					updateRiderFlags();
				}

				stats[2]--;
				if (stats[2] <= 0) {
					applyStateStats(5);
					// The column's screen X is stored so state 5 checks and lands on the same
					// column.
					stats[3] = GameScreen.toScreenX(path);
				}
			} else {
				final int path = GameScreen.toGridX(stats[3]);
				if (checkSpace(40, path, GameScreen.toGridY(450))) {
					updateRiderFlags();
				}

				stats[2]--;
				if (stats[2] <= 0) {
					applyStateStats(6);
					// With accel -1, the rise per frame grows 5, 6, 7 and so on, so screenY goes
					// 840, 835, 829, 822 until it is clamped at 420.
					velY = -5;
					accel = -1;
					screenX = stats[3];
				}
			}
			break;
		}
		case 6: {
			if (screenY <= 420) {
				screenY = 420;
				stats[2]--;
				if (stats[2] <= 0) {
					applyStateStats(7);
				}
			} else {
				setState3(1);
				GameScreen.player.setState3(0);

				// Damage the player on contact
				if (!GameScreen.isRectEmpty(bounds2)
						&& GameScreen.rectsIntersect(bounds2,
								GameScreen.player.bounds3)) {
					applyEvent(GameScreen.player, 150,
							14, 0, 0, -1);
					Player.applyHit(16);
				}

				screenY += velY;
				velY += accel;
				// The counter is reset every rising frame, so the hold at 420 only starts counting
				// once the top is reached.
				stats[2] = BorderConstants.leftInset;

				if (screenY <= 420) {
					screenY = 420;
				}
			}
			syncWorldPos();
			break;
		}
		case 7: {
			screenY += 5; // Trickle back into ground...
			syncWorldPos();
			if (screenY >= 840) {
				applyStateStats(3);
			}
			break;
		}
		default:
			break;
		}

		if (isIdle2()
				&& GameScreen.pointInRect(GameScreen.player.posX,
						GameScreen.player.posY, bounds)
				&& !GameScreen.player.isBelowGround()) {
			GameScreen.player.target.target = this;
			// 18 * 16 * 16 = 4608, minus how far this actor moved vertically this frame.
			GameScreen.player.stats[30] = 18 * 16 * 16 - (posY - initY);
		}
	}

	private boolean canAct3() {
		return !isStunned2() && !isSpecialOne() && state != 8 && state != 9
				&& state != 10 && state != 12 && state != 13 && state != 14
				&& state != 21 && state != 25;
	}

}
