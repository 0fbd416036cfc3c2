/*
 * Validates attachment-type records on save. Each record must have at least one entry, every entry
 * marked must-upload needs a check node, attachment names must be unique within the record, and
 * its number must not belong to a different stored record. Stored ids are loaded once for all
 * numbers in the batch and shared by the per-record loop. Problems are collected as messages on
 * each record, and every check runs even after an earlier one has failed.
 */
package kd.tmc.fbd.business.validate.attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class AttachmentTypeSaveValidator extends AbstractTmcBizOppValidator {

    /**
     * Names the fields the validator reads, so they are loaded onto each data entity before
     * validate runs.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = new ArrayList<>();
        selector.add("number");
        selector.add("entryentity");
        selector.add("attachname");
        selector.add("id");
        selector.add("ismustupload");
        selector.add("atoperatenode");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Keeps its initial empty map when no stored record matches, so the duplicate-number check
        // below passes for every record.
        Map<String, Long> numberMap = new HashMap<>(8);
        List<String> numberList = Arrays.stream(dataEntities).map(dataEntity1 -> dataEntity1.getDataEntity().getString("number")).collect(Collectors.toList());
        // One query covers every number in the batch, so the loop below needs no per-record
        // lookup.
        DynamicObject[] attachmentTypeList = TmcDataServiceHelper.load("fbd_attachmenttype", "id,number", new QFilter[]{
                new QFilter("number", "in", numberList.toArray())
        });
        if (EmptyUtil.isNoEmpty(attachmentTypeList)) {
            // The merge function keeps the first id found for a number that repeats, instead of
            // letting toMap throw.
            numberMap = Arrays.stream(attachmentTypeList)
                    .collect(Collectors.toMap(
                            d -> d.getString("number"),
                            d -> d.getLong("id"), (o1, o2) -> o1, HashMap::new));
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            DynamicObjectCollection entries = data.getDynamicObjectCollection("entryentity");
            if (EmptyUtil.isEmpty(entries)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("保存失败，没有附件分类信息。",
                        "AttachmentTypeSaveValidator_2", "tmc-fbd-business", new Object[0]));
                continue;
            }
            // One-based row number used in the message, so the third entry is reported as row 3.
            int count = 1;
            for (DynamicObject entry : entries) {
                if (entry.getBoolean("ismustupload") && EmptyUtil.isEmpty(entry.getString("atoperatenode"))) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("附件分类信息第%s行“必传校验节点”不能为空。",
                            "AttachmentTypeSaveValidator_3", "tmc-fbd-business", new Object[]{count}));
                }
                count++;
            }
            // Only the entry names are compared here, and names are never compared across
            // different records.
            List<String> repeatAttachNameList = getRepeatAttachNameList(data);
            if (EmptyUtil.isNoEmpty(repeatAttachNameList)) {
                // Names are joined with a full-width comma to fit the Chinese message, so the list
                // [发票, 合同] becomes "发票，合同".
                StringBuilder res = new StringBuilder();
                for (int i = 0; i < repeatAttachNameList.size(); i++) {
                    if (i > 0) {
                        res.append("，");
                    }
                    res.append(repeatAttachNameList.get(i));
                }
                addErrorMessage(dataEntity, ResManager.loadKDString("保存失败，附件分类名称“%s”重复。",
                        "AttachmentTypeSaveValidator_0", "tmc-fbd-business", new Object[]{res.toString()}));
            }
            // A stored record with the same number passes only when it is this record itself. For
            // number A01 held by stored id 200, a record with id 200 passes and any other id is
            // rejected.
            if (numberMap.containsKey(data.getString("number")) &&
                    data.getLong("id") != numberMap.get(data.getString("number"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("“编码” 值 “%s” 已存在，请输入其他值。",
                        "AttachmentTypeSaveValidator_1", "tmc-fbd-business",
                        new Object[]{data.getString("number")}));
            }
        }
    }

    /**
     * 描述:获取附件分类时候，分类名称重复的的数据
     */
    private List<String> getRepeatAttachNameList(DynamicObject data) {
        // Groups entries by name and returns one name for each group with more than one member.
        // For example, [A, B, A, B, B] gives [A, B]. The order follows the grouping map and is not
        // guaranteed.
        DynamicObjectCollection entries = data.getDynamicObjectCollection("entryentity");
        return entries.stream().
                map(e -> e.getString("attachname")).
                collect(Collectors.groupingBy(name -> name)).
                values().stream().
                filter(l -> l.size() > 1).
                map(l -> l.get(0)).
                collect(Collectors.toList());
    }
}
