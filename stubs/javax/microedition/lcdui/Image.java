package javax.microedition.lcdui;

import android.graphics.Bitmap;

/**
 * Stand-in for the MIDP platform's Image, over an Android Bitmap.
 */
public final class Image {
    public final Bitmap bitmap;
    private Graphics graphics;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** A mutable off-screen image. */
    public static Image createImage(int width, int height) {
        return new Image(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    /** A width x height image filled with one opaque colour (0xRRGGBB). */
    public static Image filled(int width, int height, int rgb) {
        Image image = createImage(width, height);
        image.bitmap.eraseColor(0xFF000000 | rgb);
        return image;
    }

    public Graphics getGraphics() {
        if (graphics == null) {
            graphics = new Graphics(new android.graphics.Canvas(bitmap));
        }
        graphics.reset();
        return graphics;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
