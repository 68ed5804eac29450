/*
 * Holds the category list read from the JSON key "categories"; the setter named setCatalogs writes
 * that same categories field.
 */
package com.zalrofen.moninter.com.response;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.model.Category;

import java.util.ArrayList;

public class FoodDatabaseResponse extends CatalogBaseResponse {
    @Key("categories")
    private ArrayList<Category> categories;

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCatalogs(ArrayList<Category> categories) {
        this.categories = categories;
    }
}
