/*
 * Checks a surety append bill before it is submitted, running date, amount, debt-status and
 * credit-release checks in that order for each bill. Each step records its error against the bill
 * and returns false, and the next step runs only when the previous one returned true. The
 * append-amount step is the exception: its letter-of-credit in-apply message is recorded without
 * stopping the chain. Only the release step queries the stored surety bill and the audited
 * credit-use records to compare the entry rows against them.
 */
package kd.tmc.fbd.business.validate.suretyappend;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class SuretyAppendSubmitValidator extends AbstractTmcBizOppValidator {
    private static final String PERIOD_CHAR = ".";
    private static final String COMMA_CHAR = ",";
    /**
     * Resource project key passed to every ResManager.loadKDString call in this validator.
     */
    private static final String SYSTEM_TYPE = "tmc-fbd-business";

    @Override
    public List<String> getSelector() {
        // Adds the header and entry properties that the checks below read from each data entity to
        // the inherited selector list.
        List<String> selector = super.getSelector();
        selector.add("intdate");
        selector.add("billno");
        selector.add("expiredate");
        selector.add("appendintdate");
        selector.add("suretybill");
        selector.add("entry");
        selector.add("entry.appendamt");
        selector.add("entry.debttype");
        selector.add("entry.debtbillid");
        selector.add("releasecreditamt");
        selector.add("appendamount");
        selector.add("appendflag");
        selector.add("debtbillno");
        selector.add("debtamt");
        selector.add("creditamount");
        selector.add("currency");
        selector.add("credit");
        return selector;
    }

    /**
     * Joined with a comma, this gives the select list "entry.debtbillno,entry.debtamt" for the
     * surety bill query. The same dotted keys are then used to read values from each returned row.
     */
    private final static String[] entry_prop = new String[]{String.join(PERIOD_CHAR, "entry", "debtbillno"),
            String.join(PERIOD_CHAR, "entry", "debtamt")};

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // A false result means an error may already be recorded, so the remaining checks for that
        // bill are skipped and the loop moves to the next bill.
        for (ExtendedDataEntity append : dataEntity) {
            if (!validateAppendDate(append)) {
                continue;
            }
            if (!validateAppendAmt(append)) {
                continue;
            }
            if (!validateDebtStatus(append)) {
                continue;
            }
            validateReleaseAmt(append);
        }
    }

    private boolean validateDebtStatus(ExtendedDataEntity extendData) {
        DynamicObject appendEntity = extendData.getDataEntity();
        DynamicObjectCollection entries = appendEntity.getDynamicObjectCollection("entry");
        // The helper returns the numbers of debt bills in the entries that still have a pending
        // process; a non-empty set blocks submission, and the numbers are joined with "、" in the
        // message.
        Set<String> billNos = SuretyBillHelper.checkDebtBillStatus(entries);
        if (EmptyUtil.isNoEmpty(billNos)) {
            addErrorMessage(extendData, ResManager.loadKDString("存在在途的债务单据“%s”，追加单提交失败，无法释放授信。", "SuretyAppendSubmitValidator_8",
                    SYSTEM_TYPE, new Object[]{billNos.stream().collect(Collectors.joining("、"))}));
            return false;
        }
        return true;
    }

    private boolean validateAppendAmt(ExtendedDataEntity append) {
        DynamicObject appendEntity = append.getDataEntity();
        // 债务单据追加金额总和小于或等于追加金额
        if (appendEntity.getBoolean("appendflag")) {
            return false;
        }
        DynamicObjectCollection appendEntryCol = appendEntity.getDynamicObjectCollection("entry");
        Set<Long> debitIdSet = new HashSet<>(10);
        // The first row with a null append amount stops the check, and the message shows a 1-based
        // row number, so index 0 is reported as row 1.
        for (int rowIdx = 0; rowIdx < appendEntryCol.size(); rowIdx++) {
            if (appendEntryCol.get(rowIdx).getBigDecimal("appendamt") == null) {
                addErrorMessage(append, ResManager.loadKDString("债务信息分录第%s行“追加金额”不能为空。",
                        "SuretyAppendSubmitValidator_6", SYSTEM_TYPE, new Object[]{rowIdx + 1}));
                return false;
            }
            // Only letter-of-credit rows with a positive append amount are collected, so a zero or
            // negative amount never triggers the in-apply lookup.
            if (DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(appendEntryCol.get(rowIdx).getString("debttype"))
                    && appendEntryCol.get(rowIdx).getBigDecimal("appendamt").compareTo(BigDecimal.ZERO) > 0) {
                debitIdSet.add(appendEntryCol.get(rowIdx).getLong("debtbillid"));
            }
        }
        String msg = SuretyBillHelper.checkInApply(debitIdSet);
        // This error is recorded but the method keeps going, so the total-amount check below can
        // add a second message for the same bill.
        if (msg != null) {
            addErrorMessage(append, msg);
        }
        // Empty amounts are skipped in the sum. For example, rows of 300 and 200 against a header
        // append amount of 400 give a total of 500, which is greater, so the bill is rejected.
        BigDecimal totalAppendAmt = appendEntryCol.stream()
                .filter(f -> EmptyUtil.isNoEmpty(f.getBigDecimal("appendamt")))
                .map(e -> e.getBigDecimal("appendamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        if (totalAppendAmt.compareTo(appendEntity.getBigDecimal("appendamount")) > 0) {
            addErrorMessage(append, ResManager.loadKDString("债务信息分录追加金额合计应小于或等于该单据的追加金额。",
                    "SuretyAppendSubmitValidator_0", SYSTEM_TYPE, new Object[0]));
            return false;
        }
        return true;
    }

    private void validateReleaseAmt(ExtendedDataEntity append) {
        // 释放金额校验
        DynamicObject appendEntity = append.getDataEntity();
        DynamicObjectCollection debitEntries = appendEntity.getDynamicObjectCollection("entry");
        // With no entry rows, there is nothing to release and no query is made.
        if (EmptyUtil.isEmpty(debitEntries)) {
            return;
        }
        // Loads the saved surety bill as flattened rows, one per entry, holding each entry's debt
        // bill number and debt amount.
        DynamicObjectCollection suretyBill = QueryServiceHelper.query("fbd_suretybill", String.join(COMMA_CHAR, entry_prop),
                new QFilter[]{new QFilter("id", "=", appendEntity.getDynamicObject("suretybill").getPkValue())});
        if (EmptyUtil.isEmpty(suretyBill)) {
            return;
        }
        for (DynamicObject debitEntry : debitEntries) {
            // Rows without a credit limit have no credit use to release against and are skipped.
            if (EmptyUtil.isEmpty(debitEntry.getDynamicObject("credit"))) {
                continue;
            }
            String debitBillNo = debitEntry.getString("debtbillno");
            // Looks up the audited credit-use record for this credit limit whose source bill
            // number equals the entry's debt bill number; if none is found, the row is skipped.
            QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
            qFilter.and(new QFilter("creditlimit", "=", debitEntry.getDynamicObject("credit").getPkValue()))
                    .and(new QFilter("sourcebillno", "=", debitBillNo));
            DynamicObject creditUse = QueryServiceHelper.queryOne("cfm_credituse", "realamt", qFilter.toArray());
            if (EmptyUtil.isEmpty(creditUse)) {
                continue;
            }
            BigDecimal creditAmt = creditUse.getBigDecimal("realamt");
            BigDecimal releaseAmt = debitEntry.getBigDecimal("releasecreditamt");
            // An empty release amount passes. For example, a release of 500 against a real used
            // amount of 300 fails, and checking stops at the first failing row.
            if (EmptyUtil.isNoEmpty(releaseAmt)
                    && releaseAmt.compareTo(creditAmt) > 0) {
                addErrorMessage(append, ResManager.loadKDString("单据“%s”释放授信金额必须小于或等于该单据的授信占用金额。",
                        "SuretyAppendSubmitValidator_4", SYSTEM_TYPE, new Object[]{debitBillNo}));
                return;
            }
            // Each saved surety entry with the same debt bill number must have an equal debt
            // amount. Because compareTo ignores scale, 100 and 100.00 count as equal.
            for (DynamicObject surety : suretyBill) {
                if (!debitBillNo.equals(surety.getString(String.join(PERIOD_CHAR, "entry", "debtbillno")))) {
                    continue;
                }
                if (debitEntry.getBigDecimal("debtamt")
                        .compareTo(surety.getBigDecimal(String.join(PERIOD_CHAR, "entry", "debtamt"))) != 0) {
                    addErrorMessage(append, ResManager.loadKDString("单据%s信息不存在。", "SuretyAppendSubmitValidator_5", SYSTEM_TYPE,
                            new Object[]{debitBillNo}));
                    return;
                }
            }
        }
    }

    /**
     * Checks in order: the deposit bill is selected and audited, the append interest date is not
     * before the interest date, it is not after the expiry date, and it is strictly after the
     * deposit bill's last interest date. A null append interest date skips every date check.
     */
    private boolean validateAppendDate(ExtendedDataEntity extendData) {
        DynamicObject appendEntity = extendData.getDataEntity();
        String billNO = appendEntity.getString("billno");
        Date appendIntDate = appendEntity.getDate("appendintdate");
        DynamicObject suretyBill = appendEntity.getDynamicObject("suretybill");
        if (EmptyUtil.isEmpty(suretyBill)) {
            addErrorMessage(extendData, ResManager.loadKDString("单据：%s 请先选择“保证金存入单据”。",
                    "SuretyAppendSubmitValidator_1", SYSTEM_TYPE, new Object[]{billNO}));
            return false;
        }
        if (!BillStatusEnum.AUDIT.getValue().equals(suretyBill.getString("billstatus"))) {
            addErrorMessage(extendData, ResManager.loadKDString("保证金存入单据%s状态不为已审核。", "SuretyAppendSubmitValidator_7",
                    SYSTEM_TYPE, new Object[]{suretyBill.getString("number")}));
            return false;
        }
        if (appendIntDate != null
                && appendIntDate.before(extendData.getDataEntity().getDate("intdate"))) {
            addErrorMessage(extendData, ResManager.loadKDString("单据：%s 追加起息日必须大于等于保证金存入单的起息日。",
                    "SuretyAppendSubmitValidator_2", SYSTEM_TYPE, new Object[]{billNO}));
            return false;
        }
        if (appendIntDate != null
                && EmptyUtil.isNoEmpty(extendData.getDataEntity().getDate("expiredate"))
                && appendIntDate.after(extendData.getDataEntity().getDate("expiredate"))) {
            addErrorMessage(extendData, ResManager.loadKDString("单据：%s 追加日期必须小于等于保证金存入单的到期日。",
                    "SuretyAppendSubmitValidator_3", SYSTEM_TYPE, new Object[]{billNO}));
            return false;
        }
        // 追加计息日 > 上次计息日
        Date endInstDate = suretyBill.getDate("endinstdate");
        // Uses <= 0, so an append interest date on the same day as the last interest date is also
        // rejected.
        if (appendIntDate != null && EmptyUtil.isNoEmpty(endInstDate) && appendIntDate.compareTo(endInstDate) <= 0) {
            addErrorMessage(extendData, ResManager.loadKDString("单据：%s 追加计息日必须大于存入单的上次计息日。",
                    "SuretyAppendAuditValidator_0", SYSTEM_TYPE, new Object[]{billNO}));
            return false;
        }
        return true;
    }

}
