package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for the MIDP platform's Graphics, drawing on an Android Canvas.
 * Anchors are MIDP's: 0 or TOP|LEFT (20), HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16,
 * BOTTOM 32, BASELINE 64.
 */
public final class Graphics {
    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final int base;
    /** The opacity drawRegion draws images with, 0 to 255. */
    public int alpha = 255;
    private final Paint imagePaint = new Paint();
    /** Measures text at the size drawString draws it. */
    private static final Paint measure = new Paint();

    static {
        measure.setTextSize(18);
    }

    Graphics(Canvas canvas) {
        this.canvas = canvas;
        base = canvas.save();
        paint.setTextSize(18);
        paint.setAntiAlias(true);
    }

    /** Back to a full clip and opaque black, as a fresh Graphics is. */
    void reset() {
        canvas.restoreToCount(base);
        canvas.save();
        setColor(0);
    }

    public void setColor(int rgb) {
        paint.setColor(0xFF000000 | rgb);
    }

    public void drawString(String text, int x, int top, int anchor) {
        float w = paint.measureText(text);
        Paint.FontMetrics m = paint.getFontMetrics();
        if ((anchor & 1) != 0) {
            x -= (int) (w / 2);
        } else if ((anchor & 8) != 0) {
            x -= (int) w;
        }
        float baseline = top - m.ascent;
        if ((anchor & 32) != 0) {
            baseline = top - m.descent;
        } else if ((anchor & 64) != 0) {
            baseline = top;
        } else if ((anchor & 2) != 0) {
            baseline = top - (m.ascent + m.descent) / 2;
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, x, baseline, paint);
    }

    /** Replaces the clip. */
    public void setClip(int x, int top, int width, int height) {
        canvas.restoreToCount(base);
        canvas.save();
        canvas.clipRect(x, top, x + width, top + height);
    }

    public void fillRect(int x, int top, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, top, x + width, top + height, paint);
    }

    /** The width of text as drawString draws it. */
    public static int stringWidth(String text) {
        return (int) Math.ceil(measure.measureText(text));
    }

    /**
     * Draws the top-left width x height part of image into the drawWidth x drawHeight box at
     * (x, top), mirrored by flip: bit 0 mirrors X, bit 1 mirrors Y.
     */
    public void drawRegion(Image image, int width, int height, int x, int top, int drawWidth, int drawHeight, int flip) {
        imagePaint.setAlpha(alpha);
        canvas.save();
        canvas.scale((flip & 1) != 0 ? -1 : 1, (flip & 2) != 0 ? -1 : 1, x + drawWidth / 2f, top + drawHeight / 2f);
        canvas.drawBitmap(image.bitmap, new Rect(0, 0, width, height), new Rect(x, top, x + drawWidth, top + drawHeight), imagePaint);
        canvas.restore();
    }

    public void drawRect(int x, int top, int width, int height) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x, top, x + width, top + height, paint);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    /** Fills a rect with a colour that carries its own alpha (ARGB). */
    public void fillArgb(int x, int top, int width, int height, int argb) {
        int rgb = paint.getColor();
        paint.setColor(argb);
        fillRect(x, top, width, height);
        paint.setColor(rgb);
    }

    /** Anchors as drawString's. */
    public void drawImage(Image image, int x, int top, int anchor) {
        if ((anchor & 1) != 0) {
            x -= image.getWidth() / 2;
        } else if ((anchor & 8) != 0) {
            x -= image.getWidth();
        }
        if ((anchor & 2) != 0) {
            top -= image.getHeight() / 2;
        } else if ((anchor & 32) != 0) {
            top -= image.getHeight();
        }
        canvas.drawBitmap(image.bitmap, x, top, null);
    }
}
