/*
 * Each frame, updateCompanion regenerates stats[8] toward its maximum stats[17], then either plays
 * a TrackPlayer track held in animator2 or runs the switch on state, where state 0 follows the
 * player or a waypoint path. pickTarget picks target2 from GameScreen.frontList, and updateAction
 * and state 7 spawn world objects toward it. countShot counts those down in stats[10] and sends
 * the actor through state 5 for stats[11] frames. getFacingIndex changes state and keeps the old
 * one in phase, which state 1 uses to return. drawView is separate: it swaps GameScreen.graphics
 * to the back buffer, paints tiles, the actor and a bar, then restores the graphics and blits the
 * buffer with a slide-in.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

import java.io.InputStream;

/**
 * Follower that trails GameScreen.player, runs its own state machine on state 0 to 7 and paints
 * itself into a private back buffer. Positions are fixed point with 8 fraction bits (see
 * drawView), so 1024 is 4 pixels and 20480 is 80.
 */
final class HeroController extends Actor implements AngleConstants, TimeoutConstants {
   /**
    * Shared by every instance; drawView creates it lazily from sprites2[46] and advances it once
    * per drawView call of any instance.
    */
   public static Sprite2 shadowSprite;
   /**
    * Shared by every instance; in this class it is only ever cleared, when a path ends or a track
    * is started or stopped.
    */
   public static boolean actionLocked = false;
   // Facing angles per frame of animation 3: {aligned, mirrored}
   private static int[][] animFrameTable = new int[][]{{AngleConstants.angle180, AngleConstants.angle0}, {AngleConstants.angle180, AngleConstants.angle0}, {AngleConstants.angle240, AngleConstants.angle300}, {AngleConstants.angle240, AngleConstants.angle300}, {AngleConstants.angle210, AngleConstants.angle330}, {AngleConstants.angle210, AngleConstants.angle330}, {AngleConstants.angle180, AngleConstants.angle0}, {AngleConstants.angle180, AngleConstants.angle0}, {AngleConstants.angle150, AngleConstants.angle30}, {AngleConstants.angle150, AngleConstants.angle30}};
   /**
    * Pixel scroll of the back buffer view into the tile map; drawView divides it by 40 to get the
    * first tile row.
    */
   public int scrollY;
   /**
    * Width and height are the back buffer size in pixels, read once, because drawView creates the
    * buffer only while it is null.
    */
   public int width;
   public int height;
   /**
    * Screen position where drawView blits the back buffer once its slide-in is over.
    */
   public int drawX;
   public int drawY;
   /**
    * drawView counts this down on every call; while it is 0 or more the buffer slides in from
    * above, and once negative it is held at -1.
    */
   public int fadeStep;
   /**
    * pickTarget sets 0 when it takes a new target, value 2 makes state 7 use anim 267 and object
    * kind 3, and value 3 is set while the timer runs; pickTarget leaves chaseDelay alone when this
    * is 1.
    */
   public int chaseMode;
   public int chaseDelay;
   public Sprite2 sprite;
   /**
    * Target chosen by pickTarget; separate from the inherited target field, which must be null for
    * the state switch to run at all.
    */
   Actor target2;
   public javax.microedition.lcdui.Image backBuffer;
   public int scrollX;
   /**
    * Waypoint chosen by headForWaypoint, or the next one chained through gridX after a path ends.
    */
   private GridNode destination = null;
   /** The path it is walking to its destination; null while it follows or waits. */
   private GridNode movePath = null;
   /**
    * Last result of GameScreen.distanceBetween to the player; -1 until measured.
    */
   private int distance = -1;
   /**
    * Whether actionNode overlapped GameScreen.flags when last checked; in state 0 it selects the
    * idle-beside-player branch and allows firing while waiting.
    */
   private boolean inRange = false;
   /**
    * Set when a path ends in state 0; while true, state 1 does not call headForWaypoint.
    */
   private boolean attacking = false;
   /**
    * Set when no waypoint is usable or a path ended without a track; while waiting and inRange,
    * state 0 fires at target2 through updateAction(true).
    */
   private boolean waiting = false;
   private boolean stuck = false;
   private boolean targetLocked = false;
   /**
    * Frames left in state 4; set to recoverySteps[difficulty] * 5, so difficulty 2 gives 40 * 5 =
    * 200.
    */
   private int skillCooldown = 0;
   /**
    * Frames until the next regeneration step of stats[8].
    */
   private int moveCooldown = 0;
   boolean dirty = false;
   /**
    * Direction bucket toward target2, from Actor.getSector; used with getOffset to pick
    * directional animations in state 7, in the cleared-target case and in countShot.
    */
   public int sector = 0;

