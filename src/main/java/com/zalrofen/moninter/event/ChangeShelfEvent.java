/*
 * Holds a destination Shelf, the GenericArticle being placed and an int target position. The
 * values are set either all at once by the three-argument constructor or one by one through
 * setters after the empty constructor. No field is validated.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.Shelf;

/**
 * Event used to store temporary changes in shelf containing an article.
 */
public class ChangeShelfEvent {
    private Shelf destinationShelf;
    private GenericArticle droppedArticle;
    /**
     * Is 0 after the no-argument constructor, which cannot be told apart from an explicit position
     * 0. No range check is made here.
     */
    private int futurePosition;

    public ChangeShelfEvent() {
    }

    /**
     * Assigns the fields in a different order from the parameters, which has no effect because the
     * three fields are independent.
     */
    public ChangeShelfEvent(Shelf destinationShelf, GenericArticle droppedArticle, int futurePosition) {
        this.futurePosition = futurePosition;
        this.destinationShelf = destinationShelf;
        this.droppedArticle = droppedArticle;
    }

    public Shelf getDestinationShelf() {
        return destinationShelf;
    }

    public void setDestinationShelf(Shelf destinationShelf) {
        this.destinationShelf = destinationShelf;
    }

    public GenericArticle getDroppedArticle() {
        return droppedArticle;
    }

    public void setDroppedArticle(GenericArticle droppedArticle) {
        this.droppedArticle = droppedArticle;
    }

    public int getFuturePosition() {
        return futurePosition;
    }

    public void setFuturePosition(int futurePosition) {
        this.futurePosition = futurePosition;
    }
}
