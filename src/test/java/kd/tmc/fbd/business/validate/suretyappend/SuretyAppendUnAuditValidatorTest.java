/*
 * Unaudits surety append bills from surety-append.json. A downstream bill, a surety bill already
 * released, revenue taken after the append, or a letter of credit in process each blocks the
 * unaudit.
 */
package kd.tmc.fbd.business.validate.suretyappend;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class SuretyAppendUnAuditValidatorTest extends OperationTestSupport {

    @Test
    void refusesBillsWithDownstreamBills() {
        load("surety-append.json");
        OperationResult result = run("fbd_suretyappendbill", "unaudit", 1, 2);
        assertEquals(asList(1L), result.getSuccessPkIds());
        assertEquals(asList("存在下游单据不能反审核。"), errors(result, 2));
    }

    @Test
    void checksStoredSuretyStatusInterestAndLettersOfCredit() {
        load("surety-append.json");
        // Only bill 9 succeeds. Bills 4 and 13 fail because their surety bills, SB-11 and SB-10,
        // have been released. Bill 7, also on SB-10, is refused for revenue taken after the
        // append.
        OperationResult result = run("fbd_suretyappendbill", "unaudit", 4, 7, 9, 10, 13);
        assertEquals(asList(9L), result.getSuccessPkIds());
        assertEquals(asList("保证金存入单据SB-11已存出不能反审核。"), errors(result, 4));
        assertEquals(asList("反审核失败，保证金存入单据SB-10追加后已获取收益。"), errors(result, 7));
        assertEquals(asList("信用证LC-2正在申请流程中，请先处理。"), errors(result, 10));
        assertEquals(asList("保证金存入单据SB-10已存出不能反审核。"), errors(result, 13));
    }
}
