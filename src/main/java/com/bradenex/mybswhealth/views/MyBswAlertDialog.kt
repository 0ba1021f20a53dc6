/*
 * Wraps a Dialog around a fixed layout and offers setters for its title, its message and three
 * buttons. The title and each button keep the state the layout gives them until a setter changes
 * it: setTitle shows the title, and each listener setter makes its button visible. Every button
 * click runs the caller's callback and then dismisses the dialog.
 */
package com.bradenex.mybswhealth.views

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bradenex.mybswhealth.R

class MyBswAlertDialog(context: Context) : Dialog(context) {
    init {
        // Setting the content view in init lets every findViewById below find the layout's views
        // right after construction.
        setContentView(R.layout.mybsw_alert_dialog)
    }

    fun setTitle(title: String) {
        // Only an empty string fails this check. A whitespace-only title such as " " is not empty,
        // so it passes and is shown.
        if (title.isNotEmpty() || !title.isBlank()) {
            val dialogTitle = findViewById<TextView>(R.id.mybsw_custom_alert_title)
            dialogTitle.visibility = View.VISIBLE
            dialogTitle.text = title
        }
    }

    fun setMessage(message: String) {
        val dialogMessage = findViewById<TextView>(R.id.mybsw_custom_message_title)
        dialogMessage?.text = message
    }

    fun setPositiveButtonListener(itemClickListener: () -> Unit) {
        val positiveButton = findViewById<Button>(R.id.mybsw_dialog_positive_button)
        positiveButton.visibility = View.VISIBLE
        positiveButton.setOnClickListener {
            // The callback runs before dismiss, so the dialog is still showing while it executes.
            itemClickListener()
            dismiss()
        }
    }

    fun setPositiveButtonText(positiveButtonText: String) {
        val positiveButton = findViewById<Button>(R.id.mybsw_dialog_positive_button)
        positiveButton.text = positiveButtonText
    }

    fun setNegativeButtonListener(itemClickListener: () -> Unit) {
        val negativeButton = findViewById<Button>(R.id.mybsw_dialog_negative_button)
        negativeButton.visibility = View.VISIBLE
        negativeButton.setOnClickListener {
            itemClickListener()
            dismiss()
        }
    }

    fun setNegativeButtonText(negativeButtonText: String) {
        val negativeButton = findViewById<Button>(R.id.mybsw_dialog_negative_button)
        negativeButton.text = negativeButtonText
    }

    fun setNeutralButtonListener(itemClickListener: () -> Unit) {
        findViewById<Button>(R.id.mybsw_dialog_neutral_button).visibility = View.VISIBLE
        findViewById<Button>(R.id.mybsw_dialog_neutral_button).setOnClickListener {
            itemClickListener()
            dismiss()
        }
    }

    fun setNeutralButtonText(neutralButtonText: String) {
        val neutralButton = findViewById<Button>(R.id.mybsw_dialog_neutral_button)
        neutralButton.text = neutralButtonText
    }
}
