/*
 * Stand-in for the SpinKit library's SpinKitView (com.github.ybq:Android-SpinKit is not served by
 * Maven Central). The app only shows and hides it as a busy indicator, so this is a plain
 * indeterminate ProgressBar under the library's class name.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
