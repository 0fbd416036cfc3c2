/*
 * Terminates fbd_asynctask records 1 to 3 from misc.json. Only task 1 may be stopped; tasks 2 and
 * 3 both get the same message refusing tasks that have already succeeded or been terminated.
 */
package kd.tmc.fbd.business.validate.async;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class AsyncTaskTerminateValidatorTest extends OperationTestSupport {

    @Test
    void refusesSucceededAndTerminatedTasks() {
        load("misc.json");
        OperationResult result = run("fbd_asynctask", "terminate", 1, 2, 3);
        assertEquals(Collections.singletonList(1L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList("成功或终止消状态，不能终止。"), errors(result, 2));
        assertEquals(Collections.singletonList("成功或终止消状态，不能终止。"), errors(result, 3));
    }
}
