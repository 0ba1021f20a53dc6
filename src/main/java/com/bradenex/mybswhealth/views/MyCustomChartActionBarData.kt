/*
 * Holds the title and proxy-button flag that configure CustomMyChartActionBar.
 */
package com.bradenex.mybswhealth.views

data class MyCustomChartActionBarData(val title: String = "", val showProfileButton: Boolean = false)