   final void updateCompanion() {
      // stats[17] is the cap for stats[8]; when it is not positive it is refilled from
      // levelStats[stats[2]][0], so stats[2] must index a row of that table (0 to 2).
      if(this.stats[17] <= 0) {
         this.stats[17] = LookupTables.levelStats[this.stats[2]][0];
      }

      if(this.moveCooldown > 0) {
         --this.moveCooldown;
      }

      // After a step the cooldown is 10 and falls by one per frame, so stats[8] gains 1 every 10
      // frames until it reaches stats[17]; at 0 or below it never regenerates.
      if(this.moveCooldown <= 0 && this.stats[8] > 0 && this.stats[8] < this.stats[17]) {
         this.moveCooldown = 10;
         ++this.stats[8];
      }

      // While a HUD is shown the state machine is paused, and only an actor already in anim 3
      // keeps spawning through updateAction.
      if(GameScreen.hud != null) {
         if(this.isFiring()) {
            this.updateAction(false);
         }
      } else {
         // A running timer clears stats[13], which makes drawView fade out its filtered drawing,
         // and sets chaseMode 3.
         if(Actor.isTimerRunning()) {
            this.stats[13] = 0;
            this.chaseMode = 3;
         }

         // The target is re-chosen every frame, except in state 7 with chaseMode 2, where the
         // current target2 is kept.
         if(this.state != 7 || this.chaseMode != 2) {
            this.pickTarget();
         }

         // Track playback replaces the state machine, except in state 4. isRecovering() counts
         // stats[11] down on every call, so its order here matters.
         if(this.animator2 != null && (!this.animator2.paused || this.stats[11] > 0) && this.state != 4) {
            // resetState(false) runs every track frame, zeroing velocity, path and stats[11] and
            // setting state 0, so the track alone drives the actor.
            this.animator2.advance(GameScreen.frameDelta);
            this.resetState(false);
            if(this.isFiring()) {
               this.pickTarget();
               this.updateAction(false);
            }

            // A paused track resumes only once no recovery count is left, and the animation saved
            // by canAct is put back first.
            if(!this.isRecovering() && this.animator2.paused) {
               this.animation.setAnim(this.savedAnimId, 1);
               this.animator2.resume();
            }

            // Restarts the current animation so it loops during the track.
            if(this.animation.isFinished()) {
               this.animation.setAnim(this.animation.getAnim(), 1);
            }

            // Dropping the finished track lets the state switch run again on the next frame.
            if(this.animator2.isFinished()) {
               this.animator2 = null;
            }
         } else if(this.target == null) {
            switch(this.state) {
            case 0:
               // isRecovering() returns true, and blocks following, until stats[11] reaches 0.
               if(!this.isRecovering()) {
                  this.attacking = false;
                  // A null movePath means the actor is following the player or waiting; otherwise
                  // it is walking to destination (the else branch below).
                  if(this.movePath == null) {
                     // It follows only while the player is up and stats[16] is nonzero; otherwise
                     // it falls back to waypoints.
                     if(!GameScreen.player.isKnockedOut() && this.stats[16] != 0) {
                        this.distance = GameScreen.distanceBetween(GameScreen.player, this);
                        this.inRange = GameScreen.overlaps(this.actionNode, GameScreen.flags);
                        // Near the player it stays idle; it stops if it is already still, waiting,
                        // or within 1024 (4 px) horizontally, and otherwise steps 1024 per frame
                        // toward the player's x, turning to face it.
                        if(this.inRange) {
                           if(this.animation.isFinished()) {
                              // accumSpeedX is 5120 only when the previous frame ended in anim 3
                              // (see the end of updateCompanion), so firing continues as anim 3
                              // and otherwise idles as anim 157.
                              if(this.accumSpeedX == 5120) {
                                 this.canAct(3);
                              } else {
                                 this.canAct(157);
                              }
                           }

                           if(this.waiting || this.velX == 0 && this.velY == 0 || GameScreen.absInt(this.posX - GameScreen.player.posX) < 1024) {
                              if(!this.waiting) {
                                 if(this.accumSpeedX == 5120) {
                                    this.canAct(3);
                                 } else {
                                    this.canAct(157);
                                 }

                                 this.velX = 0;
                                 this.velY = 0;
                              }
                           } else {
                              if(this.posX < GameScreen.player.posX) {
                                 this.velX = 1024;
                                 this.setFacing(false);
                              } else {
                                 this.velX = -1024;
                                 this.setFacing(true);
                              }

                              this.canAct(182);
                           }
                        } else if(this.distance <= 520) {
                           this.attacking = false;
                           this.moveTo(GameScreen.player.posX, GameScreen.player.posY);
                           if(this.animation.getAnim() != 182 && this.animation.getAnim() != 187 || this.animation.isFinished()) {
                              if(this.accumSpeedX == 5120) {
                                 this.canAct(187);
                              } else {
                                 this.canAct(182);
                              }
                           }

                           if(GameScreen.player.velX != 0) {
                              this.velX = GameScreen.player.velX;
                           } else if(this.posX < GameScreen.player.posX) {
                              this.velX = 2048;
                           } else {
                              this.velX = -2048;
                           }

                           if(GameScreen.absInt(this.posY - GameScreen.player.posY) < 20480) {
                              this.velY = 0;
                           } else if(this.posY < GameScreen.player.posY) {
                              this.velY = 1024;
                           } else {
                              this.velY = -1024;
                           }
                        } else {
                           // Too far: it snaps to a fixed horizontal offset on the side it was
                           // already on, clamps the vertical gap to 20480, and stops.
                           this.attacking = false;
                           this.moveTo(GameScreen.player.posX, GameScreen.player.posY);
                           if(this.posX < GameScreen.player.posX) {
                              this.posX = GameScreen.player.posX - 854 - 40;
                           } else {
                              this.posX = GameScreen.player.posX + 854 + 40;
                           }

                           if(GameScreen.absInt(this.posY - GameScreen.player.posY) >= 20480) {
                              if(this.posY < GameScreen.player.posY) {
                                 this.posY = GameScreen.player.posY - 20480;
                              } else {
                                 this.posY = GameScreen.player.posY + 20480;
                              }
                           }

                           this.velX = 0;
                           this.velY = 0;
                        }

                        // Trial move: applyVelocity and updateCurrentTile run only to learn the
                        // tile kind in counters[8]; position and motion are then restored and
                        // applied again, so the probe can change only the animation and motion.
                        if(this.velX != 0 || this.velY != 0 || this.accelX != 0 || this.accel != 0) {
                           int savedX = this.posX;
                           int savedY = this.posY;
                           int savedVelX = this.velX;
                           int savedVelY = this.velY;
                           int savedAccelX = this.accelX;
                           int savedAccel = this.accel;
                           this.applyVelocity();
                           this.updateCurrentTile();
                           if(this.counters[8] == 1) {
                              if(tryLoadQueue(this.animation.getAnim())) {
                                 this.canAct(157);
                              }
                           } else if((Actor.isFlyingType(this.counters[8]) || Actor.isGroundType(this.counters[8]) || Actor.isWalkerType(this.counters[8]) || Actor.isSwimmerType(this.counters[8]) || Actor.isSpecialKind(this.counters[8])) && !tryLoadQueue(this.animation.getAnim())) {
                              this.canAct(187);
                           }

                           // Unless the tile is a flying type other than 0 or 2, horizontal
                           // velocity and acceleration are dropped before the real move, and with
                           // no vertical speed it plans a walkPath to the player and enters state
                           // 3 to walk it.
                           if(!(this.counters[8] != 0 && this.counters[8] != 2 && Actor.isFlyingType(this.counters[8]))) {
                              if(savedVelY == 0) {
                                 this.walkPath(savedX, savedY, GameScreen.player.posX, GameScreen.player.posY);
                                 this.moveTo(GameScreen.player.posX, GameScreen.player.posY);
                                 this.getFacingIndex(3);
                              }

                              savedAccelX = 0;
                              savedVelX = 0;
                           }

                           this.posX = savedX;
                           this.posY = savedY;
                           this.velX = savedVelX;
                           this.velY = savedVelY;
                           this.accelX = savedAccelX;
                           this.accel = savedAccel;
                           this.applyVelocity();
                        }
                     } else {
                        // Not following: with stats[16] at 0 and not already waiting it looks for
                        // a waypoint, and the tile kind still picks between anims 157 and 3.
                        this.inRange = GameScreen.overlaps(this.actionNode, GameScreen.flags);
                        if(this.stats[16] == 0 && !this.waiting) {
                           this.headForWaypoint();
                        }

                        if(this.counters[8] == 1) {
                           if(tryLoadQueue(this.animation.getAnim())) {
                              this.canAct(157);
                           }
                        } else if((Actor.isFlyingType(this.counters[8]) || Actor.isGroundType(this.counters[8]) || Actor.isWalkerType(this.counters[8]) || Actor.isSwimmerType(this.counters[8]) || Actor.isSpecialKind(this.counters[8])) && !tryLoadQueue(this.animation.getAnim())) {
                           this.canAct(3);
                        }
                     }

                     // A waiting actor whose target2 is ready looks for a new one and stops
                     // waiting if none is found; if it is still waiting and inRange, it fires at
                     // target2 or stops waiting when there is none.
                     if(this.state != 3) {
                        if(this.waiting && this.target2 != null && Actor.isReady(this.target2)) {
                           this.target2 = null;
                           this.pickTarget();
                           if(this.target2 == null) {
                              this.waiting = false;
                           }
                        }

                        if(this.waiting && this.inRange) {
                           if(this.target2 == null) {
                              this.pickTarget();
                           }

                           if(this.target2 != null) {
                              this.updateAction(true);
                           } else {
                              this.waiting = false;
                           }
                        }
                     }
                  } else {
                     // Walking a path: the walk anim 182 is forced.
                     if(this.animation.getAnim() != 182) {
                        this.canAct(182);
                     }

                     // The path is dropped once reachedEnd(2048) is true. A destination with
                     // endIndex > 0 starts its track and then advances to the waypoint at gridX,
                     // or to none if gridX is negative.
                     if(this.reachedEnd(2048)) {
                        this.attacking = true;
                        this.targetLocked = false;
                        actionLocked = false;
                        this.movePath = null;
                        if(this.destination != null && this.destination.endIndex > 0) {
                           actionLocked = false;
                           this.animator2 = null;
                           this.animator2 = new TrackPlayer();
                           int trackIndex = TrackPlayer.indexOfTrack(this.destination.endIndex);
                           this.animator2.load(trackIndex);
                           this.animator2.start();
                           if(this.destination.gridX < 0) {
                              this.destination = null;
                           } else {
                              this.destination = Actor.findWayPoint(this.destination.gridX);
                           }
                        } else {
                           this.waiting = true;
                           this.target2 = null;
                        }
                     }
                  }
               }
               break;
            case 1:
               // Runs only while phase is not 1; stats[15] is set to 3 every such frame, and the
               // rest waits for the current animation to finish.
               if(this.phase != 1) {
                  this.stats[15] = 3;
                  if(this.animation.isFinished()) {
                     // The saved animation is replayed, with 307 mapped to 157.
                     if(this.savedAnimId >= 0) {
                        if(this.savedAnimId == 307) {
                           this.canAct(157);
                        } else if(this.savedAnimId == 3) {
                           this.canAct(3);
                        } else {
                           this.canAct(this.savedAnimId);
                        }
                     }

                     // With stats[8] at 0 or below it enters state 4, showing anim 312 if the
                     // player is knocked out and 3 otherwise, with skillCooldown set from the
                     // difficulty.
                     if(this.stats == null || this.stats[8] <= 0) {
                        this.getFacingIndex(4);
                        if(GameScreen.player.isKnockedOut()) {
                           this.canAct(312);
                        } else {
                           this.canAct(3);
                        }

                        this.skillCooldown = LookupTables.recoverySteps[GameScreen.difficulty] * 5;
                     } else {
                        if(this.animator2 != null) {
                           if(this.animator2.paused) {
                              this.animator2.resume();
                           }
                        } else if(this.movePath == null && this.phase == 0 && !this.attacking) {
                           this.headForWaypoint();
                        }

                        // Returns to the state that led here; getFacingIndex then stores 1 in
                        // phase, so this case does nothing further once re-entered.
                        if(this.phase != -1) {
                           this.getFacingIndex(this.phase);
                        }
                     }
                  }
               }
               break;
            case 2:
               // Fires every frame once recovery is over, and returns to state 0 when the
               // animation ends.
               if(!this.isRecovering()) {
                  this.updateAction(false);
                  if(this.animation.isFinished()) {
                     this.getFacingIndex(0);
                  }
               }
               break;
            case 3:
               // Walks the path planned in state 0, looping anim 182.
               if(this.animation.getAnim() != 182 || this.animation.isFinished()) {
                  this.canAct(182);
               }

               if(this.reachedEnd(2048)) {
                  // resetState(true) stops any track but keeps stats and state, so the code below
                  // can start the destination's track before switching to state 0.
                  this.resetState(true);
                  if(this.destination != null && this.destination.endIndex > 0) {
                     actionLocked = false;
                     this.animator2 = null;
                     this.animator2 = new TrackPlayer();
                     int trackIndex = TrackPlayer.indexOfTrack(this.destination.endIndex);
                     this.animator2.load(trackIndex);
                     this.animator2.start();
                     if(this.destination.gridX < 0) {
                        this.destination = null;
                     } else {
                        this.destination = Actor.findWayPoint(this.destination.gridX);
                     }
                  }

                  this.getFacingIndex(0);
               }
               break;
            case 4:
               // skillCooldown counts the frames spent in this state; when it runs out, or the
               // player is knocked out, the level restarts if actionNode overlaps the flags, and
               // otherwise this actor is pushed as the active screen.
               --this.skillCooldown;
               int animId = this.getAnimId();
               if(this.skillCooldown < 0 || GameScreen.player.isKnockedOut()) {
                  if(animId == 3) {
                     this.canAct(3);
                  }

                  if(GameScreen.overlaps(this.actionNode, GameScreen.flags) && (GameScreen.activeScreen == null || GameScreen.activeScreen.uid != this.uid)) {
                     GameScreen.sceneRequest = 1;
                     GameScreen.restartLevel();
                  } else if(GameScreen.activeScreen == null || GameScreen.activeScreen.uid != this.uid) {
                     GameScreen.pushScreen(this, 30);
                  }
                  break;
               }

               if(this.animation.isFinished()) {
                  this.canAct(3);
               }

               this.distance = GameScreen.distanceBetween(GameScreen.player, this);
               // With the player within 80, child 15 is spawned, and the key mask 16416 revives
               // the actor: it clears the path and destination, refills stats[8] to stats[17], and
               // returns to state 0.
               if(this.distance < 80) {
                  this.spawnChild(15, this.posX, this.posY);
                  this.updateRiderFlags();
                  if(GameScreen.isKeyPressed(16416)) {
                     this.clearRiderFlags();
                     this.destination = null;
                     this.resetState(false);
                     this.canAct(157);
                     this.skillCooldown = 0;
                     this.stats[8] = this.stats[17];
                     this.getFacingIndex(0);
                  }
               } else {
                  this.spawnChild(35, this.posX, this.posY);
                  this.updateRiderFlags();
               }
               break;
            case 5:
               // Recovery started by countShot: after stats[11] frames (32) it moves to state 7.
               --this.stats[11];
               if(this.stats[11] <= 0) {
                  this.getFacingIndex(7);
               }
               break;
            case 6:
               // Waits for the timer, then moves to state 7 with chaseMode 3.
               if(Actor.isTimerRunning()) {
                  this.getFacingIndex(7);
                  this.chaseMode = 3;
               }
               break;
            case 7:
               if(this.target2 != null && !Actor.isDead(this.target2)) {
                  this.sector = Actor.getSector(this.angleTo(this.target2, 0, 0));
                  Actor current = this.target2;
                  int facingAnim = 287;
                  int plainAnim;
                  int backAnim;
                  if(this.chaseMode == 2) {
                     facingAnim = 267;
                     plainAnim = 267;
                     backAnim = 267;
                  } else {
                     plainAnim = 277;
                     backAnim = 297;
                  }

                  // If both or neither of this and target2 are mirrored it uses plainAnim; if only
                  // this is mirrored it uses backAnim; if only target2 is, it uses facingAnim. In
                  // chaseMode 2 all three are 267.
                  if(this.isMirrored()) {
                     if(!current.isMirrored()) {
                        this.setAnimState(this.getOffset(backAnim, this.sector), -1);
                     } else {
                        this.setAnimState(this.getOffset(plainAnim, this.sector), -1);
                     }
                  } else if(current.isMirrored()) {
                     this.setAnimState(this.getOffset(facingAnim, this.sector), -1);
                  } else {
                     this.setAnimState(this.getOffset(plainAnim, this.sector), -1);
                  }

                  this.setState3(2);
                  if(!GameScreen.isEmptyArray(this.cache)) {
                     // The spawned object stores target2's uid in stats[19]; past 60 shots none is spawned.
                     Actor shot = GameScreen.createWorldObject(this.chaseMode == 2 ? 3 : 11, this.angleTo(this.target2, 0, 0), this.cache[0], this.cache[1], this.getTypeId(), this.posX, this.posY, true, 0, this.flags | 512);
                     if(shot != null) {
                        shot.stats[19] = this.target2.uid;
                     }
                  }

                  // Counted even when no object was spawned, so state 7 still moves into state 5
                  // after stats[10] frames.
                  this.countShot();
               } else {
                  // With the target gone or dead it stays in state 7 with no target and shows anim
                  // 157 for the last sector.
                  this.target2 = null;
                  this.setAnimState(this.getOffset(157, this.sector), -1);
               }
               break;
            default:
               break;
            }
         }

         // stats[12] counts frames in idle anim 157 and restarts the anim at 150; accumSpeedX is
         // then set to 5120 for anim 3 and 12800 otherwise, which the 5120 tests elsewhere read on
         // the next frame.
         if(this.state != 4) {
            if(this.animator2 == null && GameScreen.hud == null) {
               if(this.animation.getAnim() == 157) {
                  ++this.stats[12];
                  if(this.stats[12] >= 150) {
                     this.canAct(157);
                     this.stats[12] = 0;
                  }
               } else {
                  this.stats[12] = 0;
               }
            }

            if(tryLoadQueue(this.animation.getAnim())) {
               this.accumSpeedX = 5120;
            } else {
               this.accumSpeedX = 12800;
            }
         }
      }

   }

