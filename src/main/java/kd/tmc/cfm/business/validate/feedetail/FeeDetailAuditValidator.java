/*
 * Loads the entry rows with their product type, source bill number and source bill, plus the
 * header share type. validate adds no messages, so every audited entity passes this validator.
 */
package kd.tmc.cfm.business.validate.feedetail;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * @Description 贷款费用明细单审核校验器
 */
public class FeeDetailAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("entry");
        sic.add("entry.producttype");
        sic.add("entry.srcbillno");
        sic.add("entry.srcbillid");
        sic.add("sharetype");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
    }
}
