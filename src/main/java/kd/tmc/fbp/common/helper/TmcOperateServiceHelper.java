/*
 * Both overloads, by ids or by loaded bills, pass the platform result through checkResult. A
 * caller therefore either receives a successful result or must catch KDBizException.
 */
package kd.tmc.fbp.common.helper;

import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 执行平台操作，失败时以操作的提示信息抛出业务异常
 */
public class TmcOperateServiceHelper {

    public static OperationResult execOperate(String opKey, String entity, Object[] ids, OperateOption option) {
        return checkResult(OperationServiceHelper.executeOperate(opKey, entity, ids, option));
    }

    public static OperationResult execOperate(String opKey, String entity, DynamicObject[] dataEntities, OperateOption option) {
        return checkResult(OperationServiceHelper.executeOperate(opKey, entity, dataEntities, option));
    }

    private static OperationResult checkResult(OperationResult result) {
        if (!result.isSuccess()) {
            // Each error message goes on its own line, so two validation errors give a two-line
            // message. With no error details, the result's overall message is used instead.
            String messages = result.getAllErrorInfo().stream().map(i -> i.getMessage()).collect(Collectors.joining("\n"));
            throw new KDBizException(messages.isEmpty() ? result.getMessage() : messages);
        }
        return result;
    }
}
