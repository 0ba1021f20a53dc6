package com.bradenex.mybswhealth.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.bradenex.mybswhealth.R

/**
 * This is the MyBswProgressDialog that will be displayed in the app during views and events where
 * the user is waiting for the app to complete some type of load event.
 */

class MyBswProgressDialog(context: Context?, private val showFullScreen: Boolean) : Dialog(context!!, R.style.mybsw_progress_dialog_theme) {

    init {
        setContentView(R.layout.dialog_loader)
    }

    /**
     * Unless full screen, the loader is pushed below the theme's action bar. For example, a 56dp
     * bar at density 3 gives a 168px top margin.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This stays 0 when full screen or when the theme lacks actionBarSize, so there is no top
        // margin.
        var toolbarHeight = 0
        if (!showFullScreen) {
            val tv = TypedValue()
            if (context.theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
                toolbarHeight = TypedValue.complexToDimensionPixelSize(
                    tv.data,
                    context.resources.displayMetrics
                )
            }
        }

        val loaderRoot = findViewById<RelativeLayout>(R.id.dialog_loader_root)
        // The cast requires the root's layout params to be FrameLayout params. The margin is
        // changed in place.
        val params = loaderRoot.layoutParams as FrameLayout.LayoutParams
        params.setMargins(0, toolbarHeight, 0, 0)
    }
}
