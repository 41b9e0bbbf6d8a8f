/*
 * Builds a send intent whose text is put together from string resources plus the application id,
 * can attach an image, and launches it through a chooser.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri

class ShareHelper {
    fun shareApp(
        context: Context,
        drawerProfile_share_title : Int,
        drawerProfile_reviewReadOn : Int,
        drawerProfile_reviewTextOne : Int,
        drawerProfile_reviewTextTwo : Int,
        drawerProfile_reviewTextThree : Int,
        drawerProfile_shareLinkKey : Int,
        applicationId : String,
        imageUri: Uri?
    ) {
        try {
            val shareSiteIntent : Intent = Intent(Intent.ACTION_SEND)
            shareSiteIntent.type = "text/plain"
            if (imageUri != null) {
                shareSiteIntent.type = "image/*"
                shareSiteIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                shareSiteIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            shareSiteIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(drawerProfile_reviewReadOn))
            // The first three resource texts each end with a newline. The share-link text is
            // followed directly by applicationId with no separator.
            shareSiteIntent.putExtra(Intent.EXTRA_TEXT, context.getString(drawerProfile_reviewTextOne) + "\n" +
                    context.getString(drawerProfile_reviewTextTwo) + "\n" +
                    context.getString(drawerProfile_reviewTextThree) + "\n" +
                    context.getString(drawerProfile_shareLinkKey) + applicationId
            )
            context.startActivity(Intent.createChooser(shareSiteIntent, context.getString(drawerProfile_share_title)))
        } catch (e : Exception) {}
    }
}
