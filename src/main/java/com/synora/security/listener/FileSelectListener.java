/*
 * Callback that receives the path of the chosen file.
 */
package com.synora.security.listener;

public interface FileSelectListener {
    void onFileChosen(String path);
}
