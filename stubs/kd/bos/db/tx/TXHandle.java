// Stand-in for the host platform: a transaction over the stand-in's store, see README.
package kd.bos.db.tx;

import standin.DataStore;

/** When marked for rollback, the store is as it was before the outermost transaction once that closes. */
public class TXHandle implements AutoCloseable {
    private final TXHandle outer;
    private final Object before;
    private boolean rollback;

    TXHandle(TXHandle outer) {
        this.outer = outer;
        this.before = outer == null ? DataStore.snapshot() : null;
    }

    public void markRollback() {
        if (outer != null) {
            outer.markRollback();
        } else {
            rollback = true;
        }
    }

    @Override
    public void close() {
        if (outer == null) {
            if (rollback) {
                DataStore.restore(before);
            }
            TX.end(this);
        }
    }
}
