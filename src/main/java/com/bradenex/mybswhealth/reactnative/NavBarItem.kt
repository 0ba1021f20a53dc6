/*
 * Describes one navigation bar entry by title, icon name and action, all defaulting to empty.
 */
package com.bradenex.mybswhealth.reactnative

data class NavBarItem(val title: String = "",
                      val iconName: String = "",
                      val action: String = "")
