package com.solsatra.android.GAND.GloftGRFS.display;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public class GloftGRFS extends MIDlet {
    public static GloftGRFS instance;
    public static GameScreen screen;

    public static final InputStream openResource(Class cls, String s) {
        return com.solsatra.android.wrapper.ResourceLoader.getResourceAsStream(s);
    }

    public GloftGRFS() {
        instance = this;
    }

    /**
     * The screen is built and entered only on the first call. startLoop runs on every call, including
     * straight after that first onEnter.
     */
    @Override
    public final void startApp() {
        if(screen == null){
            screen = new GameScreen(this, javax.microedition.lcdui.Display.getDisplay(this));
            screen.onEnter();
        }
        screen.startLoop();
    }

    @Override
    public final void pauseApp() {
        GameScreen.stopLoop();
    }

    /**
     * The frame id is reset only if a screen was ever created. flag is ignored.
     */
    @Override
    public final void destroyApp(boolean flag) {
        if(screen != null){
            GameScreen.resetFrameId();
        }
    }    
}
