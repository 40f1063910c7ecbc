/*
 * Routing outcome wrapping an RxJava Observable supplied at construction and never reassigned.
 */
package com.lanrovan.lib.link.result;

import rx.Observable;

public class ObservableResult implements Outcome {

    public final Observable<?> observable;

    public ObservableResult(Observable<?> observable) {
        this.observable = observable;
    }

}
