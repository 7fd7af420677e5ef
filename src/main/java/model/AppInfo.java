/*
 * Read-only holder for one promoted app's package name, display name and icon URL; its fields have
 * getters but no setters.
 */
package model;

/**
 * One app of the cross-promo list, as the server sends it.
 */
public class AppInfo {
    private String packageName;
    private String appName;
    private String iconUrl;

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
