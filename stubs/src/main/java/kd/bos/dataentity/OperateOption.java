// Stand-in for the host platform's operation options: the operation's custom variables (null when none).
package kd.bos.dataentity;

import java.util.Map;

public class OperateOption {
    private Map<String, String> variables;

    public Map<String, String> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, String> variables) {
        this.variables = variables;
    }
}
