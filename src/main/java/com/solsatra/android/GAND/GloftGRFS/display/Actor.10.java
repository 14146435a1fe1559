package com.solsatra.android.GAND.GloftGRFS.display;

class Actor {

	// ===================================================================
	// STATIC FIELDS
	// ===================================================================

	static int frameCounter;
	private static int frameTable[][];
	public static int extraFlags;
	private static int counter;
	static int cameraOffset[];
	private static short shortBuffer[] = new short[500];
	private static int intBuffer[] = new int[4];

	// ===================================================================
	// OBJECT FIELDS
	// ===================================================================

	Actor target;
	Actor partner;
	GridNode nextNode;
	public GridNode actionNode;
	int type;
	int posX;
	int posY;
	int accumSpeedX;
	int velX;
	int screenX;
	int screenY;
	int flags;
	int stats[];
	int bounds2[];
	int cache[];
	Sprite2 animation;
	Sprite2 attackMotion;
	Sprite2 auxSprite;
	int state;
	int lastIndex = -1;
	private Actor owner2;
	private boolean active = true;

	// ===================================================================
	// PER-FRAME UPDATE
	// ===================================================================

	private boolean isCharging() {
		// Charging means stats[5] equals 2.
		return stats[5] == 2;
	}

	// -------------------------------------------------------------------

