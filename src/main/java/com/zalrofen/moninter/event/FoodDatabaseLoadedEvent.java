/*
 * Carries the loaded food categories, or an error message and code. With the empty constructor all
 * three fields start null and the sender fills them through setters.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.Category;

import java.util.ArrayList;

public class FoodDatabaseLoadedEvent {
    private ArrayList<Category> categories;
    private String errorMessage;
    private String errorCode;

    public FoodDatabaseLoadedEvent() {
    }

    /**
     * Sets only the categories, leaving both error fields null. The list is kept as given, not
     * copied.
     */
    public FoodDatabaseLoadedEvent(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
