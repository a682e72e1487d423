/*
 * A dialog fragment that lets the user share an invite link. It inflates the invite layout and
 * makes sure InviteSdkManager is initialized with the hosting activity. It wires the share button
 * to InviteSdkManager.invite and fills the subtitle and description from the app name and the
 * configured ad-free threshold. showInviteDialog is the entry point and replaces any invite dialog
 * already shown.
 */
package com.garneria.lib.linkshare.invites

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.garneria.lib.linkshare.R

class InviteDialog : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so that it is in place before onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NORMAL, R.style.InviteDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.invite_dialog, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val manager = InviteSdkManager
        // init only does work on its first call in the process, but it must run before
        // firebaseConfig is read below, since that field is only set by init.
        manager.init(activity!!)

        getView().findViewById<TextView>(R.id.share_button)
            .setOnClickListener { manager.invite(activity!!) }
        getView().findViewById<TextView>(R.id.subtitle)
            .text =
            getString(R.string.app_name_format, Utils.getApplicationName(activity))
        getView().findViewById<TextView>(R.id.desc).text =
            getString(R.string.invite_dialog_desc, manager.firebaseConfig!!.getMinCountForAdFree())
    }

    companion object {

        fun showInviteDialog(activity: Activity) {
            val fm = activity.fragmentManager
            val ft = fm.beginTransaction()
            // The old fragment with the same tag is removed in the same transaction, so at most
            // one invite dialog is shown; addToBackStack lets Back pop this transaction.
            val prev = fm.findFragmentByTag("invite_dialog")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)
            // Create and show the dialog.
            val newFragment = InviteDialog()
            newFragment.show(ft, "invite_dialog")
        }
    }
}
