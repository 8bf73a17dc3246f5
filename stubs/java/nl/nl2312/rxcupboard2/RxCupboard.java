// Stand-in for nl.nl2312.rxcupboard2's RxCupboard: entry point that wraps a Cupboard and a database in an RxDatabase.
package nl.nl2312.rxcupboard2;

import android.database.sqlite.SQLiteDatabase;

import nl.qbusict.cupboard.Cupboard;

public class RxCupboard {

    public static RxDatabase with(Cupboard cupboard, SQLiteDatabase db) {
        return new RxDatabase(cupboard.withDatabase(db));
    }
}
