package com.bradenex.mybswhealth.api.exceptions

/**
 * To be thrown when the host of an API request cannot be reached
 *
 * @property message The message of the underlying cause
 * @property cause The underlying cause of the crash which this MyBswHealthException wraps around
 */
public class MyBswHostNotReachableException(override val message: String = "", override val cause: Throwable = Throwable()) : BaseMyBswException(message, cause)
