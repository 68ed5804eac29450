/*
 * Mutable holder for a list of Load2CardVoucher items, two load-status flags, and an error message
 * and code, all filled through setters after the no-argument constructor. Every field starts as
 * null, including both Boolean flags.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.Load2CardVoucher;

import java.util.ArrayList;

public class BenefitsListWs1Event {
    private ArrayList<Load2CardVoucher> avantages;
    /**
     * Boxed Boolean, so getIsBenefitListLoaded returns null until it is set, and unboxing that
     * null into a boolean throws NullPointerException.
     */
    private Boolean isBenefitListLoaded;
    private Boolean isNewBenefitLoaded;
    private String errorMessage;
    private String errorCode;

    public BenefitsListWs1Event() {
    }

    /**
     * Keeps the caller's list reference with no copy, so later changes to that list show through
     * getAvantages.
     */
    public void setAvantages(ArrayList<Load2CardVoucher> avantages) {
        this.avantages = avantages;
    }

    public ArrayList<Load2CardVoucher> getAvantages() {
        return this.avantages;
    }

    public void setIsBenefitListLoaded(Boolean isBenefitListLoaded) {
        this.isBenefitListLoaded = isBenefitListLoaded;
    }

    public Boolean getIsBenefitListLoaded() {
        return this.isBenefitListLoaded;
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

    public Boolean getIsNewBenefitLoaded() {
        return isNewBenefitLoaded;
    }

    public void setIsNewBenefitLoaded(Boolean isNewBenefitLoaded) {
        this.isNewBenefitLoaded = isNewBenefitLoaded;
    }
}
