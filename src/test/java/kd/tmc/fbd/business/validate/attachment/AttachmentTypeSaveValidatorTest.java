/*
 * Saves attachment type records from misc.json. Record 1 passes. Record 2 collects three errors in
 * order: an empty required check node on entry row 2, a repeated category name, and a code A01
 * that already exists. Record 3 is refused for having no entries.
 */
package kd.tmc.fbd.business.validate.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.OperationTestSupport;

class AttachmentTypeSaveValidatorTest extends OperationTestSupport {

    @Test
    void checksEntriesNodesNamesAndNumber() {
        load("misc.json");
        OperationResult result = run("fbd_attachmenttype", "save", 1, 2, 3);
        assertEquals(Collections.singletonList(1L), result.getSuccessPkIds());
        assertEquals(Arrays.asList("附件分类信息第2行“必传校验节点”不能为空。",
                "保存失败，附件分类名称“发票，合同”重复。",
                "“编码” 值 “A01” 已存在，请输入其他值。"), errors(result, 2));
        assertEquals(Collections.singletonList("保存失败，没有附件分类信息。"), errors(result, 3));
    }
}
