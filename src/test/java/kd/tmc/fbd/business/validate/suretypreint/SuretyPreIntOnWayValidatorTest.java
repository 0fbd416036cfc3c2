/*
 * Submits interest accrual bills from interest-preint.json and checks that each start date follows
 * on from the last audited settle or accrual record. CHANGED holds the error given when it does
 * not.
 */
package kd.tmc.fbd.business.validate.suretypreint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.tmc.OperationTestSupport;

class SuretyPreIntOnWayValidatorTest extends OperationTestSupport {

    private static final String CHANGED = "预提单起息日发生了变化，请在单据页面确认后提交。";

    @Test
    void startMustFollowLastAuditedSettleRecord() {
        load("interest-preint.json");
        OperationResult result = run("fbd_surety_preint", "submit", 11, 12);
        assertEquals(Collections.singletonList(11L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList(CHANGED), errors(result, 12));
        // Bill 11 passes but carries a warning about interest records still in process, so that
        // warning does not stop the submit.
        assertEquals(Collections.singletonList("当前保证金存在流程中的利息/利息预提记录，请先处理。"), messages(result, 11, ErrorLevel.Warning));
    }

    @Test
    void chainsBySettleSourceOrInterestDate() {
        load("interest-preint.json");
        OperationResult result = run("fbd_surety_preint", "submit", 13, 14, 15, 16);
        assertEquals(Arrays.asList(13L, 15L, 16L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList(CHANGED), errors(result, 14));
        // The whole result holds exactly one message, so bills 13, 15 and 16 pass without even a
        // warning.
        assertEquals(1, result.getAllErrorInfo().size());
    }

    @Test
    void redWriteOffSkipsChecks() {
        load("interest-preint.json");
        // With the option redwriteoffop=true, both bills pass and no message is raised at all, not
        // even bill 11's warning.
        OperationResult result = run("fbd_surety_preint", "submit", new long[]{11, 12}, "redwriteoffop=true");
        assertEquals(Arrays.asList(11L, 12L), result.getSuccessPkIds());
        assertEquals(0, result.getAllErrorInfo().size());
    }
}
