/*
 * Audits surety append bills from surety-append.json. A debt bill still in transit blocks the
 * audit, and the message names that debt bill's number.
 */
package kd.tmc.fbd.business.validate.suretyappend;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class SuretyAppendAuditValidatorTest extends OperationTestSupport {

    @Test
    void refusesInTransitDebtBills() {
        load("surety-append.json");
        OperationResult result = run("fbd_suretyappendbill", "audit", 1, 7);
        assertEquals(asList(1L), result.getSuccessPkIds());
        assertEquals(asList("存在在途的债务单据“PB-2”，追加单审核失败，无法释放授信。"), errors(result, 7));
    }

    @Test
    void checksInterestDateThenLettersOfCreditUnlessAppendFlag() {
        load("surety-append.json");
        // Bill 5 fails only on its interest date, and bill 9 only on the in-transit LC-2. Bill 10
        // gets the letter-of-credit-in-process message before the in-transit one.
        OperationResult result = run("fbd_suretyappendbill", "audit", 5, 9, 10);
        assertEquals(asList("单据：A5 追加计息日必须大于存入单的上次计息日。"), errors(result, 5));
        assertEquals(asList("存在在途的债务单据“LC-2”，追加单审核失败，无法释放授信。"), errors(result, 9));
        assertEquals(asList("信用证LC-2正在申请流程中，请先处理。", "存在在途的债务单据“LC-2”，追加单审核失败，无法释放授信。"),
                errors(result, 10));
    }

    @Test
    void namesTheBillWhenStartedByPk() {
        load("surety-append.json");
        // Run by id alone, the message still carries the bill number A5.
        assertEquals(asList("单据：A5 追加计息日必须大于存入单的上次计息日。"), errors(runByPk("fbd_suretyappendbill", "audit", 5L), 5));
    }
}
