/*
 * Unaudits three cfm_feebill records from cfm.json. Record 41 succeeds and its stored status goes
 * back to A. Record 1 is refused for its downstream payment bill and stays at C. Record 43 is
 * refused for its linked rows.
 */
package kd.tmc.cfm.business.validate.feedetail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class FeeDetailUnAuditOpValidatorTest extends OperationTestSupport {

    @Test
    void refusesBillsWithDownstreamBillsOrLinkedRows() {
        load("cfm.json");
        OperationResult result = run("cfm_feebill", "unaudit", 41, 1, 43);
        assertEquals(Collections.singletonList(41L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList("操作失败，已有下游付款单据。"), errors(result, 1));
        // Record 43 gets one message per linked document, the bank loan LN-1 first and then the
        // bond LN-2, each naming the linked bill number.
        assertEquals(Arrays.asList("费用明细已被银行借款[LN-1]关联，请先解除关联。", "费用明细已被债券发行[LN-2]关联，请先解除关联。"), errors(result, 43));
        assertEquals("A", stored("cfm_feebill", 41).getString("billstatus"));
        assertEquals("C", stored("cfm_feebill", 1).getString("billstatus"));
    }
}
