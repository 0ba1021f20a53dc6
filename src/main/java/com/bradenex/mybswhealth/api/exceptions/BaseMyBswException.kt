package com.bradenex.mybswhealth.api.exceptions

/**
 * The base class for all custom MyBswHealth exceptions
 *
 * @property message The message of the underlying cause
 * @property cause The underlying cause of the crash which this MyBswHealthException wraps around
 */
public abstract class BaseMyBswException(override val message: String = "", override val cause: Throwable = Throwable()) : Exception(message, cause)
