package javax.microedition.midlet;

/**
 * Stand-in for the MIDP platform's MIDlet, as the game's Android wrapper names it: a() starts or
 * resumes the application, b() pauses it. The launcher Activity calls them.
 */
public abstract class MIDlet {
    public abstract void a();

    public abstract void b();

    public abstract void destroyApp(boolean unconditional);
}
