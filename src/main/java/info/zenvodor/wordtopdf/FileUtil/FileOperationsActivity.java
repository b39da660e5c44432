/*
 * Runs one conversion job on screen: it uploads the chosen document to the conversion server, asks
 * the server to convert it, then downloads the resulting PDF into the output folder and offers to
 * open it. onCreate wires the views, starts timer-driven step labels, builds a random upload
 * token, draws a random job id and posts the upload. Each HTTP handler's success path starts the
 * next stage, and a failure at any stage hides the loader and shows a message. The file name and
 * source path come from PrefranceManager, and the token, id and download URL live in fields that
 * these callbacks share.
 */
package info.zenvodor.wordtopdf.FileUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import info.bhargavms.dotloader.DotLoader;
import info.zenvodor.wordtopdf.FilePickerActivity;
import info.zenvodor.wordtopdf.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONObject;

public class FileOperationsActivity extends Activity {
    private static final String TAG = "LOGID:--";
    /**
     * URLIs holds the bare upload token reused in the convert and download URLs, JOBID keeps a
     * copy of the job id for the download URL, and OutPUT holds the full download address.
     */
    String URLIs, JOBID, OutPUT;
    public static boolean rateus = false;
    /**
     * Static job state shared with the nested handlers; ConvertResponseHandler resets most of
     * these to empty strings once conversion succeeds.
     */
    public static String val_id, ValueFirstUrl, Upload_Url = "", val_name = "", FILENAME, OnlyFileName;
    public static final int progress_bar_type = 0;
    /**
     * Set true just before the download loop and false if it throws; onPostExecute reads it to
     * choose between the success screen and the failure screen.
     */
    public static boolean SuccessfullyDownload;
    TextView txt_result, txtmessage, txtprocessmsg, txttitle, txtsize, fileopen;
    ImageButton btback;
    RelativeLayout rel_main, rel_openfile;
    DotLoader dotLoader;
    AdView mAdView;
    FrameLayout framenative;

    /**
     * The three setup calls run in this order because DataUpload sends val_id, which FillValue
     * draws, to the address that MakeURL builds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.converting_dialoag);
        framenative = findViewById(R.id.frame);
        rel_main = findViewById(R.id.mainrootview);
        dotLoader = findViewById(R.id.dot_loader);
        btback = findViewById(R.id.btn_back);
        txtmessage = findViewById(R.id.txt_processmsg);
        txtprocessmsg = findViewById(R.id.txt_messageview);
        rel_openfile = findViewById(R.id.rel_openfile);
        txttitle = findViewById(R.id.filetitle);
        txtsize = findViewById(R.id.filesize);
        fileopen = findViewById(R.id.fileopen);


        fileopen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Points at the same path the download step writes to: the output folder, the
                // stored base name, then .pdf.
                File Filepath = new File(Constant.FILE_PATH +PrefranceManager.GETONLYFILENAME()+".pdf");
                System.out.println("=======>>OpenFile====>screee=====>>>" + Filepath);
                OpenPdfFile(Filepath);
            }
        });

        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), FilePickerActivity.class);
                startActivity(i);
                finish();
            }
        });

        rel_openfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The step labels advance purely on timers at 3, 6, 9 and 15 seconds, independent of how
        // far the upload, conversion or download has actually got.
        dotLoader.postDelayed(new Runnable() {
            public void run() {
                dotLoader.setNumberOfDots(6);
                txtprocessmsg.setText("Process 1/3");

            }
        }, 3000);

        dotLoader.postDelayed(new Runnable() {
            public void run() {
                dotLoader.setNumberOfDots(6);
                txtprocessmsg.setText("Process 2/3");
            }
        }, 6000);

        dotLoader.postDelayed(new Runnable() {
            public void run() {
                dotLoader.setNumberOfDots(6);
                txtprocessmsg.setText("Process 2/3");
            }
        }, 9000);

        dotLoader.postDelayed(new Runnable() {
            public void run() {
                dotLoader.setNumberOfDots(6);
                txtprocessmsg.setText("Process 3/3");
            }
        }, 15000);


        LoadBanner();
        MakeURL();
        FillValue();
        DataUpload();
        overrideFonts(getApplicationContext(), rel_main);
    }

    /**
     * Requests a banner ad; ToastAdListener shows a toast if loading fails.
     */
    void LoadBanner() {

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdListener(new ToastAdListener(this));
        mAdView.loadAd(adRequest);
    }