   /**
    * True only for anim 3; the same test as isFiring, but static.
    */
   private static boolean tryLoadQueue(int animId) {
      boolean result;
      switch(animId) {
      case 3:
         result = true;
         break;
      default:
         result = false;
      }

      return result;
   }

   /**
    * The old state goes into phase, so state 1 can return to it; every state change in this class
    * goes through here except spawn-time setup.
    */
   private void getFacingIndex(int newState) {
      this.phase = this.state;
      this.state = newState;
   }

   /**
    * Both modes clear the path, flags, idle counter and velocity; true also stops and drops the
    * track, while false instead refills stats[10] from levelStats[stats[2]][1], zeroes stats[11],
    * drops target2 and waiting, and returns to state 0.
    */
   private void resetState(boolean stopTrack) {
      this.movePath = null;
      this.attacking = false;
      this.stuck = false;
      this.targetLocked = false;
      this.stats[12] = 0;
      this.velX = 0;
      this.velY = 0;
      if(stopTrack && this.animator2 != null) {
         this.animator2.stop();
         this.animator2 = null;
         actionLocked = false;
      } else if(!stopTrack) {
         this.stats[10] = LookupTables.levelStats[this.stats[2]][1];
         this.stats[11] = 0;
         this.target2 = null;
         this.waiting = false;
         this.getFacingIndex(0);
      }

   }

