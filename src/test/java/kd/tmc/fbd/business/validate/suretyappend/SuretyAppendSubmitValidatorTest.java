/*
 * Submits surety append bills, reloaded from surety-append.json before each test. It checks debt
 * bills still submitted, the chosen surety bill and its dates, the append amounts, and credit
 * releases against audited credit use.
 */
package kd.tmc.fbd.business.validate.suretyappend;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class SuretyAppendSubmitValidatorTest extends OperationTestSupport {

    @BeforeEach
    void loadData() {
        load("surety-append.json");
    }

    @Test
    void refusesDebtBillsStillSubmitted() {
        OperationResult result = run("fbd_suretyappendbill", "submit", 1, 2);
        assertEquals(asList(1L), result.getSuccessPkIds());
        assertEquals(asList("存在在途的债务单据“PB-2”，追加单提交失败，无法释放授信。"), errors(result, 2));
    }

    @Test
    void checksSuretyAndDatesStoppingAtTheFirstFault() {
        // Bills 3 to 7 each get exactly one message. The messages cover, in turn, a missing surety
        // selection, a surety not audited, the start date, the expiry date and the interest date.
        OperationResult result = run("fbd_suretyappendbill", "submit", 3, 4, 5, 6, 7);
        assertEquals(asList("单据：A3 请先选择“保证金存入单据”。"), errors(result, 3));
        assertEquals(asList("保证金存入单据SB-11状态不为已审核。"), errors(result, 4));
        assertEquals(asList("单据：A5 追加起息日必须大于等于保证金存入单的起息日。"), errors(result, 5));
        assertEquals(asList("单据：A6 追加日期必须小于等于保证金存入单的到期日。"), errors(result, 6));
        assertEquals(asList("单据：A7 追加计息日必须大于存入单的上次计息日。"), errors(result, 7));
    }

    @Test
    void checksAmountsAndReleaseAgainstAuditedCreditUse() {
        OperationResult result = run("fbd_suretyappendbill", "submit", 8, 9, 10, 11, 12, 13);
        assertEquals(asList(9L, 13L), result.getSuccessPkIds());
        // Bill 8 gets two messages, the letter-of-credit one first and then the entries total.
        assertEquals(asList("信用证LC-2正在申请流程中，请先处理。", "债务信息分录追加金额合计应小于或等于该单据的追加金额。"), errors(result, 8));
        assertEquals(asList("存在在途的债务单据“LC-2”，追加单提交失败，无法释放授信。"), errors(result, 10));
        assertEquals(asList("单据“LC-1”释放授信金额必须小于或等于该单据的授信占用金额。"), errors(result, 11));
        // Bill 11 releases more credit than LC-1 has in use, and bill 12 points at an LC-1 that
        // cannot be found. Bills 9 and 13 pass.
        assertEquals(asList("单据LC-1信息不存在。"), errors(result, 12));
    }
}
