package com.synora.security.config;

public class AppFlags {
    /** When set, the private contacts screen starts a contacts import on its next resume. */
    public static boolean importPending;
}
