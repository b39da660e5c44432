/*
 * Runs the app under Robolectric against a ConversionServer on a free local port, started before
 * each test and stopped after it. Constant.SERVER_URL and Constant.FILE_PATH are set before any
 * activity starts. The helpers build on one another: onStorage writes files, launch starts the
 * launcher activity, pick taps a name and returns the intent it started, and open builds
 * FileOperationsActivity from that intent. Each conversion test then calls runUntilLoaderGone,
 * which drives the main looper until the loader is hidden. The tests check the listing, successful
 * conversion, the messages for refused or failed steps, opening the PDF, back navigation, ad
 * failure toasts and fonts.
 */
package info.zenvodor.wordtopdf;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import conversionserver.ConversionServer;

import fi.iki.elonen.NanoHTTPD.Response;

import info.zenvodor.wordtopdf.FileUtil.Constant;
import info.zenvodor.wordtopdf.FileUtil.FileOperationsActivity;
import info.zenvodor.wordtopdf.FileUtil.PrefranceManager;
import info.zenvodor.wordtopdf.FileUtil.ToastAdListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WordToPdfTest {
    /**
     * replyTo can replace this server mid-test, and stopServer then stops whichever one is
     * current.
     */
    ConversionServer server;

    @Before
    public void startServer() throws Exception {
        server = new ConversionServer();
        // The server binds port 0, so its URL differs between runs and must be read after it
        // starts.
        Constant.SERVER_URL = server.url();
        // The trailing slash matters: tests append "report.pdf" directly to this path.
        Constant.FILE_PATH = Environment.getExternalStorageDirectory() + "/WORD_TO_PDF/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Restarts the server with its reply to the requests under the given path swapped for the given one. */
    void replyTo(final String path, final Response.Status status, final String body) throws Exception {
        // The old server is stopped first so that the app, once it reads the new SERVER_URL, talks
        // only to the replacement.
        server.stop();
        server = new ConversionServer() {
            @Override
            public Response serve(IHTTPSession session) {
                // The normal handling still runs, so uploads are still recorded and PDFs still
                // built. Only the reply the app sees changes; with "/convert/" replaced, for
                // example, the PDF exists on the server but the app gets a 500.
                Response reply = super.serve(session);
                // Prefix match: "/upload/" catches every upload, whatever key follows it.
                return session.getUri().startsWith(path) ? newFixedLengthResponse(status, MIME_PLAINTEXT, body) : reply;
            }
        };
        Constant.SERVER_URL = server.url();
    }

    /**
     * Builds a real .docx in memory with one paragraph per argument, so the server's text
     * extraction has content to turn into the PDF.
     */
    static byte[] docx(String... paragraphs) throws Exception {
        XWPFDocument document = new XWPFDocument();
        for (String paragraph : paragraphs) {
            document.createParagraph().createRun().setText(paragraph);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.write(out);
        return out.toByteArray();
    }

    static File onStorage(String path, byte[] data) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates intermediate folders such as "Documents" for nested paths.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /** Starts the activity that the launcher starts. */
    static FilePickerActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity is resolved from the manifest's launcher entry rather than named here. If
        // the launcher is not FilePickerActivity, the cast below throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the storage walk in onCreate is done before
        // the list is read.
        return (FilePickerActivity) Robolectric.buildActivity(cls, launcher).setup().get();
    }

    static Intent pick(FilePickerActivity picker, String name) {
        ListView list = picker.getListView();
        // Items are matched by their displayed name. If no item matches, nothing is clicked and
        // the returned intent is null.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(name)) {
                shadowOf(list).performItemClick(i);
            }
        }
        return shadowOf(picker).getNextStartedActivity();
    }

    /** Puts a file on storage, picks it in the launcher and starts the screen that the picker opens. */
    static FileOperationsActivity open(String name, byte[] data) throws Exception {
        onStorage(name, data);
        // The picker's intent becomes this screen's launch intent. The file path reaches the
        // screen through PrefranceManager, set during the click.
        return Robolectric.buildActivity(FileOperationsActivity.class, pick(launch(), name)).setup().get();
    }

    /** Lets the screen's uploads, timers and download run until its loader is gone. */
    static void runUntilLoaderGone(FileOperationsActivity screen) throws Exception {
        // Each round moves the main looper's clock ahead by one second, then sleeps 50 ms of real
        // time so the server's threads can answer. The 400-round cap bounds a hang to about 20 s
        // of sleep. If the loader never hides, the method simply returns and the caller's
        // assertions fail.
        for (int i = 0; i < 400 && screen.findViewById(R.id.dot_loader).getVisibility() != View.GONE; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherListsWordFilesAndPickOpensConversion() throws Exception {
        // Contents don't matter here: the picker filters by name only.
        File report = onStorage("Documents/report.docx", new byte[] {1});
        onStorage("letter.doc", new byte[] {1});
        onStorage("notes.txt", new byte[] {1});

        FilePickerActivity picker = launch();
        ListView list = picker.getListView();
        // notes.txt is left out. report.docx is first because its Documents folder sorts before
        // letter.doc.
        assertEquals(2, list.getCount());
        assertEquals("report.docx", list.getItemAtPosition(0));
        assertEquals("letter.doc", list.getItemAtPosition(1));

        Intent next = pick(picker, "report.docx");
        assertEquals(FileOperationsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(report.getAbsolutePath(), PrefranceManager.GETFILEPATH());
        assertEquals("report", PrefranceManager.GETONLYFILENAME());
    }

    @Test
    public void convertsPickedWordFileToPdf() throws Exception {
        FileOperationsActivity screen = open("report.docx", docx("First paragraph", "Second paragraph"));
        runUntilLoaderGone(screen);

        assertEquals("Download Compelete", text(screen, R.id.txt_processmsg));
        assertEquals("report.pdf", text(screen, R.id.filetitle));
        assertTrue(text(screen, R.id.filesize).matches("\\d+ Kb"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_openfile).getVisibility());
        // Reads the saved PDF from FILE_PATH and extracts page 1 to confirm that both paragraphs
        // made it through the conversion.
        String pdf = new PdfTextExtractor(new PdfReader(Constant.FILE_PATH + "report.pdf")).getTextFromPage(1);
        assertTrue(pdf, pdf.contains("First paragraph") && pdf.contains("Second paragraph"));
    }

    @Test
    public void refusesFileThatIsNotWord() throws Exception {
        // The server cannot extract text from plain bytes, so it answers 400 with an error JSON,
        // which the screen reports as an unsupported format.
        FileOperationsActivity screen = open("fake.docx", "plain text".getBytes());
        runUntilLoaderGone(screen);

        assertEquals("File Format Not Supported", text(screen, R.id.txt_processmsg));
        assertEquals(View.GONE, screen.findViewById(R.id.dot_loader).getVisibility());

        // A valid .docx, but the upload reply is "Accepted" instead of the JSON with an id, and
        // the screen shows the same message.
        replyTo("/upload/", Response.Status.OK, "Accepted");
        screen = open("report.docx", docx("Text"));
        runUntilLoaderGone(screen);
        assertEquals("File Format Not Supported", text(screen, R.id.txt_processmsg));
    }

    @Test
    public void showsFailedDownload() throws Exception {
        FileOperationsActivity screen = open("report.docx", docx("Text"));
        // The output folder is removed before the queued work runs (File.delete only removes an
        // empty folder), so the download is expected to fail.
        new File(Constant.FILE_PATH).delete();
        runUntilLoaderGone(screen);

        // The trailing spaces are part of the strings the screen sets, so they must match exactly.
        assertEquals("Download Fail ", text(screen, R.id.txt_processmsg));
        assertEquals("Server Error. ", text(screen, R.id.txt_messageview));

        // The upload still succeeds; only the conversion reply is replaced with a 500.
        replyTo("/convert/", Response.Status.INTERNAL_ERROR, "Server error");
        screen = open("report.docx", docx("Text"));
        runUntilLoaderGone(screen);
        assertEquals("Conversion Fail", text(screen, R.id.txt_processmsg));
    }

    @Test
    public void openSendsPdfToViewerOrSaysThereIsNone() throws Exception {
        FileOperationsActivity screen = open("report.docx", docx("Text"));
        runUntilLoaderGone(screen);
        View open = screen.findViewById(R.id.fileopen);

        open.performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The content Uri is the provider authority followed by the PDF's absolute path under
        // FILE_PATH.
        assertEquals("content://info.zenvodor.wordtopdf.provider" + Constant.FILE_PATH + "report.pdf", view.getData().toString());

        // With this setting, Robolectric's startActivity throws ActivityNotFoundException when
        // nothing resolves the intent. The screen is expected to turn that into the toast below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        open.performClick();
        assertEquals("Sorry, couldn't find a viewer for this kind of file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backButtonAndSystemBackReturnToPicker() throws Exception {
        // This test checks navigation only, so the file's content is irrelevant.
        FileOperationsActivity screen = open("report.docx", new byte[] {1});
        screen.findViewById(R.id.btn_back).performClick();
        assertEquals(FilePickerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        screen = open("report.docx", new byte[] {1});
        // A down and an up event are both sent, as a real key press would send them.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(FilePickerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bannerThatServesNoAdSaysSo() throws Exception {
        open("report.docx", new byte[] {1});
        // The AdView in this test setup reports ERROR_CODE_NO_FILL on every loadAd, so merely
        // opening the screen leaves this toast.
        assertEquals("No ads to display", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adFailureMessages() {
        String[] messages = {"Internal error, please try later", "Invalid ad banner request",
                "Please Connect to internet", "No ads to display", "Admob Server not Available"};
        // The error code is the array index, so code 3, which is AdRequest.ERROR_CODE_NO_FILL,
        // must give "No ads to display".
        for (int code = 0; code < messages.length; code++) {
            new ToastAdListener(RuntimeEnvironment.getApplication()).onAdFailedToLoad(code);
            assertEquals(messages[code], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void screenTextsUseTheAppFont() throws Exception {
        FileOperationsActivity screen = open("report.docx", new byte[] {1});
        // Each listed TextView must carry the typeface built from the Helvetica_C.otf asset.
        Typeface font = Typeface.createFromAsset(screen.getAssets(), "Helvetica_C.otf");
        for (int id : new int[] {R.id.txt_processmsg, R.id.txt_messageview, R.id.filetitle, R.id.filesize, R.id.fileopen}) {
            assertEquals(font, ((TextView) screen.findViewById(id)).getTypeface());
        }
    }
}
