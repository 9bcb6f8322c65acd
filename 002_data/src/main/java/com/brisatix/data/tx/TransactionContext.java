/*
 * Records which staged DAOs a thread has written to and, on commit or rollback, passes that call
 * on to each of them. It then empties the record so the next transaction starts with nothing
 * affected.
 */
package com.brisatix.data.tx;

import java.util.HashSet;
import java.util.Set;

public class TransactionContext {
    private TransactionManager txManager;
    /**
     * A set, so a DAO written many times is committed or rolled back once; HashSet gives the DAOs
     * no fixed visiting order.
     */
    private Set<TxDaoBase<?>> affectedDaos = new HashSet<>();

    public TransactionContext(TransactionManager txManager) {
        this.txManager = txManager;
    }

    public TransactionContext() {
    }

    public void affect(TxDaoBase<?> dao) {
        affectedDaos.add(dao);
    }

    public void begin() {
    }

    public void commit() {
        for (TxDaoBase<?> dao : affectedDaos) {
            dao.commit();
        }
        affectedDaos.clear();
    }

    public void rollback() {
        for (TxDaoBase<?> dao : affectedDaos) {
            dao.rollback();
        }
        affectedDaos.clear();
    }

    public void setTransactionManager(TransactionManager txManager) {
        this.txManager = txManager;
    }
}
