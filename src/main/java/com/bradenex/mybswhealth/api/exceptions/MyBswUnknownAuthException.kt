package com.bradenex.mybswhealth.api.exceptions

/**
 * A wrapper that is thrown when the API did not return anything specifically identifiable in the response
 *
 * @property message The message of the underlying cause
 * @property cause The underlying cause of the crash which this MyBswHealthException wraps around
 */
public class MyBswUnknownAuthException(override val message: String, override val cause: Throwable = Throwable()) : BaseMyBswException(message, cause)
