/*
 * Inflates dialog_message on the first show and copies message into its text view once.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.evvedor.ahf.R

/**
 * Shows [message] alone; callers close it themselves, usually through DialogShowListener.
 */
class MessageDialog(context: Context) : Dialog(context) {
    @JvmField
    var message: String = ""

    /**
     * onCreate runs on the first show, so message must be set before show(); later changes to the
     * field are not displayed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_message)
        findViewById<TextView>(R.id.tv_message)?.text = message
    }
}
