package com.solsatra.android.GAND.GloftGRFS.S854x480;

/**
 * The 854x480 screen's pointer as KeyState forwards it: where the last pointer event was and
 * whether the pointer is down.
 */
final class Screen {
    static int pointerX = -9999;
    static int pointerY = -9999;
    static boolean pointerDown;

    static void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDown = true;
    }

    static void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    static void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDown = false;
    }
}