    public void OpenPdfFile(File file) {
        openFileIntent(file, "application/pdf");
    }
    /**
     * From Android N a FileProvider content uri under the authority package name plus .provider is
     * used, because plain file uris cannot be handed to other apps there; older versions get a
     * file uri. A missing viewer app and any other failure, such as a file outside the provider's
     * paths, each end in a toast instead of a crash.
     */
    public void openFileIntent(File file, String mimeType) {
        try {

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        // Grants the receiving viewer read access to the content uri.
        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setDataAndType(uri, mimeType);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Sorry, couldn't find a viewer for this kind of file", Toast.LENGTH_SHORT).show();
        }

    } catch (Exception e) {
        Toast.makeText(getApplicationContext(), "Sorry, couldn't open this file", Toast.LENGTH_SHORT).show();
    }

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        dotLoader.resetColors();
    }

    /**
     * Picks a fresh random token on each run, so every job posts to its own path, upload/ followed
     * by 16 characters; URLIs keeps the bare token for the later convert and download URLs.
     */
    void MakeURL() {
        Upload_Url = Constant.SERVER_URL + "upload/n4prxf7u5up5rdef";
        URLIs = "n4prxf7u5up5rdef";

        String Strgenerate = getSaltString();
        Upload_Url = Constant.SERVER_URL + "upload/" + Strgenerate;
        URLIs = Strgenerate;
    }


    /**
     * Draws 16 characters from the 36-character alphabet of uppercase letters and digits using
     * SecureRandom. nextFloat lies in [0, 1), so the index stays between 0 and 35; for example,
     * 0.5 times 36 gives index 18, the letter S.
     */
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new SecureRandom();
        while (salt.length() < 16) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();

    }


    /**
     * Posts the name, the random id and the source file as a multipart form to the upload address
     * with a two-minute timeout, and the reply arrives on UploadResponseHandler. If the stored
     * path does not name an existing file, an empty path included, put throws, the screen shows
     * File Not Found and no request is sent.
     */
    void DataUpload() {
        System.out.println("=========>>Prefrncenames----===>>" + PrefranceManager.GETONLYFILENAME());
        this.val_name = PrefranceManager.GETONLYFILENAME();
        RequestParams params = new RequestParams();
        params.put("name", PrefranceManager.GETONLYFILENAME());
        params.put("id", this.val_id);
        File file = new File(PrefranceManager.GETFILEPATH());
        if (file != null)
            try {
                params.put("file", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                txtmessage.setText("File Not Found");
                dotLoader.setVisibility(View.GONE);
                return;
            }
        System.out.println("========>>UPLODEDURL=====>" + Upload_Url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(120000);
        client.post(Upload_Url, params, new UploadResponseHandler());
        txtmessage.setText("File Uploading");
    }


    /**
     * Handles the upload reply; only a success carrying a JSON body with an id field starts
     * conversion.
     */
    public class UploadResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            System.out.println("=======>>>>>StartUploding====>");
            super.onStart();

        }

        @Override
        public void onFinish() {
            super.onFinish();

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            System.out.println("===============>>----------===========success=>>" + responseBody);
            String response = new String(responseBody);
            try {
                System.out.println("=>>>=====>>>responce" + response);
                // A body that is not JSON, or that lacks id, throws here, and the catch routes it
                // to onFailure, so the convert request is never sent.
                final JSONObject json = new JSONObject(response);
                System.out.println("======>>FindJobId====>" + json.getString("id"));


                DataConverting();

            } catch (Exception e) {
                onFailure(statusCode, headers, responseBody, e);
            }
        }

        /**
         * Tries to parse and log the error body but ignores any parse failure, including a null
         * body after a network error, then reports an unsupported format and hides the loader in
         * every case.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {

            try {
                String response = new String(responseBody);
                JSONObject json = new JSONObject(response);
                System.out.println("===============>>----------===========responcefails===" + response);
                System.out.println("===============>>----------===========Fails=>>" + json.getString("id"));
            } catch (Exception e) {
            }
            txtmessage.setText("File Format Not Supported");
            dotLoader.setVisibility(View.GONE);

        }
    }

    /**
     * Asks the server to convert the uploaded file with a GET to convert/, the token and the id,
     * so both must match the values sent with the upload.
     */
    void DataConverting() {
        String SecondURL = Constant.SERVER_URL + "convert/" + URLIs + "/" + val_id;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(120000);
        txtmessage.setText("File Converting");
        client.get(SecondURL, new ConvertResponseHandler());

    }


    /**
     * On success it schedules the download and clears the shared job state; on failure it shows
     * Conversion Fail.
     */
    public class ConvertResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            System.out.println("===============>>----------===========success=>>" + responseBody);
            String response = new String(responseBody);
            try {
                System.out.println("=>>>=====>>>SuccessSecond" + response);
                // Built from the token, JOBID and the stored base name before the shared fields
                // are cleared below; for token T, id J and name report, it ends in
                // download/T/J/report.pdf.
                OutPUT = Constant.SERVER_URL + "download/" + URLIs + "/" + JOBID + "/" + PrefranceManager.GETONLYFILENAME() + ".pdf";
                System.out.println("=>>>=====>>>SuccessOutPut====>" + OutPUT);

                Handler handler = new Handler();
                // Waits 15 seconds after the convert reply before starting the download task.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        txtmessage.setText(

                                "File Downloading");
                        new DownloadFileFromURL().execute(OutPUT);
                    }
                }, 15000);

                txt_result.setText(OnlyFileName + ".pdf");
                // Clears the shared static job values; the scheduled download reads OutPUT, which
                // is not cleared here.
                Upload_Url = "";
                val_name = "";
                val_id = "";
                FILENAME = "";
                OnlyFileName = "";
                ValueFirstUrl = "";
            } catch (Exception e) {
                System.out.println("===============>>----------===========FileNotFound");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            txtmessage.setText("Conversion Fail");
            dotLoader.setVisibility(View.GONE);
        }

    }


    /**
     * Draws a second 16-character random value as the job id and copies it into JOBID, which keeps
     * it after val_id is cleared on conversion success.
     */
    void FillValue() {
        this.val_name = PrefranceManager.GETONLYFILENAME();
        this.val_id = getSaltString();
        this.JOBID = val_id;
    }


    /**
     * Offers the downloaded PDF through the system chooser to any app that accepts a sent PDF
     * stream.
     */
    void ShareFile() {
        File Fileuri = new File(Constant.FILE_PATH + PrefranceManager.GETONLYFILENAME()+".pdf");

        System.out.println("======InFileArrayName====>" + Fileuri);
        Uri uri = Uri.fromFile(Fileuri);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("application/pdf");
        share.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(share, "Share image using"));
    }


    /**
     * Returns to FilePickerActivity and finishes this screen, the same as the on-screen back
     * button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(FileOperationsActivity.this, FilePickerActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Recursively set all the fonts to use a specifid TypeFace
     *
     * @Param context
     * @Param view
     */
    private void overrideFonts(final Context context, final View v) {
        // Each recursive call has its own try, so an exception on one view, such as a missing font
        // asset, is swallowed there and the loop carries on with its siblings.
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "Helvetica_C.otf"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * No dialog is built for any id.
     */
    @Override
    protected Dialog onCreateDialog(int progress_bar_type) {

        return null;
    }

    /**
     * Shows the downloaded PDF's size in whole units by integer division: bytes become kilobytes,
     * and above 1024 KB that figure is divided again into megabytes. For 3,500,000 bytes, 3417 KB
     * exceeds 1024, so it shows 3 Mb; a missing file has length 0 and shows 0 Kb.
     */
    void GetFileSize() {
        File files1 = new File(Constant.FILE_PATH + PrefranceManager.GETONLYFILENAME() + ".pdf");
        long Realsize = files1.length();
        Realsize = Realsize / 1024;


        if (Realsize <= 1024) {
            System.out.println("==================FileSize====Found===>" + Realsize + " KB");
            txtsize.setText(Realsize + " Kb");
        } else {
            long SizeMB = Realsize / 1024;
            System.out.println("==================FileSize====Found===>" + SizeMB + " Mb");
            txtsize.setText(SizeMB + " Mb");

        }
    }

    /**
     * Copies the bytes at the given URL on a background thread into the output folder under the
     * stored base name plus .pdf, then updates the screen in onPostExecute on the main thread.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                // This connection is used only to read the content length; the data itself is read
                // through a second stream that openStream opens.
                URLConnection conection = url.openConnection();
                conection.connect();

                int lenghtOfFile = conection.getContentLength();

                // Input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(Constant.FILE_PATH + PrefranceManager.GETONLYFILENAME() + ".pdf");

                byte data[] = new byte[1024];

                long total = 0;
                SuccessfullyDownload = true;
                // Reads in 1 KB chunks; the percentage is total times 100 divided by the length,
                // so 512 of 2048 bytes gives 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure, such as a missing output folder or a network error, marks the
                // download as failed both in the field and in the stored preference.
                Log.e("Error: ", String.valueOf(e.getMessage()));
                System.out.println("=======>>>Error====>" + e);
                SuccessfullyDownload = false;

                PrefranceManager.PUTTDOWNLOADSUCCESS(false);
            }

            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }


        /**
         * On success it reveals the open-file panel with the name and size and raises rateus;
         * otherwise it shows the server error text. The loader is hidden in both cases.
         */
        @Override
        protected void onPostExecute(String file_url) {
            System.out.println("===========>>Dispmiss==>" + SuccessfullyDownload);
            if (!SuccessfullyDownload) {
                txtmessage.setText("Download Fail ");
                txtprocessmsg.setText("Server Error. ");
                dotLoader.setVisibility(View.GONE);
            } else {
                txtmessage.setText("Download Compelete");
                txtprocessmsg.setText("Download Compelete");
                dotLoader.setVisibility(View.GONE);
                rel_openfile.setVisibility(View.VISIBLE);
                txttitle.setText(PrefranceManager.GETONLYFILENAME() + ".pdf");
                GetFileSize();
                rateus = true;
            }

        }

    }


}
