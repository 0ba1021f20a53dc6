package com.bradenex.mybswhealth.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Inflates [layoutRes] with this [ViewGroup] as parent, without attaching it.
 * Note: This returns the root [View] of the inflated layout and not the [ViewGroup]
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int):View =
    LayoutInflater.from(context).inflate(layoutRes, this, false)
