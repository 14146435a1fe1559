package javax.microedition.b;

import android.graphics.Bitmap;

/**
 * Stand-in for the MIDP platform's Image (obfuscated name z), over an Android Bitmap.
 */
public final class z {
    public final Bitmap bitmap;
    private y graphics;

    private z(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Image.createImage(width, height): a mutable off-screen image. */
    public static z a(int width, int height) {
        return new z(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    /** A width x height image filled with one opaque colour (0xRRGGBB). */
    public static z filled(int width, int height, int rgb) {
        z image = a(width, height);
        image.bitmap.eraseColor(0xFF000000 | rgb);
        return image;
    }

    /** Image.getGraphics(). */
    public y a() {
        if (graphics == null) {
            graphics = new y(new android.graphics.Canvas(bitmap));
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