   /**
    * Scans wayPoints up to the first null and keeps the nearest one with startIndex 3 and
    * heapIndex -1 that lies in a 30720 box (120 px) on the side set by the alignment offset (0 or
    * 4); on ties the earlier index wins. It is used only within 102400.
    */
   private void headForWaypoint() {
      GridNode here = new GridNode(this.posX, this.posY);
      int index = 0;
      int bestCost = -1;
      int bestIndex = -1;

      while(index < Actor.wayPoints.length && Actor.wayPoints[index] != null) {
         if(Actor.wayPoints[index].startIndex == 3 && Actor.wayPoints[index].heapIndex == -1) {
            int nodeX = Actor.wayPoints[index].fixedX;
            int nodeY = Actor.wayPoints[index].fixedY;
            boolean visible;
            if(Actor.getAlignOffset(this.flags) == 0) {
               visible = GameScreen.isInBounds(this.posX, this.posY, nodeX - 30720, nodeY - 30720, nodeX, nodeY + 30720);
            } else if(Actor.getAlignOffset(this.flags) == 4) {
               visible = GameScreen.isInBounds(this.posX, this.posY, nodeX, nodeY - 30720, nodeX + 30720, nodeY + 30720);
            } else {
               visible = false;
            }

            if(visible) {
               int cost = Actor.distanceBetween(Actor.wayPoints[index], here);
               if(bestCost == -1) {
                  bestCost = cost;
                  bestIndex = index;
               }

               if(bestCost > cost) {
                  bestIndex = index;
                  bestCost = cost;
               }
            }
         }

         ++index;
      }

      if(bestIndex != -1 && bestCost <= 102400) {
         this.destination = Actor.wayPoints[bestIndex];
      } else {
         this.destination = null;
      }

      // With range 1024, isInRange compares against 1024 >> 8 = 4, the same bound as the first
      // test, so it moves only when farther than 4; otherwise it drops the destination and waits.
      if(this.destination != null && GameScreen.distance(this.posX, this.posY, this.destination.fixedX, this.destination.fixedY) > 4 && !this.isInRange(this.destination.fixedX, this.destination.fixedY, 1024)) {
         this.moveTo(this.destination.fixedX, this.destination.fixedY);
      } else {
         this.destination = null;
         this.clearTarget();
         this.waiting = true;
         this.target2 = null;
      }

   }

