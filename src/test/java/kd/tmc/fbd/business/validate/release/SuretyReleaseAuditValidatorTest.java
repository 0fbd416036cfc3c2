/*
 * Audits surety release bills from release.json. In the first test each failure stays with its own
 * record: bill 3 is dated before the last revenue date, and bill 4 points at letter of credit
 * LC52, which is still in an approval process.
 */
package kd.tmc.fbd.business.validate.release;

import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class SuretyReleaseAuditValidatorTest extends OperationTestSupport {

    @Test
    void refusesReleasesUpToLastInterestEndAndLettersOfCreditInApply() {
        load("release.json");
        OperationResult result = run("fbd_suretyreleasebill", "audit", 1, 3, 4);
        assertEquals(singletonList(1L), result.getSuccessPkIds());
        assertEquals(singletonList("存出日期需等于或晚于上次收益日。"), errors(result, 3));
        assertEquals(singletonList("信用证LC52正在申请流程中，请先处理。"), errors(result, 4));
    }

    @Test
    void overReleaseFailsTheWholeOperation() {
        load("release.json");
        // Over-releasing is not a per-record error here. The whole result fails, its message comes
        // from getMessage, no id succeeds, and bill 2, which passes on its own elsewhere, stays at
        // status B.
        OperationResult result = run("fbd_suretyreleasebill", "audit", 2, 5);
        assertFalse(result.isSuccess());
        assertEquals("存出金额超过了保证金金额，请检查。", result.getMessage());
        assertEquals(emptyList(), result.getSuccessPkIds());
        assertEquals("B", stored("fbd_suretyreleasebill", 2).getString("billstatus"));
    }
}
