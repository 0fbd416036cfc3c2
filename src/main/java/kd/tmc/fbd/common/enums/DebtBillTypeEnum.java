/*
 * Lists the debt bill types; each value is the entity name that entry debttype fields hold and
 * that queries use.
 */
package kd.tmc.fbd.common.enums;

/**
 * 债务单据类型，值为债务单据的实体
 */
public enum DebtBillTypeEnum {
    LC_LETTERCREDIT("lc_lettercredit"), CDM_PAYABLEBILL("cdm_payablebill"), GM_LETTEROFGUARANTEE("gm_letterofguarantee");

    private final String value;

    DebtBillTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
