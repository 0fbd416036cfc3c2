/*
 * Thin pass-throughs to the platform query and business-data services. They give this code one
 * place to reach existence checks, loads and cached single loads. Each method forwards its
 * arguments unchanged and returns the platform's result.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 资金数据服务
 */
public class TmcDataServiceHelper {

    public static boolean exists(String entity, QFilter[] filters) {
        return QueryServiceHelper.exists(entity, filters);
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entity, selectProperties, filters);
    }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entity, selectProperties, filters);
    }

    /**
     * The argument order differs from loadSingle: the key comes first, then the entity and the
     * fields.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectProperties) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, entity, selectProperties);
    }
}
