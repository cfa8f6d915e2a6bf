// Stand-in for the host platform's OpenAPI result: status, error code ("0" on success) and data.
package kd.bos.openapi.common.result;

public class CustomApiResult<T> {
    private final boolean status;
    private final String errorCode;
    private final T data;

    private CustomApiResult(boolean status, String errorCode, T data) {
        this.status = status;
        this.errorCode = errorCode;
        this.data = data;
    }

    public static <T> CustomApiResult<T> success(T data) {
        return new CustomApiResult<>(true, "0", data);
    }

    public boolean getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public T getData() {
        return data;
    }
}
