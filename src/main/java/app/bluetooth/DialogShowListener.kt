/*
 * Each time the message dialog is shown, a new coroutine on the main dispatcher hands the held
 * dialog (not the DialogInterface argument) to dismissDialogAfterDelay.
 */
package app.bluetooth

import android.content.DialogInterface
import app.dialog.MessageDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Closes the message dialog 2 s after it shows.
 */
class DialogShowListener(private val dialog: MessageDialog) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        CoroutineScope(Dispatchers.Main).launch {
            dismissDialogAfterDelay(dialog)
        }
    }
}
