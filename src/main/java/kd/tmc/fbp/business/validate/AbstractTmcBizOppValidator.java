/*
 * Lets validator subclasses name extra fields to load by overriding getSelector. preparePropertys
 * merges them into the parent's set, where duplicates collapse.
 */
package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.entity.validate.AbstractValidator;

/**
 * 资金业务操作校验器基类：getSelector 的字段经 preparePropertys 交给平台加载
 */
public abstract class AbstractTmcBizOppValidator extends AbstractValidator {

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.addAll(getSelector());
        return fields;
    }
}
