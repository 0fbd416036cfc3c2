/*
 * Deletes subscription schemes 1 and 2 from subscribe.json. Scheme 1 is removed, so stored returns
 * null for it. Scheme 2 is refused as already subscribed and is still stored.
 */
package kd.tmc.fbd.business.validate.subscribe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class UserSubscribeDeleteValidatorTest extends OperationTestSupport {

    @Test
    void deletesUnsubscribedSchemesOnly() {
        load("subscribe.json");
        // Both ids run together, so the refusal of scheme 2 does not stop scheme 1 from being
        // deleted.
        OperationResult result = run("fbd_subscribe", "delete", 1, 2);
        assertEquals(Collections.singletonList(1L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList("方案已被订阅。"), errors(result, 2));
        assertNull(stored("fbd_subscribe", 1));
        assertNotNull(stored("fbd_subscribe", 2));
    }
}
