package app.ui.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.R

class MailSender {
    /**
     * Opens a mail app with the address, subject and text filled in; ACTION_SENDTO with a mailto
     * uri lists only mail apps in the chooser.
     */
    fun sendMail(context: Context, to: String, subject: String, body: String) {
        // Any exception from building or starting the chooser is dropped, and the caller gets no
        // signal.
        try {
            // The address goes in as the scheme-specific part, so fromParts encodes it.
            val mailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null))
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            mailIntent.putExtra(Intent.EXTRA_TEXT, body)
            context.startActivity(Intent.createChooser(mailIntent, context.getString(R.string.s_send)))
        } catch (e : Exception) {}
    }
}
