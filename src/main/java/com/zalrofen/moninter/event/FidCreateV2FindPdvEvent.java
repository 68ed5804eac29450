/*
 * Carries the outcome of a store search in the card-creation flow, with the same shape as the
 * account-creation search event: stores, searched text, display kind, the addresses for an
 * ambiguous place, and an error message and code. Results come through the three-argument
 * constructor. Failures come through the empty one plus setters, which leaves the type null.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.com.response.GoogleApiMapResponse;
import com.zalrofen.moninter.model.Store;

import java.util.ArrayList;

public class FidCreateV2FindPdvEvent {
    private ArrayList<Store> stores;
    private String searched;
    private CreateAccountV2PdvEventType eventType;
    /**
     * Set with DISPLAY_POPUP when the searched place matches several addresses.
     */
    private ArrayList<GoogleApiMapResponse.Result> adressList;
    private String errorMessage;
    private String errorCode;

    public FidCreateV2FindPdvEvent() {
    }

    /**
     * Keeps the list by reference, not as a copy. The address list and both error fields remain
     * null until their setters run.
     */
    public FidCreateV2FindPdvEvent(ArrayList<Store> stores, String searched, CreateAccountV2PdvEventType eventType) {
        this.stores = stores;
        this.searched = searched;
        this.eventType = eventType;
    }

    public ArrayList<Store> getStores() {
        return stores;
    }

    public void setStores(ArrayList<Store> stores) {
        this.stores = stores;
    }

    public String getSearched() {
        return searched;
    }

    public void setSearched(String searched) {
        this.searched = searched;
    }

    public CreateAccountV2PdvEventType getEventType() {
        return eventType;
    }

    public void setEventType(CreateAccountV2PdvEventType eventType) {
        this.eventType = eventType;
    }

    public ArrayList<GoogleApiMapResponse.Result> getAdressList() {
        return adressList;
    }

    public void setAdressList(ArrayList<GoogleApiMapResponse.Result> adressList) {
        this.adressList = adressList;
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

    /**
     * A null type means the search failed; only the error message is set then.
     */
    public enum CreateAccountV2PdvEventType {
        /**
         * This nested enum has the same name and constants as the one in
         * CreateAccountV2FindPdvEvent but is a distinct type. Code handling this event must refer
         * to FidCreateV2FindPdvEvent.CreateAccountV2PdvEventType.
         */
        DISPLAY_POPUP, DISPLAY_RESULTS
    }
}
