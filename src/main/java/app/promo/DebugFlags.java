/*
 * Holds a single static on/off flag shared across the app.
 */
package app.promo;

public class DebugFlags {
    public static boolean enabled;
}
