/*
 * Wraps one SQLite database file in a process-wide singleton and uses Cupboard to map registered
 * entity classes to tables. Callers register their types first, which also builds the RxCupboard
 * wrapper. Every read, write and delete after that is delegated to that wrapper and returned as an
 * RxJava Single or Flowable.
 */
package mivonor.roundcorner.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import nl.nl2312.rxcupboard2.RxCupboard;
import nl.nl2312.rxcupboard2.RxDatabase;
import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;

/**
 * Database
 */
public class DatabaseRepository extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "database.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Created by the first getInstance call; later calls return it and ignore their context.
     */
    public static DatabaseRepository instance;

    private Cupboard cupboard = new CupboardBuilder().useAnnotations().build();

    private RxDatabase rxDatabase;

    private DatabaseRepository(Context context) {
        // The application context is kept so the singleton outlives any activity that asks for it.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DatabaseRepository getInstance(Context context){

        if(instance == null)
            instance = new DatabaseRepository(context);

        return instance;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        cupboard.withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        cupboard.withDatabase(db).upgradeTables();
    }

    public void registerTypes(List<Class> types){

        for(Class type : types)
            registerType(type);
    }

    /**
     * Must run before any other data method, since rxDatabase stays null until the first
     * registration.
     */
    public void registerType(Class type){
        cupboard.register(type);
        // Rebuilt on each registration so the wrapper sees every type registered so far.
        this.rxDatabase = RxCupboard.with(cupboard, this.getWritableDatabase());

        // Upgrading here adds tables for types registered after the database already exists, which
        // onCreate would not cover.
        cupboard.withDatabase(this.getWritableDatabase()).upgradeTables();
    }

    public <T> Single<T> put(T entity){
        return rxDatabase.put(entity);
    }

    public <T> Single<List<T>> putAll(final List<T> entities){
        Observable<T> observable = Observable.empty();
        for (T entity : entities)
            observable = observable.mergeWith(put(entity).toObservable());
        return observable.toList();
    }

    public <T> Single<T> delete(T entity){
        return rxDatabase.delete(entity);
    }

    public <T> Single<Boolean> delete(Class<T> entityClass, long primaryKeyValue){
        return rxDatabase.delete(entityClass, primaryKeyValue);
    }

    public <T> Single<Long> delete(Class<T> entityClass, String where, String... whereArgs){
        return rxDatabase.delete(entityClass, where, whereArgs);

    }

    public <T> Single<Long> deleteAll(Class<T> entityClass){
        return rxDatabase.deleteAll(entityClass);
    }

    public <T> Single<List<T>> deleteAll(final List<T> entities){
        Observable<T> observable = Observable.empty();
        for (T entity : entities)
            observable = observable.mergeWith(delete(entity).toObservable());
        return observable.toList();
    }

    public <T> Single<Long> getCount(Class<T> entityClass){
        return rxDatabase.query(rxDatabase.buildQuery(entityClass)).count();
    }

    public <T> Flowable<T> get(Class<T> entityClass, long primaryKeyValue){
        // Looks up by the _id column, which Cupboard uses as the primary key.
        return rxDatabase.query(rxDatabase.buildQuery(entityClass).withSelection("_id = ?", String.valueOf(primaryKeyValue)));
    }

    public <T> Flowable<T> get(Class<T> entityClass, String where, String... whereArgs){
        return rxDatabase.query(rxDatabase.buildQuery(entityClass).withSelection(where, whereArgs));
    }

    public <T> Single<List<T>> getAll(Class<T> entityClass){
        return rxDatabase.query(rxDatabase.buildQuery(entityClass)).toList();
    }
}
