/*
 * Unchecked exception raised when building a startup component fails; it can carry a message or a
 * cause.
 */
package app.startup;

public final class InitializationException extends RuntimeException {
    public InitializationException() {
    }

    public InitializationException(Throwable cause) {
        super(cause);
    }

    public InitializationException(String message) {
        super(message);
    }
}
