/*
 * Downloads a GIF from a URL in the background, caches it in the directory returned by
 * GFFileUtils.initSDCardDir, and shows it in a GifImageView. doInBackground names the cache file
 * after the last URL path segment and returns the cached path without any network call when that
 * file exists. Otherwise it downloads to a ".tmp" name and renames the file once the stream ends.
 * onPostExecute takes that path and, if it is non-empty, plays the GIF once in the view, makes the
 * view visible and notifies the optional listener.
 */
package com.ralrotro.two.box;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dotools.task.AsyncTaskBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * des: 加载网络Gif
 */
public class LoadGifViewUtils extends AsyncTaskBase<Void, Void, String> {
    private String url;
    private GifImageView gifImageView;
    private Context mContext;
    private String targetPath;

    public LoadGifViewUtils(String url, GifImageView gifImageView, Context mContext) {
        this.url = url;
        this.gifImageView = gifImageView;
        this.mContext = mContext;
        // The cache directory is resolved once here and shared by the existence check and the
        // download.
        targetPath = GFFileUtils.initSDCardDir(mContext);
    }

    @Override
    protected String doInBackground(Void... params) {
        String fileName = null;
        // If the URL has no slash, lastIndexOf gives -1 and start is 0, so the whole URL becomes
        // the name. A URL ending in "/" gives an empty name.
        int start = url.lastIndexOf("/") + 1;
        if (start != -1) {
            fileName = url.substring(start, url.length());
        }
        // An empty segment falls back to the current millisecond time plus ".gif".
        if (TextUtils.isEmpty(fileName)) {
            fileName = System.currentTimeMillis() + ".gif";
        }

        File gif = new File(targetPath, fileName);
        if (gif.exists()) {
            return gif.getAbsolutePath();
        } else {
            // The download is written under the name plus ".tmp", so a partial file never takes
            // the final name that the exists() check above looks for.
            return downloadGifImage(fileName+".tmp");
        }
    }

    private String downloadGifImage(String fileName) {
        String filePathString = null;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn =null;
        try {
            // 创建Http请求
            URL url_ = new URL(url);
            conn = (HttpURLConnection) url_.openConnection();
            conn.setRequestMethod("GET");
            // Ten seconds to connect and ten seconds between reads. A timeout throws, is caught
            // below, and yields a null result.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            // 连接
            conn.connect();
            // 判断请求码
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                // This is reached only on HTTP 200. Any other status leaves filePathString null,
                // so onPostExecute shows nothing.
                File downloadFile = new File(targetPath, fileName);
                fos = new FileOutputStream(downloadFile);
                // 读到的数据长度
                int length;
                byte[] buffer = new byte[1024];
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                // The name is restored by stripping the trailing ".tmp", e.g. "a.gif.tmp" becomes
                // "a.gif". The path returned is that of the final name.
                File file = new File(targetPath, fileName.replaceAll("\\.tmp$", ""));
                downloadFile.renameTo(file);
                filePathString = file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Cleanup runs on success and on failure. Errors while closing are ignored so they
            // cannot replace the result.
            if (conn != null) {
                conn.disconnect();
            }
            if(is!=null){
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if(fos!=null){
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return filePathString;
    }

    @Override
    protected void onPostExecute(String categoryImagePath) {

        if(!TextUtils.isEmpty(categoryImagePath)) {
            try {
                final GifDrawable gif= new GifDrawable(categoryImagePath);
                if(gif!=null) {
                    // The GIF is set to play a single loop, and seekTo starts playback at 8 ms
                    // into the animation.
                    gif.setLoopCount(1);
                    gif.seekTo(8);
                    gif.addAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationCompleted() {
                            // When the single loop finishes, the drawable seeks to the position it
                            // already holds.
                            gif.seekTo(gif.getCurrentPosition());
                        }
                    });
                    gifImageView.setImageDrawable(gif);
                    gifImageView.setVisibility(View.VISIBLE);
                    // The listener is optional and fires only after the drawable has been built
                    // and shown. A failed download or decode never calls it.
                    if(monResultDownloadGifImg!=null){
                        monResultDownloadGifImg.onSuccessDownloadGifImgListener();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private OnResultDownloadGifImgListener monResultDownloadGifImg;

    public void setOnResultDownloadGifImg(OnResultDownloadGifImgListener monResultDownloadGifImg) {

        this.monResultDownloadGifImg = monResultDownloadGifImg;
    }

   /**
    * Callback for a successful download and display. There is no failure callback.
    */
   public interface OnResultDownloadGifImgListener{
      void onSuccessDownloadGifImgListener();
   }
}
