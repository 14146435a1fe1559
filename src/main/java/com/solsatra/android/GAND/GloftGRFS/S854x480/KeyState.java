/*
 * Turns raw pointer events into the numeric key presses and releases that GameScreen consumes. The
 * three pointer callbacks only record a position and touchState. Each update() call then does the
 * work in a fixed order. A pending delayed key fires first. Otherwise queued releases are sent,
 * the touch layout is rebuilt when the scene or its layout code changes, and the scene's hit tests
 * run: buttons, tap regions, sorted slots and the stick. Buttons, regions and slots are flat int
 * tables that are refilled on every rebuild, and a key pressed in one update is normally released
 * on the next one through the pendingRelease queue.
 */
package com.solsatra.android.GAND.GloftGRFS.S854x480;

import com.solsatra.android.GAND.GloftGRFS.display.GameScreen;
import com.solsatra.android.wrapper.ResourceLoader;
import java.io.InputStream;

/**
 * Singleton that turns pointer events into key presses and releases for GameScreen. Each update()
 * rebuilds the touch layout when the scene or its layout code changes, then hit-tests buttons, tap
 * regions and slots. touchState is 2 on a press, 0 on a drag, 1 on a release (which the hit tests
 * treat as the end of a tap) and -1 when there is no touch.
 */
public final class KeyState {

    /**
     * The single instance, created lazily by getInstance; its constructor is private.
     */
    private static KeyState instance;

    // --- Initialization ---
    private static boolean initialized = false;
    /**
     * Shared with every instance method; it is set only once, by the constructor, so the
     * GameScreen passed to the first getInstance call is the one that receives every key.
     */
    private static GameScreen game;

    // --- Delay system ---
    public static boolean delayActive = false;
    /**
     * Frames still to wait before a deferred key fires. update() decrements it and fires once it
     * drops below zero, so a value of 2 fires on the third update after it was set.
     */
    public static int delayTimer = -1;
    private static int delayMode = 0; // 0=idle, 1=button, 2=region

    // --- Pointer state ---
    public static boolean pointerConsumed = false;
    /**
     * Last pointer position. -9999 marks "no position", which lies outside every button, region
     * and slot, so a reset pointer never hits anything.
     */
    private int pointerX;
    private int pointerY;

    // --- Hit detection / region tracking ---
    private int regionCount;
    /**
     * Index of the region hit by the latest press or drag. A release only fires when it lands on
     * this same index, so sliding off a region and releasing cancels the tap.
     */
    private int hitIndex;

    // --- Input state flags ---
    private static boolean keyFound = false;
    /**
     * Requested visibility of the A button (row 12) and the B button (row 13 or 15). updateButtons
     * turns these flags into button geometry.
     */
    private static boolean showButtonA = false;
    private static boolean showButtonB = false;
    /**
     * When set, updateButtons places the button at its alternate position instead of its
     * tile-derived one: row 12 at the top-right corner, or row 15 instead of row 13.
     */
    private static boolean buttonAPending = false;
    private static boolean buttonBPending = false;
    /**
     * Four groups of three key codes, one group per quadrant around the stick centre. Within a
     * group the entries are for shallow, diagonal and steep touches, as chosen by
     * computeKeyFromAngle.
     */
    private static int[] angleCodes = {'6', '9', '8', '8', '7', '4', '4', '1', '2', '2', '3', '6'};
    /**
     * Stick geometry set by initJoystick. The two ratio fields are 8.8 fixed-point thresholds on
     * the squared slope.
     */
    private static int centerX = 0;
    private static int centerY = 0;
    private static int minRadius = 0;
    private static int maxRadius = 0;
    private static int ratioLow = 0;
    private static int ratioHigh = 0;
    /**
     * While set, update() polls slot 10000 every frame and turns its touch into direction keys.
     */
    public static boolean joystickActive = false;

    // --- Key tracking ---
    private static int pressedKey = -1;
    /**
     * Direction key currently held by the stick, or -1. It is compared with pressedKey each frame,
     * so a key is only released and re-pressed when the direction changes.
     */
    private static int previousKey = -1;
    /**
     * Press events since the last update; update() zeroes it at the end of each frame. A hold
     * button that sees a release with this count above zero knows that the press and release
     * arrived within one frame.
     */
    private int touchPressCount = 0;
    private int touchDragCount = 0;

    // --- Scene tracking ---
    private int lastScene = -1;
    /**
     * Scene and layout code used for the last rebuild. A difference with the current values
     * triggers a full layout rebuild in update().
     */
    private int lastLayout = -1;
    private int lastSelection = -1;
    /**
     * Set when update() detects a change; each scene case clears it after building its layout, so
     * each layout is built once per change.
     */
    private boolean sceneChanged = true;

    // --- Pending release ---
    private boolean[] pendingRelease = new boolean[16];
    /**
     * Per-button flags for keys whose release is owed. releasePending lets update() skip the
     * 16-entry scan when nothing is queued.
     */
    private boolean releasePending = false;

    // --- Touch mode ---
    private static int touchMode = -1;
    /**
     * touchMode is set to 0 by initJoystick. The stick is only polled in update() while it is 0,
     * and releasePressedKey only sends a tap when it is not 0.
     */
    private static boolean aimLocked = false;

    // --- Cheat menu ---
    private static boolean cheatMenuOpen = false;
    /**
     * Cheat state, toggled through handleCheatKey.
     */
    private static boolean numberKeysEnabled = false;
    private static boolean cheatEnabled = false;
    private static int cheatInputIndex = 0;
    /**
     * Modulus used for multi-tap cheat codes. resetCheat sets it to 100, so codes keep at most
     * their last two digits before the next digit is appended.
     */
    private static int cheatCodeRange = 1;
    /**
     * Rows are {x, y, width, height}. The three menu rectangles yield the digits 1 to 3 in
     * handleCheatTap, in array order.
     */
    private static int[][] menuRects = {
        {180, 0, 70, 70}, {255, 0, 70, 70}, {330, 0, 70, 70}
    };
    /**
     * Rows are {x, y, width, height}. Entry i sends cheat key i + 1, and cheatLabels gives the
     * text drawn for the same index.
     */
    private static int[][] cheatRects = {
        {60, 0, 70, 70}, {190, 0, 70, 70}, {270, 0, 70, 70}, {330, 70, 70, 70},
        {60, 70, 70, 70}, {190, 70, 70, 70}, {270, 70, 70, 70}, {330, 0, 70, 70}
    };
    private static int[][] cheatToggleRect = {{350, 0, 70, 70}};
    /**
     * Labels drawn by paint() over the matching cheatRects entries, so the two arrays must keep
     * the same length and order.
     */
    private static String[] cheatLabels = {
        "GodMode", "Win", "Lose", "FreeMove", "ShowRect", "ShowPhy", "ShowWays", "ShowFPS/HEAP"
    };

    // --- Buttons ---
    private int[][] buttons;
    /**
     * Button row waiting on the delay timer, plus what to do when it fires. Flag bit 1 calls
     * reset(), bit 2 restores pendingState into the active field, and bit 4 queues the release.
     */
    private int pendingButton = -1;
    private int pendingState = -1;
    private int pendingFlags = 0;
    /**
     * Button highlighted after a touch, and the number of processButtons calls left before the
     * highlight clears.
     */
    private int hoveredButton = -1;
    private int hoverTimer = 0;

    // --- Tap regions ---
    private int[] regionData = new int[100];
    /**
     * Region records of five ints: left, top, width, height and the key to press. There is room
     * for 20 regions.
     */
    private int pendingFrames = 0;
    /**
     * pendingFrames above zero defers region taps by that many frames through the delay system.
     * pendingTarget holds the key to press when the delay ends.
     */
    private int pendingTarget = 0;

    // --- Sorted slots ---
    private int[] slotData = new int[120];
    /**
     * Slot records of six ints: id, x, y, width, height and flags. There is room for 20 slots,
     * kept sorted by id. Flag bits 1 and 2 must both be set for a slot to be hit-tested, and bit 4
     * marks the slot currently touched.
     */
    private int slotCount = 0;

    // --- Touch tracking ---
    public static int touchState = -1;
    /**
     * -9999 is a start value that differs from every touchState. Because of it, the first idle
     * frame in processSlots still clears the touched bits.
     */
    private int lastTouchState = -9999;
    /**
     * Position of the current touch as seen by processSlots; startX and startY anchor the drag
     * offsets.
     */
    private int touchX = -9999;
    private int startX = -9999;
    private int touchY = -9999;
    private int startY = -9999;
    /**
     * hitSlot is the index of the slot touched this frame. lastHitSlot is the value from the
     * previous frame, so update() can detect when the touch leaves a slot.
     */
    private int hitSlot = -1;
    private int lastHitSlot = -1;
    /**
     * Id (not index) of the slot under a release, or -1. update() handles it and clears it again
     * in the same frame.
     */
    private int pendingHitSlot = -1;

    // --- Drag/hold ---
    private int dragDx = -9999;
    /**
     * Drag offset from the start point within the touched slot. -9999 means no drag has started
     * since the last release.
     */
    private int dragDy = -9999;
    /**
     * Counts processSlots calls; it is zeroed when a release lands on a slot.
     */
    private int holdFrames = 0;

    /**
     * Each button row is {x, y, width, height, key code, active, mode, delay}. Active is 0 for
     * off, 1 for idle and 2 for pressed. Mode 0 holds the key while the button is touched, mode 1
     * fires on release, and mode 2 fires on press.
     */
    private KeyState(GameScreen game) {
        // Rows 0 to 9 send the digit keys, 10 sends '#', 11 sends '*', and 12 to 15 send negative
        // key codes. Geometry stays at -1 until a scene layout configures a row. Because
        // queueRelease looks buttons up by key code, any key a region or the stick presses must
        // also appear in this table, or its release is never queued.
        buttons = new int[][] {
            {-1, -1, -1, -1, '0', 0, 0, 0},
            {-1, -1, -1, -1, '1', 0, 0, 0},
            {-1, -1, -1, -1, '2', 0, 0, 0},
            {-1, -1, -1, -1, '3', 0, 0, 0},
            {-1, -1, -1, -1, '4', 0, 0, 0},
            {-1, -1, -1, -1, '5', 0, 0, 0},
            {-1, -1, -1, -1, '6', 0, 0, 0},
            {-1, -1, -1, -1, '7', 0, 0, 0},
            {-1, -1, -1, -1, '8', 0, 0, 0},
            {-1, -1, -1, -1, '9', 0, 0, 0},
            {-1, -1, -1, -1, '#', 0, 0, 0},
            {-1, -1, -1, -1, '*', 0, 0, 0},
            {-1, -1, -1, -1, -6, 0, 0, 0},
            {-1, -1, -1, -1, -7, 0, 0, 0},
            {-1, -1, -1, -1, -11, 0, 0, 0},
            {-1, -1, -1, -1, -12, 0, 0, 0}
        };
        // The static game field is overwritten, so the GameScreen passed to the constructor
        // becomes the target of every key event.
        KeyState.game = game;
        pointerX = -9999;
        pointerY = -9999;
        // Sets cheatCodeRange to 100. Multi-tap cheat codes in handleCheatTap rely on that value.
        resetCheat();
    }

