/*
 * Confirm dialog that offers the lock-screen app. A per-country value is read from a JSON
 * preference. On confirm, that value is downloaded through the system DownloadManager when the
 * current country is China, or else passed to the store-opening helper as a package name. Both
 * buttons close the dialog; with no value for the current country, confirm just closes it.
 */
package com.ralrotro.beautify.center.activity;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.base.prefs.PrefsHelper;
import com.base.utils.ToastUtils;
import com.ralrotro.beautify.center.BTCApplication;
import com.ralrotro.beautify.center.utils.BTCBusinessUtils;
import com.ralrotro.beautify.center.utils.BTCInternationalManager;
import com.ralrotro.beautify.center.R;

import java.io.File;

import org.json.JSONObject;

public class BTCDialogDownloadActivity extends BTCBaseActivity{

    private Button confirmButton;
    private Button cancelButton;
    private String downloadUrl;
    /**
     * Id of the last enqueued download, kept static so it outlives this activity; it stays -1
     * until startDownload runs.
     */
    public static long downloadId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_download);
        findViews();
        bindListeners();
        loadDownloadUrl();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void loadDownloadUrl() {
        try {
            // Expected shape is {"lockscreen": {"<language_country>": value}}. A missing
            // preference, bad JSON or missing key leaves downloadUrl null, and the exception is
            // only logged.
            String urlJson = PrefsHelper.getString("keyDownloadUrl", null);
            if (!TextUtils.isEmpty(urlJson)) {
                JSONObject urlObj = new JSONObject(urlJson);
                if (urlObj != null) {
                    String countryKey = BTCInternationalManager.getLanguage_Country();
                    downloadUrl = urlObj.getJSONObject("lockscreen").getString(countryKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews() {
        confirmButton = (Button) findViewById(R.id.btn_comfirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_comfirm) {
            if (!TextUtils.isEmpty(downloadUrl)) {
                // The same field is used as a download URL in China and as a package name
                // elsewhere, so the stored JSON has to hold the matching kind of value for each
                // country.
                if (BTCInternationalManager.currentCountryIsChina())
                    startDownload();
                else BTCBusinessUtils.openGooglePlayByPkg(downloadUrl, false);
            }
            finish();
        }
        else if (v.getId() == R.id.btn_cancel)
            finish();
    }

    private void startDownload() {
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Request req = new Request(Uri.parse(downloadUrl));
        // Allows both Wi-Fi and mobile data and keeps the job listed in the Downloads UI, with a
        // notification while it runs.
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        req.setVisibleInDownloadsUi(true);
        req.setShowRunningNotification(true);
        // Creates the iDoLockscreen folder under public Downloads before the destination inside it
        // is set.
        File iDoLockscreenDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + "iDoLockscreen");
        if (iDoLockscreenDir == null || !iDoLockscreenDir.exists()) iDoLockscreenDir.mkdirs();
        // The file lands as flashlockscreen.apk in iDoLockscreen under the public Downloads
        // directory (Android 10 and later take only standard public directories).
        req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "iDoLockscreen" + File.separator + "flashlockscreen.apk");
        // Keeps the notification visible after the download completes as well.
        req.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // enqueue returns at once while the system service does the transfer, so the toast and the
        // analytics event follow immediately.
        downloadId = dm.enqueue(req);
        ToastUtils.show(getResources().getString(
                R.string.string_downloading),
                Toast.LENGTH_SHORT);
        BTCApplication.getInstance().getAnalytics().capture("theme_lockscreen_download");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
