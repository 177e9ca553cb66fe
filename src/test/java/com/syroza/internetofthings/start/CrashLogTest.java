/*
 * Checks the default uncaught-exception handler the application installs at start-up. The handler
 * in place before each test is saved and put back after it, because one test replaces it. The
 * first test calls that handler twice, then expects crashLog.txt in the app's external Documents
 * folder to hold both messages, in order, under two banners. The second installs a recording
 * handler, reruns onCreate, blocks the log path with a folder, and expects the crash to reach the
 * recording handler.
 */
package com.syroza.internetofthings.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.syroza.internetofthings.TrizenApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application class appends every uncaught exception to Documents/crashLog.txt. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    private Thread.UncaughtExceptionHandler installed;

    @Before
    public void handlerOfTheApp() {
        installed = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void keepTheHandlerOfTheApp() {
        Thread.setDefaultUncaughtExceptionHandler(installed);
    }

    @Test
    public void eachUncaughtExceptionIsAppendedUnderItsOwnBanner() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        // Calling the handler directly records a crash without ending the process; the second
        // crash comes from a different thread.
        installed.uncaughtException(Thread.currentThread(), new IllegalStateException("first crash"));
        installed.uncaughtException(new Thread("worker"), new ArithmeticException("second crash"));

        File log = new File(app.getExternalFilesDir("Documents"), "crashLog.txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("java.lang.IllegalStateException: first crash"));
        assertTrue(text, text.indexOf("second crash") > text.indexOf("first crash"));
        // Counts the banners, each a newline, a run of = signs, a pipe and two spaces: two crashes
        // split the text into three parts, which gives 2.
        assertEquals(2, text.split("\n=+\\|  ", -1).length - 1);
    }

    @Test
    public void aCrashWhoseLogCannotBeWrittenStillReachesThePreviousHandler() {
        TrizenApplication app = ApplicationProvider.getApplicationContext();
        List<Throwable> previous = new ArrayList<>();
        // Installs a recording handler as the one onCreate will find already in place.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.add(e));
        app.onCreate(); // as at the process start, with that handler installed before
        // A folder stands where the log file goes, so the log cannot be written.
        assertTrue(new File(app.getExternalFilesDir("Documents"), "crashLog.txt").mkdirs());
        Throwable crash = new IllegalStateException("crash");
        // The handler now installed is the app's; its log write fails on the folder, yet the crash
        // must still be passed on exactly once.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), previous);
    }
}
