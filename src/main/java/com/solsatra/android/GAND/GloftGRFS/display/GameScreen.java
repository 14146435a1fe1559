package com.solsatra.android.GAND.GloftGRFS.display;

import android.os.Handler;
import android.os.Looper;

import javax.microedition.b.Canvas;
import javax.microedition.b.s;
import javax.microedition.b.y;

/**
 * The game's screen: runs one frame every TimeoutConstants.frameDelay ms on the main looper and
 * paints it through MIDP-style Graphics.
 */
public final class GameScreen extends Canvas implements Runnable {
    public static GloftGRFS midlet;
    public static s display;
    public static y graphics;

    // --- Frame loop ---
    public static int frameNumber;
    /** The ms that this frame advances timers and animations by. */
    public static int frameDelta = TimeoutConstants.frameDelay;
    private static GameScreen instance;
    private static boolean running;
    private final Handler loop = new Handler(Looper.getMainLooper());

    public GameScreen(GloftGRFS midlet, s display) {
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

    /** Shows the screen; called once, when it is built. */
    public final void onEnter() {
        display.setCurrent(this);
    }

    /** Starts the frame loop, or restarts it after a pause; called on every start of the app. */
    public final void onExit() {
        if (!running) {
            running = true;
            loop.postDelayed(this, TimeoutConstants.frameDelay);
        }
    }

    /** Puts the engine back in its stopped state: no frame runs until onExit starts it again. */
    public static void initEngine() {
        running = false;
        if (instance != null) {
            instance.loop.removeCallbacks(instance);
        }
    }

    /** Called when the app is destroyed: stops the loop and counts frames from 0 again. */
    public static void resetFrameId() {
        initEngine();
        frameNumber = 0;
    }

    /** One frame. */
    @Override
    public final void run() {
        if (!running) {
            return;
        }
        frameNumber++;
        repaint();
        loop.postDelayed(this, TimeoutConstants.frameDelay);
    }

    @Override
    protected final void paint(y g) {
        graphics = g;
        g.a(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
