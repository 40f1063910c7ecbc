/*
 * Offers a static factory that wraps ConditionalObservable in Observable.create, so the then/else
 * choice is deferred until each subscription.
 */
package com.android.lanrovan.webview.rxcondition;

import rx.Observable;

/**
 * Contains rx observable factory methods.
 */
public final class ConditionalObservables {
	private static final TrueSupplier TRUE_CONDITION = new TrueSupplier();
	
	public static <R> Observable<R> conditional(rx.functions.Func0<Boolean> condition, Observable<? extends R> then, Observable<? extends R> otherwise) {
		return Observable.create(new ConditionalObservable<R>(condition, then, otherwise));
	}
	
	/**
	 * A Func0 condition that always yields Boolean.TRUE and so selects the then branch.
	 */
	private static final class TrueSupplier implements rx.functions.Func0 {
		@Override
		public Object call() {
			return getTrue();
		}
		
		public Boolean getTrue() {
			return Boolean.TRUE;
		}
    }

	
}
