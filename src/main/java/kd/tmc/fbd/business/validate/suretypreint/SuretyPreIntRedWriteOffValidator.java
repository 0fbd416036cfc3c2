/*
 * Allows a red write-off only for audited accrual bills of the plain accrual operation type that
 * are not yet written off. Each failing bill gets one error. A bill of the wrong type is not
 * checked any further.
 */
package kd.tmc.fbd.business.validate.suretypreint;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbd.common.enums.PreIntOperateTypeEnum;
import kd.tmc.fbd.common.enums.WriteOffStatusEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * @描述: 	预提利息红字冲销校验器
 **/
public class SuretyPreIntRedWriteOffValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("loanbillno");
        sic.add("prestartdate");
        sic.add("prestenddate");
        sic.add("billstatus");
        sic.add("writeoffpreintbillid");
        sic.add("writeoffstatus");
        sic.add("operatetype");
        sic.add("org");
        sic.add("creditortype");
        sic.add("creditorg");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject preintBill = dataEntity.getDataEntity();
            // The continue keeps one bill from collecting both messages when it is of another
            // operation type.
            if (!PreIntOperateTypeEnum.PREINT.getValue().equals(preintBill.getString("operatetype"))) {
                String message = ResManager.loadKDString("操作类别为预提利息才允许红字冲销。", "SuretyPreIntRedWriteOffValidator_0", "tmc-fbd-business");
                addErrorMessage(dataEntity, message);
                continue;
            }

            // Both conditions must hold. A bill that is audited but already written off fails, and
            // so does a bill that is not written off but not yet audited.
            if (!BillStatusEnum.AUDIT.getValue().equals(preintBill.getString("billstatus")) || !WriteOffStatusEnum.NO_WRITEOFF.getValue().equals(preintBill.getString("writeoffstatus"))) {
                String message = ResManager.loadKDString("已审核且未冲销单据才允许冲销。", "SuretyPreIntRedWriteOffValidator_1", "tmc-fbd-business");
                addErrorMessage(dataEntity, message);
            }
        }
    }
}
