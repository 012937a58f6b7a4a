package com.lorritra;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nl.zaltevo.timestables3.misc.Log;

/**
 * Copies the asset folder dir, with everything below it, into the app's external files directory,
 * where the recognizer reads its project files. Files that are already there are left alone, so
 * only the first run copies.
 */
public class AssetInstaller {
    private Context context;
    private String dir;

    public AssetInstaller(Context context, String dir) {
        this.context = context;
        this.dir = dir;
    }

    public void execute() throws IOException {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            throw new IOException("No external files directory");
        }
        copy(context.getAssets(), dir, root);
    }

    private void copy(AssetManager assets, String path, File root) throws IOException {
        String[] children = assets.list(path);
        File target = new File(root, path);
        if (children != null && children.length > 0) {
            // A folder: list gives its entries.
            for (String child : children) {
                copy(assets, path + "/" + child, root);
            }
        } else if (!target.exists()) {
            Log.d("Installing " + target);
            target.getParentFile().mkdirs();
            InputStream in = assets.open(path);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }
}
