package com.android.lanrovan.webview.rxcondition;

import rx.e_2;
import rx.j;

/**
 * A conditional observable.
 * 
 * @param <R>
 *            The result value type
 */
public final class ConditionalObservable<R> implements e_2.a_2 {
	final e_2<? extends R> elseSource;
	final rx.c.e_2<Boolean> condition;
	final e_2<? extends R> thenSource;

	public ConditionalObservable(rx.c.e_2<Boolean> condition, e_2<? extends R> thenSource, e_2<? extends R> elseSource) {
		this.condition = condition;
		this.thenSource = thenSource;
		this.elseSource = elseSource;
	}

	@Override
	public void call(Object o) {
		subscribeTo((j) o);
	}

	/**
	 * The condition is evaluated once per subscriber, at subscribe time. If it throws, the error
	 * goes to onError and neither source is used.
	 */
	public void subscribeTo(j<? super R> o) {
		e_2<? extends R> chosen = thenSource;
		try {
			if (!condition.call()) {
				chosen = elseSource;
			}
		} catch (Throwable t) {
			o.onError(t);
			return;
		}

		chosen.b(o);
	}
}
