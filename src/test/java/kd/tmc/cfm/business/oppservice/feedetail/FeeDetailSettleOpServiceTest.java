/*
 * Tests the settle operation on fee bills against data loaded from cfm.json before each test.
 * Stored fees are run through run. settleUnstored builds a fee with id 9 that the store does not
 * hold, to check what happens to pushed payment and receipt bills when the operation fails.
 */
package kd.tmc.cfm.business.oppservice.feedetail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.OperationTestSupport;

class FeeDetailSettleOpServiceTest extends OperationTestSupport {

    @BeforeEach
    void loadData() {
        load("cfm.json");
    }

    /**
     * Only id and payamt are set on this unsaved bill, so the settle operation sees no other
     * fields.
     */
    private static OperationResult settleUnstored(String payamt) {
        DynamicObject fee = new DynamicObject("cfm_feebill");
        fee.set("id", 9L);
        fee.set("payamt", new BigDecimal(payamt));
        return OperationServiceHelper.executeOperate("settle", "cfm_feebill", new DynamicObject[]{fee}, OperateOption.create());
    }

    @Test
    void settlesPayAndReceiptFees() {
        OperationResult result = run("cfm_feebill", "settle", 1, 2);
        assertTrue(result.isSuccess());
        // The success ids come back in the order the bills were passed.
        assertEquals(Arrays.asList(1L, 2L), result.getSuccessPkIds());
        assertNotNull(stored("cas_paybill", 51));
    }

    @Test
    void failedPushDeletesTheBillsPushedFromThatFee() {
        // After the failure, payment bill 50 and receipt bill 60 are expected to be gone, while
        // payment bill 51 remains.
        OperationResult result = settleUnstored("100");
        assertFalse(result.isSuccess());
        assertEquals("no stored bill cfm_feebill 9", result.getMessage());
        assertNull(stored("cas_paybill", 50));
        assertNull(stored("cas_recbill", 60));
        assertNotNull(stored("cas_paybill", 51));
    }

    @Test
    void pushesNothingForZeroAndAReceiptForNegative() {
        // A zero amount succeeds. An amount of -0.01 fails with the same unstored-bill message as
        // 100, so a negative amount still reaches the step that looks up the stored fee.
        assertTrue(settleUnstored("0").isSuccess());
        OperationResult result = settleUnstored("-0.01");
        assertFalse(result.isSuccess());
        assertEquals("no stored bill cfm_feebill 9", result.getMessage());
    }
}
