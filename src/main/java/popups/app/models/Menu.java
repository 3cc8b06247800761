/*
 * Describes a menu entry as a drawable resource id plus a label, and builds the default six-entry
 * menu.
 */
package popups.app.models;

import java.util.ArrayList;
import java.util.List;

import popups.app.R;

public class Menu {
    /**
     * Stays 0 when the empty constructor is used, and 0 is not a valid Android resource id.
     */
    private int iconResourceId;
    private String menuText;

    public Menu() {
    }

    public Menu(int iconResourceId, String menuText) {
        this.iconResourceId = iconResourceId;
        this.menuText = menuText;
    }

    /**
     * Static, unlike Category's default list; returns a new list on each call, in the order added,
     * with Home first and Log out last.
     */
    public static List<Menu> getMenuDefault() {
        List<Menu> menuList = new ArrayList<Menu>();
        menuList.add(new Menu(R.drawable.ic_home, "Home"));
        menuList.add(new Menu(R.drawable.ic_checkin, "Check in vendor"));
        menuList.add(new Menu(R.drawable.ic_search, "Search vendor"));
        menuList.add(new Menu(R.drawable.ic_tag, "Become a vendor"));
        menuList.add(new Menu(R.drawable.ic_edit, "Profile"));
        menuList.add(new Menu(R.drawable.ic_logout, "Log out"));
        return menuList;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public String getMenuText() {
        return menuText;
    }

    public void setMenuText(String menuText) {
        this.menuText = menuText;
    }
}