	private void updateState6() {
		if (!isCorpse()) {
			processNextAgent();
		}
		clearRiderFlags();
		// The charge countdown in stats[7] runs in every state except 7. When it reaches zero, the
		// charge ends and the actor switches to mode 2.
		if (state != 7 && isCharging()) {
			stats[7]--;
			if (stats[7] <= 0) {
				attackMotion = null;
				stats[5] = 0;
				setModeA(2);
			}
		}
		switch (state) {
		case 0:
			setModeA(1);
			break;

		case 2:
			stats[3]--;
			if (stats[3] <= 0) {
				stats[4] = 0;
				setModeA(1);
				// When the timer in stats[3] runs out, the player is made active again.
				Game.player.active = true;
			}
			break;

		case 3:
			if (animation.isFinished()) {
				setModeA(4);
			}
			break;

		case 4:
			if (Game.player.slotLocked) {
				Game.player.setSlot(16);
				Game.player.slotLocked = false;
				Game.player.slotTimer = 0;
			}
			stats[6]--;
			if (stats[6] <= 0) {
				setModeA(5);
			} else if (owner2 == null || isDead(owner2) || Game.distanceBetween(this, owner2) > 400 || hasMismatchedFlag(owner2, this)) {
				setModeA(1);
			} else {
				Actor target = owner2;
				if (target != null) {
					int curX = target.posX;
					int curY = target.posY;
					int dirX = curX - posX;
					int dirY = curY - posY;
					int dir = getDirection(dirX, dirY);
					// The mode is set again only when the facing direction changes, so the
					// animation is not restarted every frame.
					if (stats[2] != dir) {
						stats[2] = dir;
						setModeA(state);
					}
				}
				setState3(2);
				if (!Game.isClipped(cache)) {
					applyToUnitsInRange(1);
					frameCounter = GapConstants.gap;
					int range = computeDistance();
					// Flag 5 is added only when the target being attacked is the player.
					int ownerFlag = (owner2 == Game.player) ? 5 : 0;
					System.arraycopy(cache, 0, Game.scratch, 0, 4);
					int[] scratch = Game.scratch;
					// The swap works on a copy in Game.scratch, so cache itself is left alone. For
					// directions 3 and 7 the two x edges trade places: cache {10,20,30,40} becomes
					// scratch {30,20,10,40}.
					if (stats[2] == 3 || stats[2] == 7) {
						int tmp = scratch[0];
						scratch[0] = scratch[2];
						scratch[2] = tmp;
					}
					int yIndex, xIndex;
					// A coin flip chooses the spawn corner: (scratch[2], scratch[3]) or
					// (scratch[0], scratch[1]).
					if (Game.getRandom(0, 2) == 1) {
						yIndex = 3;
						xIndex = 2;
					} else {
						yIndex = 1;
						xIndex = 0;
					}
					Game.createWorldObject(ownerFlag | extraFlags, range, scratch[xIndex], scratch[yIndex], getEffectiveType(), posX, posY, false, 0, flags | 16);
				}
			}
			break;

		case 5:
			if (Game.player.slotLocked) {
				Game.player.setSlot(16);
				Game.player.slotLocked = false;
				Game.player.slotTimer = 0;
			}
			stats[3]--;
			if (stats[3] <= 0) {
				setModeA(1);
			}
			break;

		case 1:
			if (stats[5] != 0) {
				if (isCorpse()) {
					// Only candidates within 400 are considered. A candidate replaces the current
					// one only if it is strictly closer, so on a tie the earlier list entry is
					// kept.
					int minDist = 400;
					for (int i = 0; i < Game.cursor; i++) {
						Actor other = Game.frontList[i];
						if (!hasMismatchedFlag(other, this)) {
							int dist;
							if (other.type == 27 && other.canBeSelected()) {
								dist = Game.distanceBetween(this, other);
								if (dist < minDist) {
									owner2 = other;
									minDist = dist;
								}
							} else if (other.type == 12 && !isDead(other) && !other.isCorpse() && other.getAnimId() != 22) {
								dist = Game.distanceBetween(this, other);
								if (dist < minDist) {
									owner2 = other;
									minDist = dist;
								}
							}
						}
					}
					if (owner2 != null) {
						setModeA(3);
					}
				} else if (isCharging()) {
					stats[6] = 2;
					setModeA(6);
				}
			} else if (!hasMismatchedFlag(Game.player, this)) {
				// The player is spotted within 200, or within 400 while the timer is running.
				boolean detected = Game.distanceBetween(this, Game.player) <= 200;
				if (!detected) {
					detected = isTimerRunning() && Game.distanceBetween(this, Game.player) <= 400;
				}
				if (detected) {
					// Any slot the player has locked is released before the player becomes the
					// target.
					if (Game.player.slotLocked) {
						Game.player.setSlot(16);
						Game.player.slotLocked = false;
						Game.player.slotTimer = 0;
					}
					owner2 = Game.player;
					applyToUnitsInRange(1);
					setModeA(3);
				}
			}
			break;

		case 7:
			if (animation.isFinished()) {
				if (auxSprite == null) {
					auxSprite = new Sprite2(Game.sprites2[2], screenX, screenY);
					auxSprite.setAnimation(14);
				}
			}
			break;

		case 6:
			if (animation.isFinished()) {
				stats[6]--;
				if (stats[6] <= 0) {
					// After stats[6] animation loops, the facing turns one step out of 8 and wraps
					// around, so 7 becomes 0. setModeA(state) then restarts the animation.
					stats[6] = 2;
					stats[2]++;
					stats[2] %= 8;
				}
				setModeA(state);
			} else {
				setState3(2);
				if (!Game.isClipped(cache)) {
					Game.createWorldObject(7, getThreshold(stats[2]), cache[0], cache[1], getEffectiveType(), posX, posY, false, 0, flags);
				}
			}
			break;
		}
	}

	// -------------------------------------------------------------------

