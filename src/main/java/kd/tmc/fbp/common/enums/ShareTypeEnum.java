/*
 * Maps the single amortization way, no amortization, to its string value.
 */
package kd.tmc.fbp.common.enums;

/**
 * 摊销方式
 */
public enum ShareTypeEnum {
    NOTSHARE("notshare");

    private final String value;

    ShareTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