   /** True when x, y (fixed point) is no farther than range (fixed point) from this. */
   private boolean isInRange(int x, int y, int range) {
      // The shift binds tighter than <=, so range 1024 is compared as 4.
      return GameScreen.distance(this.posX, this.posY, x, y) <= range >> 8;
   }

   /**
    * Remembers the outgoing animation in savedAnimId unless it is 3 or 307, so those are never
    * restored.
    */
   private void canAct(int animId) {
      switch(this.animation.getAnim()) {
      case 3:
      case 307:
         break;
      default:
         this.savedAnimId = this.animation.getAnim();
      }

      this.setAnimState(animId, 1);
   }

   /**
    * Without a target, anim 3 takes its angle from animFrameTable by frame (clamped to 0 outside 0
    * to 9) and alignment, and any other anim uses 180 or 0; with a target it moves toward it and
    * aims straight at it.
    */
   private void updateAction(boolean playAnim) {
      this.setState3(2);
      int angle;
      if(this.target2 == null) {
         switch(this.animation.getAnim()) {
         case 3:
            int frame = this.animation.getFrame();
            boolean aligned = Actor.getAlignOffset(this.flags) == 0;
            if(frame < 0 || frame >= animFrameTable.length) {
               frame = 0;
            }

            if(aligned) {
               angle = animFrameTable[frame][0];
            } else {
               angle = animFrameTable[frame][1];
            }
            break;
         default:
            if(Actor.getAlignOffset(this.flags) == 0) {
               angle = AngleConstants.angle180;
            } else {
               angle = 0;
            }
         }
      } else {
         this.moveTo(this.target2.posX, this.target2.posY);
         angle = GameScreen.angleBetween(this.target2.posX - this.posX, this.target2.posY - this.posY);
      }

      // A cache box other than all zero is scaled about the position by stats[1] percent, e.g. 50
      // turns posX+200 into posX+100, and is written back, so each call scales the last result;
      // then object 11 is spawned and counted.
      if(this.cache[0] != 0 || this.cache[1] != 0 || this.cache[2] != 0 || this.cache[3] != 0) {
         if(this.stats[1] > 0) {
            int left = (this.cache[0] - this.posX) * this.stats[1] / 100;
            int right = (this.cache[2] - this.posX) * this.stats[1] / 100;
            int top = (this.cache[1] - this.posY) * this.stats[1] / 100;
            int bottom = (this.cache[3] - this.posY) * this.stats[1] / 100;
            this.cache[0] = left + this.posX;
            this.cache[2] = right + this.posX;
            this.cache[1] = this.posY + top;
            this.cache[3] = this.posY + bottom;
         }

         GameScreen.createWorldObject(11, angle, this.cache[0], this.cache[1], this.getTypeId(), this.posX, this.posY, false, 0, this.flags);
         this.countShot();
      }

      // Every path through these angle bands ends in canAct(3), either early when accumSpeedX is
      // not 5120 or at the end.
      if(playAnim) {
         if(angle >= AngleConstants.angle30 && angle <= AngleConstants.angle345) {
            if(angle < AngleConstants.angle60) {
               if(this.accumSpeedX != 5120) {
                  this.canAct(3);
                  return;
               }
            } else if(angle < AngleConstants.angle90) {
               if(this.accumSpeedX != 5120) {
                  this.canAct(3);
                  return;
               }
            } else if(angle < AngleConstants.angle120) {
               if(this.accumSpeedX != 5120) {
                  this.canAct(3);
                  return;
               }
            } else if(angle < AngleConstants.angle150) {
               if(this.accumSpeedX != 5120) {
                  this.canAct(3);
                  return;
               }
            } else if(angle < AngleConstants.angle180) {
               if(this.accumSpeedX != 5120) {
                  this.canAct(3);
                  return;
               }
            } else if(angle < AngleConstants.angle210) {
               if(this.accumSpeedX != 5120) {
                  this.canAct(3);
                  return;
               }
            } else if(angle < AngleConstants.angle240) {
               if(this.accumSpeedX != 5120) {
                  this.canAct(3);
                  return;
               }
            } else if(angle < AngleConstants.angle270) {
               if(this.accumSpeedX != 5120) {
                  this.canAct(3);
                  return;
               }
            } else if(angle < AngleConstants.angle300) {
               if(this.accumSpeedX != 5120) {
                  this.canAct(3);
                  return;
               }
            } else if(angle < AngleConstants.angle330) {
               if(this.accumSpeedX != 5120) {
                  this.canAct(3);
                  return;
               }
            }
         } else if(this.accumSpeedX != 5120) {
            this.canAct(3);
            return;
         }

         this.canAct(3);
      }

   }

