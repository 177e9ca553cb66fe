/*
 * A modal progress dialog that shows either a spinning bar or a determinate bar with numeric
 * progress, plus an optional message given as a string resource or a plain string. Messages set
 * before onCreate are kept in messageInt and messageStr and applied once the layout exists, taking
 * precedence over the constructor values. showFor can delay showing through offsetTimer and
 * dismisses through timer, calling a finish listener first. dismiss cancels both timers and clears
 * the stored listener.
 */
package com.syroza.internetofthings.views.customviews

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.Timer

class LoadingDialog @JvmOverloads constructor(context: Context,
                     val message: Int = 0,
                     private var indeterminate: Boolean = true,
                     private var canCancel : Boolean = false,
                     var messageS:String = ""): Dialog(context)
{
//======================================================================================================================
    private var timer: CountDownTimer? = null
    private var offsetTimer: Timer? = null
    private var finishListener: (() -> Unit)? = null

    private var messageInt: Int = 0
    private var messageStr: String = ""
//======================================================================================================================
    private fun setIndeterminateUI()
    {
       // Exactly one of the two bars is visible, and the progress and percent labels appear only
       // with the determinate bar.
       findViewById<ProgressBar>(R.id.dialog_progress_indeterminate).visibility =  if (indeterminate) View.VISIBLE else View.GONE
       findViewById<ProgressBar>(R.id.dialog_progress_determinate).visibility =  if (indeterminate) View.GONE else View.VISIBLE

       findViewById<TextView>(R.id.progress).visibility = if (indeterminate) View.GONE else View.VISIBLE
       findViewById<TextView>(R.id.percent).visibility = if (indeterminate) View.GONE else View.VISIBLE
    }
//======================================================================================================================
    override fun dismiss()
    {
        super.dismiss()
        // Cancelling the offset timer stops a pending delayed show() from reopening the dialog
        // after it was dismissed.
        offsetTimer?.cancel()
        timer?.cancel()
        finishListener = null
    }
//======================================================================================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.loading_dialog_layout)
        // Zero or empty means setMessage was not called before onCreate, so the constructor value
        // is used instead.
        if (messageInt == 0) messageInt = message
        if (messageStr == "") messageStr = messageS
        setIndeterminateUI()
        if (messageInt != 0) setMessage(messageInt)
        // The determinate bar is forced out of indeterminate mode so values from setProgress are
        // drawn.
        findViewById<ProgressBar>(R.id.dialog_progress_determinate).isIndeterminate = false
        // When both a resource and a string are present, the string is applied last and is the one
        // shown.
        if (messageStr != "") setMessage(messageStr)
        // canCancel controls both back-press and outside-touch cancelling; it defaults to false.
        setCancelable(canCancel)
        setCanceledOnTouchOutside(canCancel)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

    }
//======================================================================================================================
    fun setMessage(messageInt: Int)
    {
        this.messageInt = messageInt
        // The safe call lets this store the value even when no view can be found yet.
        findViewById<TextView>(R.id.dialog_message)?.setText(messageInt)
    }
//======================================================================================================================
    fun setMessage(message: String)
    {
        messageStr = message
        findViewById<TextView>(R.id.dialog_message)?.text = message
    }
//======================================================================================================================
    fun setProgress(progress: Int)
    {
        findViewById<TextView>(R.id.progress).text = progress.toString()
        findViewById<ProgressBar>(R.id.dialog_progress_determinate).progress = progress
    }
//======================================================================================================================
    fun showFor(timeToShow: Long, timeToDelay: Long =0, finishListener: (() -> Unit)? = null): LoadingDialog
    {
        this.finishListener = finishListener
        // A negative timeToShow creates no auto-dismiss timer, so the dialog stays until
        // dismissed.
        if (timeToShow>=0)
        timer = Timer( timeToShow, timeToShow, {
                // This uses the listener passed to this call, not the field that dismiss clears.
                finishListener?.invoke()
                dismiss()
            }, { })
            .start()
        // For example, show 3000 with delay 500 delays the show, while a delay of 0 or 3000 shows
        // the dialog at once.
        if (timeToDelay>=1 && timeToDelay<timeToShow)
        {
            // show the dialog only after the delay has passed
            offsetTimer = Timer(timeToDelay,timeToDelay, { show() }, { })
            offsetTimer!!.start()
        }
        else {   super.show() }
        return this
    }
//======================================================================================================================
}
