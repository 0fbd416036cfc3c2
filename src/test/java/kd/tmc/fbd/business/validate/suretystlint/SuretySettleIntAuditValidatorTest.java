/*
 * Runs the audit operation of fbd_surety_settleint on bills from the interest-settle.json fixture,
 * with and without the releaseAudit option. It checks which bills pass and which error texts each
 * refused bill gets.
 */
package kd.tmc.fbd.business.validate.suretystlint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class SuretySettleIntAuditValidatorTest extends OperationTestSupport {

    private static final String START = "收益单起息日发生了变化，请在单据页面确认后审核。";

    @Test
    void releaseRevenueRefusedAndStillChecked() {
        load("interest-settle.json");
        OperationResult result = run("fbd_surety_settleint", "audit", 1, 9);
        assertEquals(Collections.singletonList(1L), result.getSuccessPkIds());
        // The list is compared in order, so bill 9 must get the revenue-type refusal first and the
        // start-date error after it: the refusal does not end its checks.
        assertEquals(Arrays.asList("存出收益类型的收益单据此处不允许审核。", START), errors(result, 9));
    }

    @Test
    void startDateAndInterestRecomputed() {
        load("interest-settle.json");
        OperationResult result = run("fbd_surety_settleint", "audit", 2, 3, 4);
        assertEquals(Collections.singletonList(4L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList(START), errors(result, 2));
        assertEquals(Collections.singletonList("收益单测算收益发生了变化，请在单据页面确认后审核。"), errors(result, 3));
    }

    @Test
    void releaseAuditSkipsChecks() {
        load("interest-settle.json");
        OperationResult result = run("fbd_surety_settleint", "audit", new long[]{9, 3}, "releaseAudit=true");
        assertEquals(Arrays.asList(9L, 3L), result.getSuccessPkIds());
        // With releaseAudit set, no message of any level is recorded, so bills 9 and 3, refused in
        // the other tests, pass.
        assertEquals(0, result.getAllErrorInfo().size());
    }
}