   /**
    * While stats[11] is positive, each call takes one off and holds anim 134 (when accumSpeedX is
    * 5120) or 317, looping it; the call that reaches 0 returns to state 0 and still returns true,
    * so a count of 32 blocks for 32 calls.
    */
   private boolean isRecovering() {
      boolean busyAnimating;
      if(this.stats[11] > 0) {
         --this.stats[11];
         if(this.getAnimId() != 317 && this.getAnimId() != 134) {
            if(this.accumSpeedX == 5120) {
               this.canAct(134);
            } else {
               this.canAct(317);
            }
         }

         if(this.stats[11] == 0) {
            this.getFacingIndex(0);
         } else if(this.animation.isFinished()) {
            this.animation.setAnim(this.getAnimId(), 1);
         }

         busyAnimating = true;
      } else {
         busyAnimating = false;
      }

      return busyAnimating;
   }

   /**
    * stats[10] counts shots down; at 0 it is refilled to 24, stats[11] is set to 32 and the actor
    * enters state 5 in anim 317 for its sector.
    */
   private void countShot() {
      --this.stats[10];
      if(this.stats[10] <= 0) {
         this.stats[10] = 24;
         this.stats[11] = 32;
         this.getFacingIndex(5);
         this.setAnimState(this.getOffset(317, this.sector), -1);
      }

   }

