/*
 * Allows undoing a reverse accrual only when it cannot clash with later accrual activity on the
 * same loan bill number. The bill must be of the reverse-accrual type. It must also have the
 * latest accrual end date among accrual-sourced reverse bills. Finally, no other accrual bill that
 * is still not written off may have a start or end date inside this bill's range. Apart from a
 * wrong type, each failed rule adds its own error, so one bill can collect two errors.
 */
package kd.tmc.fbd.business.validate.suretypreint;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.enums.IntDataSource;
import kd.tmc.fbd.common.enums.PreIntOperateTypeEnum;
import kd.tmc.fbd.common.enums.WriteOffStatusEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @描述: 	利息预提单反冲销校验器
 **/
public class SuretyPreIntUnRedWriteOffValidator extends AbstractTmcBizOppValidator {


    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("loanbillno");
        sic.add("prestartdate");
        sic.add("prestenddate");
        sic.add("billstatus");
        sic.add("operatetype");
        sic.add("writeoffpreintbillid");
        sic.add("writeoffstatus");
        sic.add("bizdate");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject preIntBill = dataEntity.getDataEntity();

            if (!PreIntOperateTypeEnum.REVERSEINT.getValue().equals(preIntBill.getString("operatetype"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("操作类别为冲销预提利息才允许反冲销。", "SuretyPreIntUnRedWriteOffValidator_01", "tmc-fbd-business"));
                continue;
            }

            //本单是最新的一次冲销预提
            QFilter preQF = new QFilter("operatetype", "=", PreIntOperateTypeEnum.REVERSEINT.getValue());
            preQF.and("datasource", "=", IntDataSource.PREINT.getValue());
            preQF.and(new QFilter("loanbillno", "=", preIntBill.getString("loanbillno")));
            // Queries the same entity type as the bill being checked, with the latest accrual end
            // date first.
            DynamicObjectCollection redPreBills = QueryServiceHelper.query(preIntBill.getDataEntityType().getName(), "id,prestenddate", preQF.toArray(), "prestenddate desc");
            // Only the first row matters. If another reverse bill has a later end date, this bill
            // is not the latest and is rejected.
            if (EmptyUtil.isNoEmpty(redPreBills) && !redPreBills.get(0).get("id").equals(preIntBill.getPkValue())) {
                addErrorMessage(dataEntity, ResManager.loadKDString("已存在后续操作类别为冲销预提利息的预提单不能反冲销。", "SuretyPreIntUnRedWriteOffValidator_02", "tmc-fbd-business"));
            }

            //日期范围覆盖
            QFilter preIntQF = new QFilter("operatetype", "=", PreIntOperateTypeEnum.PREINT.getValue())
                    .and("writeoffstatus","=",WriteOffStatusEnum.NO_WRITEOFF.getValue())
                    .and("datasource", "=", IntDataSource.PREINT.getValue())
                    .and("loanbillno", "=", preIntBill.getString("loanbillno"))
                    .and("id", "!=", preIntBill.get("writeoffpreintbillid"));

            // The filter above leaves out the original accrual that this bill wrote off, so that
            // bill does not count as later activity. Both date bounds pass through
            // DateUtils.getDataFormat with the flag true before they go into the range filters.
            Date preStartDate = DateUtils.getDataFormat(preIntBill.getDate("prestartdate"),true);
            Date preEndDate = DateUtils.getDataFormat(preIntBill.getDate("prestenddate"),true);

            // A bill matches when its start date or its end date lies within this bill's range.
            // For a range of days 1 to 30, a bill running from day 25 to day 40 matches through
            // its start date.
            preIntQF.and(new QFilter("prestartdate", ">=", preStartDate).and(new QFilter("prestartdate", "<=", preEndDate))
                    .or(new QFilter("prestenddate", ">=", preStartDate).and(new QFilter("prestenddate", "<=", preEndDate))));
            DynamicObjectCollection preBills = QueryServiceHelper.query(preIntBill.getDataEntityType().getName(), "id", preIntQF.toArray());
            // A single match is enough to reject the bill.
            if (EmptyUtil.isNoEmpty(preBills)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("该保证金存入单后续已执行其他预提操作，不支持反冲销。", "SuretyPreIntUnRedWriteOffValidator_03", "tmc-fbd-business"));
            }
        }
    }
}
