package com.synora.security.importer;

import java.util.List;

public interface ImportListener {
    /** The contacts (Function.ContactInfo) the user chose to import. */
    void onContactsFound(List contacts);
}
