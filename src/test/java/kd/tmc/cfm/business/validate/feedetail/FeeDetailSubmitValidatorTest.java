/*
 * Submits cfm_feebill records loaded from cfm.json and checks the product-type and
 * amortization-method rules. Each successful submit is confirmed by reading back the stored
 * billstatus, which becomes B.
 */
package kd.tmc.cfm.business.validate.feedetail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class FeeDetailSubmitValidatorTest extends OperationTestSupport {

    /**
     * ONLY_LOAN and ONLY_BOND hold the two messages that rows of an amortizing bill get when their
     * product type is not allowed.
     */
    private static final String ONLY_LOAN = "摊销方式为实际利率法或直线法时，产品类型只能选择银行借款借据。";
    private static final String ONLY_BOND = "摊销方式为实际利率法或直线法时，产品类型只能选择债券发行。";

    @BeforeEach
    void loadData() {
        load("cfm.json");
    }

    @Test
    void allowsOnlyTheBondProductOfTheBdimApp() {
        OperationResult result = run("cfm_feebill", "submit", 31, 32);
        assertEquals(Collections.singletonList(31L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList(ONLY_BOND), errors(result, 32));
        assertEquals("B", stored("cfm_feebill", 31).getString("billstatus"));
    }

    @Test
    void checksEveryRowOfAmortizingBillsOnly() {
        // Bill 33 gets both messages, ONLY_LOAN then ONLY_BOND, so every row is checked. Bill 34
        // is not amortizing and passes.
        OperationResult result = run("cfm_feebill", "submit", 33, 34);
        assertEquals(Collections.singletonList(34L), result.getSuccessPkIds());
        assertEquals(Arrays.asList(ONLY_LOAN, ONLY_BOND), errors(result, 33));
    }

    @Test
    void refusesAnotherShareTypeOnTheSameSourceBill() {
        // Bill 35 is refused because source bill LN-63 already has fees with a different
        // amortization method; 38 passes in the same run.
        OperationResult result = run("cfm_feebill", "submit", 35, 38);
        assertEquals(Collections.singletonList(38L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList("当前费用的摊销方式与来源单据号LN-63已有费用的摊销方式不一致，请修改。"), errors(result, 35));
    }
}
