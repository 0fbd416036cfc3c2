/*
 * Adapts the platform's operation-plugin callbacks to three hooks: process runs when the
 * transaction begins, beforeCommit when it ends, and handlerException on rollback. Subclasses must
 * implement process, while the other two do nothing unless overridden. getSelector names extra
 * fields that are added to the ones the platform loads.
 */
package kd.tmc.fbp.business.opservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.exception.KDException;

/**
 * 资金业务操作服务基类：事务开始时 process，事务结束时 beforeCommit，回滚时 handlerException
 */
public abstract class AbstractTmcBizOppService extends AbstractOperationServicePlugIn {

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public abstract void process(DynamicObject[] dataEntities) throws KDException;

    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
    }

    public void handlerException(DynamicObject[] dataEntities) throws KDException {
    }

    @Override
    public void onPreparePropertys(List<String> fieldKeys) {
        // The selector's fields are appended to the platform's list rather than replacing it; an
        // empty selector adds nothing.
        fieldKeys.addAll(getSelector());
    }

    @Override
    public void beginOperationTransaction(DynamicObject[] dataEntities) {
        // Work done in process is inside the transaction, so a rollback later reaches
        // handlerException.
        process(dataEntities);
    }

    @Override
    public void endOperationTransaction(DynamicObject[] dataEntities) {
        beforeCommit(dataEntities);
    }

    @Override
    public void rollbackOperation(DynamicObject[] dataEntities) {
        handlerException(dataEntities);
    }
}
