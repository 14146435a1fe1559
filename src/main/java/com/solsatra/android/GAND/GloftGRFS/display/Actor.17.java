package com.solsatra.android.GAND.GloftGRFS.display;

class Actor {
	private static boolean globalFlag;
	private static short[] shortBuffer = new short[500];
	private static int[] intBuffer = new int[4];
	public GridNode actionNode;
	int posX;
	int posY;
	int[] stats;
	int[] attributes;
	Sprite2 animation;
	Sprite2 attackMotion;
	Sprite2 auxSprite;
	int state;
	private Actor owner2;
	int lastIndex = -1;
	private boolean active = true;
	private String label = null;

	public final boolean walkPath(int startX, int startY, int endX, int endY) {
		// Any previous target is cleared even when false is returned below.
		this.clearTarget();
		int distance = Game.distance(startX, startY, endX, endY);
		if (distance < 10) {
			return false;
		} else {
			this.actionNode = new GridNode(startX, startY);
			GridNode curNode = this.actionNode;

			boolean cLeft = true;
			boolean cUp = true;
			boolean cDown = true;
			boolean cRight = true;
			int dx = 0;
			int dy = 0;

			while (distance >= 10 && (cLeft || cRight || cUp || cDown)) {
				int choice, apexRight, apexLeft;
				boolean decided, locked;

				int delX = endX - startX;
				int delY = endY - startY;
				// An axis only steps, by 2560, when at least 2560 remains on it. Otherwise that
				// axis is left out of the move.
				if (Game.absInt(delX) < 2560) {
					dx = 0;
				} else {
					dx = delX < 0 ? -2560 : (delX > 0 ? 2560 : 0);
				}

				if (Game.absInt(delY) < 2560) {
					dy = 0;
				} else {
					dy = delY < 0 ? -2560 : (delY > 0 ? 2560 : 0);
				}

				// Neither axis can take a full step. The result depends only on whether actionNode
				// has a parent.
				if (dx == 0 && dy == 0) {
					return this.actionNode.parent != null;
				}

				// head straight for the target while the way is free
				boolean straightPath = false;
				while (this.isWalkable(startX + dx, startY + dy) && distance >= 10) {
					startX += dx;
					startY += dy;
					distance = Game.distance(startX, startY, endX, endY);
					delX = endX - startX;
					delY = endY - startY;
					// Stop as soon as a moving axis is within one step, so the next outer pass
					// works out the direction again.
					if ((dx != 0 && Game.absInt(delX) < 2560) || (dy != 0 && Game.absInt(delY) < 2560)) {
						straightPath = true;
						break;
					}
					straightPath = true;
				}

				if (straightPath) {
					this.appendNode(curNode, startX, startY);
					// Planning stops as soon as hasLongPath reports true; nodes already appended
					// are kept.
					if (this.hasLongPath()) {
						return true;
					}

					// This re-plans from the new position instead of searching sideways.
					if ((dx != 0 && Game.absInt(delX) < 2560) || (dy != 0 && Game.absInt(delY) < 2560)) {
						continue;
					}
				}

				// blocked: look sideways for an opening
				decided = false;
				choice = 0;
				apexLeft = 0;
				apexRight = 0;
				// The sideways search only runs when the cell one dy ahead is blocked. Otherwise
				// cLeft and cRight start false and the vertical search takes over.
				cLeft = cRight = !this.isWalkable(startX, startY + dy);

				// The preferred side is left when dx <= 0 and right otherwise. A preferred opening
				// is taken at once; an opening on the other side is only recorded in its apex.
				locked = cRight && dx <= 0;

				while (distance >= 10 && (cLeft || cRight)) {
					++choice;
					if (cLeft && apexLeft == 0) {
						if (!this.isWalkable(startX - 2560 * choice, startY)) {
							cLeft = false;
						}

						if (cLeft) {
							if (this.isWalkable(startX - 2560 * choice, startY + dy)) {
								if (locked) {
									decided = true;
									cRight = false;
									break;
								}

								apexLeft = choice;
							}
						}
					} else if (choice >= 8 && apexLeft != 0) {
						decided = true;
						cRight = false;
						break;
					}

					if (cRight && apexRight == 0) {
						if (!this.isWalkable(startX + 2560 * choice, startY)) {
							cRight = false;
						}

						if (cRight) {
							if (this.isWalkable(startX + 2560 * choice, startY + dy)) {
								if (!locked) {
									decided = true;
									cLeft = false;
									break;
								}

								apexRight = choice;
							}
						}
					} else if (choice >= 8 && apexRight != 0) {
						decided = true;
						cLeft = false;
						break;
					}

					// Distance is only re-measured while exactly one side is still open, so the
					// search ends when that probe comes within 10 of the end.
					if (cLeft || cRight) {
						if (cLeft && !cRight) {
							distance = Game.distance(startX - 2560 * choice, startY + dy, endX, endY);
						} else if (!cLeft && cRight) {
							distance = Game.distance(startX + 2560 * choice, startY + dy, endX, endY);
						}
					}
				}

				if (!decided) {
					// still blocked: look up and down for an opening
					locked = dy <= 0;

					boolean turnFound = false;
					int apexUp = 0;
					int apexDown = 0;
					int step = 0;
					// cUp and cDown also drive the outer loop. When neither vertical probe finds a
					// turn, all four flags end up false and the outer loop stops.
					cUp = cDown = true;

					while (distance >= 10 && (cUp || cDown)) {
						++step;
						if (cUp && apexUp == 0) {
							if (!this.isWalkable(startX, startY - 2560 * step)) {
								cUp = false;
							}

							if (cUp) {
								if (this.isWalkable(startX + dx, startY - 2560 * step)) {
									if (locked) {
										turnFound = true;
										cDown = false;
										break;
									}

									apexUp = step;
								}
							}
						} else if (step >= 8 && apexUp != 0) {
							turnFound = true;
							cDown = false;
							break;
						}

						if (cDown && apexDown == 0) {
							if (!this.isWalkable(startX, startY + 2560 * step)) {
								cDown = false;
							}

							if (cDown) {
								if (this.isWalkable(startX + dx, startY + 2560 * step)) {
									if (!locked) {
										turnFound = true;
										cUp = false;
										break;
									}

									apexDown = step;
								}
							}
						} else if (step >= 8 && apexDown != 0) {
							turnFound = true;
							cUp = false;
							break;
						}

						if (cUp || cDown) {
							if (cUp && !cDown) {
								distance = Game.distance(startX + dx, startY - 2560 * step, endX, endY);
							} else if (!cUp && cDown) {
								distance = Game.distance(startX + dx, startY + 2560 * step, endX, endY);
							}
						}
					}

					if (turnFound) {
						boolean moved = false;
						if (cUp) {
							// An apex of 0 means the turn was taken on the current step. The route
							// slides apex - 1 steps, adding a node only if it moved, then makes
							// one diagonal step.
							if (apexUp == 0) {
								apexUp = step;
							}

							while (apexUp > 1) {
								startY -= 2560;
								--apexUp;
								moved = true;
							}

							if (moved) {
								this.appendNode(curNode, startX, startY);
							}

							startX += dx;
							startY -= 2560;
							this.appendNode(curNode, startX, startY);
							if (this.hasLongPath()) {
								return true;
							}
						} else if (cDown) {
							if (apexDown == 0) {
								apexDown = step;
							}

							while (apexDown > 1) {
								startY += 2560;
								--apexDown;
								moved = true;
							}

							if (moved) {
								this.appendNode(curNode, startX, startY);
							}

							startX += dx;
							startY += 2560;
							this.appendNode(curNode, startX, startY);
							if (this.hasLongPath()) {
								return true;
							}
						}
					}
				} else {
					decided = false;
					if (cLeft) {
						if (apexLeft == 0) {
							apexLeft = choice;
						}

						while (apexLeft > 1) {
							startX -= 2560;
							--apexLeft;
							decided = true;
						}

						if (decided) {
							this.appendNode(curNode, startX, startY);
						}

						startX -= 2560;
						startY += dy;
						this.appendNode(curNode, startX, startY);
						if (this.hasLongPath()) {
							return true;
						}
					} else if (cRight) {
						if (apexRight == 0) {
							apexRight = choice;
						}

						while (apexRight > 1) {
							startX += 2560;
							--apexRight;
							decided = true;
						}

						if (decided) {
							this.appendNode(curNode, startX, startY);
						}

						startX += 2560;
						startY += dy;
						this.appendNode(curNode, startX, startY);
						if (this.hasLongPath()) {
							return true;
						}
					}
				}
			}

			// This also returns true when every search direction ran out.
			return true;
		}
	}

