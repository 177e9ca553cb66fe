/*
 * Checks that WebViewFragment loads the page URL passed in its arguments into its WebView, with
 * JavaScript on, and that it leaves the view empty when no URL is given. Each test hosts the
 * fragment in a bare FragmentActivity and then drives the WebView's client through Robolectric
 * shadows. The request helper supplies the WebResourceRequest objects that are handed to
 * shouldOverrideUrlLoading. For a mail link the test checks that a chooser wrapping an
 * ACTION_SENDTO intent is started instead of a page load.
 */
package com.syroza.internetofthings.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.views.settings.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Help and FAQ: the FAQ and privacy pages open in WebViewFragment; mail links go to a mail app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelpWebViewTest {

    /**
     * Builds the smallest request the client needs: a main-frame GET with a user gesture, no
     * redirect and null headers. Only the URL differs between calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void loadsTheGivenPageAndHandsMailLinksToAMailApp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment's layout is inflated against this theme, so the theme is set before the
        // fragment is added.
        activity.setTheme(R.style.PrimaryTheme);
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        // The page URL travels under this argument key. The second test leaves the key out to
        // cover the empty case.
        args.putString("epgImageURL", "https://help.example/faq");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Drains the main looper so that work the fragment posted while starting has run before
        // the WebView is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = fragment.requireView().findViewById(R.id.webview);
        // getLastLoadedUrl reports the most recent loadUrl call, so this shows that the argument
        // URL went straight into the view.
        assertEquals("https://help.example/faq", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // A link inside the page stays in the same view.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://help.example/contact")));
        // The client returned true and loaded the link itself, so the link became the last loaded
        // URL.
        assertEquals("https://help.example/contact", shadowOf(webView).getLastLoadedUrl());
        // An in-page link must not start any other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A mail link is not loaded: a mail app is offered, addressed to the link's recipient.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("mailto:service@example.com")));
        // The last loaded URL is still the contact page, so the mailto link was never passed to
        // loadUrl.
        assertEquals("https://help.example/contact", shadowOf(webView).getLastLoadedUrl());
        // The chooser is read from the application's shadow rather than the activity's. The
        // fragment's start call may run on either one, and this is where the test finds it.
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent, and that inner intent carries the recipient
        // taken from the mailto address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[] {"service@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void withoutAPageArgumentNothingIsLoaded() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.PrimaryTheme);
        WebViewFragment fragment = new WebViewFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WebView webView = fragment.requireView().findViewById(R.id.webview);
        // The looper is never idled here, yet without the argument no URL has been loaded by the
        // time the view exists.
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }
}
