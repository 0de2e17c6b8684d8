// Stand-in for the host platform: transactions over the stand-in's store, see README.
package kd.bos.db.tx;

public class TX {
    private static TXHandle current;

    /** Begins a transaction, or joins the one that is open. */
    public static TXHandle required(String name) {
        if (current != null) {
            return new TXHandle(current);
        }
        current = new TXHandle(null);
        return current;
    }

    static void end(TXHandle handle) {
        if (current == handle) {
            current = null;
        }
    }
}
