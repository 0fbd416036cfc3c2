/*
 * Ties each product type to its base-data id, code, display name, form and entity. It can also
 * find a constant by id or by code. Both lookups scan values() in declaration order and return
 * null when nothing matches.
 */
package kd.tmc.fbp.common.enums;

/**
 * 产品类型：id 为产品类型基础资料主键，value 为其编码，formId 为业务单据的表单，entity 为其实体
 */
public enum ProductTypeEnum {
    /**
     * Both loan products share the cfm_loanbill entity but have separate forms, so a first-match
     * lookup by entity finds the bank loan form.
     */
    LOANBILL_B_L("1", "loanbill_b_l", "银行借款", "cfm_loanbill_b_l", "cfm_loanbill"),
    LOANBILL_BOND("2", "loanbill_bond", "债券发行", "cfm_loanbill_bond", "cfm_loanbill"),
    LC_LETTERCREDIT("3", "lc_lettercredit", "信用证开证", "lc_lettercredit", "lc_lettercredit"),
    LC_ARRIVAL("4", "lc_arrival", "信用证到单", "lc_arrival", "lc_arrival"),
    LC_PRESENT("5", "lc_present", "信用证交单", "lc_present", "lc_present"),
    LC_FORFAIT("6", "lc_forfaiting", "福费廷", "lc_forfaiting", "lc_forfaiting"),
    CREDITLIMIT("7", "creditlimit", "授信额度", "cfm_creditlimit", "cfm_creditlimit"),
    CDM_PAYABLEBILL("8", "cdm_payablebill", "应付票据", "cdm_payablebill", "cdm_payablebill");

    private final String id;

    private final String value;

    private final String name;

    private final String formId;

    private final String entity;

    ProductTypeEnum(String id, String value, String name, String formId, String entity) {
        this.id = id;
        this.value = value;
        this.name = name;
        this.formId = formId;
        this.entity = entity;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getFormId() {
        return formId;
    }

    public String getEntity() {
        return entity;
    }

    public static ProductTypeEnum getEnumById(String id) {
        for (ProductTypeEnum productType : values()) {
            // The constant's own id calls equals, so a null argument matches nothing and the
            // method returns null.
            if (productType.id.equals(id)) {
                return productType;
            }
        }
        return null;
    }

    public static ProductTypeEnum getEnumByValue(String value) {
        for (ProductTypeEnum productType : values()) {
            // Codes are compared case-sensitively, so LC_ARRIVAL returns null while lc_arrival
            // returns the arrival constant.
            if (productType.value.equals(value)) {
                return productType;
            }
        }
        return null;
    }
}
