/*
 * Builds a title-less dialog from dialog_connect. The message, tips and cancel views are public,
 * so callers can change their text and attach a cancel listener; the title changes only through
 * setTitle.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.evvedor.ahf.R

/**
 * Shown while scanning and connecting: title, message, tips and a cancel text.
 */
class ConnectDialog(context: Context) : Dialog(context) {
    private val titleText: TextView?
    val messageText: TextView?
    val tipsText: TextView?
    val cancelText: TextView?

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_connect)
        titleText = findViewById<TextView>(R.id.tv_title)
        messageText = findViewById<TextView>(R.id.tv_message)
        tipsText = findViewById<TextView>(R.id.tv_tips)
        cancelText = findViewById<TextView>(R.id.tv_cancel)
    }

    /**
     * Writes into tv_title, because the window's own title is turned off.
     */
    override fun setTitle(title: CharSequence?) {
        titleText?.text = title
    }
}
