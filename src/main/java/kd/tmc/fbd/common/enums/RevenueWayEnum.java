/*
 * Maps the two revenue ways, staged or none, to their string values.
 */
package kd.tmc.fbd.common.enums;

/**
 * 收益方式
 */
public enum RevenueWayEnum {
    STAGE("stage"), NOREVENUE("norevenue");

    private final String value;

    RevenueWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