   /**
    * Scans the first frontCount entries of frontList for a qualifying actor closer than
    * bestDistance (starting at 640); the previous target qualifies at any distance. In state 6,
    * the player's lockedTarget and targets held by other actors are skipped.
    */
   private void pickTarget() {
      Actor previous;
      if(this.target2 != null) {
         previous = this.target2;
      } else {
         this.chaseMode = 0;
         previous = null;
      }

      this.target2 = null;
      int bestDistance = 640;
      boolean keepPrevious = false;

      for(int i = 0; i < GameScreen.frontCount; ++i) {
         if(GameScreen.frontList[i] != null) {
            Actor candidate = GameScreen.frontList[i];
            if(!Actor.hasMismatchedFlag(candidate, this) && (candidate.type == 27 && candidate.canBeSelected() && !Actor.isDead(candidate) && !candidate.isCorpse() || candidate.type == 12 && !Actor.isDead(candidate) || GameScreen.player.isHostileTo(candidate))) {
               int candidateDistance = GameScreen.distanceBetween(this, GameScreen.frontList[i]);
               if(candidateDistance < bestDistance || GameScreen.frontList[i] == previous) {
                  boolean free = true;
                  if(this.state == 6) {
                     if(GameScreen.frontList[i] == GameScreen.player.lockedTarget) {
                        if(GameScreen.player.lockedTarget == previous) {
                           keepPrevious = true;
                        }
                        continue;
                     }

                     // Skip targets already claimed by another actor
                     for(int j = 0; j < GameScreen.actorCount; ++j) {
                        if(GameScreen.actors[j] != this && GameScreen.actors[j].target2 == GameScreen.frontList[i]) {
                           if(GameScreen.actors[j].target2 == previous) {
                              keepPrevious = true;
                           }

                           free = false;
                           break;
                        }
                     }
                  }

                  if(free) {
                     this.target2 = null;
                     this.target2 = GameScreen.frontList[i];
                     bestDistance = candidateDistance;
                  }
               }
            }
         }
      }

      // A new target replaces a previous one only if the previous was skipped as taken
      // (keepPrevious); otherwise target2 reverts to previous even if previous was not found in
      // this scan.
      if(this.target2 != previous && this.target2 != null) {
         if(!keepPrevious && previous != null) {
            this.target2 = previous;
         } else {
            this.chaseMode = 0;
         }
      }

      // chaseDelay is 33 within 80, otherwise (10 - d/58) * 3 with integer division, e.g. d = 300
      // gives 15, and 640 with nothing found gives (10 - 11) * 3 = -3.
      if(this.chaseMode != 1) {
         if(bestDistance < 80) {
            this.chaseDelay = 33;
         } else {
            this.chaseDelay = (10 - bestDistance / 58) * 3;
         }
      }

      if(this.target2 != null) {
         int targetX = this.target2.posX;
         int targetY = this.target2.posY;
         int direction = Actor.getDirection(targetX - this.posX, targetY - this.posY);
         if(this.stats[21] != direction) {
            this.stats[21] = direction;
         }
      }

   }

   /**
    * True only while anim 3 plays.
    */
   private boolean isFiring() {
      boolean result;
      switch(this.animation.getAnim()) {
      case 3:
         result = true;
         break;
      default:
         result = false;
      }

      return result;
   }

   /**
    * cls is ignored; the lookup is by name through ResourceLoader.
    */
   public static final InputStream openResource(Class cls, String name) {
      return com.solsatra.android.wrapper.ResourceLoader.getResourceAsStream(name);
   }

