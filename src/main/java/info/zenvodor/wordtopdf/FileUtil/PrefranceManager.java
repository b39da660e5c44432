/*
 * Opens the app's private preferences when the application starts, counts launches, and offers
 * static getters and setters for the chosen file's path, base name, list position and download
 * result. Every static accessor uses the preferences and editor set in onCreate, so none of them
 * works before the application object has been created. Each setter commits synchronously.
 */
package info.zenvodor.wordtopdf.FileUtil;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

public class PrefranceManager extends Application {
    Bitmap image;
    private int color = Color.RED;
    private int position = 0;


    static int counter;
    static SharedPreferences preferences;
    static SharedPreferences.Editor prefEditor;
public static String timeString;
    @Override
    public void onCreate() {
        super.onCreate();

        timeString="";

        preferences = this.getSharedPreferences("myGamePreferences", MODE_PRIVATE);
        prefEditor = preferences.edit();
        // The stored default is 1, and it is incremented before saving, so the first launch stores
        // 2.
        counter = preferences.getInt("Counter", 1);
        counter=counter+1;
        prefEditor.putInt("Counter", counter);
        prefEditor.commit();
    }


    public static void PUTFileName(String fname) {
        prefEditor.putString("fname", fname);
        prefEditor.commit();
    }



    public static void PUTFILEPATH(String Path) {
        prefEditor.putString("Path", Path);
        prefEditor.commit();
    }
    public static String GETFILEPATH() {
        return preferences.getString("Path", "");
    }


    public static void PUTONLYFILENAME(String onlyfilename) {
        prefEditor.putString("onlyfilename", onlyfilename);
        prefEditor.commit();
    }
    /**
     * Returns an empty string when no name is stored, so callers that append .pdf get a file named
     * just .pdf.
     */
    public static String GETONLYFILENAME() {
        return preferences.getString("onlyfilename", "");
    }

    public static int GETPOSITION() {
        return preferences.getInt("Position", 0);
    }
    public static void PUTPOSITION(int Position) {
        prefEditor.putInt("Position", Position);
        prefEditor.commit();
    }
    public static void PUTTDOWNLOADSUCCESS(boolean SUCCESS) {
        prefEditor.putBoolean("SUCCESS", SUCCESS);
        prefEditor.commit();
    }



}
