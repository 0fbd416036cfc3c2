/*
 * Names the two interest data sources; isSettleInt matches only the exact settleint string, so
 * null gives false.
 */
package kd.tmc.fbd.common.enums;

/**
 * 利息数据来源
 */
public enum IntDataSource {
    PREINT("preint"), SETTLEINT("settleint");

    private final String value;

    IntDataSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isSettleInt(String value) {
        return SETTLEINT.getValue().equals(value);
    }
}
