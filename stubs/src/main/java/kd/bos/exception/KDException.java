// Stand-in for the host platform's unchecked exception with an error code; the message is the code's
// template filled with the arguments.
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getCode() + ": " + String.format(errorCode.getMessage(), args));
    }
}
