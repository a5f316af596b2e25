/*
 * Gives the detector access to files shipped in the app's assets. Asset folders are copied into
 * the app's files directory under a folder named by the version in each folder's
 * manifest.properties, and the copied manifest is returned. getVersionedDestDir later rebuilds
 * that same path from a manifest on disk. Every IOException is wrapped in AffdexException, so
 * callers see unchecked failures.
 */
package com.ixmelix.android.affdex.sdk.detector;

import android.content.Context;
import android.content.res.AssetManager;

import com.ixmelix.android.affdex.sdk.AffdexException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.inject.Inject;

/**
 * Reaches the library's files: copies asset folders to app storage and opens licence files.
 */
class AssetsHelper {
    private static final String MANIFEST = "manifest.properties";

    private final Context context;

    @Inject
    AssetsHelper(Context context) {
        this.context = context;
    }

    /**
     * Copies the asset folder dir into app storage, into the folder named by the version in the
     * folder's manifest, and returns the copied manifest. A version already copied is copied again
     * only when overwrite is set.
     */
    File copyAssetsContent(String dir, boolean overwrite) {
        AssetManager assets = context.getAssets();
        try {
            // The version comes from the manifest in the assets, not from any earlier copy. The
            // destination is filesDir/dir/version, for example filesDir/Classifiers/1.2 for
            // version=1.2.
            File destDir = versionedDir(dir, readVersion(assets.open(dir + "/" + MANIFEST)));
            File manifest = new File(destDir, MANIFEST);
            // An existing copied manifest is taken as proof that this version was already copied,
            // so without overwrite nothing is written.
            if (overwrite || !manifest.exists()) {
                copyAsset(assets, dir, destDir);
            }
            return manifest;
        } catch (IOException e) {
            throw new AffdexException("could not copy the assets of " + dir, e);
        }
    }

    /**
     * The folder in app storage that holds the copy of dir whose version the manifest at
     * manifestPath names.
     */
    File getVersionedDestDir(String dir, String manifestPath) {
        try {
            // Reads the version from a file on disk, such as a copied manifest. If that manifest
            // has been rewritten to version=9.9, this gives filesDir/dir/9.9, whether or not that
            // folder exists.
            return versionedDir(dir, readVersion(new FileInputStream(manifestPath)));
        } catch (IOException e) {
            throw new AffdexException("could not read " + manifestPath, e);
        }
    }

    /**
     * Opens a file from a path on disk or, when there is none, from the app's assets.
     */
    InputStream openAffdexFile(String name) {
        try {
            File file = new File(name);
            // A path naming an existing file on disk wins over an asset of the same name. The
            // caller owns and must close the returned stream.
            return file.isFile() ? new FileInputStream(file) : context.getAssets().open(name);
        } catch (IOException e) {
            throw new AffdexException("could not open " + name, e);
        }
    }

    private File versionedDir(String dir, String version) {
        return new File(new File(context.getFilesDir(), dir), version);
    }

    private static String readVersion(InputStream in) throws IOException {
        Properties manifest = new Properties();
        try {
            manifest.load(in);
        } finally {
            in.close();
        }
        return manifest.getProperty("version");
    }

    /** An asset path with no entries below it is a file. */
    private static void copyAsset(AssetManager assets, String path, File dest) throws IOException {
        String[] children = assets.list(path);
        if (children.length == 0) {
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end, which ends the loop. With a non-empty buffer it
                // never returns 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return;
        }
        // Directories are made before recursing, because FileOutputStream needs the parent folder
        // to exist. An existing folder is reused, and its files are overwritten.
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("could not create " + dest);
        }
        for (String child : children) {
            copyAsset(assets, path + "/" + child, new File(dest, child));
        }
    }
}
