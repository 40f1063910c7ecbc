package com.lanrovan.idl.service;

/**
 * Marks a client service interface; ServiceFactory makes proxies only for these.
 */
public interface SClient {
}