    /**
     * Returns the one instance. The argument only matters on the first call, because later calls
     * return the existing instance unchanged.
     */
    public static KeyState getInstance(GameScreen game) {
        if (instance == null) {
            instance = new KeyState(game);
        }
        return instance;
    }

    /**
     * Loads a resource by name through ResourceLoader; cls is not used.
     */
    public static final InputStream openStream(Class cls, String name) {
        return ResourceLoader.getResourceAsStream(name);
    }

    /**
     * Places a button in mode 1 (fire on release) and activates it.
     */
    private void configureButton(int index, int x, int y, int r, int g) {
        configureButtonWithState(index, x, y, r, g, 1);
    }

    /**
     * Writes the geometry, sets active to 1 and stores the mode. The key code and delay fields are
     * kept, so a delay set earlier by setButtonMode survives reconfiguring the button.
     */
    private void configureButtonWithState(int index, int x, int y, int r, int g, int state) {
        buttons[index][0] = x;
        buttons[index][1] = y;
        buttons[index][2] = r;
        buttons[index][3] = g;
        buttons[index][5] = 1;
        buttons[index][6] = state;
    }

    /**
     * Only records the flags; updateButtons must run afterwards for the buttons to change.
     */
    private static void setButtonFlags(boolean a, boolean b) {
        showButtonA = a;
        showButtonB = b;
    }

    /**
     * Inclusive on all four edges, so a rectangle {60, 0, 70, 70} matches x from 60 to 130.
     */
    private static boolean isInRect(int[][] rects, int index, int px, int py) {
        return px >= rects[index][0] && px <= rects[index][0] + rects[index][2]
            && py >= rects[index][1] && py <= rects[index][1] + rects[index][3];
    }

    /**
     * Callers pass the rectangle in the first four arguments. These are stored as left, top, width
     * and height, and the key slot of every record is written as '5'. Calls beyond 20 regions are
     * dropped silently.
     */
    private void addRegion(int id, int x, int y, int w, int h) {
        if (regionCount < 20) {
            int offset = regionCount * 5;
            regionData[offset] = id;
            regionData[offset + 1] = x;
            regionData[offset + 2] = y;
            regionData[offset + 3] = w;
            regionData[offset + 4] = '5';
            regionCount++;
        }
    }

    /**
     * Strict on all edges, unlike isInRect, so a touch exactly on a slot's border misses it.
     */
    private static boolean contains(int px, int py, int x, int y, int w, int h) {
        return px > x && py > y && px < x + w && py < y + h;
    }

    /**
     * Marks the first button whose key code matches. update() sends the release on its next
     * non-delayed pass, so the press and release land in different frames. A key that no button
     * row carries queues nothing.
     */
    private void queueRelease(int key) {
        for (int index = 0; index < 16; index++) {
            if (buttons[index][4] == key) {
                releasePending = true;
                pendingRelease[index] = true;
                break;
            }
        }
    }

    /**
     * An entry with the same id is overwritten; otherwise the first entry with flag bit 1 clear is
     * reused, and otherwise a new entry is appended while fewer than 20 exist. The written entry
     * gets flags 3, which makes it hit-testable and clears its touched bit.
     */
    private void addSortedSlot(int id, int x, int y, int w, int h) {
        int index = 0;
        int offset = 0;
        while (index < slotCount) {
            if (slotData[offset] == id) {
                break;
            }
            offset += 6;
            index++;
        }
        // The search ran off the end, so no entry with this id exists.
        if (index == slotCount) {
            index = -1;
        }
        if (index == -1) {
            offset = 0;
            for (int slot = 0; slot < slotCount; slot++) {
                if ((slotData[offset + 5] & 1) == 0) {
                    index = slot;
                    break;
                }
                offset += 6;
            }
        }
        // The table is full (20 entries) and no entry could be reused, so nothing is written, but
        // the sort below still runs.
        if (index == -1 && slotCount < 20) {
            index = slotCount++;
        }
        if (index >= 0) {
            int offset2 = index * 6;
            slotData[offset2] = id;
            slotData[offset2 + 1] = x;
            slotData[offset2 + 2] = y;
            slotData[offset2 + 3] = w;
            slotData[offset2 + 4] = h;
            slotData[offset2 + 5] = 3;
        }
        // Pairwise exchange sort by id, swapping whole six-int records. The ascending order is
        // what isSlotPressed's bisection depends on. For example, ids added in the order 10000,
        // 995 end up as 995, 10000.
        int[] temp = new int[6];
        int base = 0;
        for (int i = 0; i < slotCount - 1; i++) {
            int offset3 = base + 6;
            for (int j = i + 1; j < slotCount; j++) {
                if (slotData[base] > slotData[offset3]) {
                    System.arraycopy(slotData, base, temp, 0, 6);
                    System.arraycopy(slotData, offset3, slotData, base, 6);
                    System.arraycopy(temp, 0, slotData, offset3, 6);
                }
                offset3 += 6;
            }
            base += 6;
        }
    }

    /**
     * Maps the stick key held in pressedKey to a direction number from 1 to 8. The key codes are
     * the characters '1' to '9' with '5' (53) skipped, so '6' (54) gives 5. Any other value,
     * including -1, gives 0.
     */
    public static int getPressedDigit() {
        switch (pressedKey) {
            case 49: return 1;
            case 50: return 2;
            case 51: return 3;
            case 52: return 4;
            case 54: return 5;
            case 55: return 6;
            case 56: return 7;
            case 57: return 8;
            default: return 0;
        }
    }

    /**
     * Only clears the active field; the geometry stays and is ignored until configureButton runs
     * again.
     */
    private void deactivateButton(int index) {
        buttons[index][5] = 0;
    }

    /**
     * Writes 2 into the delay field. processButtons then defers the button's key by two frames
     * instead of sending it at once.
     */
    private void setButtonMode(int index, int mode) {
        buttons[index][7] = 2;
    }

    /**
     * Walks the rows from the last to the first, so when buttons overlap the higher index wins.
     * Once one button claims the touch, the rest only clear their pressed state. The current
     * touchState decides what each mode does.
     */
    private void processButtons() {
        int x = pointerX;
        int y = pointerY;
        // The hover countdown runs before the hit test, so a highlight set in this call survives
        // until the next call.
        if (hoverTimer > 0) {
            hoverTimer--;
            if (hoverTimer == 0) {
                hoveredButton = -1;
            }
        }
        if (touchState != -1) {
            // Nothing is done while there is no touch. A button stays pressed until a frame
            // arrives with a touch outside it or a release.
            int index = buttons.length - 1;
            boolean consumed = false;
            while (index >= 0) {
                int mode = buttons[index][6];
                boolean active = buttons[index][5] > 0;
                if (active) {
                    switch (mode) {
                        // Hold mode. A press or drag inside sends the key once and marks the
                        // button pressed. Moving outside releases the key.
                        case 0:
                            if (!consumed && x >= buttons[index][0] && x <= buttons[index][0] + buttons[index][2]
                                && y >= buttons[index][1] && y <= buttons[index][1] + buttons[index][3]) {
                                if (touchState == 1) {
                                    // A press and release arriving in the same frame never showed
                                    // the pressed state, so the key is pressed here and its
                                    // release is queued. Otherwise the key was already sent on the
                                    // press and only needs releasing.
                                    if (touchPressCount > 0) {
                                        game.onKeyPressed(buttons[index][4]);
                                        queueRelease(buttons[index][4]);
                                    } else {
                                        game.onKeyReleased(buttons[index][4]);
                                    }
                                    touchState = -1;
                                    buttons[index][5] = 1;
                                    setHover(index);
                                    reset();
                                    consumed = true;
                                } else if (touchState == 2 || touchState == 0) {
                                    // The key is only sent on the transition into the pressed
                                    // state, not on every drag frame.
                                    if (buttons[index][5] != 2) {
                                        game.onKeyPressed(buttons[index][4]);
                                    }
                                    setHover(index);
                                    buttons[index][5] = 2;
                                    consumed = true;
                                } else {
                                    consumed = true;
                                }
                            } else {
                                // The touch left a held button, so its key is released before the
                                // button goes idle.
                                if (buttons[index][5] == 2) {
                                    game.onKeyReleased(buttons[index][4]);
                                }
                                buttons[index][5] = 1;
                            }
                            break;
                        // Tap mode: the key fires only when the touch is released inside the
                        // button. A press or drag only highlights it.
                        case 1:
                            if (!consumed && x >= buttons[index][0] && x <= buttons[index][0] + buttons[index][2]
                                && y >= buttons[index][1] && y <= buttons[index][1] + buttons[index][3]) {
                                if (touchState == 1) {
                                    // A non-zero delay field defers the key. update() later
                                    // presses it, resets the pointer, sets active to 1 and queues
                                    // the release (flags 7).
                                    if (buttons[index][7] > 0) {
                                        delayActive = true;
                                        delayMode = 1;
                                        delayTimer = buttons[index][7];
                                        pendingButton = index;
                                        pendingState = 1;
                                        pendingFlags = 7;
                                        consumed = true;
                                    } else {
                                        game.onKeyPressed(buttons[index][4]);
                                        reset();
                                        buttons[index][5] = 1;
                                        queueRelease(buttons[index][4]);
                                        setHover(index);
                                        consumed = true;
                                    }
                                } else if (touchState == 2 || touchState == 0) {
                                    setHover(index);
                                    buttons[index][5] = 2;
                                    consumed = true;
                                } else {
                                    consumed = true;
                                }
                            } else {
                                buttons[index][5] = 1;
                            }
                            break;
                        // Press mode: the key fires as the finger goes down.
                        case 2:
                            if (!consumed && x >= buttons[index][0] && x <= buttons[index][0] + buttons[index][2]
                                && y >= buttons[index][1] && y <= buttons[index][1] + buttons[index][3]) {
                                // Only the initial press fires. Drags that stay inside the button
                                // do not repeat the key.
                                if (touchState == 2) {
                                    if (buttons[index][7] > 0) {
                                        delayActive = true;
                                        delayMode = 1;
                                        delayTimer = buttons[index][7];
                                        pendingButton = index;
                                        pendingState = 1;
                                        pendingFlags = 7;
                                    } else {
                                        game.onKeyPressed(buttons[index][4]);
                                        reset();
                                        queueRelease(buttons[index][4]);
                                        buttons[index][5] = 1;
                                    }
                                }
                                // This runs after the firing branch, so on a press the button ends
                                // this call in the pressed state, with highlight.
                                if (touchState == 2 || touchState == 0) {
                                    setHover(index);
                                    buttons[index][5] = 2;
                                    consumed = true;
                                } else {
                                    consumed = true;
                                }
                            } else {
                                buttons[index][5] = 1;
                            }
                            break;
                    }
                }
                index--;
            }
            // If no button claimed the touch, no stick key is held, and GameScreen reports key 53
            // ('5') as held, then '5' is released so it does not stay stuck after the pointer
            // moves off.
            if (!consumed && GameScreen.isKeyHeld(53) && pressedKey == -1) {
                game.onKeyReleased(53);
            }
        }
    }

