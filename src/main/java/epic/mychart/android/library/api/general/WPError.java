package epic.mychart.android.library.api.general;

/**
 * A class to represent an error that occurred in the library
 */
public class WPError {
    /**
     * Fields are set only in the constructors and have no setters, so an error does not change
     * after creation.
     */
    private String _message;
    private WPErrorType _errorType;
    private Exception _exception;

    /**
     * Constructor that sets the error type.
     *
     * @param message The error message
     * @param errorType The error type
     */
    public WPError(String message, WPErrorType errorType) {
        // Errors built this way report null from getException.
        this(message, errorType, null);
    }

    /**
     * Constructor that sets the error type and exception.
     *
     * @param message The error message
     * @param errorType The error type
     * @param exception The corresponding exception
     */
    public WPError(String message, WPErrorType errorType, Exception exception) {
        this._message = message;
        this._errorType = errorType;
        this._exception = exception;
    }

    public String getMessage() {
        return this._message;
    }

    /**
     * Gets the error type.
     *
     * @return The type of this error
     * @see WPErrorType
     */
    public WPErrorType getErrorType() {
        return this._errorType;
    }

    /**
     * Gets the exception corresponding to the error.
     *
     * @return The exception or null if one could not be provided.
     */
    public Exception getException() {
        return this._exception;
    }

    /**
     * Specifies the type of error.
     */
    public enum WPErrorType {
        GENERIC_FAILURE,
        NOT_AUTHENTICATED,
        MISSING_SERVER_UPDATE,
        MISSING_SECURITY,
    }
}
