// Stand-in for the kd.bos host platform: writes bills into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            Store.save(bill);
        }
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }
}
