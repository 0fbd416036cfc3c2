// Stand-in for the kd.bos host platform: a transaction scope (the in-memory store has none).
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    @Override
    public void close() {
    }
}
