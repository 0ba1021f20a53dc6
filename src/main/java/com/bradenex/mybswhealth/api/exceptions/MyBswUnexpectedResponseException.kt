package com.bradenex.mybswhealth.api.exceptions

/**
 * To be thrown when an API request returned without error, but the server did not respond positively
 *
 * @property message The message of the underlying cause
 * @property cause The underlying cause of the crash which this MyBswHealthException wraps around
 */
public class MyBswUnexpectedResponseException(override val message: String = "", override val cause: Throwable = Throwable()) : BaseMyBswException(message, cause)
