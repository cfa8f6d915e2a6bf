// Stand-in for the host platform's unchecked workflow exception.
package kd.bos.workflow.exception;

public class WFException extends RuntimeException {

    public WFException(String message) {
        super(message);
    }
}
