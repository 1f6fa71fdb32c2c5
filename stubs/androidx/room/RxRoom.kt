// Stand-in for androidx.room.RxRoom of room-rxjava2 2.2.5, which is not served here: the entry
// points that Room's generated DAO code calls for Observable and Flowable query results.
package androidx.room

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

object RxRoom {

    /** Emitted once on subscribe and again each time one of the observed tables changes. */
    @JvmField
    val NOTHING = Any()

    /**
     * Runs [callable] at once and after every change to [tableNames], on the database's query
     * executor (its transaction executor when [inTransaction]); null results are skipped.
     */
    @JvmStatic
    fun <T> createFlowable(
        database: RoomDatabase,
        inTransaction: Boolean,
        tableNames: Array<String>,
        callable: Callable<T>
    ): Flowable<T> =
        createObservable(database, inTransaction, tableNames, callable)
            .toFlowable(BackpressureStrategy.LATEST)

    /** Observable form of [createFlowable]. */
    @JvmStatic
    fun <T> createObservable(
        database: RoomDatabase,
        inTransaction: Boolean,
        tableNames: Array<String>,
        callable: Callable<T>
    ): Observable<T> {
        val scheduler = Schedulers.from(
            if (inTransaction) database.transactionExecutor else database.queryExecutor
        )
        val query = Maybe.fromCallable(callable)
        // Every invalidation runs the query; createFlowable's LATEST drops only surplus results,
        // where Room's Flowable drops surplus invalidations before querying.
        return invalidations(database, tableNames)
            .subscribeOn(scheduler)
            .unsubscribeOn(scheduler)
            .observeOn(scheduler)
            .concatMapMaybe { query }
    }

    private fun invalidations(database: RoomDatabase, tableNames: Array<String>): Observable<Any> =
        Observable.create { source ->
            val emitter = source.serialize()
            val observer = object : InvalidationTracker.Observer(tableNames) {
                override fun onInvalidated(tables: Set<String>) {
                    emitter.onNext(NOTHING)
                }
            }
            database.invalidationTracker.addObserver(observer)
            emitter.setDisposable(Disposables.fromAction {
                database.invalidationTracker.removeObserver(observer)
            })
            emitter.onNext(NOTHING)
        }
}
