/*
 * Opens a store page for an application id. openAppInStore tries the market-details URI with task
 * flags, and on any failure it falls back to openPlayStoreListing. That method retries the market
 * URI without flags, then tries the s_url_playstore_app URI, and finally shows a toast asking to
 * install the store.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.R
import app.platform.version.AndroidVersion

class StoreOpener {
    fun openPlayStoreListing(context: Context, applicationId: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.s_url_market_details) + applicationId)))
        } catch (anfe: ActivityNotFoundException) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.s_url_playstore_app) + applicationId)))
            } catch (e: Exception) {
                Toast.makeText(context, R.string.s_install_google_play_store, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun openAppInStore(context: Context, applicationId: String) {
        try {
            val storeIntent = Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.s_url_market_details) + applicationId))
            // Both branches combine NO_HISTORY and MULTIPLE_TASK. Lollipop and later add
            // NEW_DOCUMENT, while older versions add CLEAR_WHEN_TASK_RESET.
            if (AndroidVersion.isLollipop()) {
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            } else {
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
            }
            context.startActivity(storeIntent)
        } catch (anfe: ActivityNotFoundException) {
            openPlayStoreListing(context, applicationId)
        } catch (e: Exception) {
            openPlayStoreListing(context, applicationId)
        }
    }
}
