/*
 * Read-only holder pairing the list's version number with its apps; getApps returns the held list
 * itself.
 */
package model;

import java.util.List;

/**
 * The server's cross-promo list and the version of that list.
 */
public class AppListResponse {
    private int version;
    private List<AppInfo> apps;

    public int getVersion() {
        return version;
    }

    public List<AppInfo> getApps() {
        return apps;
    }
}
