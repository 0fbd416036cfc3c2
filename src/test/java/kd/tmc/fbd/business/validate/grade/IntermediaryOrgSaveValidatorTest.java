/*
 * Saves intermediary organizations 1 to 3 from misc.json. Records 1 and 3 pass. Record 2 is
 * refused because its type is underwriter and the organization name, which an underwriter
 * requires, is empty.
 */
package kd.tmc.fbd.business.validate.grade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class IntermediaryOrgSaveValidatorTest extends OperationTestSupport {

    @Test
    void underwriterNeedsAnUnderwriterName() {
        load("misc.json");
        OperationResult result = run("fbd_intermediaryorg", "save", 1, 2, 3);
        assertEquals(Arrays.asList(1L, 3L), result.getSuccessPkIds());
        assertEquals(Collections.singletonList("“机构类型”为承销商时，“机构名称”不能为空。"), errors(result, 2));
    }
}
