/*
 * Audits cfm_feebill records 21 and 22 after loading cfm.json. It checks that the whole operation
 * succeeds, that both ids are listed, and that each record read back with stored has billstatus C.
 */
package kd.tmc.cfm.business.validate.feedetail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class FeeDetailAuditValidatorTest extends OperationTestSupport {

    @Test
    void auditsEveryBill() {
        load("cfm.json");
        OperationResult result = run("cfm_feebill", "audit", 21, 22);
        assertTrue(result.isSuccess());
        assertEquals(Arrays.asList(21L, 22L), result.getSuccessPkIds());
        assertEquals("C", stored("cfm_feebill", 21).getString("billstatus"));
        assertEquals("C", stored("cfm_feebill", 22).getString("billstatus"));
    }
}
