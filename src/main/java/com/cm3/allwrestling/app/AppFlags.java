/*
 * Compile-time switches for debug logging and right-to-left layout.
 */
package com.cm3.allwrestling.app;

public class AppFlags {

    public static final Boolean DEBUG = true;

    public static final Boolean ENABLE_LOGS = DEBUG;

    public static final Boolean RTL_LAYOUT = false;
}
