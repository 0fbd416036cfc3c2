/*
 * Checks a surety append bill before un-audit, recording every failing condition rather than
 * stopping at the first one. It rejects bills that have downstream target bills. It also rejects
 * bills whose deposit bill has been fully drawn, or partly drawn beyond its surplus. Other
 * rejections are interest already settled on or after the append interest date, and
 * letter-of-credit debt bills still in apply. The deposit bill is re-queried for its current
 * status, surplus, number and last interest date rather than read from the loaded reference.
 */
package kd.tmc.fbd.business.validate.suretyappend;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbd.common.helper.SuretyBillHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.SuretyBizStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class SuretyAppendUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("id");
        selector.add("billno");
        selector.add("appendamount");
        selector.add("suretybill");
        selector.add("appendflag");
        selector.add("appendintdate");
        selector.add("entry");
        selector.add("entry.appendamt");
        selector.add("entry.debttype");
        selector.add("entry.debtbillid");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendDataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedData : extendDataEntity) {
            DynamicObject suretyAppendBill = extendedData.getDataEntity();
            // Looks up bills created downstream from this append bill through the conversion
            // tracker, keyed by entity name; any entry at all blocks un-audit.
            Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(suretyAppendBill.getDataEntityType().getName(),
                    new Long[]{suretyAppendBill.getLong("id")});
            if (null != targetBills && targetBills.size() > 0) {
                addErrorMessage(extendedData, ResManager.loadKDString("存在下游单据不能反审核。", "SuretyAppendUnAuditValidator_0", "tmc-fbd-business", new Object[0]));
            }
            DynamicObject suretyBill = suretyAppendBill.getDynamicObject("suretybill");
            // Replaces the reference with a fresh query of the deposit bill, so later checks use
            // its stored status, surplus amount and last interest date.
            suretyBill = QueryServiceHelper.queryOne("fbd_suretybill",
                    String.join(",", "bizstatus", "surplusamount", "billno", "endinstdate"),
                    new QFilter[]{new QFilter("id", "=", suretyBill.getLong("id"))});
            BigDecimal appendAmount = suretyAppendBill.getBigDecimal("appendamount");
            // Because && binds tighter than ||, an ended status always fails, and a partly drawn
            // status fails only when the append amount exceeds the surplus. For example, an append
            // of 1000 against a surplus of 600 fails.
            if (SuretyBizStatusEnum.SURETY_END.getValue().equals(suretyBill.getString("bizstatus"))
                    || SuretyBizStatusEnum.SURETY_PART.getValue().equals(suretyBill.getString("bizstatus"))
                    && appendAmount.compareTo(suretyBill.getBigDecimal("surplusamount")) > 0) {
                addErrorMessage(extendedData, ResManager.loadKDString("保证金存入单据%s已存出不能反审核。", "SuretyAppendUnAuditValidator_1", "tmc-fbd-business",
                        new Object[]{suretyBill.getString("billno")}));
            }
            //已追加，已结息
            Date appendIntDate = suretyAppendBill.getDate("appendintdate");
            Date endInstDate = suretyBill.getDate("endinstdate");
            // An append interest date on or before the last interest date means the appended
            // amount has already earned interest, so reversal is refused.
            if (appendIntDate != null && EmptyUtil.isNoEmpty(endInstDate) && appendIntDate.compareTo(endInstDate) <= 0) {
                addErrorMessage(extendedData, ResManager.loadKDString("反审核失败，保证金存入单据%s追加后已获取收益。",
                        "SuretyAppendUnAuditValidator_2", "tmc-fbd-business",  new Object[]{suretyBill.getString("billno")}));
            }
            // Unlike the submit check, this one collects every letter-of-credit row regardless of
            // its amount, and runs only when appendflag is not set.
            if (!suretyAppendBill.getBoolean("appendflag")) {
                String msg = SuretyBillHelper.checkInApply(suretyAppendBill.getDynamicObjectCollection("entry")
                        .stream()
                        .filter(f -> DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(f.getString("debttype")))
                        .map(o -> o.getLong("debtbillid"))
                        .collect(Collectors.toSet()));
                if (msg != null) {
                    addErrorMessage(extendedData, msg);
                }
            }
        }
    }

}
