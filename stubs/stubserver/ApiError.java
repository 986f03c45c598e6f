// Part of the replacement server (see StubServer): thrown by a handler to answer with an error code.
package stubserver;

public class ApiError extends Exception {
    public final int code;

    public ApiError(int code) {
        super("errorCode " + code);
        this.code = code;
    }
}