	private void updateAttack() {
		// Nothing happens except on the frame stored in stats[1]. On any other frame, a negative
		// index is wrapped to the last frame.
		boolean atSpawn = stats[1] == animation.getFrame();
		if (!atSpawn) {
			if (animation.getIndex() < 0) {
				animation.setIndex(animation.getCount() - 1);
			}
			return;
		}
		clearRiderFlags();
		setState3(1);
		if (Game.pointInRect(Game.player.posX, Game.player.posY, bounds2) && (Game.player.state == 2 || Game.player.state == 12)) {
			Game.player.setTarget(this, true);
			if (nextNode == null) {
				nextNode = findNode(stats[8]);
			}
			// Charging must begin with a key press while stats[10] is 0. Holding the key alone
			// never starts it.
			if (stats[10] == 0 && Game.isKeyPressed(16416)) {
				stats[10] += Game.frameDelta;
			}
			if (Game.isKeyHeld(16416) && stats[10] > 0) {
				stats[10] += Game.frameDelta;
				int imgId = 0;
				// Episodes not listed here leave imgId at 0.
				switch (Game.episodeId) {
				case 0:
					imgId = 135;
					break;
				case 2:
					imgId = 158;
					break;
				case 1:
					imgId = 159;
					break;
				case 3:
					imgId = 160;
					break;
				case 4:
					imgId = 161;
					break;
				case 5:
					imgId = 157;
					break;
				case 15:
					imgId = 162;
					break;
				case 16:
					imgId = 163;
					break;
				}
				if (checkSpace(imgId, nextNode.fixedX, nextNode.fixedY)) {
					Game.redrawPending = true;
					updateRiderFlags();
				}
				// Held time builds up by frameDelta and stops at 2000. For example, with a
				// frameDelta of 50 this takes 40 frames. Reaching it finishes the action once,
				// because the clamp leaves stats[10] at 2000.
				if (stats[10] >= 2000) {
					stats[10] = 2000;
					animation.setFrame(stats[2], 1);
					clearRiderFlags();
					Game.player.setTarget(this, false);
					Game.clearSelection();
					linkEntity(stats[7], false);
					if (stats[9] == 1) {
						Game.bonusCount++;
					}
					Game.playSoundEffect(19);
				}
			} else {
				// When the key is released, the built-up time drains by frameDelta and stops at 0.
				stats[10] -= Game.frameDelta;
				if (stats[10] < 0) {
					stats[10] = 0;
				}
				int imgId = 0;
				switch (Game.episodeId) {
				case 0:
					imgId = 135;
					break;
				case 2:
					imgId = 158;
					break;
				case 1:
					imgId = 159;
					break;
				case 3:
					imgId = 160;
					break;
				case 4:
					imgId = 161;
					break;
				case 5:
					imgId = 157;
					break;
				case 15:
					imgId = 162;
					break;
				case 16:
					imgId = 163;
					break;
				}
				if (checkSpace(imgId, nextNode.fixedX, nextNode.fixedY)) {
					Game.redrawPending = true;
					updateRiderFlags();
				}
			}
		} else if (Game.player.grabbed == this) {
			stats[10] = 0;
			Game.player.setTarget(this, false);
		}
	}

	// ===================================================================
	// RENDERING
	// ===================================================================

