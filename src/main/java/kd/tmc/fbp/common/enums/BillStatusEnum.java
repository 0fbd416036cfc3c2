/*
 * Maps the saved, submitted and audited bill states to their status codes; isAudit compares
 * exactly, so null gives false.
 */
package kd.tmc.fbp.common.enums;

/**
 * 单据状态
 */
public enum BillStatusEnum {
    SAVE("A"), SUBMIT("B"), AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isAudit(String value) {
        return AUDIT.getValue().equals(value);
    }
}
