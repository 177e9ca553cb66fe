/*
 * Base fragment that defers building its real layout: onCreateView inflates a shell with a
 * ViewStub and progress bar, and the subclass layout is inflated from the stub either at once if
 * the fragment is visible or later when setUserVisibleHint reports it visible. hasInflated ensures
 * one inflation per created view, and onDestroyView clears it with the stub reference so a new
 * view starts over.
 */
package com.syroza.internetofthings.views.homecontrol

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.syroza.internetofthings.R

abstract class InnerRoomViewStubFragment: Fragment() {

    /**
     * Subclasses supply the layout resource that the stub inflates.
     */
    abstract val viewStubLayoutResource: Int
    /**
     * Called once per created view with the inflated layout and the state saved from onCreateView.
     */
    abstract fun onCreateViewAfterViewStubInflated(inflatedView: View, savedInstanceState: Bundle?)

    /**
     * True once the current view's stub has been inflated; guards against a second inflate.
     */
    private var hasInflated: Boolean = false
    private var mViewStub: ViewStub? = null
    /**
     * Kept so that a deferred inflation in setUserVisibleHint still receives the state from
     * onCreateView.
     */
    private var mSavedInstanceState: Bundle? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_viewstub, container, false)

        mViewStub = rootView.findViewById<View>(R.id.fragmentViewStub) as ViewStub
        // The resource must be set before any inflate, which happens either below or in
        // setUserVisibleHint.
        mViewStub!!.layoutResource = viewStubLayoutResource

        mSavedInstanceState = savedInstanceState

        // Inflate the stub right away only if the fragment is already visible
        if (userVisibleHint && hasInflated.not()) {
            val inflatedView = mViewStub!!.inflate()
            onCreateViewAfterViewStubInflated(inflatedView, mSavedInstanceState)
            afterViewStubInflated(rootView)
        }

        return rootView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.e("controlRoom==", "setUserVisibleHint START")

        // mViewStub is null before onCreateView and after onDestroyView, so a visibility hint then
        // inflates nothing; the stub is inflated when the next view is created.
        if (isVisibleToUser && mViewStub != null && !hasInflated) {
            val inflatedView = mViewStub!!.inflate()
            onCreateViewAfterViewStubInflated(inflatedView, mSavedInstanceState)
            // view may be null here, and afterViewStubInflated then only sets the flag without
            // hiding the progress bar.
            afterViewStubInflated(view)
        }
        Log.e("controlRoom==", "setUserVisibleHint END")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reset so that the stub from the next created view is inflated again; the old stub has
        // left its parent and cannot be inflated.
        hasInflated = false
        mViewStub = null
    }

    /**
     * Marks the stub inflated and hides the loading progress bar in the given root view when one
     * is passed.
     */
    fun afterViewStubInflated(rootView: View?) {
        hasInflated = true

        if (rootView != null) {
            rootView.findViewById<ProgressBar>(R.id.inflateProgressbar).visibility = View.GONE
        }
    }
}
