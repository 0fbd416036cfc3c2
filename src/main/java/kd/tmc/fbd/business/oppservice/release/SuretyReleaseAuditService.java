/*
 * Audits surety release bills. It updates debt-side status and amounts, audits the pending
 * settle-interest bills, and rewrites the source surety bills. process keeps a fixed order: first,
 * per release bill, debt status and debt amount write-back; then the settle-interest audit; then
 * one load, update and save of all referenced surety bills; and last the CDM input status update.
 * Two maps carry data between these steps. suretyIdDebitMap is filled in the first loop and read
 * when letter-of-credit rows are rewritten. debtTypeDebtIdSuretyAmtMap is filled while surety
 * bills are processed and consumed at the end.
 */
package kd.tmc.fbd.business.oppservice.release;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbd.common.enums.IntDataSource;
import kd.tmc.fbd.common.helper.SuretyBillHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.SuretyBizStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 保证金信息释放单审核服务
 */
public class SuretyReleaseAuditService extends AbstractTmcBizOppService {

    /**
     * Used only to list settle-interest bills whose actual interest amount was overwritten.
     */
    private static final Log logger = LogFactory.getLog(SuretyReleaseAuditService.class);

    /**
     * Header and entry fields read by process, by the private methods and by the write-back
     * helpers.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("suretybill");
        selector.add("amount");
        selector.add("entry");
        selector.add("repaydebt");
        selector.add("entry.debtcurrency");
        selector.add("entry.debttype");
        selector.add("entry.debtbillid");
        selector.add("suretystatus");
        selector.add("realrevenue");
        selector.add("releasedate");
        selector.add("apply");
        selector.add("sourcebillid");
        selector.add("isrevenue");
        selector.add("org");
        selector.add("currency");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Maps surety bill id to another map, from debt bill id to totalsuretymoney, taken from
        // the debt bills just written back.
        Map<Long, Map<Long, BigDecimal>> suretyIdDebitMap = new HashMap<>(dataEntities.length);
        Map<String, Map<Long, BigDecimal>> debtTypeDebtIdSuretyAmtMap = new HashMap<>(16);

        for (DynamicObject dataEntity : dataEntities) {
            // 更新债务单据保证金状态
            writeEntryDebtStatus(dataEntity.getDynamicObjectCollection("entry"));
            // 更新债务单据保证金金额
            List<DynamicObject> debitBills = SuretyBillHelper.getWriteBackDebit("release", dataEntity, true);
            // The debt bills are updated before the next statement reads totalsuretymoney from the
            // same objects. Two debt bills with the same id would make toMap throw
            // IllegalStateException.
            SaveServiceHelper.update(debitBills.toArray(new DynamicObject[0]));

            // k: 保证金债务id, v: 保证金金额
            Map<Long, BigDecimal> debitBillMap = debitBills.stream().collect(
                    Collectors.toMap(k -> k.getLong("id"), v -> v.getBigDecimal("totalsuretymoney")));
            // k: 保证金信息id, v: 保证金债务id-保证金金额
            suretyIdDebitMap.put(dataEntity.getDynamicObject("suretybill").getLong("id"), debitBillMap);
        }
        // 审核保证金结息单
        auditSuretySettleInt(dataEntities);

        // key: surety id of suretybill, v: release bill
        Map<Long, DynamicObject> suretyIdReleaseMap = Arrays.stream(dataEntities)
                .collect(Collectors.toMap(r -> {
                    DynamicObject suretyBill = r.getDynamicObject("suretybill");
                    return (Long)suretyBill.getPkValue();
                }, r -> r));

        // All referenced surety bills are loaded in a single query, keyed by the surety ids
        // collected above.
        QFilter qFilter = new QFilter("id", "in", suretyIdReleaseMap.keySet());
        // id为保证金信息pk值
        DynamicObject[] suretyBills = TmcDataServiceHelper.load("fbd_suretybill",
                "settledate,endinstdate,lastreleasedate,releaseamount,amount,org,currency,surplusamount,bizstatus,totalamount,prefutureamt,revenue_entry,"
                        + "entry,entry.debttype,entry.debtbillid,entry.debtcurrency,entry.suretyamount",
                qFilter.toArray());

        for (DynamicObject suretyBill : suretyBills) {
            DynamicObject releaseBill = suretyIdReleaseMap.get(suretyBill.getLong("id"));
            // 修改保证金主信息字段赋值
            setSrcSuretyBillValues(suretyBill, releaseBill);
            // Adds this surety bill's CDM debt amounts to debtTypeDebtIdSuretyAmtMap, which is
            // consumed after saving.
            SuretyBillHelper.getCdmWriteBackDebit(suretyBill, debtTypeDebtIdSuretyAmtMap);

            // 回写信用证债务行的保证金金额
            Map<Long, BigDecimal> debitBillMap = suretyIdDebitMap.get(suretyBill.getLong("id"));
            DynamicObjectCollection entryCol = suretyBill.getDynamicObjectCollection("entry");
            // Only letter-of-credit rows whose debt id was written back for this surety bill are
            // touched. A null amount leaves the row unchanged.
            List<DynamicObject> debitBills = entryCol.stream()
                    .filter(f -> DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(f.getString("debttype")) && debitBillMap.containsKey(f.getLong("debtbillid")))
                    .collect(Collectors.toList());
            for(DynamicObject debitBill : debitBills){
                BigDecimal suretyAmount = debitBillMap.get(debitBill.getLong("debtbillid"));
                if (EmptyUtil.isEmpty(suretyAmount)) {
                    continue;
                }
                debitBill.set("suretyamount", suretyAmount);
            }
        }
        // All surety bills are saved together after the loop, and only then is the CDM status
        // updated.
        SaveServiceHelper.save(suretyBills);
        // 更新CDM入账单保证金状态
        SuretyBillHelper.updateCdmSuretyInputStatus(debtTypeDebtIdSuretyAmtMap);
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {

    }

    /**
     * 更新债务单据保证金状态
     */
    private void writeEntryDebtStatus(DynamicObjectCollection entrys) {
        // Only rows flagged repaydebt are processed. The debt type picks the status column to
        // read: creditstatus for letters of credit, draftbillstatus for payable drafts, bizstatus
        // for guarantees. For any other type no query runs and the helper receives a null bill.
        for(DynamicObject entry : entrys) {
            if (!entry.getBoolean("repaydebt")) {
                continue;
            }
            String bizType = entry.getString("debttype");
            String column = null;
            if (DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(bizType)) {
                column = "creditstatus";
            } else if (DebtBillTypeEnum.CDM_PAYABLEBILL.getValue().equals(bizType)) {
                column = "draftbillstatus";
            } else if (DebtBillTypeEnum.GM_LETTEROFGUARANTEE.getValue().equals(bizType)) {
                column = "bizstatus";
            }
            DynamicObject bizBill = null;
            if (column != null) {
                bizBill = QueryServiceHelper.queryOne(bizType, column, new QFilter[]{
                        new QFilter("id", "=", entry.getLong("debtbillid"))
                });
            }
            String debtStatus = SuretyBillHelper.getActDebtBizStatus(bizBill, bizType);
            entry.set("suretystatus", debtStatus);
        }
    }

