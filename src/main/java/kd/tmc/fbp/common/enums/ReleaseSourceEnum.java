/*
 * Names the two release sources, surety and full repayment; both predicates compare the exact
 * string, so null or other values give false.
 */
package kd.tmc.fbp.common.enums;

/**
 * 存出来源
 */
public enum ReleaseSourceEnum {
    SURETY("surety"), REPAYALL("repayall");

    private final String value;

    ReleaseSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isSurety(String value) {
        return SURETY.getValue().equals(value);
    }

    public static boolean isRepayAll(String value) {
        return REPAYALL.getValue().equals(value);
    }
}