	public final boolean isInSector(Actor targetEntity, int sectorType) {
		int ux = this.posX;
		int uy = this.posY;
		int tx = targetEntity.posX;
		int ty = targetEntity.posY;
		int angleToTarget = Game.getAngle(tx - ux, ty - uy);
		// Facing values 0 to 7 each select a 90-degree window. Facing 2 wraps across 0 and 360,
		// and any other value gives false.
		int facing = stats[10];
		if (sectorType == 0) {
			switch (facing) {
				case 0:
					return angleToTarget >= Angles.angle225 && angleToTarget <= Angles.angle315;
				case 1:
					return angleToTarget >= Angles.angle270 && angleToTarget <= Angles.angle360;
				case 2:
					return angleToTarget >= Angles.angle0 && angleToTarget <= Angles.angle45 || angleToTarget >= Angles.angle315
							&& angleToTarget <= Angles.angle360;
				case 3:
					return angleToTarget >= Angles.angle0 && angleToTarget <= Angles.angle90;
				case 4:
					return angleToTarget >= Angles.angle45 && angleToTarget <= Angles.angle135;
				case 5:
					return angleToTarget >= Angles.angle90 && angleToTarget <= Angles.angle180;
				case 6:
					return angleToTarget >= Angles.angle135 && angleToTarget <= Angles.angle225;
				case 7:
					return angleToTarget >= Angles.angle180 && angleToTarget <= Angles.angle270;
				default:
			}
		} else {
			// Any non-zero sectorType defers to isInRange.
			return isInRange(facing, angleToTarget);
		}

		return false;
	}

