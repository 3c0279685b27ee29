package com.synora.security.Function;

/**
 * A contact read from the phone; altName (the number) stands in for a missing name.
 */
public class ContactInfo {
    public String name;
    public String number;
    public String altName;

    public ContactInfo(String name, String number) {
        this.name = name;
        this.number = number;
        this.altName = number;
    }
}
