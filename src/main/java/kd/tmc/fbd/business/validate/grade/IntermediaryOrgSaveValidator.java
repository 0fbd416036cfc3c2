/*
 * Requires an intermediary organization whose type is "underwriter" to reference an underwriter
 * name. Other organization types pass unchecked, and each failing record gets its own error
 * message.
 */
package kd.tmc.fbd.business.validate.grade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * description: 机构类型为承销商的机构名称不能为空
 */
public class IntermediaryOrgSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Unlike the release validators, this does not extend super.getSelector(). Only these two
        // fields are requested.
        List<String> sic = new ArrayList<>(10);
        sic.add("orgtype");
        sic.add("underwritername");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] data) throws KDBizException {
        for (ExtendedDataEntity dataEntity : data) {
            DynamicObject intermediaryOrg = dataEntity.getDataEntity();
            String orgType = intermediaryOrg.getString("orgtype");
            DynamicObject underWriter = intermediaryOrg.getDynamicObject("underwritername");
            // A missing underwriter reference counts as empty. The check is skipped when the type
            // is blank or any value other than "underwriter".
            if ("underwriter".equals(orgType) && EmptyUtil.isEmpty(underWriter)) {
                addErrorMessage(dataEntity, String.format(ResManager.loadKDString("“机构类型”为承销商时，“机构名称”不能为空。", "IntermediaryOrgSaveValidator_1",
                        "tmc-fbd-business", new Object[0])));
            }
        }
    }
}
