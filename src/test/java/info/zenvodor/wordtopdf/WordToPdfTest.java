package info.zenvodor.wordtopdf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import info.zenvodor.wordtopdf.FileUtil.FileOperationsActivity;
import info.zenvodor.wordtopdf.FileUtil.PrefranceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordToPdfTest {

    static File onStorage(String path, byte[] data) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /** Starts the activity that the launcher starts. */
    static FilePickerActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return (FilePickerActivity) Robolectric.buildActivity(cls, launcher).setup().get();
    }

    static Intent pick(FilePickerActivity picker, String name) {
        ListView list = picker.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(name)) {
                shadowOf(list).performItemClick(i);
            }
        }
        return shadowOf(picker).getNextStartedActivity();
    }

    @Test
    public void launcherListsWordFilesAndPickOpensConversion() throws Exception {
        File report = onStorage("Documents/report.docx", new byte[] {1});
        onStorage("letter.doc", new byte[] {1});
        onStorage("notes.txt", new byte[] {1});

        FilePickerActivity picker = launch();
        ListView list = picker.getListView();
        assertEquals(2, list.getCount());
        assertEquals("report.docx", list.getItemAtPosition(0));
        assertEquals("letter.doc", list.getItemAtPosition(1));

        Intent next = pick(picker, "report.docx");
        assertEquals(FileOperationsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(report.getAbsolutePath(), PrefranceManager.GETFILEPATH());
        assertEquals("report", PrefranceManager.GETONLYFILENAME());
    }
}
