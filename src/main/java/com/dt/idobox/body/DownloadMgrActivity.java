/*
 * Builds a one-time text list from the shared download manager when the screen is created; rows do
 * not change afterwards, since nothing refreshes the adapter. Getting the manager through
 * DownloadService also creates it and starts the service if none exists yet.
 */
package com.dt.idobox.body;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dt.idobox.R;
import com.dt.idobox.download.DownloadInfo;
import com.dt.idobox.download.DownloadManager;
import com.dt.idobox.download.DownloadService;

/** Lists the box's downloads: name, state and progress. */
public class DownloadMgrActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ido_download_mgr);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        DownloadManager manager = DownloadService.getDownloadManager(this);
        for (int i = 0; i < manager.getDownloadInfoListCount(); i++) {
            DownloadInfo info = manager.getDownloadInfo(i);
            // Integer percent: 3,000,000 of 12,000,000 bytes gives 25. An unknown length of 0
            // shows 0% instead of dividing by zero.
            long percent = info.getFileLength() > 0 ? info.getProgress() * 100 / info.getFileLength() : 0;
            // The state reads WAITING until the download's handler exists.
            adapter.add(info.getFileName() + "  " + info.getState() + "  " + percent + "%");
        }
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        setContentView(list);
    }
}
