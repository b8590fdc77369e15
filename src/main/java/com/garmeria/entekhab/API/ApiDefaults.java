/*
 * Holds one mutable, process-wide connection state flag that starts at 1.
 */
package com.garmeria.entekhab.API;

public class ApiDefaults {
    public static int connectionState = 1;
}
