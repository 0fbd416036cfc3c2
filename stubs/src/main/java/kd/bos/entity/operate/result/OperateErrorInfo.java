// Stand-in for the kd.bos host platform: one message of an operation, with its bill and level.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {

    private final Object pkValue;

    private final ErrorLevel level;

    private final String message;

    public OperateErrorInfo(Object pkValue, ErrorLevel level, String message) {
        this.pkValue = pkValue;
        this.level = level;
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return level + " [bill " + pkValue + "] " + message;
    }
}
