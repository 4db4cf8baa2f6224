// Stand-in for the Mzip-Android library's ZipArchive, which no registry here serves: only the
// member that the app calls, handing the work on to zip4j.
package ir.mahdi.mzip.zip;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ZipArchive {

    /**
     * Extracts every entry of the zip at zipPath into the folder at destination, with password as
     * its password where it is not null.
     */
    public static void unzip(String zipPath, String destination, String password) {
        ZipFile zipFile = password == null ? new ZipFile(zipPath) : new ZipFile(zipPath, password.toCharArray());
        try {
            zipFile.extractAll(destination);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }
}
