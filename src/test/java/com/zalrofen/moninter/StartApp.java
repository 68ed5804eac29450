/*
 * Runs the whole start as one Robolectric test. It starts Backend, follows the app to its first
 * stable screen within 60 seconds, and draws that screen to a PNG. It then prints the activity
 * class, its visible texts and the backend requests recorded so far. Native graphics mode lets the
 * drawing produce real pixels.
 */
package com.zalrofen.moninter;

import android.app.Activity;

import com.zalrofen.moninter.testing.AppDriver;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: starts the backend stand-in and the app from its launcher, lets the splash run to the next
 * screen, prints that screen, its texts and the calls the backend stand-in answered, and writes a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Activity shown = AppDriver.launchToFirstScreen(60000);
        // The path is relative to the working directory, and screenshot creates target/ if it is
        // missing.
        File png = AppDriver.screenshot(shown, new File("target/start-screen.png"));
        System.out.println("Showing: " + shown.getClass().getName());
        for (String text : AppDriver.visibleTexts(shown)) {
            System.out.println("  " + text);
        }
        System.out.println("Calls to the backend stand-in:");
        for (String call : Backend.requests()) {
            System.out.println("  " + call);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
