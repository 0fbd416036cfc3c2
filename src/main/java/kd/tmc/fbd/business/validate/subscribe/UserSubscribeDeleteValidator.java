/*
 * Rejects deletion of fbd_subscribe schemes whose subscribenum is not empty. Before checking rows,
 * it passes fbd_billpool and fbd_billpool_h to the operation as the ignorerefentityids variable.
 */
package kd.tmc.fbd.business.validate.subscribe;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>订阅方案删除校验器</p>
 */

public class UserSubscribeDeleteValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        List<String> sel = super.getSelector();
        sel.add("subscribenum");
        return sel;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // The validator acts only for the fbd_subscribe entity with a non-empty batch; otherwise
        // no variable is set and nothing is reported.
        boolean isSubScribe = EmptyUtil.isNoEmpty(dataEntities) && "fbd_subscribe".equals(this.entityKey);
        if (!isSubScribe) {
            return;
        }
        // 忽略对票据池的影响
        this.getOption().setVariableValue("ignorerefentityids", Arrays.asList("fbd_billpool", "fbd_billpool_h").stream().collect(Collectors.joining(",")));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            if (EmptyUtil.isNoEmpty(data.getInt("subscribenum"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("方案已被订阅。", "UserSubscribeDeleteValidator_0", "tmc-fbd-business"));
            }
        }
    }


}
