/*
 * Builds and shows styled AlertDialogs with an optional title and up to two buttons, keeping the
 * last shown dialog in a shared field. The resource-id overload resolves its strings and delegates
 * to the string overload, and the OK helpers add a single OK button bound to a click handler
 * object. Timeouts start a Timer with a dismiss action. DismissCurrentDialog reads the shared
 * field when it runs, while showSelfDismissAlertFor captures its own dialog.
 */
package com.syroza.internetofthings.utility

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import com.syroza.internetofthings.R

class AlertManager {

    companion object {

        /**
         * Replaced on every showAlert call; DismissCurrentDialog dismisses whatever this holds
         * when it fires.
         */
        var dialog: AlertDialog? = null

        /**
         * A zero resource id means no title or no button. This overload cannot set cancelable, so
         * its dialogs stay non-cancelable.
         */
        fun showAlert(
            context: Context,
            @StringRes titleRes: Int = 0,
            @StringRes message: Int,
            @StringRes positiveRes: Int = 0,
            positiveAction: ((DialogInterface, Int) -> Unit)? = null,
            @StringRes negativeRes: Int = 0,
            negativeAction: ((DialogInterface, Int) -> Unit)? = null,
            timeout: Long = -1L
        ): AlertDialog? {
            return showAlert(
                context,
                if (titleRes == 0) null else context.getString(titleRes),
                context.getString(message), positiveRes,
                positiveAction, negativeRes, negativeAction, timeout
            )
        }

        fun showAlert(
            context: Context?,
            title: String? = null,
            message: String,
            @StringRes positiveRes: Int = 0,
            positiveAction: ((DialogInterface, Int) -> Unit)? = null,
            @StringRes negativeRes: Int = 0,
            negativeAction: ((DialogInterface, Int) -> Unit)? = null,
            timeout: Long = -1L,
            cancelable: Boolean = false
        ): AlertDialog? {
            // A null context yields null, and nothing is shown.
            if (context == null) return null

            val builder =
                AlertDialog.Builder(context, ThemeUtils.getResourceId(R.attr.alertDialogStyle, context))
            builder.setMessage(message)
            builder.setCancelable(cancelable)

            if (title != null)
                builder.setTitle(title)

            if (positiveRes != 0) {
                builder.setPositiveButton(
                    positiveRes,
                    if (positiveAction == null) null else DialogInterface.OnClickListener(positiveAction)
                )
            }

            if (negativeRes != 0)
                builder.setNegativeButton(
                    negativeRes,
                    if (negativeAction == null) null else DialogInterface.OnClickListener(negativeAction)
                )

            // The default of -1, and also zero, start no timer. The action reads the shared field
            // only when it fires, so if a later alert has been shown by then, that later one is
            // dismissed instead.
            if (timeout > 0)
                Timer(timeout, timeout, DismissCurrentDialog).start()

            dialog = builder.show()
            return dialog
        }

        fun showOkAlert(context: Context, @StringRes titleRes: Int = 0, @StringRes msgResRes: Int) =
            showAlert(
                context,
                titleRes,
                msgResRes,
                R.string.ok,
                DismissDialogClick
            )

        fun showOkAlert(context: Context, title: String? = null, message: String) =
            showAlert(
                context,
                title,
                message,
                R.string.ok,
                DismissDialogOkClick
            )

        /**
         * Tapping OK dismisses the dialog and pops the fragment manager's back stack.
         */
        fun showOkAlertAndPopBack(
            context: Context,
            @StringRes titleRes: Int = 0,
            @StringRes msgResRes: Int,
            fragmentManager: FragmentManager
        ) =
            showAlert(
                context,
                titleRes,
                msgResRes,
                R.string.ok,
                DismissAndPopBackClick(fragmentManager)
            )

        fun showOkAlertForLock(context: Context, @StringRes titleRes: Int = 0, @StringRes msgResRes: Int) =
            showAlert(
                context,
                titleRes,
                msgResRes,
                R.string.ok,
                DismissDialogLockClick
            )

        /**
         * The dialog has no buttons and is non-cancelable, so the timer is what removes it.
         * Capturing this dialog keeps a newer alert from being dismissed.
         */
        fun showSelfDismissAlertFor(
            context: Context,
            @StringRes titleRes: Int = 0,
            @StringRes msgResRes: Int,
            timeout: Long
        )  {
            val dialog = showAlert(
                context,
                titleRes,
                msgResRes
            )

            //Dismiss dialog after given timeout
            Timer(timeout, timeout, DismissCapturedDialog(dialog)).start()
        }
    }
}
