package com.lanrovan.lib.wacvolley.toolbox;

/**
 * The same listener as volleytools', so one listener serves both halves of the wrapper.
 */
public interface ProgressListener<T> extends com.lanrovan.lib.volleytools.toolbox.ProgressListener<T> {
}