	public final boolean isSpecialOne() {
		return stats[16] == 5;
	}

	public final boolean isSpecialTwo() {
		return stats[16] == 7;
	}

	public final int getLevel() {
		return stats[1];
	}

	public final boolean isRanged() {
		return state == 44 || state == 38 || state == 40 || state == 43 || state == 41 || state == 42 || state == 39
				|| state == 45 || state == 46 || state == 47 || state == 37 || state == 48 || state == 49
				|| state == 50 || state == 55;
	}

	public final boolean canBeSelected() {
		if (this.hasTarget()) {
			return false;
		} else if (this.isStageStunned()) {
			return Game.current.getLeaderId();
		} else {
			return this.isNotSuspended()
					&& !this.hasAbility(64)
					&& !this.isRanged()
					&& state != 0
					&& state != 54;
		}
	}

	public final boolean hasOverlay() {
		return auxSprite != null;
	}

	public final void createOverlay() {
		if (auxSprite == null) {
			auxSprite = new Sprite2(this.getCurrentSprite(), posX, posY);
			auxSprite.play(412, -1);
		}

		// The tick is stamped on every call, even when the overlay already exists.
		stats[26] = GameState.tick;
	}

	public final boolean isIdle() {
		return state != 7 && stats[5] != 1;
	}

	public final void becomeCorpse() {
		// isCorpse and isIdle both read stats[5].
		stats[5] = 1;
		owner2 = null;
		attackMotion = new Sprite2(this.getCurrentSprite(), posX, posY);
		attackMotion.play(31, -1);
		this.addFlags(131072);
	}

	public final boolean isCorpse() {
		return stats[5] == 1;
	}

	final int getType() {
		return state;
	}

	final boolean isNotDead() {
		return stats[0] != 1;
	}

	public final boolean isActiveBody() {
		return stats[0] == 56;
	}

	public final boolean isFlagged() {
		return state == 0 && (stats[4] & 0x20) != 0;
	}

	public final boolean isHidden() {
		return stats[4] == 1;
	}

	public final boolean isMobile() {
		return !this.hasTarget() && state != 0 && state != 1;
	}

	final void setAnimState(int animId, int index) {
		if (lastIndex == -1 && index != -1) {
			if (animId == this.getAnimId()) {
				animation.play(-1, 1);
			}
		}
		animation.play(animId, index);
		lastIndex = index;
	}

	public final boolean moveTo(int targetX, int targetY, int range) {
		int ux = this.posX;
		int uy = this.posY;
		int dx = targetX - ux;
		int dy = targetY - uy;
		// Steps is at least 1, so the divisions below never divide by zero. For dx = 400, dy = 0:
		// if approxHypot(10, 0) is 10, steps = 21 and stepX = 19, so the last probe lands at 399,
		// short of the target.
		int steps = (Game.approxHypot(Game.absInt(dx) / 40, Game.absInt(dy) / 40) << 1) + 1;
		int stepX = dx / steps;
		int stepY = dy / steps;
		GridNode otherNode = null;
		// walk the straight line and stop at the first cell that cannot be entered
		for (int i = 0; i < steps; ++i) {
			ux += stepX;
			uy += stepY;
			if (!this.isWalkable(ux, uy)) {
				otherNode = new GridNode(ux, uy);
				break;
			}
		}

		if (otherNode == null) {
			otherNode = new GridNode(targetX, targetY);
		}

		GridNode targetNode = new GridNode(targetX, targetY);
		// Cells are compared by fixed coordinates shifted right by 8.
		boolean sameCell = targetNode.fixedX >> 8 == otherNode.fixedX >> 8
				&& targetNode.fixedY >> 8 == otherNode.fixedY >> 8;

		if (sameCell) {
			return this.moveToward(targetX, targetY, range);
		}
		// Range is compared after shifting right by 8.
		if (Game.distance(posX, posY, targetX, targetY) <= range >> 8) {
			this.clearTarget();
			return true;
		} else {
			// An existing route is reused; walkPath only runs when there is none.
			if (actionNode == null) {
				this.walkPath(posX, posY, targetX, targetY);
			}

			if (this.reachedEnd(range)) {
				this.clearTarget();
				return true;
			} else {
				return false;
			}
		}
	}
}
