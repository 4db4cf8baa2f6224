/*
 * Copies the game zip bundled in the app's assets into the files directory and unpacks it beside
 * itself, building the tree that both HTTP servers serve from. The copied zip also acts as a
 * marker: when it already exists, unzipFile returns at once and skips both the copy and the
 * extraction.
 */
package com.renbezo.h5game.util;

import android.content.Context;
import android.content.res.AssetManager;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZipUtil {

    /**
     * It starts and ends with a separator so it can sit between getFilesDir() and a file name or
     * URL path.
     */
    public static String GAME_DIRECTORY = "/h5game/";

    /**
     * unzipFile sets this to the last asset name ending in .zip, in the order the asset list
     * returns them.
     */
    public static String sGameName;

    /**
     * 解压.zip文件
     */

    public static void unzipFile(Context context) {
        String zipTargetPath = context.getFilesDir() + GAME_DIRECTORY; // 解压缩的路径
        String gameZipPath = null;        // .zip文件路径
        AssetManager assetManager;
        InputStream inputStream = null;
        File file = null;
        FileOutputStream fileOutputStream = null;
        try {
            assetManager = context.getAssets();
            String[] filelists = assetManager.list("");
            for (String s : filelists) {
                if (s.endsWith(".zip")) {
                    sGameName = s;
                }
            }
            gameZipPath = context.getFilesDir() + GAME_DIRECTORY + sGameName;
            // 如果该文件已存在，则不需要再次从assets中提取
            file = new File(gameZipPath);
            // This also returns before unzipping, so the unpacked tree is never refreshed while
            // the zip copy remains.
            if (file.exists()) {
                return;
            }

            //如果文件夹不存在，则递归创建
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }

            inputStream = assetManager.open(sGameName);
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int byteCount;
            // Copies the asset in 1024-byte chunks until read returns -1 at the end of the stream.
            do {
                byteCount = inputStream.read(buffer);
                if (byteCount != -1) {
                    fileOutputStream.write(buffer, 0, byteCount);
                }
            } while (byteCount != -1);
            inputStream.close();
            fileOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException ignored) {
            }
            // A failed copy leaves no partial zip to act as the marker, so the next call retries.
            if (file != null) {
                file.delete();
            }
            return;
        }
        // This line runs only after a successful copy, and it extracts into the same directory
        // that holds the zip.
        ZipArchive.unzip(gameZipPath, zipTargetPath, null);
    }

}
