// Stand-in for the host platform's unchecked engine exception.
package kd.bos.workflow.exception;

public class WFEngineException extends RuntimeException {

    public WFEngineException(String message) {
        super(message);
    }
}
