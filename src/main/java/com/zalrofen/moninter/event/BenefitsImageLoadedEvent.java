/*
 * A marker class with no fields, so its type is its only information.
 */
package com.zalrofen.moninter.event;

public class BenefitsImageLoadedEvent {

    public BenefitsImageLoadedEvent() {
    }
}
