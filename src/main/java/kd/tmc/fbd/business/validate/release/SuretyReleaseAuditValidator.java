/*
 * Validates the audit of surety release bills, skipping bills that are already audited. Each bill
 * is checked against a fresh query of its surety bill: the amount already released plus this
 * release must not exceed the surety amount, and the release date must fall after the last
 * interest end date. Letter-of-credit debt entries are then passed to
 * SuretyBillHelper.checkInApply. An over-release throws and ends the whole call, while the other
 * problems are only recorded on the bill.
 */
package kd.tmc.fbd.business.validate.release;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbd.common.helper.SuretyBillHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 保证金存出审核校验器
 */
public class SuretyReleaseAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Builds on the base selector so its fields stay loaded, and adds the header fields and
        // entry fields read below.
        List<String> selector = super.getSelector();
        selector.add("suretybill");
        selector.add("amount");
        selector.add("releasedate");
        selector.add("billstatus");
        selector.add("entry");
        selector.add("entry.debttype");
        selector.add("entry.debtbillid");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendData : dataEntity) {
            DynamicObject releaseBill = extendData.getDataEntity();
            // An already-audited bill is not checked again.
            if (BillStatusEnum.isAudit(releaseBill.getString("billstatus"))) {
                continue;
            }
            DynamicObject suretyBill = QueryServiceHelper.queryOne("fbd_suretybill",
                    "endinstdate,intdate,releaseamount,amount",
                    new QFilter[]{new QFilter("id", "=", releaseBill.getDynamicObject("suretybill").getPkValue())});
            // For example, if the surety amount is 1000, 700 has already been released and this
            // bill releases 400, the total of 1100 exceeds 1000 and the call throws.
            BigDecimal releaseAmount = suretyBill.getBigDecimal("releaseamount").add(releaseBill.getBigDecimal("amount"));
            BigDecimal finAmount = suretyBill.getBigDecimal("amount");
            if (releaseAmount.compareTo(finAmount) > 0) {
                // Throwing stops the loop, so bills later in the array are not checked in this
                // call.
                throw new KDBizException(ResManager.loadKDString("存出金额超过了保证金金额，请检查。", "SuretyReleaseAuditValidator_0", "tmc-fbd-business", new Object[0]));
            }
            Date releaseDate = releaseBill.getDate("releasedate");
            // Runs only when the surety bill has an interest end date. A release date before that
            // date gets an error.
            Optional.ofNullable(suretyBill.getDate("endinstdate")).ifPresent(endInstDate -> {
                if (releaseDate.compareTo(endInstDate) < 0) {
                    addErrorMessage(extendData, ResManager.loadKDString("存出日期需等于或晚于上次收益日。", "SuretyReleaseSubmitValidator_8", "tmc-fbd-business", new Object[0]));
                }
            });
            // Only debt bill ids from letter-of-credit entries are sent, as a set so each id
            // appears once. A non-null result is used as the error text.
            String msg = SuretyBillHelper.checkInApply(releaseBill.getDynamicObjectCollection("entry").stream()
                    .filter(f -> DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(f.getString("debttype")))
                    .map(o -> o.getLong("debtbillid")).collect(Collectors.toSet()));
            if (msg != null) {
                addErrorMessage(extendData, msg);
            }
        }
    }
}
