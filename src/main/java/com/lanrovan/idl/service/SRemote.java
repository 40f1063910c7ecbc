package com.lanrovan.idl.service;

/**
 * Marks a service implementation; its first interface names the service domain.
 */
public interface SRemote {
}
