package com.briratra.pro.model.data.xlsx;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class GaldatiaStringConstants {

    public static final String XlsxExtension = ".xlsx";
    public static final String XlsmExtension = ".xlsm";
    public static final String FileName = "galdatia.xlsx";
    public static final String FolderName = "galdatia";
    public static final String FileNameBegin = "galdatia";

    public static final String FileNameEn = "en/galdatia.xlsx";
    public static final String FileNameRu = "ru/galdatia.xlsx";
    public static final String FileNameEs = "es/galdatia.xlsx";
    public static final String FileNameFr = "fr/galdatia.xlsx";
    public static final String FileNameDe = "de/galdatia.xlsx";

    /**
     * Matches on the language code only, ignoring country. Russian, German, Spanish and French get
     * their own folder; any other language, for example "it", gets "en/galdatia.xlsx".
     */
    public static String getAssetsFileName() {
        String lc = Locale.getDefault().getLanguage();
        return lc.equals("ru")
                ? GaldatiaStringConstants.FileNameRu
                : lc.equals("de")
                ? GaldatiaStringConstants.FileNameDe
                : lc.equals("es")
                ? GaldatiaStringConstants.FileNameEs
                : lc.equals("fr")
                ? GaldatiaStringConstants.FileNameFr
                : GaldatiaStringConstants.FileNameEn;
    }

    /**
     * For "galdatia.xlsx" this gives the external storage directory followed by "/galdatia/galdatia.xlsx"
     * where the separator is "/".
     */
    public static String getFilePathInGaldatiaFolder(String fileName) {
        return getGaldatiaFolder()
                + File.separator
                + fileName;
    }

    public static String getGaldatiaFolder() {
        return Environment.getExternalStorageDirectory() + File.separator + FolderName;
    }
}
