package com.brivolor.splash;

import java.awt.SplashScreen;

/**
 * The start-up splash screen of a program.
 */
public class Splash {

	/**
	 * Hides the start-up splash screen, if the program was started with one.
	 */
	public static void hide() {
		SplashScreen splash = SplashScreen.getSplashScreen();
		if (splash != null) {
			splash.close();
		}
	}
}
