// Stand-in for the kd.bos host platform: transaction scopes (the in-memory store has none).
package kd.bos.db.tx;

public class TX {

    public static TXHandle notSupported() {
        return new TXHandle();
    }
}
