/*
 * Builds an action bar view by inflating its layout into itself during construction and then
 * configuring it from a MyCustomChartActionBarData. When showProfileButton is true, the proxy
 * button gets a tooltip. Otherwise the button is made invisible but keeps its space in the layout.
 * The title text always comes from the data.
 */
package com.bradenex.mybswhealth.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.bradenex.mybswhealth.R
import com.bradenex.mybswhealth.extensions.createToolTipForProxy

class CustomMyChartActionBar(
    context: Context,
    val myCustomChartActionBarData: MyCustomChartActionBarData = MyCustomChartActionBarData(),
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Kotlin sets the constructor properties before init runs, so the data is already available
     * when createActionbarLayout reads it.
     */
    init {
        createActionbarLayout()
    }

    private fun createActionbarLayout() {
        inflate(context, R.layout.mychart_custom_action_bar, this)
        if (myCustomChartActionBarData.showProfileButton) {
            //in addition to the view, add the tooltip to the proxy button
            findViewById<ImageButton>(R.id.mychart_custom_action_bar_proxy_select_button)?.createToolTipForProxy(
                context
            )
        } else {
            //just hide the proxy icon
            findViewById<ImageButton>(R.id.mychart_custom_action_bar_proxy_select_button)?.visibility =
                INVISIBLE
        }
        // The let block skips setting the title when the layout has no title view.
        findViewById<TextView>(R.id.mychart_custom_action_bar_title)?.let { it.text = myCustomChartActionBarData.title }
    }
}
