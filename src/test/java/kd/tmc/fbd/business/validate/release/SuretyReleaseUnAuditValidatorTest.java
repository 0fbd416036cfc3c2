/*
 * Unaudits surety release bills from release.json. Only the latest release may be undone, and a
 * downstream bill, a later revenue bill, a repay-all release, interest taken after the release, or
 * a letter of credit in process each blocks the unaudit.
 */
package kd.tmc.fbd.business.validate.release;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class SuretyReleaseUnAuditValidatorTest extends OperationTestSupport {

    private static final String RELEASE = "fbd_suretyreleasebill";

    @Test
    void unauditsTheLastReleaseOnly() {
        load("release.json");
        // Bills 6 and 7 run together. Bill 6 is refused because it is not the last release; bill 7
        // succeeds and its stored status returns to A.
        OperationResult result = run(RELEASE, "unaudit", 6, 7);
        assertEquals(singletonList(7L), result.getSuccessPkIds());
        assertEquals(singletonList("不是最后一笔存出，请按照时间顺序反审核。"), errors(result, 6));
        assertEquals("A", stored(RELEASE, 7).getString("billstatus"));
    }

    @Test
    void refusesDownstreamBillsLaterRevenueRepayAllTakenInterestAndLettersOfCredit() {
        load("release.json");
        // All five bills fail, each with the message for its own blocking case. Bill 12 gets two
        // messages, the taken-interest one before the letter-of-credit one.
        OperationResult result = run(RELEASE, "unaudit", 8, 9, 10, 11, 12);
        assertEquals(emptyList(), result.getSuccessPkIds());
        assertEquals(singletonList("已生成下游单据P81，请先删除下游单据。"), errors(result, 8));
        assertEquals(singletonList("存在后续收益单SI73，请先处理后续收益单。"), errors(result, 9));
        assertEquals(singletonList("抵扣存出不允许反审核。"), errors(result, 10));
        assertEquals(singletonList("已生成下游单据C82，请先删除下游单据。"), errors(result, 11));
        assertEquals(asList("反审核失败：保证金存入单据S35存出后已获取收益。", "信用证LC52正在申请流程中，请先处理。"), errors(result, 12));
    }

    @Test
    void loadsTheRevenueFlagWhenStartedByPk() {
        load("release.json");
        // runByPk starts the unaudit from the id alone, and bill 9 must still get the same SI73
        // message it gets in a normal run.
        assertEquals(singletonList("存在后续收益单SI73，请先处理后续收益单。"), errors(runByPk(RELEASE, "unaudit", 9L), 9));
    }

    @Test
    void ignorerepayLetsRepayAllReleasesThrough() {
        load("release.json");
        // With the option ignorerepay=true, bill 10, which the earlier test refuses as a repay-all
        // release, succeeds.
        assertEquals(singletonList(10L), run(RELEASE, "unaudit", new long[]{10}, "ignorerepay=true").getSuccessPkIds());
    }
}
