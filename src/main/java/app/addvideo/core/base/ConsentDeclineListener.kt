package app.addvideo.core.base

import android.app.Activity
import android.content.DialogInterface

/**
 * ConsentActivity's back-press dialog: not accepting leaves the consent screen without saving.
 */
class ConsentDeclineListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.finish()
    }
}
