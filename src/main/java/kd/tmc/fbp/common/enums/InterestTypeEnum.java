/*
 * Maps the fixed and floating interest rate types to their string values.
 */
package kd.tmc.fbp.common.enums;

/**
 * 利率类型
 */
public enum InterestTypeEnum {
    FIXED("fixed"), FLOAT("float");

    private final String value;

    InterestTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
