/*
 * Builds and shows two AlertDialogs: a choice dialog whose optional callbacks run before it
 * closes, and a code prompt that hands the typed text to a callback on Accept. Each call makes its
 * own dialog, with no shared state.
 */
package com.draronor.platform.utilities

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.draronor.platform.R

/**
 * Custom alert manager.
 */
class Alerts {
    companion object {
        fun showChooseError(context: Context, title: String, description: String?, ok: (() -> Unit)?, cancel: (() -> Unit)? = null, cancelable: Boolean = true) {
            val dialog = AlertDialog.Builder(context).create()

            dialog.setTitle(title)
            dialog.setCancelable(cancelable)
            dialog.setMessage(description)

            // OK sits in the negative slot; ok runs first, then the dialog is dismissed.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK") { di, _ ->
                ok?.invoke()
                di.dismiss()
            }

            // With cancel null, pressing Cancel only dismisses.
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel") { di, _ ->
                cancel?.invoke()
                di.dismiss()
            }

            dialog.show()
        }

        fun showOtpAlert(context: Context, message: String? = null,  cancel: (() -> Unit)? = null, loginOk: (String) -> Unit) {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_otp, null)

            val builder = AlertDialog.Builder(context)
            builder.setMessage(message)
            builder.setView(view)
            builder.setCancelable(true)

            // Found once here so the Accept lambda reads whatever is typed at press time.
            val text = view.findViewById<EditText>(R.id.dialog_otp_code)

            builder.setNegativeButton("Cancel") { di, _ ->
                cancel?.invoke()
                di?.cancel()
            }

            // loginOk gets the raw text, which may be empty.
            builder.setPositiveButton("Accept") { _, _ -> loginOk(text.text.toString()) }
                .show()
        }
    }
}
