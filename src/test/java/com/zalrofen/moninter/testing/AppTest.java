/*
 * Base for the Robolectric tests: before each test the Backend is started and reset, so no state
 * carries over. After each test every open activity is closed and the DataManager, when one
 * exists, is torn down.
 */
package com.zalrofen.moninter.testing;

import com.zalrofen.moninter.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Base of the tests that run the app against the backend stand-in, each from a fresh start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        Backend.reset();
    }

    @After
    public void closeApp() {
        AppDriver.closeAll();
        if (DataManager.getInstance() != null) {
            DataManager.getInstance().onDestroy();
        }
    }
}
