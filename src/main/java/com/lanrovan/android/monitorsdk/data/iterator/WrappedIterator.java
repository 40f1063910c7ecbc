/*
 * Forwards hasNext and next to the wrapped iterator but throws on remove, so the underlying
 * collection cannot be changed through this iterator.
 */
package com.lanrovan.android.monitorsdk.data.iterator;

import java.util.Iterator;

class WrappedIterator<E> implements Iterator<E> {

    private final Iterator<E> delegate;

    WrappedIterator(Iterator<E> iterator) {
        this.delegate = iterator;
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public E next() {
        return delegate.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
