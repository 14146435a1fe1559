package com.solsatra.android.GAND.GloftGRFS.display;

import android.os.Handler;
import android.os.Looper;

import com.solsatra.android.GAND.GloftGRFS.S854x480.KeyState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen: runs one frame every TimeoutConstants.frameDelay ms on the main looper and
 * paints it through MIDP-style Graphics. Its state is static, read by every class.
 */
public final class GameScreen extends Canvas implements Runnable {
    public static GloftGRFS midlet;
    public static Display display;
    public static Graphics graphics;

    // --- Frame loop ---
    public static int frameNumber;
    /** The ms that this frame advances timers and animations by. */
    public static int frameDelta = TimeoutConstants.frameDelay;
    private static GameScreen instance;
    private static boolean running;
    private final Handler loop = new Handler(Looper.getMainLooper());

    public GameScreen(GloftGRFS midlet, Display display) {
        GameScreen.midlet = midlet;
        GameScreen.display = display;
        instance = this;
    }

    public static int getScreenWidth() {
        return getWidth();
    }

    public static int getScreenHeight() {
        return getHeight();
    }

    /** Degrees to the engine's angle units, 256 to a full turn. */
    public static int angleToX(int degrees) {
        return degrees * 256 / 360;
    }

    /** Shows the screen and loads the sheets, tables and settings; called once, when it is built. */
    public final void onEnter() {
        sprites = new Sprite[11];
        // Sheets are numbered up to 58 (codes 50 and 58, the mount 56).
        sprites2 = new Sprite[59];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = Sprite.load("sprites/" + i + ".txt");
        }
        for (int i = 0; i < sprites2.length; i++) {
            sprites2[i] = Sprite.load("sprites2/" + i + ".txt");
        }
        loadTables();
        loadSettings();
        // The cheats answer in a debuggable build only.
        debugMode = (display.view.getContext().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        keyState = KeyState.getInstance(this);
        inputState = keyState;
        initialized = true;
        setGameState(4);
        display.setCurrent(this);
    }

    /** Starts the frame loop, or restarts it after a pause; called on every start of the app. */
    public final void startLoop() {
        if (!running) {
            running = true;
            loop.postDelayed(this, TimeoutConstants.frameDelay);
        }
    }

    /** Puts the engine back in its stopped state: no frame runs until startLoop starts it again. */
    public static void stopLoop() {
        running = false;
        stopMusic();
        if (instance != null) {
            instance.loop.removeCallbacks(instance);
        }
        if (gameState == 17) {
            setGameState(30);
        }
    }

    /** Called when the app is destroyed: stops the loop and counts frames from 0 again. */
    public static void resetFrameId() {
        stopLoop();
        frameNumber = 0;
    }

    /** One frame: the touch layout, the keys of this frame, the screen's logic, then the paint. */
    @Override
    public final void run() {
        if (!running) {
            return;
        }
        frameNumber++;
        keyState.update();
        lastFrame = keysNext;
        keysNext = 0;
        if (frameWait > 0) {
            frameWait -= frameDelta;
        } else {
            updateScreen();
        }
        if (repaintCount > 0) {
            repaintCount--;
        }
        repaint();
        loop.postDelayed(this, TimeoutConstants.frameDelay);
    }

    @Override
    protected final void paint(Graphics g) {
        graphics = g;
        font = g;
        paintScreen(g);
    }

    // --- Touch ---
    @Override
    public void pointerPressed(int x, int y) {
        keyState.onPointerPress(x, y);
    }

    @Override
    public void pointerDragged(int x, int y) {
        keyState.onPointerDrag(x, y);
    }

    @Override
    public void pointerReleased(int x, int y) {
        keyState.onPointerRelease(x, y);
    }

    // --- Maths and geometry ---
    /** A shared work rect {x1, y1, x2, y2}: it keeps its contents only until its next use. */
    public static final int[] scratch = new int[4];
    /** The end points {x, y} of the segment clipLineToRect kept, the smaller x first. */
    public static final int[][] clipResult = new int[2][2];
    private static final java.util.Random random = new java.util.Random();

    /** Engine angle units (256 a turn) to degrees, rounded down; the inverse of angleToX. */
    public static int xToAngle(int units) {
        return units * 360 / 256;
    }

    /** The x part of a unit step along angle, times 256: angle 0 points right, so cos(0) is 256. */
    public static int cos(int angle) {
        return (int) Math.round(Math.cos(angle * Math.PI / 128) * 256);
    }

    /** The y part of a unit step along angle, times 256: y grows down, so sin(64) is 256. */
    public static int sin(int angle) {
        return (int) Math.round(Math.sin(angle * Math.PI / 128) * 256);
    }

    /**
     * The angle of the vector (dx, dy) in engine units, 0 to 255: right is 0, down 64, left 128
     * and up 192, so that cos and sin of the result point along the vector. (0, 0) gives 0.
     */
    public static int angleBetween(int dx, int dy) {
        return (int) Math.round(Math.atan2(dy, dx) * 128 / Math.PI) & 255;
    }

    public static int absInt(int v) {
        return v < 0 ? -v : v;
    }

    public static int minOf(int a, int b) {
        return a < b ? a : b;
    }

    public static int maxOf(int a, int b) {
        return a > b ? a : b;
    }

    /** v held within lo..hi, both included; if lo > hi the result is lo. */
    public static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    /** Whether lo <= v <= hi. */
    public static boolean isInRange(int v, int lo, int hi) {
        return v >= lo && v <= hi;
    }

    /** Fixed point (8 fraction bits) to whole units, rounded down. */
    public static int fromFixed(int v) {
        return v >> 8;
    }

    /** Whole units to fixed point with 8 fraction bits. */
    public static int toFixed(int v) {
        return v << 8;
    }

