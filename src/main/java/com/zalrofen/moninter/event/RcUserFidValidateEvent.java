/*
 * Carries a validation result as a status string and an Android Bundle. Both are null until their
 * setters run, and the Bundle is held by reference.
 */
package com.zalrofen.moninter.event;

import android.os.Bundle;

public class RcUserFidValidateEvent {
    private String resultStatus;
    /**
     * Holds the server's refusal reasons on a failed validation; null otherwise.
     */
    private Bundle data;

    public RcUserFidValidateEvent() {
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
    }
}
