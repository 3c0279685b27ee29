package com.synora.security.Function;

public class Common {

    /**
     * One row of any DataEncryptDb table; each table uses the fields it needs.
     */
    public static class TData {
        public int id;
        public String title;
        public String summary;
        public int type;
        public int value;
        public int enabled;
        public int optionId;
        public String originalPath;
        public String encryptedPath;
        public int sourceType;
        public int state;
        public String number;
        public String name;
        public int kind;
        public int flag;
        public long date;
        public String body;
        public int threadId;
    }

    /**
     * The number without the "+86" prefix, dashes and spaces, as contacts are stored.
     */
    public static String encodeNumber(String number) {
        return number == null ? null : number.replace("+86", "").replace("-", "").replace(" ", "");
    }
}
