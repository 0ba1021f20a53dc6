package com.bradenex.mybswhealth.logging

/**
 * Optional interface for a screen that supplies a custom screen name for logging.
 */
interface CustomScreenNameInstance{
    /**
     * Must return a non-null String, since the property type is not nullable.
     */
    val customScreenName: String
}
