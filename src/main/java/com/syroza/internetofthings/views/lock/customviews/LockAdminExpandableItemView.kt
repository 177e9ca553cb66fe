/*
 * Builds a collapsible row whose title and normal and expanded background colours come from XML
 * attributes, and which holds a PIN-change form with existing, new and confirmation fields. A
 * click anywhere on the row is passed on to the arrow toggle. The toggle's checked state expands
 * or collapses the content and animates the background between the two colours. Once the content
 * is fully collapsed, every field is emptied and its error hidden. validateData checks the form
 * when it is called.
 */
package com.syroza.internetofthings.views.lock.customviews

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.setUpWithShowHideText
import kotlinx.android.synthetic.main.lock_admin_expandable_item_view_layout.view.*
import net.cachapa.expandablelayout.ExpandableLayout

class LockAdminExpandableItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr){

    private var titleText = ""
    private var backgroundColorNormal = 0
    private var backgroundColorExpanded = 0

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LockAdminExpandableItemView,
            defStyleAttr, 0)
        View.inflate(context, R.layout.lock_admin_expandable_item_view_layout, this)

        // The title attribute must be set, because `!!` throws a NullPointerException when it is
        // absent. Both colours default to 0, which is fully transparent.
        titleText = typedArray.getString(R.styleable.LockAdminExpandableItemView_lockAdminTitle)!!
        backgroundColorNormal =
            typedArray.getColor(R.styleable.LockAdminExpandableItemView_lockAdminColorNormal,0)
        backgroundColorExpanded =
            typedArray.getColor(R.styleable.LockAdminExpandableItemView_lockAdminColorExpanded,0)

        title_text.text = titleText
        setBackgroundColor(backgroundColorNormal)

        // Passing the row click to performClick toggles the arrow, so a click on the row and a
        // click on the arrow both end in the same checked-change listener.
        setOnClickListener({
            up_down_arrow.performClick()
        })

        // The tag works as a skip flag. While it is true, the next checked change only resets it
        // to false and leaves the content, border and background as they are.
        up_down_arrow.tag = false

        up_down_arrow.setOnCheckedChangeListener { _, isChecked ->

            if(up_down_arrow.tag as Boolean ) {
                up_down_arrow.tag = false
                return@setOnCheckedChangeListener
            }

            val startColor: Int
            val endColor: Int
            val animatorUpdateListener: ValueAnimator.AnimatorUpdateListener

            if(isChecked) {
                startColor = backgroundColorNormal
                endColor = backgroundColorExpanded
                // The bottom border is hidden while the row is expanded and shown again when it
                // collapses.
                border_bottom.visibility = View.GONE
                expandable_content.expand(true)
                animatorUpdateListener = object: ValueAnimator.AnimatorUpdateListener{
                    override fun onAnimationUpdate(animator: ValueAnimator) {
                        setBackgroundColor(animator.animatedValue as Int)
                    }
                }
            }
            else {
                startColor = backgroundColorExpanded
                endColor = backgroundColorNormal
                border_bottom.visibility = View.VISIBLE
                expandable_content.collapse(true)
                animatorUpdateListener = object: ValueAnimator.AnimatorUpdateListener{
                    override fun onAnimationUpdate(animator: ValueAnimator) {
                        setBackgroundColor(animator.animatedValue as Int)
                    }
                }
            }

            // ArgbEvaluator blends each colour channel on its own, so the background passes
            // through in-between colours instead of jumping. The update listener applies the value
            // of every frame.
            val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor)
            colorAnimation.addUpdateListener(animatorUpdateListener)
            colorAnimation.start()
        }

        expandable_content.setOnExpansionUpdateListener { expansionFraction, state ->
            if(state == ExpandableLayout.State.COLLAPSED){
                existing_pin_field.setText("")
                new_pin_field.setText("")
                confirm_pin_field.setText("")

                existing_pin_error.visibility = View.GONE
                new_pin_error.visibility = View.GONE
                confirm_pin_error.visibility = View.GONE
            }

        }

        //showHidePassword
        existing_pin_field.setUpWithShowHideText(existing_pin_show)
        new_pin_field.setUpWithShowHideText(new_pin_show, confirm_pin_field)

        typedArray.recycle()
    }

    fun validateData() : Boolean{
        // Checks run in order and stop at the first failure, whose error is the only one made
        // visible. The existing and new PINs are trimmed before the 6..12 check (inclusive),
        // and the confirmation compares trimmed text. Passed checks use INVISIBLE, which
        // keeps layout space, while collapse uses GONE.
        var viewId = if(existing_pin_field.text.toString().trim().length in 6..12){
            existing_pin_error.visibility = View.INVISIBLE
            if(new_pin_field.text.toString().trim().length in 6..12){
                new_pin_error.visibility = View.INVISIBLE
                if(new_pin_field.text.toString().trim() == confirm_pin_field.text.toString().trim()) {
                    confirm_pin_error.visibility = View.INVISIBLE
                    return true
                }
                else
                    R.id.confirm_pin_error
            }
            else
                R.id.new_pin_error
        }
        else
            R.id.existing_pin_error

        // For example, an existing PIN of 123456 and a new PIN of 1234567 with confirmation 123456
        // pass the first two checks and show confirm_pin_error. Errors for checks not reached in
        // this call keep the visibility they already had.
        findViewById<TextView>(viewId).visibility = View.VISIBLE
        return false
    }

}
