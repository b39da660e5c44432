/*
 * Holds the folder on external storage where converted PDFs are saved, and the conversion server's
 * base address that every job URL extends.
 */
package info.zenvodor.wordtopdf.FileUtil;

import android.os.Environment;

public class Constant {
    public static String FILE_PATH = Environment.getExternalStorageDirectory() + "/WORD_TO_PDF/";
    public static String SERVER_URL = "http://topdf.com/";

}
