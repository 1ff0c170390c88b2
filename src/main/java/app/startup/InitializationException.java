package app.startup;

public final class InitializationException extends RuntimeException {
    public InitializationException() {
    }

    /**
     * Keeps the failure from component creation as the cause.
     */
    public InitializationException(Throwable th) {
        super(th);
    }

    public InitializationException(String str) {
        super(str);
    }
}
