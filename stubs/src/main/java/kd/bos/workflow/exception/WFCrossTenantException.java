// Stand-in for the host platform's unchecked exception of a failed cross-tenant call.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;

public class WFCrossTenantException extends RuntimeException {

    public WFCrossTenantException(ErrorCode errorCode, String message) {
        super(errorCode.getCode() + ": " + message);
    }
}
