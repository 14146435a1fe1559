/*
 * Drives the app without a screen from a script. It starts Start under MidpRunner, then reads the
 * steps line by line. Each step becomes idled frames, touch events on the display's view, key
 * presses on the current displayable, or a PNG of the view. Time moves only through frames(), so a
 * step's effect shows only after the frames that follow it. The other tests reuse frames, touch
 * and shot's pattern.
 */
package com.solsatra.android.GAND.GloftGRFS;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The README's run command: starts Start on a landscape 854x480 screen and plays the steps of the
 * file named by -Dinput (frames N, tap X Y, down X Y, move X Y, up X Y, key CODE, shot FILE.png);
 * -Ddebug=true turns the cheats on.
 * Not a *Test, so `mvn test` leaves it out.
 */
@RunWith(MidpRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        String input = System.getProperty("input");
        // With no -Dinput, or an empty one, it plays a default script: 20 frames, then a shot to
        // target/start.png.
        List<String> steps = input == null || input.isEmpty()
                ? Arrays.asList("frames 20", "shot target/start.png")
                : Files.readAllLines(Paths.get(input));
        // With the choreographer paused, frames advance only when frames() idles the main looper.
        ShadowChoreographer.setPaused(true);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        View view = Display.getDisplay(null).view;
        // -Ddebug=true runs it as a debuggable build, with the cheats.
        com.solsatra.android.GAND.GloftGRFS.display.GameScreen.debugMode |= Boolean.getBoolean("debug");
        for (String line : steps) {
            // After trim, a blank line splits into one empty word, so w[0] always exists and the
            // check below can skip it. Lines starting with # are comments.
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (w[0]) {
                // Arguments are not checked: a missing word throws ArrayIndexOutOfBoundsException
                // and a non-number throws NumberFormatException, which ends the run.
                case "frames": frames(Integer.parseInt(w[1])); break;
                // A tap is a down, 2 frames, an up, then 6 frames for the game to react. The down,
                // move and up steps send single events, for drags.
                case "tap": touch(view, MotionEvent.ACTION_DOWN, w); frames(2); touch(view, MotionEvent.ACTION_UP, w); frames(6); break;
                case "down": touch(view, MotionEvent.ACTION_DOWN, w); break;
                case "move": touch(view, MotionEvent.ACTION_MOVE, w); break;
                case "up": touch(view, MotionEvent.ACTION_UP, w); break;
                case "key":
                    // Keys skip the view and go straight to the current displayable: press, 2
                    // frames held, release, then 1 frame.
                    Display.getDisplay(null).current.keyPressed(Integer.parseInt(w[1]));
                    frames(2);
                    Display.getDisplay(null).current.keyReleased(Integer.parseInt(w[1]));
                    frames(1);
                    break;
                case "shot": shot(view, w[1]); break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
        }
        start.finish();
    }

    /**
     * Each frame is 62 ms of looper time, so 20 frames advance 1240 ms. An n of zero or less does
     * nothing.
     */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(62));
        }
    }

    public static void touch(View view, int action, String[] w) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0. The coordinates come from w[1]
        // and w[2] in view pixels. w[0] is never read, so callers can pass a placeholder there.
        MotionEvent e = MotionEvent.obtain(t, t, action, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    static void shot(View view, String file) throws Exception {
        // Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero size, as from
        // a view that is not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  wrote " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
