package com.syroza.internetofthings.utility

import android.content.Context
import android.content.Intent
import android.net.Uri

class ChooserUtil {

    companion object {

        // Opens the dialer with the number filled in; the user places the call.
        fun openDialer(context: Context, number: String) {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
            context.startActivity(intent)
        }

        // Lets the user pick an e-mail app, with the recipients, subject and body filled in.
        fun openEmailApp(context: Context, recipients: Array<String>, subject: String, body: String) {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            intent.putExtra(Intent.EXTRA_EMAIL, recipients)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, body)
            context.startActivity(Intent.createChooser(intent, null))
        }
    }
}
