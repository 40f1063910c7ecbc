/*
 * Chooses between two observables when a subscriber subscribes. Each subscription evaluates the
 * condition afresh: true routes the subscriber to thenSource and false routes it to elseSource.
 */
package com.android.lanrovan.webview.rxcondition;

import rx.Observable;
import rx.Subscriber;

/**
 * A conditional observable.
 * 
 * @param <R>
 *            The result value type
 */
public final class ConditionalObservable<R> implements Observable.OnSubscribe {
	final Observable<? extends R> elseSource;
	final rx.functions.Func0<Boolean> condition;
	final Observable<? extends R> thenSource;

	public ConditionalObservable(rx.functions.Func0<Boolean> condition, Observable<? extends R> thenSource, Observable<? extends R> elseSource) {
		this.condition = condition;
		this.thenSource = thenSource;
		this.elseSource = elseSource;
	}

	@Override
	public void call(Object o) {
		subscribeTo((Subscriber) o);
	}

	public void subscribeTo(Subscriber<? super R> o) {
		Observable<? extends R> chosen = thenSource;
		try {
			// A throw from the condition goes to onError and nothing is subscribed. A null Boolean
			// also ends up there, because it fails on unboxing.
			if (!condition.call()) {
				chosen = elseSource;
			}
		} catch (Throwable t) {
			o.onError(t);
			return;
		}

		// unsafeSubscribe hands the subscriber through without adding another safe-subscriber
		// wrapper.
		chosen.unsafeSubscribe(o);
	}
}
