/*
 * Runs save on cfm_feebill records and checks the ratio, amount and required-field validators. A
 * @BeforeEach hook reloads cfm.json before each test. Most failures are read per id with errors.
 * Record 23 is instead read with messages at ErrorLevel.Warning, and it is still the only success
 * id, so that warning does not block the save.
 */
package kd.tmc.cfm.business.validate.feedetail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.tmc.OperationTestSupport;

class FeeDetailSaveValidatorTest extends OperationTestSupport {

    @BeforeEach
    void loadData() {
        load("cfm.json");
    }

    @Test
    void refusesRatiosOver100() {
        OperationResult result = run("cfm_feebill", "save", 21, 22);
        assertEquals(Collections.singletonList(21L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList("分录费用明细承担比例合计必须小于等于100。"), errors(result, 22));
    }

    @Test
    void checksEntryAmountsAndRequiredFields() {
        OperationResult result = run("cfm_feebill", "save", 23, 24, 25, 26);
        assertEquals(Collections.singletonList(23L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList("分录“费用明细金额”小于单据头“费用金额”，确认继续吗？"), messages(result, 23, ErrorLevel.Warning));
        assertEquals(Collections.singletonList("分录“承担比例”合计与单据头“费用金额”的乘值，跟分录“费用明细金额”合计不一致，请确认。"), errors(result, 24));
        assertEquals(Collections.singletonList("分录“费用明细金额”合计与单据头“费用金额”不相等，请确认。"), errors(result, 25));
        // Record 26 lacks two fields and gets both messages in one list, product type first and
        // then source bill number.
        assertEquals(Arrays.asList("产品类型不能为空。", "来源单据号不能为空。"), errors(result, 26));
    }

    @Test
    void looksUpSourceBillsAndCreditsOfEveryRowWithAProductType() {
        // Record 28 gets four lookup errors, one for each entry row that has a product type, so
        // the lookup does not stop at the first row it cannot match.
        OperationResult result = run("cfm_feebill", "save", 28);
        assertEquals(Arrays.asList("来源单据号:LN-2在产品类型[银行借款]中不是已审核状态。",
                "来源单据号:LN-404在产品类型[银行借款]中不存在。",
                "信用证号:CR-2在产品类型[信用证开证]中不存在。",
                "来源单据号:LN-405在产品类型[银行借款]中不存在。"), errors(result, 28));
    }
}
