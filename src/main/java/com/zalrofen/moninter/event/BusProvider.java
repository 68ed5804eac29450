/*
 * Gives every class the same static Otto bus, built once when the class loads. Posters and
 * subscribers must both go through getInstance for their events to meet.
 */
package com.zalrofen.moninter.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the one bus of the application.
 */
public final class BusProvider {
    /**
     * Events are posted from worker threads, so the bus accepts any thread. Subscribers are
     * called on the posting thread and move to the UI thread themselves.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY) {
        // Only register is relaxed; unregister keeps Otto's own checks.
        @Override
        public void register(Object object) {
            // Screens and dialogs register again while registered (a dialog in its constructor
            // and in onResume). Otto before 1.3.6 kept the one registration; later ones throw.
            try {
                super.register(object);
            } catch (IllegalArgumentException alreadyRegistered) {
            }
        }
    };

    /**
     * Private: the class only holds the bus and is never instantiated.
     */
    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
