/*
 * Bundles a list of GenericArticle objects with an int event type. The values are set by the
 * two-argument constructor or by setters after the empty constructor.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.GenericArticle;

import java.util.ArrayList;

/**
 * Event used to remove articles.
 */
public class RemoveArticlesEvent {
    private ArrayList<GenericArticle> articles;
    /**
     * No constants for this value are declared in the class. It is 0 after the no-argument
     * constructor.
     */
    private int eventType;

    public RemoveArticlesEvent() {
    }

    /**
     * Stores the list reference without copying it, so changes the caller makes afterward are
     * visible through getArticles.
     */
    public RemoveArticlesEvent(ArrayList<GenericArticle> articles, int eventType) {
        this.articles = articles;
        this.eventType = eventType;
    }

    public ArrayList<GenericArticle> getArticles() {
        return articles;
    }

    public void setArticles(ArrayList<GenericArticle> articles) {
        this.articles = articles;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
