/*
 * Checks a surety bill before save in three parts: rates required by interest type and expiry,
 * total entry suretyamount against surplusamount, and fields required when revenueway is the STAGE
 * value. validate calls checkMustInputByInterestType first, then sums the entries and applies the
 * STAGE checks. Every failure adds a message and checking goes on, so one bill can collect several
 * messages.
 */
package kd.tmc.fbd.business.validate.surety;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbd.common.enums.RevenueWayEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description: 保证金单据保存校验器
 */
public class SuretyBillSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds the header rate and revenue fields and the entry amount and currency columns so
        // they are loaded for validation.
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
        selector.add("entry");
        selector.add("currency");
        selector.add("org");
        selector.add("surplusamount");
        selector.add("entry.suretyamount");
        selector.add("entry.creditamount");
        selector.add("entry.debtbillno");
        selector.add("entry.debtcurrency");
        selector.add("entry.creditcurrency");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {

        for (ExtendedDataEntity extendData : dataEntity) {
            DynamicObject suretyBill = extendData.getDataEntity();

            this.checkMustInputByInterestType(extendData, suretyBill);

            DynamicObjectCollection entries = suretyBill.getDynamicObjectCollection("entry");
            DynamicObject currency = suretyBill.getDynamicObject("currency");
            // Running total of entry amounts, each rounded to the header currency precision before
            // it is added.
            BigDecimal totalSuretyAmt = Constants.ZERO;
            for (DynamicObject entry : entries) {
                BigDecimal suretyAmount = entry.getBigDecimal("suretyamount");
                // Rows with an empty suretyamount are skipped and add nothing to the total.
                if (EmptyUtil.isEmpty(suretyAmount)) {
                    continue;
                }
                // Falls back to 6 decimals when no currency is set; for example, precision 2 turns
                // 100.125 into 100.13 under HALF_UP.
                int amtPrecision = EmptyUtil.isEmpty(currency) ? 6 : currency.getInt("amtprecision");
                totalSuretyAmt = totalSuretyAmt.add(suretyAmount.setScale(amtPrecision, RoundingMode.HALF_UP));
            }
            // Equality passes: surplusamount 500 with entries 300 and 199.996 at precision 2 gives
            // 300.00 + 200.00 = 500.00, which is accepted, while a total of 500.01 is rejected.
            if (suretyBill.getBigDecimal("surplusamount").compareTo(totalSuretyAmt) < 0) {
                this.addErrorMessage(extendData, ResManager.loadKDString("债务占用保证金金额合计必须小于等于剩余金额。", "SuretyBillSaveValidator_1", "tmc-fbd-business"));
            }

            // For STAGE revenue, interesttype, revenueplan and basis must each be filled, and each
            // missing one adds its own message.
            if (RevenueWayEnum.STAGE.getValue().equals(suretyBill.getString("revenueway"))) {

                if (EmptyUtil.isEmpty(suretyBill.getString("interesttype"))) {
                    this.addErrorMessage(extendData, ResManager.loadKDString("当收益方式为固定频率收益时,利率类型不能为空。", "SuretyBillSaveValidator_2", "tmc-fbd-business"));
                }

                if (EmptyUtil.isEmpty(suretyBill.getString("revenueplan"))) {
                    this.addErrorMessage(extendData, ResManager.loadKDString("当收益方式为固定频率收益时,收益方案不能为空。", "SuretyBillSaveValidator_3", "tmc-fbd-business"));
                }

                if (EmptyUtil.isEmpty(suretyBill.getString("basis"))) {
                    this.addErrorMessage(extendData, ResManager.loadKDString("当收益方式为固定频率收益时,计息基准不能为空。", "SuretyBillSaveValidator_4", "tmc-fbd-business"));
                }
            }
        }
    }

    /**
     * A bill with an expiredate needs interestrate when interesttype is FIXED, or referencerate
     * when it is FLOAT; other interest types skip that part. A bill without an expiredate needs
     * demandrate unless revenueway is NOREVENUE.
     */
    private void checkMustInputByInterestType(ExtendedDataEntity extendData, DynamicObject suretyBill) {
        String intType = suretyBill.getString("interesttype");
        Date expireDate = suretyBill.getDate("expiredate");
        if (StringUtils.equals(InterestTypeEnum.FIXED.getValue(), intType)) {
            BigDecimal depositRate = suretyBill.getBigDecimal("interestrate");
            // 非无期，定期利率非空校验
            if (EmptyUtil.isNoEmpty(expireDate) && EmptyUtil.isEmpty(depositRate)) {
                this.addErrorMessage(extendData, ResManager.loadKDString("定期利率（%）不能为空。", "SuretyBillSaveValidator_5", "tmc-fbd-business"));
            }
        } else if (StringUtils.equals(InterestTypeEnum.FLOAT.getValue(), intType)) {
            DynamicObject referRate = suretyBill.getDynamicObject("referencerate");
            // 非无期，参考利率非空校验
            if (EmptyUtil.isNoEmpty(expireDate) && EmptyUtil.isEmpty(referRate)) {
                this.addErrorMessage(extendData, ResManager.loadKDString("参考利率不能为空。", "SuretyBillSaveValidator_6", "tmc-fbd-business"));
            }
        }
        // 有收益方式时，无期，活期利率非空校验
        String revenueWay = suretyBill.getString("revenueway");
        // A null revenueway does not equal the NOREVENUE value, so such a bill still needs
        // demandrate when expiredate is empty.
        if (!RevenueWayEnum.NOREVENUE.getValue().equals(revenueWay) &&
                EmptyUtil.isEmpty(expireDate) && EmptyUtil.isEmpty(suretyBill.getBigDecimal("demandrate"))) {
            this.addErrorMessage(extendData, ResManager.loadKDString("活期利率不能为空。", "SuretyBillSaveValidator_7", "tmc-fbd-business"));
        }
    }

}
