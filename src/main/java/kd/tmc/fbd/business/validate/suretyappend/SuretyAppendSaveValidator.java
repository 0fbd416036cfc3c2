/*
 * Checks surety append bills on save. When appendflag is false, it sums the non-empty appendamt
 * values over the debt entries and rejects the bill if that sum exceeds the header appendamount,
 * with equal totals allowed. For example, with a header amount of 500, entries of 300 and 200
 * pass, while 300 and 250 fail.
 */
package kd.tmc.fbd.business.validate.suretyappend;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Description: 保证金追加保存校验
 */
public class SuretyAppendSaveValidator extends AbstractTmcBizOppValidator {

    /**
     * Resource group used to load the localized message text.
     */
    private static final String SYSTEM_TYPE = "tmc-fbd-business";

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("appendamount");
        selector.add("appendflag");
        selector.add("entry");
        selector.add("entry.appendamt");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity append : dataEntity) {
            DynamicObject appendEntity = append.getDataEntity();
            if (!appendEntity.getBoolean("appendflag")) {
                // Empty amounts are filtered out and the reduction starts from zero, so a bill
                // with no entries totals zero.
                BigDecimal totalAppendAmt = appendEntity.getDynamicObjectCollection("entry").stream()
                        .filter(f -> EmptyUtil.isNoEmpty(f.getBigDecimal("appendamt")))
                        .map(e -> e.getBigDecimal("appendamt"))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                if (totalAppendAmt.compareTo(appendEntity.getBigDecimal("appendamount")) > 0) {
                    this.addErrorMessage(append, ResManager.loadKDString("债务信息分录追加金额合计必须小于或等于该单据的追加金额。", "SuretyAppendSaveValidator_0", SYSTEM_TYPE, new Object[0]));
                }
            }
        }
    }
}
