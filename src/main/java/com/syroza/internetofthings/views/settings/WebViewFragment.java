/*
 * Loads the page whose URL arrives in the "epgImageURL" argument into a WebView with JavaScript
 * on, and reloads it on a swipe-to-refresh gesture. Link taps go through MyWebClient, which keeps
 * ordinary links in the same WebView. It splits mailto: links with MailTo and hands them to an
 * email app through ChooserUtil. MyWebClientCompat handles the older String-based callback in the
 * same way. Without that argument nothing is loaded and no refresh listener is set.
 */
package com.syroza.internetofthings.views.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.ChooserUtil;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;


public final class WebViewFragment extends Fragment {
    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        String pageUrl = arguments == null ? null : arguments.getString("epgImageURL");
        if (pageUrl != null) {
            ((WebView) getView().findViewById(R.id.webview)).loadUrl(pageUrl);
            ((WebView) getView().findViewById(R.id.webview)).getSettings().setJavaScriptEnabled(true);
            ((WebView) getView().findViewById(R.id.webview)).setWebViewClient(new MyWebClient());
            ((SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
                public final void onRefresh() {
                    WebViewFragment.onSwipeRefresh(WebViewFragment.this);
                }
            });
        }
    }

    /**
     * Clears the refresh spinner at once instead of waiting for the page to finish, then reloads
     * whatever page the WebView currently shows.
     */
    private static void onSwipeRefresh(WebViewFragment this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ((SwipeRefreshLayout) this$0.getView().findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
        ((WebView) this$0.getView().findViewById(R.id.webview)).reload();
    }

    /**
     * The link is parsed as a mailto URL, so query parts give the subject and body instead of
     * staying in the recipient.
     */
    private static void openMailLink(Context context, String url) {
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        // A link ending in ?subject=Hi yields the subject Hi; a missing subject or body is passed
        // on as an empty string, and the single recipient is wrapped in a one-element array.
        MailTo mailTo = MailTo.parse(url);
        ChooserUtil.Companion.openEmailApp(context, new String[]{mailTo.getTo()}, mailTo.getSubject() != null ? mailTo.getSubject() : "", mailTo.getBody() != null ? mailTo.getBody() : "");
    }

    public static final class MyWebClientCompat extends WebViewClient {
        @Override // android.webkit.WebViewClient
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false for a null URL leaves the load to the WebView's default handling.
            if (url == null) {
                return false;
            }
            // The prefix check is case-sensitive because ignoreCase is false, so a link starting
            // with MAILTO: is loaded in the WebView like any page.
            if (StringsKt.startsWith(url, "mailto:", false)) {
                if (view != null) {
                    openMailLink(view.getContext(), url);
                }
            } else if (view != null) {
                view.loadUrl(url);
            }
            // Returning true means the app handled the URL, either by opening mail or by loading
            // it into the same view; with a null view the link is dropped.
            return true;
        }
    }

    public static final class MyWebClient extends WebViewClient {
        @Override // android.webkit.WebViewClient
        @SuppressLint({"NewApi"})
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri;
            String url = null;
            // WebResourceRequest.getUrl needs API 21; a missing request or URL leaves url null and
            // falls back to the superclass handling below.
            if (request != null && (uri = request.getUrl()) != null) {
                url = uri.toString();
            }
            if (url != null) {
                if (StringsKt.startsWith(url, "mailto:", false)) {
                    if (view != null) {
                        openMailLink(view.getContext(), url);
                    }
                } else if (view != null) {
                    view.loadUrl(url);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
