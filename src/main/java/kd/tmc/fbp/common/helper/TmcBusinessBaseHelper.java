/*
 * Resolves form metadata: the application code that owns a form, and the business form to open for
 * an entity.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.ProductTypeEnum;

/**
 * 业务基础帮助类
 */
public class TmcBusinessBaseHelper {

    /**
     * 表单所属应用的编码，取自平台表单元数据
     */
    public static String getAppSource(String formId) {
        DynamicObject formMeta = QueryServiceHelper.queryOne("bos_formmeta", "bizappid.number",
                new QFilter[]{new QFilter("number", "=", formId)});
        // A form with no metadata row gives null.
        return formMeta == null ? null : formMeta.getString("bizappid.number");
    }

    /**
     * 实体对应产品类型的业务表单，无对应产品类型时为实体本身
     */
    public static String getBillFormId(String entity) {
        for (ProductTypeEnum productType : ProductTypeEnum.values()) {
            // The first match in declaration order wins, so cfm_loanbill maps to cfm_loanbill_b_l,
            // never to the bond form, and lc_arrival maps to itself.
            if (productType.getEntity().equals(entity)) {
                return productType.getFormId();
            }
        }
        return entity;
    }
}
