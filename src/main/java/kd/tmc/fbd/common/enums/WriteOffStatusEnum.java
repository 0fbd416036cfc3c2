/*
 * Maps the single write-off status constant, no write-off, to its string value.
 */
package kd.tmc.fbd.common.enums;

/**
 * 冲销状态
 */
public enum WriteOffStatusEnum {
    NO_WRITEOFF("no_writeoff");

    private final String value;

    WriteOffStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
