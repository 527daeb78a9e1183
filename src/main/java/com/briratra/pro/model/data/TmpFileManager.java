/*
 * Moves the data file through two fixed temporary copies, a cloud one and a plain one. Copies out
 * of the data file always go to the cloud copy. Copies back come from either copy through
 * copyToGaldatia, which skips a missing or empty source. The output-stream getters delete and
 * recreate their file before opening it, while the input-stream getters open whatever is already
 * there. The data file's location comes from DataFileManager, and the folder for the temporary
 * copies comes from GaldatiaStringConstants.
 */
package com.briratra.pro.model.data;

import android.content.Context;

import com.briratra.pro.model.data.xlsx.GaldatiaStringConstants;
import com.briratra.pro.model.settings.DataFileManager;
import com.briratra.pro.model.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Both temporary copies live in the Galdatia folder under fixed names, which TempFilesChecker treats
 * as temporary and deletes.
 */
public class TmpFileManager {

    public static final String TmpPathCloud = "galdatia.cloud.tmp";
    public static final String TmpPath = "galdatia.tmp";
    public static final String TmpExt = ".tmp";
    public static final String CloudTmpExt = ".cloud.tmp";

    /**
     * The manager has no fields, so a fresh instance behaves like any other. Returns false when
     * copying fails.
     */
    public static boolean copyCloudTmpToOriginal(Context context) {
        TmpFileManager manager = new TmpFileManager();
        return manager.tryCopyCloudTmpToOriginal(context);
    }

    public boolean tryCopyCloudTmpToOriginal(Context context) {
        try {
            copyFromCloudTmpToGaldatia(context);
            // True also when the cloud copy was missing or empty, because copyToGaldatia then
            // returns early without copying anything.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public FileInputStream getGaldatiaTmpCopy(Context context) throws IOException {

        // The cloud copy is overwritten first, so the stream reads a snapshot rather than the live
        // data file. The caller must close the stream.
        copyGaldatiaToCloudTmp(context);

        return new FileInputStream(getCloudTmpFile());
    }

    public FileInputStream getCloudTmpIStream() throws IOException {
        return new FileInputStream(getCloudTmpFile());
    }

    public FileInputStream getTmpIStream() throws IOException {
        return new FileInputStream(getTmpFile());
    }

    public void copyGaldatiaToCloudTmp(Context context) throws IOException  {

        // If copying then fails, an empty cloud copy remains, which copyToGaldatia would later
        // skip.
        recreateCloudTmpFile();

        DataFileManager dm = new DataFileManager(context);
        File galdatia = dm.getDataFile();
        File cloudTmp = getCloudTmpFile();

        copyFiles(galdatia, cloudTmp);
    }

    public void copyFromCloudTmpToGaldatia(Context context) throws IOException {
        copyToGaldatia(context, getCloudTmpFile());
    }

    public void copyFromTmpToGaldatia(Context context) throws IOException {
        copyToGaldatia(context, getTmpFile());
    }


    private void copyToGaldatia(Context context, File tmpFile) throws  IOException {

        // File.length is 0 for a file that does not exist, so this guard keeps a missing or empty
        // copy from overwriting the data file.
        if (tmpFile == null || tmpFile.length() == 0)
            return;

        DataFileManager dm = new DataFileManager(context);
        File galdatia = dm.getDataFile();
        copyFiles(tmpFile, galdatia);
    }


    /**
     * dest is truncated and overwritten. Copy errors are printed and rethrown, and both
     * streams are closed in every case.
     */
    public void copyFiles(File src, File dest) throws IOException{

        FileInputStream is = null;
        FileOutputStream os = null;

        try {
            is = new FileInputStream(src);
            // The source opens first, so a missing source throws before the destination is
            // truncated.
            os = new FileOutputStream(dest);
            StreamUtils.copyStream(is, os);
        }
        catch (IOException iox) {
            iox.printStackTrace();
            throw iox;
        }
        finally {
            StreamUtils.close(is);
            StreamUtils.close(os);
        }
    }

    public FileOutputStream getCloudTmpOStream() throws IOException {
        // The old copy is deleted and recreated, so writes start from an empty file. The caller
        // owns the returned stream.
        recreateCloudTmpFile();

        return new FileOutputStream(getCloudTmpFile());
    }

    public FileOutputStream getTmpOStream() throws IOException {
        recreateTmpFile();

        return new FileOutputStream(getTmpFile());
    }

    private void recreateCloudTmpFile() throws IOException {
        deleteCloudTmpFile();
        getCloudTmpFile().createNewFile();
    }

    private void recreateTmpFile() throws IOException {
        deleteTmpFile();
        getTmpFile().createNewFile();
    }

    public void deleteCloudTmpFile() {
        deleteFile(getCloudTmpFile());
    }

    public void deleteTmpFile() {
        deleteFile(getTmpFile());
    }

    private void deleteFile(File file) {
        if (file != null && file.exists())
        {
            file.delete();
        }
    }

    public File getCloudTmpFile(){
        // The path is built on every call from the current Galdatia folder, so a changed folder is
        // picked up without holding state.
        File folder = new File(GaldatiaStringConstants.getGaldatiaFolder());
        return new File(folder, TmpPathCloud);
    }

    public File getTmpFile() {
        File folder = new File(GaldatiaStringConstants.getGaldatiaFolder());
        return new File(folder, TmpPath);
    }
}
