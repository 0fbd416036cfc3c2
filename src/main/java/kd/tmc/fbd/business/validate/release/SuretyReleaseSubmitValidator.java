/*
 * Validates the submission of surety release bills against their surety bill. The checks cover
 * amounts (with or without realized revenue), pending settle-interest bills, other unaudited
 * release bills on the same surety, the available amount, and dates against the last interest end
 * date, the last release and the interest start date. Letter-of-credit entries go to
 * SuretyBillHelper.checkInApply. Every problem is added as a message on the bill, so one bill can
 * collect several errors and no check stops the loop.
 */
package kd.tmc.fbd.business.validate.release;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbd.common.helper.SuretyBillHelper;
import kd.tmc.fbd.common.helper.SuretyHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.ReleaseSourceEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 保证金存出提交校验器
 */
public class SuretyReleaseSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Extends the base selector with every header and entry field read below, including the
        // letter-of-credit entry fields.
        List<String> selector = super.getSelector();
        selector.add("suretybill");
        selector.add("surplusamount");
        selector.add("amount");
        selector.add("totalamount");
        selector.add("lastreleasedate");
        selector.add("releasedate");
        selector.add("isrevenue");
        selector.add("realrevenue");
        selector.add("releasetype");
        selector.add("releasesource");
        selector.add("entry");
        selector.add("entry.debttype");
        selector.add("entry.debtbillid");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendData : dataEntity) {
            DynamicObject releaseBill = extendData.getDataEntity();
            DynamicObject suretyF7 = releaseBill.getDynamicObject("suretybill");
            // Without a surety reference, every later query keyed on its primary key would have no
            // id to use, so the bill skips straight to the next one.
            if (EmptyUtil.isEmpty(suretyF7)) {
                addErrorMessage(extendData, ResManager.loadKDString("存款单号不能为空。", "SuretyReleaseSubmitValidator_0", "tmc-fbd-business", new Object[0]));
                continue;
            }
            Date releaseDate = releaseBill.getDate("releasedate");
            BigDecimal releaseAmount = releaseBill.getBigDecimal("amount");
            BigDecimal totalAmount = releaseBill.getBigDecimal("totalamount");
            boolean isRevenue = releaseBill.getBoolean("isrevenue");
            // When revenue is taken, the release amount plus the real revenue must equal the
            // total. For example, 900 plus 100 matches a total of 1000. Otherwise the release
            // amount alone must equal the total.
            if (isRevenue) {
                BigDecimal realRevenue = releaseBill.getBigDecimal("realrevenue");
                BigDecimal sum = releaseAmount.add(realRevenue);
                if (EmptyUtil.isEmpty(realRevenue)) {
                    addErrorMessage(extendData, ResManager.loadKDString("请填写“实际收益”。", "SuretyReleaseSubmitValidator_1", "tmc-fbd-business", new Object[0]));
                } else if (sum.compareTo(totalAmount) != 0) {
                    addErrorMessage(extendData, ResManager.loadKDString("获取收益时，存出金额与实际收益之和应等于合计金额，请检查。", "SuretyReleaseSubmitValidator_10", "tmc-fbd-business", new Object[0]));
                } else if (ReleaseSourceEnum.isSurety(releaseBill.getString("releasesource"))) {
                    IntBillInfo intBill = SuretyHelper.calcReleaseIntNew(releaseBill);
                    if (intBill == null || intBill.getDetails() == null || EmptyUtil.isEmpty(intBill.getAmount())) {
                        addErrorMessage(extendData, ResManager.loadKDString("获取收益时，保证金存出单无剩余收益可以获取。", "SuretyReleaseSubmitValidator_2", "tmc-fbd-business", new Object[0]));
                    }
                }
                // Runs whenever revenue is taken, whatever the checks above found. Settle-interest
                // bills in submitted status for this surety are listed by bill number, joined with
                // commas.
                QFilter qFilter = new QFilter("sourcebillid", "=", suretyF7.getPkValue())
                        .and("billstatus", "=", BillStatusEnum.SUBMIT.getValue());
                DynamicObjectCollection settleInts = QueryServiceHelper.query("fbd_surety_settleint", "billno", qFilter.toArray());
                if (EmptyUtil.isNoEmpty(settleInts)) {
                    String billNos = settleInts.stream().map(d -> d.getString("billno")).collect(Collectors.joining(","));
                    addErrorMessage(extendData, ResManager.loadKDString("当前保证金存在流程中的收益/预提记录“%s”，请先处理。",
                            "SuretyReleaseSubmitValidator_12", "tmc-fbd-business", new Object[]{billNos}));
                }
            } else {
                // compareTo ignores scale, so 100.0 and 100.00 count as equal.
                if (releaseAmount.compareTo(totalAmount) != 0) {
                    addErrorMessage(extendData, ResManager.loadKDString("存出金额必须等于合计金额，请检查。", "SuretyReleaseSubmitValidator_11", "tmc-fbd-business", new Object[0]));
                }
            }
            DynamicObject suretyBill = QueryServiceHelper.queryOne("fbd_suretybill", "endinstdate,intdate",
                    new QFilter[]{new QFilter("id", "=", suretyF7.getPkValue())});
            // Runs only when the surety has an interest end date. A release on that same day is
            // allowed.
            Optional.ofNullable(suretyBill.getDate("endinstdate")).ifPresent(endInstDate -> {
                if (releaseDate.compareTo(endInstDate) < 0) {
                    addErrorMessage(extendData, ResManager.loadKDString("存出日期需等于或晚于上次收益日。", "SuretyReleaseSubmitValidator_8", "tmc-fbd-business", new Object[0]));
                }
            });
            // Looks for release bills on the same surety that are not yet audited. This bill is
            // excluded by its own id, so resubmitting does not block itself.
            QFilter qFilter = new QFilter("suretybill", "=", suretyF7.getPkValue());
            qFilter.and("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
            qFilter.and("id", "!=", releaseBill.getPkValue());
            boolean exists = TmcDataServiceHelper.exists("fbd_suretyreleasebill", qFilter.toArray());
            if (exists) {
                addErrorMessage(extendData, ResManager.loadKDString("保证金单下存在流程中的存出单记录未处理，不能提交。",
                        "SuretyReleaseSubmitValidator_3", "tmc-fbd-business", new Object[0]));
            }
            BigDecimal surplusAmount = releaseBill.getBigDecimal("surplusamount");
            // A release equal to the available amount passes. Only a larger amount is rejected.
            if (releaseAmount.compareTo(surplusAmount) > 0) {
                addErrorMessage(extendData, ResManager.loadKDString("存出金额不允许超过可存出金额。", "SuretyReleaseSubmitValidator_4", "tmc-fbd-business", new Object[0]));
            }
            // Strictly earlier dates fail, so a release on the same day as the last one is
            // allowed.
            Optional.ofNullable(releaseBill.getDate("lastreleasedate")).ifPresent(lastDate -> {
                if (releaseDate.compareTo(lastDate) < 0) {
                    addErrorMessage(extendData, ResManager.loadKDString("存出日期需大于或等于上次存出时间。", "SuretyReleaseSubmitValidator_6", "tmc-fbd-business", new Object[0]));
                }
            });
            // The interest start date comes from the referenced surety object. Repay-all releases
            // must come strictly after it, while surety-sourced releases may fall on that day. The
            // else-if means at most one of these two messages is added.
            if (ReleaseSourceEnum.isRepayAll(releaseBill.getString("releasesource")) &&
                    releaseDate.compareTo(suretyF7.getDate("intdate")) <= 0) {
                addErrorMessage(extendData, ResManager.loadKDString("存出日期需大于起息日。", "SuretyReleaseSubmitValidator_7", "tmc-fbd-business", new Object[0]));
            } else if (ReleaseSourceEnum.isSurety(releaseBill.getString("releasesource")) &&
                    releaseDate.compareTo(suretyF7.getDate("intdate")) < 0) {
                addErrorMessage(extendData, ResManager.loadKDString("存出日期需等于或晚于起息日。", "SuretyReleaseSubmitValidator_9", "tmc-fbd-business", new Object[0]));
            }
            // Same letter-of-credit check as at audit: entry debt bill ids of that type are
            // collected into a set, and a non-null message from checkInApply is recorded.
            String msg = SuretyBillHelper.checkInApply(releaseBill.getDynamicObjectCollection("entry").stream()
                    .filter(f -> DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(f.getString("debttype")))
                    .map(o -> o.getLong("debtbillid")).collect(Collectors.toSet()));
            if (msg != null) {
                addErrorMessage(extendData, msg);
            }
        }
    }
}
