package com.syroza.internetofthings.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
        installed.uncaughtException(Thread.currentThread(), new IllegalStateException("first crash"));
        installed.uncaughtException(new Thread("worker"), new ArithmeticException("second crash"));

        File log = new File(app.getExternalFilesDir("Documents"), "crashLog.txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("java.lang.IllegalStateException: first crash"));
        assertTrue(text, text.indexOf("second crash") > text.indexOf("first crash"));
        assertEquals(2, text.split("\n=+\\|  ", -1).length - 1);
    }
}
