/*
 * Checks surety deposit bills on submit, one bill at a time, by adding error messages rather than
 * throwing, so every failed rule on a bill is reported together. Interest-type-dependent required
 * fields are checked first. A pass over the debt entries then collects debt numbers already linked
 * by other submitted or audited surety bills, collects letter-of-credit ids for the in-apply
 * check, and sums the rounded surety amounts against the surplus amount. Header rules on revenue
 * way, credit and debt linkage, open credit lines and accounts follow. getSelector names the
 * fields these checks read.
 */
package kd.tmc.fbd.business.validate.surety;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbd.common.enums.RevenueWayEnum;
import kd.tmc.fbd.common.helper.SuretyBillHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description 保证金存入单提交校验器
 **/
public class SuretyBillSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds to the parent's selector list instead of replacing it, so the base fields stay
        // selected alongside the ones below.
        List<String> selector = super.getSelector();
        selector.add("bizdate");
        selector.add("expiredate");
        selector.add("interesttype");
        selector.add("revenueway");
        selector.add("revenueplan");
        selector.add("interestrate");
        selector.add("referencerate");
        selector.add("basis");
        selector.add("demandrate");
        selector.add("amount");
        selector.add("entry_credit");
        selector.add("org");
        selector.add("currency");
        selector.add("settleaccount");
        selector.add("finaccount");
        selector.add("surplusamount");
        selector.add(String.join(".", "entry_credit", "creditbillid", "isclose"));
        selector.add("investvarieties.islimitsurety");
        // The entry sub-fields listed here are the ones read per debt entry in the loop in
        // validate.
        selector.add("entry");
        selector.add("entry.suretyamount");
        selector.add("entry.creditamount");
        selector.add("entry.debtbillno");
        selector.add("entry.debttype");
        selector.add("entry.debtbillid");
        selector.add("entry.debtcurrency");
        selector.add("entry.creditcurrency");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {

        // Each bill is checked on its own, and all messages attach to that bill's extendData.
        for (ExtendedDataEntity extendData : dataEntity) {
            DynamicObject suretyBill = extendData.getDataEntity();
            checkMustInputByInterestType(extendData, suretyBill);

            DynamicObjectCollection entries = suretyBill.getDynamicObjectCollection("entry");
            DynamicObject currency = suretyBill.getDynamicObject("currency");
            BigDecimal totalSuretyAmt = Constants.ZERO;
            // Sets collapse duplicates, so a debt bill referenced by several entries appears once
            // in the message and once in the checkInApply call.
            Set<String> debtBillNos = new HashSet<>(10);
            Set<Long> debtBillIds = new HashSet<>(10);
            //校验债务关联数据
            for (DynamicObject entry : entries) {

                // Only letter-of-credit debts are passed to SuretyBillHelper.checkInApply; other
                // debt types skip that check.
                if (DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(entry.getString("debttype"))) {
                    debtBillIds.add(entry.getLong("debtbillid"));
                }

                // Matches any surety bill in submitted or audited status that has an entry with
                // the same debt bill id and debt type, meaning the debt is already tied to a
                // deposit.
                QFilter relateSuretyFilter = new QFilter("billstatus", "in", Arrays.asList(BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue()))
                        .and("entry.debtbillid", "=", entry.getLong("debtbillid"))
                        .and("entry.debttype", "=", entry.getString("debttype"));
                if (QueryServiceHelper.exists("fbd_suretybill", new QFilter[]{relateSuretyFilter})) {
                    debtBillNos.add(entry.getString("debtbillno"));
                }

                BigDecimal suretyAmount = entry.getBigDecimal("suretyamount");
                // An entry with an empty surety amount adds nothing to the total but still took
                // part in the duplicate-link check above.
                if (EmptyUtil.isEmpty(suretyAmount)) {
                    continue;
                }
                // Each amount is rounded HALF_UP to the currency's amtprecision before adding. For
                // example, with precision 2, 100.005 counts as 100.01, so the total is built from
                // amounts at the currency's precision.
                totalSuretyAmt = totalSuretyAmt.add(suretyAmount.setScale(currency.getInt("amtprecision"), RoundingMode.HALF_UP));
            }
            // One message lists every already-linked debt bill number, joined by commas.
            if (!debtBillNos.isEmpty()) {
                this.addErrorMessage(extendData, ResManager.loadKDString("债务单据%s已关联保证金，不允许重复关联，请修改。", "SuretyBillSubmitValidator_14", "tmc-fbd-business", new Object[]{String.join(",", debtBillNos)}));
            }
            // checkInApply returns null when there is nothing to report, otherwise the message
            // text. It is called even when no letter-of-credit debts were found.
            String msg = SuretyBillHelper.checkInApply(debtBillIds);
            if (msg != null) {
                this.addErrorMessage(extendData, msg);
            }
            // Equal totals pass and only an excess fails. With surplus 1000, entries of 600 and
            // 400 pass, while 600 and 400.01 fail.
            if (suretyBill.getBigDecimal("surplusamount").compareTo(totalSuretyAmt) < 0) {
                this.addErrorMessage(extendData, ResManager.loadKDString("债务占用保证金金额合计必须小于等于剩余金额。", "SuretyBillSubmitValidator_10", "tmc-fbd-business", new Object[0]));
            }
            // Under stage (fixed-frequency) revenue, interest type, revenue plan and basis are
            // each required, and each missing field adds its own message.
            if (RevenueWayEnum.STAGE.getValue().equals(suretyBill.getString("revenueway"))) {
                if (EmptyUtil.isEmpty(suretyBill.getString("interesttype"))) {
                    this.addErrorMessage(extendData, ResManager.loadKDString("当收益方式为固定频率收益时,利率类型不能为空。", "SuretyBillSubmitValidator_6", "tmc-fbd-business", new Object[0]));
                }

                if (EmptyUtil.isEmpty(suretyBill.getString("revenueplan"))) {
                    this.addErrorMessage(extendData, ResManager.loadKDString("当收益方式为固定频率收益时,收益方案不能为空。", "SuretyBillSubmitValidator_1", "tmc-fbd-business", new Object[0]));
                }

                if (EmptyUtil.isEmpty(suretyBill.getString("basis"))) {
                    this.addErrorMessage(extendData, ResManager.loadKDString("当收益方式为固定频率收益时,计息基准不能为空。", "SuretyBillSubmitValidator_7", "tmc-fbd-business", new Object[0]));
                }
            }

            DynamicObjectCollection creditEntry = suretyBill.getDynamicObjectCollection("entry_credit");
            DynamicObject investVarieties = suretyBill.getDynamicObject("investvarieties");
            // Both linkage rules apply only when an investment variety is set. A non-limit variety
            // may not carry credit entries, and a limit variety may not carry debt entries.
            if (EmptyUtil.isNoEmpty(investVarieties) && !investVarieties.getBoolean("islimitsurety") && EmptyUtil.isNoEmpty(creditEntry)) {
                this.addErrorMessage(extendData, ResManager.loadKDString("非额度保证金不能关联授信。", "SuretyBillSubmitValidator_8", "tmc-fbd-business", new Object[0]));
            }
            if (EmptyUtil.isNoEmpty(investVarieties) && investVarieties.getBoolean("islimitsurety") && EmptyUtil.isNoEmpty(suretyBill.getDynamicObjectCollection("entry"))) {
                this.addErrorMessage(extendData, ResManager.loadKDString("额度保证金不能关联债务。", "SuretyBillSubmitValidator_9", "tmc-fbd-business", new Object[0]));
            }

            // Closed credit lines are not counted, so any number may be linked, but at most one
            // unclosed credit bill is allowed.
            List<DynamicObject> creditNotClose = creditEntry.stream().filter(d -> !d.getBoolean("creditbillid.isclose"))
                    .collect(Collectors.toList());
            if (creditNotClose.size() > 1) {
                this.addErrorMessage(extendData, ResManager.loadKDString("一笔保证金存入单只能关联一笔未关闭的授信额度单。", "SuretyBillSubmitValidator_11", "tmc-fbd-business", new Object[0]));
            }

            this.checkAccount(extendData, suretyBill);
        }

    }

    /**
     * 校验结算账户和保证金账户
     */
    private void checkAccount(ExtendedDataEntity extendData, DynamicObject suretyBill) {
        // Flags the bill when the settlement account and the surety account have the same id. The
        // check runs only when both are filled in.
        DynamicObject settleAccount = suretyBill.getDynamicObject("settleaccount");
        DynamicObject finaAccount = suretyBill.getDynamicObject("finaccount");
        if (EmptyUtil.isNoEmpty(settleAccount) && EmptyUtil.isNoEmpty(finaAccount) && settleAccount.getLong("id") == finaAccount.getLong("id")) {
            this.addErrorMessage(extendData, ResManager.loadKDString("活期账户和保证金账户不能相同。", "SuretyBillSubmitValidator_13", "tmc-fbd-business", new Object[0]));
        }


    }

    /**
     * 根据利率类型不同，校验不同的字段是否必填
     *
     * @param extendData 提交参数
     * @param suretyBill 保证金存入单
     */
    private void checkMustInputByInterestType(ExtendedDataEntity extendData, DynamicObject suretyBill) {
        // For a fixed rate the interest rate is required, and for a floating rate the reference
        // rate is required. Both requirements apply only when an expire date is set, so a bill
        // without one is not held to either field here.
        String intType = suretyBill.getString("interesttype");
        Date expireDate = suretyBill.getDate("expiredate");
        if (StringUtils.equals(InterestTypeEnum.FIXED.getValue(), intType)) {
            BigDecimal depositRate = suretyBill.getBigDecimal("interestrate");
            if (EmptyUtil.isNoEmpty(expireDate) && EmptyUtil.isEmpty(depositRate)) {
                this.addErrorMessage(extendData, ResManager.loadKDString("定期利率（%）不能为空。", "SuretyBillSubmitValidator_2", "tmc-fbd-business", new Object[0]));
            }
        } else if (StringUtils.equals(InterestTypeEnum.FLOAT.getValue(), intType)) {
            DynamicObject referRate = suretyBill.getDynamicObject("referencerate");
            if (EmptyUtil.isNoEmpty(expireDate) && EmptyUtil.isEmpty(referRate)) {
                this.addErrorMessage(extendData, ResManager.loadKDString("参考利率不能为空。", "SuretyBillSubmitValidator_3", "tmc-fbd-business", new Object[0]));
            }
        }

        // With no expire date, any revenue way other than no-revenue needs a demand rate. A null
        // revenue way also fails the NOREVENUE comparison, so it requires the rate too.
        String revenueWay = suretyBill.getString("revenueway");
        if (!RevenueWayEnum.NOREVENUE.getValue().equals(revenueWay)
                && EmptyUtil.isEmpty(expireDate) && EmptyUtil.isEmpty(suretyBill.getBigDecimal("demandrate"))) {
            this.addErrorMessage(extendData, ResManager.loadKDString("活期利率不能为空。", "SuretyBillSubmitValidator_5", "tmc-fbd-business", new Object[0]));
        }
    }
}