    /**
     * A timer of 1 keeps the highlight through the current frame's drawing; the next
     * processButtons call clears it.
     */
    private void setHover(int button) {
        hoveredButton = button;
        hoverTimer = 1;
    }

    /**
     * Packs a position into a two-element array; the pointer callbacks unpack it at once.
     */
    private static int[] makePoint(int x, int y) {
        return new int[] {x, y};
    }

    /**
     * Finds the first region containing the pointer, using inclusive left and top edges and
     * exclusive right and bottom edges. On a press or drag it updates the scene's highlight. On a
     * release over the region that was pressed it sends that region's key. It returns the hit
     * index, or -1.
     */
    private int findRegionHit() {
        int x = pointerX;
        int y = pointerY;
        // With no touch, the cursor is cleared so no menu entry stays highlighted.
        if (touchState == -1) {
            GameScreen.cursor = -1;
        }
        if (touchState != -1) {
            int index = 0;
            int offset = 0;
            while (index < regionCount) {
                int left = regionData[offset];
                int top = regionData[offset + 1];
                int width = regionData[offset + 2];
                int height = regionData[offset + 3];
                offset += 5;
                if (x >= left && y >= top && x < left + width && y < top + height) {
                    break;
                }
                index++;
            }
            // The scan ran through all regions without a hit.
            if (index == regionCount) {
                index = -1;
            }
            if (index >= 0) {
                switch (touchState) {
                    case 0:
                    case 2:
                        hitIndex = index;
                        switch (GameScreen.gameState) {
                            case 3:
                                // Two-region yes/no layouts: scoreValue becomes 1 over the first
                                // region and 0 over the second, and it is -1 (set below) once the
                                // touch leaves both.
                                GameScreen.scoreValue = index == 0 ? 1 : 0;
                                break;
                            case 6:
                                if (GameScreen.exitRequested) {
                                    if (GameScreen.fadeMax == 41) {
                                        GameScreen.scoreValue = index == 0 ? 1 : 0;
                                    } else if (GameScreen.fadeMax == 44) {
                                        GameScreen.scoreValue = index == 0 ? 1 : 0;
                                    }
                                } else {
                                    GameScreen.cursor = index;
                                }
                                break;
                            case 7:
                                // Items with the sign bit set cannot be selected, so touching
                                // their region highlights nothing.
                                if ((GameScreen.itemList[index] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                                    GameScreen.cursor = -1;
                                } else {
                                    GameScreen.cursor = index;
                                }
                                break;
                            case 8:
                            case 12:
                            case 30:
                                if (GameScreen.exitRequested) {
                                    GameScreen.scoreValue = index == 0 ? 1 : 0;
                                } else {
                                    GameScreen.cursor = index;
                                }
                                break;
                            default:
                                GameScreen.cursor = index;
                                break;
                        }
                        pointerConsumed = true;
                        break;
                    // A release only counts when it lands on the region that the press or drag
                    // last hit. A release anywhere else resets the pointer without sending a key.
                    case 1:
                        if (hitIndex == index) {
                            pointerConsumed = false;
                            switch (GameScreen.gameState) {
                                case 7:
                                    break;
                                default:
                                    GameScreen.cursor = index;
                                    break;
                            }
                            // Scenes that set pendingFrames route the region's key through the
                            // delay system instead of sending it at once. For example, with 2 the
                            // key is pressed three updates later.
                            if (pendingFrames > 0) {
                                delayActive = true;
                                delayMode = 2;
                                delayTimer = pendingFrames;
                                pendingTarget = regionData[index * 5 + 4];
                            } else {
                                game.onKeyPressed(regionData[index * 5 + 4]);
                                queueRelease(regionData[index * 5 + 4]);
                            }
                        } else {
                            reset();
                        }
                        break;
                }
            } else if (hitIndex >= 0) {
                hitIndex = index;
                switch (GameScreen.gameState) {
                    case 3:
                        GameScreen.scoreValue = -1;
                        break;
                    case 6:
                    case 8:
                    case 12:
                    case 30:
                        if (GameScreen.exitRequested) {
                            GameScreen.scoreValue = -1;
                        } else {
                            GameScreen.cursor = -1;
                        }
                        break;
                    case 7:
                        GameScreen.cursor = -1;
                        break;
                    default:
                        GameScreen.cursor = -1;
                        break;
                }
            }
            return index;
        } else {
            return -1;
        }
    }

    /**
     * Acts on a numeric code from handleCheatTap. Code 123 toggles the menu in any state. Every
     * other code is ignored unless the menu is open. Most actions reset the multi-tap index and
     * show a message on screen for 30 repaints.
     */
    private static void handleCheatKey(int key) {
        // Reached by tapping the three menu rectangles in order. Trace: tap 1 stores 1, tap 2
        // gives 2 + 1 × 10 = 12, and tap 3 gives 3 + 12 × 10 = 123.
        if (key == 123) {
            cheatMenuOpen = !cheatMenuOpen;
            cheatInputIndex = 0;
            GameScreen.pendingText = "open cheat";
            GameScreen.repaintCount = 30;
        } else if (cheatMenuOpen) {
            switch (key) {
                case 1:
                    GameScreen.applyCheat(4);
                    cheatInputIndex = 0;
                    GameScreen.pendingText = "god mode";
                    GameScreen.repaintCount = 30;
                    break;
                case 2:
                    GameScreen.applyCheat(8);
                    cheatInputIndex = 0;
                    GameScreen.pendingText = "win level";
                    GameScreen.repaintCount = 30;
                    break;
                case 3:
                    GameScreen.applyCheat(9);
                    cheatInputIndex = 0;
                    GameScreen.pendingText = "lose level";
                    GameScreen.repaintCount = 30;
                    break;
                case 4:
                    GameScreen.applyCheat(0);
                    cheatInputIndex = 0;
                    GameScreen.pendingText = "fast move";
                    GameScreen.repaintCount = 30;
                    break;
                case 5:
                    GameScreen.applyCheat(1);
                    cheatInputIndex = 0;
                    GameScreen.pendingText = "show rect";
                    GameScreen.repaintCount = 30;
                    break;
                case 6:
                    GameScreen.applyCheat(2);
                    cheatInputIndex = 0;
                    GameScreen.pendingText = "show phy";
                    GameScreen.repaintCount = 30;
                    break;
                case 7:
                    GameScreen.applyCheat(3);
                    cheatInputIndex = 0;
                    GameScreen.pendingText = "show ways";
                    GameScreen.repaintCount = 30;
                    break;
                case 8:
                    GameScreen.applyCheat(5);
                    cheatInputIndex = 0;
                    GameScreen.repaintCount = 30;
                    break;
                // Sent by the toggle rectangle in the play scene. It flips whether the eight cheat
                // rectangles respond to touches and are drawn.
                case 99:
                    cheatEnabled = !cheatEnabled;
                    GameScreen.pendingText = "cheat : " + cheatEnabled;
                    GameScreen.repaintCount = 30;
                    break;
                // These codes come from three equal taps: 2, 2, 2 for 222 and 3, 3, 3 for 333.
                case 222:
                    GameScreen.applyCheat(7);
                    cheatInputIndex = 0;
                    GameScreen.pendingText = "unlock all levels";
                    GameScreen.repaintCount = 30;
                    break;
                case 333:
                    numberKeysEnabled = !numberKeysEnabled;
                    cheatInputIndex = 0;
                    if (numberKeysEnabled) {
                        GameScreen.pendingText = "activate number key";
                    } else {
                        GameScreen.pendingText = "deactivate number key";
                    }
                    GameScreen.repaintCount = 30;
                    break;
            }
        }
    }

    /**
     * Reacts only to presses (touchState 2), never to drags or releases. Menu taps build
     * multi-digit codes in gameState 6, and the cheat rectangles send single codes in gameState
     * 17.
     */
    private void handleCheatTap(int x, int y) {
        if (GameScreen.gameState == 6 && touchState == 2) {
            for (int index = 0; index < menuRects.length; index++) {
                if (isInRect(menuRects, index, x, y)) {
                    // Appends the tapped digit (1 to 3) to the previous code, reduced modulo
                    // cheatCodeRange, and stores the result for the next tap. Example: a stored 12
                    // plus a tap on the third rectangle gives 123.
                    int code = (index + 1) + (cheatInputIndex %= cheatCodeRange) * 10;
                    cheatInputIndex = code;
                    // scale the code up until it reaches the code range
                    for (; code < cheatCodeRange; code *= 10) {
                    }
                    // Short codes are first scaled up past cheatCodeRange, so a single tap of 1
                    // becomes 100 and a pair 12 becomes 120. Only complete three-tap codes reach
                    // handleCheatKey unchanged.
                    handleCheatKey(code);
                    break;
                }
            }
        }
        // The toggle check runs before the cheatEnabled test, so one tap on an overlapping
        // rectangle can both enable cheats and trigger an entry.
        if (GameScreen.gameState == 17 && touchState == 2) {
            if (isInRect(cheatToggleRect, 0, x, y)) {
                handleCheatKey(99);
            }
            // Only the first matching rectangle fires, so each tap sends one cheat.
            if (cheatEnabled) {
                for (int index = 0; index < cheatRects.length; index++) {
                    if (isInRect(cheatRects, index, x, y)) {
                        handleCheatKey(index + 1);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Hit-tests the sorted slots for the current touchState. It marks the touched slot on press or
     * drag, records the id under a release, and clears the touched bits once the touch ends. It
     * returns at once when no slots exist, which leaves the tracking fields untouched.
     */
    private void processSlots() {
        int x = pointerX;
        int y = pointerY;
        // With no slots, nothing below runs, including the holdFrames count.
        if (slotCount == 0) {
            return;
        }
        touchX = x;
        touchY = y;
        hitSlot = -1;
        pendingHitSlot = -1;
        // hitSlot and pendingHitSlot were cleared above and are only set again by a hit, so
        // update() sees -1 in frames without one.
        switch (touchState) {
            case 0:
            case 2:
                lastTouchState = touchState;
                int index = 0;
                boolean consumed = false;
                int offset = 0;
                while (index < slotCount) {
                    // A slot is tested only when both flag bits 1 and 2 are set; addSortedSlot
                    // sets both.
                    if ((slotData[offset + 5] & 1) != 0 && (slotData[offset + 5] & 2) != 0) {
                        int id = slotData[offset];
                        int sx = slotData[offset + 1];
                        int sy = slotData[offset + 2];
                        int sw = slotData[offset + 3];
                        int sh = slotData[offset + 4];
                        // keyFound stays set until a release lands on slot 991.
                        if (id == 991 && !keyFound && contains(x, y, sx, sy, sw, sh)) {
                            keyFound = true;
                        }
                        if (!consumed && contains(x, y, sx, sy, sw, sh)) {
                            // The drag anchor is set only when the first frame inside a slot
                            // follows a release. Until the next release, dragDx and dragDy are
                            // measured from that point.
                            if (dragDx == -9999 || dragDy == -9999) {
                                startX = touchX;
                                startY = touchY;
                            }
                            dragDx = touchX - startX;
                            dragDy = touchY - startY;
                            // Bit 4 marks the slot under the finger, and isSlotPressed reads it.
                            // Only the first slot in id order that contains the touch takes it;
                            // the others have it cleared.
                            slotData[offset + 5] |= 4;
                            hitSlot = index;
                            consumed = true;
                        } else {
                            // -5 is every bit except 4, so only the touched bit is cleared.
                            slotData[offset + 5] &= -5;
                        }
                    }
                    index++;
                    offset += 6;
                }
                break;
            // A release clears the drag anchor, so the next touch starts a fresh drag.
            case 1:
                dragDx = -9999;
                dragDy = -9999;
                lastTouchState = touchState;
                int index2 = 0;
                int offset2 = 0;
                while (index2 < slotCount) {
                    // Only the first containing slot in id order is recorded, as an id. The
                    // touched bit is cleared on every slot whether it was hit or not.
                    if (pendingHitSlot < 0 && (slotData[offset2 + 5] & 1) != 0
                        && (slotData[offset2 + 5] & 2) != 0
                        && contains(x, y, slotData[offset2 + 1], slotData[offset2 + 2],
                            slotData[offset2 + 3], slotData[offset2 + 4])) {
                        pendingHitSlot = slotData[offset2];
                        holdFrames = 0;
                        if (pendingHitSlot == 991) {
                            keyFound = false;
                        }
                    }
                    slotData[offset2 + 5] &= -5;
                    index2++;
                    offset2 += 6;
                }
                // A release consumed by a slot clears the pointer, so later hit tests in this
                // frame see no touch.
                if (pendingHitSlot >= 0) {
                    reset();
                }
                break;
            // The touched bits are cleared only on the first idle frame after a touch, not on
            // every idle frame.
            case -1:
                if (lastTouchState != -1) {
                    lastTouchState = -1;
                    int index3 = 0;
                    int offset3 = 0;
                    while (index3 < slotCount) {
                        slotData[offset3 + 5] &= -5;
                        index3++;
                        offset3 += 6;
                    }
                }
                break;
        }
        // Counts every call that reached the switch, including idle frames.
        holdFrames++;
    }

    /**
     * Places or removes the A button (row 12) and the B button (row 13, or row 15 while B is
     * pending). Positions come from tile data, or from fixed coordinates for A while it is
     * pending. Hiding a pending button also clears its pending flag, so it returns to its normal
     * position the next time it is shown.
     */
    private void updateButtons() {
        if (!buttonAPending) {
            if (showButtonA) {
                configureButton(12, GameScreen.tileAt(5, 0, 2), GameScreen.tileAt(5, 0, 3), 230, 60);
            } else {
                deactivateButton(12);
            }
        } else if (showButtonA) {
            // Alternate spot for A: an 80 × 80 square at the right edge, starting 2 pixels above
            // the screen top.
            configureButton(12, 774, -2, 80, 80);
        } else {
            deactivateButton(12);
            buttonAPending = false;
        }
        // Row 15 replaces row 13 while B is pending. Only the row in use is configured or
        // deactivated, so the other row keeps whatever state it had.
        if (buttonBPending) {
            if (showButtonB) {
                configureButton(15, GameScreen.tileAt(5, 6, 2), GameScreen.tileAt(5, 6, 3), 230, 60);
            } else {
                deactivateButton(15);
                buttonBPending = false;
            }
        } else if (showButtonB) {
            configureButton(13, GameScreen.tileAt(5, 1, 2), GameScreen.tileAt(5, 1, 3), 230, 60);
        } else {
            deactivateButton(13);
        }
    }

    /**
     * Sets up the stick: centre (110, 370), inner radius 45, and the slot that catches its
     * touches. This must run before update() polls slot 10000.
     */
    private void initJoystick() {
        centerX = 110;
        centerY = 370;
        minRadius = 45;
        // maxRadius is 256 - 45 = 211. The two ratios are 45/211 and 211/45 in 8.8 fixed point:
        // 11520 / 211 = 54 and 54016 / 45 = 1200, using integer division.
        maxRadius = 256 - minRadius;
        ratioLow = (minRadius << 8) / maxRadius;
        ratioHigh = (maxRadius << 8) / minRadius;
        joystickActive = false;
        pressedKey = -1;
        previousKey = -1;
        touchMode = 0;
        aimLocked = false;
        // A 330 × 330 slot centred on the stick: 110 - 165 = -55 and 370 - 165 = 205. It extends
        // past the left screen edge.
        addSortedSlot(10000, -55, 205, 330, 330);
    }

    /**
     * Runs when the touch leaves a slot or a release lands on one. With the stick active it clears
     * pressedKey, first sending a tap of the current direction when touchMode is not 0.
     */
    private void releasePressedKey() {
        if (joystickActive) {
            // The assignment inside the condition stores the computed key in pressedKey before the
            // sign test.
            if (joystickActive && touchMode != 0 && (pressedKey = computeKeyFromAngle()) >= 0) {
                game.onKeyPressed(pressedKey);
                queueRelease(pressedKey);
            }
            pressedKey = -1;
        }
    }

    // Maps the touch position around the joystick center to one of the direction key codes
    private int computeKeyFromAngle() {
        // Screen y grows downward, so a negative dy means the touch is above the centre.
        int dy = touchY - centerY;
        int dx = touchX - centerX;
        int along;
        int across;
        int sector;
        // Each quadrant rotates the offset so that along and across are both non-negative. Sector
        // selects the quadrant's group of three in angleCodes: 0 is lower right, 3 is lower left,
        // 6 is upper left and 9 is upper right.
        if (dx < 0 && dy < 0) {
            along = -dx;
            across = -dy;
            sector = 6;
        } else if (dx < 0) {
            along = dy;
            across = -dx;
            sector = 3;
        } else if (dy < 0) {
            along = -dy;
            across = dx;
            sector = 9;
        } else {
            along = dx;
            across = dy;
            sector = 0;
        }
        if (along < 0 && across < 0) {
            return -9999;
        }
        // No travel along the reference axis counts as fully steep. For example, a touch straight
        // below the centre (dx = 0, dy = 50) falls in sector 0 and gives angleCodes[2], which is
        // '8'. This also avoids dividing by zero.
        if (along == 0) {
            return angleCodes[sector + 2];
        }
        // ratio is across / along in 8.8 fixed point, and squared is its square, rescaled to 8.8.
        // Example: dx = 100, dy = 10 gives ratio 2560 / 100 = 25 and squared 625 >> 8 = 2. That is
        // at most 54, so the key is '6'.
        int ratio = (across << 8) / along;
        int squared = ratio * ratio >> 8;
        if (squared <= ratioLow) {
            return angleCodes[sector];
        }
        // Example: dx = dy = 100 gives ratio 256 and squared 256. That is between 54 and 1200, so
        // the diagonal entry '9' is chosen.
        if (squared <= ratioHigh) {
            return angleCodes[sector + 1];
        }
        return angleCodes[sector + 2];
    }

    /**
     * Computes a layout code for the current scene. update() rebuilds the touch layout whenever
     * this value changes. Scene 17 distinguishes the player state, alternate controls, playback
     * with waiting or dialogs, and redraw needs. Scene 30 distinguishes whether an exit is
     * requested and which message is shown. Other scenes return 99 while an exit is requested and
     * 0 otherwise.
     */
    private int getSceneState() {
        if (GameScreen.gameState == 17) {
            if (GameScreen.player.state == 78) {
                return 1;
            }
            // This test comes before the playback checks, so alternate controls take precedence
            // whenever no dialog object exists.
            if (GameScreen.dialog2 == null && GameScreen.player.usesAlternateControls()) {
                return 3;
            }
            if (GameScreen.renderer != null && GameScreen.renderer.isPlaying()) {
                if (GameScreen.renderer.waiting || GameScreen.dialog2 != null && GameScreen.dialog2.isActive()) {
                    return 2;
                }
                if (GameScreen.isActive2 && GameScreen.needRedraw) {
                    return 5;
                }
                return 0;
            } else {
                if (GameScreen.dialog2 != null && GameScreen.dialog2.isActive()) {
                    return 6;
                }
                return 0;
            }
        } else if (GameScreen.gameState == 30) {
            if (GameScreen.exitRequested) {
                if (GameScreen.fadeStep == 0 && GameScreen.currentMessage.equals(GameScreen.getMessage(103))) {
                    return 2;
                }
                return 1;
            }
            return 0;
        } else {
            // Any scene therefore rebuilds its layout when exitRequested toggles.
            return GameScreen.exitRequested ? 99 : 0;
        }
    }

    /**
     * Clears the cheat flags and sets cheatCodeRange to 10 × 10 = 100. number keys are left as
     * they are.
     */
    private static void resetCheat() {
        cheatMenuOpen = false;
        cheatEnabled = false;
        cheatInputIndex = 0;
        cheatCodeRange = 1;
        for (int i = 1; i < 3; i++) {
            cheatCodeRange *= 10;
        }
    }

    /**
     * Moves the pointer off-screen and ends the touch, so no further hit test in this frame or
     * later ones matches until the next event.
     */
    public final void reset() {
        pointerX = -9999;
        pointerY = -9999;
        touchState = -1;
    }

    /**
     * Records a press: touchState 2 and the new position. The hit tests run later, in update().
     * With GameScreen.debugMode set, the cheat rectangles are checked at once.
     */
    public final void onPointerPress(int x, int y) {
        // Both top corners: x 755 to 854 by y 1 to 100 on the right, and x 1 to 150 by y 1 to 160
        // on the left.
        boolean inCheat = (x > 754 && x <= 854 && y > 0 && y <= 100)
            || (x > 0 && x <= 150 && y > 0 && y <= 160);
        if (inCheat && GameScreen.gameState == 12) {
            new StringBuffer().append("get it here..$$$$$$$$$$$$$$$$$$$..").append(false).toString();
            return;
        }
        // Set before the state changes; onPointerRelease clears it again.
        pointerConsumed = true;
        Screen.pointerPressed(x, y);
        int[] coords = makePoint(x, y);
        pointerX = coords[0];
        pointerY = coords[1];
        touchState = 2;
        if (GameScreen.debugMode) {
            handleCheatTap(pointerX, pointerY);
        }
        // Lets processButtons tell that a press arrived in the same frame as a release.
        touchPressCount++;
    }

    /**
     * Draws the debug cheat rectangles: the three menu boxes in gameState 6, and in gameState 17
     * the toggle box while the menu is open and the eight labelled boxes while cheats are enabled.
     */
    public final void paint(javax.microedition.lcdui.Graphics g) {
        if (GameScreen.gameState == 6) {
            g.setColor(16711680);
            for (int index = 0; index < menuRects.length; index++) {
                GameScreen.drawRect(g, menuRects[index][0], menuRects[index][1],
                    menuRects[index][2], menuRects[index][3]);
            }
        }
        if (GameScreen.gameState == 17) {
            if (cheatMenuOpen) {
                g.setColor(16711680);
                GameScreen.drawRect(g, cheatToggleRect[0][0], cheatRects[0][1],
                    cheatRects[0][2], cheatRects[0][3]);
                g.drawString("cheat", cheatToggleRect[0][0], cheatRects[0][1], 0);
            }
            if (cheatEnabled) {
                g.setColor(16711680);
                for (int index = 0; index < cheatRects.length; index++) {
                    GameScreen.drawRect(g, cheatRects[index][0], cheatRects[index][1],
                        cheatRects[index][2], cheatRects[index][3]);
                    g.drawString(cheatLabels[index], cheatRects[index][0], cheatRects[index][1], 0);
                }
            }
        }
    }

    /**
     * The play controls as flat placeholder shapes: each button the layout has, outlined and
     * filled while pressed, and the stick's base with its knob pushed toward the direction held.
     */
    public final void paintControls(javax.microedition.lcdui.Graphics g) {
        // Controls are drawn only in the play scene.
        if (GameScreen.gameState != 17) {
            return;
        }
        g.setColor(0xFFFFFF);
        // Every row with a non-zero active field is outlined. Rows that isButtonActive reports,
        // whether pressed or still highlighted, also get a translucent fill.
        for (int index = 0; index < buttons.length; index++) {
            if (buttons[index][5] != 0) {
                GameScreen.drawRect(g, buttons[index][0], buttons[index][1], buttons[index][2], buttons[index][3]);
                if (isButtonActive(index)) {
                    g.fillArgb(buttons[index][0], buttons[index][1], buttons[index][2], buttons[index][3], 0x60FFFFFF);
                }
            }
        }
        if (joystickActive) {
            // Directions 1 to 8 are the keypad's keys 1 to 9 without 5: 2 up, 4 left, 6 right, 8 down.
            int key = getPressedDigit() <= 4 ? getPressedDigit() : getPressedDigit() + 1;
            // The 1 to 9 keypad position becomes a 3 × 3 offset. Key 2 gives dx = 1 % 3 - 1 = 0
            // and dy = 1 / 3 - 1 = -1, so the knob moves up. Key 6 gives dx = 1 and dy = 0, so it
            // moves right. Key 0, with nothing held, stays centred.
            int dx = key == 0 ? 0 : (key - 1) % 3 - 1;
            int dy = key == 0 ? 0 : (key - 1) / 3 - 1;
            // The knob is a 40 × 40 square shifted by minRadius in the held direction. It is drawn
            // brighter while slot 10000 is touched.
            GameScreen.drawRect(g, centerX - minRadius, centerY - minRadius, minRadius * 2, minRadius * 2);
            g.fillArgb(centerX + dx * minRadius - 20, centerY + dy * minRadius - 20, 40, 40,
                isSlotPressed(10000) ? 0xC0FFFFFF : 0x60FFFFFF);
        }
    }

    /**
     * True while the button is pressed, and also for the frame after a touch on it ends, when
     * setHover left a highlight on an idle button.
     */
    public final boolean isButtonActive(int index) {
        return buttons[index][5] == 2
            || index == hoveredButton && buttons[index][5] == 1 && hoverTimer > 0;
    }

    /**
     * Called once per frame. A running delay blocks every other step in that frame, including
     * queued releases, layout work and hit tests. Otherwise the order is fixed: send owed
     * releases, detect a layout change and clear the tables, build and hit-test the current scene,
     * poll the stick, and zero the per-frame counters.
     */
    public final void update() {
        // While a delay runs, new touches are recorded but not hit-tested, so a tap made in the
        // meantime is processed only after the delayed key fires.
        if (delayActive) {
            delayTimer--;
            // A timer started at 2 reaches -1 on the third call, so the key fires then.
            if (delayTimer < 0) {
                delayActive = false;
                if (delayMode == 1) {
                    int bi = pendingButton;
                    game.onKeyPressed(buttons[bi][4]);
                    // With pendingFlags set to 7 by processButtons, all three steps run: reset the
                    // pointer, restore active to 1, and queue the release.
                    if ((pendingFlags & 1) != 0) {
                        reset();
                    }
                    if ((pendingFlags & 2) != 0) {
                        buttons[bi][5] = pendingState;
                    }
                    if ((pendingFlags & 4) != 0) {
                        queueRelease(buttons[bi][4]);
                    }
                } else if (delayMode == 2) {
                    game.onKeyPressed(pendingTarget);
                    queueRelease(pendingTarget);
                }
            }
        } else {
            // Releases for keys pressed in an earlier frame are sent here. Each one also ends the
            // current touch.
            if (releasePending) {
                releasePending = false;
                for (int index = 0; index < 16; index++) {
                    if (pendingRelease[index]) {
                        game.onKeyReleased(buttons[index][4]);
                        touchState = -1;
                        pendingRelease[index] = false;
                    }
                }
            }
            // The rebuild triggers when the scene number or its layout code from getSceneState
            // differs from the values stored on the last rebuild.
            int scene = GameScreen.gameState;
            int scenState = getSceneState();
            boolean changed = false;
            if (scene != lastScene || -1 != lastSelection || scenState != lastLayout) {
                changed = true;
                lastScene = scene;
                lastLayout = scenState;
                lastSelection = -1;
            }
            sceneChanged = changed;
            if (sceneChanged) {
                // The pointer survives a rebuild in the play scene or when the new layout code is
                // 2, so a touch held across such a change is not lost.
                if (GameScreen.gameState != 17 && lastLayout != 2) {
                    reset();
                }
                regionCount = 0;
                hitIndex = -1;
                pendingFrames = 0;
                // Clears every button field except the key code, including mode and delay. Each
                // layout therefore starts from idle buttons with no delays.
                for (int index = 0; index < buttons.length; index++) {
                    for (int index2 = 0; index2 < buttons[index].length; index2++) {
                        if (index2 != 4) {
                            buttons[index][index2] = 0;
                        }
                    }
                }
                // Slots and regions are emptied here and refilled only by the scene case below,
                // while sceneChanged is set.
                slotCount = 0;
                GameScreen.clearBuffers();
                setButtonFlags(false, false);
                for (int index = 0; index < buttons.length; index++) {
                    deactivateButton(index);
                }
                joystickActive = false;
            }
            // Switches on the stored scene number. Each case builds its layout once after a
            // change, then runs its hit tests every frame. The shared tail handles slot
            // transitions: when the touched slot changes, or a release lands on a slot,
            // releasePressedKey runs.
            switch (lastScene) {
                // Scene 3 with an exit requested shows a two-region yes/no choice; otherwise a
                // full-screen tap button sends '5'.
                case 3:
                    if (sceneChanged) {
                        sceneChanged = false;
                        // scoreValue starts at -1, so no choice is highlighted before the first
                        // touch.
                        if (GameScreen.exitRequested) {
                            GameScreen.scoreValue = -1;
                            addRegion(GameScreen.tileAt(2, 1, 2), GameScreen.tileAt(2, 1, 3),
                                GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(2, 1, 6)) + GameScreen.tileAt(2, 1, 15),
                                GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(2, 1, 6)) + GameScreen.tileAt(2, 1, 16), '5');
                            addRegion(GameScreen.tileAt(2, 2, 2), GameScreen.tileAt(2, 2, 3),
                                GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(2, 2, 6)) + GameScreen.tileAt(2, 2, 15),
                                GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(2, 2, 6)) + GameScreen.tileAt(2, 2, 16), '5');
                        } else {
                            // A tap button covering the whole 854 × 480 screen, so a release
                            // anywhere sends '5'.
                            configureButton(5, 0, 0, 854, 480);
                        }
                        setButtonFlags(false, false);
                        updateButtons();
                    }
                    // Only one of the two input paths exists in each state, so only that one is
                    // tested.
                    if (GameScreen.exitRequested) {
                        findRegionHit();
                    } else {
                        processButtons();
                    }
                    // hitSlot changes when the touch leaves one slot or enters another. The held
                    // direction is dropped only when a slot was actually left.
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    // The id of a slot under a release, recorded by processSlots this frame, is
                    // consumed here so it is handled only once.
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 4 is a single full-screen tap button.
                case 4:
                    if (sceneChanged) {
                        sceneChanged = false;
                        configureButton(5, 0, 0, 854, 480);
                        setButtonFlags(false, false);
                        updateButtons();
                    }
                    processButtons();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 6 shows either a yes/no pair, which depends on fadeMax, or one region per
                // visible menu item.
                case 6:
                    if (sceneChanged) {
                        sceneChanged = false;
                        if (GameScreen.exitRequested) {
                            GameScreen.scoreValue = -1;
                            if (GameScreen.fadeMax == 41) {
                                addRegion(GameScreen.tileAt(10, 3, 2), GameScreen.tileAt(10, 3, 3),
                                    GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(10, 3, 6)) + GameScreen.tileAt(10, 3, 15),
                                    GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(10, 3, 6)) + GameScreen.tileAt(10, 3, 16), '5');
                                addRegion(GameScreen.tileAt(10, 4, 2), GameScreen.tileAt(10, 4, 3),
                                    GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(10, 4, 6)) + GameScreen.tileAt(10, 4, 15),
                                    GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(10, 4, 6)) + GameScreen.tileAt(10, 4, 16), '5');
                            } else if (GameScreen.fadeMax == 44) {
                                addRegion(GameScreen.tileAt(6, 9, 2), GameScreen.tileAt(6, 9, 3),
                                    GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(6, 9, 6)) + GameScreen.tileAt(6, 9, 15),
                                    GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(6, 9, 6)) + GameScreen.tileAt(6, 9, 16), '5');
                                addRegion(GameScreen.tileAt(6, 10, 2), GameScreen.tileAt(6, 10, 3),
                                    GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(6, 10, 6)) + GameScreen.tileAt(6, 10, 15),
                                    GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(6, 10, 6)) + GameScreen.tileAt(6, 10, 16), '5');
                            }
                        } else {
                            GameScreen.cursor = -1;
                            // Shows at most visibleCount items. When itemCount is 0 the loop does
                            // not run, so the modulo below never divides by zero.
                            int count = GameScreen.itemCount < GameScreen.visibleCount
                                ? GameScreen.itemCount : GameScreen.visibleCount;
                            for (int index = 0; index < count; index++) {
                                // Wraps around the list. For example, with 5 items, offset 3 and 4
                                // visible, the entries used are 3, 4, 0 and 1.
                                int idx = (GameScreen.scrollOffset + index) % GameScreen.itemCount;
                                switch (GameScreen.itemList[idx]) {
                                    case 75:
                                        addRegion(GameScreen.tileAt(4, 14, 2), GameScreen.tileAt(4, 14, 3),
                                            GameScreen.sprites[8].getFrameWidth(GameScreen.tileAt(4, 14, 6)) + GameScreen.tileAt(4, 14, 15),
                                            GameScreen.sprites[8].getFrameHeight(GameScreen.tileAt(4, 14, 6)) + GameScreen.tileAt(4, 14, 16), '5');
                                        break;
                                    case 76:
                                        addRegion(GameScreen.tileAt(4, 11, 2), GameScreen.tileAt(4, 11, 3),
                                            GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(4, 11, 6)) + GameScreen.tileAt(4, 11, 15),
                                            GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(4, 11, 6)) + GameScreen.tileAt(4, 11, 16), '5');
                                        break;
                                    case 79:
                                        addRegion(GameScreen.tileAt(4, 10, 2), GameScreen.tileAt(4, 10, 3),
                                            GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(4, 10, 6)) + GameScreen.tileAt(4, 10, 15),
                                            GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(4, 10, 6)) + GameScreen.tileAt(4, 10, 16), '5');
                                        break;
                                    case 81:
                                        addRegion(GameScreen.tileAt(4, 15, 2), GameScreen.tileAt(4, 15, 3),
                                            GameScreen.sprites[8].getFrameWidth(GameScreen.tileAt(4, 15, 6)) + GameScreen.tileAt(4, 15, 15),
                                            GameScreen.sprites[8].getFrameHeight(GameScreen.tileAt(4, 15, 6)) + GameScreen.tileAt(4, 15, 16), '5');
                                        break;
                                    case 82:
                                        addRegion(GameScreen.tileAt(4, 17, 2), GameScreen.tileAt(4, 17, 3),
                                            GameScreen.sprites[8].getFrameWidth(GameScreen.tileAt(4, 17, 6)) + GameScreen.tileAt(4, 17, 15),
                                            GameScreen.sprites[8].getFrameHeight(GameScreen.tileAt(4, 17, 6)) + GameScreen.tileAt(4, 17, 16), '5');
                                        break;
                                    case 84:
                                        addRegion(GameScreen.tileAt(4, 7, 2), GameScreen.tileAt(4, 7, 3),
                                            GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(4, 7, 6)) + GameScreen.tileAt(4, 7, 15),
                                            GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(4, 7, 6)) + GameScreen.tileAt(4, 7, 16), '5');
                                        break;
                                    case 86:
                                        addRegion(GameScreen.tileAt(4, 9, 2) - 5, GameScreen.tileAt(4, 9, 3),
                                            GameScreen.sprites[8].getFrameWidth(GameScreen.tileAt(4, 9, 6)) + GameScreen.tileAt(4, 9, 15) + 15,
                                            GameScreen.sprites[8].getFrameHeight(GameScreen.tileAt(4, 9, 6)) + GameScreen.tileAt(4, 9, 16) + 15, '5');
                                        break;
                                    case 108:
                                        addRegion(GameScreen.tileAt(4, 13, 2), GameScreen.tileAt(4, 13, 3),
                                            GameScreen.sprites[8].getFrameWidth(GameScreen.tileAt(4, 13, 6)) + GameScreen.tileAt(4, 13, 15),
                                            GameScreen.sprites[8].getFrameHeight(GameScreen.tileAt(4, 13, 6)) + GameScreen.tileAt(4, 13, 16), '5');
                                        break;
                                    case 299:
                                        addRegion(GameScreen.tileAt(4, 12, 2), GameScreen.tileAt(4, 12, 3),
                                            GameScreen.sprites[8].getFrameWidth(GameScreen.tileAt(4, 12, 6)) + GameScreen.tileAt(4, 12, 15),
                                            GameScreen.sprites[8].getFrameHeight(GameScreen.tileAt(4, 12, 6)) + GameScreen.tileAt(4, 12, 16), '5');
                                        break;
                                }
                            }
                            setButtonFlags(false, false);
                        }
                        updateButtons();
                    }
                    processButtons();
                    findRegionHit();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 7 has a region for each of the first eight items whose sign bit is clear,
                // plus the B button.
                case 7:
                    if (sceneChanged) {
                        sceneChanged = false;
                        GameScreen.cursor = -1;
                        for (int index = 0; index < 8; index++) {
                            // Locked items get no region, so later regions take lower indices than
                            // their items.
                            if ((GameScreen.itemList[index] & Integer.MIN_VALUE) != Integer.MIN_VALUE) {
                                addRegion(GameScreen.tileAt(7, index + 33, 2), GameScreen.tileAt(7, index + 33, 3),
                                    GameScreen.sprites[8].getFrameWidth(GameScreen.tileAt(7, index + 33, 6)) + GameScreen.tileAt(7, index + 33, 15),
                                    GameScreen.sprites[8].getFrameHeight(GameScreen.tileAt(7, index + 33, 6)) + GameScreen.tileAt(7, index + 33, 16), '5');
                            }
                        }
                        setButtonFlags(false, true);
                        updateButtons();
                    }
                    processButtons();
                    findRegionHit();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 8's layout depends on getSceneState: item regions, a yes/no pair, or a
                // full-screen tap button.
                case 8:
                    if (sceneChanged) {
                        sceneChanged = false;
                        // getSceneState is called again here, but it returns the value just stored
                        // in lastLayout.
                        switch (getSceneState()) {
                            case 0:
                                GameScreen.cursor = -1;
                                for (int index = 0; index < GameScreen.itemCount; index++) {
                                    addRegion(GameScreen.tileAt(20, index + 12, 2), GameScreen.tileAt(20, index + 12, 3),
                                        GameScreen.sprites[8].getFrameWidth(GameScreen.tileAt(20, index + 12, 6)) + GameScreen.tileAt(20, index + 12, 15),
                                        GameScreen.sprites[8].getFrameHeight(GameScreen.tileAt(20, index + 12, 6)) + GameScreen.tileAt(20, index + 12, 16), '5');
                                }
                                setButtonFlags(false, true);
                                setButtonMode(13, 2);
                                break;
                            case 1:
                                GameScreen.scoreValue = -1;
                                addRegion(GameScreen.tileAt(23, 6, 2), GameScreen.tileAt(23, 6, 3),
                                    GameScreen.sprites[10].getFrameWidth(5), GameScreen.sprites[10].getFrameHeight(5), '5');
                                addRegion(GameScreen.tileAt(23, 7, 2), GameScreen.tileAt(23, 7, 3),
                                    GameScreen.sprites[10].getFrameWidth(5), GameScreen.sprites[10].getFrameHeight(5), '5');
                                setButtonFlags(false, true);
                                break;
                            case 2:
                                configureButton(5, 0, 0, 854, 480);
                                break;
                        }
                        updateButtons();
                    }
                    processButtons();
                    findRegionHit();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 10 has one region per item, sized from its frame only, plus a delayed B
                // button.
                case 10:
                    if (sceneChanged) {
                        sceneChanged = false;
                        GameScreen.cursor = -1;
                        for (int index = 0; index < GameScreen.itemCount; index++) {
                            addRegion(GameScreen.tileAt(21, index + 7, 2), GameScreen.tileAt(21, index + 7, 3),
                                GameScreen.sprites[8].getFrameWidth(GameScreen.tileAt(21, index + 7, 6)),
                                GameScreen.sprites[8].getFrameHeight(GameScreen.tileAt(21, index + 7, 6)), '5');
                        }
                        setButtonFlags(false, true);
                        setButtonMode(13, 2);
                        updateButtons();
                    }
                    processButtons();
                    findRegionHit();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 11 has up to three option regions. The count depends on keyFlags and on
                // whether music is available.
                case 11:
                    if (sceneChanged) {
                        sceneChanged = false;
                        // Without music the last flag gets no region. For example, 3 flags give 2
                        // regions.
                        int count = GameScreen.keyFlags.length;
                        if (!GameScreen.hasMusic) {
                            count = GameScreen.keyFlags.length - 1;
                        }
                        if (count != 0) {
                            addRegion(GameScreen.tileAt(12, 6, 2), GameScreen.tileAt(12, 6, 3),
                                GameScreen.sprites[8].getFrameWidth(GameScreen.tileAt(12, 6, 6)) + GameScreen.tileAt(12, 6, 15),
                                GameScreen.sprites[8].getFrameHeight(GameScreen.tileAt(12, 6, 6)) + GameScreen.tileAt(12, 6, 16), '5');
                        }
                        if (count >= 2) {
                            addRegion(GameScreen.tileAt(12, 7, 2), GameScreen.tileAt(12, 7, 3),
                                GameScreen.sprites[8].getFrameWidth(GameScreen.tileAt(12, 7, 6)) + GameScreen.tileAt(12, 7, 15),
                                GameScreen.sprites[8].getFrameHeight(GameScreen.tileAt(12, 7, 6)) + GameScreen.tileAt(12, 7, 16), '5');
                        }
                        if (count >= 3) {
                            addRegion(GameScreen.tileAt(12, 8, 2), GameScreen.tileAt(12, 8, 3),
                                GameScreen.sprites[8].getFrameWidth(GameScreen.tileAt(12, 8, 6)) + GameScreen.tileAt(12, 8, 15),
                                GameScreen.sprites[8].getFrameHeight(GameScreen.tileAt(12, 8, 6)) + GameScreen.tileAt(12, 8, 16), '5');
                        }
                        setButtonFlags(false, true);
                        setButtonMode(13, 2);
                        updateButtons();
                    }
                    processButtons();
                    findRegionHit();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 12 shows either a two-region exit choice with a delayed B button or one
                // region per key code. The key-code regions fire through a two-frame delay.
                case 12:
                    if (sceneChanged) {
                        sceneChanged = false;
                        if (GameScreen.exitRequested) {
                            addRegion(GameScreen.tileAt(11, 5, 2), GameScreen.tileAt(11, 5, 3),
                                GameScreen.tileAt(11, 5, 5), GameScreen.tileAt(11, 5, 6), '5');
                            addRegion(GameScreen.tileAt(11, 7, 2), GameScreen.tileAt(11, 7, 3),
                                GameScreen.tileAt(11, 7, 5), GameScreen.tileAt(11, 7, 6), '5');
                            buttonBPending = false;
                            setButtonFlags(false, true);
                            setButtonMode(13, 2);
                        } else {
                            for (int index = 0; index < GameScreen.keyCodes.length; index++) {
                                addRegion(GameScreen.tileAt(8, index + 1, 2), GameScreen.tileAt(8, index + 1, 3),
                                    GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(8, index + 1, 6)),
                                    GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(8, index + 1, 6)), '5');
                            }
                            buttonBPending = false;
                            setButtonFlags(false, false);
                            // Region taps in this layout are pressed three updates after the
                            // release.
                            pendingFrames = 2;
                        }
                        updateButtons();
                    }
                    // Slots are tested before regions in this scene.
                    processSlots();
                    findRegionHit();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 13 has one region per item with frame-sized bounds, plus a delayed B
                // button.
                case 13:
                    if (sceneChanged) {
                        sceneChanged = false;
                        GameScreen.sprites[10].getFrameWidth(GameScreen.sprites[10].getAnimFrame(0, 0));
                        GameScreen.sprites[10].getFrameHeight(GameScreen.sprites[10].getAnimFrame(0, 0));
                        for (int index = 0; index < GameScreen.itemCount; index++) {
                            addRegion(GameScreen.tileAt(22, index + 5, 2), GameScreen.tileAt(22, index + 5, 3),
                                GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(22, index + 5, 6)),
                                GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(22, index + 5, 6)), '5');
                        }
                        setButtonFlags(false, true);
                        setButtonMode(13, 2);
                        updateButtons();
                    }
                    processButtons();
                    findRegionHit();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 14 has the same layout as scene 13, but reads tile group 24.
                case 14:
                    if (sceneChanged) {
                        sceneChanged = false;
                        GameScreen.sprites[10].getFrameWidth(GameScreen.sprites[10].getAnimFrame(0, 0));
                        GameScreen.sprites[10].getFrameHeight(GameScreen.sprites[10].getAnimFrame(0, 0));
                        for (int index = 0; index < GameScreen.itemCount; index++) {
                            addRegion(GameScreen.tileAt(24, index + 5, 2), GameScreen.tileAt(24, index + 5, 3),
                                GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(24, index + 5, 6)),
                                GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(24, index + 5, 6)), '5');
                        }
                        setButtonFlags(false, true);
                        setButtonMode(13, 2);
                        updateButtons();
                    }
                    processButtons();
                    findRegionHit();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 15 has two enlarged tap buttons sending '4' and '6', placed from tile data
                // and padded by 60 × 50, plus a delayed B button.
                case 15:
                    if (sceneChanged) {
                        sceneChanged = false;
                        // The padding makes the buttons larger than their art, so they are easier
                        // to hit.
                        configureButton(4, GameScreen.tileAt(25, 10, 2) - 5, GameScreen.tileAt(25, 10, 3) - 25,
                            GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(25, 10, 6)) + GameScreen.tileAt(25, 10, 15) + 60,
                            GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(25, 10, 6)) + GameScreen.tileAt(25, 10, 16) + 50);
                        configureButton(6, GameScreen.tileAt(25, 9, 2) - 60, GameScreen.tileAt(25, 9, 3) - 25,
                            GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(25, 9, 6)) + GameScreen.tileAt(25, 9, 15) + 60,
                            GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(25, 9, 6)) + GameScreen.tileAt(25, 9, 16) + 50);
                        setButtonFlags(false, true);
                        setButtonMode(13, 2);
                        updateButtons();
                    }
                    processButtons();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 16 has the same paired buttons as scene 15, built from tile group 27.
                case 16:
                    if (sceneChanged) {
                        sceneChanged = false;
                        configureButton(4, GameScreen.tileAt(27, 5, 2) - 5, GameScreen.tileAt(27, 5, 3) - 25,
                            GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(27, 5, 6)) + GameScreen.tileAt(27, 5, 15) + 60,
                            GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(27, 5, 6)) + GameScreen.tileAt(27, 5, 16) + 50);
                        configureButton(6, GameScreen.tileAt(27, 4, 2) - 60, GameScreen.tileAt(27, 4, 3) - 25,
                            GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(27, 4, 6)) + GameScreen.tileAt(27, 4, 15) + 60,
                            GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(27, 4, 6)) + GameScreen.tileAt(27, 4, 16) + 50);
                        setButtonFlags(false, true);
                        setButtonMode(13, 2);
                        updateButtons();
                    }
                    processButtons();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 17 is play. Its layout code picks the controls: stick and action buttons,
                // a four-direction pad, a full-screen tap button, a stick without the B button, or
                // the B button alone.
                case 17:
                    if (sceneChanged) {
                        sceneChanged = false;
                        dragDx = -9999;
                        dragDy = -9999;
                        switch (getSceneState()) {
                            case 0:
                                // Only the normal play layout calls nextFrame, before the stick is
                                // built.
                                GameScreen.nextFrame();
                                if (GameScreen.player.state != 78) {
                                    initJoystick();
                                }
                                joystickActive = true;
                                // Row 5 ('5') and row 10 ('#') are hold buttons on the right edge.
                                // Row 0 ('0') is a small tap button in the top-left corner.
                                configureButtonWithState(5, 729, 345, 110, 110, 0);
                                configureButtonWithState(0, 15, 10, 57, 57, 1);
                                configureButtonWithState(10, 729, 225, 110, 110, 0);
                                buttonAPending = true;
                                buttonBPending = true;
                                setButtonFlags(true, true);
                                break;
                            // Layout 1 replaces the stick with four tap buttons (rows 2, 4, 6 and
                            // 8), each 154 × 110 and placed from tile group 13.
                            case 1:
                                buttonBPending = true;
                                configureButton(15, GameScreen.tileAt(5, 6, 2), GameScreen.tileAt(5, 6, 3), 230, 60);
                                configureButton(2, GameScreen.tileAt(13, 8, 2),
                                    GameScreen.tileAt(13, 8, 3) - 14, 154, 110);
                                configureButton(4, GameScreen.tileAt(13, 11, 2) - 34,
                                    GameScreen.tileAt(13, 11, 3) - 24, 154, 110);
                                configureButton(6, GameScreen.tileAt(13, 9, 2) - 24,
                                    GameScreen.tileAt(13, 9, 3) - 10, 154, 110);
                                configureButton(8, GameScreen.tileAt(13, 10, 2) - 23,
                                    GameScreen.tileAt(13, 10, 3) - 5, 154, 110);
                                buttonAPending = true;
                                buttonBPending = false;
                                setButtonFlags(true, false);
                                break;
                            // While playback waits, row 14 appears as a delayed tap button in the
                            // lower-right corner. The full-screen row 5 lies under it and only
                            // gets touches that miss row 14, because higher rows are tested first.
                            case 2:
                                if (GameScreen.renderer.waiting) {
                                    configureButton(14, 624, 420, 230, 60);
                                    setButtonMode(14, 2);
                                }
                                configureButton(5, 0, 0, 854, 480);
                                deactivateButton(15);
                                buttonAPending = true;
                                buttonBPending = false;
                                setButtonFlags(true, false);
                                break;
                            // Layout 3 puts the stick back but places row 0 as a hold button on
                            // the spot row 10 uses in layout 0.
                            case 3:
                                initJoystick();
                                joystickActive = true;
                                configureButtonWithState(5, 729, 345, 110, 110, 0);
                                configureButtonWithState(0, 729, 225, 110, 110, 0);
                                deactivateButton(15);
                                buttonAPending = true;
                                buttonBPending = false;
                                setButtonFlags(true, false);
                                break;
                            // buttonBPending is set and then cleared again before updateButtons
                            // runs, so the B button shows through row 13 rules with showButtonB
                            // off.
                            case 5:
                                buttonBPending = true;
                                configureButton(15, GameScreen.tileAt(5, 6, 2), GameScreen.tileAt(5, 6, 3), 230, 60);
                                buttonAPending = true;
                                buttonBPending = false;
                                setButtonFlags(true, false);
                                break;
                            // Layout 6 is a full-screen tap button while a dialog is active
                            // without playback.
                            case 6:
                                configureButton(5, 0, 0, 854, 480);
                                deactivateButton(15);
                                buttonAPending = true;
                                buttonBPending = false;
                                setButtonFlags(true, false);
                                break;
                        }
                        updateButtons();
                    }
                    // In the normal play layout the button at (729, 225) is re-chosen every frame
                    // from the player state, so it follows state changes without a rebuild.
                    switch (getSceneState()) {
                        case 0:
                            // For player states 48 to 53, row 0 takes the shared spot when
                            // zeroButtonEnabled is set. Otherwise rows 10 and 0 are both removed.
                            if (GameScreen.player.state == 48 || GameScreen.player.state == 49
                                || GameScreen.player.state == 50 || GameScreen.player.state == 51
                                || GameScreen.player.state == 52 || GameScreen.player.state == 53) {
                                if (GameScreen.zeroButtonEnabled) {
                                    deactivateButton(10);
                                    deactivateButton(11);
                                    configureButtonWithState(0, 729, 225, 110, 110, 0);
                                } else {
                                    deactivateButton(10);
                                    deactivateButton(0);
                                }
                            } else {
                                // Outside those states, '*' (row 11, hold) replaces '#' (row 10,
                                // tap) when starButtonEnabled is set and the state is not 26. The
                                // small top-left '0' button appears only while hasSpecialAction is
                                // set.
                                if (GameScreen.starButtonEnabled && GameScreen.player.state != 26) {
                                    deactivateButton(10);
                                    configureButtonWithState(11, 729, 225, 110, 110, 0);
                                } else {
                                    deactivateButton(11);
                                    configureButtonWithState(10, 729, 225, 110, 110, 1);
                                }
                                if (GameScreen.player.hasSpecialAction) {
                                    configureButtonWithState(0, 15, 10, 57, 57, 1);
                                } else {
                                    deactivateButton(0);
                                }
                            }
                            break;
                    }
                    // Buttons run before slots. A touch consumed by a button still reaches the
                    // stick slot, because processSlots does not check whether processButtons
                    // consumed the touch.
                    processButtons();
                    processSlots();
                    // Passes the raw pointer position on, which is -9999 when there is no touch.
                    game.selectTouchTarget(pointerX, pointerY);
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 18 has a full-screen slot that turns vertical drags into a per-frame
                // scroll amount, plus the A or B button, depending on levelCode.
                case 18:
                    if (sceneChanged) {
                        sceneChanged = false;
                        // Id 995 sorts below the stick's 10000, but it is alone in this table.
                        addSortedSlot(995, 0, 0, 854, 480);
                        if (GameScreen.levelCode == 28) {
                            setButtonFlags(true, false);
                        } else {
                            setButtonFlags(false, true);
                        }
                        setButtonMode(13, 2);
                        updateButtons();
                    }
                    processButtons();
                    processSlots();
                    // -9999 means "no scroll". It is used while either button is active and when
                    // there is no touch or a release. A fresh press reports 0.
                    if (isButtonActive(13) || isButtonActive(12)) {
                        GameScreen.selectedItem = -9999;
                    } else if (touchState == 0) {
                        if (dragDy != -9999) {
                            GameScreen.selectedItem = dragDy;
                        }
                    } else if (touchState == 2) {
                        GameScreen.selectedItem = 0;
                    } else {
                        GameScreen.selectedItem = -9999;
                    }
                    // Moving the anchor to the current y each frame makes the next dragDy the
                    // movement since the previous frame. For example, y 200 then 215 gives 15.
                    startY = touchY;
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 20 has A and B as delayed tap buttons, with B at a fixed lower-right spot.
                case 20:
                    if (sceneChanged) {
                        sceneChanged = false;
                        buttonAPending = false;
                        setButtonFlags(true, true);
                        setButtonMode(12, 2);
                        setButtonMode(13, 2);
                        configureButton(13, 624, 420, 230, 60);
                        updateButtons();
                    }
                    processButtons();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 21 has delayed A, B and row 14 buttons. No regions exist here, so the
                // pendingFrames value only stores a setting.
                case 21:
                    if (sceneChanged) {
                        sceneChanged = false;
                        buttonAPending = false;
                        buttonBPending = false;
                        setButtonFlags(true, true);
                        setButtonMode(12, 2);
                        setButtonMode(13, 2);
                        setButtonMode(14, 2);
                        pendingFrames = 2;
                        updateButtons();
                    }
                    processButtons();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 22 has A and B plus delayed region taps.
                case 22:
                    if (sceneChanged) {
                        sceneChanged = false;
                        pendingFrames = 2;
                        setButtonFlags(true, true);
                        updateButtons();
                    }
                    processButtons();
                    findRegionHit();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 23 has one region per menuLayout entry. The B button is added unless
                // levelCode is 4.
                case 23:
                    if (sceneChanged) {
                        sceneChanged = false;
                        int count = GameScreen.menuLayout.length;
                        for (int index = 0; index < count; index++) {
                            // The position comes straight from tile data. The size is the frame
                            // size plus the tile's padding fields.
                            short x = GameScreen.tileAt(33, index + 6, 2);
                            short y = GameScreen.tileAt(33, index + 6, 3);
                            int width = GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(33, index + 6, 6))
                                + GameScreen.tileAt(33, index + 6, 15);
                            int height = GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(33, index + 6, 6))
                                + GameScreen.tileAt(33, index + 6, 16);
                            addRegion(x, y, width, height, '5');
                        }
                        if (GameScreen.levelCode != 4) {
                            setButtonFlags(false, true);
                            setButtonMode(13, 2);
                        }
                        updateButtons();
                    }
                    processButtons();
                    findRegionHit();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 25 has the A button only.
                case 25:
                    if (sceneChanged) {
                        sceneChanged = false;
                        setButtonFlags(true, false);
                        updateButtons();
                    }
                    processButtons();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 26 has two regions sized directly from tile fields, plus the B button.
                // Only regions are hit-tested, so the B button cannot be pressed here.
                case 26:
                    if (sceneChanged) {
                        sceneChanged = false;
                        addRegion(GameScreen.tileAt(17, 4, 2), GameScreen.tileAt(17, 4, 3),
                            GameScreen.tileAt(17, 4, 5), GameScreen.tileAt(17, 4, 6), '5');
                        addRegion(GameScreen.tileAt(17, 6, 2), GameScreen.tileAt(17, 6, 3),
                            GameScreen.tileAt(17, 6, 5), GameScreen.tileAt(17, 6, 6), '5');
                        setButtonFlags(false, true);
                        updateButtons();
                    }
                    findRegionHit();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 27 has the same layout as scene 26, built from tile group 18.
                case 27:
                    if (sceneChanged) {
                        sceneChanged = false;
                        addRegion(GameScreen.tileAt(18, 4, 2), GameScreen.tileAt(18, 4, 3),
                            GameScreen.tileAt(18, 4, 5), GameScreen.tileAt(18, 4, 6), '5');
                        addRegion(GameScreen.tileAt(18, 6, 2), GameScreen.tileAt(18, 6, 3),
                            GameScreen.tileAt(18, 6, 5), GameScreen.tileAt(18, 6, 6), '5');
                        setButtonFlags(false, true);
                        updateButtons();
                    }
                    findRegionHit();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 28 has the A button, with row 13's delay set.
                case 28:
                    if (sceneChanged) {
                        sceneChanged = false;
                        setButtonFlags(true, false);
                        setButtonMode(13, 2);
                        updateButtons();
                    }
                    processButtons();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
                // Scene 30 uses layout codes like scene 8: selectable item regions, a yes/no pair,
                // or a full-screen tap button.
                case 30:
                    if (sceneChanged) {
                        sceneChanged = false;
                        switch (getSceneState()) {
                            case 0:
                                GameScreen.cursor = -1;
                                for (int index = 0; index < GameScreen.itemCount; index++) {
                                    // Locked items (sign bit set) get no region. This matches
                                    // findRegionHit, which treats them as unselectable in other
                                    // scenes.
                                    if ((GameScreen.itemList[index] & Integer.MIN_VALUE) != Integer.MIN_VALUE) {
                                        addRegion(GameScreen.tileAt(32, index + 7, 2), GameScreen.tileAt(32, index + 7, 3),
                                            GameScreen.sprites[8].getFrameWidth(GameScreen.tileAt(32, index + 7, 6)) + GameScreen.tileAt(32, index + 7, 15),
                                            GameScreen.sprites[8].getFrameHeight(GameScreen.tileAt(32, index + 7, 6)) + GameScreen.tileAt(32, index + 7, 16), '5');
                                    }
                                }
                                setButtonFlags(false, true);
                                setButtonMode(13, 2);
                                break;
                            case 1:
                                GameScreen.scoreValue = -1;
                                addRegion(GameScreen.tileAt(23, 6, 2), GameScreen.tileAt(23, 6, 3),
                                    GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(23, 6, 6)) + GameScreen.tileAt(23, 6, 15),
                                    GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(23, 6, 6)) + GameScreen.tileAt(23, 6, 16), '5');
                                addRegion(GameScreen.tileAt(23, 7, 2), GameScreen.tileAt(23, 7, 3),
                                    GameScreen.sprites[10].getFrameWidth(GameScreen.tileAt(23, 7, 6)) + GameScreen.tileAt(23, 7, 15),
                                    GameScreen.sprites[10].getFrameHeight(GameScreen.tileAt(23, 7, 6)) + GameScreen.tileAt(23, 7, 16), '5');
                                setButtonFlags(false, false);
                                break;
                            case 2:
                                configureButton(5, 0, 0, 854, 480);
                                break;
                        }
                        updateButtons();
                    }
                    processButtons();
                    findRegionHit();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releasePressedKey();
                        }
                        lastHitSlot = hitSlot;
                    }
                    if (pendingHitSlot >= 0) {
                        releasePressedKey();
                        pendingHitSlot = -1;
                    }
                    break;
            }
            // Stick polling: while slot 10000 is touched, the direction key is recomputed every
            // frame. When the finger leaves the slot, every held direction is released.
            if (joystickActive && joystickActive && joystickActive && touchMode == 0) {
                if (isSlotPressed(10000)) {
                    pressedKey = computeKeyFromAngle();
                    // Keys are edge-triggered. The old direction is released and the new one
                    // pressed only when they differ, so holding still sends nothing.
                    if (previousKey != pressedKey) {
                        if (previousKey >= 0) {
                            game.onKeyReleased(previousKey);
                        }
                        if (previousKey == -1) {
                            if (pressedKey >= 0) {
                                previousKey = pressedKey;
                                game.onKeyPressed(pressedKey);
                            }
                        } else if (pressedKey >= 0) {
                            previousKey = pressedKey;
                            game.onKeyPressed(pressedKey);
                        }
                    }
                } else {
                    // Both keys are released, so nothing stays held after a fast lift; both
                    // trackers are then cleared.
                    if (pressedKey >= 0) {
                        game.onKeyReleased(pressedKey);
                    }
                    if (previousKey >= 0) {
                        game.onKeyReleased(previousKey);
                    }
                    pressedKey = -1;
                    previousKey = -1;
                }
            }
            // Per-frame counters are zeroed last, after every test that reads them.
            touchPressCount = 0;
            touchDragCount = 0;
        }
    }

    /**
     * Records a release, with touchState 1, at the new position. Hit tests in the next update()
     * treat it as the end of a tap.
     */
    public final void onPointerRelease(int x, int y) {
        // Cleared before the corner check, so a dropped release still clears pointerConsumed.
        pointerConsumed = false;
        // The same two top-corner areas as in onPointerPress. In gameState 12 the release is
        // dropped, leaving touchState as it was.
        boolean inCheat = (x > 754 && x <= 854 && y > 0 && y <= 100)
            || (x > 0 && x <= 150 && y > 0 && y <= 160);
        if (inCheat && GameScreen.gameState == 12) {
            new StringBuffer().append("get it here..**************..").append(false).toString();
            return;
        }
        // Screen is called before pointerX and pointerY are updated, so it receives the position
        // from the previous event.
        Screen.pointerReleased(pointerX, pointerY);
        int[] coords = makePoint(x, y);
        pointerX = coords[0];
        pointerY = coords[1];
        // Counted here, but nothing in this class reads touchDragCount.
        touchState = 1;
        touchDragCount++;
    }

    // Binary search over the sorted slot table for the joystick slot
    public final boolean isSlotPressed(int slotId) {
        // Bisects the half-open index range [low, count) of the id-sorted slot table for id 10000.
        // The result is true only when that entry exists and has its touched bit (4) set.
        int count = slotCount;
        int low = 0;
        do {
            if (count <= low) {
                int index = -1;
                return index >= 0 && (slotData[index * 6 + 5] & 4) != 0;
            }
            // The midpoint of the remaining range. For example, with 2 slots and low 0, mid is 1.
            int mid = ((count - low) >> 1) + low;
            int val = slotData[mid * 6];
            if (10000 > val) {
                low = mid;
            } else if (10000 < val) {
                count = mid;
            } else {
                int index = mid;
                return index >= 0 && (slotData[index * 6 + 5] & 4) != 0;
            }
        } while (true);
    }

    /**
     * Clears the pointer and any pending delay, and returns every button to idle (active 1).
     * Layout, slots and queued releases are left as they are.
     */
    public final void resetState() {
        reset();
        delayActive = false;
        delayTimer = -1;
        delayMode = 0;
        pendingTarget = -9999;
        // Sets active to 1 on every row, including rows the current layout had turned off. They
        // stay active until a rebuild or a deactivateButton call clears them.
        for (int index = buttons.length - 1; index >= 0; index--) {
            buttons[index][5] = 1;
        }
    }

    /**
     * Records a drag, with touchState 0. It does not count toward touchPressCount, so a hold
     * button sees no new press from a drag.
     */
    public final void onPointerDrag(int x, int y) {
        boolean inCheat = (x > 754 && x <= 854 && y > 0 && y <= 100)
            || (x > 0 && x <= 150 && y > 0 && y <= 160);
        if (inCheat && GameScreen.gameState == 12) {
            new StringBuffer().append("get it here..$$$$$$$$$$$$$$$$$$$..").append(false).toString();
            return;
        }
        Screen.pointerDragged(pointerX, pointerY);
        int[] coords = makePoint(x, y);
        pointerX = coords[0];
        pointerY = coords[1];
        // A drag keeps buttons and regions pressed or highlighted. Only a release fires tap-mode
        // buttons and regions.
        touchState = 0;
    }
}
