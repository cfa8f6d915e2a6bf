// Stand-in for the host platform's result of one validator.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the platform class, this stub offers no getters.
 */
public class ValidateResult {
    private final List<ValidationErrorInfo> allErrorInfo = new ArrayList<>();
    private String validatorKey;
    private boolean success;
    private String message;

    public void addErrorInfo(ValidationErrorInfo info) {
        allErrorInfo.add(info);
    }

    public void setValidatorKey(String validatorKey) {
        this.validatorKey = validatorKey;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
