/*
 * Maps the single revenue type constant to its string value through getValue.
 */
package kd.tmc.fbd.common.enums;

/**
 * 收益类型
 */
public enum RevenueTypeEnum {
    RELEASE_REV("release_rev");

    private final String value;

    RevenueTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
