/*
 * Names the accrual and reversal operation types; isReverseInt compares the exact string, so null
 * or a different case gives false.
 */
package kd.tmc.fbd.common.enums;

/**
 * 预提操作类别
 */
public enum PreIntOperateTypeEnum {
    PREINT("preint"), REVERSEINT("reverseint");

    private final String value;

    PreIntOperateTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isReverseInt(String value) {
        return REVERSEINT.getValue().equals(value);
    }
}
