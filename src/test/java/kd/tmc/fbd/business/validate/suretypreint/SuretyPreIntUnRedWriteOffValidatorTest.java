/*
 * Undoes red write-offs of interest accrual bills from interest-preint.json. Only the latest
 * reverse-accrual bill may be undone.
 */
package kd.tmc.fbd.business.validate.suretypreint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class SuretyPreIntUnRedWriteOffValidatorTest extends OperationTestSupport {

    @Test
    void onlyLatestReverseAccrualMayBeUndone() {
        load("interest-preint.json");
        OperationResult result = run("fbd_surety_preint", "unredwriteoff", 52, 51, 54);
        // Bill 52 succeeds. Bill 51 is refused because a later reverse-accrual bill exists, and
        // bill 54 is refused because it is not a reverse accrual.
        assertEquals(Collections.singletonList(52L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList("已存在后续操作类别为冲销预提利息的预提单不能反冲销。"), errors(result, 51));
        assertEquals(Collections.singletonList("操作类别为冲销预提利息才允许反冲销。"), errors(result, 54));
    }

    @Test
    void accrualStartingOrEndingInRangeBlocks() {
        load("interest-preint.json");
        // Bills 61 and 71 both fail with the same message, that other accrual operations were
        // later run on the same surety bill, so no id succeeds.
        OperationResult result = run("fbd_surety_preint", "unredwriteoff", 61, 71);
        assertEquals(Collections.emptyList(), result.getSuccessPkIds());
        for (long id : new long[]{61, 71}) {
            assertEquals(Collections.singletonList("该保证金存入单后续已执行其他预提操作，不支持反冲销。"), errors(result, id));
        }
    }
}
