package com.synora.security.sync;

import android.content.Context;
import android.content.pm.PackageManager;

import com.synora.security.Function.DataEncryptDb;
import com.synora.security.R;
import com.synora.security.update.UpdateManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Checks the update server's version file at R.string.update_url: three lines, versionCode,
 * versionName and the apk address. The server is a stand-in outside this project
 * (`python3 -m http.server 8765`).
 */
public class SyncManager {

    private final Context context;

    /** The check needs no stored values; store is accepted as the caller passes it. */
    public SyncManager(Context context, DataEncryptDb store) {
        this.context = context;
    }

    /** Returns the newer version, or null when the installed one is the newest. */
    public UpdateManager check() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL(context.getString(R.string.update_url)).openStream()))) {
            int versionCode = Integer.parseInt(reader.readLine().trim());
            reader.readLine();
            String apkUrl = reader.readLine().trim();
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return versionCode > installed ? new UpdateManager(context, apkUrl) : null;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
    }
}
