package javax.microedition.lcdui;

import android.view.View;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the MIDP platform's Display: one per application, it holds the
 * Canvas being shown and the Android view that shows it.
 */
public final class Display {
    private static Display display;
    public Canvas current;
    public View view;

    public static Display getDisplay(MIDlet midlet) {
        if (display == null) {
            display = new Display();
        }
        return display;
    }

    public void setCurrent(Canvas canvas) {
        current = canvas;
        canvas.display = this;
        canvas.repaint();
    }
}
