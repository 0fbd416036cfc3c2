/*
 * Saves surety bills from surety-bill.json and checks the rate and revenue-setting rules. Record 2
 * lacks its fixed rate, and the total of its debt entries is more than the remaining amount.
 */
package kd.tmc.fbd.business.validate.surety;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class SuretyBillSaveValidatorTest extends OperationTestSupport {

    @Test
    void checksRateAndEntryTotalAtCurrencyPrecision() {
        load("surety-bill.json");
        OperationResult result = run("fbd_suretybill", "save", 1, 2);
        assertEquals(asList(1L), result.getSuccessPkIds());
        assertEquals(asList("定期利率（%）不能为空。", "债务占用保证金金额合计必须小于等于剩余金额。"), errors(result, 2));
    }

    @Test
    void checksRatesByExpiryAndStageRevenueFields() {
        load("surety-bill.json");
        // Bills 3 and 4 each lack a different rate, the reference rate or the current rate. Each
        // also lacks fields that are required when revenue is taken at a fixed frequency. Bills 5
        // and 6 pass.
        OperationResult result = run("fbd_suretybill", "save", 3, 4, 5, 6);
        assertEquals(asList(5L, 6L), result.getSuccessPkIds());
        assertEquals(asList("参考利率不能为空。", "当收益方式为固定频率收益时,收益方案不能为空。", "当收益方式为固定频率收益时,计息基准不能为空。"),
                errors(result, 3));
        assertEquals(asList("活期利率不能为空。", "当收益方式为固定频率收益时,利率类型不能为空。"), errors(result, 4));
    }
}
