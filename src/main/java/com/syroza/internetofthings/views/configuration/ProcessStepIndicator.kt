/*
 * Shows a three-step progress indicator, laid out horizontally or vertically, whose steps are
 * joined by two progress bars that fill as the step advances. The constructor reads the
 * orientation and full-height flags, inflates the matching layout and collects the step views and
 * bars. Setting currentProgress starts an animation whose listener fills one bar and, when it
 * ends, re-marks every step as finished, active or initial. The current step survives
 * configuration changes through SavedState, and restoring it replays the same animation.
 */
package com.syroza.internetofthings.views.configuration

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.syroza.internetofthings.R
import com.syroza.internetofthings.views.customviews.VerticalProgressBar

class ProcessStepIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {

    private lateinit var steps: Array<StepTextView>
    /**
     * Only the array matching isVertical is filled in init and the other stays empty, so every
     * index into these arrays is chosen by isVertical first.
     */
    private var progressViews = arrayOf<ProgressBar>()
    private var verticalProgressViews = arrayOf<VerticalProgressBar>()

    private val isVertical: Boolean

    /**
     * Read only by onMeasure, where it replaces the measured height with the display height.
     */
    private var isSpanScreenHeight: Boolean

    init {
        // Load attributes
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.ProcessStepIndicator, defStyle, 0
        )
        isVertical = typedArray.getBoolean(R.styleable.ProcessStepIndicator_psi_is_vertical, false)
        isSpanScreenHeight = typedArray.getBoolean(R.styleable.ProcessStepIndicator_psi_span_screen_height, false)
        typedArray.recycle()

        val resId =
            if (isVertical) R.layout.vertical_process_step_indicator_layout else R.layout.process_step_indicator_layout
        inflate(context, resId, this)

        steps = if (isVertical) {
            arrayOf(
                findViewById(R.id.step_1_vertical),
                findViewById(R.id.step_2_vertical),
                findViewById(R.id.step_3_vertical)
            )
        } else {
            arrayOf(
                findViewById(R.id.step_1),
                findViewById(R.id.step_2),
                findViewById(R.id.step_3)
            )
        }

        // The first step starts active before any progress is set, so a value of 0 needs no
        // animation to look right.
        steps[0].setActive(true)

        if (isVertical) {
            verticalProgressViews = arrayOf(
                findViewById(R.id.progress_1_vertical),
                findViewById(R.id.progress_2_vertical)
            )
        } else {
            progressViews =
                arrayOf(findViewById(R.id.progress_1), findViewById(R.id.progress_2))
        }
    }

    inner class ProgressAnimatorListener(
        val progressBar: ProgressBar? = null,
        val verticalProgressBar: VerticalProgressBar? = null, val stepIndex: Int
    ) :
        Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationRepeat(animation: Animator?) {

        }

        /**
         * Runs when the bar fill completes. With stepIndex 2, steps 0 and 1 become finished and
         * step 2 active. With 1, step 0 is finished, step 1 active and step 2 back to initial.
         */
        override fun onAnimationEnd(animation: Animator?) {

            for (i in steps.indices) {
                if (i < stepIndex) {
                    steps[i].setFinish(true)
                } else if (i == stepIndex) {
                    steps[i].setActive(true)
                } else {
                    steps[i].setInitial(true)
                }
            }
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
        }

        /**
         * animatedValue is an Int because the animator is built with ofInt, running 0 to 10; only
         * one of the two bars is non-null, so one of these calls does nothing.
         */
        override fun onAnimationUpdate(animation: ValueAnimator) {
            progressBar?.progress = animation.animatedValue as Int
            verticalProgressBar?.progress = animation.animatedValue as Int
        }

    }

    //progress value should from 0 to total no. of step.
    var currentProgress = 0
        set(value) {
            // The setter runs even when the new value equals the old one, so the same fill
            // animation plays again.
            field = value
            setProgress(value)
        }

    private fun setProgress(currentProgress: Int) {

        Log.d("ConfigurationActivity", "Progress : $currentProgress")

        // With three steps only 1 and 2 act. 0, negatives and 3 or more change nothing on screen,
        // though the field still keeps the value and it is saved.
        if (currentProgress > 0 && currentProgress < steps.size) {

            // Each bar is treated as full at 10, the end value of this animator.
            val anim = ValueAnimator.ofInt(0, 10)

            anim.duration = 300

            val listener =
                if (isVertical) ProgressAnimatorListener(
                    null,
                    verticalProgressViews[currentProgress - 1], currentProgress
                ) else
                    ProgressAnimatorListener(progressViews[currentProgress - 1], null, currentProgress)
            // For step 2, reached for example after a restore, the earlier bar gets no animation
            // of its own, so it is filled at once here.
            if (currentProgress - 2 >= 0) {
                if (isVertical) verticalProgressViews[currentProgress - 2].progress = 10
                else progressViews[currentProgress - 2].progress = 10
            }
            anim.addUpdateListener(listener)
            anim.addListener(listener)
            anim.start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (!isSpanScreenHeight) return

        val width = measuredWidth

        // Takes the whole display height from system resources rather than the parent's spec, so
        // the view can end up taller than its container.
        val displayMetrics = Resources.getSystem().displayMetrics
        val height = displayMetrics.heightPixels
        setMeasuredDimension(width, height)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        val savedState = state as SavedState?
        super.onRestoreInstanceState(savedState?.superState)
        // Assigning through the setter replays the fill animation for the restored step; a null
        // state falls back to 0, which draws nothing new.
        currentProgress = savedState?.value ?: 0
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        return SavedState(superState).also {
            it.value = currentProgress
        }
    }

    class SavedState : BaseSavedState, Parcelable {
        var value: Int = 0

        constructor(parcelable: Parcelable?) : super(parcelable)
        /**
         * Reads in the same order writeToParcel writes: the super state first, then the int.
         */
        constructor(source: Parcel) : super(source) {
            value = source.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(value)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    return SavedState(parcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
