package com.solsatra.android.GAND.GloftGRFS.display;

class Actor {
   private static short[] shortBuffer = new short[500];
   private static int[] intBuffer = new int[4];

   private static int[][] frameTable;
   Actor attached;
   Actor target;
   Actor partner;
   int type;
   int posX;
   int posY;
   int flags;
   int[] stats;
   int[] bounds2;
   int[] bounds3;
   int[] cache;
   int age;
   int depth;
   Sprite2 animation;
   Sprite2 attackMotion;
   Sprite2 auxSprite;
   int state;
   int[] bounds = new int[4];
   private boolean active = true;
   private String label = null;
   public GridNode actionNode;
   private Actor owner2;
   private int[] cacheBuf;

   /**
    * A negative animId always fails. With no attached actor, one is created as type 9 and the 1024
    * flag is copied to it. An existing attached actor is reused, given the new animation and moved
    * to x, y.
    */
   final boolean checkSpace(int animId, int x, int y) {
      if(animId < 0) {
         return false;
      } else if(this.attached == null) {
         short[] params = new short[]{(short)9, (short)-1, (short)x, (short)y, (short)animId, (short)0, (short)100, (short)50, (short)50, (short)0, (short)0, (short)0, (short)0, (short)0, (short)0};
         Actor created = create(9, params);
         if(created != null) {
            this.attached = created;
            this.attached.stats[7] = 3;
            if(this.hasAbility(1024)) {
               this.attached.addFlags(1024);
            }

            return true;
         } else {
            return false;
         }
      } else if(this.attached != null) {
         this.attached.setAnimState(animId, -1);
         this.attached.posX = x;
         this.attached.posY = y;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Bit 0 of flags and of the animation's flipBits are kept equal; -2 clears only bit 0.
    */
   final void setFacing(boolean flipped) {
      if(flipped) {
         this.flags |= 1;
         this.animation.flipBits |= 1;
      } else {
         this.flags &= -2;
         this.animation.flipBits &= -2;
      }

   }

   final void setInvisible(boolean flag) {
      Sprite sprite = this.animation.getSprite();
      if(flag) {
         sprite.drawFlags |= 0x4000;
      } else {
         // -16385 is ~0x4000, clearing only that draw flag.
         sprite.drawFlags &= -16385;
      }

   }

   /**
    * Mode 0 accepts ids animId to animId + 4, mode 1 accepts animId to animId + 2, and any other
    * mode needs an exact match.
    */
   public final boolean hitTest(int animId, int mode) {
      return mode == 0?this.getAnimId() >= animId && this.getAnimId() <= animId + 4:(mode == 1?this.getAnimId() >= animId && this.getAnimId() <= animId + 2:this.getAnimId() == animId);
   }

   /**
    * The direction picks a frame offset from base. Group 0, direction 6: flipped, result base + 2.
    * Group 1, direction 6: flipped, result base + 4 - 3 = base + 1. Directions below 5 are not
    * flipped. Other groups return base and leave facing unchanged.
    */
   final int getOffset(int base, int direction) {
      int group;
      label29: {
         group = Player.getFacingGroup(base);
         if(group == 0) {
            if(direction >= 5) {
               this.setFacing(true);
               base = base + 8 - direction;
               break label29;
            }

            this.setFacing(false);
            base += direction;
         } else {
            if(group != 1) {
               break label29;
            }

            if(direction >= 5) {
               this.setFacing(true);
               base = base + 4 - (direction >> 1);
               break label29;
            }

            this.setFacing(false);
            base += direction >> 1;
         }

         return base;
      }

      return base;
   }

   public final void setEnabled(boolean enabled) {
      this.active = enabled;
   }

   /**
    * Result codes: 1 means no node or no next waypoint, 2 means the node is reached but its fScore
    * is still above zero, 3 means moveToward returned false, 4 means the actor advanced to the
    * next waypoint.
    */
   public final int getCost(int speed, int amount) {
      if(this.actionNode == null) {
         return 1;
      } else if(this.moveToward(this.actionNode.fixedX, this.actionNode.fixedY, speed)) {
         // amount is taken from fScore on every call once at the node; the node is left when
         // fScore reaches zero or below.
         this.actionNode.fScore -= amount;
         if(this.actionNode.fScore <= 0) {
            this.actionNode = findWayPoint(this.actionNode.gridX);
            if(this.actionNode == null) {
               return 1;
            } else {
               this.actionNode.computeFScore();
               return 4;
            }
         } else {
            return 2;
         }
      } else {
         return 3;
      }
   }

   /**
    * Only facing changes; posX/posY are never updated here. Equal x with a different y counts as
    * flipped.
    */
   public final void moveTo(int x, int y) {
      if(this.posX != x || this.posY != y) {
         if(this.posX - x < 0) {
            this.setFacing(false);
         } else {
            this.setFacing(true);
         }
      }

   }

   /**
    * Depth 95 marks a parked depth. The old depth is saved in stats[3] only when not already
    * parked, so a second call keeps the first saved value.
    */
   public final void setHolding(boolean holding) {
      if(holding) {
         if(this.depth != 95) {
            this.stats[3] = this.depth;
            this.setDepth(95);
         }
      } else if(this.depth == 95) {
         this.depth = this.stats[3];
      }

   }

   public final void setText(int textId, int duration) {
      if(textId < 0) {
         this.label = null;
      } else {
         // Reallocates only when the buffer is missing or shorter than six ints.
         if(this.cacheBuf == null || this.cacheBuf != null && this.cacheBuf.length < 6) {
            this.cacheBuf = null;
            this.cacheBuf = new int[6];
         }

         this.cacheBuf[0] = textId;
         this.cacheBuf[1] = GameScreen.stringTable[textId].length();
         this.cacheBuf[2] = 0;
         // A zero or negative duration becomes 100.
         if(duration <= 0) {
            duration = 100;
         }

         this.cacheBuf[3] = duration;
         this.cacheBuf[4] = 0;
         // Division binds before the shift. Duration 100 over a 10-character string gives 100 / 10
         // >> 1 = 5.
         this.cacheBuf[5] = this.cacheBuf[3] / this.cacheBuf[1] >> 1;
         this.label = GameScreen.stringTable[textId];
      }

   }

   /**
    * Same parking as setHolding, but the depth is saved in stats[35]. Leaving restores age from
    * stats[32], which this method never writes.
    */
   public final void setCharging(boolean charging) {
      if(charging) {
         if(this.depth != 95) {
            this.stats[35] = this.depth;
            this.setDepth(95);
            this.setInvisible(false);
            this.age = 2;
         }
      } else if(this.depth == 95) {
         this.depth = this.stats[35];
         this.setInvisible(true);
         this.age = this.stats[32];
      }

   }

   final void addFlags(int mask) {
      this.flags |= mask;
   }

   final void clearFlags(int mask) {
      this.flags &= ~mask;
   }

   final boolean hasAbility(int mask) {
      return (this.flags & mask) != 0;
   }

   final boolean isCharged(int animId) {
      return this.animation.getX() == animId && this.animation.isAnimating();
   }

   final void setState3(int kind) {
      int boxAnim;
      // Boxes come from the animation frame only when a sprite exists and the type is none of
      // those listed; otherwise the per-type branches below build them from posX/posY and stats.
      if(this.animation != null && this.animation.getSprite() != null && this.type != 9 && this.type != 10 && this.type != 109 && this.type != 110 && this.type != 112 && this.type != 113 && this.type != 114 && this.type != 35 && this.type != 36 && this.type != 33 && this.type != 34) {
         this.updateOffsets();
         int animId = this.getAnimId();
         int frame = this.getFrame();
         int frameCount = this.getFrameCount();
         // kind selects the box: 0 bounds3, 1 bounds2, 2 cache, 3 bounds. Each is x0, y0, x1, y1.
         // The array is refreshed first, so an out-of-range frame leaves it refreshed but
         // unfilled; an unknown kind returns with nothing changed.
         switch(kind) {
         case 0:
            this.bounds3 = GameScreen.copyArray(this.bounds3);
            break;
         case 1:
            this.bounds2 = GameScreen.copyArray(this.bounds2);
            break;
         case 2:
            this.cache = GameScreen.copyArray(this.cache);
            break;
         case 3:
            GameScreen.resetArray(this.bounds);
            break;
         default:
            return;
         }

         if(animId >= 0 && frame >= 0 && frame <= frameCount - 1) {
            switch(kind) {
            case 0:
               // A type-27 actor with a partner or target moves it onto its own position, computes
               // its box and copies the four values back.
               if(this.type == 27 && this.isSpecialOne() && this.partner != null) {
                  this.partner.posX = this.posX;
                  this.partner.posY = this.posY;
                  this.partner.setState3(0);
                  System.arraycopy(this.partner.bounds3, 0, this.bounds3, 0, 4);
               } else if(this.type == 27 && this.isSpecialTwo() && this.target != null) {
                  this.target.posX = this.posX;
                  this.target.posY = this.posY;
                  this.target.setState3(0);
                  System.arraycopy(this.target.bounds3, 0, this.bounds3, 0, 4);
               } else if(this.type == 0 && (GameScreen.player.isMoving() || GameScreen.player.isHeld())) {
                  this.target.setState3(0);
                  System.arraycopy(this.target.bounds3, 0, this.bounds3, 0, 4);
               } else {
                  // Only the low three flag bits go to the box lookup; bit 0 is the facing bit
                  // from setFacing.
                  fillRangeBounds(this.animation, animId, frame, 0, this.bounds3, this.flags & 7);
               }
               break;
            case 1:
               if(this.type == 3) {
                  this.bounds2[0] = this.posX + (this.stats[2] << 8);
                  this.bounds2[1] = this.posY + (this.stats[3] << 8);
                  this.bounds2[2] = this.bounds2[0] + (this.stats[4] << 8);
                  this.bounds2[3] = this.bounds2[1] + (this.stats[5] << 8);
               } else if(this.type == 27 && this.isSpecialOne() && this.partner != null) {
                  this.partner.posX = this.posX;
                  this.partner.posY = this.posY;
                  this.partner.setState3(1);
                  System.arraycopy(this.partner.bounds2, 0, this.bounds2, 0, 4);
               } else if(this.type == 27 && this.isSpecialTwo() && this.target != null) {
                  this.target.posX = this.posX;
                  this.target.posY = this.posY;
                  this.target.setState3(1);
                  System.arraycopy(this.target.bounds2, 0, this.bounds2, 0, 4);
               } else if(this.type == 0 && (GameScreen.player.isMoving() || GameScreen.player.isHeld())) {
                  this.target.setState3(1);
                  System.arraycopy(this.target.bounds2, 0, this.bounds2, 0, 4);
               } else {
                  fillRangeBounds(this.animation, animId, frame, 1, this.bounds2, this.flags & 7);
               }
               break;
            case 2:
               if(this.type == 22) {
                  fillRangeBounds(this.auxSprite, this.auxSprite.getX(), this.auxSprite.getY(), 2, this.cache, this.flags & 7);
               } else if(this.type == 0 && GameScreen.player.isMoving()) {
                  fillRangeBounds(GameScreen.player.actor.animation, GameScreen.player.actor.animation.getX(), GameScreen.player.actor.animation.getY(), 2, this.cache, this.flags & 7);
               } else {
                  fillRangeBounds(this.animation, animId, frame, 2, this.cache, this.flags & 7);
               }
               break;
            case 3:
               if(this.type == 0 && GameScreen.player.isMoving()) {
                  this.target.setState3(3);
                  System.arraycopy(this.target.bounds, 0, this.bounds, 0, 4);
               } else if(this.type == 6 && this.state == 1 && this.attackMotion != null) {
                  applyMatrix(this.attackMotion.getSprite(), this.bounds, this.attackMotion.getX(), this.attackMotion.getY(), this.posX, this.posY, this.flags & 1);
               } else {
                  applyMatrix(this.animation.getSprite(), this.bounds, animId, frame, this.posX, this.posY, this.flags & 1);
               }
            }
         }
      } else if(this.type == 100) {
         this.bounds = GameScreen.copyArray(this.bounds);
         this.bounds[0] = this.posX;
         this.bounds[1] = this.posY;
         this.bounds[2] = this.posX + (this.stats[1] << 8);
         this.bounds[3] = this.posY + (this.stats[2] << 8);
      } else if(this.type == 104) {
         this.bounds[0] = this.posX;
         this.bounds[1] = this.posY;
         this.bounds[2] = this.posX + (this.stats[0] << 8);
         this.bounds[3] = this.posY + (this.stats[1] << 8);
         // With stats[2] == 2, two 10240-unit (40 << 8) squares sit in opposite corners of bounds.
         // stats[3] == 1 picks the min-x/max-y and max-x/min-y corners; any other value picks the
         // min-x/min-y and max-x/max-y corners.
         if(this.type == 104 && this.stats[2] == 2) {
            this.bounds3 = GameScreen.copyArray(this.bounds3);
            this.bounds2 = GameScreen.copyArray(this.bounds2);
            if(this.stats[3] == 1) {
               this.bounds3[0] = this.bounds[0];
               this.bounds3[1] = this.bounds[3] - 10240;
               this.bounds3[2] = this.bounds[0] + 10240;
               this.bounds3[3] = this.bounds[3];
               this.bounds2[0] = this.bounds[2] - 10240;
               this.bounds2[1] = this.bounds[1];
               this.bounds2[2] = this.bounds[2];
               this.bounds2[3] = this.bounds[1] + 10240;
            } else {
               this.bounds3[0] = this.bounds[0];
               this.bounds3[1] = this.bounds[1];
               this.bounds3[2] = this.bounds[0] + 10240;
               this.bounds3[3] = this.bounds[1] + 10240;
               this.bounds2[0] = this.bounds[2] - 10240;
               this.bounds2[1] = this.bounds[3] - 10240;
               this.bounds2[2] = this.bounds[2];
               this.bounds2[3] = this.bounds[3];
            }
         }
      } else if(this.type == 108) {
         this.bounds[0] = this.posX + (this.stats[2] << 8);
         this.bounds[1] = this.posY + (this.stats[3] << 8);
         // Both the offset and the size are shifted, so the far edge is pos + ((offset + size) <<
         // 8).
         this.bounds[2] = this.posX + (this.stats[2] + this.stats[4] << 8);
         this.bounds[3] = this.posY + (this.stats[3] + this.stats[5] << 8);
         this.bounds2 = GameScreen.copyArray(this.bounds2);
         this.bounds2[0] = this.posX;
         this.bounds2[1] = this.posY;
         this.bounds2[2] = this.posX + (this.stats[0] << 8);
         this.bounds2[3] = this.posY + (this.stats[1] << 8);
      } else if(this.type == 103) {
         this.bounds[0] = this.posX;
         this.bounds[1] = this.posY;
         this.bounds[2] = this.posX + (this.stats[2] << 8);
         this.bounds[3] = this.posY + (this.stats[3] << 8);
      } else if(this.type == 9) {
         this.bounds[0] = this.posX + (this.stats[8] << 8);
         this.bounds[1] = this.posY + (this.stats[9] << 8);
         this.bounds[2] = this.bounds[0] + (this.stats[1] << 8);
         this.bounds[3] = this.bounds[1] + (this.stats[2] << 8);
      } else if(this.type == 34) {
         this.bounds[0] = this.posX + (this.stats[1] << 8);
         this.bounds[1] = this.posY + (this.stats[2] << 8);
         this.bounds[2] = this.bounds[0] + (this.stats[3] << 8);
         this.bounds[3] = this.bounds[1] + (this.stats[4] << 8);
      } else if(this.type == 10) {
         this.bounds[0] = this.posX;
         this.bounds[1] = this.posY;
         this.bounds[2] = this.posX + (this.stats[1] << 8);
         this.bounds[3] = this.posY + (this.stats[2] << 8);
      } else if(this.type == 2) {
         // Only stats[0] == 10 sets a box, 2560 (10 << 8) on every side of the position; other
         // values leave bounds as it was.
         if(this.stats[0] == 10) {
            this.bounds[0] = this.posX - 2560;
            this.bounds[1] = this.posY - 2560;
            this.bounds[2] = this.posX + 2560;
            this.bounds[3] = this.posY + 2560;
         }
      } else if(this.type == 106) {
         this.bounds[0] = this.posX - 5120;
         this.bounds[1] = this.posY - '\uf000';
         this.bounds[2] = this.posX + 5120;
         this.bounds[3] = this.posY + '\uf000';
      } else if(this.type == 107) {
         this.bounds[0] = this.posX;
         this.bounds[1] = this.posY;
         this.bounds[2] = this.posX + (this.stats[1] << 8);
         this.bounds[3] = this.posY + (this.stats[2] << 8);
      } else if(this.type == 109) {
         this.bounds2 = GameScreen.copyArray(this.bounds2);
         this.bounds2[0] = this.posX + (this.stats[1] << 8);
         this.bounds2[1] = this.posY + (this.stats[2] << 8);
         this.bounds2[2] = this.bounds2[0] + (this.stats[3] << 8);
         this.bounds2[3] = this.bounds2[1] + (this.stats[4] << 8);
         this.bounds[0] = this.bounds2[0];
         this.bounds[1] = this.bounds2[1];
         this.bounds[2] = this.bounds2[2];
         this.bounds[3] = this.bounds2[3];
      } else if(this.type != 110 && this.type != 112) {
         if(this.type == 113) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.stats[0] << 8);
            this.bounds[3] = this.posY + (this.stats[1] << 8);
         } else if(this.type == 114) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.stats[0] << 8);
            this.bounds[3] = this.posY + (this.stats[1] << 8);
         } else if(this.type == 35) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.stats[0] << 8);
            this.bounds[3] = this.posY + (this.stats[1] << 8);
         } else if(this.type == 36) {
            if(kind == 3) {
               this.updateOffsets();
               boxAnim = this.getAnimId();
               int boxFrame = this.getFrame();
               applyMatrix(this.animation.getSprite(), this.bounds, boxAnim, boxFrame, this.posX, this.posY, this.flags & 1);
            }

            if(kind == 1) {
               this.bounds2 = GameScreen.copyArray(this.bounds2);
               this.bounds2[0] = this.posX + (this.stats[3] << 8);
               this.bounds2[1] = this.posY + (this.stats[4] << 8);
               this.bounds2[2] = this.bounds2[0] + (this.stats[5] << 8);
               this.bounds2[3] = this.bounds2[1] + (this.stats[6] << 8);
            }
         }
      } else {
         this.bounds2 = GameScreen.copyArray(this.bounds2);
         this.bounds2[0] = this.posX;
         this.bounds2[1] = this.posY;
         this.bounds2[2] = this.posX + (this.stats[0] << 8);
         this.bounds2[3] = this.posY + (this.stats[1] << 8);
         this.bounds[0] = this.bounds2[0];
         this.bounds[1] = this.bounds2[1];
         this.bounds[2] = this.bounds2[2];
         this.bounds[3] = this.bounds2[3];
      }

   }

   /**
    * kind selects the box as in setState3; an unknown kind uses bounds.
    */
   final int getSum(int kind) {
      int result;
      switch(kind) {
      case 0:
         result = midpoint(this.bounds3);
         break;
      case 1:
         result = midpoint(this.bounds2);
         break;
      case 2:
         result = midpoint(this.cache);
         break;
      case 3:
         result = midpoint(this.bounds);
         break;
      default:
         result = midpoint(this.bounds);
      }

      return result;
   }

   final int getMin(int kind) {
      int result;
      switch(kind) {
      case 0:
         result = centerY(this.bounds3);
         break;
      case 1:
         result = centerY(this.bounds2);
         break;
      case 2:
         result = centerY(this.cache);
         break;
      case 3:
         result = centerY(this.bounds);
         break;
      default:
         result = centerY(this.bounds);
      }

      return result;
   }

   /**
    * The box is recomputed before the test. A blank box is reported as not blocked, and kind 2 or
    * an unknown kind always returns false.
    */
   final boolean isClear(int kind) {
      switch(kind) {
      case 0:
         this.setState3(0);
         if(!GameScreen.isBlank(this.bounds3)) {
            return GameScreen.overlapsBlocked(this.bounds3, GameScreen.blockedIds);
         }
         break;
      case 1:
         this.setState3(1);
         if(!GameScreen.isBlank(this.bounds2)) {
            return GameScreen.overlapsBlocked(this.bounds2, GameScreen.blockedIds);
         }
         break;
      case 3:
         this.setState3(3);
         return GameScreen.overlapsBlocked(this.bounds, GameScreen.blockedIds);
      }

      return false;
   }

   /**
    * While parked at 95, a new depth goes into the type's save slot, to be restored when it is
    * released. Type 27 uses stats[35], the same slot setCharging restores from. Other types ignore
    * the call while parked.
    */
   final void setDepth(int value) {
      if(this.depth != 95) {
         this.depth = value;
      } else {
         if(this.type == 0) {
            this.stats[25] = value;
            return;
         }

         if(this.type == 27) {
            this.stats[35] = value;
            return;
         }

         if(this.type == 8) {
            this.stats[20] = value;
            return;
         }
      }

   }
}
