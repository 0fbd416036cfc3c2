/*
 * Runs the submit operation of fbd_surety_settleint on bills from the interest-settle.json fixture
 * and checks each bill's errors and warnings. The rules covered are the start date, the recomputed
 * interest, the revenue type, the expiry date against the start date, a submitted sibling bill,
 * several bills of one deposit in one batch, and sibling bills in saved state. The last test
 * starts the operation through runByPk.
 */
package kd.tmc.fbd.business.validate.suretystlint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.tmc.OperationTestSupport;

class SuretySettleIntSubmitValidatorTest extends OperationTestSupport {

    @Test
    void startDateMustBeDayAfterLastSettlement() {
        load("interest-settle.json");
        OperationResult result = run("fbd_surety_settleint", "submit", 1, 2);
        assertEquals(Collections.singletonList(1L), result.getSuccessPkIds());
        assertEquals(Collections.emptyList(), messages(result, 1, ErrorLevel.Warning));
        assertEquals(Collections.singletonList("收益单起息日发生了变化，请在单据页面确认后提交。"), errors(result, 2));
    }

    @Test
    void interestCountsBothEndDaysOnSuretyRateAndBasis() {
        load("interest-settle.json");
        OperationResult result = run("fbd_surety_settleint", "submit", 1, 3, 4);
        assertEquals(Arrays.asList(1L, 4L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList("收益单测算收益发生了变化，请在单据页面确认后提交。"), errors(result, 3));
    }

    @Test
    void typeExpiryBatchAndSiblingRules() {
        load("interest-settle.json");
        OperationResult result = run("fbd_surety_settleint", "submit", 5, 6, 7, 8, 9, 10);
        assertEquals(Collections.singletonList(10L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList("保证金存入单存在已提交的收益单SI-21，请先审核或撤销。"), errors(result, 5));
        assertEquals(Collections.singletonList("到期日期必须大于起息日。"), errors(result, 6));
        // Bills 7 and 8 both get the batch error, so neither bill of the pair is let through.
        for (long id : new long[]{7, 8}) {
            assertEquals(Collections.singletonList("同一保证金存入单下的收益单不允许批量提交。"), errors(result, id));
        }
        assertEquals(Collections.singletonList("存出收益类型的收益单据此处不允许提交。"), errors(result, 9));
        // Bill 10 still passes because the host's run drops a bill only for Error-level messages,
        // so this Warning does not stop it.
        assertEquals(Collections.singletonList("当前收益单存在其它暂存状态的收益记录，是否继续提交当前收益单？"), messages(result, 10, ErrorLevel.Warning));
    }

    @Test
    void loadsTheRevenueTypeWhenStartedByPk() {
        load("interest-settle.json");
        assertEquals(Collections.singletonList("存出收益类型的收益单据此处不允许提交。"), errors(runByPk("fbd_surety_settleint", "submit", 9L), 9));
    }
}
