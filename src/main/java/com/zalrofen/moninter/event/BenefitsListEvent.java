/*
 * Bus event reporting a load of Load2CardVoucher offers: the list, a load flag, and an error
 * message and code. All of them are null until their setters are called.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.Load2CardVoucher;

import java.util.ArrayList;

/**
 * Same fields as BenefitsListWs1Event; posted by the loaders.
 */
public class BenefitsListEvent {
    private ArrayList<Load2CardVoucher> avantages;
    /**
     * Boxed: stays null until set.
     */
    private Boolean isBenefitListLoaded;
    private String errorMessage;
    private String errorCode;

    public BenefitsListEvent() {
    }

    /**
     * Returns the stored list itself rather than a copy.
     */
    public ArrayList<Load2CardVoucher> getAvantages() {
        return avantages;
    }

    public void setAvantages(ArrayList<Load2CardVoucher> avantages) {
        this.avantages = avantages;
    }

    /**
     * Returns the boxed value. Unboxing it before it is set throws NullPointerException, so
     * compare with Boolean.TRUE when unsure.
     */
    public Boolean getIsBenefitListLoaded() {
        return isBenefitListLoaded;
    }

    public void setIsBenefitListLoaded(Boolean isBenefitListLoaded) {
        this.isBenefitListLoaded = isBenefitListLoaded;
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
