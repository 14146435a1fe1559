package com.solsatra.android.GAND.GloftGRFS.display;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One sprite sheet: modules (blocks of the sheet's image), frames made of modules, animations
 * made of frames, palettes and the sheet's font. A sheet is read from a text file, one record a
 * line, numbers separated by spaces; lines starting with '#' are comments:
 * <pre>
 * c RRGGBB ...           palette colours in hex, palette 0 first
 * m id width height      module: the top-left width x height block of the sheet's image
 * f id module x y        frame id shows module with its top-left at x, y from the frame's origin
 * r id x y width height  frame id has a rectangle, x, y from the frame's origin
 * a id frame ms x y      animation id shows frame for ms (more than 0), moved by x, y;
 *                        one line a frame, in order
 * t height spacing       font: the height of a line of text and the gap between lines
 * </pre>
 * Frame and animation ids need not follow each other: a file lists only the ids the code uses.
 * The image of each palette is a flat block of its colour, as big as the largest module. Flip
 * flags: bit 0 mirrors X and bit 1 mirrors Y, about the frame's origin.
 * <p>
 * Text is drawn through Graphics in the palette's colour. In a text, '\' and a digit switch to
 * that palette for what follows; they take no room.
 */
public class Sprite {
    /**
     * Bit 0x4000 is set while actors draw the sheet plainly and cleared around their highlighted
     * draws (Actor.setInvisible); the frames are drawn either way.
     */
    public int drawFlags;
    /** The palette draws use; one the sheet has not got (-1 among them) draws with palette 0. */
    int palette;

    /** The widest line of the last measureText. */
    private static int textWidth;

    private int[] colors;
    private Image[] images;
    private int[] moduleWidth;
    private int[] moduleHeight;
    /** Per frame: module, x, y of each of its modules. */
    private int[][] frameModules;
    /** Per frame: x, y, width, height of each of its rectangles. */
    private int[][] frameRects;
    /** Per animation: frame, ms, x, y of each of its frames. */
    private int[][] animFrames;
    private int lineHeight;
    private int lineSpacing;

    private Sprite() {
    }

    /** Reads the sheet in the named file (e.g. "sprites2/46.txt"); null when there is none. */
    public static Sprite load(String name) {
        InputStream in = GloftGRFS.openResource(Sprite.class, name);
        if (in == null) {
            return null;
        }
        ArrayList<String[]> records = new ArrayList<String[]>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (line.length() > 0 && line.charAt(0) != '#') {
                    records.add(line.split("\\s+"));
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
        Sprite sheet = new Sprite();
        sheet.moduleWidth = new int[countIds(records, "m")];
        sheet.moduleHeight = new int[sheet.moduleWidth.length];
        sheet.frameModules = new int[Math.max(countIds(records, "f"), countIds(records, "r"))][0];
        sheet.frameRects = new int[sheet.frameModules.length][0];
        sheet.animFrames = new int[countIds(records, "a")][0];
        int width = 1;
        int height = 1;
        for (String[] r : records) {
            switch (r[0]) {
                case "c":
                    sheet.colors = new int[r.length - 1];
                    for (int i = 1; i < r.length; i++) {
                        sheet.colors[i - 1] = Integer.parseInt(r[i], 16);
                    }
                    break;
                case "m":
                    int module = Integer.parseInt(r[1]);
                    sheet.moduleWidth[module] = Integer.parseInt(r[2]);
                    sheet.moduleHeight[module] = Integer.parseInt(r[3]);
                    width = Math.max(width, sheet.moduleWidth[module]);
                    height = Math.max(height, sheet.moduleHeight[module]);
                    break;
                case "f":
                    append(sheet.frameModules, r, 3);
                    break;
                case "r":
                    append(sheet.frameRects, r, 4);
                    break;
                case "a":
                    append(sheet.animFrames, r, 4);
                    break;
                case "t":
                    sheet.lineHeight = Integer.parseInt(r[1]);
                    sheet.lineSpacing = Integer.parseInt(r[2]);
                    break;
            }
        }
        sheet.images = new Image[sheet.colors.length];
        for (int i = 0; i < sheet.images.length; i++) {
            sheet.images[i] = Image.filled(width, height, sheet.colors[i]);
        }
        return sheet;
    }

    /** One more than the largest id of the records with this tag. */
    private static int countIds(ArrayList<String[]> records, String tag) {
        int count = 0;
        for (String[] r : records) {
            if (r[0].equals(tag)) {
                count = Math.max(count, Integer.parseInt(r[1]) + 1);
            }
        }
        return count;
    }

    /** Adds the n numbers after a record's id to the list of that id. */
    private static void append(int[][] lists, String[] r, int n) {
        int id = Integer.parseInt(r[1]);
        int[] list = Arrays.copyOf(lists[id], lists[id].length + n);
        for (int i = 0; i < n; i++) {
            list[lists[id].length + i] = Integer.parseInt(r[2 + i]);
        }
        lists[id] = list;
    }

    // --- Geometry ---

    /** The box around a frame's modules: left, top, right, bottom from its origin. */
    private int[] bounds(int frame) {
        int[] parts = frameModules[frame];
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (int i = 0; i < parts.length; i += 3) {
            box[0] = Math.min(box[0], parts[i + 1]);
            box[1] = Math.min(box[1], parts[i + 2]);
            box[2] = Math.max(box[2], parts[i + 1] + moduleWidth[parts[i]]);
            box[3] = Math.max(box[3], parts[i + 2] + moduleHeight[parts[i]]);
        }
        return box;
    }

    public int getFrameWidth(int frame) {
        int[] box = bounds(frame);
        return box[2] - box[0];
    }

    public int getFrameHeight(int frame) {
        int[] box = bounds(frame);
        return box[3] - box[1];
    }

    public int getModuleWidth(int module) {
        return moduleWidth[module];
    }

    public int getModuleHeight(int module) {
        return moduleHeight[module];
    }

    /** The number of animation ids, the highest the sheet lists and one. */
    public int getAnimCount() {
        return animFrames.length;
    }

    /** The number of frames of an animation. */
    public int getFrameCount(int anim) {
        return animFrames[anim].length / 4;
    }

    /** The frame id that an animation shows at its frame index frame. */
    public int getAnimFrame(int anim, int frame) {
        return animFrames[anim][frame * 4];
    }

    /** The ms that an animation's frame stays on show. */
    public int getFrameTime(int anim, int frame) {
        return animFrames[anim][frame * 4 + 1];
    }

    /** How far an animation moves its frame, unmirrored. */
    public int getFrameOffsetX(int anim, int frame) {
        return animFrames[anim][frame * 4 + 2];
    }

    public int getFrameOffsetY(int anim, int frame) {
        return animFrames[anim][frame * 4 + 3];
    }

    /** Fills out with the left, top, right and bottom of an animation frame drawn at x, top. */
    public void transform(int[] out, int anim, int frame, int x, int top, int flags) {
        int[] box = bounds(getAnimFrame(anim, frame));
        int dx = getFrameOffsetX(anim, frame);
        int dy = getFrameOffsetY(anim, frame);
        if ((flags & 1) != 0) {
            out[0] = x - dx - box[2];
            out[2] = x - dx - box[0];
        } else {
            out[0] = x + dx + box[0];
            out[2] = x + dx + box[2];
        }
        if ((flags & 2) != 0) {
            out[1] = top - dy - box[3];
            out[3] = top - dy - box[1];
        } else {
            out[1] = top + dy + box[1];
            out[3] = top + dy + box[3];
        }
    }

    /** The number of rectangles of the frame an animation shows at its frame index frame. */
    public int sizeOf(int anim, int frame) {
        return frameRects[getAnimFrame(anim, frame)].length / 4;
    }

    /**
     * Fills out with x, y, width and height of rectangle rect of the frame an animation shows,
     * from the frame's origin and mirrored by flags (the animation's offset is not added).
     */
    public int[] project(int anim, int frame, int rect, int[] out, int flags) {
        int[] rects = frameRects[getAnimFrame(anim, frame)];
        int i = rect * 4;
        out[0] = (flags & 1) != 0 ? -rects[i] - rects[i + 2] : rects[i];
        out[1] = (flags & 2) != 0 ? -rects[i + 1] - rects[i + 3] : rects[i + 1];
        out[2] = rects[i + 2];
        out[3] = rects[i + 3];
        return out;
    }

    // --- Drawing ---

    public void setPalette(int palette) {
        this.palette = palette;
    }

    /** The palette draws use, as the actors' draws and the texts set it before drawing. */
    public void setFrame(int palette) {
        setPalette(palette);
    }

    /** A palette the frames are drawn in instead of palette while 0 or more; -1 leaves palette. */
    private int state = -1;

    public void setState(int state) {
        this.state = state;
    }

    /** The opacity its frames are drawn with, 0 to 255, while the alpha blend is on. */
    public int alpha = 255;
    private boolean blended;

    /** Mode 0 is the alpha blend (GameScreen.setSpriteAlpha sets its alpha): on 1 turns it on, 0 off. */
    public void setBlendMode(int mode, int on) {
        if (mode == 0) {
            blended = on != 0;
        }
    }

    /** The index of the colours to use for a palette. */
    private int slot(int palette) {
        return palette >= 0 && palette < colors.length ? palette : 0;
    }

    /** Draws a frame with its origin at x, top. */
    public void drawFrame(Graphics g, int frame, int x, int top, int flags) {
        drawFrame(g, frame, x, top, flags, palette, 100);
    }

    /** Draws the frame an animation shows at its frame index frame, moved by its offset. */
    public void drawAnimFrame(Graphics g, int anim, int frame, int x, int top, int flags) {
        drawAnimFrame(g, anim, frame, x, top, flags, palette, 100);
    }

    /** drawAnimFrame in a given palette, scaled to scale percent about x, top. */
    void drawAnimFrame(Graphics g, int anim, int frame, int x, int top, int flags, int palette, int scale) {
        int dx = getFrameOffsetX(anim, frame);
        int dy = getFrameOffsetY(anim, frame);
        x += ((flags & 1) != 0 ? -dx : dx) * scale / 100;
        top += ((flags & 2) != 0 ? -dy : dy) * scale / 100;
        drawFrame(g, getAnimFrame(anim, frame), x, top, flags, palette, scale);
    }

    private void drawFrame(Graphics g, int frame, int x, int top, int flags, int palette, int scale) {
        Image image = images[slot(state >= 0 ? state : palette)];
        int[] parts = frameModules[frame];
        g.alpha = blended ? alpha : 255;
        for (int i = 0; i < parts.length; i += 3) {
            int width = moduleWidth[parts[i]];
            int height = moduleHeight[parts[i]];
            int left = (flags & 1) != 0 ? -parts[i + 1] - width : parts[i + 1];
            int up = (flags & 2) != 0 ? -parts[i + 2] - height : parts[i + 2];
            g.drawRegion(image, width, height, x + left * scale / 100, top + up * scale / 100,
                    width * scale / 100, height * scale / 100, flags);
        }
        g.alpha = 255;
    }

    // --- Text ---

    /** The height of a line of text. */
    public int getHeight() {
        return lineHeight;
    }

    /** The gap between two lines of text. */
    public int getLineSpacing() {
        return lineSpacing;
    }

    /** The width of text[start, end), palette switches left out. */
    private static int width(String text, int start, int end) {
        StringBuilder shown = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (text.charAt(i) == '\\' && i + 1 < end) {
                i++;
            } else {
                shown.append(text.charAt(i));
            }
        }
        return Graphics.stringWidth(shown.toString());
    }

    /**
     * Breaks text, from index from on, into lines no wider than width, at spaces and at each '\n'; a word wider than
     * width gets a line of its own. Returns the line count, then the start and end in text of
     * each line.
     */
    public short[] wrapText(String text, int width, int from) {
        short[] lines = new short[3 + 2 * text.length()];
        int count = 0;
        int start = from;
        int end = -1;
        int i = from;
        while (true) {
            int next = i;
            while (next < text.length() && text.charAt(next) != ' ' && text.charAt(next) != '\n') {
                next++;
            }
            // The line so far has a word and this one does not fit after it: break before it.
            if (end >= 0 && width(text, start, next) > width) {
                lines[1 + 2 * count] = (short) start;
                lines[2 + 2 * count++] = (short) end;
                start = i;
            }
            end = next;
            if (next == text.length() || text.charAt(next) == '\n') {
                lines[1 + 2 * count] = (short) start;
                lines[2 + 2 * count++] = (short) end;
                if (next == text.length()) {
                    break;
                }
                start = next + 1;
                end = -1;
            }
            i = next + 1;
        }
        lines[0] = (short) count;
        return Arrays.copyOf(lines, 1 + 2 * count);
    }

    /** Remembers the width of text's widest line (text may hold '\n'), for getTextWidth. */
    public void measureText(String text) {
        short[] lines = wrapText(text, Integer.MAX_VALUE, 0);
        textWidth = 0;
        for (int i = 0; i < lines[0]; i++) {
            textWidth = Math.max(textWidth, width(text, lines[1 + 2 * i], lines[2 + 2 * i]));
        }
    }

    /** The width found by the last measureText. */
    public static int getTextWidth() {
        return textWidth;
    }

    /** Draws text, one line for each '\n' in it, at x, top with a MIDP anchor. */
    public void drawText(Graphics g, String text, int x, int top, int anchor) {
        drawWrappedText(g, text, wrapText(text, Integer.MAX_VALUE, 0), x, top, 0, -1, anchor);
    }

    /**
     * Draws count lines (-1, or more than are left: all the rest) of text from line first, as
     * wrapText broke them. The anchor (MIDP's) places the block of lines at x, top and each line
     * across.
     */
    public void drawWrappedText(Graphics g, String text, short[] lines, int x, int top, int first, int count, int anchor) {
        if (count < 0 || count > lines[0] - first) {
            count = lines[0] - first;
        }
        int height = count * (lineHeight + lineSpacing) - lineSpacing;
        if ((anchor & 32) != 0) {
            top -= height;
        } else if ((anchor & 2) != 0) {
            top -= height / 2;
        }
        for (int line = first; line < first + count; line++) {
            int start = lines[1 + 2 * line];
            int end = lines[2 + 2 * line];
            int left = x;
            if ((anchor & 1) != 0) {
                left -= width(text, start, end) / 2;
            } else if ((anchor & 8) != 0) {
                left -= width(text, start, end);
            }
            drawLine(g, text, start, end, left, top + (line - first) * (lineHeight + lineSpacing));
        }
    }

    /** Draws text[start, end) from left, top, switching palette at each '\' and digit. */
    private void drawLine(Graphics g, String text, int start, int end, int left, int top) {
        int shown = palette;
        for (int i = 0; i < start; i++) {
            if (text.charAt(i) == '\\' && i + 1 < text.length()) {
                shown = text.charAt(++i) - '0';
            }
        }
        int run = start;
        for (int i = start; i <= end; i++) {
            if (i == end || text.charAt(i) == '\\' && i + 1 < end) {
                String part = text.substring(run, i);
                g.setColor(colors[slot(shown)]);
                g.drawString(part, left, top, 20);
                left += Graphics.stringWidth(part);
                if (i < end) {
                    shown = text.charAt(++i) - '0';
                    run = i + 1;
                }
            }
        }
    }
}
