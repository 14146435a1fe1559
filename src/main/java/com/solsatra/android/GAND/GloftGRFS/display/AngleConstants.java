/*
 * Each constant is GameScreen.angleToX applied to the degree count in its name, computed once when
 * the interface is first initialized. Because the initializers call a method, these are not
 * compile-time constants: the first read of one initializes the interface, which in turn loads
 * GameScreen, and the values follow whatever angleToX returns. Initializers run top to bottom, so
 * angle3, angle11 and angle23 are computed last.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

interface AngleConstants {
    public static final int angle0 = GameScreen.angleToX(0);
    public static final int angle30 = GameScreen.angleToX(30);
    public static final int angle45 = GameScreen.angleToX(45);
    public static final int angle60 = GameScreen.angleToX(60);
    public static final int angle90 = GameScreen.angleToX(90);
    public static final int angle120 = GameScreen.angleToX(120);
    public static final int angle135 = GameScreen.angleToX(135);
    public static final int angle150 = GameScreen.angleToX(150);
    public static final int angle180 = GameScreen.angleToX(180);
    public static final int angle210 = GameScreen.angleToX(210);
    public static final int angle225 = GameScreen.angleToX(225);
    public static final int angle240 = GameScreen.angleToX(240);
    public static final int angle270 = GameScreen.angleToX(270);
    public static final int angle300 = GameScreen.angleToX(300);
    public static final int angle315 = GameScreen.angleToX(315);
    public static final int angle330 = GameScreen.angleToX(330);
    public static final int angle345 = GameScreen.angleToX(345);
    public static final int angle360 = GameScreen.angleToX(360);
	public static final int angle3 = GameScreen.angleToX(3);
	public static final int angle11 = GameScreen.angleToX(11);
	public static final int angle23 = GameScreen.angleToX(23);
}
