// Stand-in for the host platform's operation result: validation results, bill count and success.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private ValidateResultCollection validateResult;
    private int billCount;
    private boolean success;

    public void setValidateResult(ValidateResultCollection validateResult) {
        this.validateResult = validateResult;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
