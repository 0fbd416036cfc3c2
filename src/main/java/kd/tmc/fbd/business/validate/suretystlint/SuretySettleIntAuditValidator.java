/*
 * Checks settle-interest revenue bills before audit and adds an error per failed rule to the
 * entity. When the option variables hold the releaseAudit key, no checks run at all. Otherwise it
 * rejects release-revenue bills. It then loads the surety bill named by sourcebillid and requires
 * that the bill's start date still equals the interest start date recomputed from that surety
 * bill. It also recomputes interest from start date to business date and requires it to equal the
 * stored predicted amount.
 */
package kd.tmc.fbd.business.validate.suretystlint;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.enums.RevenueTypeEnum;
import kd.tmc.fbd.common.helper.SuretyIntCalcHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 保证金收益-审核校验器
 *
 */
public class SuretySettleIntAuditValidator extends AbstractTmcBizOppValidator {

    /**
     * Extends the parent's field list so the entities given to validate carry the type, start
     * date, source id, predicted amount and business date read there.
     */
    @Override
    public List<String> getSelector() {
        List<String> sid = super.getSelector();
        sid.add("revenuetype");
        sid.add("prestartdate");
        sid.add("sourcebillid");
        sid.add("predictpreinstamt");
        sid.add("bizdate");
        return sid;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject revenue = dataEntity.getDataEntity();
            Map<String, String> variables = getOption().getVariables();
            // The key's value is never read; its mere presence skips every check for every entity
            // in the batch.
            if (!variables.containsKey("releaseAudit")) {
                String revenueType = revenue.getString("revenuetype");
                if (RevenueTypeEnum.RELEASE_REV.getValue().equals(revenueType)) {
                    // This error does not end the loop body, so the date and amount checks still
                    // run and one bill can collect several errors.
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("存出收益类型的收益单据此处不允许审核。", "SuretySettleIntAuditValidator_1", "tmc-fbd-business", new Object[0]));
                }

                Date startInstDate = revenue.getDate("prestartdate");
                QFilter idFilter = new QFilter("id", "=", revenue.getLong("sourcebillid"));
                // Only these columns are loaded, and this is the row passed to getBeginIntDate. If
                // no surety bill matches, both later checks are skipped.
                DynamicObject suretyBill = QueryServiceHelper.queryOne("fbd_suretybill", "id,endinstdate,org,intdate", idFilter.toArray());
                if (EmptyUtil.isNoEmpty(startInstDate) && EmptyUtil.isNoEmpty(suretyBill)) {
                    Date beginDate = SuretyIntCalcHelper.getBeginIntDate(suretyBill);
                    // Date.compareTo compares full millisecond values, so any difference, even in
                    // time of day, is reported as a changed start date.
                    if (startInstDate.compareTo(beginDate) != 0) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("收益单起息日发生了变化，请在单据页面确认后审核。", "SuretySettleIntAuditValidator_2", "tmc-fbd-business", new Object[0]));
                    }
                }

                BigDecimal preDictPreInstAmt = revenue.getBigDecimal("predictpreinstamt");
                if (EmptyUtil.isNoEmpty(preDictPreInstAmt) && EmptyUtil.isNoEmpty(suretyBill)) {
                    Date beginDate = revenue.getDate("prestartdate");
                    Date endDate = revenue.getDate("bizdate");

                    // A null result or empty amount counts as unchanged. BigDecimal.compareTo
                    // ignores scale, so a stored 12.50 matches a computed 12.5.
                    IntBillInfo intBill = SuretyIntCalcHelper.callInt(revenue.getLong("sourcebillid"), beginDate, endDate, true);
                    if (intBill != null && EmptyUtil.isNoEmpty(intBill.getAmount()) && preDictPreInstAmt.compareTo(intBill.getAmount()) != 0) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("收益单测算收益发生了变化，请在单据页面确认后审核。", "SuretySettleIntAuditValidator_3", "tmc-fbd-business", new Object[0]));
                    }
                }

            }
        }
    }
}
