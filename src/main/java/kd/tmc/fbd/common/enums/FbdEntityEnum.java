/*
 * Lists the payment and receipt bill entities, which BusinessHelper.delPushRecPayBill walks to
 * delete pushed bills of each kind.
 */
package kd.tmc.fbd.common.enums;

/**
 * 下游收付款单实体
 */
public enum FbdEntityEnum {
    CAS_PAYBILL("cas_paybill"), CAS_RECBILL("cas_recbill");

    private final String value;

    FbdEntityEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