    /**
     * Adds this release to the cumulative releaseamount, and surplus is amount minus that total.
     * Example: amount 1000, earlier releases 600, this release 400 gives releaseamount 1000 and
     * surplus 0, so SURETY_END. A release of 300 leaves surplus 100, so SURETY_PART. compareTo
     * makes 0.00 count as zero, and a negative surplus also gives SURETY_PART.
     */
    private void setSrcSuretyBillValues(DynamicObject srcSuretyBillDO, DynamicObject releaseDO) {
        srcSuretyBillDO.set("lastreleasedate", releaseDO.getDate("releasedate"));
        BigDecimal releaseAmount = srcSuretyBillDO.getBigDecimal("releaseamount").add(releaseDO.getBigDecimal("amount"));
        srcSuretyBillDO.set("releaseamount", releaseAmount);

        BigDecimal finAmount = srcSuretyBillDO.getBigDecimal("amount");
        BigDecimal surplusAmount = finAmount.subtract(releaseAmount);
        srcSuretyBillDO.set("surplusamount", surplusAmount);
        BigDecimal realRevenue = releaseDO.getBigDecimal("realrevenue");
        if(BigDecimal.ZERO.compareTo(surplusAmount) == 0){
            srcSuretyBillDO.set("bizstatus", SuretyBizStatusEnum.SURETY_END.getValue());
            // 保证金已全部释放, 需要将预计孳息金额清零， 并删除所有预计孳息分录
            srcSuretyBillDO.set("prefutureamt", BigDecimal.ZERO);
            // Clearing the expected-interest rows matches the zeroed prefutureamt, so no projected
            // interest remains once everything is released.
            srcSuretyBillDO.getDynamicObjectCollection("revenue_entry").clear();
            // The same release date becomes the settle date. It also feeds endinstdate when the
            // release has interest and a non-empty realrevenue.
            Date releaseDate = releaseDO.getDate("releasedate");
            srcSuretyBillDO.set("settledate", releaseDate);
            // 有孳息且实际孳息不为空
            if(releaseDO.getBoolean("isrevenue") && EmptyUtil.isNoEmpty(realRevenue)){
                // 保证金已经全部释放了， 孳息结束计息日按释放日期计算
                srcSuretyBillDO.set("endinstdate", DateUtils.getLastDay(releaseDate, 1));
            }
        }else{
            srcSuretyBillDO.set("bizstatus", SuretyBizStatusEnum.SURETY_PART.getValue());
        }
    }

