/*
 * Finds every .doc and .docx file under external storage with a depth-first walk and shows their
 * names in a plain list. Tapping a name saves that file's absolute path, and its name without the
 * extension, in PrefranceManager. The picker then starts FileOperationsActivity and closes itself.
 * The list shows names in wordFiles order, so a tapped position is also the index of its File.
 */
package info.zenvodor.wordtopdf;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import info.zenvodor.wordtopdf.FileUtil.Constant;
import info.zenvodor.wordtopdf.FileUtil.FileOperationsActivity;
import info.zenvodor.wordtopdf.FileUtil.PrefranceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FilePickerActivity extends ListActivity {
    /**
     * Filled only by FindWordFiles, and never cleared.
     */
    ArrayList<File> wordFiles = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mkdirs only returns false if the folder is already there, so repeated launches are
        // harmless.
        new File(Constant.FILE_PATH).mkdirs();
        FindWordFiles(Environment.getExternalStorageDirectory());
        ArrayList<String> names = new ArrayList<String>();
        for (File file : wordFiles) {
            names.add(file.getName());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    void FindWordFiles(File dir) {
        // listFiles returns null for a path that can't be read or isn't a directory, so the walk
        // stops there instead of failing.
        File[] files = dir.listFiles();
        if (files == null)
            return;
        // File compares whole paths, and directories are walked where they sort. For example,
        // ".../Documents" sorts before ".../letter.doc" because 'D' comes before 'l', so
        // Documents/report.docx is listed first.
        Arrays.sort(files);
        for (File file : files) {
            // The name is lowercased only to match the extension, so "REPORT.DOCX" also counts;
            // the list still shows the original name.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                FindWordFiles(file);
            } else if (name.endsWith(".doc") || name.endsWith(".docx")) {
                wordFiles.add(file);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = wordFiles.get(position);
        String name = file.getName();
        PrefranceManager.PUTFILEPATH(file.getAbsolutePath());
        // Every listed name ends in .doc or .docx, so a dot is always found: "report.docx" gives
        // "report".
        PrefranceManager.PUTONLYFILENAME(name.substring(0, name.lastIndexOf('.')));
        startActivity(new Intent(this, FileOperationsActivity.class));
        finish();
    }
}
