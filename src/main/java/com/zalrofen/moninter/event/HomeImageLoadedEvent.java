/*
 * Carries the home images, or an error message and code; the error pair can be set later through
 * its setters.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.HomeImage;

import java.util.ArrayList;

public class HomeImageLoadedEvent {
    private ArrayList<HomeImage> homeImages;
    private String errorMessage;
    private String errorCode;

    public HomeImageLoadedEvent() {
    }

    /**
     * This is the only way to set the images: there is no setter, so an event built with the empty
     * constructor always returns null from getHomeImages.
     */
    public HomeImageLoadedEvent(ArrayList<HomeImage> homeImages) {
        this.homeImages = homeImages;
    }

    public ArrayList<HomeImage> getHomeImages() {
        return homeImages;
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