    /**
     * 审核保证金结息单
     */
    private void auditSuretySettleInt(DynamicObject[] dataEntities){

        // Only release bills marked isrevenue take part. Their ids are mapped to realrevenue so
        // each settle-interest bill can find its release amount.
        Map<Long, BigDecimal> releaseBillMap = Arrays.stream(dataEntities).filter(d -> d.getBoolean("isrevenue"))
                .collect(Collectors.toMap(d -> d.getLong("id"), d -> d.getBigDecimal("realrevenue")));
        if(EmptyUtil.isEmpty(releaseBillMap)){
            return;
        }
        // Picks submitted settle-interest bills from the SETTLEINT data source whose source is one
        // of these release bills.
        QFilter qFilter = new QFilter("sourcebillid", "in", releaseBillMap.keySet());
        qFilter.and(new QFilter("datasource", "=", IntDataSource.SETTLEINT.getValue()));
        qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.SUBMIT.getValue()));
        String selects = "id, billno, sourcebillid, actpreinstamt";
        DynamicObject[] revenueBills = TmcDataServiceHelper.load("fbd_surety_settleint", selects, new QFilter[]{qFilter});

        List<Object> revBillIds = new ArrayList<>(revenueBills.length);
        List<String> updateBills = new ArrayList<>(revenueBills.length);

        // Every loaded bill is queued for audit. When actpreinstamt differs from the release's
        // realrevenue, for example 120 against 150, it is set to 150 and its billno is logged.
        // compareTo treats 150.0 and 150.00 as equal.
        for (DynamicObject revenueBill : revenueBills) {
            revBillIds.add(revenueBill.getPkValue());
            long srcReleaseId = revenueBill.getLong("sourcebillid");
            BigDecimal realRevenueAmt = releaseBillMap.get(srcReleaseId);
            if (revenueBill.getBigDecimal("actpreinstamt").compareTo(realRevenueAmt) != 0) {
                revenueBill.set("actpreinstamt", realRevenueAmt);
                updateBills.add(revenueBill.getString("billno"));
            }
        }
        // The save runs only if something changed, but it then updates every loaded bill.
        if (updateBills.size() > 0) {
            SaveServiceHelper.update(revenueBills);
            logger.info("updateActPreInstAmt : " + String.join("\n", updateBills));
        }
        // The releaseAudit variable travels with the audit operation on the settle-interest bills.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("releaseAudit", "true");
        TmcOperateServiceHelper.execOperate("audit", "fbd_surety_settleint", revBillIds.toArray(), operateOption);
    }

}
