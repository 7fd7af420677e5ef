/*
 * Read-only holder of two version numbers: photoVersion for the cross-promo apps and healthVersion
 * for the health config.
 */
package model;

/**
 * The current versions of the server's two lists: the cross-promo apps and the health config.
 */
public class VersionResponse {
    private int photoVersion;
    private int healthVersion;

    public int getPhotoVersion() {
        return photoVersion;
    }

    public int getHealthVersion() {
        return healthVersion;
    }
}
