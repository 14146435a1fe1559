/*
 * Hosts the MIDlet in an Android Activity: onCreate builds the MIDlet, its Display and a View that
 * draws the current Canvas's frame scaled by fit and passes touches, mapped back into canvas
 * pixels, to that Canvas. The Activity's resume, pause and destroy become startApp, pauseApp and
 * destroyApp. Hardware keys go through toMidpKey to the current Canvas, and a key without a MIDP
 * code, or any key while no Canvas is current, is left to the Activity.
 */
package com.solsatra.android.GAND.GloftGRFS;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.GAND.GloftGRFS.display.GloftGRFS;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * The launcher: runs the MIDlet through the Activity's lifecycle and shows its Canvas, the
 * 854x480 surface, scaled into the window with ScaledImage.
 */
public class Start extends Activity {
    /** The largest difference between the two scales that still stretches each axis apart. */
    public static float aspectTolerance = 0.1f;
    /** Upscale steps, in percent above 1, that findLevel sorts a scale into. */
    public static int[] scaleSteps = {25, 50, 75, 100};

    private GloftGRFS midlet;
    private Display display;
    /**
     * Sized to the canvas; onSizeChanged refits it to the window, and both drawing and touch
     * mapping read its scale and offsets, so the two stay in step.
     */
    private final ScaledImage fit = new ScaledImage("screen", Canvas.getWidth(), Canvas.getHeight(), 1, 1);
    private final Paint paint = new Paint();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        midlet = new GloftGRFS();
        display = Display.getDisplay(midlet);
        display.view = new View(this) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                fit.fitToBounds(w, h, true);
                // Smooth the scaled frame only when it is stretched by a step or more.
                paint.setFilterBitmap(fit.findLevel() != 0);
            }

            @Override
            protected void onDraw(android.graphics.Canvas canvas) {
                if (display.current != null) {
                    // Scaling first makes the offsets below count in canvas pixels, not window
                    // pixels.
                    canvas.scale(fit.scaleX, fit.scaleY);
                    canvas.drawBitmap(display.current.frame.bitmap, fit.offsetX, fit.offsetY, paint);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                Canvas screen = display.current;
                if (screen == null) {
                    // Declining the down event means no further events of that gesture reach this
                    // view.
                    return false;
                }
                // The inverse of the draw: with scaleX 2 and offsetX 10, a touch at window x 100
                // gives 100 / 2 - 10 = 40, the canvas pixel drawn there.
                int x = (int) (e.getX() / fit.scaleX) - fit.offsetX;
                int y = (int) (e.getY() / fit.scaleY) - fit.offsetY;
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        screen.pointerPressed(x, y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        screen.pointerDragged(x, y);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        screen.pointerReleased(x, y);
                        break;
                }
                // Consuming the down event is what makes the later move and up events arrive here.
                return true;
            }
        };
        display.view.setFocusable(true);
        setContentView(display.view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        midlet.startApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        midlet.pauseApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        midlet.destroyApp(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int code = toMidpKey(keyCode, event);
        // Code 0 is an unmapped key, so keys such as back keep the Activity's default handling.
        if (code == 0 || display.current == null) {
            return super.onKeyDown(keyCode, event);
        }
        display.current.keyPressed(code);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int code = toMidpKey(keyCode, event);
        if (code == 0 || display.current == null) {
            return super.onKeyUp(keyCode, event);
        }
        display.current.keyReleased(code);
        return true;
    }

    /** MIDP key codes: digits, '*' and '#' as characters, the arrows -1 to -4, fire -5. */
    private static int toMidpKey(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN: return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT: return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: return -5;
            case KeyEvent.KEYCODE_STAR: return '*';
            case KeyEvent.KEYCODE_POUND: return '#';
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // The digit key codes are consecutive, so KEYCODE_5 gives '0' + 5, the character '5'.
            return '0' + keyCode - KeyEvent.KEYCODE_0;
        }
        return 0;
    }
}
