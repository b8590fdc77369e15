/*
 * Holds the app-wide language code, which SplashActivity.setLanguage sets at launch.
 */
package com.garmeria.entekhab.constants;

public class Language {
    public static String code = "fa"; // default: Persian
}
