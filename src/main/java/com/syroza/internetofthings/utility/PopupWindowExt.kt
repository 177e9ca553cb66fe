/*
 * Extension functions that size, place and dim a PopupWindow. showBubblePopup converts dp margins
 * to pixels and measures the content at the popup's width to find its natural height. It caps that
 * height to the screen space left below the toolbar and shows the popup under the toolbar. Only
 * after that does it call dimBehind, which needs the popup's window to exist because it edits that
 * window's layout params through WindowManager.
 */
package com.syroza.internetofthings.utility

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

import com.syroza.internetofthings.views.customviews.CenterTitleToolbar

fun PopupWindow.dimBehind(dimAmount: Float = 0.5f) {
    // The view that carries the popup window's WindowManager.LayoutParams is the content's parent,
    // or its grandparent when a background is set. The cast below only succeeds once the popup is
    // showing.
    val container = if (background == null) contentView.parent as View else contentView.parent.parent as View
    val windowManager = contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val layoutParams = container.layoutParams as WindowManager.LayoutParams
    // The dim flag is added to the flags already set on the popup window.
    layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
    layoutParams.dimAmount = dimAmount
    windowManager.updateViewLayout(container, layoutParams)
}

fun PopupWindow.showBubblePopup(parentView: View?, location: IntArray, parentVg: CenterTitleToolbar?) {
    // parentView must be non-null, or the !! throws.
    val resources = parentView?.context?.resources!!
    // This converts dp to pixels: with density 3.0, 16dp gives 48px.
    val margin = (16 * resources.displayMetrics.density).toInt()
    val height = parentVg?.measuredHeight ?: 0
    val marginAtBottom = (40 * resources.displayMetrics.density).toInt()
    val marginAtTop = (30 * resources.displayMetrics.density).toInt()
    // For example, heightPixels 2000, a toolbar of 168, a bottom margin of 40dp = 120 and a top
    // margin of 30dp = 90 leave 1622px.
    val availableScreenHeight =
            resources.displayMetrics.heightPixels - height - marginAtBottom - marginAtTop
    // For example, a 1080px-wide screen minus 2 × 48px gives a 984px popup.
    width = resources.displayMetrics.widthPixels - margin * 2
    // Exact width and unbounded height let measuredHeight report the content's full height at that
    // width.
    parentView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    // Content that fits keeps WRAP_CONTENT; taller content is clamped to the available height, for
    // example 1622px.
    this.height = if (parentView.measuredHeight <= availableScreenHeight)
        ViewGroup.LayoutParams.WRAP_CONTENT
    else
        availableScreenHeight
    isOutsideTouchable = true
    // Without a toolbar the popup is never shown. With one, it appears margin px to the right of
    // location[0] and one toolbar height below location[1].
    parentVg?.let {
        showAtLocation(
                it,
                android.view.Gravity.NO_GRAVITY,
                location[0] + margin,
                location[1] + it.height
        )
        dimBehind(0.3f)
    }
}
