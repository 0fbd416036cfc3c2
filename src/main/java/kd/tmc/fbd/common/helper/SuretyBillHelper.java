/*
 * Checks and writes back the debt bills that a surety bill's entry rows refer to. Each entry names
 * its debt entity in debttype and the bill in debtbillid, and these helpers query that entity
 * directly. The checks return null or an empty set when nothing is wrong, and otherwise the bill
 * numbers at fault. The write-back methods load debt bills and adjust totalsuretymoney or
 * suretyamount. getCdmWriteBackDebit fills a caller's map that updateCdmSuretyInputStatus then
 * saves, so the two are called in that order with the same map.
 */
package kd.tmc.fbd.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 保证金单据帮助类
 */
public class SuretyBillHelper {

    /**
     * 信用证中仍在申请流程中（已提交）的，返回列出其单据号的提示，否则为 null
     */
    public static String checkInApply(Set<Long> lcIds) {
        // A null or empty set returns before any query is built.
        if (EmptyUtil.isEmpty(lcIds)) {
            return null;
        }
        // Only letters of credit in the submitted status are reported; saved or audited ones pass.
        DynamicObjectCollection inApply = QueryServiceHelper.query(DebtBillTypeEnum.LC_LETTERCREDIT.getValue(), "billno",
                new QFilter("id", "in", lcIds).and("billstatus", "=", BillStatusEnum.SUBMIT.getValue()).toArray());
        if (inApply.isEmpty()) {
            return null;
        }
        return ResManager.loadKDString("信用证%s正在申请流程中，请先处理。", "SuretyBillHelper_0", "tmc-fbd-business",
                inApply.stream().map(d -> d.getString("billno")).collect(Collectors.joining(",")));
    }

    /**
     * 债务单据未审核的分录的债务单据号
     */
    public static Set<String> checkDebtBillStatus(DynamicObjectCollection entries) {
        Set<String> billNos = new LinkedHashSet<>();
        // This issues one queryOne per entry, so a debt bill shared by several rows is queried
        // once per row. The LinkedHashSet keeps first-seen order and drops repeated numbers.
        for (DynamicObject entry : entries) {
            String debtType = entry.getString("debttype");
            // Rows without a debt type have no entity to query and are skipped.
            if (EmptyUtil.isEmpty(debtType)) {
                continue;
            }
            DynamicObject debtBill = QueryServiceHelper.queryOne(debtType, "billstatus",
                    new QFilter("id", "=", entry.getLong("debtbillid")).toArray());
            // A debt bill that no longer exists is not reported. Any status other than audited is
            // reported, for example saved or submitted.
            if (debtBill != null && !BillStatusEnum.isAudit(debtBill.getString("billstatus"))) {
                billNos.add(entry.getString("debtbillno"));
            }
        }
        return billNos;
    }

    /**
     * 债务单据在其类型的状态列上的保证金状态，无单据时为 null
     */
    public static String getActDebtBizStatus(DynamicObject debtRow, String debtType) {
        // A null row stands for a debt bill that was not found.
        if (debtRow == null) {
            return null;
        }
        // Letters of credit keep the status in creditstatus and payable bills in draftbillstatus.
        // Every other type, such as a guarantee, keeps it in bizstatus.
        if (DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(debtType)) {
            return debtRow.getString("creditstatus");
        }
        return debtRow.getString(DebtBillTypeEnum.CDM_PAYABLEBILL.getValue().equals(debtType) ? "draftbillstatus" : "bizstatus");
    }

    /**
     * 单据分录的债务单据，保证金金额按分录上该业务的金额（如存出 releaseamt）审核时扣减、反审核时加回
     */
    public static List<DynamicObject> getWriteBackDebit(String bizType, DynamicObject bill, boolean audit) {
        // The key is the debt type joined with the id, for example lc_lettercredit and 12 give
        // lc_lettercredit12. Rows that point at the same bill therefore adjust one object, and the
        // result holds each bill once, in first-seen order.
        Map<String, DynamicObject> debtBills = new LinkedHashMap<>();
        for (DynamicObject entry : bill.getDynamicObjectCollection("entry")) {
            String debtType = entry.getString("debttype");
            long debtBillId = entry.getLong("debtbillid");
            DynamicObject debtBill = debtBills.get(debtType + debtBillId);
            // The cache is read only the first time a key appears, and only for a typed row with a
            // nonzero id. Later rows reuse the already adjusted object, so their amounts
            // accumulate.
            if (debtBill == null && EmptyUtil.isNoEmpty(debtType) && debtBillId != 0L) {
                debtBill = TmcDataServiceHelper.loadSingleFromCache(debtBillId, debtType, "totalsuretymoney");
            }
            if (debtBill == null) {
                continue;
            }
            // The amount column is bizType plus amt, for example bizType release reads releaseamt.
            BigDecimal amount = entry.getBigDecimal(bizType + "amt");
            // Audit subtracts and unaudit adds. With totalsuretymoney 1000 and rows of 300 and 200
            // on one bill, audit leaves 500 and unaudit gives 1500.
            debtBill.set("totalsuretymoney", audit ? debtBill.getBigDecimal("totalsuretymoney").subtract(amount)
                    : debtBill.getBigDecimal("totalsuretymoney").add(amount));
            debtBills.put(debtType + debtBillId, debtBill);
        }
        // The bills are not saved here; the caller must persist them.
        return new ArrayList<>(debtBills.values());
    }

    /**
     * 累计保证金单上应付票据分录的保证金金额：债务类型 -> 债务单据id -> 金额
     */
    public static void getCdmWriteBackDebit(DynamicObject suretyBill, Map<String, Map<Long, BigDecimal>> debtTypeDebtIdSuretyAmtMap) {
        for (DynamicObject entry : suretyBill.getDynamicObjectCollection("entry")) {
            String debtType = entry.getString("debttype");
            if (DebtBillTypeEnum.CDM_PAYABLEBILL.getValue().equals(debtType)) {
                // Only payable-bill rows are summed. Amounts for the same id merge by addition,
                // for example 100 and 50 give 150, on top of any totals already in the caller's
                // map.
                debtTypeDebtIdSuretyAmtMap.computeIfAbsent(debtType, k -> new HashMap<>())
                        .merge(entry.getLong("debtbillid"), entry.getBigDecimal("suretyamount"), BigDecimal::add);
            }
        }
    }

    /**
     * 将累计的保证金金额写回应付票据
     */
    public static void updateCdmSuretyInputStatus(Map<String, Map<Long, BigDecimal>> debtTypeDebtIdSuretyAmtMap) {
        List<DynamicObject> debtBills = new ArrayList<>();
        // Each bill is loaded with only suretyamount and gets the accumulated total, which
        // replaces the stored value instead of adding to it.
        debtTypeDebtIdSuretyAmtMap.forEach((debtType, amounts) -> amounts.forEach((debtBillId, amount) -> {
            DynamicObject debtBill = TmcDataServiceHelper.loadSingleFromCache(debtBillId, debtType, "suretyamount");
            // Ids that no longer load are skipped without notice.
            if (debtBill != null) {
                debtBill.set("suretyamount", amount);
                debtBills.add(debtBill);
            }
        }));
        // All found bills are saved in a single update call.
        SaveServiceHelper.update(debtBills.toArray(new DynamicObject[0]));
    }
}
