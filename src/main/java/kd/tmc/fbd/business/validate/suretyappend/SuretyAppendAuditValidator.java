/*
 * Checks surety append bills on audit. A bill whose append interest date falls before the linked
 * surety bill's end interest date is rejected, and the remaining checks are skipped for it.
 * Otherwise, when appendflag is false, letter-of-credit debt ids from the entries go to
 * SuretyBillHelper.checkInApply. Every bill that passes the date check is then tested for debt
 * documents still in progress. Failures are added as messages per bill.
 */
package kd.tmc.fbd.business.validate.suretyappend;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbd.common.helper.SuretyBillHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description 保证金追加单审核校验
 **/
public class SuretyAppendAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Keeps the parent's selected fields and adds the header and entry fields that validate
        // and validateDebtStatus read.
        List<String> selector = super.getSelector();
        selector.add("billno");
        selector.add("suretybill");
        selector.add("suretybill.endinstdate");
        selector.add("appendintdate");
        selector.add("appendflag");
        selector.add("entry");
        selector.add("entry.appendamt");
        selector.add("entry.debttype");
        selector.add("entry.debtbillid");
        selector.add("entry.credit");
        selector.add("entry.releasecreditamt");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendDataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedData : extendDataEntity) {
            DynamicObject appendBill = extendedData.getDataEntity();

            Date appendIntDate = appendBill.getDate("appendintdate");
            // The end interest date is read through the referenced surety bill. Equal dates pass,
            // and an empty end date skips the date comparison.
            Date endInstDate = appendBill.getDynamicObject("suretybill").getDate("endinstdate");
            if (EmptyUtil.isNoEmpty(endInstDate) && appendIntDate.before(endInstDate)) {
                this.addErrorMessage(extendedData,
                        ResManager.loadKDString("单据：%s 追加计息日必须大于存入单的上次计息日。",
                                "SuretyAppendAuditValidator_0",
                                "tmc-fbd-business",
                                appendBill.getString("billno")));
            } else {
                if (!appendBill.getBoolean("appendflag")) {
                    // Collected into a set, so repeated letter-of-credit ids are passed once.
                    Set<Long> lcIds = appendBill.getDynamicObjectCollection("entry")
                            .stream()
                            .filter(f -> DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(f.getString("debttype")))
                            .map(o -> o.getLong("debtbillid"))
                            .collect(Collectors.toSet());
                    String msg = SuretyBillHelper.checkInApply(lcIds);
                    if (msg != null) {
                        addErrorMessage(extendedData, msg);
                    }
                }
                // Runs whether or not appendflag is set, unlike the in-apply check above.
                validateDebtStatus(extendedData);
            }

        }
    }

    private boolean validateDebtStatus(ExtendedDataEntity extendData) {
        DynamicObject appendEntity = extendData.getDataEntity();
        DynamicObjectCollection entries = appendEntity.getDynamicObjectCollection("entry");
        // The helper returns the numbers of in-transit debt bills found among the entries. When it
        // finds any, one message joins them with "、" and the method returns false.
        Set<String> billNos = SuretyBillHelper.checkDebtBillStatus(entries);

        if (EmptyUtil.isNoEmpty(billNos)) {
            this.addErrorMessage(extendData, ResManager.loadKDString("存在在途的债务单据“%s”，追加单审核失败，无法释放授信。", "SuretyAppendAuditValidator_1", "tmc-fbd-business", new Object[]{billNos.stream().collect(Collectors.joining("、"))}));
            return false;
        }

        return true;
    }
}
