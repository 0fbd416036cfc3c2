/*
 * Checks the save operation on cfm_batchfeeinput records. Each test runs save on a set of record
 * ids, then compares the ids in getSuccessPkIds with the exact error list that errors returns for
 * each failed id. A @BeforeEach hook calls load with cfm.json, so every test starts from the same
 * records.
 */
package kd.tmc.cfm.business.validate.feedetail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class FeeBatchInputSaveValidatorTest extends OperationTestSupport {

    @BeforeEach
    void loadData() {
        load("cfm.json");
    }

    @Test
    void refusesABatchNumberAlreadyUsed() {
        OperationResult result = run("cfm_batchfeeinput", "save", 11, 12);
        assertEquals(Collections.singletonList(11L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList("该批数据已经生成费用明细单据,不能重复生成。"), errors(result, 12));
    }

    @Test
    void checksEachEntryRow() {
        // Record 13 collects six messages in one list, so the entry-row checks keep going after
        // the first bad row, and the asserted order has to match exactly.
        OperationResult result = run("cfm_batchfeeinput", "save", 13);
        assertEquals(Arrays.asList("费用明细的第1行折债务币种汇率不能为空。",
                "费用明细的第【2】行来源单据号不能为空。",
                "录入的费用金额超过关联的费用明细[FEE-1]的剩余费用金额。",
                "摊销方式为实际利率法或直线法时，产品类型只能选择银行借款借据。",
                "摊销方式为实际利率法或直线法时，产品类型只能选择债券发行。",
                "费用明细的第【9】行来源单据号不能为空。"), errors(result, 13));
    }

    @Test
    void comparesAmortizingRowsWithTheShareTypeOfExistingFees() {
        // Record 14 fails because source bill LN-8 already has fees with a different amortization
        // method; 15 and 16 pass in the same run.
        OperationResult result = run("cfm_batchfeeinput", "save", 14, 15, 16);
        assertEquals(Arrays.asList(15L, 16L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList("当前费用的摊销方式与来源单据号LN-8已有费用的摊销方式不一致，请修改。"), errors(result, 14));
    }
}
