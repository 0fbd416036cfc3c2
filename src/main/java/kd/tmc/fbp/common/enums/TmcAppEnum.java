/*
 * Maps the single application constant to its code string.
 */
package kd.tmc.fbp.common.enums;

/**
 * 资金应用
 */
public enum TmcAppEnum {
    CFM("cfm");

    private final String value;

    TmcAppEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
