package com.lanrovan.lib.wacvolley.toolbox;

/**
 * The same parser as volleytools', so one parser serves both halves of the wrapper.
 */
public interface ResponseParser<T> extends com.lanrovan.lib.volleytools.toolbox.ResponseParser<T> {
}
