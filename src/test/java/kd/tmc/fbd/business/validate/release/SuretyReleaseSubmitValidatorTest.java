/*
 * Submits surety release bills from release.json and checks the amount, revenue, date,
 * pending-bill and letter-of-credit rules for each record. Every test reloads the data itself. One
 * record can collect several messages, and their order in the list is part of what is asserted.
 */
package kd.tmc.fbd.business.validate.release;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class SuretyReleaseSubmitValidatorTest extends OperationTestSupport {

    private static final String RELEASE = "fbd_suretyreleasebill";

    @Test
    void releaseAmountMustEqualTotal() {
        load("release.json");
        // Bill 15 passes and its stored status becomes B. Bill 19 fails because its release amount
        // differs from the total.
        OperationResult result = run(RELEASE, "submit", 15, 19);
        assertEquals(singletonList(15L), result.getSuccessPkIds());
        assertEquals(singletonList("存出金额必须等于合计金额，请检查。"), errors(result, 19));
        assertEquals("B", stored(RELEASE, 15).getString("billstatus"));
    }

    @Test
    void checksRevenueAgainstTotalInterestAndPendingSettleInt() {
        load("release.json");
        OperationResult result = run(RELEASE, "submit", 13, 16, 17, 18, 24);
        assertEquals(singletonList(13L), result.getSuccessPkIds());
        assertEquals(singletonList("请填写“实际收益”。"), errors(result, 16));
        assertEquals(singletonList("获取收益时，存出金额与实际收益之和应等于合计金额，请检查。"), errors(result, 17));
        // Bill 18 fails two ways at once: no revenue is left to take, and settle-interest record
        // SI75 is still in process.
        assertEquals(asList("获取收益时，保证金存出单无剩余收益可以获取。", "当前保证金存在流程中的收益/预提记录“SI75”，请先处理。"), errors(result, 18));
        // released on the last interest end date: no interest is left to take
        assertEquals(singletonList("获取收益时，保证金存出单无剩余收益可以获取。"), errors(result, 24));
    }

    @Test
    void checksOtherReleasesAvailableAmountDatesAndLettersOfCredit() {
        load("release.json");
        OperationResult result = run(RELEASE, "submit", 20, 21, 22, 23);
        // All four bills fail, so the success list is empty. Bill 20 gets three messages, which
        // shows the pending-release, available-amount and date checks all run.
        assertEquals(emptyList(), result.getSuccessPkIds());
        assertEquals(asList("保证金单下存在流程中的存出单记录未处理，不能提交。", "存出金额不允许超过可存出金额。", "存出日期需大于或等于上次存出时间。"), errors(result, 20));
        assertEquals(asList("存出日期需等于或晚于上次收益日。", "存出日期需大于起息日。", "信用证LC52正在申请流程中，请先处理。"), errors(result, 21));
        assertEquals(singletonList("存出日期需等于或晚于起息日。"), errors(result, 22));
        assertEquals(singletonList("存款单号不能为空。"), errors(result, 23));
    }
}
