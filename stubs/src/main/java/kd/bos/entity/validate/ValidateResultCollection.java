// Stand-in for the host platform's validation results, by validator key.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public void addValidateError(String key, ValidateResult result) {
        validateErrors.add(result);
    }
}
