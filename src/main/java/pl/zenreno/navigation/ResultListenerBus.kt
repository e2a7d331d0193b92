/*
 * Shared stream that carries result events from onActivityResult to NavigatorListeners.
 */
package pl.zenreno.navigation

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object ResultListenerBus {

    private val subject: PublishSubject<ResultEvent> = PublishSubject.create()

    /**
     * A PublishSubject does not replay, so an event emitted before anyone subscribes is lost.
     */
    fun emitEvent(event: ResultEvent) = subject.onNext(event)

    fun observe(): Observable<ResultEvent> = subject
}
