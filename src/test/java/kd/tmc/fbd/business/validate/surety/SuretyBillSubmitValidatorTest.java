/*
 * Submits surety bills from surety-bill.json and checks debt links, letters of credit in process,
 * credit-line links and account choice. Failures are read per id, and the messages for one record
 * can come from several checks.
 */
package kd.tmc.fbd.business.validate.surety;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class SuretyBillSubmitValidatorTest extends OperationTestSupport {

    @Test
    void refusesLinkedDebtsAndLettersOfCreditInApply() {
        load("surety-bill.json");
        OperationResult result = run("fbd_suretybill", "submit", 11, 12);
        // Record 12 names both already linked debts, LC-1 and LC-3, in one message. It then gets
        // the letter-of-credit message for LC-3, then the amount total message.
        assertEquals(asList(11L), result.getSuccessPkIds());
        assertEquals(asList("债务单据LC-1,LC-3已关联保证金，不允许重复关联，请修改。", "信用证LC-3正在申请流程中，请先处理。",
                "债务占用保证金金额合计必须小于等于剩余金额。"), errors(result, 12));
    }

    @Test
    void checksCreditDebtLinkageOpenCreditLinesAndAccounts() {
        load("surety-bill.json");
        OperationResult result = run("fbd_suretybill", "submit", 13, 14);
        // Record 13 collects four messages, so these checks do not stop at the first failure.
        // Record 14 fails only on its credit link.
        assertEquals(asList("参考利率不能为空。", "额度保证金不能关联债务。", "一笔保证金存入单只能关联一笔未关闭的授信额度单。",
                "活期账户和保证金账户不能相同。"), errors(result, 13));
        assertEquals(asList("非额度保证金不能关联授信。"), errors(result, 14));
    }

    @Test
    void loadsTheInvestmentVarietyWhenStartedByPk() {
        load("surety-bill.json");
        // Started by id alone, bill 14 gets the same message, so the check works without the
        // caller passing the loaded record.
        assertEquals(asList("非额度保证金不能关联授信。"), errors(runByPk("fbd_suretybill", "submit", 14L), 14));
    }
}
