/*
 * Describes one profile row as a title, a value and an int icon reference, all set in the
 * constructor and exposed only through getters.
 */
package popups.app.models;

public class UserProfile {
    private String title;
    private String value;
    private int iconResource;

    public UserProfile(String title, String value, int iconResource) {
        this.title = title;
        this.value = value;
        this.iconResource = iconResource;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public int getIconResource() {
        return iconResource;
    }
}
