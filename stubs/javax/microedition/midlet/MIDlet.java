package javax.microedition.midlet;

/**
 * Stand-in for the MIDP platform's MIDlet: startApp() starts or resumes the application, pauseApp()
 * pauses it. The launcher Activity calls them.
 */
public abstract class MIDlet {
    public abstract void startApp();

    public abstract void pauseApp();

    public abstract void destroyApp(boolean unconditional);
}