	private void draw() {
		Actor focus = Game.player.focusTarget;
		Player player = Game.player;

		if (state == 5 || state == 6) {
			animation.setPosition(screenX, screenY);
			animation.draw();
		} else if (focus != null) {
			if (state == 2 && (focus.type == 27 && focus.canAct() || player.canMount(player.focusTarget))) {
				player.syncPosition();
				int px = Game.toScreenX(player.getCenterX(3));
				int py = Game.toScreenY(player.getCenterY(3));
				// If cameraOffset is set, it replaces the center-based screen position.
				if (cameraOffset != null) {
					px = Game.toScreenX(player.posX) + cameraOffset[0];
					py = Game.toScreenY(player.posY) + cameraOffset[1];
				}
				int fx = Game.toScreenX(player.focusTarget.getCenterX(0));
				int fy = Game.toScreenY(player.focusTarget.getCenterY(0));
				if (player.focusTarget.hasFlag(365, 0) || player.focusTarget.hasFlag(370, 0) || player.focusTarget.hasFlag(365, 0)
						|| player.focusTarget.hasFlag(365, 0)) {
					player.focusTarget.syncPosition();
					if (cameraOffset != null) {
						fx = Game.toScreenX(player.focusTarget.posX) + cameraOffset[0];
						fy = Game.toScreenY(player.focusTarget.posY) + cameraOffset[1] + 15;
					}
				}
				Game.drawShadedRect(Game.graphics, px, py, fx, fy - 30, -862322690);
			}

			if (focus.type != 27 || focus.isTier3()) {
				animation.setPosition(screenX, screenY);
			} else {
				animation.setPosition(screenX, screenY - 50);
			}
			animation.draw();

			if (isNotDead() && player.focusTarget != null) {
				int x = animation.offsetX;
				int y = animation.offsetY;
				player = Game.player;
				// The panel moves 43 pixels left when the focus target is to the right of the
				// player.
				if (player.focusTarget.posX - player.posX > 0) {
					x -= 43;
				}
				Sprite spr = Game.sprites2[46];
				int score = player.score;
				// When state is not 2, both the digit glyphs and the end glyph use the second
				// glyph set, 12 frames further on.
				int offset = state != 2 ? 12 : 0;
				int dir = state != 2 ? 1 : 0;
				switch (Game.episodeId) {
				case 0:
					spr.drawFrame(Game.graphics, 236, x + 23, y + 25, 0);
					spr.drawFrame(Game.graphics, dir != 0 ? 188 : 176, x + 30, y + 27, 0);
					break;
				case 2:
					spr.drawFrame(Game.graphics, 263, x + 23, y + 16, 0);
					spr.drawFrame(Game.graphics, dir != 0 ? 257 : 251, x + 30, y + 17, 0);
					break;
				case 1:
					spr.drawFrame(Game.graphics, 264, x + 23, y + 19, 0);
					spr.drawFrame(Game.graphics, dir != 0 ? 258 : 252, x + 21, y + 19, 0);
					break;
				case 4:
					spr.drawFrame(Game.graphics, 266, x + 23, y + 22, 0);
					spr.drawFrame(Game.graphics, dir != 0 ? 260 : 254, x + 30, y + 23, 0);
					break;
				case 3:
					spr.drawFrame(Game.graphics, 236, x + 23, y + 19, 0);
					spr.drawFrame(Game.graphics, dir != 0 ? 259 : 253, x + 30, y + 19, 0);
					break;
				case 5:
					spr.drawFrame(Game.graphics, 262, x + 21, y + 22, 0);
					spr.drawFrame(Game.graphics, dir != 0 ? 256 : 250, x + 27, y + 23, 0);
					break;
				case 15:
					spr.drawFrame(Game.graphics, 236, x + 23, y + 25, 0);
					spr.drawFrame(Game.graphics, dir != 0 ? 188 : 176, x + 30, y + 27, 0);
					break;
				case 16:
					spr.drawFrame(Game.graphics, 265, x + 23, y + 25 - 8, 0);
					spr.drawFrame(Game.graphics, dir != 0 ? 261 : 255, x + 30, y + 27 - 10, 0);
					break;
				}
				// score digits, drawn right to left
				int digitIdx = 0;
				// Digits are drawn from least significant to most significant, each 9 pixels
				// further left. For example, 305 puts 5 at x+43, 0 at x+34 and 3 at x+25. A score
				// of 0 draws no digits.
				while (score != 0) {
					spr.drawAnimFrame(Game.graphics, offset + 34 + score % 10, 0, x + 43 + digitIdx * -9, y + 41, 0);
					score /= 10;
					digitIdx++;
				}
				spr.drawAnimFrame(Game.graphics, offset + 44, 0, x + 60, y + 41, 0);
			}
		}

		for (int idx = 0; idx < Game.actorCount; idx++) {
			if (Game.actors[idx].target2 != null) {
				HeroController hero = Game.actors[idx];
				Actor target = Game.actors[idx].target2;
				Actor current = Game.player;
				// The whole overlay is skipped while the player is in state 68, 69 or 78.
				if (current.state != 68 && current.state != 69 && current.state != 78 && target != null) {
					if (isTimerRunning() && hero.chaseMode != 0) {
						hero.chaseMode = 3;
					}
					if (Game.hud == null && hero.state != 7) {
						if (hero.sprite == null) {
							hero.sprite = new Sprite2(Game.sprites2[0], Game.toScreenX(target.posX), Game.toScreenY(target.posY));
							hero.sprite.setFrame(16, -1);
						}
						hero.sprite.advance(Game.frameDelta);
						int cx;
						int cy;
						if (target.type == 27) {
							cx = Game.toScreenX(target.posX);
							cy = Game.toScreenY(target.posY) - 40;
						} else if (target.type == 19) {
							cx = Game.toScreenX(target.posX);
							cy = Game.toScreenY(target.posY) - 20;
						} else {
							// Targets other than type 27 or 19 are not drawn.
							continue;
						}
						int phase = hero.chaseDelay / 3;
						switch (hero.chaseMode) {
						case 0:
							hero.sprite.setFrame(19, 1);
							if (isTimerRunning()) {
								hero.chaseMode = 3;
							} else {
								hero.chaseMode = 1;
							}
							break;
						case 1:
							// Each frame from 21 to 31 is shown for 3 calls, since phase is
							// chaseDelay / 3. After phase 11 the sprite moves to frame 32 and mode
							// 2.
							if (phase < 11) {
								hero.sprite.setFrame(phase + 21, 1);
								hero.chaseDelay++;
							} else {
								hero.sprite.setFrame(32, 1);
								hero.chaseMode = 2;
							}
							break;
						case 2:
							if (hero.sprite.getFrame() == 32 && hero.sprite.isFinished()) {
								hero.sprite.setFrame(33, -1);
							}
							int hx = Game.toScreenX(hero.getCenterX(3));
							int hy = Game.toScreenY(hero.getCenterY(3));
							hero.syncPosition();
							if (cameraOffset != null) {
								hx = Game.toScreenX(hero.posX) + cameraOffset[0];
								hy = Game.toScreenY(hero.posY) + cameraOffset[1];
							}
							Actor tgt = hero.target2;
							tgt.setState3(0);
							int tx = Game.toScreenX(tgt.getCenterX(0));
							int ty = Game.toScreenY(tgt.getCenterY(0));
							Game.drawShadedRect(Game.graphics, hx, hy, tx, ty - 30, -862322690);
							if (hero.state != 7) {
								int angle = hero.angleTo(target, 0, 0);
								hero.facing = getSector(angle);
								int animId = hero.getOffset(217, hero.facing);
								hero.setAnimState(animId, -1);
							}
							break;
						case 3:
							// Mode 3 keeps the sprite hidden.
							continue;
						}
						hero.sprite.setPosition(cx, cy - 50);
						hero.sprite.draw();
					}
				}
			}
		}
	}

