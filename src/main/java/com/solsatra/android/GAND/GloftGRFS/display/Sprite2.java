package com.solsatra.android.GAND.GloftGRFS.display;

import javax.microedition.lcdui.Graphics;

/**
 * An animation playing one Sprite at a position: setAnim starts an animation with a loop count,
 * advance moves it on by the elapsed ms and draw shows its current frame on GameScreen.graphics.
 * <p>
 * The static part holds the level's tile layers (40-px tiles), which the level hands over with
 * setLayer and scrolls with setScroll.
 */
public class Sprite2 {
    /** Flip flags of the draws: bit 0 mirrors X, bit 1 mirrors Y. */
    public int flags;
    /** Where the frame's origin is drawn, in screen pixels. */
    public int posX;
    public int posY;

    private Sprite sprite;
    private int anim = -1;
    private int frame;
    /** The ms the current frame has been on show; a track resets it so an animation keeps its step. */
    public int delay;
    /** Plays left, the current one included: -1 for ever, 0 once finished. */
    private int loops;
    /** The palette the draws use; -1 leaves the sheet's own. */
    private int palette = -1;
    /** Percent the draws are scaled to; -1, 0 and 100 draw at full size. */
    private int scale = -1;

    public Sprite2(Sprite sprite, int x, int y) {
        this.sprite = sprite;
        posX = x;
        posY = y;
    }

    public Sprite getSprite() {
        return sprite;
    }

    /** Plays another sheet; nothing is shown until the next setAnim. */
    public void setSprite(Sprite sprite) {
        this.sprite = sprite;
        anim = -1;
    }

    /**
     * Plays animation anim loops times (-1: for ever) from its first frame. When anim is the one
     * still playing, only the loop count changes; a finished one plays again. anim -1 plays nothing.
     */
    public void setAnim(int anim, int loops) {
        if (anim != this.anim || this.loops == 0) {
            this.anim = anim;
            frame = 0;
            delay = 0;
        }
        this.loops = loops;
    }

    public int getAnim() {
        return anim;
    }

    /** The position in the animation of the frame on show, from 0. */
    public int getFrameIndex() {
        return frame;
    }

    /** Shows the frame at this position in the animation, from 0, from its start. */
    public void setFrame(int frame) {
        this.frame = frame;
        delay = 0;
    }

    /** The number of frames of the animation playing. */
    public int getFrameCount() {
        return sprite.getFrameCount(anim);
    }

    /** The id of the sheet's frame on show. */
    public int getFrame() {
        return sprite.getAnimFrame(anim, frame);
    }

    /** True once the last play has ended; the last frame stays on show. Never for -1 loops. */
    public boolean isFinished() {
        return loops == 0;
    }

    /** Plays left, the current one included: 0 once finished, and 0 while looping for ever. */
    public int remaining() {
        return loops > 0 ? loops : 0;
    }

    /** Moves the animation on by ms. */
    public void advance(int ms) {
        if (anim < 0 || loops == 0) {
            return;
        }
        delay += ms;
        while (delay >= sprite.getFrameTime(anim, frame)) {
            delay -= sprite.getFrameTime(anim, frame);
            if (frame + 1 < sprite.getFrameCount(anim)) {
                frame++;
            } else if (loops == 1) {
                loops = 0;
                delay = 0;
                return;
            } else {
                if (loops > 0) {
                    loops--;
                }
                frame = 0;
            }
        }
    }

    /** Draws the frame on show at posX, posY on GameScreen.graphics. */
    public void draw() {
        if (anim >= 0) {
            sprite.drawAnimFrame(GameScreen.graphics, anim, frame, posX, posY, flags,
                    palette >= 0 ? palette : sprite.palette, scale > 0 ? scale : 100);
        }
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /** Scales the draws to percent about the position; -1 (or 0, 100) draws at full size. */
    public void setScale(int percent) {
        scale = percent;
    }

    /** The palette slot the draws use; -1 leaves the sheet's own. */
    public void setSpriteSlot(int palette) {
        this.palette = palette;
    }

    /** The clock's dial lit (its sheet's palette 1) or not (palette 0). */
    public void setLit(boolean lit) {
        setSpriteSlot(lit ? 1 : 0);
    }

    // --- Tile layers ---

    /** Per layer: [row][column] tile ids, negative for no tile; null until handed over. */
    private static short[][][] layerTiles = new short[5][][];
    /** Per layer: the sheet whose frame t draws tile t. */
    private static Sprite[] layerSheets = new Sprite[5];
    private static int[] scrollX = new int[5];
    private static int[] scrollY = new int[5];
    /**
     * Flags a layer for a redraw of all of it, as a focus starts or ends. drawLayer draws every
     * layer whole on each paint, so there is nothing more to ask for.
     */
    public static void setFlag(int layer) {
    }

    /** Drops a layer's pending redraw: with whole-layer paints there is none to drop. */
    public static void stopLayer(int layer) {
    }

    /**
     * Hands over a tile layer (0 to 4): its grid, [row][column] tile ids (negative: no tile),
     * and the sheet whose frame t draws tile t.
     */
    public static void setLayer(int layer, short[][] tiles, Sprite sheet) {
        layerTiles[layer] = tiles;
        layerSheets[layer] = sheet;
    }

    /** Scrolls a layer: x, y is the layer's pixel at the screen's top-left corner. */
    public static void setScroll(int layer, int x, int y) {
        scrollX[layer] = x;
        scrollY[layer] = y;
    }

    public static int tileColumns(int layer) {
        return layerTiles[layer][0].length;
    }

    public static int tileRows(int layer) {
        return layerTiles[layer].length;
    }

    /** The layer's horizontal scroll in pixels. */
    public static int tileOffsetX(int layer) {
        return scrollX[layer];
    }

    public static int tileOffsetY(int layer) {
        return scrollY[layer];
    }

    /**
     * Draws the tile at col, row of a layer with its top-left at x, top. Cells outside the grid,
     * and layers not handed over, draw nothing.
     */
    public static void drawTile(Graphics g, int layer, int col, int row, int x, int top) {
        short[][] tiles = layerTiles[layer];
        if (tiles != null && row >= 0 && row < tiles.length && col >= 0 && col < tiles[row].length
                && tiles[row][col] >= 0) {
            layerSheets[layer].drawFrame(g, tiles[row][col], x, top, 0);
        }
    }

    /** Draws the tiles of a layer that show on the 854x480 screen at its scroll. */
    public static void drawLayer(Graphics g, int layer) {
        for (int row = scrollY[layer] / 40; row <= (scrollY[layer] + 480) / 40; row++) {
            for (int col = scrollX[layer] / 40; col <= (scrollX[layer] + 854) / 40; col++) {
                drawTile(g, layer, col, row, col * 40 - scrollX[layer], row * 40 - scrollY[layer]);
            }
        }
    }
}
