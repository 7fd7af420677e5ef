/*
 * Two static flags that are shared across screens and live only as long as the process.
 */
package ads;

/**
 * Process-wide ad state: whether a full-screen ad is (about to be) on screen, and whether the
 * launch screen's ads are ready.
 */
public class AdState {
    public static boolean adShowing;
    public static boolean adsReady;
}