	// ===================================================================
	// MOVEMENT
	// ===================================================================

	private void move() {
		int angle = 0;
		// Keys are checked in a fixed order and the first one held wins. With no key held the
		// angle is angle0, yet velX is still applied.
		if (Game.isKeyHeld(1028)) {
			angle = Angles.angle270;
		} else if (Game.isKeyHeld(2304)) {
			angle = Angles.angle90;
		} else if (Game.isKeyHeld(4112)) {
			angle = Angles.angle180;
		} else if (Game.isKeyHeld(8256)) {
			angle = Angles.angle0;
		} else if (Game.isKeyHeld(2)) {
			angle = Angles.angle225;
		} else if (Game.isKeyHeld(8)) {
			angle = Angles.angle315;
		} else if (Game.isKeyHeld(128)) {
			angle = Angles.angle135;
		} else if (Game.isKeyHeld(512)) {
			angle = Angles.angle45;
		} else {
			angle = Angles.angle0;
		}
		posX += Game.fromFixed(velX * Game.cos(angle));
		posY += Game.fromFixed(Game.mirrorAngle(angle) * velX);
		posX = Game.getDistance(posX, Game.blockedIds[0], Game.blockedIds[2]);
		posY = Game.getDistance(posY, Game.blockedIds[1], Game.blockedIds[3]);
	}

	// ===================================================================
	// RESET / RESPAWN
	// ===================================================================

	private void resetPosition() {
		// The actor snaps to the action node. stats[0] becomes 2 once reachedEnd(2560) holds, and
		// 1 otherwise.
		int targetX = actionNode.fixedX;
		int targetY = actionNode.fixedY;
		posX = targetX;
		posY = targetY;
		stats[0] = 1;
		if (stats[0] == 0) {
			posX = targetX;
			posY = targetY;
		} else if (reachedEnd(2560)) {
			stats[0] = 2;
			return;
		}
		stats[0] = 1;
	}

}