    /** The length of the vector (dx, dy), rounded down. */
    public static int approxHypot(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /** The distance in pixels, rounded down, between two points given in fixed point. */
    public static int distance(int x1, int y1, int x2, int y2) {
        return approxHypot(x2 - x1, y2 - y1) >> 8;
    }

    /** The distance in pixels between the positions of two actors. */
    public static int distanceBetween(Actor a, Actor b) {
        return distance(a.posX, a.posY, b.posX, b.posY);
    }

    /** A random int from lo to hi, both included. */
    public static int getRandom(int lo, int hi) {
        return lo + random.nextInt(hi - lo + 1);
    }

    /** A random int from lo up to hi, hi excluded: randomInt(0, n) is an index into n items. */
    public static int randomInt(int lo, int hi) {
        return lo + random.nextInt(hi - lo);
    }

    /**
     * Rects are {x1, y1, x2, y2} with x1 <= x2 and y1 <= y2, and hold their edges: rects that
     * only touch intersect.
     */
    public static boolean rectsIntersect(int[] a, int[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    /** A point on an edge is inside. */
    public static boolean pointInRect(int x, int y, int[] rect) {
        return isInBounds(x, y, rect[0], rect[1], rect[2], rect[3]);
    }

    /** A point on an edge is inside. */
    public static boolean isInBounds(int x, int y, int x1, int y1, int x2, int y2) {
        return x >= x1 && x <= x2 && y >= y1 && y <= y2;
    }

    /** Whether inner lies wholly in outer; shared edges count as inside. */
    public static boolean containsRect(int[] outer, int[] inner) {
        return outer[0] <= inner[0] && outer[1] <= inner[1]
                && inner[2] <= outer[2] && inner[3] <= outer[3];
    }

    /** Grows rect to also cover other and returns rect. */
    public static int[] mergeRects(int[] rect, int[] other) {
        rect[0] = minOf(rect[0], other[0]);
        rect[1] = minOf(rect[1], other[1]);
        rect[2] = maxOf(rect[2], other[2]);
        rect[3] = maxOf(rect[3], other[3]);
        return rect;
    }

    /** Swaps the x edges and the y edges where needed so that x1 <= x2 and y1 <= y2. */
    public static void normalizeRect(int[] rect) {
        int t;
        if (rect[0] > rect[2]) {
            t = rect[0];
            rect[0] = rect[2];
            rect[2] = t;
        }
        if (rect[1] > rect[3]) {
            t = rect[1];
            rect[1] = rect[3];
            rect[3] = t;
        }
    }

    /** A box is empty when it is null or has no width or no height; an empty box hits nothing. */
    public static boolean isEmptyArray(int[] rect) {
        return rect == null || rect[0] == rect[2] || rect[1] == rect[3];
    }

    /** Returns rect cleared to {0, 0, 0, 0}, or a new cleared rect when rect is null. */
    public static int[] copyArray(int[] rect) {
        if (rect == null) {
            return new int[4];
        }
        resetArray(rect);
        return rect;
    }

    /** Sets every element to 0. */
    public static void resetArray(int[] array) {
        for (int i = 0; i < array.length; i++) {
            array[i] = 0;
        }
    }

    /**
     * Clips the segment (x1, y1)-(x2, y2) to the rect left..right, top..bottom, edges included.
     * Returns 0 when no part of the segment is inside; otherwise returns 1 and puts the kept
     * segment in clipResult.
     */
    public static int clipLineToRect(int x1, int y1, int x2, int y2,
            int left, int top, int right, int bottom) {
        if (x1 > x2) {
            int t = x1;
            x1 = x2;
            x2 = t;
            t = y1;
            y1 = y2;
            y2 = t;
        }
        int dx = x2 - x1;
        int dy = y2 - y1;
        // The kept part runs from t = inNum / inDen to t = outNum / outDen, with t 0 at (x1, y1)
        // and 1 at (x2, y2). Each edge gives the t where the segment crosses it.
        long inNum = 0;
        long inDen = 1;
        long outNum = 1;
        long outDen = 1;
        int[] step = {-dx, dx, -dy, dy};
        int[] room = {x1 - left, right - x1, y1 - top, bottom - y1};
        for (int i = 0; i < 4; i++) {
            if (step[i] == 0) {
                if (room[i] < 0) {
                    return 0;
                }
            } else if (step[i] < 0) {
                if (-room[i] * inDen > inNum * -step[i]) {
                    inNum = -room[i];
                    inDen = -step[i];
                }
            } else if (room[i] * outDen < outNum * step[i]) {
                outNum = room[i];
                outDen = step[i];
            }
        }
        if (inNum * outDen > outNum * inDen) {
            return 0;
        }
        clipResult[0][0] = x1 + (int) (dx * inNum / inDen);
        clipResult[0][1] = y1 + (int) (dy * inNum / inDen);
        clipResult[1][0] = x1 + (int) (dx * outNum / outDen);
        clipResult[1][1] = y1 + (int) (dy * outNum / outDen);
        return 1;
    }

    /** The signed 16-bit little-endian value at data[pos], data[pos + 1]. */
    public static short readShort(byte[] data, int pos) {
        return (short) ((data[pos] & 255) | (data[pos + 1] & 255) << 8);
    }

    // --- Level and world objects ---
    public static Player player;
    public static Actor[] objectList = new Actor[256];
    public static int objectCount;
    /** The active objects, the ones the per-type handlers scan; frontCount of them. */
    public static Actor[] frontList = new Actor[256];
    public static int frontCount;
    /** The objects met in the level since it loaded, backCount of them. */
    public static Actor[] allObjects = new Actor[256];
    public static int backCount;
    public static Actor[] hudSprites = new Actor[64];
    public static int hudCount;
    public static HeroController[] actors;
    public static int actorCount;
    private static int nextUid = 1000;
    /** The tile grid, 40-px cells, [row][column]; Sprite2 draws it as layer 0. */
    public static short[][] tiles = new short[1][1];
    public static int playerLevel;
    public static int episodeId;
    public static int levelIndex;
    /** The gameState the current screen was reached from: back goes there. */
    public static int levelCode;
    public static int difficulty = 1;
    /** The world rect in fixed point {x1, y1, x2, y2}: the area objects live and are clamped in. */
    public static int[] blockedIds = new int[4];
    /** Pixel limits of the level: x from [7] to [2], y from [9] to [3]. */
    public static int[] levelBounds = new int[10];
    public static int[] playerRect = new int[4];
    public static int[] tileAttributes = new int[11];
    public static int[] codeTable;
    public static int[] columnTable;
    public static int[] propTypes;
    public static int[] cellPadding;
    public static int[] colWidths;
    public static int[] colHeights;
    public static int[] frameOffsets2;
    public static int[] spriteIndices;
    public static Actor activeScreen;
    public static Actor activeScreen2;
    public static Actor anchor;
    /** The rect a speech box is placed by, in screen pixels {x, y, text x, text y}. */
    public static int[] anchorRect = new int[4];
    public static Actor bgSprite;
    public static Actor bossSpawnTargetRef;
    /** The first companion: a track's focus (updateMusic) takes it in beside the player. */
    public static Actor bufferA;
    public static Actor cameraLimiter;
    public static Actor cameraZone;
    public static Actor currentZone;
    /** The level's end, which the arc over a held object points to. */
    public static Actor exitObject;
    public static Actor focusPos;
    public static Actor selected;
    public static Actor dialog;
    public static GridNode viewport;
    public static int boardSize = 16;
    public static boolean exitFound;
    public static boolean zonesEnabled = true;
    public static int worldX;
    public static int worldY;
    public static int game_mode;

    /**
     * Loads level n from level<n>.txt: `tiles W H` and H rows of tile ids, `bounds` with the ten
     * levelBounds values, `tileAttributes` with the eleven tileAttributes values (7 to 10: the
     * x and y range of a track's positions), then one `object` record a line (type, id, x, y, the
     * type's fields), each built through Actor.create.
     */
    public static void loadLevel(int n) {
        clearLevel();
        // The waypoints (type 102 records) of the last level go with it.
        java.util.Arrays.fill(Actor.wayPoints, null);
        Actor.objectCount = 0;
        // A reload of the same level starts at its last checkpoint's waypoint.
        GridNode respawn = n == playerLevel ? viewport : null;
        // The level's counts start again: its objects add up the totals as they load; no alarm runs.
        pickupTotal = bonusTotal = bonusCount = counterArray[4] = 0;
        Actor.stopTimer();
        camOffsetX = -427;
        camOffsetY = -240;
        screenMode = 0;
        activeScreen = null;
        playerLevel = n;
        String[] lines = readLines("level" + n + ".txt");
        short[] record = new short[40];
        for (int i = 0; i < lines.length; i++) {
            String[] w = lines[i].trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            } else if (w[0].equals("tiles")) {
                int cols = Integer.parseInt(w[1]);
                int rows = Integer.parseInt(w[2]);
                tiles = new short[rows][cols];
                for (int r = 0; r < rows; r++) {
                    String[] cells = lines[++i].trim().split("\\s+");
                    for (int c = 0; c < cols; c++) {
                        tiles[r][c] = Short.parseShort(cells[c]);
                    }
                }
                Sprite2.setLayer(0, tiles, sprites2[5]);
                blockedIds[0] = 0;
                blockedIds[1] = 0;
                blockedIds[2] = cols * 40 << 8;
                blockedIds[3] = rows * 40 << 8;
                camLimits[0] = 0;
                camLimits[1] = 0;
                camLimits[2] = cols * 40;
                camLimits[3] = rows * 40;
                System.arraycopy(camLimits, 0, levelLimits, 0, 4);
            } else if (w[0].equals("bounds")) {
                for (int k = 0; k < levelBounds.length; k++) {
                    levelBounds[k] = Integer.parseInt(w[k + 1]);
                }
            } else if (w[0].equals("tileAttributes")) {
                for (int k = 0; k < tileAttributes.length; k++) {
                    tileAttributes[k] = Integer.parseInt(w[k + 1]);
                }
            } else if (w[0].equals("object")) {
                java.util.Arrays.fill(record, (short) 0);
                for (int k = 1; k < w.length; k++) {
                    record[k - 1] = (short) Integer.parseInt(w[k]);
                }
                Actor.create(record[0], record);
            }
        }
        if (player != null && actorCount > 0) {
            player.companion = actors[0];
        }
        if (player != null) {
            player.clock = new Sprite2(sprites2[44], 20, 20);
        }
        // Each object's boxes, from its frame or, for the zones, from its record.
        for (int i = 0; i < objectCount; i++) {
            objectList[i].setState3(3);
        }
        // Each waypoint learns the one before it.
        Actor.linkWayPoints();
        transitionMode = 0;
        viewport = respawn;
        if (player != null) {
            if (respawn != null) {
                player.posX = respawn.fixedX;
                player.posY = respawn.fixedY;
            }
            setCamera((player.posX >> 8) + camOffsetX, (player.posY >> 8) + camOffsetY);
        }
    }

    /** Reads the per-type tables from tables.txt: `name v0 v1 …` a line. */
    static void loadTables() {
        String[] lines = readLines("tables.txt");
        for (int i = 0; i < lines.length; i++) {
            String[] w = lines[i].trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            int[] values = new int[w.length - 1];
            for (int k = 1; k < w.length; k++) {
                values[k - 1] = Integer.parseInt(w[k]);
            }
            if (w[0].equals("codeTable")) codeTable = values;
            else if (w[0].equals("columnTable")) columnTable = values;
            else if (w[0].equals("propTypes")) propTypes = values;
            else if (w[0].equals("cellPadding")) cellPadding = values;
            else if (w[0].equals("colWidths")) colWidths = values;
            else if (w[0].equals("colHeights")) colHeights = values;
            else if (w[0].equals("frameOffsets2")) frameOffsets2 = values;
            else if (w[0].equals("spriteIndices")) spriteIndices = values;
            else if (w[0].equals("trackIds")) trackIds = values;
        }
        loadTracks();
    }

    /**
     * Reads the tracks of tracks.txt into mapLayers, their ids into trackIds: `track id`, then
     * each layer, `layer kind uid` and its records a line, `keyframe: op operands, op operands`.
     * An op is a byte; an operand is two bytes, low first, or one byte when written bN. A layer
     * ends with its start offset, 4: past its kind, a 0 and its uid.
     */
    static void loadTracks() {
        String[] lines = readLines("tracks.txt");
        java.util.ArrayList<java.util.ArrayList<byte[]>> tracks = new java.util.ArrayList<>();
        java.io.ByteArrayOutputStream layer = null;
        trackIds = new int[0];
        for (int i = 0; i <= lines.length; i++) {
            String line = i < lines.length ? lines[i].trim() : "end";
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] w = line.split("\\s+");
            if (layer != null && !Character.isDigit(w[0].charAt(0))) {
                layer.write(4);
                layer.write(0);
                tracks.get(tracks.size() - 1).add(layer.toByteArray());
                layer = null;
            }
            if (w[0].equals("track")) {
                trackIds = java.util.Arrays.copyOf(trackIds, trackIds.length + 1);
                trackIds[trackIds.length - 1] = Integer.parseInt(w[1]);
                tracks.add(new java.util.ArrayList<byte[]>());
            } else if (w[0].equals("layer")) {
                layer = new java.io.ByteArrayOutputStream();
                layer.write(Integer.parseInt(w[1]));
                layer.write(0);
                layer.write(Integer.parseInt(w[2]));
                layer.write(Integer.parseInt(w[2]) >> 8);
            } else if (layer != null) {
                String[] record = (line + " ").split(":");
                String[] ops = record[1].trim().isEmpty() ? new String[0] : record[1].split(",");
                layer.write(Integer.parseInt(record[0]));
                layer.write(Integer.parseInt(record[0]) >> 8);
                layer.write(ops.length);
                for (int j = 0; j < ops.length; j++) {
                    String[] v = ops[j].trim().split("\\s+");
                    layer.write(Integer.parseInt(v[0]));
                    for (int k = 1; k < v.length; k++) {
                        int n = Integer.parseInt(v[k].startsWith("b") ? v[k].substring(1) : v[k]);
                        layer.write(n);
                        if (!v[k].startsWith("b")) {
                            layer.write(n >> 8);
                        }
                    }
                }
            }
        }
        mapLayers = new byte[tracks.size()][][];
        for (int t = 0; t < mapLayers.length; t++) {
            mapLayers[t] = tracks.get(t).toArray(new byte[0][]);
        }
    }

    /** The companions leave: each is removed, and the level goes on without any. */
    public static void clearActors() {
        for (int i = 0; i < actorCount; i++) {
            actors[i].markRemoved();
        }
        actorCount = 0;
        actors = null;
    }

    /** Empties the world before a level loads: every object and what refers to one. */
    static void clearLevel() {
        for (int i = 0; i < objectCount; i++) {
            objectList[i] = null;
        }
        objectCount = 0;
        frontCount = 0;
        backCount = 0;
        hudCount = 0;
        actorCount = 0;
        actors = null;
        player = null;
        renderer = null;
        dialog2 = null;
        anchor = null;
        dialog = null;
        focusPos = null;
        selected = null;
        cameraZone = null;
        cameraLimiter = null;
        exitObject = null;
        exitFound = false;
    }

    public static void addObject(Actor actor) {
        if (objectCount == objectList.length) {
            objectList = java.util.Arrays.copyOf(objectList, objectCount * 2);
        }
        objectList[objectCount++] = actor;
        if (backCount < allObjects.length) {
            allObjects[backCount++] = actor;
        }
        if (actor.type == 2 && hudCount < hudSprites.length) {
            hudSprites[hudCount++] = actor;
        }
        if (actor instanceof Player) {
            player = (Player) actor;
        }
        if (actor instanceof HeroController) {
            HeroController[] list = new HeroController[actorCount + 1];
            if (actors != null) {
                System.arraycopy(actors, 0, list, 0, actorCount);
            }
            list[actorCount++] = (HeroController) actor;
            actors = list;
            bufferA = list[0];
        }
        // The level's end (type 104, kind 30): what the player holds is shown the way to it.
        if (actor.type == 104 && actor.stats[2] == 30) {
            exitObject = actor;
        }
    }

    /** Takes an object that was marked removed (flag 0x8000 or type -1) out of every list. */
    static void removeObject(Actor actor) {
        actor.releaseRefs();
        objectCount = remove(objectList, objectCount, actor);
        backCount = remove(allObjects, backCount, actor);
        hudCount = remove(hudSprites, hudCount, actor);
    }

    /** Takes actor out of the first count of list, keeping their order; gives the new count. */
    private static int remove(Actor[] list, int count, Actor actor) {
        for (int i = 0; i < count; i++) {
            if (list[i] == actor) {
                System.arraycopy(list, i + 1, list, i, count - i - 1);
                list[--count] = null;
                break;
            }
        }
        return count;
    }

    /** The object with this uid, or null. */
    public static Actor getObject(int uid) {
        for (int i = 0; i < objectCount; i++) {
            if (objectList[i].uid == uid) {
                return objectList[i];
            }
        }
        return null;
    }

    /**
     * Builds an effect (type 7) at a fixed-point position: its sheet, which is also its kind, and
     * the animation it plays once.
     */
    public static Actor createEffect(int x, int y, int sheet, int anim) {
        short[] record = new short[40];
        record[0] = 7;
        record[1] = (short) nextUid++;
        record[2] = (short) (x >> 8);
        record[3] = (short) (y >> 8);
        record[4] = (short) sheet;
        record[5] = (short) anim;
        return Actor.create(7, record);
    }

    /**
     * Fires a projectile (type 2) of a kind from (x, y) along angle, 12 px a frame, at the depth
     * of the shooter at (ox, oy); flags are added to its own.
     */
    public static Actor createWorldObject(int kind, int angle, int x, int y, int depth, int ox, int oy, boolean aimed, int value, int flags) {
        short[] record = new short[40];
        record[0] = (short) kind;
        record[1] = (short) nextUid++;
        record[2] = (short) (x >> 8);
        record[3] = (short) (y >> 8);
        record[4] = (short) (cos(angle) * 12 >> 8);
        record[5] = (short) (sin(angle) * 12 >> 8);
        record[7] = (short) depth;
        record[8] = (short) angle;
        Actor actor = Actor.create(2, record);
        if (actor != null) {
            actor.flags |= flags;
            // The segment it swept in its last step, from [8], [9] to [10], [11].
            actor.stats[8] = actor.stats[10] = x;
            actor.stats[9] = actor.stats[11] = y;
        }
        return actor;
    }

    /**
     * Track op: a shot (type 2) of a kind from (x, y) with its speed, velocity (fixed point a
     * frame), depth, angle and life; it sweeps from the origin (ox, oy), and flags are added to its own.
     */
    public static void createObject(int kind, int x, int y, int speed, int vx, int vy, int type, int ox, int oy, int angle, int flags, int life) {
        short[] record = new short[40];
        record[0] = (short) kind;
        record[1] = (short) nextUid++;
        record[2] = (short) (x >> 8);
        record[3] = (short) (y >> 8);
        record[4] = (short) (vx >> 8);
        record[5] = (short) (vy >> 8);
        record[6] = (short) speed;
        record[7] = (short) type;
        record[8] = (short) angle;
        record[9] = (short) life;
        Actor actor = Actor.create(2, record);
        if (actor != null) {
            actor.flags |= flags;
            actor.stats[8] = ox;
            actor.stats[9] = oy;
            actor.stats[10] = x;
            actor.stats[11] = y;
        }
    }

    public static Actor createLabel(int strId, String text) {
        Actor actor = createEffect(player.posX, player.posY - 10240, 2, strId);
        if (actor != null) {
            actor.label = text;
        }
        return actor;
    }

    /** Sets an object going in the given state: a suspended one (flag 32) is resumed. */
    public static void startActor(Actor actor, int state) {
        actor.resume();
        actor.state = state;
    }

    /** The tile id at a cell, -1 outside the grid. */
    public static int getTile(int col, int row) {
        if (col < 0 || row < 0 || row >= tiles.length || col >= tiles[0].length) {
            return -1;
        }
        return tiles[row][col];
    }

    public static int getTileAtPixel(int px, int py) {
        return getTile(px / 40, py / 40);
    }

    public static void setTile(int col, int row, int id) {
        if (getTile(col, row) >= 0) {
            tiles[row][col] = (short) id;
        }
    }

    /** True when the fixed-point position (x, y) lies inside rect. */
    public static boolean tileAt(int x, int y, int[] rect) {
        return pointInRect(x, y, rect);
    }

    public static int toGridX(int px) {
        return (px + camX) / 40;
    }

    public static int toGridY(int py) {
        return (py + camY) / 40;
    }

    public static int toPixelX(int fixed) {
        return (fixed >> 8) - camX;
    }

    public static int toPixelY(int fixed) {
        return (fixed >> 8) - camY;
    }

    public static int toWorldX(int px) {
        return px << 8;
    }

    public static int toWorldY(int py) {
        return py << 8;
    }

    /** Depth order among objects of one depth: lower on the screen is in front. */
    public static int getPosition(Actor actor) {
        return actor.posY >> 8;
    }

    /** A shot (type 2) hits rect when the segment it swept in its last step crosses it. */
    public static boolean collidesWith(Actor actor, int[] rect) {
        return clipLineToRect(actor.stats[8], actor.stats[9], actor.stats[10], actor.stats[11], rect[0], rect[1], rect[2], rect[3]) != 0;
    }

    // --- Camera and drawing ---
    public static Graphics font;
    public static Sprite[] sprites;
    public static Sprite[] sprites2;
    public static int camX;
    public static int camY;
    /** The y of the camera's target, the top-left corner it eases toward; camTargetX is its x. */
    public static int camTargetY;
    /** The target's offset from the player: -427, -240 centres the player. */
    public static int camOffsetX = -427;
    public static int camOffsetY = -240;
    /** The world edges in pixels {left, top, right, bottom} that the view stays within. */
    public static int[] camLimits = new int[4];
    /** A camera zone's bounds on the target's corner {left, top, right, bottom}; 0 bounds no side. */
    public static int[] cameraMargins = new int[4];
    /**
     * The camera mode: 0, 1, 9 and 12 follow the player, 3 along x only, 5 along y only; 2 leaves
     * the camera to a track, and 6 and 10 hold it on the target that setCamera gave.
     */
    public static int screenMode;
    public static int projectedX;
    public static int projectedY;
    /** The fade over the world: its alpha now, where it heads, how far a frame, its colour. */
    public static int fadeAlpha;
    static int fadeTarget;
    static int fadeSpeed;
    static int fadeColor;
    /** The main menu's exit question: 41 asks to leave the game, 44 to start again. */
    public static int fadeMax;
    /** The pause menu's exit question: 0 shows message 103, 1 the yes/no. */
    public static int fadeStep;
    public static int fillMode;
    public static boolean flashActive;
    public static boolean flashRequested;
    public static boolean shakeFlag;
    public static boolean needRedraw;
    public static boolean redrawPending;
    public static boolean refreshRequested;
    public static boolean dirty;
    public static boolean isHidden;
    public static boolean isHidden2;
    public static boolean hudVisible = true;
    public static boolean overlayHidden;
    public static boolean highlightActive;
    public static int transitionAlpha;
    public static int transitionMode;
    public static int animStep;
    /** Aiming: the step, lowest and highest aim angle the joystick turns the player's aim by. */
    public static int aimStep = AngleConstants.angle30 / 2;
    public static int aimMin = 0;
    public static int aimMax = AngleConstants.angle360 - 1;
    /** Angle units a turning object turns by in a second. */
    public static int turnSpeed = AngleConstants.angle180;
    /** Pixels a clock column stands for. */
    public static int scale = 40;
    /** Frames a checkpoint's message stays. */
    public static int messageFrames = 32;
    /** Frames a type 12's cooldown (or rest) lasts, and frames of its burst of shots. */
    public static int restFrames = 32;
    public static int burstFrames = 16;
    /** The full count of a gauge. */
    public static int maxCount = 100;
    private static final int[] levelLimits = new int[4];

    /** The level's limits come back, before a camera limiter limits one edge again. */
    public static void reset() {
        System.arraycopy(levelLimits, 0, camLimits, 0, 4);
    }

    /** A camera limiter is left: its limit goes, the level's limits stand. */
    public static void clear() {
        reset();
    }
    public static int pickupTotal;

    public static void setState2(int mode) {
        screenMode = mode;
    }

    public static int toScreenX(int fixed) {
        return (fixed >> 8) - camX;
    }

    public static int toScreenY(int fixed) {
        return (fixed >> 8) - camY;
    }

    /** Puts the camera and its target on the corner (x, y). */
    public static void setCamera(int x, int y) {
        camTargetX = x;
        camTargetY = y;
        moveCamera(x, y);
    }

    /** Moves the camera's corner to (x, y) within camLimits; the target stays. */
    public static void moveCamera(int x, int y) {
        camX = clamp(x, camLimits[0], Math.max(camLimits[0], camLimits[2] - 854));
        camY = clamp(y, camLimits[1], Math.max(camLimits[1], camLimits[3] - 480));
        Sprite2.setScroll(0, camX, camY);
        // The view, fixed point, that shots and camera zones are tested against.
        playerRect[0] = camX << 8;
        playerRect[1] = camY << 8;
        playerRect[2] = camX + 854 << 8;
        playerRect[3] = camY + 480 << 8;
    }


    /** The camera's centre, in pixels. */
    public static void setCameraPos(int x, int y) {
        setCamera(x - 427, y - 240);
    }


    /** Restores the level's limits into limits and keeps the camera within them. */
    public static void applyCamLimits(int[] limits) {
        System.arraycopy(levelLimits, 0, limits, 0, 4);
        moveCamera(camX, camY);
    }

    public static void setCameraBounds(int[] limits) {
        System.arraycopy(limits, 0, camLimits, 0, 4);
        applyCamLimits(camLimits);
    }

    /** Keeps the camera's target within a zone's margins; a right or bottom margin of 0 bounds nothing. */
    public static void applyCameraMargins(int[] margins) {
        if (margins[2] != 0) {
            camTargetX = Math.min(camTargetX, margins[2]);
        }
        if (margins[3] != 0) {
            camTargetY = Math.min(camTargetY, margins[3]);
        }
        camTargetX = Math.max(camTargetX, margins[0]);
        camTargetY = Math.max(camTargetY, margins[1]);
    }

    /** Turns the target after the player as screenMode says, and eases the camera a quarter of the way to it. */
    public static void updateCamera() {
        if (player == null || screenMode == 2) {
            return;
        }
        if (screenMode != 6 && screenMode != 10 && screenMode != 5) {
            camTargetX = (player.posX >> 8) + camOffsetX;
        }
        if (screenMode != 6 && screenMode != 10 && screenMode != 3) {
            camTargetY = (player.posY >> 8) + camOffsetY;
        }
        if (cameraZone != null) {
            applyCameraMargins(cameraMargins);
        }
        int dx = camTargetX - camX;
        int dy = camTargetY - camY;
        moveCamera(camX + dx - dx * 3 / 4, camY + dy - dy * 3 / 4);
    }

    public static void setColor(int rgb) {
        graphics.setColor(rgb);
    }

    public static void setRgbColor(int r, int g, int b) {
        setColor(r << 16 | g << 8 | b);
    }

    public static void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    /** A box in the colour pushHistory set, ARGB: a translucent backing. */
    public static void fillRect(Graphics g, int x, int y, int w, int h) {
        g.fillArgb(x, y, w, h, historyColor);
    }

    public static void drawRect(Graphics g, int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public static void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public static void drawThickLine(Graphics g, int width, int x1, int y1, int x2, int y2, int rgb, int unused, int alpha) {
        g.setColor(rgb);
        for (int i = -width / 2; i <= width / 2; i++) {
            g.drawLine(x1 + i, y1, x2 + i, y2);
        }
    }

    /** A translucent ARGB rect between two corners. */
    public static void drawShadedRect(Graphics g, int x1, int y1, int x2, int y2, int argb) {
        g.fillArgb(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), argb);
    }

    public static void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    /** Clips the drawing to rect; type 37 passes its boxes before they exist, and nothing changes then. */
    public static void applyClipRect(int[] rect) {
        if (rect != null) {
            setClip(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
        }
    }

    public static void drawImage(Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    /** Darkens the world to black over step frames; isFadeDone once it is black. */
    public static void startFade(int step) {
        fadeTarget = 255;
        fadeSpeed = (255 + step - 1) / step;
    }

    /** Brings the world back from the dark over step frames; isFadeDone once it shows. */
    public static void endFade(int step) {
        fadeTarget = 0;
        fadeSpeed = (255 + step - 1) / step;
    }

    /** Covers the world with colour rgb at alpha (0 to 255) until clearFade. */
    public static void setFade(int rgb, int alpha) {
        fadeColor = rgb;
        fadeAlpha = alpha;
        fadeTarget = alpha;
    }

    public static void clearFade() {
        fadeAlpha = 0;
        fadeTarget = 0;
        fadeColor = 0;
    }

    public static boolean isFadeDone() {
        return fadeAlpha == fadeTarget;
    }

    public static void refresh() {
        needRedraw = true;
    }

    public static void setDirty() {
        dirty = true;
    }

    // --- Input ---
    /** The key masks: held now, and pressed this frame; keysNext gathers the next frame's presses. */
    public static int heldKeys;
    public static int lastFrame;
    private static int keysNext;
    /**
     * The player's directions are held back: while a track locks the input, or for the frame in
     * which a prompt (type 104, kinds 25 and 29) that waits for its key shows.
     */
    public static boolean inputLocked;
    private static boolean trackLocked;
    public static boolean leftLocked;
    public static boolean rightLocked;
    public static boolean zeroButtonEnabled;
    public static boolean starButtonEnabled;
    public static int selectedItem = -9999;
    private static KeyState keyState;

    /**
     * Key code to its bit: digits 0–9, then up, down, left, right, fire, '*', '#', -6, -7, -12, -11.
     * KeyState lays out the B button (-12) where the right soft key (-7) stands, in play and the
     * screens reached from it, so -12 also gives -7's bit.
     */
    static int keyBit(int code) {
        if (code >= '0' && code <= '9') {
            return 1 << code - '0';
        }
        switch (code) {
            case -1: return 1 << 10;
            case -2: return 1 << 11;
            case -3: return 1 << 12;
            case -4: return 1 << 13;
            case -5: return 1 << 14;
            case '*': return 1 << 15;
            case '#': return 1 << 16;
            case -6: return 1 << 17;
            case -7: return 1 << 18;
            case -12: return 1 << 18 | 1 << 19;
            case -11: return 1 << 20;
        }
        return 0;
    }

    public final void onKeyPressed(int code) {
        heldKeys |= keyBit(code);
        keysNext |= keyBit(code);
    }

    public final void onKeyReleased(int code) {
        heldKeys &= ~keyBit(code);
    }

    @Override
    public void keyPressed(int code) {
        onKeyPressed(code);
    }

    @Override
    public void keyReleased(int code) {
        onKeyReleased(code);
    }

    /** Pressed this frame. */
    public static boolean isKeyPressed(int mask) {
        return (lastFrame & mask) != 0;
    }

    public static boolean isKeyHeld(int mask) {
        return (heldKeys & mask) != 0;
    }

    public static void clearKeys() {
        heldKeys = 0;
        lastFrame = 0;
        keysNext = 0;
    }

    public static void lockInput() {
        clearKeys();
        inputLocked = trackLocked = true;
    }

    public static void unlockInput() {
        inputLocked = trackLocked = false;
    }

    /** The key mask of an action bit: bit n of the actions is the key n's bit. */
    public static int getState(int action) {
        return action;
    }

    /**
     * Called in play with the pointer (-9999 with none): a target the companion could pick (type 27
     * that can be selected, a live type 12) under it becomes the selected and the player's locked target.
     */
    public final void selectTouchTarget(int x, int y) {
        for (int i = 0; i < frontCount; i++) {
            Actor actor = frontList[i];
            if ((actor.type == 27 && actor.canBeSelected() || actor.type == 12 && !Actor.isDead(actor))
                    && !isEmptyArray(actor.bounds) && pointInRect(x + camX << 8, y + camY << 8, actor.bounds)) {
                selected = actor;
                player.lockedTarget = actor;
            }
        }
    }

    // --- Screens ---
    /**
     * The screen: 3 yes/no, 4 title, 6 main menu, 7 levels, 8 options, 10 difficulty, 11 sound,
     * 12 progress, 13 help topics, 14 about, 15 help pages, 16 story pages, 17 play, 18 credits,
     * 20 level intro, 21 level won, 22 level lost, 23 objectives, 25 notice, 26 story or not,
     * 27 play again or not, 28 the end, 30 pause.
     */
    public static int gameState;
    public static int cursor = -1;
    public static int scoreValue = -1;
    public static boolean exitRequested;
    public static int[] itemList = new int[9];
    public static int itemCount;
    public static int visibleCount = 9;
    public static int scrollOffset;
    public static int menuId;
    /** The objectives screen's lines. */
    public static int[] menuLayout = {110, 111, 112};
    /** The progress screen's entries: reset, back. */
    public static int[] keyCodes = {113, 114};
    /** The sound options: sound effects, music. */
    public static boolean[] keyFlags = {true, true};
    public static boolean hasMusic = true;
    public static String currentMessage = "";
    /** The x of the camera's target (camTargetY). */
    public static int camTargetX;
    public static boolean paused;
    public static boolean showRects;
    public static boolean gameRunning;
    private static int page;
    private static int scrollText;
    private static boolean fromNewGame;
    /** Main menu entries (string ids). */
    private static final int CONTINUE = 86, NEW_GAME = 75, LEVELS = 76, SOUND = 79, OPTIONS = 108, HELP = 81, ABOUT = 82, STORY = 299, EXIT = 84;
    /** The entries of the list screens, by gameState: options, difficulty, help topics, about, pause. */
    private static final int[][] ENTRIES = new int[31][];
    static {
        ENTRIES[8] = new int[] {115, 79, 116};
        ENTRIES[10] = new int[] {71, 72, 73};
        ENTRIES[13] = new int[] {130, 131, 132};
        ENTRIES[14] = new int[] {140, 141};
        ENTRIES[30] = new int[] {100, 117, 118, 101, 102};
    }

    /** Goes to a screen; KeyState lays out its touch regions from gameState on the next update. */
    public static void setGameState(int state) {
        if (state != gameState) {
            levelCode = gameState;
        }
        gameState = state;
        cursor = -1;
        scoreValue = -1;
        exitRequested = false;
        fadeStep = 0;
        clearKeys();
        if (state == 6) {
            itemCount = 0;
            if (isSaveAvailable()) {
                itemList[itemCount++] = CONTINUE;
            }
            int[] entries = {NEW_GAME, LEVELS, SOUND, OPTIONS, HELP, ABOUT, STORY, EXIT};
            for (int i = 0; i < entries.length; i++) {
                itemList[itemCount++] = entries[i];
            }
            visibleCount = itemCount;
            scrollOffset = 0;
        } else if (state == 7) {
            // One entry a level; the sign bit marks one not reached yet.
            for (int i = 0; i < 8; i++) {
                itemList[i] = i < LEVEL_COUNT && i <= unlockedLevel ? i + 1 : (i + 1) | Integer.MIN_VALUE;
            }
            itemCount = 8;
        } else if (ENTRIES[state] != null) {
            itemCount = ENTRIES[state].length;
            for (int i = 0; i < itemCount; i++) {
                itemList[i] = ENTRIES[state][i];
            }
        }
    }

    /** '5' or fire pressed this frame: a tapped entry's region sends it with cursor set. */
    private static boolean confirmed() {
        return isKeyPressed(16416);
    }

    /** The left soft key. */
    private static boolean leftPressed() {
        return isKeyPressed(1 << 17);
    }

    /** The right soft key: back. */
    private static boolean backPressed() {
        return isKeyPressed(1 << 18);
    }

    private static void startLevel(int n) {
        // Only a level lost goes on from its checkpoint; the menus start a level from its beginning.
        if (gameState != 22) {
            viewport = null;
        }
        loadLevel(n);
        setGameState(20);
    }

    /** One frame of the current screen's logic. */
    static void updateScreen() {
        boolean picked = confirmed() && cursor >= 0;
        switch (gameState) {
            case 3:
                // Restart the level? 1 yes, 0 no.
                if (scoreValue == 1 && confirmed()) {
                    restartLevel();
                } else if (scoreValue == 0 && confirmed() || backPressed()) {
                    setGameState(30);
                }
                break;
            case 4:
                if (confirmed()) {
                    setGameState(6);
                }
                break;
            case 6:
                if (exitRequested) {
                    // fadeMax 41 asks to leave the game, 44 to start again over a kept game.
                    if (scoreValue == 1 && confirmed()) {
                        if (fadeMax == 41) {
                            exitApp();
                        } else {
                            fromNewGame = true;
                            setGameState(10);
                        }
                    } else if (scoreValue == 0 && confirmed() || backPressed()) {
                        exitRequested = false;
                    }
                } else if (picked) {
                    switch (itemList[cursor]) {
                        case CONTINUE: startLevel(loadProgress()); break;
                        case NEW_GAME:
                            if (isSaveAvailable()) {
                                exitRequested = true;
                                fadeMax = 44;
                            } else {
                                fromNewGame = true;
                                setGameState(10);
                            }
                            break;
                        case LEVELS: loadProgress(); setGameState(7); break;
                        case SOUND: setGameState(11); break;
                        case OPTIONS: setGameState(8); break;
                        case HELP: setGameState(13); break;
                        case ABOUT: setGameState(14); break;
                        case STORY: page = 0; setGameState(16); break;
                        case EXIT: exitRequested = true; fadeMax = 41; break;
                    }
                } else if (backPressed()) {
                    exitRequested = true;
                    fadeMax = 41;
                }
                break;
            case 7:
                if (picked && itemList[cursor] >= 0) {
                    startLevel(itemList[cursor]);
                } else if (backPressed()) {
                    setGameState(6);
                }
                break;
            case 8:
                if (picked) {
                    fromNewGame = false;
                    setGameState(cursor == 0 ? 10 : cursor == 1 ? 11 : 12);
                } else if (backPressed()) {
                    setGameState(6);
                }
                break;
            case 10:
                if (picked) {
                    difficulty = cursor;
                    saveSettings();
                    setGameState(fromNewGame ? 26 : 8);
                } else if (backPressed()) {
                    setGameState(fromNewGame ? 6 : 8);
                }
                break;
            case 11:
                if (picked) {
                    keyFlags[cursor] = !keyFlags[cursor];
                    if (cursor == 1) {
                        musicEnabled = keyFlags[1];
                        setVolumeLevel(musicEnabled ? 100 : 0);
                    }
                    saveSettings();
                    cursor = -1;
                } else if (backPressed()) {
                    setGameState(levelCode);
                }
                break;
            case 12:
                if (exitRequested) {
                    if (scoreValue == 1 && confirmed()) {
                        prefs().edit().clear().apply();
                        unlockedLevel = 0;
                        setGameState(6);
                    } else if (scoreValue == 0 && confirmed() || backPressed()) {
                        exitRequested = false;
                    }
                } else if (picked) {
                    if (cursor == 0) {
                        exitRequested = true;
                    } else {
                        setGameState(8);
                    }
                } else if (backPressed()) {
                    setGameState(8);
                }
                break;
            case 13:
                if (picked) {
                    page = cursor;
                    setGameState(15);
                } else if (backPressed()) {
                    setGameState(6);
                }
                break;
            case 14:
                if (picked) {
                    scrollText = 0;
                    setGameState(cursor == 0 ? 18 : 25);
                } else if (backPressed()) {
                    setGameState(6);
                }
                break;
            case 15:
            case 16:
                if (isKeyPressed(4112)) {
                    page = Math.max(0, page - 1);
                } else if (isKeyPressed(8256)) {
                    page = Math.min(2, page + 1);
                } else if (backPressed()) {
                    setGameState(gameState == 15 ? 13 : fromNewGame ? 20 : 6);
                }
                break;
            case 17:
                updatePlay();
                break;
            case 18:
                // A drag scrolls the credits by its movement; a tap leaves them still.
                if (selectedItem != -9999) {
                    scrollText = Math.max(0, scrollText - selectedItem);
                }
                if (backPressed() || leftPressed()) {
                    setGameState(14);
                }
                break;
            case 20:
                if (backPressed()) {
                    setGameState(17);
                    playMusic(playerLevel);
                    // The level's first frame runs now, so that it is painted as it plays.
                    updatePlay();
                } else if (leftPressed()) {
                    setGameState(6);
                }
                break;
            case 21:
                if (leftPressed()) {
                    if (playerLevel < LEVEL_COUNT) {
                        startLevel(playerLevel + 1);
                    } else {
                        setGameState(28);
                    }
                } else if (backPressed()) {
                    setGameState(6);
                } else if (isKeyPressed(1 << 20)) {
                    startLevel(playerLevel);
                }
                break;
            case 22:
                if (leftPressed()) {
                    startLevel(playerLevel);
                } else if (backPressed()) {
                    setGameState(6);
                }
                break;
            case 23:
            case 25:
                if (backPressed() || leftPressed() || confirmed()) {
                    setGameState(levelCode);
                }
                break;
            case 26:
                if (picked) {
                    page = 0;
                    if (cursor == 0) {
                        setGameState(16);
                    } else {
                        startLevel(1);
                    }
                } else if (backPressed()) {
                    setGameState(10);
                }
                break;
            case 27:
                if (picked) {
                    if (cursor == 0) {
                        startLevel(1);
                    } else {
                        setGameState(6);
                    }
                } else if (backPressed()) {
                    setGameState(6);
                }
                break;
            case 28:
                if (leftPressed() || backPressed()) {
                    setGameState(27);
                }
                break;
            case 30:
                if (exitRequested) {
                    // Message 103 is shown first; a tap turns it into the yes/no question.
                    if (fadeStep == 0 && confirmed()) {
                        fadeStep = 1;
                    } else if (fadeStep != 0 && scoreValue == 1 && confirmed()) {
                        stopMusic();
                        setGameState(6);
                    } else if (fadeStep != 0 && scoreValue == 0 && confirmed()) {
                        exitRequested = false;
                        fadeStep = 0;
                    }
                } else if (picked) {
                    switch (cursor) {
                        case 0: gameState = 17; break;
                        case 1: setGameState(3); exitRequested = true; break;
                        case 2: setGameState(23); break;
                        case 3: setGameState(11); break;
                        case 4: exitRequested = true; currentMessage = getMessage(103); cursor = -1; break;
                    }
                } else if (backPressed()) {
                    gameState = 17;
                }
                break;
        }
    }

    /** One frame of play: every object, the player, the tracks and dialogs, the camera. */
    static void updatePlay() {
        // The corner button: KeyState lays it out only where pausing is allowed.
        if (isKeyPressed(1 << 17)) {
            setGameState(30);
            return;
        }
        frameCount++;
        // A prompt locks the input again in each frame it shows.
        inputLocked = trackLocked;
        updateTransition();
        // The flash of track command 22 uncovers its objects from the top, 30 px a frame.
        if (flashActive && (bonusTimer += 30) >= 480) {
            flashActive = false;
        }
        fadeAlpha = fadeAlpha < fadeTarget ? Math.min(fadeTarget, fadeAlpha + fadeSpeed) : Math.max(fadeTarget, fadeAlpha - fadeSpeed);
        if (renderer != null) {
            renderer.advance(frameDelta);
            if (renderer != null && renderer.isFinished()) {
                renderer = null;
                // A redraw asked for during the track ends with it.
                needRedraw = false;
            }
        }
        if (dialog2 != null) {
            dialog2.update();
            if (!dialog2.isActive()) {
                dialog2 = null;
            }
        }
        // The player's boxes, body (bounds2) and reach (bounds3), that the objects test it with.
        if (player != null) {
            player.setState3(0);
            player.setState3(1);
        }
        for (int i = 0; i < objectCount; i++) {
            Actor actor = objectList[i];
            // A suspended object (flag 32) waits until a spawner or trigger resumes it.
            actor.updateState(!actor.isNotSuspended());
        }
        // The player comes after the objects, so that a key an object claims (setTick, a door's
        // fire) is not also an attack.
        if (player != null) {
            player.update();
        }
        // A started squad chain (type 110) runs its links up to the current one.
        if (exitFound) {
            Actor.updateAll();
        }
        frontCount = 0;
        for (int i = 0; i < objectCount && frontCount < frontList.length; i++) {
            if (objectList[i].type >= 0) {
                frontList[frontCount++] = objectList[i];
            }
        }
        for (int i = objectCount - 1; i >= 0; i--) {
            if (objectList[i].type < 0 || (objectList[i].flags & 0x8000) != 0) {
                removeObject(objectList[i]);
            }
        }
        updateCamera();
        // The shared button at 729,225 grabs ('*') when something offers itself, and holds the
        // summon ('0') while summoning is allowed.
        if (player != null) {
            starButtonEnabled = player.grabbed != null && player.heldObject == null;
            zeroButtonEnabled = player.summonEnabled;
        }
        // The clock: while a track's timer runs, its dial follows the player's column.
        Actor.tickTimer();
        if (player != null && Actor.isTimerRunning()) {
            player.worldX = player.posX >> 8;
            Actor.updateClockIcon();
            player.clock.advance(frameDelta);
        }
        if (player != null && player.isKnockedOut()) {
            stopMusic();
            setGameState(22);
        }
    }

    /**
     * The level is over: its end (type 104, kind 30) calls this while no transition runs. The
     * screen darkens (transitionMode 1, transitionAlpha rising to 255), the exit moves the camera
     * to itself while it is black, then it comes back (mode 2) and the level is won.
     */
    public static void resetLevel() {
        if (transitionMode == 0) {
            transitionMode = 1;
            transitionAlpha = 0;
        }
    }

    /** One frame of the exit's transition: 32 of alpha a frame, up to 255 and back down to 0. */
    static void updateTransition() {
        if (transitionMode == 1 && transitionAlpha == 255) {
            transitionMode = 2;
        } else if (transitionMode == 1) {
            transitionAlpha = Math.min(255, transitionAlpha + 32);
        } else if (transitionMode == 2 && (transitionAlpha -= 32) <= 0) {
            transitionAlpha = 0;
            transitionMode = 0;
            winLevel();
        }
    }

    /** The level is won: progress is kept and the won screen shows. */
    private static void winLevel() {
        if (playerLevel > unlockedLevel) {
            unlockedLevel = Math.min(playerLevel, LEVEL_COUNT - 1);
        }
        saveProgress();
        stopMusic();
        setGameState(21);
    }

    private static void exitApp() {
        if (display.view != null && display.view.getContext() instanceof android.app.Activity) {
            ((android.app.Activity) display.view.getContext()).finish();
        }
    }

    /** Paints the current screen. */
    static void paintScreen(Graphics g) {
        setColor(0);
        fillRect(0, 0, 854, 480);
        if (gameState == 17 || gameState == 30 || gameState == 3 || gameState == 23 || gameState == 21 || gameState == 22) {
            paintWorld(g);
        }
        switch (gameState) {
            case 3:
                drawYesNo(2, 1, getMessage(119));
                break;
            case 4:
                drawCentered(getMessage(1), 240);
                break;
            case 6:
                drawMenu(4, itemList, itemCount);
                if (exitRequested) {
                    drawYesNo(fadeMax == 41 ? 10 : 6, fadeMax == 41 ? 3 : 9, getMessage(fadeMax == 41 ? 103 : 120));
                }
                break;
            case 7:
                drawMenu(7, itemList, 8);
                break;
            case 8:
                drawMenu(20, itemList, itemCount);
                break;
            case 10:
                drawMenu(21, itemList, itemCount);
                break;
            case 11:
                drawMenu(12, new int[] {keyFlags[0] ? 91 : 92, keyFlags[1] ? 93 : 94}, hasMusic ? 2 : 1);
                break;
            case 12:
                drawMenu(8, keyCodes, keyCodes.length);
                if (exitRequested) {
                    drawYesNo(11, 5, getMessage(121));
                }
                break;
            case 13:
                drawMenu(22, itemList, itemCount);
                break;
            case 14:
                drawMenu(24, itemList, itemCount);
                break;
            case 15:
            case 16:
                drawCentered(getMessage((gameState == 15 ? 150 : 160) + page), 200);
                drawCell(gameState == 15 ? 25 : 27, gameState == 15 ? 10 : 5, "", false);
                drawCell(gameState == 15 ? 25 : 27, gameState == 15 ? 9 : 4, "", false);
                break;
            case 18:
                for (int i = 0; i < 3; i++) {
                    drawCentered(getMessage(170 + i), 200 + i * 40 - scrollText);
                }
                break;
            case 20:
                drawCentered(getMessage(70) + " " + playerLevel, 200);
                break;
            case 21:
                drawCentered(getMessage(106), 200);
                break;
            case 22:
                drawCentered(getMessage(107), 200);
                break;
            case 23:
                drawMenu(33, menuLayout, menuLayout.length);
                break;
            case 25:
                drawCentered(getMessage(141), 200);
                break;
            case 26:
            case 27:
                drawChoice(gameState == 26 ? 17 : 18, gameState == 26 ? 122 : 124);
                break;
            case 28:
                drawCentered(getMessage(126), 200);
                break;
            case 30:
                drawMenu(32, itemList, itemCount);
                if (exitRequested) {
                    if (fadeStep == 0) {
                        drawShadedRect(graphics, 0, 0, 854, 480, 0xAA000000);
                        drawCentered(currentMessage, 200);
                    } else {
                        drawYesNo(23, 6, currentMessage);
                    }
                }
                break;
        }
        paintSoftKeys();
        keyState.paintControls(g);
        // The cheat boxes: the cheats answer only in a debuggable build.
        if (debugMode) {
            keyState.paint(g);
        }
        if (repaintCount > 0 && pendingText != null) {
            setColor(0xFFFFFF);
            g.drawString(pendingText, 427, 60, 17);
        }
    }

    /** The labels of the soft keys the screen has, in their places of layout 5. */
    private static void paintSoftKeys() {
        int left = gameState == 20 || gameState == 22 || gameState == 21 || gameState == 25 || gameState == 28 ? 127 : -1;
        int right = gameState <= 6 || gameState == 12 || gameState == 17 || gameState == 25 || gameState == 28 || gameState == 30 && exitRequested ? -1
                : gameState == 20 ? 128 : 129;
        if (left >= 0 && gameState == 22) {
            // Coming from play, KeyState keeps the left soft key in the pause button's corner.
            sprites[3].drawText(graphics, getMessage(left), 814, 28, 17);
        } else if (left >= 0) {
            sprites[3].drawText(graphics, getMessage(left), tileAt(5, 0, 2) + 115, tileAt(5, 0, 3) + 20, 17);
        }
        if (right >= 0) {
            sprites[3].drawText(graphics, getMessage(right), tileAt(5, 1, 2) + 115, tileAt(5, 1, 3) + 20, 17);
        }
    }

    /** Main menu entry (string id) → its row in layout 4, as KeyState lays out its touch regions. */
    private static int menuRow(int item) {
        switch (item) {
            case 75: return 14;
            case 76: return 11;
            case 79: return 10;
            case 81: return 15;
            case 82: return 17;
            case 84: return 7;
            case 86: return 9;
            case 108: return 13;
            default: return 12;
        }
    }

    /** The first row of each list layout, as KeyState reads them. */
    private static int firstRow(int layout) {
        switch (layout) {
            case 7: return 33;
            case 8: return 1;
            case 12: return 6;
            case 20: return 12;
            case 22:
            case 24: return 5;
            case 33: return 6;
            default: return 7;
        }
    }

    /** Draws the cell of a layout row (its sheet's frame, or a box) with a text in its middle. */
    private static void drawCell(int layout, int row, String text, boolean locked) {
        int x = tileAt(layout, row, 2);
        int y = tileAt(layout, row, 3);
        int w = tileAt(layout, row, 5);
        int h = tileAt(layout, row, 6);
        if (w > 0) {
            setColor(0x3a5a8a);
            fillRect(x, y, w, h);
        } else {
            Sprite sheet = sprites[tileAt(layout, row, 1)];
            sheet.drawFrame(graphics, h, x, y, 0);
            w = sheet.getFrameWidth(h);
            h = sheet.getFrameHeight(h);
        }
        sprites[3].drawText(graphics, text, x + w / 2, y + h / 2 - 10, 17);
        if (locked) {
            drawShadedRect(graphics, x, y, x + w, y + h, 0x99000000);
        }
    }

    /** A menu of entries (string ids, sign bit = locked) at the rows KeyState touches. */
    private static void drawMenu(int layout, int[] items, int count) {
        for (int i = 0; i < count; i++) {
            String text = layout == 7 ? getMessage(70) + " " + (items[i] & 0xFF) : getMessage(items[i]);
            drawCell(layout, layout == 4 ? menuRow(items[i]) : firstRow(layout) + i, text, items[i] < 0);
        }
    }

    /** A question over the screen, with yes at row and no at the next answer row of layout. */
    private static void drawYesNo(int layout, int row, String question) {
        drawShadedRect(graphics, 0, 0, 854, 480, 0xAA000000);
        drawCentered(question, 160);
        drawCell(layout, row, getMessage(104), false);
        drawCell(layout, layout == 11 ? row + 2 : row + 1, getMessage(105), false);
    }

    /** Two choices side by side, rows 4 and 6 of layout, labelled text and text + 1. */
    private static void drawChoice(int layout, int text) {
        drawCell(layout, 4, getMessage(text), false);
        drawCell(layout, 6, getMessage(text + 1), false);
    }

    private static void drawCentered(String text, int y) {
        sprites[3].drawText(graphics, text, 427, y, 17);
    }

    /** The world: tile layers, the objects in depth order, dialogs and the HUD. */
    static void paintWorld(Graphics g) {
        int x = camX;
        int y = camY;
        if (shakeTime > 0) {
            shakeTime -= frameDelta;
            moveCamera(x + getRandom(-shakeX, shakeX), y + getRandom(-shakeY, shakeY));
        }
        Sprite2.drawLayer(g, 0);
        // The draw list: the objects a track made part of the scenery (flag 0x100), drawn as
        // units, back to front; the foreground rects of this paint start empty.
        Actor.resetEntryCount();
        Actor.clearSortBuffer();
        for (int i = 0; i < objectCount; i++) {
            if ((objectList[i].flags & 0x100) != 0) {
                Actor.pushShort(i);
            }
        }
        Actor.sortBySortKey();
        Actor[] order = java.util.Arrays.copyOf(objectList, objectCount);
        java.util.Arrays.sort(order, (a, b) -> Actor.isInFrontOf(a, b) ? 1 : Actor.isInFrontOf(b, a) ? -1 : 0);
        // Two passes: what has ability 1024 is drawn in the second, over all of the first. A
        // hidden object (flag 16), which waits for a wave or a trigger to show it, is not drawn.
        for (int pass = 0; pass < 2; pass++) {
            isReady = pass == 1;
            Actor.refreshDirtyEntities();
            Actor.drawUnits(Integer.MIN_VALUE, Integer.MAX_VALUE, 0, false);
            for (int i = 0; i < order.length; i++) {
                if ((order[i].flags & 0x110) == 0 && order[i].hasAbility(1024) == isReady) {
                    order[i].paint(g);
                }
            }
        }
        // The wave of the object that has the focus.
        Actor.drawAll(g);
        if (fullTint > 0) {
            g.fillArgb(0, 0, 854, 480, Math.min(255, fullTint * 16) << 24);
            fullTint = 0;
        }
        if (cutscene) {
            drawShadedRect(g, sceneRect[0], sceneRect[1], sceneRect[0] + sceneRect[2], sceneRect[1] + sceneRect[3],
                    Math.min(sceneRect[5], sceneRect[4] + sceneFrames++) << 24 | ColorPalette.palette[sceneRect[6]]);
        }
        if (choiceShown) {
            drawAnswer(choiceX - 60, getEffectValue(6));
            drawAnswer(choiceX + 60, getEffectValue(7));
        }
        if (fadeAlpha > 0) {
            drawShadedRect(g, 0, 0, 854, 480, fadeAlpha << 24 | fadeColor);
        }
        if (dialog2 != null) {
            dialog2.draw();
        }
        if (renderer != null) {
            renderer.drawChoices(g);
        }
        // The countdown bar, while a timed object's countdown runs, and the clock with a timer.
        if (hudVisible && Actor.healthMax > 0 && Actor.cooldownTimer > 0) {
            Actor.drawHealthBar();
        }
        if (hudVisible && player != null && Actor.isTimerRunning()) {
            player.clock.draw();
        }
        paintDebug(g);
        // The exit's transition: the screen darkens to black and comes back.
        if (transitionMode != 0) {
            drawShadedRect(g, 0, 0, 854, 480, transitionAlpha << 24);
        }
        // The shake moved only this paint.
        moveCamera(x, y);
    }

    /** The overlays the cheats switch on that the objects do not draw: physics, ways, FPS and heap. */
    static void paintDebug(Graphics g) {
        for (int i = 0; i < objectCount; i++) {
            Actor a = objectList[i];
            if (showPhysics) {
                g.setColor(0xFFFF00);
                g.drawLine(toScreenX(a.posX), toScreenY(a.posY), toScreenX(a.posX + a.velX * 4), toScreenY(a.posY + a.velY * 4));
            }
        }
        if (showWays) {
            g.setColor(0x00FFFF);
            for (int i = 0; i < Actor.wayPoints.length && Actor.wayPoints[i] != null; i++) {
                GridNode node = Actor.wayPoints[i];
                g.drawRect(toScreenX(node.fixedX) - 3, toScreenY(node.fixedY) - 3, 6, 6);
                if (node.parent != null) {
                    g.drawLine(toScreenX(node.fixedX), toScreenY(node.fixedY), toScreenX(node.parent.fixedX), toScreenY(node.parent.fixedY));
                }
            }
        }
        if (showFps) {
            Runtime rt = Runtime.getRuntime();
            g.setColor(0xFFFFFF);
            g.drawString("FPS " + 1000 / frameDelta + "  HEAP " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB", 4, 454, 0);
        }
    }

    // --- Sound ---
    public static boolean musicEnabled = true;
    public static int[] trackIds = new int[0];
    static android.media.AudioTrack music;
    private static int musicId = -1;
    private static int musicLoops = -1;
    /** Each effect's track, loaded on its first play and played again from its start. */
    static final android.media.AudioTrack[] effects = new android.media.AudioTrack[64];

    /** Plays the bundled sounds/<id>.wav once, when sound is on. */
    public static void playSoundEffect(int id) {
        if (keyFlags[0]) {
            if (effects[id] == null) {
                effects[id] = loadWav("sounds/" + id + ".wav");
            } else {
                effects[id].stop();
                effects[id].reloadStaticData();
            }
            if (effects[id] != null) {
                effects[id].play();
            }
        }
    }

    public static void playSound(int id) {
        playSoundEffect(id);
    }

    /** Plays sounds/music<id>.wav in a loop (setMusicLoop's count), when music is on. */
    public static void playMusic(int id) {
        stopMusic();
        musicId = id;
        if (keyFlags[1] && musicEnabled) {
            music = loadWav("sounds/music" + id + ".wav");
            if (music != null) {
                music.setLoopPoints(0, music.getBufferSizeInFrames(), musicLoops);
                music.play();
            }
        }
    }

    public static void stopMusic() {
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
    }

    public static void setMusicLoop(int loops) {
        musicLoops = loops;
    }

    /** 0 silences the music, anything else gives it its full volume. */
    public static void setVolumeLevel(int level) {
        if (level == 0) {
            stopMusic();
        } else if (music == null && musicId >= 0 && gameState == 17) {
            playMusic(musicId);
        }
    }

    /** A static AudioTrack over a bundled 8-bit mono PCM WAV file, or null when there is none. */
    private static android.media.AudioTrack loadWav(String name) {
        java.io.InputStream in = GloftGRFS.openResource(GameScreen.class, name);
        if (in == null) {
            return null;
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                out.write(buf, 0, n);
            }
            in.close();
            byte[] wav = out.toByteArray();
            int rate = wav[24] & 255 | (wav[25] & 255) << 8 | (wav[26] & 255) << 16;
            android.media.AudioTrack track = new android.media.AudioTrack(android.media.AudioManager.STREAM_MUSIC, rate,
                    android.media.AudioFormat.CHANNEL_OUT_MONO, android.media.AudioFormat.ENCODING_PCM_8BIT,
                    wav.length - 44, android.media.AudioTrack.MODE_STATIC);
            track.write(wav, 44, wav.length - 44);
            return track;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    // --- Saving ---
    public static final int LEVEL_COUNT = 3;
    public static int unlockedLevel;
    public static int bonusCount;
    public static int bonusTotal;
    public static int[] counterArray = new int[5];

    private static android.content.SharedPreferences prefs() {
        return display.view.getContext().getSharedPreferences("save", 0);
    }

    public static boolean isSaveAvailable() {
        return display.view != null && prefs().contains("level");
    }

    /** Keeps the level reached, the counters and the settings in the app's storage. */
    public static void saveState() {
        saveProgress();
    }

    static void saveProgress() {
        android.content.SharedPreferences.Editor e = prefs().edit();
        e.putInt("level", playerLevel).putInt("unlocked", unlockedLevel).putInt("episode", episodeId).putInt("bonus", bonusCount);
        for (int i = 0; i < counterArray.length; i++) {
            e.putInt("counter" + i, counterArray[i]);
        }
        e.apply();
    }

    /** Reads the kept progress; gives the level to continue from. */
    static int loadProgress() {
        android.content.SharedPreferences p = prefs();
        unlockedLevel = p.getInt("unlocked", 0);
        episodeId = p.getInt("episode", 0);
        bonusCount = p.getInt("bonus", 0);
        for (int i = 0; i < counterArray.length; i++) {
            counterArray[i] = p.getInt("counter" + i, 0);
        }
        return Math.max(1, p.getInt("level", 1));
    }

    static void saveSettings() {
        prefs().edit().putBoolean("sound", keyFlags[0]).putBoolean("music", keyFlags[1]).apply();
    }

    static void loadSettings() {
        keyFlags[0] = prefs().getBoolean("sound", true);
        keyFlags[1] = prefs().getBoolean("music", true);
        musicEnabled = keyFlags[1];
    }

    public static void incrementCounter(int i) {
        counterArray[i]++;
    }

    /** The items the tracks have given, a bit each: setting 4 of group 2. */
    public static boolean isItemOwned(int mask) {
        return (settings[2][4] & mask) != 0;
    }

    // --- Cheats and debug ---
    public static boolean debugMode;
    public static String pendingText;
    public static int repaintCount;
    public static boolean godMode;
    public static boolean fastMove;
    public static boolean showPhysics;
    public static boolean showWays;
    public static boolean showFps;

    /**
     * Acts on a cheat from the cheat menu: 4 god mode, 8 win, 9 lose, 0 fast move, 1 rects (the
     * objects draw their rects and shot paths while showRects), 2 physics, 3 ways, 5 FPS, 7 unlock
     * levels.
     */
    public static void applyCheat(int id) {
        switch (id) {
            case 0: fastMove = !fastMove; break;
            case 1: showRects = !showRects; break;
            case 2: showPhysics = !showPhysics; break;
            case 3: showWays = !showWays; break;
            case 4: godMode = !godMode; break;
            case 5: showFps = !showFps; break;
            case 7: unlockedLevel = LEVEL_COUNT - 1; saveProgress(); break;
            case 8: if (gameState == 17) resetLevel(); break;
            case 9: if (gameState == 17) setGameState(22); break;
        }
    }

    // --- Scenes, dialogs and effects ---
    public static TrackPlayer renderer;
    public static MenuNavigator dialog2;
    public static MenuNavigator nextLevelFade;
    public static Object active;
    public static Object hud;
    public static Object current;
    public static Object focusInfo;
    public static KeyState inputState;
    public static byte[][][] mapLayers = new byte[0][][];
    public static int flags;
    public static boolean actionPromptVisible;
    public static boolean mountPromptVisible;
    public static boolean aiEnabled = true;
    public static boolean alertRequested;
    public static boolean bossAlert;
    public static boolean bossWaveDelay;
    public static boolean choiceShown;
    public static boolean cutscene;
    public static boolean cutsceneOn;
    public static boolean dataReady;
    public static boolean firstIntro = true;
    public static boolean forceEffect;
    public static boolean introPending;
    /** A track's focus on an anchor is on (command 10 to 23); updateMusic flags who is in it. */
    public static boolean isActive2;
    public static boolean isReady;
    public static boolean isReady2;
    public static boolean runFlag;
    public static boolean skipIntro;
    public static boolean tutorialPause;
    public static boolean mirrorY;
    public static int bonusTimer;
    public static int effectParams;
    public static int pendingSlot;
    public static int pulseMask;
    public static int sceneRequest;
    public static String debugText;
    public static int[] cacheBuffer = new int[854 * 8];
    public static int[] barPixels = new int[854 * 8];
    public static int barMaskX;
    public static int barMaskWidth = 100;
    public static int barMaskHeight = 8;
    public static int fillX;
    public static int fillWidth = 100;
    public static int fillHeight = 8;
    public static int fillOffset;
    private static int historyColor;
    /** The strength of the full-screen tint that the next paint draws (addFullSprite). */
    private static int fullTint;
    /** The scene of startScene: x, y, w, h, opacity from, to, colour; and its frames so far. */
    private static int[] sceneRect = new int[7];
    private static int sceneFrames;
    /** The trigger's choice (updateWin): where, what it waits less each frame, what is left. */
    private static int choiceX;
    private static int choiceY;
    private static int choiceStep;
    private static int choiceTime;
    /** Frames a choice waits for an answer: 10 s. */
    private static final int CHOICE_TIME = 160;
    private static int[] effectValues = new int[16];
    private static int shakeX;
    private static int shakeY;
    private static int shakeTime;
    private static int screenFlags;

    /** The pass of the two-pass drawing: objects with ability 1024 are drawn when it is true. */
    public static boolean isReady() {
        return isReady;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void pauseGame() {
        setGameState(30);
    }

    /** Shows message id in a dialog box. */
    public static void showMessage(int id) {
        dialog2 = new MenuNavigator();
        dialog2.startAt(null, sprites[3], false, id, 0, 0);
    }

    /** Pushes the screen code for an actor (30 is the pause menu). */
    public static void pushScreen(Actor actor, int screen) {
        activeScreen = actor;
        setGameState(screen);
    }

    public static void setStage(int n) {
        episodeId = n;
    }

    public static void triggerEffect(int id) {
        flashActive = id != 0;
    }

    /** Shakes the screen: x and y pixels either way, for ms. */
    public static void applyEffect(int x, int y, int ms) {
        shakeX = x;
        shakeY = y;
        shakeTime = ms;
    }

    /** The two halves of effectParams become effect values 6 and 7, a choice's answers. */
    public static void applyEffectParams() {
        effectValues[6] = effectParams >>> 16;
        effectValues[7] = effectParams & 0xFFFF;
    }

    /** The text of the effect value i: a choice's answers are 6 and 7. */
    public static String getEffectValue(int i) {
        return getMessage(effectValues[i]);
    }

    /** The bytes of operands that a track command of op 100 to 114 carries, as TrackPlayer reads them. */
    public static int getCommandArgSize(int op) {
        return new int[] {6, 4, 9, 2, 4, 4, 4, 0, 4, 2, 4, 6, 4, 0, 2}[op - 100];
    }

    /** Makes the next paint draw everything again. */
    public static void flush() {
        needRedraw = true;
        isReady2 = true;
    }

    /** The level is played with the alternative controls. */
    public static boolean isAltMode() {
        return player != null && player.usesAlternateControls();
    }

    public static void setFlag(int bit) {
        screenFlags |= 1 << bit;
    }

    public static void clearFlag(int bit) {
        screenFlags &= ~(1 << bit);
    }

    /** The colour that the next boxes are filled with, ARGB. */
    public static void pushHistory(int argb) {
        historyColor = argb;
    }

    /**
     * A scene over the world until endScene: rect x, y, w × h tinted in the colour id of
     * ColorPalette, its opacity rising from a to b, one a frame; the HUD is hidden meanwhile.
     */
    public static void startScene(int id, int a, int b, int x, int y, int w, int h) {
        cutscene = true;
        hudVisible = false;
        sceneRect = new int[] {x, y, w, h, a, b, id};
        sceneFrames = 0;
    }

    public static void endScene() {
        cutscene = false;
        hudVisible = true;
    }

    public static void enterCinematic() {
        cutsceneOn = true;
        lockInput();
    }

    public static void exitCinematic() {
        cutsceneOn = false;
        unlockInput();
    }

    public static void hideHud() {
        hudVisible = false;
    }

    /** The level restarts from its last checkpoint, or from its beginning. */
    public static void restartLevel() {
        loadLevel(playerLevel);
        gameState = 17;
        // As from the level's intro (screen 20): its first frame runs before it is painted.
        updatePlay();
    }


    /**
     * A sequence's choice: 1 the first answer (left), 2 the second (right), 0 none given in time,
     * -1 still waiting.
     */
    public static int updateSequence() {
        if (isKeyPressed(4112)) {
            choiceShown = false;
            return 1;
        }
        if (isKeyPressed(8256)) {
            choiceShown = false;
            return 2;
        }
        choiceTime -= choiceStep;
        if (choiceTime <= 0) {
            choiceShown = false;
            return 0;
        }
        return -1;
    }

    /**
     * Shows the two answers of a choice (effect values 6 and 7) left and right of (x, y); they
     * wait CHOICE_TIME, less step a frame.
     */
    public static void updateWin(int x, int y, int step) {
        choiceShown = true;
        choiceX = x;
        choiceY = y;
        choiceStep = step;
        choiceTime = CHOICE_TIME;
    }

    /** An answer of a choice on a translucent backing, centred at x, choiceY. */
    private static void drawAnswer(int x, String text) {
        pushHistory(0x7f000000);
        fillRect(graphics, x - 55, choiceY - 20, 110, 40);
        sprites[3].drawText(graphics, text, x, choiceY, 3);
    }

    public static void onSpawnerDone() {
        bossWaveDelay = false;
    }

    public static void resetStats(Object info) {
        focusPos = null;
    }

    /** The player's low 16 flags back to clear, but its facing (1 and 2 mirror it) and its phase (1024). */
    public static void resetPlayerFlags() {
        if (player != null) {
            player.clearFlags(0xFFFF & ~(1 | 2 | 1024));
        }
    }

    /** Takes off the player the flags a track's commands toggle: 16, 32, 64, 256, 512 and 2048. */
    public static void clearPlayerFlags() {
        if (player != null) {
            player.clearFlags(16 | 32 | 64 | 256 | 512 | 2048);
        }
    }


    public static void clearSelection() {
        selected = null;
    }

    public static void resetAll() {
        clearKeys();
        camOffsetX = -427;
        camOffsetY = -240;
    }

    /** Values that tracks set, by group and key. */
    public static int[][] settings = new int[3][5];

    public static void setSetting(int group, int key, int value) {
        settings[group][key] = value;
    }

    public static int getCurrentLevel() {
        return playerLevel;
    }

    /** A coin toss: its callers pick one of two directions, animations or sounds by it. */
    public static boolean isGameOver() {
        return random.nextBoolean();
    }

    public static boolean isPlayerActive() {
        return player != null && !player.isBusy();
    }

    /** The player rides (20): what carries it, its target, pushes the units it runs into away. */
    public static boolean isTurnActive() {
        return player != null && player.isMoving();
    }

    /** The focus of a track (command 10) is on: only what has flag 1024 lives in it. */
    public static boolean isAltPhase() {
        return isActive2;
    }

    public static boolean isAlternateMode() {
        return player != null && player.usesAlternateControls();
    }

    public static boolean isBusy() {
        return renderer != null || dialog2 != null;
    }

    public static int indexOfCode(int code) {
        for (int i = 0; i < codeTable.length; i++) {
            if (codeTable[i] == code) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isNearby(Actor actor, int[] rect) {
        return rectsIntersect(actor.bounds, rect);
    }


    /** True when the player stands within a tile, plus margin px, of the node. */
    public static boolean overlaps(GridNode node, int margin) {
        return node != null && player != null && Math.abs(player.posX - node.fixedX) <= 40 + margin << 8
                && Math.abs(player.posY - node.fixedY) <= 40 + margin << 8;
    }

    /** Whether rect overlaps the world rect: an object that has left the world is not clear (isClear). */
    public static boolean overlapsBlocked(int[] rect, int[] world) {
        return rectsIntersect(rect, world);
    }

    /** Interpolates the quadratic curve through (x0,y0), (x1,y1), (x2,y2) at t/16 into projectedX/Y. */
    public static void computeProjection(int x0, int y0, int x1, int y1, int x2, int y2, int t) {
        int u = 16 - t;
        projectedX = (u * u * x0 + 2 * u * t * x1 + t * t * x2) / 256;
        projectedY = (u * u * y0 + 2 * u * t * y1 + t * t * y2) / 256;
    }

    public static int toScaleX(int x) {
        return x * boardSize / 16;
    }

    public static int toScaleY(int y) {
        return y * boardSize / 16;
    }

    /** A full-screen tint of the given strength (0 none), drawn over the world by the next paint. */
    public static void addFullSprite(int level) {
        fullTint = level;
    }

    /**
     * Draws an actor in place of its own draw while it flashes: its frame on show, and the ARGB
     * colour over it. The pixel buffer, strip and level of the platform's filter are not needed.
     */
    public static void drawFilteredObject(Graphics g, Actor actor, int[] pixels, int argb, int x, int w, int h, int level) {
        Sprite2 anim = actor.animation;
        anim.getSprite().drawAnimFrame(g, anim.getAnim(), anim.getFrameIndex(), actor.screenX, actor.screenY, anim.flags);
        anim.getSprite().transform(scratch, anim.getAnim(), anim.getFrameIndex(), actor.screenX, actor.screenY, anim.flags);
        g.fillArgb(scratch[0], scratch[1], scratch[2] - scratch[0], scratch[3] - scratch[1], argb);
    }


    public static void drawFrame(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
    }

    /** A box in the history colour, for a label's backing. */
    public static void drawTiles(Graphics g, int x, int y, int w, int h) {
        g.fillArgb(x, y, w, h, historyColor);
    }

    public static void setSpriteAlpha(Sprite sprite, int mode, int alpha) {
        sprite.alpha = Math.max(0, Math.min(255, alpha));
    }

    public static void updateAnimations(int layout) {
        needRedraw = true;
    }

    // --- Frame timing ---
    public static int frameCount;
    /** The ms that the objects' animations advance by in a frame. */
    public static int gameSpeedMult = TimeoutConstants.frameDelay;
    public static int speedDivisor = 1;
    public static int scaleDivisor = 1;
    public static boolean initialized;
    public static boolean fileOpened;
    private static int frameWait;

    /** Takes the keys pressed so far: no one else sees them pressed. */
    public static void nextFrame() {
        lastFrame = 0;
        keysNext = 0;
    }

    /** Holds the game for ms before the next frame's updates. */
    public static void setFrameWait(int ms) {
        frameWait = ms;
    }

    /** The keys of mask count as taken for this frame. */
    public static void setTick(int mask) {
        lastFrame &= ~mask;
    }

    public static boolean hasCanvas() {
        return display != null && display.current != null;
    }

    /** Called by KeyState on each layout rebuild: no key stays held from the old layout. */
    public static void clearBuffers() {
        heldKeys = 0;
    }

    /** The direction keys that move the player; a locked input holds them back, no other key. */
    public static boolean isDirectionHeld(int mask) {
        return !inputLocked && isKeyHeld(mask);
    }

    /** Held, and not pressed this frame: a touch kept down on the button. */
    public static boolean onPointerPressed(int mask) {
        return isKeyHeld(mask) && !isKeyPressed(mask);
    }

    public static boolean isCommandHeld(int mask) {
        return isKeyHeld(mask);
    }

    public static boolean isCommandNext(int mask) {
        return isKeyPressed(mask);
    }

    /** Pushes the player back: dx, dy in px; with lock, input is held until the push ends. */
    public static void setMoveDelay(int dx, int dy, boolean lock) {
        if (player != null) {
            player.velX = dx << 8;
            player.velY = dy << 8;
        }
        inputLocked = lock;
    }

    // --- UI layout table ---
    /** Fields a layout row holds. */
    private static final int LAYOUT_FIELDS = 17;
    /** [layout][row][field], from layout.txt. Rows the file leaves out are null. */
    private static final short[][][] layoutTable = loadLayout();

    /**
     * Reads layout.txt: one row a line, "layout row f0 f1 …", numbers separated by spaces, and
     * trailing zero fields may be left out. Fields: 1 the sprite sheet (index into sprites) of a
     * cell that is drawn, a frame, an animation or a text; 2 x and 3 y, in screen pixels; 4 the
     * draw flags of a frame or the anchor of a text; 5 the width of a box or a text, which wraps
     * to it; 6 the frame of a frame cell, the animation of an animation cell or the height of a
     * box; 15 and 16 the width and height added to a frame's size for its touch region. Fields 0
     * and 7 to 14 are not read.
     */
    private static short[][][] loadLayout() {
        short[][][] table = new short[0][][];
        for (String line : readLines("layout.txt")) {
            StringTokenizer numbers = new StringTokenizer(line);
            int layout = Integer.parseInt(numbers.nextToken());
            int row = Integer.parseInt(numbers.nextToken());
            if (layout >= table.length) {
                table = Arrays.copyOf(table, layout + 1);
            }
            if (table[layout] == null) {
                table[layout] = new short[row + 1][];
            } else if (row >= table[layout].length) {
                table[layout] = Arrays.copyOf(table[layout], row + 1);
            }
            short[] fields = new short[LAYOUT_FIELDS];
            for (int field = 0; numbers.hasMoreTokens(); field++) {
                fields[field] = Short.parseShort(numbers.nextToken());
            }
            table[layout][row] = fields;
        }
        return table;
    }

    /** The lines of a data file bundled with the game. */
    private static String[] readLines(String name) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                GloftGRFS.openResource(GameScreen.class, name), StandardCharsets.UTF_8))) {
            return in.lines().toArray(String[]::new);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static short tileAt(int layout, int row, int field) {
        return layoutTable[layout][row][field];
    }

    /** Draws the cell's frame at its place, moved by dx and dy. */
    public static void drawObjectCell(int layout, int row, int dx, int dy) {
        drawTileCell(layout, row, dx, dy, -1, -1);
    }

    /**
     * Draws the cell's frame at its place, moved by dx and dy. A frame or flags of 0 or more
     * replaces the cell's own; -1 keeps it.
     */
    public static void drawTileCell(int layout, int row, int dx, int dy, int frame, int flags) {
        short[] cell = layoutTable[layout][row];
        sprites[cell[1]].drawFrame(graphics, frame < 0 ? cell[6] : frame, cell[2] + dx, cell[3] + dy,
            flags < 0 ? cell[4] : flags);
    }

    /**
     * Draws lineCount lines of text, from line firstLine on, wrapped to the cell's width in the
     * cell's font, at its place moved by dx and dy.
     */
    public static void drawSprite(String text, int layout, int row, int dx, int dy, int firstLine, int lineCount) {
        short[] cell = layoutTable[layout][row];
        Sprite font = sprites[cell[1]];
        font.drawWrappedText(graphics, text, font.wrapText(text, cell[5], 0), cell[2] + dx, cell[3] + dy,
            firstLine, lineCount, cell[4]);
    }

    /** A new animation of the cell, at its place, playing its animation without end. */
    public static Sprite2 getImageAt(int layout, int row) {
        return getImageOrCreate(layout, row, true);
    }

    /** A new animation of the cell, at its place, playing its animation once unless loop is set. */
    public static Sprite2 getImageOrCreate(int layout, int row, boolean loop) {
        short[] cell = layoutTable[layout][row];
        Sprite2 image = new Sprite2(sprites[cell[1]], cell[2], cell[3]);
        image.setAnim(cell[6], loop ? -1 : 1);
        return image;
    }

    // --- Strings ---
    /** The game's texts by id: line id of strings.txt, the first line being id 0. */
    public static final String[] stringTable = loadStrings();

    /** A "\n" in strings.txt stands for a line break. */
    private static String[] loadStrings() {
        String[] lines = readLines("strings.txt");
        for (int id = 0; id < lines.length; id++) {
            lines[id] = lines[id].replace("\\n", "\n");
        }
        return lines;
    }

    public static String getMessage(int id) {
        return stringTable[id];
    }
}
