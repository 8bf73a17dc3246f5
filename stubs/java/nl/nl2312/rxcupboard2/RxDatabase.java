// Stand-in for nl.nl2312.rxcupboard2's RxDatabase: Cupboard's database calls as RxJava 2 sources, run on the subscriber's thread.
package nl.nl2312.rxcupboard2;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import nl.qbusict.cupboard.DatabaseCompartment;

public class RxDatabase {

    private final DatabaseCompartment dc;

    RxDatabase(DatabaseCompartment dc) {
        this.dc = dc;
    }

    public <T> Single<T> put(final T entity) {
        return Single.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                dc.put(entity);
                return entity;
            }
        });
    }

    public <T> Single<T> delete(final T entity) {
        return Single.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                dc.delete(entity);
                return entity;
            }
        });
    }

    public <T> Single<Boolean> delete(final Class<T> entityClass, final long id) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dc.delete(entityClass, id);
            }
        });
    }

    public <T> Single<Long> delete(final Class<T> entityClass, final String where, final String... whereArgs) {
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() {
                return (long) dc.delete(entityClass, where, whereArgs);
            }
        });
    }

    public <T> Single<Long> deleteAll(Class<T> entityClass) {
        return delete(entityClass, (String) null);
    }

    public <T> DatabaseCompartment.QueryBuilder<T> buildQuery(Class<T> entityClass) {
        return dc.query(entityClass);
    }

    public <T> Flowable<T> query(final DatabaseCompartment.QueryBuilder<T> query) {
        return Single.fromCallable(new Callable<List<T>>() {
            @Override
            public List<T> call() {
                return query.list();
            }
        }).flattenAsFlowable(new Function<List<T>, Iterable<T>>() {
            @Override
            public Iterable<T> apply(List<T> rows) {
                return rows;
            }
        });
    }
}
