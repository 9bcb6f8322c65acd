/*
 * Hands each thread its own transaction context, built lazily from the given context class the
 * first time that thread asks. Each DAO in the list gets this manager, so its writes can find the
 * calling thread's context.
 */
package com.brisatix.data.tx;

import java.util.List;

public class TransactionManager {
    protected ThreadLocal<TransactionContext> txContext;
    protected List<TxDaoBase<?>> txDaos;

    public TransactionManager(List<TxDaoBase<?>> txDaos, final Class<? extends TransactionContext> contextClass) {
        // initialValue runs once per thread on that thread's first get, so threads never share a
        // context; newInstance needs a no-argument constructor it can reach.
        this.txContext = new ThreadLocal<TransactionContext>() {
            @Override
            protected TransactionContext initialValue() {
                try {
                    TransactionContext ctx = contextClass.newInstance();
                    ctx.setTransactionManager(TransactionManager.this);
                    return ctx;
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
        };
        this.txDaos = txDaos;
        for (TxDaoBase<?> dao : txDaos) {
            dao.setTransactionManager(this);
        }
    }

    public TransactionManager(List<TxDaoBase<?>> txDaos) {
        this(txDaos, TransactionContext.class);
    }

    public TransactionContext getContext() {
        return txContext.get();
    }
}
