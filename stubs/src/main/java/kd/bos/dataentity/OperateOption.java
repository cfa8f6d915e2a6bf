// Stand-in for the host platform's operation options: the operation's custom variables, none in this stand-in host.
package kd.bos.dataentity;

import java.util.Map;

public class OperateOption {

    public Map<String, String> getVariables() {
        return null;
    }
}
