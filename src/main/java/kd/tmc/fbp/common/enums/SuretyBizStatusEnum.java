/*
 * Maps the partial and ended surety business states to their string values.
 */
package kd.tmc.fbp.common.enums;

/**
 * 保证金业务状态
 */
public enum SuretyBizStatusEnum {
    SURETY_PART("surety_part"), SURETY_END("surety_end");

    private final String value;

    SuretyBizStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