   /**
    * Each flag acts only once, guarded by the 95 check. true saves getTypeId in stats[20], calls
    * setDepth(95), then setInvisible(false) and sprite slot 4; false writes stats[20] back into
    * depth, then setInvisible(true) and slot 0.
    */
   final void updateView(boolean hide) {
      if(hide) {
         if(this.getTypeId() != 95) {
            this.stats[20] = this.getTypeId();
            this.setDepth(95);
            this.setInvisible(false);
            this.age = 4;
            this.animation.setSpriteSlot(this.age);
         }
      } else if(this.getTypeId() == 95) {
         this.depth = this.stats[20];
         this.setInvisible(true);
         this.age = 0;
         this.animation.setSpriteSlot(this.age);
      }

   }

   /**
    * GameScreen.graphics points at the back buffer until it is restored below, so every draw made
    * in between lands in the buffer.
    */
   final void drawView() {
      if(this.backBuffer == null) {
         this.backBuffer = javax.microedition.lcdui.Image.createImage(this.width, this.height);
      }

      if(shadowSprite == null) {
         shadowSprite = new Sprite2(GameScreen.sprites2[46], 0, 0);
         shadowSprite.setAnim(0, 1);
      }

      shadowSprite.advance(GameScreen.frameDelta);
      --this.fadeStep;
      javax.microedition.lcdui.Graphics bufferGraphics = this.backBuffer.getGraphics();
      javax.microedition.lcdui.Graphics savedGraphics = GameScreen.graphics;
      GameScreen.graphics = bufferGraphics;
      // Tiles are 40 px, and both ends are inclusive, e.g. scrollX 50 and width 200 give columns 1
      // to 6, each drawn in layers 0 and 2.
      int column = this.scrollX / 40;
      int firstRow = this.scrollY / 40;
      int lastColumn = column + this.width / 40;
      int lastRow = firstRow + this.height / 40;
      int tileX = 0;

      while(column <= lastColumn) {
         int tileY = 0;
         int row = firstRow;

         while(row <= lastRow) {
            Sprite2.drawTile(bufferGraphics, 0, column, row, tileX, tileY);
            Sprite2.drawTile(bufferGraphics, 2, column, row, tileX, tileY);
            ++row;
            tileY += 40;
         }

         ++column;
         tileX += 40;
      }

      this.screenX = (this.posX >> 8) - this.scrollX;
      this.screenY = (this.posY >> 8) - this.scrollY;
      // Scale and palette are set only for this draw and reset with -1 afterwards, so other draws
      // of the sprite are unaffected.
      if(this.stats[1] > 0 && this.stats[1] != 100) {
         this.animation.setScale(this.stats[1]);
      }

      if(this.stats[2] == 0) {
         this.animation.getSprite().setPalette(0);
      }

      // stats[14] is a 0 to 100 fade: it rises by 20 per frame while stats[13] is 1 (full after 5
      // frames) and falls by 40 otherwise (gone after 3); while it is nonzero the actor is drawn
      // filtered.
      if(this.stats[13] == 1) {
         this.stats[14] += 20;
         if(this.stats[14] >= 100) {
            this.stats[14] = 100;
         }
      } else if(this.stats[14] > 0) {
         this.stats[14] -= 40;
         if(this.stats[14] < 0) {
            this.stats[14] = 0;
         }
      }

      if(this.stats[14] > 0) {
         GameScreen.drawFilteredObject(bufferGraphics, this, GameScreen.cacheBuffer, 1711276032, GameScreen.fillOffset, GameScreen.fillWidth, GameScreen.fillHeight, this.stats[14]);
      } else {
         this.animation.setPosition(this.screenX, this.screenY);
         this.animation.draw();
      }

      this.animation.setScale(-1);
      this.animation.getSprite().setPalette(-1);
      // Bar frame 119 is drawn whole, then frame 120 is clipped to barWidth * stats[8] /
      // stats[17], e.g. 40 px at 200 of 400 shows 20 px; the clip is then reset to 854 by 480.
      if(this.stats[0] == 0 && Actor.isNotBlocked(this.getAnimId())) {
         if(this.attackMotion == null) {
            this.attackMotion = new Sprite2(GameScreen.sprites2[12], this.screenX, this.screenY);
         }

         this.attackMotion.setPosition(this.screenX, this.screenY);
         this.attackMotion.setAnim(119, -1);
         this.attackMotion.draw();
         this.attackMotion.setAnim(120, -1);
         int barWidth = this.attackMotion.getSprite().getFrameWidth(this.attackMotion.getSprite().getAnimFrame(120, 0));
         GameScreen.setClip(this.screenX - (barWidth >> 1), this.screenY - 100, barWidth * this.stats[8] / this.stats[17], 200);
         this.attackMotion.draw();
         GameScreen.setClip(0, 0, 854, 480);
      }

      GameScreen.graphics = savedGraphics;
      // The slide-in goes from -height to drawY in eighths, e.g. height 100, drawY 20 and fadeStep
      // 4 give -100 + 120 * 4 / 8 = -40.
      if(this.fadeStep < 0) {
         GameScreen.drawImage(this.backBuffer, this.drawX, this.drawY, 0);
         shadowSprite.setPosition(this.drawX, this.drawY);
         this.fadeStep = -1;
      } else {
         int slideY = -this.height + (this.drawY + this.height) * (8 - this.fadeStep) / 8;
         GameScreen.drawImage(this.backBuffer, this.drawX, slideY, 0);
         shadowSprite.setPosition(this.drawX, slideY);
      }

      shadowSprite.draw();
   }
}
