/*
 * Blocks auditing an interest accrual bill whose accrual end date does not move past the linked
 * surety deposit bill's progress. Reverse-accrual bills are skipped, and so are bills whose source
 * deposit cannot be loaded. For the rest, the end date is checked against the deposit's last
 * accrual end date when one is recorded, or against its interest start date when none is.
 */
package kd.tmc.fbd.business.validate.suretypreint;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbd.common.enums.PreIntOperateTypeEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @描述: 	利息预提单审核校验器
 **/
public class SuretyPreIntAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds the fields that validate reads on top of the base selection, so the bill entities
        // passed to validate carry them.
        List<String> selector = super.getSelector();
        selector.add("sourcebillid");
        selector.add("prestenddate");
        selector.add("operatetype");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extData : dataEntity) {
            DynamicObject intPreBill = extData.getDataEntity();
            if (PreIntOperateTypeEnum.isReverseInt(intPreBill.getString("operatetype"))) {
                continue;
            }
            long sourceBillId = intPreBill.getLong("sourcebillid");
            // Reads only the interest start date and the last accrual end date of the source
            // deposit bill, and reads them through the cache.
            DynamicObject suretyBill = TmcDataServiceHelper.loadSingleFromCache(sourceBillId, "fbd_suretybill", "intdate,endpreinstdate");
            if (EmptyUtil.isEmpty(suretyBill)) {
                continue;
            }
            Date lastPayIntDate = suretyBill.getDate("endpreinstdate");
            if (EmptyUtil.isNoEmpty(lastPayIntDate)) {
                // The comparison is strict. If the last accrual ended on day 10, an end date of
                // day 10 fails and an end date of day 11 passes.
                if (intPreBill.getDate("prestenddate").compareTo(lastPayIntDate) <= 0) {
                    addErrorMessage(extData, ResManager.loadKDString("预提结束日要大于存款单上次预提结束日。", "SuretyPreIntAuditValidator_1", "tmc-fbd-business"));
                }

            } else {
                Date intDate = suretyBill.getDate("intdate");
                // Here equality is allowed. An end date on the deposit's interest start date
                // itself passes, and one a day earlier fails.
                if (intPreBill.getDate("prestenddate").compareTo(intDate) < 0) {
                    addErrorMessage(extData, ResManager.loadKDString("预提结束日要大于或等于存款起息日。", "SuretyPreIntAuditValidator_2", "tmc-fbd-business"));
                }
            }
        }
    }
}
