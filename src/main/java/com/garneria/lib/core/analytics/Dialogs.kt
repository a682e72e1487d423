/*
 * Builds the app's AlertDialogs and carries out the Copy and Share choices for a verse. The plain
 * message helpers all go through show. The two button dialogs share withButtons, which installs
 * its own click handling once the dialog is on screen. handleOption turns an option index into
 * either a clipboard write or a share intent.
 */
package com.garneria.lib.core.analytics

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View

/** The app's message and action dialogs, and the Copy/Share options of a verse. */
object Dialogs {
    /** A message with an OK button. */
    @JvmStatic
    fun show(ctx: Context, message: String) {
        AlertDialog.Builder(ctx).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }
    @JvmStatic fun showAlert(ctx: Context, message: String) = show(ctx, message)
    @JvmStatic fun showMessage(ctx: Context, message: String) = show(ctx, message)

    /** Title, message and a [button] that runs [onClick]; Cancel only closes. */
    @JvmStatic
    fun showActionDialog(ctx: Context, title: String?, message: String?, button: String, onClick: View.OnClickListener) {
        // The dialog stays cancelable, so pressing back closes it without calling onClick.
        withButtons(AlertDialog.Builder(ctx).setTitle(title).setMessage(message), button, onClick, null)
    }

    /** A [button] that runs [onOk] and a Cancel that runs [onDismiss]; back does not close it. */
    @JvmStatic
    fun showConfirmDialog(ctx: Context, message: String, button: String, onOk: View.OnClickListener, onDismiss: View.OnClickListener) {
        withButtons(AlertDialog.Builder(ctx).setMessage(message).setCancelable(false), button, onOk, onDismiss)
    }

    private fun withButtons(builder: AlertDialog.Builder, button: String, onOk: View.OnClickListener, onCancel: View.OnClickListener?) {
        // The builder gets null listeners, and the real handlers go onto the Button views instead.
        // getButton returns those views only after show(). Attaching to the views lets the
        // callers' View.OnClickListener receive the clicked Button.
        val dialog = builder.setPositiveButton(button, null).setNegativeButton(android.R.string.cancel, null).show()
        // A listener set on the Button replaces the dialog's own handling, which would have closed
        // it. So each handler dismisses first and then calls back. Cancel with a null onCancel
        // only closes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { dialog.dismiss(); onOk.onClick(it) }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { dialog.dismiss(); onCancel?.onClick(it) }
    }

    @JvmStatic fun log(message: String) { Log.d("Dialogs", message) }

    /** Option 0 copies [text] to the clipboard, option 1 opens the share chooser with it. */
    @JvmStatic
    fun handleOption(ctx: Context, index: Int, text: CharSequence?) {
        // Any index other than 0 or 1 does nothing.
        when (index) {
            0 -> (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("verse", text))
            // createChooser makes the system show its app picker titled Share every time, even if
            // the user has set a default app for text/plain.
            1 -> ctx.startActivity(Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), "Share"))
        }
    }
    @JvmStatic fun handleShareOption(ctx: Context, index: Int, text: String?) = handleOption(ctx, index, text)
}
