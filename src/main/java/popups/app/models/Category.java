/*
 * Holds a sale category as a full name and short code, and supplies a fixed list of three. Lookup
 * by code runs over that list, so both list methods ignore the calling object's own fields.
 */
package popups.app.models;

import java.util.ArrayList;
import java.util.List;

public class Category {
    private String categoryFullName;
    private String categoryShortName;

    public Category() {
    }

    public Category(String categoryFullName, String categoryShortName) {
        this.categoryFullName = categoryFullName;
        this.categoryShortName = categoryShortName;
    }

    /*Hard coded categories*/

    public List<Category> getDefaultCategories() {
        // New objects are built on each call, so edits to one result never carry over to the next.
        List<Category> categories = new ArrayList<Category>();
        categories.add(new Category("Yard Sale/Garage Sale", "GS"));
        categories.add(new Category("Flash Sale", "FS"));
        categories.add(new Category("Pop Up Sale", "PU"));
        return categories;
    }

    public String getCategoryFullName() {
        return categoryFullName;
    }

    public void setCategoryFullName(String categoryFullName) {
        this.categoryFullName = categoryFullName;
    }

    public String getCategoryShortName() {
        return categoryShortName;
    }

    public void setCategoryShortName(String categoryShortName) {
        this.categoryShortName = categoryShortName;
    }

    /**
     * Builds a fresh default list and matches case-sensitively: "FS" gives a new Flash Sale
     * object, while "fs", an unknown code or null gives null.
     */
    public Category getCategoryByShortName(String shortName) {
        List<Category> categories = getDefaultCategories();
        for (Category category : categories) {
            if (category.getCategoryShortName().equals(shortName)) {
                return category;
            }
        }
        return null;
    }
}
