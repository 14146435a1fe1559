package javax.microedition.b;

import android.view.View;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the MIDP platform's Display (obfuscated name s): one per application, it holds the
 * Canvas being shown and the Android view that shows it.
 */
public final class s {
    private static s display;
    public Canvas current;
    public View view;

    /** Display.getDisplay(midlet). */
    public static s a(MIDlet midlet) {
        if (display == null) {
            display = new s();
        }
        return display;
    }

    public void setCurrent(Canvas canvas) {
        current = canvas;
        canvas.display = this;
        canvas.repaint();
    }
}
