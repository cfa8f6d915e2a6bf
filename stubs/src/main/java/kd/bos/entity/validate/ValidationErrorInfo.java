// Stand-in for the host platform's validation error of one record.
package kd.bos.entity.validate;

/**
 * Unlike the platform class, this stub has no getters, so its values cannot be read back.
 */
public class ValidationErrorInfo {
    private final String errorKey;
    private final Object pkValue;
    private final int dataEntityIndex;
    private final int rowIndex;
    private final String errorCode;
    private final String title;
    private final String message;
    private final ErrorLevel level;
    private String entityKey;
    private int subRowIndex;

    public ValidationErrorInfo(String errorKey, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
                               String title, String message, ErrorLevel level) {
        this.errorKey = errorKey;
        this.pkValue = pkValue;
        this.dataEntityIndex = dataEntityIndex;
        this.rowIndex = rowIndex;
        this.errorCode = errorCode;
        this.title = title;
        this.message = message;
        this.level = level;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public void setSubRowIndex(int subRowIndex) {
        this.subRowIndex = subRowIndex;
    }
}
