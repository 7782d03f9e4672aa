/*
 * Waits 2000 ms without blocking; if the coroutine is cancelled during the wait, the dialog stays
 * open.
 */
package app.bluetooth

import app.dialog.MessageDialog
import kotlinx.coroutines.delay

suspend fun dismissDialogAfterDelay(dialog: MessageDialog) {
    delay(2000)
    dialog.dismiss()
}
