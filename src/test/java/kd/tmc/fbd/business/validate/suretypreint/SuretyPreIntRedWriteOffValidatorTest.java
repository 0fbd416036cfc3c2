/*
 * Red write-off of interest accrual bills from interest-preint.json. Only bill 41 may be written
 * off. Bill 42 is refused because its operation type is not a plain accrual.
 */
package kd.tmc.fbd.business.validate.suretypreint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class SuretyPreIntRedWriteOffValidatorTest extends OperationTestSupport {

    @Test
    void onlyAuditedPlainAccrualsNotWrittenOff() {
        load("interest-preint.json");
        OperationResult result = run("fbd_surety_preint", "redwriteoff", 41, 42, 43, 44);
        assertEquals(Collections.singletonList(41L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList("操作类别为预提利息才允许红字冲销。"), errors(result, 42));
        // Bills 43 and 44 get the same message, which allows write-off only for bills that are
        // audited and not yet written off.
        for (long id : new long[]{43, 44}) {
            assertEquals(Collections.singletonList("已审核且未冲销单据才允许冲销。"), errors(result, id));
        }
    }
}
