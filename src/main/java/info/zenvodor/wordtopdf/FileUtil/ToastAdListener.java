/*
 * Reports banner load failures to the user as a short toast and ignores the other ad events. Four
 * known request error codes each map to their own message, and any other code keeps the default
 * server-unavailable text.
 */
package info.zenvodor.wordtopdf.FileUtil;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class ToastAdListener extends AdListener {
    /**
     * Used only to show the toast; FileOperationsActivity passes itself.
     */
    private Context mContext;

    public ToastAdListener(Context context) {
        mContext = context;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        String message = "Admob Server not Available";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                message = "Internal error, please try later";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                message = "Invalid ad banner request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                message = "Please Connect to internet";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                message = "No ads to display";
                break;
        }
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdOpened() {


    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLeftApplication() {

    }
}
