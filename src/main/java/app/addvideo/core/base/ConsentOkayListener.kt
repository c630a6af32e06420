package app.addvideo.core.base

import android.content.DialogInterface

/**
 * ConsentActivity's back-press dialog: okay keeps the user on the consent screen.
 */
object ConsentOkayListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
