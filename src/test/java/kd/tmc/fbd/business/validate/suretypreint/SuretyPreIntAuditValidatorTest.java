/*
 * Audits surety interest accrual bills from interest-preint.json and checks each accrual end date
 * against the deposit's earlier accrual dates.
 */
package kd.tmc.fbd.business.validate.suretypreint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class SuretyPreIntAuditValidatorTest extends OperationTestSupport {

    @Test
    void endDateMustPassLastAccrualEnd() {
        load("interest-preint.json");
        OperationResult result = run("fbd_surety_preint", "audit", 1, 2);
        assertEquals(Collections.singletonList(1L), result.getSuccessPkIds());
        // Bill 2 ends on or before the deposit's last accrual end, so it is refused, while bill 1
        // passes.
        assertEquals(Collections.singletonList("预提结束日要大于存款单上次预提结束日。"), errors(result, 2));
    }

    @Test
    void withoutLastAccrualEndMayEqualInterestDate() {
        load("interest-preint.json");
        // When the deposit has no last accrual end, the end date is compared with the deposit's
        // interest start date and may equal it. Only bill 4 fails that check.
        OperationResult result = run("fbd_surety_preint", "audit", 3, 4, 5, 6);
        assertEquals(Arrays.asList(3L, 5L, 6L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList("预提结束日要大于或等于存款起息日。"), errors(result, 4));
    }
}
