/*
 * Wraps a DAO so writes are staged per thread. When a manager is set, each write first registers
 * this wrapper with the calling thread's context, which later calls commit or rollback here to
 * write the staged records through or drop them.
 */
package com.brisatix.data.tx;

import com.brisatix.data.dao.Dao;
import com.brisatix.data.dao.common.CompositeDaoBase;

import java.util.Map;

public class TxDaoBase<T> extends CompositeDaoBase<T> {
    private TransactionManager transactionManager;

    public TxDaoBase(Dao<T> dao, String name) {
        // Thread-local staging: each thread keeps its own writes until commit or rollback.
        super(dao, name, true);
    }

    @Override
    public void save(T model) {
        // Registering happens before the write, so the context knows this DAO even if the write
        // throws; repeated writes register it once because the context keeps a set.
        if (transactionManager != null) transactionManager.getContext().affect(this);
        super.save(model);
    }

    @Override
    public void delete(String key) {
        if (transactionManager != null) transactionManager.getContext().affect(this);
        super.delete(key);
    }

    @Override
    public void softDelete(String key) {
        if (transactionManager != null) transactionManager.getContext().affect(this);
        super.softDelete(key);
    }

    @Override
    public void updatePart(Map<String, Object> update) {
        if (transactionManager != null) transactionManager.getContext().affect(this);
        super.updatePart(update);
    }

    // write the buffered in-memory records through to the underlying dao
    public void commit() {
        // Each value of the getData map is saved once to the wrapped DAO before clear runs; if a
        // save throws, clear is not reached.
        Dao<T> realDao = getDao();
        Map<String, T> data = getInMemDao().getData();
        for (T record : data.values()) {
            realDao.save(record);
        }
        clear();
    }

    public void rollback() {
        clear();
    }

    public void setTransactionManager(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }
}
