/*
 * Builds a title-less dialog from dialog_action and lets callers fill its title, message and two
 * button texts. Each button runs only the listener it is given, so closing the dialog is up to
 * that listener.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.evvedor.ahf.R

/**
 * Title, message and two buttons, each with its own listener.
 */
class ActionDialog(context: Context) : Dialog(context) {
    val titleText: TextView?
    val messageText: TextView?
    private val confirmText: TextView?
    private val cancelText: TextView?

    init {
        // The no-title feature must be requested before setContentView, or the window throws; the
        // layout's own tv_title takes the title's place.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_action)
        titleText = findViewById<TextView>(R.id.tv_title)
        messageText = findViewById<TextView>(R.id.tv_message)
        confirmText = findViewById<TextView>(R.id.tv_confirm)
        cancelText = findViewById<TextView>(R.id.tv_cancel)
    }

    /**
     * Both setTitle overloads write into the layout's TextView instead of the hidden window title;
     * a missing view makes the call do nothing.
     */
    override fun setTitle(title: CharSequence?) {
        titleText?.text = title
    }

    override fun setTitle(titleId: Int) {
        titleText?.setText(titleId)
    }

    fun setMessage(message: CharSequence) {
        messageText?.text = message
    }

    fun setConfirmButton(textId: Int, listener: View.OnClickListener) {
        confirmText?.setText(textId)
        confirmText?.setOnClickListener(listener)
    }

    fun setCancelButton(textId: Int, listener: View.OnClickListener) {
        cancelText?.setText(textId)
        cancelText?.setOnClickListener(listener)
    }
}
