package com.synora.security.Function;

/**
 * Held by the private contacts screen; nothing uses it yet.
 */
public class CacheHelper {
}
