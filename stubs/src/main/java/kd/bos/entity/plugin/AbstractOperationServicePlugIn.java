// Stand-in for the kd.bos host platform: an operation plug-in and the events the host raises.
package kd.bos.entity.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractOperationServicePlugIn {

    /** Before the bills are loaded: add the fields the plug-in reads. */
    public void onPreparePropertys(List<String> fieldKeys) {
    }

    /** At the begin of the operation's transaction, before its standard effect. */
    public void beginOperationTransaction(DynamicObject[] dataEntities) {
    }

    /** At the end of the operation's transaction, after its standard effect. */
    public void endOperationTransaction(DynamicObject[] dataEntities) {
    }

    /** When the transaction failed. */
    public void rollbackOperation(DynamicObject[] dataEntities) {
    }
}
