package javax.microedition.lcdui;

/**
 * Stand-in for the MIDP platform's Canvas: a fixed 854x480 surface. repaint() paints the next
 * frame into it at once and asks the Android view that shows it to redraw; the host view hands
 * pointer and key events to the hooks below, in surface coordinates.
 */
public abstract class Canvas {
    public final Image frame = Image.createImage(getWidth(), getHeight());
    Display display;

    public static int getWidth() {
        return 854;
    }

    public static int getHeight() {
        return 480;
    }

    protected abstract void paint(Graphics g);

    public final void repaint() {
        paint(frame.getGraphics());
        if (display != null && display.view != null) {
            display.view.postInvalidate();
        }
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }
}
