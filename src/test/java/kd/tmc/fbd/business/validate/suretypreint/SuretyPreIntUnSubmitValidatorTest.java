/*
 * Runs the unsubmit operation of fbd_surety_preint on bills from the interest-preint.json fixture.
 * For each bill it checks whether the bill passes or gets the error that unsubmitting must start
 * from the deposit's last submitted accrual.
 */
package kd.tmc.fbd.business.validate.suretypreint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class SuretyPreIntUnSubmitValidatorTest extends OperationTestSupport {

    private static final String NOT_NEWEST = "只能从该保证金的最后一个提交状态的利息预提单开始撤销。";

    @Test
    void onlyNewestAccrualMayBeUnsubmitted() {
        load("interest-preint.json");
        OperationResult result = run("fbd_surety_preint", "unsubmit", 81, 82);
        // The expected ids are long literals because List equality compares elements with equals,
        // and Integer 81 never equals Long 81.
        assertEquals(Collections.singletonList(81L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList(NOT_NEWEST), errors(result, 82));
    }

    @Test
    void latestCreatedWinsTieAndUnsubmittedBillsAreNotChecked() {
        load("interest-preint.json");
        OperationResult result = run("fbd_surety_preint", "unsubmit", 84, 85, 86);
        assertEquals(Arrays.asList(85L, 86L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList(NOT_NEWEST), errors(result, 84));
    }
}
