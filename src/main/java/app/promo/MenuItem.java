/*
 * An immutable pair of a title and a drawable resource, read directly by MenuAdapter.
 */
package app.promo;

/**
 * One entry of the launch screen's menu: its title and icon.
 */
public class MenuItem {
    public final String title;
    public final int iconRes;

    public MenuItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
