// Stand-in for the kd.bos host platform: deletes bills from the in-memory store.
package kd.bos.servicehelper.operation;

import java.util.Collections;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        Object[] pks = Store.select(entity, Collections.emptyList(), filters).stream()
                .map(row -> row.bill.getPkValue()).distinct().toArray();
        for (Object pk : pks) {
            Store.remove(entity, pk);
        }
        return pks.length;
    }
}
