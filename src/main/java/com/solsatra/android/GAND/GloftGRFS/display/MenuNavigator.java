/*
 * Shows a run of strings from GameScreen's tables one page at a time, either as a bubble sprite
 * drawn at an Actor's screen position or, with no owner, as a box that slides in from above.
 * startAt sets up the run; after that update is called each tick to count ticks, turn pages and
 * move between strings, and draw renders the current page, both doing nothing before startAt or
 * after reset. A box can open a child box for strings marked with '#' and a second character other
 * than '0', and the two boxes pass the turn between them through needsRedraw. The cursor and frame
 * images and skipNextPress are static, shared by every instance.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

import com.solsatra.android.GAND.GloftGRFS.S854x480.KeyState;
import java.io.InputStream;

public final class MenuNavigator {

    /**
     * Offsets of the bubble's text from its anchor: baseY is always applied, baseX only when the
     * owner is on the right half.
     */
    private static int baseX = -100;
    private static int baseY = -25;

    /**
     * Static, so all boxes share one cursor and one frame image: each box-mode startAt replaces
     * them and release clears them for every instance.
     */
    private static Sprite2 cursorImage = null;
    private static Sprite2 menuImage = null;
    
    /**
     * Set by startAt when KeyState.touchState is 0 or 2, so the first 16416 press that box-mode
     * update sees is swallowed instead of turning the page.
     */
    private static boolean skipNextPress = false;

    /**
     * Last string index the run may reach, inclusive.
     */
    private int maxIndex;
    /**
     * Highest string index reached so far; before advancing it is raised to itemIndex, then moved
     * on by one.
     */
    private int currentIndex;
    /**
     * Index of the string this instance is showing.
     */
    private int itemIndex;
    private int pulse;
    /**
     * String index that a queued reopen starts from.
     */
    private int startIndex;
    /**
     * Box-mode value from GameScreen.tileAt(15, 5, 5), passed to wrapText where bubble mode passes
     * 88.
     */
    private int frameCount;

    /**
     * Non-null selects bubble mode; null selects box mode.
     */
    private Actor owner = null;
    private Sprite renderer = null;
    private MenuNavigator child = null;
    /**
     * Ticks each page stays up; 0 makes a box wait for key 16416 instead.
     */
    private int duration = 0;
    private int frameTicks = 0;
    /**
     * First wrapped line on show; box pages step 2 lines, bubble pages 1.
     */
    private int subIndex = 0;
    /**
     * Clearing it ends the run: a bubble resets on its next draw, a box slides out.
     */
    private boolean active = false;
    /**
     * Box slide position, from -50 (hidden) to 0 (fully in), moving 8 per update.
     */
    private int offsetY = 0;
    private boolean useDirectLabel = false;
    private short[] frames = null;
    private boolean initialized = false;
    /**
     * False marks a box that has handed the turn to another box; it then holds frame 0 of its
     * image and its update idles until its child's flag goes false.
     */
    private boolean needsRedraw = true;
    /**
     * Set by queueMove: once slid out, the box reopens at startIndex instead of closing.
     */
    private boolean pendingSwitch = false;
    private Sprite2 sprite = null;

    public static final InputStream openResource(Class cls, String s) {
        return com.solsatra.android.wrapper.ResourceLoader.getResourceAsStream(s);
    }

    /**
     * With useDirectLabel the text comes from GameScreen.getMessage with no markup handling;
     * otherwise a string-table entry may get "###" filled in and its "#" prefix stripped.
     */
    private String currentLabel() {
        String text;
        if (this.useDirectLabel) {
            text = GameScreen.getMessage(this.itemIndex);
        } else {
            text = GameScreen.stringTable[this.itemIndex];
            // "###" is replaced only when it is not at position 0 and both counters are positive.
            // For example, "Got ###!" with bonusCount 3 and bonusTotal 10 becomes "Got 3/10!".
            if (GameScreen.bonusTotal > 0 && GameScreen.bonusCount > 0 && text.indexOf("###") > 0) {
                final int idx = text.indexOf("###");
                text = new StringBuffer().append(text.substring(0, idx)).append(GameScreen.bonusCount)
                        .append("/").append(GameScreen.bonusTotal)
                        .append(text.substring(idx + "###".length(), text.length())).toString();
            }
            // A "#" string carries a three-character prefix: the third character picks the frame
            // image's animation and the rest is shown, so "#05Hi" sets animation 15 and shows
            // "Hi". This runs on every call, draw included, so the animation is set again each
            // frame.
            if (text.startsWith("#")) {
                this.pulse = 0;
                // Characters '0' to '6' map to animations 4, 2, 2, 5, 0, 15 and 16; any other
                // character leaves the animation as it was.
                switch (text.charAt(2)) {
                    case 48: {
                        menuImage.setAnim(4, -1);
                        break;
                    }
                    case 49: {
                        menuImage.setAnim(2, -1);
                        break;
                    }
                    case 50: {
                        menuImage.setAnim(2, -1);
                        break;
                    }
                    case 51: {
                        menuImage.setAnim(5, -1);
                        break;
                    }
                    case 52: {
                        menuImage.setAnim(0, -1);
                        break;
                    }
                    case 53: {
                        menuImage.setAnim(15, -1);
                        break;
                    }
                    case 54: {
                        menuImage.setAnim(16, -1);
                        break;
                    }
                }
                text = text.substring(3);
            }
        }
        return text;
    }

    /**
     * True when this instance is GameScreen.dialog2's child box.
     */
    private boolean isRoot() {
        return this == GameScreen.dialog2.child;
    }

    /**
     * Ends the run with no reopen: update then slides the box out and, unless isRoot, resets it.
     */
    private void clearPending() {
        this.active = false;
        this.pendingSwitch = false;
    }

    /**
     * Slides the box out, then has it reopen at startIdx from that string's first line.
     */
    private void queueMove(final int startIdx) {
        this.active = false;
        this.pendingSwitch = true;
        this.startIndex = startIdx;
    }

    /**
     * Clearing initialized makes draw and update return at once; skipNextPress is static, so it is
     * cleared for every box. child and sprite are left as they are.
     */
    final void reset() {
        this.owner = null;
        this.renderer = null;
        this.frames = null;
        this.initialized = false;
        skipNextPress = false;
    }

    /**
     * duration is clamped to 0 or more. Bubble mode uses 30 ticks when given 0 and plays opening
     * animation 13 once; box mode starts hidden at offsetY -50, loads the shared images, and with
     * duration 0 pauses GameScreen.renderer until the box closes.
     */
    final void startAt(final Actor owner, final Sprite renderer, final boolean useDirectLabel, int startIndex, int maxIndex, int duration) {
        this.reset();
        this.child = null;
        this.owner = owner;
        this.renderer = renderer;
        this.useDirectLabel = useDirectLabel;
        this.currentIndex = (this.itemIndex = startIndex);
        this.maxIndex = maxIndex;
        if (duration <= 0) {
            this.duration = 0;
        } else {
            this.duration = duration;
        }
        this.frameTicks = 0;
        this.subIndex = 0;
        this.active = true;
        this.needsRedraw = true;
        if (this.owner != null) {
            this.frames = this.renderer.wrapText(this.currentLabel(), 88, 0);
            if (this.duration == 0) {
                this.duration = 30;
            }
            this.offsetY = 0;
            this.sprite = new Sprite2(GameScreen.sprites[6], 0, 0);
            this.sprite.setAnim(13, 1);
        } else {
            this.frameCount = GameScreen.tileAt(15, 5, 5);
            this.offsetY = -50;
            this.pulse = 0;
            this.pendingSwitch = false;
            menuImage = GameScreen.getImageAt(15, 3);
            this.frames = renderer.wrapText(this.currentLabel(), this.frameCount, 0);
            cursorImage = GameScreen.getImageOrCreate(15, 0, false);
            cursorImage.setPosition(cursorImage.posX, cursorImage.posY);
            this.needsRedraw = true;
            if (this.duration == 0 && GameScreen.renderer != null) {
                GameScreen.renderer.pause();
            }
            // A timed box splits duration over the first string's two-line pages: 5 wrapped lines
            // give (5 - 1) / 2 + 1 = 3 pages, so 90 ticks become 30 per page. A line count of 0 or
            // less counts as 1.
            if (this.duration > 0) {
                short lineCount = (this.frames[0] > 0) ? this.frames[0] : 1;
                this.duration /= (lineCount - 1) / 2 + 1;
            }
        }
        this.initialized = true;
        if (KeyState.touchState == 2 || KeyState.touchState == 0) {
            skipNextPress = true;
        }
        GameScreen.inputState.reset();
    }

    /**
     * Also clears the static images, so it affects every box, not only this one.
     */
    final void release() {
        this.sprite = null;
        cursorImage = null;
        menuImage = null;
    }

    /**
     * Reports initialized, not active, so it stays true through a box's slide-out until reset.
     */
    public final boolean isActive() {
        return this.initialized;
    }

    /**
     * Means the box is untimed, not that time has run out: true whenever duration is 0.
     */
    final boolean isTimedOut() {
        return this.duration <= 0;
    }

    final void draw() {
        if (!this.initialized) {
            return;
        }
        // The child is drawn first, so this box is drawn over it.
        if (this.child != null) {
            this.child.draw();
        }
        int screenX = 0;
        if (this.owner != null) {
            screenX = this.owner.screenX;
            // left half of the 854-pixel-wide screen
            if (this.owner.screenX < 427) {
                this.sprite.flags |= 1;
            } else {
                this.sprite.flags &= ~1;
            }
            final int screenY = GameScreen.toScreenY(this.owner.bounds[1]) - 7;
            // Text appears only after opening animation 13 has finished and loop 14 has taken
            // over; once active is false the bubble resets here on its next draw.
            if (this.active && this.sprite.getAnim() == 13) {
                this.sprite.advance(GameScreen.frameDelta);
                if (this.sprite.isFinished()) {
                    this.sprite.setAnim(14, -1);
                }
                this.sprite.setPosition(screenX, screenY);
                this.sprite.draw();
            } else if (!this.active) {
                this.reset();
            } else {
                this.sprite.setPosition(screenX, screenY);
                this.sprite.draw();
                // The drawn text carries a "\\1" prefix, so it is rewrapped with that prefix at
                // width 100 instead of reusing update's width-88 frames.
                this.frames = this.renderer.wrapText("\\" + 1 + this.currentLabel(), 100, 0);
                if (this.owner.screenX < 427) {
                    this.renderer.drawWrappedText(GameScreen.graphics, "\\" + 1 + this.currentLabel(), this.frames, screenX + 10, screenY + MenuNavigator.baseY, this.subIndex, 1, 36);
                } else {
                    this.renderer.drawWrappedText(GameScreen.graphics, "\\" + 1 + this.currentLabel(), this.frames, screenX + MenuNavigator.baseX, screenY + MenuNavigator.baseY, this.subIndex, 1, 36);
                }
            }
        } else {
            // While GameScreen is busy and menuId is 12, the box draws nothing.
            if (GameScreen.isBusy() && GameScreen.menuId == 12) {
                return;
            }
            final int y = this.offsetY + GameScreen.tileAt(15, 3, 3);
            menuImage.setPosition(menuImage.posX, y);
            // The cursor animation plays once; after it finishes, cell (15, 1) is drawn in its
            // place.
            if (!cursorImage.isFinished()) {
                cursorImage.draw();
            } else {
                GameScreen.drawObjectCell(15, 1, 0, 0);
            }
            if (!this.needsRedraw) {
                menuImage.setFrame(0);
            }
            menuImage.draw();
            // Text is drawn only once the box has fully slid in; prompt cell (15, 2) marks an
            // untimed box that holds the turn, and cell (15, 4) a box that has handed it over.
            if (this.offsetY >= 0) {
                GameScreen.drawSprite("\\" + 0 + this.currentLabel(), 15, 5, 0, 0, this.subIndex, 2);
                if (this.duration <= 0 && this.needsRedraw) {
                    GameScreen.drawObjectCell(15, 2, 0, 0);
                }
                if (!this.needsRedraw) {
                    GameScreen.drawTileCell(15, 4, 0, 0, -1, -1);
                }
            }
        }
    }

    final void update() {
        if (!this.initialized) {
            return;
        }
        // An active untimed box sets isHidden and any other state clears it; the child's update
        // runs after this one and writes the flag last.
        if (this.active && this.isTimedOut()) {
            GameScreen.isHidden = true;
        } else {
            GameScreen.isHidden = false;
        }
        // The child updates first, so a turn it hands back is seen in this same update.
        if (this.child != null) {
            this.child.update();
        }
        // A box without the turn and with no reopen queued idles while active, as long as it has
        // no child or the child still holds the turn; once the child gives the turn up, this box
        // takes it back.
        if (!this.needsRedraw && !this.pendingSwitch) {
            if(this.child == null || this.child.needsRedraw) {
                if (this.active){
                    return;
                }    
            } else {
                this.needsRedraw = true;
            }
        }
        if (this.owner != null) {
            // Ticks are capped at duration, so the equality check fires once the count runs out.
            if (++this.frameTicks > this.duration) {
                this.frameTicks = this.duration;
            }
            if (this.frameTicks == this.duration) {
                this.frames = this.renderer.wrapText(this.currentLabel(), 88, 0);
                // Bubble pages advance one line at a time, then move on to the next string up to
                // maxIndex; after the last page active goes false.
                if (this.subIndex + 1 < this.frames[0]) {
                    ++this.subIndex;
                    this.frameTicks = 0;
                } else if (this.itemIndex < this.maxIndex) {
                    ++this.itemIndex;
                    this.subIndex = 0;
                    this.frameTicks = 0;
                    this.frames = this.renderer.wrapText(this.currentLabel(), 88, 0);
                } else {
                    this.active = false;
                }
            }
        } else {
            GameScreen.updateAnimations(15);
            if (!cursorImage.isFinished()) {
                cursorImage.advance(GameScreen.frameDelta);
            }
            menuImage.advance(GameScreen.frameDelta);
            // Slides in 8 per update while active; when inactive, slides out until past -50, then
            // either reopens at startIndex or, outside dialog2's child, resets with its child and
            // resumes GameScreen.renderer if startAt paused it.
            if (this.active && this.offsetY < 0) {
                this.offsetY += 8;
                if (this.offsetY >= 0) {
                    this.offsetY = 0;
                }
            } else if (!this.active) {
                if (this.offsetY > -50) {
                    this.offsetY -= 8;
                } else if (this.pendingSwitch) {
                    this.offsetY = 0;
                    this.active = true;
                    this.itemIndex = this.startIndex;
                    this.subIndex = 0;
                    this.frameTicks = 0;
                } else if (!this.isRoot()) {
                    this.reset();
                    if (this.child != null) {
                        this.child.reset();
                    }
                    this.child = null;
                    if (this.duration == 0 && GameScreen.renderer != null) {
                        GameScreen.renderer.resume();
                    }
                }
            } else {
                if (++this.frameTicks > this.duration) {
                    this.frameTicks = this.duration;
                }
                // A page turns when a timed box's ticks run out or an untimed box sees key 16416;
                // a press while skipNextPress is set only clears that flag.
                if ((this.duration > 0 && this.frameTicks == this.duration) || (this.duration <= 0 && GameScreen.isKeyPressed(16416))) {
                    if(GameScreen.isKeyPressed(16416) && skipNextPress) {
                        skipNextPress = false;
                        return;
                    } 
                    this.frames = this.renderer.wrapText(this.currentLabel(), this.frameCount, 0);
                    GameScreen.playSoundEffect(9);
                    // Two lines per page: with 5 lines, subIndex goes 0, 2, 4, and the next turn
                    // moves on to the next string.
                    if (this.subIndex + 2 < this.frames[0]) {
                        this.subIndex += 2;
                        this.frameTicks = 0;
                    } else if (this.itemIndex < this.maxIndex && this.currentIndex < this.maxIndex) {
                        if(this.currentIndex < this.itemIndex) {
                            this.currentIndex = this.itemIndex;
                        }
                        ++this.currentIndex;
                        // In dialog2's child, a string without "#" or marked '0' belongs to
                        // dialog2: the turn passes to it, and dialog2 slides out and back when the
                        // third characters differ, or else just switches string and the press is
                        // consumed.
                        if (this.isRoot()) {
                            if (!GameScreen.stringTable[this.currentIndex].startsWith("#") || GameScreen.stringTable[this.currentIndex].charAt(1) == '0') {
                                this.needsRedraw = false;
                                GameScreen.dialog2.needsRedraw = true;
                                if (GameScreen.stringTable[this.currentIndex].charAt(2) != GameScreen.stringTable[GameScreen.dialog2.itemIndex].charAt(2)) {
                                    GameScreen.dialog2.queueMove(this.currentIndex);
                                } else {
                                    GameScreen.dialog2.itemIndex = this.currentIndex;
                                    // dialog2 updates on after this box returns: the press is taken, so that
                                    // it does not advance dialog2 as well.
                                    GameScreen.setTick(16416);
                                }
                                return;
                            }
                            // Otherwise the string is this child's own, and it moves on to the
                            // next one.
                            ++this.itemIndex;
                            this.subIndex = 0;
                            this.frameTicks = 0;
                            this.frames = this.renderer.wrapText(this.currentLabel(), this.frameCount, 0);
                        } else {
                            // In any other box, a string without "#" is shown here next.
                            if (!GameScreen.stringTable[this.currentIndex].startsWith("#")) {
                                ++this.itemIndex;
                                this.subIndex = 0;
                                this.frameTicks = 0;
                                this.frames = this.renderer.wrapText(this.currentLabel(), this.frameCount, 0);
                                return;
                            }
                            // A '#' string whose second character is not '0' goes to the child: a
                            // new child starts there and slides in, or the existing child gets the
                            // turn and slides out and back if the third character differs from the
                            // previous string's, else switches string. In the create and switch
                            // cases this box gives up the turn.
                            if (GameScreen.stringTable[this.currentIndex].charAt(1) != '0') {
                                if (this.child == null) {
                                    this.child = new MenuNavigator();
                                    this.child.startAt(null, this.renderer, this.useDirectLabel, this.currentIndex, this.maxIndex, this.duration);
                                } else {
                                    this.child.needsRedraw = true;
                                    if (GameScreen.stringTable[this.currentIndex].charAt(2) != GameScreen.stringTable[this.currentIndex - 1].charAt(2)) {
                                        this.child.queueMove(this.currentIndex);
                                        return;
                                    }
                                    this.child.itemIndex = this.currentIndex;
                                }
                                this.needsRedraw = false;
                                return;
                            }
                            // A '#0' string is this box's own: it takes the turn back from any
                            // child, and slides out and back in when its third character differs
                            // from the previous string's.
                            if (this.child != null) {
                                this.needsRedraw = true;
                                this.child.needsRedraw = false;
                            }
                            if (GameScreen.stringTable[this.currentIndex].charAt(2) != GameScreen.stringTable[this.currentIndex - 1].charAt(2)) {
                                this.needsRedraw = true;
                                this.queueMove(this.currentIndex);
                                return;
                            }
                            ++this.itemIndex;
                            this.subIndex = 0;
                            this.frameTicks = 0;
                            this.frames = this.renderer.wrapText(this.currentLabel(), this.frameCount, 0);
                        }
                    } else {
                        // At the end of the run this box and its partner, dialog2 or the child,
                        // stop with no reopen and slide out on later updates.
                        if (this.isRoot()) {
                            this.clearPending();
                            GameScreen.dialog2.clearPending();
                        } else {
                            this.clearPending();
                            if (this.child != null) {
                                this.child.clearPending();
                            }
                        }
                        GameScreen.isHidden = false;
                    }
                }
            }
        }
    }
}
