/*
 * Plays keyframed scripts stored in GameScreen.mapLayers, where each track is an array of layers
 * and each layer is a byte array of blocks ending in a two-byte start offset. A player is loaded
 * with loadTrack or load, armed with start, then driven by advance once per frame. advance moves a
 * frame counter forward when enough time has built up, reads each layer's next block, runs the
 * commands whose keyframe is the current frame and eases positions and values toward later
 * keyframes. When every layer is used up stop runs and restores the game state the track changed.
 * One player sits in GameScreen.renderer and others in actors' animator2 fields; track commands
 * can replace either, branch on key presses or open a two-way choice that drawChoices shows.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

import java.io.InputStream;

// Track command player (sequence interpreter)
public final class TrackPlayer {
    /**
     * Set by pause or by one-parameter command 17, and cleared only by resume. While it is set, no
     * choice is open and seeking is off, advance does nothing at all, so neither the frame counter
     * nor the time budget moves.
     */
    public boolean paused;
    /**
     * Index into GameScreen.mapLayers of the loaded track, or -1 before any load. A negative value
     * makes isPlaying false and isFinished true. It is also packed into the uid built for kind 3
     * layers.
     */
    private int trackIndex;
    /**
     * Actor that kind 2 and kind 3 layers and ops 34 to 36 act on instead of looking up the uid
     * stored in the track; null means look up by uid. load passes null, and stop clears it unless
     * the track restarts.
     */
    private Actor target;
    /**
     * Set on every step in which a kind 1 layer still has data; stop then picks the follow-up game
     * state from what the player is doing. Only loadTrack clears it.
     */
    private boolean actionPending;
    /**
     * Skip mode, entered by pressing the seek key while waiting. It makes each advance call take a
     * step regardless of the time budget, overrides paused, and holds back sounds, effects, the
     * issueCommandFor calls and a new global dialog. start and stop clear it; a global switch by
     * command 2 carries it into the new player.
     */
    public boolean seeking;
    /**
     * Set together with GameScreen.cutsceneOn by one-parameter command 12; only while it is set
     * does the seek key turn on seeking. stop clears it.
     */
    public boolean waiting;
    /**
     * Track index this player switches to at the end of the current step, set when command 2
     * targets an actor whose animator2 is this player. advance resets it to -1 on each pass that
     * reaches the track.
     */
    private int nextTrack;
    /**
     * Key mask that op 110 tests to take a branch, built by op 109 from its argument.
     */
    private int bitMask;
    /**
     * Argument of the last op 109, or -1 when no branch is open. Op 110 checks keys only while it
     * is below 10, so 10 marks a window closed by a wrong key. While it is not negative, op 110
     * runs on every step, not only at its keyframe.
     */
    private int branchKey;
    /**
     * Toggled by one-parameter command 10 and reset by loadTrack.
     */
    public boolean showHints;
    /**
     * Toggled by one-parameter command 11 and reset by loadTrack; while it is set, each object
     * move copies its x step into pendingDelta.
     */
    public boolean debugOverlay;
    /**
     * Static, so shared by all players. Command 2 sets it so that the next call to stop on any
     * player leaves leftLocked and rightLocked as they are; that stop clears it again.
     */
    private static boolean skipReset;
    /**
     * True once a key in bitMask was pressed inside an op 110 window. At the keyframe it selects
     * the first track id over the second. Op 109 resets it.
     */
    private boolean branchTaken;
    /**
     * Time built up from advance deltas; a step runs once it reaches TimeoutConstants.frameDelay,
     * which is then subtracted.
     */
    private int tickBudget;
    /**
     * Current frame of the track. It is -1 after loading but before start, 0 and up while playing,
     * and -2 after stop. advance runs the frame it holds and then increments it.
     */
    private short stepIndex;
    /**
     * Selected option while a choice is open: 0 for the first, 1 for the second. It starts at 1
     * and loadTrack does not reset it, so a new player offers the second option first.
     */
    private int phase;
    /**
     * True from op 112 until the player confirms. While it is true advance handles only the choice
     * keys, so the track does not step.
     */
    private boolean choosing;
    /**
     * Track id started when the first option is confirmed; choiceB holds the id for the second.
     */
    private int choiceA;
    /**
     * Last x step applied to an object while debugOverlay is on; loadTrack resets it to 0.
     */
    public int pendingDelta;

    private int choiceB;
    /**
     * Read position in each layer of the current track, one entry per layer. A layer is used up
     * when its entry reaches its length minus 2. loadTrack builds it, and stop sets it to null
     * unless the track restarts.
     */
    private int[] offsets;
    /**
     * Set by one-parameter command 1. stop then reloads the same track with the same target and
     * runs it from frame 0 instead of releasing it. loadTrack clears it, so each further loop
     * needs the command again.
     */
    private boolean restartPending;

    /**
     * Hands the path to the wrapper's Utils.getResourceAsStream and returns its stream.
     */
    public static final InputStream openResource(Class cls, String s) {
        return com.solsatra.android.wrapper.Utils.getResourceAsStream(s);
    }

    /**
     * A new player holds no track: trackIndex -1 makes isFinished true and isPlaying false until
     * loadTrack runs. nextTrack and branchKey at -1 mean no switch is requested and no branch is
     * open.
     */
    public TrackPlayer() {
        pendingDelta = 0;
        trackIndex = -1;
        target = null;
        actionPending = false;
        waiting = false;
        nextTrack = -1;
        bitMask = 0;
        branchKey = -1;
        branchTaken = false;
        phase = 1;
        choosing = false;
        choiceA = -1;
        choiceB = -1;
    }

    /**
     * Resets per-run state and reads each layer's start position from its last two bytes, low byte
     * first: a layer ending in bytes 16 and 1 starts at 16 + 1 * 256 = 272. tickBudget starts at
     * one full frame delay, so the first advance after start steps at once. stepIndex -1 leaves
     * the player loaded but idle until start. paused, seeking, waiting, choosing and the branch
     * fields keep their values across a load.
     */
    private void loadTrack(int index, Actor target) {
        this.target = target;
        tickBudget = TimeoutConstants.frameDelay;
        stepIndex = -1;
        actionPending = false;
        restartPending = false;
        showHints = false;
        debugOverlay = false;
        pendingDelta = 0;
        // The index is not checked, so it must be a valid mapLayers index; a -1 from indexOfTrack
        // must not reach this call.
        byte[][] commands = GameScreen.mapLayers[index];
        offsets = new int[commands.length];
        int idx = 0;
        while (idx < commands.length) {
            byte[] command = commands[idx];
            int low = command[command.length - 2] & 255;
            offsets[idx] = ((command[command.length - 1] & 255) << 8) + low;
            idx = idx + 1;
        }
        trackIndex = index;
    }

    /**
     * Applies a small command to one actor. Op 0 sets depth when the argument is not negative, op
     * 1 picks a sub-action by its argument, op 2 marks removal, ops 3 and 4 toggle flag bits 512
     * and 1024, op 5 enables when the argument is positive, ops 6 and 7 clear or set bit 512 and
     * op 8 reapplies the animation. Codes not listed do nothing. Op 100 uses it for any object id
     * and op 25 for the layer's own object.
     */
    private static void runCommand(Actor actor, int op, int arg) {
        switch (op) {
            case 0:
                if (arg >= 0) {
                    actor.setDepth(arg);
                } break;
            case 1:
                // Sub-actions 0 to 3 decide on what hasAbility reports: when the bit is reported
                // the flag is cleared or the actor resumed, otherwise the flag is set or the actor
                // suspended. Sub-actions 7 to 10 only set or clear GameScreen.leftLocked and
                // rightLocked, and 11 sets game state 1, all ignoring the actor.
                switch (arg) {
                    case 0:
                        if (actor.hasAbility(2048)) {
                            actor.clearFlags(2048);
                        }else {
                            actor.addFlags(2048);
                        } break;

                    case 1:
                        if (actor.hasAbility(16)) {
                            actor.clearFlags(16);
                        }else {
                            actor.addFlags(16);
                        } break;

                    case 2:
                        if (actor.hasAbility(32)) {
                            actor.resume();
                        }else {
                            actor.suspend();
                        } break;

                    case 3:
                        if (actor.hasAbility(64)) {
                            actor.clearFlags(64);
                        }else {
                            actor.addFlags(64);
                        } break;

                    case 4:
                        actor.resume();
                        actor.addFlags(12); break;

                    case 5:
                        actor.markDirty();
                        actor.addFlags(256); break;

                    case 6:
                        actor.markDirty(); break;

                    case 7:
                        GameScreen.leftLocked = true; break;

                    case 8:
                        GameScreen.leftLocked = false; break;

                    case 9:
                        GameScreen.rightLocked = true; break;

                    case 10:
                        GameScreen.rightLocked = false; break;

                    case 11:
                        GameScreen.setState2(1); break;
                } break;
            case 2:
                actor.markRemoved(); break;
            case 3:
                if ((actor.flags & 512) == 0) {
                    // -513 equals ~512, so this clears only bit 512; ops 3 and 4 read flags
                    // directly rather than through hasAbility.
                    actor.flags = actor.flags | 512;
                } else {
                    actor.flags = actor.flags & -513;
                } break;
            case 4:
                if ((actor.flags & 1024) == 0) {
                    actor.flags = actor.flags | 1024;
                } else {
                    actor.flags = actor.flags & -1025;
                } break;
            case 5:
                actor.setEnabled(arg > 0);
                break;
            case 6:
                actor.clearFlags(512); break;
            case 7:
                actor.addFlags(512); break;
            case 8:
                // The current animation id is saved, the state is set to -1 and then back to the
                // saved id, so setAnimState sees the same id again after a different one.
                int saved = actor.getAnimId();
                actor.setAnimState(-1, 1);
                actor.setAnimState(saved, 1);
                break;
        }
    }

    /**
     * Linear search of GameScreen.trackIds that returns the first matching index, or -1. Each
     * caller here passes the result straight to loadTrack, so every id a track names must be
     * present in trackIds. Example: trackIds 40, 41, 57 and id 57 give 2.
     */
    public static int indexOfTrack(int id) {
        int index = 0;
        for (;index < GameScreen.trackIds.length; index++) {
            if (GameScreen.trackIds[index] == id) {
                return index;
            }
        }
        index = -1;
        return index;
    }

    /**
     * Arms a loaded track at frame 0 and leaves skip mode; the first step happens on the next
     * advance call, which the full starting budget lets through at once.
     */
    public final void start() {
        seeking = false;
        stepIndex = 0;
    }

    /**
     * Loads a track with no fixed target, so each layer looks up its object by uid; start must
     * follow before advance runs anything.
     */
    public final void load(int index) {
        loadTrack(index, null);
    }

    /**
     * This draws the two choice sprites only while the global renderer is offering a choice,
     * whichever instance is asked to draw, the selected one (phase) on a light box.
     */
    final void drawChoices(javax.microedition.lcdui.Graphics gfx) {
        if (GameScreen.renderer.choosing) {
            int selected = GameScreen.renderer.phase;
            // The selected label, effect value 6 or 7, is measured just before getTextWidth is
            // read, so the box width follows it.
            GameScreen.sprites[3].measureText(GameScreen.getEffectValue(6 + selected));
            // half is half the text width plus 8: a label 60 wide gives 38, so with the first
            // option selected the box spans 329 to 405 around x 367.
            int half = (Sprite.getTextWidth() >> 1) + 8;
            int x = selected == 0 ? 367 : 487;
            // The box runs from y 224 to 256 around the labels drawn at y 240; both labels are
            // drawn after it, so they sit on top.
            GameScreen.drawShadedRect(gfx, x - half, 224, x + half, 256, 0x66FFFFFF);
            GameScreen.sprites[3].drawText(gfx, GameScreen.getEffectValue(6), 367, 240, 3);
            GameScreen.sprites[3].drawText(gfx, GameScreen.getEffectValue(7), 487, 240, 3);
        }
    }

    /**
     * Ends the run and marks it finished with stepIndex -2, then undoes global changes: isHidden
     * is cleared only if a cutscene was on, and both lock flags are set unless skipReset was
     * armed. If a kind 1 layer ran, the player's current action picks the next game state. With
     * restartPending the same track is reloaded and restarted; otherwise the offsets and target
     * are released. advance calls it when every layer is used up and before switching to
     * nextTrack.
     */
    public final void stop() {
        waiting = false;
        seeking = false;
        stepIndex = -2;
        // cutsceneOn is read before it is cleared, so isHidden is reset only when this stop ends a
        // cutscene.
        if (GameScreen.cutsceneOn) {
            GameScreen.isHidden = false;
        }
        GameScreen.cutsceneOn = false;
        // skipReset is used up here: command 2 sets it just before it may stop a player, so that
        // one stop keeps the lock flags as they were.
        if (!skipReset) {
            GameScreen.leftLocked = true;
            GameScreen.rightLocked = true;
        }else {
            skipReset = false;
        }
        // Only the global renderer clears the focus position and the player's held item, and
        // gives back the control that the object starting it took. Per-object players leave
        // them alone.
        if (GameScreen.renderer == this) {
            if (GameScreen.player != null) {
                GameScreen.player.controlEnabled = true;
            }
            GameScreen.focusPos = null;
            if (GameScreen.player != null && GameScreen.player.isHolding()) {
                GameScreen.player.heldObject = null;
            }
        }
        // The checks run in order attacking, dodging, blocking, giving states 6, 9 and 12.
        // Otherwise state 1 is set unless screenMode is 10. The attack case and the fallback both
        // reapply GameScreen.camLimits.
        if (actionPending) {
            if (GameScreen.player != null && GameScreen.player.isAttacking()) {
                GameScreen.setState2(6);
                GameScreen.applyCamLimits(GameScreen.camLimits);
            }else if (GameScreen.player != null && GameScreen.player.isDodging()) {
                GameScreen.setState2(9);
            }else if (GameScreen.player != null && GameScreen.player.isBlocking()) {
                GameScreen.setState2(12);
            }else {
                if (GameScreen.screenMode != 10) {
                    GameScreen.setState2(1);
                }
                GameScreen.applyCamLimits(GameScreen.camLimits);
            }
        }
        // Restarting keeps trackIndex and target. loadTrack resets the offsets, the time budget
        // and restartPending, and setting stepIndex to 0 here does the work of start; seeking was
        // already cleared above.
        if (restartPending) {
            waiting = false;
            loadTrack(trackIndex, target);
            stepIndex = 0;
        }else {
            offsets = null;
            target = null;
        }
    }

    /**
     * Only sets the flag; advance checks it on its next call, and the time budget stays where it
     * is until resume.
     */
    public final void pause() {
        paused = true;
    }

    /**
     * Called once per frame with the elapsed time. An open choice takes all input; otherwise,
     * unless paused without seeking, the seek key may be taken and, when the time budget allows,
     * one frame of every layer runs. With a frame delay of 50 and delta 20: the budget starts at
     * 50, so the first call steps and leaves 50 - 50 + 20 = 20; the next two calls raise it to 40
     * and 60, and the fourth steps again, leaving 30.
     */
    public final void advance(int delta) {
        int trackNum;
        Actor other;
        short objId;
        short value1;
        short value2;
        short value3;
        int cmdId;
        int arg1;
        int arg2;
        // This condition applies only to track index 2, with key 65536 held and playerLevel 0.
        if (GameScreen.isKeyHeld(65536) && GameScreen.playerLevel == 0 && trackIndex == 2) {
            GameScreen.cutsceneOn = false;
            GameScreen.isHidden = false;
        }
        // While a choice is open this branch runs instead of the track, so stepping, seeking and
        // pause are all on hold until it closes.
        if (choosing) {
            if (GameScreen.isKeyPressed(12368)) {
                // The toggle key flips between the two options; starting from phase 1, one press
                // selects the first.
                phase = phase == 1 ? 0 : 1;
            }
            int nextId = -1;
            // Confirming plays sound 36 and closes the choice. The chosen id is used only if it
            // lies between 1 and 59999; otherwise the choice closes and nothing starts.
            if (GameScreen.isKeyPressed(49184)) {
                GameScreen.playSound(36);
                if (phase == 0) {
                    nextId = choiceA;
                    choosing = false;
                }
                else {
                    nextId = choiceB;
                    choosing = false;
                }
            }
            // The chosen track replaces the global renderer: the old one is stopped first so its
            // stop clean-up runs, then a new player is loaded by id and started, and
            // Actor.trackTimer is reset. This happens even when this player is not the global one.
            if (nextId > 0 && nextId < 60000) {
                if (GameScreen.renderer != null) {
                    GameScreen.renderer.stop();
                    GameScreen.renderer = null;
                }
                GameScreen.renderer = new TrackPlayer();
                trackNum = indexOfTrack(nextId);
                GameScreen.renderer.loadTrack(trackNum, null);
                GameScreen.renderer.start();
                Actor.trackTimer = 0;
            }
        }
        else if (paused && !seeking) {
        }
        else {
            // Reached when no choice is open and the player is not paused, or is seeking.
            // nextTrack is cleared so only a command 2 run in this step can request a self switch.
            nextTrack = -1;
            Actor actor = null;
            // The seek key counts only while waiting; it plays sound 34, turns on seeking and
            // clears the key state.
            if (waiting && GameScreen.isKeyPressed(1048576)) {
                GameScreen.playSound(34);
                seeking = true;
                GameScreen.clearKeys();
            }
            // Nothing runs before a track is loaded, before start (stepIndex -1) or after stop
            // (-2).
            if (trackIndex >= 0 && stepIndex >= 0) {
                byte[][] cmds = GameScreen.mapLayers[trackIndex];
                // id is the frame being run, taken before stepIndex is incremented, so the first
                // step after start runs frame 0.
                short id = stepIndex;
                // Seeking ignores the budget and steps every call, which can push the budget below
                // zero: from 20 with delay 50 and delta 20 it becomes -10, and normal play then
                // waits until it climbs back to 50.
                if (seeking || tickBudget >= TimeoutConstants.frameDelay) {
                    tickBudget -= TimeoutConstants.frameDelay;
                    tickBudget += delta;
                    stepIndex++;
                    // done starts at 1 and any layer with data left sets it to 0. A layer already
                    // used up is skipped and leaves it alone, so stop runs only once every layer
                    // is used up.
                    int done = 1;
                    int cmdIdx = 0;
                    while (cmdIdx < cmds.length) {
                        // obj is reset for each layer and only kind 2 and kind 3 layers set it, so
                        // in a kind 1 layer the object ops find null and skip, and position ops
                        // move the camera instead.
                        Actor obj = null;
                        byte[] cmd = cmds[cmdIdx];
                        // The last two bytes of each layer hold its start offset, so its blocks
                        // end at length - 2.
                        if (offsets[cmdIdx] < cmd.length - 2) {
                            // Byte 0 gives the layer kind: kind 1 moves the camera, kinds 2 and 3
                            // resolve an object. Other kinds resolve nothing but still run their
                            // blocks.
                            byte kind = cmd[0];
                            switch (kind) {
                                // Each step in which a kind 1 layer still has data sets game state
                                // 2, marks gameRunning and arms actionPending, so stop restores a
                                // state afterwards.
                                case 1:
                                    GameScreen.setState2(2);
                                    actionPending = true;
                                    GameScreen.gameRunning = true;
                                    break;
                                case 2:
                                    // Bytes 2 and 3 hold the object uid, low byte first.
                                    int uid = (cmd[2] & 255) + ((cmd[3] & 255) << 8);
                                    if (target != null) {
                                        obj = target;
                                    } else {
                                        obj = GameScreen.getObject(uid);
                                    }
                                    // On frame 0 the object's two lowest flag bits are cleared:
                                    // flags 7 become 4.
                                    if (id == 0 && obj != null) {
                                        obj.flags = obj.flags & -4;
                                    }
                                    if (obj == null) {

                                        StringBuffer buf = new StringBuffer();
                                        buf.append("unknow uid=");
                                        buf.append(uid);
                                        buf.append(" in CTRACK OBJ LAYER");
                                    }
                                    break;
                                case 3:
                                    // Kind 3 uids put the stored 16-bit value, sign-extended, from
                                    // bit 16 up, the track index from bit 8 and the layer index in
                                    // the low bits: stored 5, track 2 and layer 3 give 5 * 65536 +
                                    // 2 * 256 + 3 = 328195. Track or layer indexes above 255 would
                                    // spill into the next field.
                                    uid = ((short)((cmd[2] & 255) + ((cmd[3] & 255) << 8)) << 16) + (trackIndex << 8) + cmdIdx;
                                    if (target != null) {
                                        obj = target;
                                    } else {
                                        obj = GameScreen.getObject(uid);
                                    }
                                    if (obj == null) {
                                        StringBuffer buf = new StringBuffer();
                                        buf.append("unknow uid=");
                                        buf.append(uid);
                                        buf.append(" in SI");
                                    }
                                    break;
                            }
                            // Each block starts with a 16-bit keyframe, low byte first and
                            // sign-extended, then a one-byte op count, then that many ops, each a
                            // one-byte code followed by its operands.
                            int pos0 = offsets[cmdIdx];
                            short keyframe = (short)((cmd[pos0] & 255) + ((cmd[pos0 + 1] & 255) << 8));
                            int argStart = pos0 + 2;
                            byte argCount = cmd[argStart];
                            // endKey stays -1 unless a position op in this block targets a
                            // keyframe not yet passed; only then is a move applied after the
                            // block.
                            int endKey = -1;
                            int lastX = 0;
                            int lastY = 0;
                            int pos = argStart + 1;
                            for (int argIdx = 0; argIdx < argCount; argIdx++) {
                                int next = pos + 1;
                                byte op = cmd[pos];
                                // Ops 100 and up take their operand size from
                                // GameScreen.getCommandArgSize; lower ops are sized case by case
                                // in the else branch.
                                if (op >= 100) {
                                    int size = GameScreen.getCommandArgSize(op);
                                    // the operands are skipped whether or not the command runs
                                    pos = next + size;
                                    // Java precedence makes this (branchKey >= 0 && op == 110) ||
                                    // id == keyframe: an open branch lets op 110 run on every step
                                    // before its keyframe, while any other op runs only on its
                                    // keyframe.
                                    if (branchKey >= 0 && op == 110 || id == keyframe) {
                                        switch (op) {
                                            case 100:
                                                // Operands are 16-bit little-endian values: object
                                                // id, then the op and argument handed to runCommand.
                                                objId = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                next += 2;
                                                value1 = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                next += 2;
                                                value2 = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                other = GameScreen.getObject(objId);
                                                if (other != null) {
                                                    TrackPlayer.runCommand(other, value1, value2);
                                                }
                                                break;
                                            // Sets the player's partner only when the first id
                                            // names an actor of type 0 and the second names one of
                                            // type 6.
                                            case 101:
                                                objId = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                next += 2;
                                                value1 = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                other = GameScreen.getObject(objId);
                                                if (other != null && other.type == 0) {
                                                    other = GameScreen.getObject(value1);
                                                    if (other != null && other.type == 6) {
                                                        GameScreen.player.partner = other;
                                                    }
                                                }
                                                break;
                                            case 102:
                                                // Operands: object id, one flag byte where only 1
                                                // counts as true, then three 16-bit values passed to
                                                // the new MenuNavigator. A third value of 0 or less
                                                // sets GameScreen.isHidden.
                                                objId = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                next += 2;
                                                boolean flagOn;
                                                if ((cmd[next] & 255) == 1) {
                                                    flagOn = true;
                                                }
                                                else {
                                                    flagOn = false;
                                                }
                                                next += 1;
                                                value1 = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                next += 2;
                                                value2 = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                next += 2;
                                                value3 = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                other = GameScreen.getObject(objId);
                                                if (value3 <= 0) {
                                                    GameScreen.isHidden = true;
                                                }
                                                // With no object the global dialog2 is replaced.
                                                // While seeking the old one is still removed but no
                                                // new one is made, and the break also skips sound
                                                // 36.
                                                if (other == null) {
                                                    if (GameScreen.dialog2 != null) {
                                                        GameScreen.dialog2.reset();
                                                        GameScreen.dialog2.release();
                                                        GameScreen.dialog2 = null;
                                                    }
                                                    if (seeking) {
                                                        break;
                                                    }
                                                    GameScreen.dialog2 = new MenuNavigator();
                                                    GameScreen.dialog2.startAt(null, GameScreen.sprites[3], flagOn, value1, value2, value3);
                                                }
                                                else {
                                                    // An object gets its own speech bubble, replacing
                                                    // any earlier one; this happens even while seeking,
                                                    // and sound 36 follows.
                                                    if (other.speechBubble != null) {
                                                        other.speechBubble.reset();
                                                        other.speechBubble = null;
                                                    }
                                                    other.speechBubble = new MenuNavigator();
                                                    other.speechBubble.startAt(other, GameScreen.sprites[3], flagOn, value1, value2, value3);
                                                }
                                                GameScreen.playSound(36);
                                                break;
                                            case 103:
                                                objId = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                other = GameScreen.getObject(objId);
                                                // attachTo runs only for objects of type 30 or 26.
                                                if (other != null && (other.type == 30 || other.type == 26)) {
                                                    GameScreen.player.attachTo(other);
                                                }
                                                break;
                                            case 104:
                                                objId = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                next += 2;
                                                value1 = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                other = GameScreen.getObject(objId);
                                                // Only type 6 objects take the new state, and state
                                                // 8 also sets their stats[11] to 1.
                                                if (other != null && other.type == 6) {
                                                    other.state = value1;
                                                    if (other.state == 8) {
                                                        other.stats[11] = 1;
                                                    }
                                                }
                                                break;
                                            case 105:
                                                objId = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                next += 2;
                                                value1 = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                other = GameScreen.getObject(objId);
                                                if (other == null) {
                                                    break;
                                                }
                                                // For a type 0 object the setting goes to
                                                // GameScreen.player, not to the object found. Value
                                                // 1 sets slowed with move mode 3 and timer 100; any
                                                // other value clears it with mode 0 and timer 0.
                                                // Type 8 objects store the value in stats[13].
                                                if (other.type == 0) {
                                                    GameScreen.player.slowed = value1 == 1;
                                                    if (value1 == 1) {
                                                        GameScreen.player.moveMode = 3;
                                                        GameScreen.player.moveTimer = 100;
                                                    }
                                                    else {
                                                        GameScreen.player.moveMode = 0;
                                                        GameScreen.player.moveTimer = 0;
                                                    }
                                                }
                                                else if (other.type == 8) {
                                                    other.stats[13] = value1;
                                                }
                                                break;
                                            case 106:
                                                objId = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                next += 2;
                                                value1 = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                // The first operand chooses: 1 plays the music given
                                                // by the second and loops it with -1; any other
                                                // value stops the music.
                                                if (objId == 1) {
                                                    GameScreen.playMusic(value1);
                                                    GameScreen.setMusicLoop(-1);
                                                }
                                                else {
                                                    GameScreen.stopMusic();
                                                }
                                                break;
                                            case 108:
                                                objId = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                next += 2;
                                                value1 = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                other = GameScreen.getObject(objId);
                                                if (other != null) {
                                                    GameScreen.pushScreen(other, value1);
                                                }
                                                break;
                                            case 109:
                                                // Opens a branch window: branchKey holds the
                                                // argument and bitMask has bit arg1 set, so argument
                                                // 2 gives 4. branchTaken is cleared for op 110 to
                                                // test.
                                                arg1 = (cmd[next] & 255) + ((cmd[next + 1] & 255) << 8);
                                                branchKey = arg1;
                                                bitMask = 1 << arg1;
                                                if (GameScreen.player.checkSpace(branchKey + 94, GameScreen.player.posX, GameScreen.player.posY)) {
                                                    GameScreen.player.updateRiderFlags();
                                                    GameScreen.player.attached.screenX = 427;
                                                    GameScreen.player.attached.screenY = 240;
                                                    GameScreen.player.attached.syncWorldPos();
                                                }
                                                branchTaken = false;
                                                // Five masks gain a second bit: 4 becomes 4 | 1024 =
                                                // 1028, and 256 becomes 256 | 2048 = 2304.
                                                if (bitMask == 4) {
                                                    bitMask = 1028;
                                                }
                                                else if (bitMask == 256) {
                                                    bitMask = 2304;
                                                }
                                                else if (bitMask == 16) {
                                                    bitMask = 4112;
                                                }
                                                else if (bitMask == 64) {
                                                    bitMask = 8256;
                                                }
                                                else if (bitMask == 32) {
                                                    bitMask = 16416;
                                                }
                                                break;
                                            case 110:
                                                // Operands: the track id to start when the branch
                                                // was taken, then the one to start when it was not.
                                                arg1 = (cmd[next] & 255) + ((cmd[next + 1] & 255) << 8);
                                                next += 2;
                                                arg2 = (cmd[next] & 255) + ((cmd[next + 1] & 255) << 8);
                                                // While the window is open and the branch not taken,
                                                // the player's attached object is placed at screen
                                                // 427, 240 and resynced on each step.
                                                if (!branchTaken && branchKey >= 0) {
                                                    if (GameScreen.player.checkSpace(branchKey + 94, GameScreen.player.posX, GameScreen.player.posY)) {
                                                        GameScreen.player.updateRiderFlags();
                                                    }
                                                    GameScreen.player.attached.screenX = 427;
                                                    GameScreen.player.attached.screenY = 240;
                                                    GameScreen.player.attached.syncWorldPos();
                                                }
                                                // Before the keyframe, with branchKey below 10,
                                                // bitMask is tested first, so a matching key takes
                                                // the branch even if mask 32766 also covers it. Any
                                                // other key in 32766 sets branchKey to 10, leaving
                                                // the branch untaken for the rest of the window.
                                                // Taking the branch sets branchKey to -1, so op 110
                                                // then runs only at its keyframe. Both outcomes
                                                // clear the rider flags.
                                                if (id < keyframe && branchKey < 10 && !branchTaken) {
                                                    if (GameScreen.isKeyPressed(bitMask)) {
                                                        branchTaken = true;
                                                        branchKey = -1;
                                                        GameScreen.player.clearRiderFlags();
                                                    }else if (GameScreen.isKeyPressed(32766)) {
                                                        branchTaken = false;
                                                        branchKey = 10;
                                                        GameScreen.player.clearRiderFlags();
                                                    }
                                                }
                                                // At the keyframe a taken branch starts the first id
                                                // and an untaken one the second, each only if it
                                                // lies between 1 and 59999. The global renderer is
                                                // stopped and replaced as with a choice.
                                                if (id == keyframe) {
                                                    GameScreen.player.clearRiderFlags();
                                                    if (branchTaken) {
                                                        if (arg1 > 0 && arg1 < 60000) {
                                                            if (GameScreen.renderer != null) {
                                                                GameScreen.renderer.stop();
                                                                GameScreen.renderer = null;
                                                            }
                                                            branchKey = -1;
                                                            GameScreen.renderer = new TrackPlayer();
                                                            trackNum = indexOfTrack(arg1);
                                                            GameScreen.renderer.loadTrack(trackNum, null);
                                                            GameScreen.renderer.start();
                                                            Actor.trackTimer = 0;
                                                        }
                                                    }
                                                    else if (arg2 > 0 && arg2 < 60000) {
                                                        if (GameScreen.renderer != null) {
                                                            GameScreen.renderer.stop();
                                                            GameScreen.renderer = null;
                                                        }
                                                        branchKey = -1;
                                                        GameScreen.renderer = new TrackPlayer();
                                                        trackNum = indexOfTrack(arg2);
                                                        GameScreen.renderer.loadTrack(trackNum, null);
                                                        GameScreen.renderer.start();
                                                        Actor.trackTimer = 0;
                                                    }
                                                }
                                                break;
                                            case 111:
                                                objId = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                next += 2;
                                                value1 = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                next += 2;
                                                value2 = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                other = GameScreen.getObject(objId);
                                                if (other != null) {
                                                    other.setText(value1, value2);
                                                }
                                                break;
                                            case 112:
                                                arg1 = (cmd[next] & 255) + ((cmd[next + 1] & 255) << 8);
                                                next += 2;
                                                arg2 = (cmd[next] & 255) + ((cmd[next + 1] & 255) << 8);
                                                choiceA = arg1;
                                                choiceB = arg2;
                                                choosing = true;
                                                break;
                                            case 114:
                                                if (!seeking) {
                                                    GameScreen.playSound((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8) + 9);
                                                }
                                                break;
                                        }
                                        // The keyframe of op 110 ends the whole step here, whether
                                        // or not a track was started. Later ops, later layers, the
                                        // done test and nextTrack are not processed, and this
                                        // layer's read position is not advanced. If this player
                                        // was the global renderer, stop has already run on it.
                                        if (op == 110 && id == keyframe) {
                                            return;
                                        }
                                    }
                                }
                                else {
                                    dispatch: {
                                        switch (op) {
                                            case 11:
                                            case 12:
                                            case 21:
                                            case 31:
                                            case 41: {
                                                // Ops 11, 12, 21, 31 and 41 carry a signed 16-bit x
                                                // and y target for this block's keyframe.
                                                int x = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                next += 2;
                                                int y = (short)((cmd[next] & 255) + ((cmd[next + 1] & 255) << 8));
                                                next += 2;
                                                pos = next;
                                                // On levels 2 and 5, y is taken as an unsigned
                                                // 16-bit value instead of sign-extended. A stored
                                                // 0xFFF6 becomes 65526 rather than -10.
                                                if (GameScreen.playerLevel == 2 || GameScreen.playerLevel == 5) {
                                                    y = y & 65535;
                                                }
                                                if (id <= keyframe) {
                                                    // Op 12 subtracts 427 and 240 from the stored
                                                    // values. Ops 11 and 12 are then clamped to the
                                                    // ranges held in tileAttributes 7 to 10.
                                                    if (op == 12) {
                                                        x -= 427;
                                                        y -= 240;
                                                    }
                                                    if (op == 11 || op == 12) {
                                                        x = GameScreen.clamp(x, GameScreen.tileAttributes[7], GameScreen.tileAttributes[8]);
                                                        y = GameScreen.clamp(y, GameScreen.tileAttributes[9], GameScreen.tileAttributes[10]);
                                                    }
                                                    // endKey records that a move toward lastX, lastY is
                                                    // due after the block. When the keyframe has already
                                                    // passed, the previous values are reused and no move
                                                    // is set.
                                                    endKey = keyframe;
                                                }
                                                else {
                                                    x = lastX;
                                                    y = lastY;
                                                }
                                                if (kind == 3 && id == 0 && keyframe == 0) {
                                                }
                                                lastY = y;
                                                lastX = x;
                                                // continue goes to the next op; pos already points
                                                // past the four operand bytes.
                                                continue;
                                            }
                                            case 22:
                                            case 32:
                                            case 42:
                                                // Sets an animation once the keyframe is reached.
                                                // For a type 0 object, Player.setPosition is called
                                                // first with the animation id and its innerActor is
                                                // moved onto the object. The two operand bytes are
                                                // skipped either way.
                                                if (keyframe <= id) {
                                                    short animId = GameScreen.readShort(cmd, next);
                                                    if (obj != null)
                                                    {
                                                     if (obj.type == 0)
                                                     {
                                                      ((Player)obj).setPosition(animId, -1);
                                                      ((Player)obj).innerActor.posX = obj.posX;
                                                      ((Player)obj).innerActor.posY = obj.posY;
                                                     }
                                                     obj.setAnimState(animId, -1);
                                                     obj.animation.delay = TimeoutConstants.frameDelay;
                                                    }
                                                }
                                                pos = next + 2;
                                                continue;
                                            case 23:
                                            case 43:
                                                if (keyframe <= id) {
                                                    // Ops 23 and 43 OR a 32-bit little-endian mask into
                                                    // the object's flags and call syncFlipFlag; ops 24
                                                    // and 44 clear the bits of such a mask. Both act
                                                    // only once the keyframe is reached, and both skip
                                                    // four operand bytes regardless.
                                                    int mask = (cmd[next] & 255) + ((cmd[next + 1] & 255) << 8) + ((cmd[next + 2] & 255) << 16) + ((cmd[next + 3] & 255) << 24);
                                                    if (obj != null) {
                                                        obj.flags = mask | obj.flags;
                                                        obj.syncFlipFlag();
                                                    }
                                                }
                                                pos = next + 4;
                                                continue;
                                            case 24:
                                            case 44:
                                                if (keyframe <= id) {
                                                    int mask = (cmd[next] & 255) + ((cmd[next + 1] & 255) << 8) + ((cmd[next + 2] & 255) << 16) + ((cmd[next + 3] & 255) << 24);
                                                    if (obj != null) {
                                                        obj.flags = ~mask & obj.flags;
                                                    }
                                                }
                                                pos = next + 4;
                                                continue;
                                            case 25:
                                                // Runs runCommand with two 16-bit operands on the
                                                // layer's own object, only on the keyframe; on other
                                                // frames the four bytes are skipped.
                                                if (keyframe == id) {
                                                    arg1 = (cmd[next] & 255) + ((cmd[next + 1] & 255) << 8);
                                                    next += 2;
                                                    arg2 = (cmd[next] & 255) + ((cmd[next + 1] & 255) << 8);
                                                    next += 2;
                                                    pos = next;
                                                    if (obj != null) {
                                                        TrackPlayer.runCommand(obj, arg1, arg2);
                                                    }
                                                    continue;
                                                }
                                                pos = next + 4;
                                                continue;
                                            case 34:
                                            case 35:
                                            case 36: {
                                                // Ops 34 to 36 first read a uid and resolve an actor
                                                // from target or by lookup; ops 37 to 39 carry no
                                                // uid. Both then go on to the shared parameter
                                                // reader below.
                                                int uid = (cmd[next] & 255) + ((cmd[next + 1] & 255) << 8);
                                                pos = next + 2;
                                                if (target != null) {
                                                    actor = target;
                                                } else {
                                                    actor = GameScreen.getObject(uid);
                                                }
                                                break;
                                            }
                                            case 37:
                                            case 38:
                                            case 39:
                                                pos = next;
                                                break;
                                            case 13:
                                            case 14:
                                            case 15:
                                            case 16:
                                            case 17:
                                            case 18:
                                            case 19:
                                            case 20:
                                            case 26:
                                            case 27:
                                            case 28:
                                            case 29:
                                            case 30:
                                            case 33:
                                            case 40:
                                            // Codes not listed end the dispatch with no operands
                                            // read, so only the op byte is skipped.
                                            default:
                                                break dispatch;
                                        }
                                        // paramCount follows the code: 34 and 37 read one value,
                                        // 35 and 38 two, 36 and 39 three, for example (38 - 34) %
                                        // 3 + 1 = 2. The first value is the command id, and values
                                        // not read are -1.
                                        int paramCount = (op - 34) % 3 + 1;
                                        if (paramCount >= 1) {
                                            cmdId = (cmd[pos] & 255) + ((cmd[pos + 1] & 255) << 8);
                                            pos += 2;
                                        }
                                        else {
                                            cmdId = -1;
                                        }
                                        if (paramCount >= 2) {
                                            arg1 = (cmd[pos] & 255) + ((cmd[pos + 1] & 255) << 8);
                                            pos += 2;
                                        }
                                        else {
                                            arg1 = -1;
                                        }
                                        if (paramCount >= 3) {
                                            arg2 = (cmd[pos] & 255) + ((cmd[pos + 1] & 255) << 8);
                                            pos += 2;
                                        }
                                        else {
                                            arg2 = -1;
                                        }
                                        // When ops 34 to 36 resolved an actor, the values are read
                                        // and the actor reference is dropped without running any
                                        // command below.
                                        if (actor != null) {
                                            actor = null;
                                        }
                                        else if (id <= keyframe && paramCount == 3 && cmdId == 8) {
                                            // Command 8 with three values eases a stat toward arg2
                                            // on each step up to the keyframe: stats[19] for type
                                            // 0, stats[1] for type 8. With 40 now, target 100,
                                            // keyframe 5 and frame 2 the span is 4, so the stat
                                            // becomes 40 + 60 / 4 = 55, then 70 and 85, reaching
                                            // 100 at frame 5.
                                            obj = GameScreen.getObject(arg1);
                                            int span = keyframe - id + 1;
                                            if (obj != null && obj.type == 0) {
                                                int[] stats = obj.stats;
                                                int old = stats[19];
                                                stats[19] = (arg2 - obj.stats[19]) / span + old;
                                            }
                                            else if (obj != null && obj.type == 8) {
                                                int[] stats = obj.stats;
                                                int old = stats[1];
                                                stats[1] = (arg2 - obj.stats[1]) / span + old;
                                            }
                                        }
                                        else if (id <= keyframe && paramCount == 3 && cmdId == 27) {
                                            // Command 27 with three values eases
                                            // GameScreen.fillMode toward arg1 in the same way,
                                            // dividing the remaining gap by the frames left
                                            // including this one.
                                            int fill = GameScreen.fillMode;
                                            GameScreen.fillMode = (arg1 - GameScreen.fillMode) / (keyframe - id + 1) + fill;
                                        }
                                        else if (keyframe == id) {
                                            // Other commands fire once, on the keyframe itself,
                                            // chosen by paramCount and command id; a block read
                                            // after its keyframe has passed fires none of them.
                                            if (paramCount == 1) {
                                                switch (cmdId) {
                                                    case 2:
                                                        GameScreen.resetPlayerFlags();
                                                        // The player's velocity is zeroed only when this
                                                        // player is the global renderer.
                                                        if (GameScreen.renderer != null && GameScreen.renderer == this) {
                                                            GameScreen.player.velX = 0;
                                                            GameScreen.player.velY = 0;
                                                        }
                                                        break;
                                                    case 12:
                                                        waiting = true;
                                                        GameScreen.cutsceneOn = true;
                                                        break;
                                                    case 5:
                                                        GameScreen.enterCinematic();
                                                        break;
                                                    case 11:
                                                        debugOverlay = !debugOverlay;
                                                        break;
                                                    case 17:
                                                        paused = true;
                                                        break;
                                                    case 6:
                                                        GameScreen.exitCinematic();
                                                        break;
                                                    case 19:
                                                        Actor.applyToUnitsInRange(0);
                                                        Actor.stopTimer();
                                                        break;
                                                    case 18:
                                                        GameScreen.resetAll();
                                                        break;
                                                    case 16:
                                                        Actor.applyToUnitsInRange(1);
                                                        Actor.startTimer();
                                                        break;
                                                    case 8:
                                                        GameScreen.lockInput();
                                                        break;
                                                    case 26:
                                                        GameScreen.isHidden2 = false;
                                                        GameScreen.dialog = null;
                                                        break;
                                                    case 23:
                                                        GameScreen.anchor = null;
                                                        GameScreen.aiEnabled = true;
                                                        GameScreen.isActive2 = false;
                                                        Sprite2.stopLayer(0);
                                                        Sprite2.stopLayer(2);
                                                        Sprite2.stopLayer(3);
                                                        break;
                                                    case 24:
                                                        GameScreen.pauseGame();
                                                        break;
                                                    case 25:
                                                        GameScreen.gameRunning = false;
                                                        break;
                                                    case 1:
                                                        restartPending = true;
                                                        break;
                                                    case 3:
                                                        GameScreen.clearPlayerFlags();
                                                        break;
                                                    case 4:
                                                        // Releases the player's partner. A type 6 partner
                                                        // goes back to state 0 and its base animation and
                                                        // the player to depth 20; a type 22 partner gets
                                                        // carrier state 2 and the player loses flag 16. The
                                                        // player's target and action are then reset and
                                                        // state 1 is set, with an extra move delay when the
                                                        // player is in state 78.
                                                        if (GameScreen.player.partner != null) {
                                                            if (GameScreen.player.partner.type == 6) {
                                                                GameScreen.player.partner.state = 0;
                                                                GameScreen.player.partner.stats[3] = 0;
                                                                GameScreen.player.partner.setAnimState(GameScreen.player.partner.stats[0], -1);
                                                                GameScreen.player.partner.attackMotion = null;
                                                                GameScreen.player.setDepth(20);
                                                                GameScreen.player.partner = null;
                                                            }
                                                            else if (GameScreen.player.partner.type == 22) {
                                                                GameScreen.player.partner.setCarrierState(2);
                                                                GameScreen.player.partner = null;
                                                                GameScreen.player.clearFlags(16);
                                                            }
                                                        }
                                                        GameScreen.player.target = null;
                                                        GameScreen.player.resetAction();
                                                        GameScreen.setState2(1);
                                                        if (GameScreen.player.state == 78) {
                                                            GameScreen.setMoveDelay(-4, -2, false);
                                                        }
                                                        GameScreen.player.initTimerState();
                                                        break;
                                                    case 28:
                                                        GameScreen.player.changeState(11);
                                                        break;
                                                    case 27:
                                                        GameScreen.player.changeState(9);
                                                        break;
                                                    case 20:
                                                        GameScreen.player.stats[19] = 100;
                                                        break;
                                                    case 32:
                                                        Player.restoreView();
                                                        Player.viewMode = -1;
                                                        GameScreen.setMoveDelay(-4, -2, false);
                                                        break;
                                                    case 33:
                                                        GameScreen.player.changeState(1);
                                                        break;
                                                    case 10:
                                                        showHints = !showHints;
                                                        break;
                                                    case 22:
                                                        GameScreen.flashActive = true;
                                                        GameScreen.bonusTimer = 0;
                                                        break;
                                                    case 21:
                                                        GameScreen.player.velX = 0;
                                                        GameScreen.player.velY = 0;
                                                        GameScreen.player.accelX = 0;
                                                        GameScreen.player.accel = 0;
                                                        break;
                                                    case 7:
                                                        // Flips facing: setFacing receives the opposite of
                                                        // what hasAbility(1) reports.
                                                        Player player = GameScreen.player;
                                                        player.setFacing(!player.hasAbility(1));
                                                        break;
                                                    case 30:
                                                        GameScreen.player.updateView(false);
                                                        break;
                                                    case 29:
                                                        GameScreen.player.resetAction();
                                                        break;
                                                    case 31:
                                                        GameScreen.isReady = true;
                                                        break;
                                                    case 14:
                                                        // One-value command 14 clears the player's target
                                                        // and sets pendingSlot to 0; two-value command 14
                                                        // turns the player instead.
                                                        if (GameScreen.player != null && GameScreen.player.target != null) {
                                                            GameScreen.player.target = null;
                                                        }
                                                        GameScreen.pendingSlot = 0;
                                                        break;
                                                    case 9:
                                                        GameScreen.unlockInput();
                                                        break;
                                                }
                                            }
                                            else if (paramCount == 2) {
                                                switch (cmdId) {
                                                    case 13:
                                                        GameScreen.isHidden2 = true;
                                                        GameScreen.dialog = GameScreen.getObject(arg1);
                                                        break;
                                                    case 14:
                                                        GameScreen.player.turnTo(arg1);
                                                        break;
                                                    case 10:
                                                        // Anchors on an object, turns AI off and sets
                                                        // isActive2; one-value command 23 undoes all three.
                                                        GameScreen.anchor = GameScreen.getObject(arg1);
                                                        GameScreen.aiEnabled = false;
                                                        GameScreen.isActive2 = true;
                                                        Actor.updateMusic(true);
                                                        break;
                                                    case 18:
                                                        // Value 1 enters the alternate mode only when the
                                                        // player reports finished; any other value leaves
                                                        // it.
                                                        if (arg1 == 1) {
                                                            if (GameScreen.player.isFinished()) {
                                                                GameScreen.setMoveDelay(-5, -2, false);
                                                                GameScreen.player.enterAltMode();
                                                                Player.viewMode = 1;
                                                            }
                                                        }
                                                        else {
                                                            GameScreen.setMoveDelay(-4, -2, false);
                                                            GameScreen.player.exitAltMode();
                                                        }
                                                        break;
                                                    case 20:
                                                        if (arg1 == 0) {
                                                            GameScreen.forceEffect = false;
                                                        }
                                                        else {
                                                            GameScreen.forceEffect = true;
                                                        }
                                                        break;
                                                    case 4:
                                                        GameScreen.player.setCarried(null, arg1, 0);
                                                        break;
                                                    case 12:
                                                        other = GameScreen.getObject(arg1);
                                                        GameScreen.player.clearAllTargets();
                                                        GameScreen.player.changeState(20);
                                                        GameScreen.player.partner = other;
                                                        if (other != null) {
                                                            GameScreen.player.partner.resume();
                                                        }
                                                        GameScreen.clearKeys();
                                                        break;
                                                    case 16:
                                                        GameScreen.bossAlert = true;
                                                        break;
                                                    case 19:
                                                        if (arg1 == 1) {
                                                            if (arg2 == 1) {
                                                                GameScreen.setFade(0, 255);
                                                            }
                                                            else {
                                                                GameScreen.setFade(0, 127);
                                                            }
                                                        }
                                                        else {
                                                            GameScreen.clearFade();
                                                        }
                                                        break;
                                                    case 15:
                                                        GameScreen.mirrorY = arg1 == 1;
                                                        break;
                                                    case 1:
                                                        // Maps values 0 to 5 onto game states 0, 1, 3, 5, 10
                                                        // and 2; other values change nothing.
                                                        if (arg1 == 0) {
                                                            GameScreen.setState2(0);
                                                            break;
                                                        }
                                                        if (arg1 == 1) {
                                                            GameScreen.setState2(1);
                                                            break;
                                                        }
                                                        if (arg1 == 2) {
                                                            GameScreen.setState2(3);
                                                            break;
                                                        }
                                                        if (arg1 == 3) {
                                                            GameScreen.setState2(5);
                                                            break;
                                                        }
                                                        if (arg1 == 4) {
                                                            GameScreen.setState2(10);
                                                            break;
                                                        }
                                                        if (arg1 == 5) {
                                                            GameScreen.setState2(2);
                                                        }
                                                        break;
                                                    case 7:
                                                        // Disables an object with depth 60: type 27 is made
                                                        // visible with age 2, other types get age 5.
                                                        other = GameScreen.getObject(arg1);
                                                        if (other == null) {
                                                            break;
                                                        }
                                                        if (other.type == 27) {
                                                            other.setInvisible(false);
                                                            other.age = 2;
                                                            other.setDepth(60);
                                                        }
                                                        else {
                                                            other.age = 5;
                                                            other.setDepth(60);
                                                        }
                                                        other.setEnabled(false);
                                                        break;
                                                    case 9:
                                                        GameScreen.showMessage(arg1);
                                                        break;
                                                    case 6:
                                                        // Clears slot arg1 in both focusPos.stats and
                                                        // camLimits and bit arg1 of focusPos.stats[1]; arg1
                                                        // 3 clears bit 8. Nothing happens when no focus is
                                                        // set.
                                                        if (GameScreen.focusPos != null) {
                                                            GameScreen.focusPos.stats[arg1] = 0;
                                                            GameScreen.camLimits[arg1] = 0;
                                                            GameScreen.focusPos.stats[1] &= ~(1 << arg1);
                                                        }
                                                        break;
                                                    case 17:
                                                        GameScreen.player.gridTarget = Actor.findWayPoint(arg1);
                                                        break;
                                                    case 8:
                                                        // Disables an object with age 0 and depth 20, hiding
                                                        // it when it is of type 27.
                                                        other = GameScreen.getObject(arg1);
                                                        if (other == null) {
                                                            break;
                                                        }
                                                        if (other.type == 27) {
                                                            other.age = 0;
                                                            other.setInvisible(true);
                                                            other.setDepth(20);
                                                        }
                                                        else {
                                                            other.age = 0;
                                                            other.setDepth(20);
                                                        }
                                                        other.setEnabled(false);
                                                        break;
                                                    case 11:
                                                        other = GameScreen.getObject(arg1);
                                                        if (other == null) {
                                                            break;
                                                        }
                                                        // Drops the back buffer of a type 8 or type 0 object
                                                        // and clears its dirty or transitioning flag; for
                                                        // type 8 the static HeroController.shadowSprite is
                                                        // cleared too.
                                                        if (other.type == 8) {
                                                            ((HeroController)other).dirty = false;
                                                            ((HeroController)other).backBuffer = null;
                                                            HeroController.shadowSprite = null;
                                                        }
                                                        else if (other.type == 0) {
                                                            ((Player)other).transitioning = false;
                                                            ((Player)other).backBuffer = null;
                                                        }
                                                        break;
                                                    case 5:
                                                        GameScreen.setStage(arg1);
                                                        break;
                                                }
                                            }
                                            else if (paramCount == 3) {
                                                switch (cmdId) {
                                                    case 18:
                                                        other = GameScreen.getObject(arg1);
                                                        if (other != null && other.type == 8) {
                                                            // Only type 8 objects take the value, written to
                                                            // both stats[8] and stats[17].
                                                            other.stats[8] = arg2;
                                                            other.stats[17] = arg2;
                                                        }
                                                        break;
                                                    case 17:
                                                        other = GameScreen.getObject(arg1);
                                                        if (other != null && other.type == 8) {
                                                            other.stats[16] = arg2;
                                                        }
                                                        break;
                                                    case 4:
                                                        // Stores a point in the static Actor.markerX and
                                                        // markerY.
                                                        Actor.markerX = arg1;
                                                        Actor.markerY = arg2;
                                                        break;
                                                    case 5:
                                                        if (!seeking) {
                                                            // Packs arg1 into the upper 16 bits and arg2 into
                                                            // the lower: 2 and 7 give 2 * 65536 + 7 = 131079.
                                                            GameScreen.effectParams = arg1 << 16 | arg2;
                                                            GameScreen.applyEffectParams();
                                                        }
                                                        break;
                                                    case 11:
                                                        GameScreen.setSetting(2, 4, arg1);
                                                        break;
                                                    case 0:
                                                        if (!seeking) {
                                                            // Coordinates are shifted left by 8 into the same
                                                            // 1/256 units as actor posX and posY, so 100 becomes
                                                            // 25600. Commands 0 and 1 differ in the fourth
                                                            // argument and two of the flags.
                                                            Actor.issueCommandFor(2, arg1 << 8, arg2 << 8, 0, true, true, true, true, null);
                                                        }
                                                        break;
                                                    case 1:
                                                        if (!seeking) {
                                                            Actor.issueCommandFor(2, arg1 << 8, arg2 << 8, -1, false, true, false, true, null);
                                                        }
                                                        break;
                                                    case 22:
                                                        other = GameScreen.getObject(arg1);
                                                        if (other != null) {
                                                            // arg2 is clamped below the object's limit before
                                                            // applyEvent: type 0 uses stats[2], type 27 uses
                                                            // getLevel, so a limit of 3 turns 5 into 2. Other
                                                            // types pass arg2 unchanged with different event
                                                            // arguments.
                                                            switch (other.type) {
                                                                case 0:
                                                                    if (arg2 >= other.stats[2]) {
                                                                        arg2 = other.stats[2] - 1;
                                                                    }
                                                                    other.applyEvent(other, arg2, 2, 0, 0, 5);
                                                                    break;
                                                                case 27:
                                                                    if (arg2 >= other.getLevel()) {
                                                                        arg2 = other.getLevel() - 1;
                                                                    }
                                                                    other.applyEvent(other, arg2, 2, 0, 0, 0);
                                                                    break;
                                                                default:
                                                                    other.applyEvent(other, arg2, 0, 0, 0, -1);
                                                            }
                                                        }
                                                        break;
                                                    case 25:
                                                        // arg1 must name a waypoint. Spawns an object of
                                                        // type 22 at the waypoint with a speed of 40 times
                                                        // the cosine and sine of the angle from the waypoint
                                                        // to the object, passing on the object's type id and
                                                        // flags. The object's state3 is reset first.
                                                        GridNode homeRef = Actor.findWayPoint(arg1);
                                                        other = GameScreen.getObject(arg2);
                                                        if (other == null) {
                                                            break;
                                                        }
                                                        other.setState3(0);
                                                        int angle = GameScreen.angleBetween(other.getSum(0) - homeRef.fixedX, other.getMin(0) - homeRef.fixedY);
                                                        int speedX = GameScreen.cos(angle) * 40;
                                                        int speedY = GameScreen.sin(angle) * 40;
                                                        GameScreen.createObject(22, homeRef.fixedX, homeRef.fixedY, 5120, speedX, speedY, other.getTypeId(), homeRef.fixedX, homeRef.fixedY, angle, other.flags, 100);
                                                        break;
                                                    case 9:
                                                        if (!seeking) {
                                                            GameScreen.triggerEffect(arg1);
                                                        }
                                                        break;
                                                    case 10:
                                                        // arg1 counts thousands: 3 sets both
                                                        // Actor.cooldownTimer and Actor.healthMax to 3000.
                                                        Actor.cooldownTimer = Actor.healthMax = arg1 * 1000;
                                                        break;
                                                    case 2:
                                                        // A non-positive arg1 replaces the global renderer
                                                        // with track arg2. A positive arg1 names an actor
                                                        // whose own player takes track arg2, or is removed
                                                        // when arg2 is not positive. skipReset is set first,
                                                        // so any stop this causes keeps the lock flags.
                                                        objId = (short)arg1;
                                                        skipReset = true;
                                                        if (objId <= 0) {
                                                            boolean wasSeeking = seeking;
                                                            // Captured before the old renderer stops; when
                                                            // screenMode was 2, the new track sets game state 2.
                                                            int fromPlayer = GameScreen.screenMode == 2 ? 1 : 0;
                                                            if (GameScreen.renderer != null) {
                                                                GameScreen.renderer.stop();
                                                                GameScreen.renderer = null;
                                                                // stop has just cleared cutsceneOn, so arg1 -1 turns
                                                                // it back on for the next track.
                                                                if (objId == -1) {
                                                                    GameScreen.cutsceneOn = true;
                                                                }
                                                            }
                                                            if (arg2 > 0) {
                                                                GameScreen.renderer = new TrackPlayer();
                                                                trackNum = indexOfTrack(arg2);
                                                                GameScreen.renderer.loadTrack(trackNum, null);
                                                                GameScreen.renderer.start();
                                                                // Skip mode carries into the new track, so a skip
                                                                // continues through chained tracks.
                                                                GameScreen.renderer.seeking = wasSeeking;
                                                                Actor.stopTimer();
                                                                if (fromPlayer != 0) {
                                                                    GameScreen.setState2(2);
                                                                }
                                                            }
                                                        }
                                                        else {
                                                            other = GameScreen.getObject(arg1);
                                                            if (other != null) {
                                                                if (other.animator2 == null) {
                                                                    other.animator2 = new TrackPlayer();
                                                                }
                                                                else if (other.animator2 != this) {
                                                                    // A different player already on the actor is stopped
                                                                    // before it is reused.
                                                                    other.animator2.stop();
                                                                }
                                                                if (arg2 > 0) {
                                                                    trackNum = indexOfTrack(arg2);
                                                                    // When the actor's player is this one, the switch
                                                                    // waits for the end of the step through nextTrack,
                                                                    // because loading now would replace the offsets
                                                                    // array this loop is reading.
                                                                    if (other.animator2 == this) {
                                                                        nextTrack = trackNum;
                                                                    }
                                                                    else {
                                                                        other.animator2.loadTrack(trackNum, null);
                                                                        other.animator2.start();
                                                                    }
                                                                }
                                                                else {
                                                                    // A non-positive track id detaches the actor's
                                                                    // player.
                                                                    other.animator2 = null;
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    case 26:
                                                        GameScreen.setCameraPos(arg1, arg2);
                                                        break;
                                                    case 12:
                                                        other = GameScreen.getObject(arg1);
                                                        if (other != null && other.speechBubble != null) {
                                                            other.speechBubble.reset();
                                                            other.speechBubble = null;
                                                        }
                                                        break;
                                                    case 28:
                                                        other = GameScreen.getObject(arg1);
                                                        if (other != null && other.type == 8) {
                                                            other.state = 6;
                                                            other.stats[13] = 0;
                                                        }
                                                        break;
                                                }
                                            }
                                            // switching the global track ends this step
                                            if (cmdId == 2 && (short)arg1 <= 0 && paramCount == 3) {
                                                // If this player was the global renderer it has just
                                                // been stopped, and without a restart its offsets
                                                // are null, so the loop cannot continue.
                                                return;
                                            }
                                        }
                                        continue;
                                    }
                                    pos = next;
                                }
                            }
                            // A block's read position is saved only once its keyframe is reached.
                            // A block for a later frame stays in place and is read again next
                            // step, which is how easing ops get a shrinking divisor.
                            if (keyframe == id) {
                                offsets[cmdIdx] = pos;
                            } else if (keyframe < id) {
                                offsets[cmdIdx] = pos;
                            }
                            done = offsets[cmdIdx] < cmd.length - 2 ? 0 : done;
                            // The move covers the remaining distance divided by the frames left
                            // including this one. Camera at camX 100 toward 160 with keyframe 5 on
                            // frame 2 moves (160 - 100) / 4 = 15 to 115, then 15 more on frame 3;
                            // frame 5 divides by 1, so integer remainders are taken up there.
                            if (endKey >= 0) {
                                if (kind == 1) {
                                    GameScreen.moveCamera(GameScreen.camX + (lastX - GameScreen.camX) / (endKey - id + 1), GameScreen.camY + (lastY - GameScreen.camY) / (endKey - id + 1));
                                }
                                else if (obj != null) {
                                    // Objects compare whole units against posX >> 8 and move in
                                    // 1/256 steps: posX 25600 is 100, so toward 160 over 4 frames
                                    // it gains 15 << 8 = 3840.
                                    int stepX = (lastX - (obj.posX >> 8)) / (endKey - id + 1);
                                    int stepY = (lastY - (obj.posY >> 8)) / (endKey - id + 1);
                                    if (debugOverlay) {
                                        pendingDelta = stepX;
                                    }
                                    obj.posX = (stepX << 8) + obj.posX;
                                    obj.posY += stepY << 8;
                                }
                            }
                        }
                        cmdIdx++;
                    }
                    // Every layer is used up, so the run ends.
                    if (done != 0) {
                        stop();
                    }
                    // A self switch requested by command 2 is done here, after every layer was
                    // read: stop, then load with no target, then start.
                    if (nextTrack != -1) {
                        stop();
                        loadTrack(nextTrack, null);
                        start();
                    }
                }
                else {
                    // Not enough time for a step yet, so the delta is saved in the budget.
                    tickBudget += delta;
                }
            }
        }
    }

    /**
     * Clears pause; the time budget did not grow while paused, so play picks up where it stopped.
     */
    public final void resume() {
        paused = false;
    }

    /**
     * True from start until stop while a track is loaded; a loaded but unstarted player is not
     * playing.
     */
    public final boolean isPlaying() {
        return trackIndex >= 0 && stepIndex >= 0;
    }

    /**
     * True when no track was ever loaded or after stop; a loaded track waiting for start counts as
     * neither playing nor finished.
     */
    public final boolean isFinished() {
        return trackIndex < 0 ? true : stepIndex == -2;
    }
}
