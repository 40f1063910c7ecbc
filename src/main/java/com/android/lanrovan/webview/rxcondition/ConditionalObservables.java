package com.android.lanrovan.webview.rxcondition;

import rx.e_2;

/**
 * Contains rx observable factory methods.
 */
public final class ConditionalObservables {
	private static final TrueSupplier TRUE_CONDITION = new TrueSupplier();
	
	/**
	 * The observable chooses then or otherwise separately for each subscriber, based on condition.
	 */
	public static <R> e_2<R> conditional(rx.c.e_2<Boolean> condition, e_2<? extends R> then, e_2<? extends R> otherwise) {
		return e_2.a(new ConditionalObservable<R>(condition, then, otherwise));
	}
	
	/**
	 * Returns Boolean.TRUE on every call.
	 */
	private static final class TrueSupplier implements rx.c.e_2 {
		@Override
		public Object call() {
			return getTrue();
		}
		
		public Boolean getTrue() {
			return Boolean.TRUE;
		}
    }

	
}
