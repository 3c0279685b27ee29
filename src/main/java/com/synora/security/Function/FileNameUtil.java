package com.synora.security.Function;

public class FileNameUtil {

    /** The name an encrypted file takes: same folder, a fixed suffix. */
    public static String getEncryptedPath(String path) {
        return path + ".sec";
    }
}
