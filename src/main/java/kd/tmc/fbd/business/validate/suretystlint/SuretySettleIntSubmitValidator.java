/*
 * Checks settle-interest revenue bills before submit and adds errors, plus one warning, per
 * entity. It first scans the whole batch for source surety bills used by more than one revenue
 * bill. Release-revenue bills get only a type error. Other bills are checked for expiry after
 * start, for batch duplicates, and for another submitted revenue bill of the same surety bill. It
 * warns when saved-but-unsubmitted ones exist, and rechecks the start date and predicted interest
 * against fresh calculations.
 */
package kd.tmc.fbd.business.validate.suretystlint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.enums.IntDataSource;
import kd.tmc.fbd.common.enums.RevenueTypeEnum;
import kd.tmc.fbd.common.helper.SuretyIntCalcHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 保证金收益-提交校验器
 *
 */
public class SuretySettleIntSubmitValidator extends AbstractTmcBizOppValidator {

    /**
     * Adds the fields read in validate, including org and endinstdate, to the parent's list so
     * they are loaded on each entity.
     */
    @Override
    public List<String> getSelector() {
        List<String> sid = super.getSelector();
        sid.add("revenuetype");
        sid.add("expiredate");
        sid.add("prestartdate");
        sid.add("sourcebillid");
        sid.add("bizdate");
        sid.add("org");
        sid.add("endinstdate");
        sid.add("predictpreinstamt");
        return sid;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

        // Duplicates are found once for the whole batch before the loop, so each entity only needs
        // a membership test on its source id.
        List<Long> repeatList = validRepeatSubmit(dataEntities);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject revenue = dataEntity.getDataEntity();
            String revenueType = revenue.getString("revenuetype");
            // A release-revenue bill gets only this error; every other check sits in the else
            // branch.
            if (RevenueTypeEnum.RELEASE_REV.getValue().equals(revenueType)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("存出收益类型的收益单据此处不允许提交。", "SuretySettleIntSubmitValidator_5", "tmc-fbd-business", new Object[0]));
            } else {
                Date expireDate = revenue.getDate("expiredate");
                Date revenueStartDate = revenue.getDate("prestartdate");
                // Fails only when both dates are present and expiry is on or before start; an
                // expiry equal to the start gives compareTo 0 and fails.
                if (EmptyUtil.isNoEmpty(expireDate) && EmptyUtil.isNoEmpty(revenueStartDate) && expireDate.compareTo(revenueStartDate) <= 0) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("到期日期必须大于起息日。", "SuretySettleIntSaveValidator_0", "tmc-fbd-business", new Object[0]));
                }

                Long sourceBillId = revenue.getLong("sourcebillid");
                // repeatList holds every id seen at least twice. Because of that, every bill in
                // the batch sharing that source is rejected, including the first one.
                if (repeatList.contains(sourceBillId)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("同一保证金存入单下的收益单不允许批量提交。", "SuretySettleIntSubmitValidator_1", "tmc-fbd-business", new Object[0]));
                }

                QFilter idFilter = new QFilter("id", "=", sourceBillId);
                // billno is loaded because revenue bills of this surety bill are found by matching
                // their loanbillno to it.
                DynamicObject suretyBill = QueryServiceHelper.queryOne("fbd_suretybill", "id,billno,endinstdate,org,intdate", idFilter.toArray());
                if (!EmptyUtil.isEmpty(suretyBill)) {
                    QFilter qFilter = new QFilter("loanbillno", "=", suretyBill.getString("billno"));
                    qFilter.and(new QFilter("datasource", "=", IntDataSource.SETTLEINT.getValue()));
                    QFilter submitFilter = new QFilter("billstatus", "=", BillStatusEnum.SUBMIT.getValue());
                    // Any settle-interest revenue bill of this surety bill already in submitted
                    // status blocks the submit; the billno of the one found goes into the message.
                    DynamicObject submitRev = TmcDataServiceHelper.loadSingle("fbd_surety_settleint", "billno", new QFilter[]{qFilter, submitFilter});
                    if(EmptyUtil.isNoEmpty(submitRev)){
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("保证金存入单存在已提交的收益单%s，请先审核或撤销。", "SuretySettleIntSubmitValidator_2", "tmc-fbd-business", new Object[]{submitRev.getString("billno")}));
                    }
                    // 存在暂存状态的收益单时给出提示
                    QFilter saveFilter = new QFilter("billstatus", "=", BillStatusEnum.SAVE.getValue());
                    boolean existsSave = TmcDataServiceHelper.exists("fbd_surety_settleint", new QFilter[]{qFilter, saveFilter, new QFilter("id", "!=", revenue.getPkValue())});
                    if (existsSave) {
                        // A warning rather than an error, matching the message, which asks whether
                        // to continue submitting.
                        this.addMessage(dataEntity, ResManager.loadKDString("当前收益单存在其它暂存状态的收益记录，是否继续提交当前收益单？", "SuretySettleIntSubmitValidator_3", "tmc-fbd-business", new Object[0]), ErrorLevel.Warning);
                    }

                    if (EmptyUtil.isNoEmpty(revenueStartDate)) {
                        // Same rule as at audit: the bill's start date must still equal the start
                        // recomputed from the surety bill, or the user must reconfirm on the bill
                        // page.
                        Date beginDate = SuretyIntCalcHelper.getBeginIntDate(suretyBill);
                        if (revenueStartDate.compareTo(beginDate) != 0) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("收益单起息日发生了变化，请在单据页面确认后提交。", "SuretySettleIntSubmitValidator_4", "tmc-fbd-business", new Object[0]));
                        }
                    }

                    BigDecimal preDictPreInstAmt = revenue.getBigDecimal("predictpreinstamt");
                    if (EmptyUtil.isNoEmpty(preDictPreInstAmt)) {
                        Date beginDate = revenue.getDate("prestartdate");
                        Date endDate = revenue.getDate("bizdate");

                        // A null result or empty amount passes. Otherwise the recomputed interest
                        // must equal the stored prediction, compared without regard to scale.
                        IntBillInfo intBill = SuretyIntCalcHelper.callInt(sourceBillId, beginDate, endDate, true);
                        if (intBill != null && EmptyUtil.isNoEmpty(intBill.getAmount()) && preDictPreInstAmt.compareTo(intBill.getAmount()) != 0) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("收益单测算收益发生了变化，请在单据页面确认后提交。", "SuretySettleIntSubmitValidator_7", "tmc-fbd-business", new Object[0]));
                        }
                    }
                }
            }
        }
    }

    /**
     * 收集批量提交的收益单存在同一保证金存入单的情况
     *
     * @param dataEntities 当前处理数据包
     * @return List<Long> 存在重复提交的保证金存入单id
     */
    private List<Long> validRepeatSubmit(ExtendedDataEntity[] dataEntities) {
        // Both lists are sized to the batch so they never regrow. An empty batch returns an empty
        // list, and no entity is then treated as a duplicate.
        int length = dataEntities.length;
        List<Long> repeatList = new ArrayList<>(length);
        if (EmptyUtil.isEmpty(dataEntities)) {
            return repeatList;
        }
        List<Long> exitsList = new ArrayList<>(length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject revenue = dataEntity.getDataEntity();
            Long sourceBillId = revenue.getLong("sourcebillid");
            // Example: source ids A, B, A, A give repeatList A, A, because exitsList keeps every
            // id and the third A is also caught. Repeats in repeatList are harmless since validate
            // only calls contains.
            if (exitsList.contains(sourceBillId)) {
                repeatList.add(sourceBillId);
            }
            exitsList.add(sourceBillId);
        }

        return repeatList;
    }

}
