// Stands in for the host platform's operation options: the variables an operation is called with.
package kd.bos.dataentity;

import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables;

    public OperateOption(Map<String, String> variables) {
        this.variables = variables;
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }
}
