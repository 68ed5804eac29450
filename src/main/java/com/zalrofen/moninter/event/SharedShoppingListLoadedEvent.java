package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.ShoppingList;

import java.util.ArrayList;

/**
 * Carries shared shopping lists, an upload flag, and an error message and code. The flag starts
 * false and the other fields start null. The flag and the list are set independently, so nothing
 * keeps them consistent.
 */
public class SharedShoppingListLoadedEvent {
    private boolean isSharedListUploaded;
    private ArrayList<ShoppingList> shoppingLists;
    private String errorMessage;
    private String errorCode;

    public SharedShoppingListLoadedEvent() {
    }

    /**
     * The getter is named getIsSharedListUploaded, not isSharedListUploaded, so callers must use
     * this exact name.
     */
    public boolean getIsSharedListUploaded() {
        return isSharedListUploaded;
    }

    public void setIsSharedListUploaded(boolean isSharedListUploaded) {
        this.isSharedListUploaded = isSharedListUploaded;
    }

    public ArrayList<ShoppingList> getShoppingLists() {
        return shoppingLists;
    }

    public void setShoppingLists(ArrayList<ShoppingList> shoppingLists) {
        this.shoppingLists = shoppingLists;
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
