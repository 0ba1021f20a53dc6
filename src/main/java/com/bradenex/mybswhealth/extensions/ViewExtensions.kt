package com.bradenex.mybswhealth.extensions

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bradenex.mybswhealth.AppSettings
import com.bradenex.mybswhealth.R
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils

/**
 * Shows the proxy tooltip below this view only while AppSettings.myChartProxyToolTipShown is
 * false. The flag is set right after show(), so later calls return without building anything.
 * Margin and maxWidth take dimension resources, while animationPadding is already converted from
 * 5dp to pixels.
 */
fun View.createToolTipForProxy(context: Context)
{
    // check whether the tool tip has been already shown to the user or not
    if (AppSettings.myChartProxyToolTipShown)
    {
        return
    }

    // create tool tip view
    val tooltip = SimpleTooltip.Builder(context)
        .anchorView(this)
        .contentView(R.layout.custom_tooltip_view)
        .gravity(Gravity.BOTTOM)
        .arrowColor(ContextCompat.getColor(context, R.color.mybsw_notice_blue))
        .focusable(true)
        .dismissOnOutsideTouch(true)
        .dismissOnInsideTouch(true)
        .animated(true)
        .margin(R.dimen.mybsw_spacing_extra_small)
        .maxWidth(R.dimen.mybsw_tooltip_mychart_proxy)
        .animationDuration(1000L)
        .animationPadding(SimpleTooltipUtils.pxFromDp(5f))
        .build()

    // Sets the title inside the custom layout after build(). If the layout has no tooltip_title,
    // the safe call skips it.
    tooltip.findViewById<TextView?>(R.id.tooltip_title)?.text = context.getString(R.string.mybsw_tutorial_proxy)

    // show tool tip view
    tooltip.show()

    // save tutorial has been shown to the user
    AppSettings.myChartProxyToolTipShown = true
}
