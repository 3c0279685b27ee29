/*
 * Shows external storage's folders as a chain of list dialogs and reports the path of the file
 * picked. show lists the current folder into files, and onClick reads that same array by the
 * clicked index, so each call of show replaces the listing later clicks refer to.
 */
package com.synora.security.Function;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.synora.security.listener.FileSelectListener;

import java.io.File;
import java.util.Arrays;

/** A list dialog browsing the folders of external storage; a file's click hands its path over. */
public class ImportTask implements DialogInterface.OnClickListener {

    private final Context context;
    private final FileSelectListener listener;
    private File folder = Environment.getExternalStorageDirectory();
    private File[] files;

    public ImportTask(Context context, FileSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        files = folder.listFiles();
        // File's natural order compares pathnames, so the rows follow name order within the
        // folder.
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // A trailing slash marks a folder row, e.g. "Music/", while a file shows its bare
            // name.
            names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
        }
        new AlertDialog.Builder(context).setTitle(folder.getPath()).setItems(names, this).show();
    }

    public void onClick(DialogInterface dialog, int which) {
        if (files[which].isDirectory()) {
            // A folder click makes it the current folder and opens a fresh dialog on its contents.
            folder = files[which];
            show();
        } else {
            listener.onFileChosen(files[which].getPath());
        }
    }
}
