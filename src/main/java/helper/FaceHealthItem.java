/*
 * Plain holder with public fields for one item's title, package and icon URL.
 */
package helper;

/**
 * One item of the server's health config, kept as JSON by the editor hub.
 */
public class FaceHealthItem {
    public String title;
    public String packageName;
    public String iconUrl;
}
