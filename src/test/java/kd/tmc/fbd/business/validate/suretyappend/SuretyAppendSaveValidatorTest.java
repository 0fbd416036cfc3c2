/*
 * Saves append bills 1, 8 and 9 from surety-append.json. Only bill 8 is refused, because the
 * append amounts on its debt entries add up to more than the bill's own append amount.
 */
package kd.tmc.fbd.business.validate.suretyappend;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class SuretyAppendSaveValidatorTest extends OperationTestSupport {

    @Test
    void entryTotalMustNotExceedAppendAmountUnlessAppendFlag() {
        load("surety-append.json");
        OperationResult result = run("fbd_suretyappendbill", "save", 1, 8, 9);
        assertEquals(asList(1L, 9L), result.getSuccessPkIds());
        assertEquals(asList("债务信息分录追加金额合计必须小于或等于该单据的追加金额。"), errors(result, 8));
    }
}
