/*
 * Covers the QR sign-in path from the login screen through ScanQRCodeActivity and back. Two
 * shadows of BarcodeDetector fix isOperational to true or false; the class-level config uses the
 * operational one, and one test swaps in the other. scan takes the activity's private CodeScanner
 * and hands a decoded QR Result straight to its decode callback. The full test relies on
 * Hosts.thisMachine from setUp and on a guest row from Accounts. It expects the login screen to
 * start HomeActivity and getRollId to return 2.
 */
package com.syroza.internetofthings.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.budiyev.android.codescanner.CodeScanner;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.qrcode.ScanQRCodeActivity;
import com.syroza.internetofthings.views.login.LoginActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen's QR button opens the scanner; a guest code ({email, password}) comes
 * back to the login screen, which logs in with it. Play services' barcode module is absent here,
 * so the detector is made operational by a shadow and the camera's decode is handed to the
 * scanner's decode callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GuestQrTest.OperationalDetector.class)
public class GuestQrTest {
    @Implements(BarcodeDetector.class)
    public static class OperationalDetector {
        @Implementation
        protected boolean isOperational() {
            return true;
        }
    }

    @Implements(BarcodeDetector.class)
    public static class DetectorNotReady {
        @Implementation
        protected boolean isOperational() {
            return false;
        }
    }

    @Before
    public void setUp() {
        Hosts.thisMachine();
    }

    private static void scan(ScanQRCodeActivity scanner, String text) throws Exception {
        // codeScanner is private, so it is read by reflection once setup has created it.
        Field field = ScanQRCodeActivity.class.getDeclaredField("codeScanner");
        field.setAccessible(true);
        CodeScanner camera = (CodeScanner) field.get(scanner);
        // Only the text and the QR format are given; the raw bytes and result points are null.
        camera.getDecodeCallback().onDecoded(new Result(text, null, null, BarcodeFormat.QR_CODE));
        Hosts.waitFor("the decode", () -> true, 0);
    }

    @Test
    public void scannedGuestCodeLogsInOnTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_with_qr).performClick();
        // The QR button starts the scanner for a result; its intent is reused both to build the
        // scanner and to route the result back.
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        // Removes that same start from the queue, so the later peek sees only activities started
        // after the result.
        shadowOf(login).getNextStartedActivity();
        // Camera permission is granted before the scanner is set up.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanQRCodeActivity scanner = Robolectric.buildActivity(ScanQRCodeActivity.class, open).setup().get();

        String email = Accounts.newEmail();
        // The guest row holds the password put into the QR code, so signing in with the scanned
        // e-mail and password matches it.
        Accounts.putGuest(scanner, email, "Guest@2024", "9876500031");
        scan(scanner, "{\"email\":\"" + email + "\",\"password\":\"Guest@2024\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        // The scanner returns the e-mail as an extra to the login screen.
        assertEquals(email, result.getStringExtra("email"));

        shadowOf(login).receiveResult(open, Activity.RESULT_OK, result);
        // Sign-in completes asynchronously, so this waits up to 30000 ms for an activity to be
        // started.
        Hosts.waitFor("HomeActivity", () -> shadowOf(login).peekNextStartedActivity() != null, 30000);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, new DatabaseManager(login).getRollId());
    }

    @Test
    public void codeWithoutEmailAndPasswordIsRefusedAndTheScannerStays() throws Exception {
        ScanQRCodeActivity scanner = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        // JSON without email and password, so the scanner shows a toast and sets no result.
        scan(scanner, "{\"ssid\":\"Home\"}");
        assertEquals("Please scan Zemote generated QRCode", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scanner).getResultIntent());
    }

    @Test
    @Config(shadows = DetectorNotReady.class) // its native part still downloading
    public void theCameraScansWhileTheBarcodeDetectorIsNotReady() throws Exception {
        ScanQRCodeActivity scanner = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        // With the detector not ready, a decoded code still yields RESULT_OK.
        scan(scanner, "{\"email\":\"guest@example.com\",\"password\":\"Guest@2024\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
    }
}
