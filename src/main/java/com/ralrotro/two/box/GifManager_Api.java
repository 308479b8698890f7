/*
 * Adapts the API_GIF interface onto a lazily created GiftManager and forwards each call to it.
 * giftExecute must run first: it stores the context, builds the GiftManager once and starts it.
 * Until then, every other method logs an error and does nothing, or returns -1.
 */
package com.ralrotro.two.box;

import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import api.gif.API_GIF;

public class GifManager_Api extends API_GIF {

    /**
     * Created on the first giftExecute and reused afterwards, so a later context is stored in
     * mContext but is not handed to a new manager.
     */
    private GiftManager giftManager = null;
    private Context mContext = null;

    @Override
    public void giftExecute(final Context context) {
        mContext = context;
        if (giftManager == null) {
            giftManager = new GiftManager(mContext);
        }

        // Runs on every call, including repeat calls on the existing manager.
        giftManager.giftExecute();
    }

    @Override
    public void showBtn(String content, Button btn) {
        if (giftManager != null) {
            giftManager.showBtn(content, btn);
        } else {
            // The log message asks the caller to call giftExecute() first.
            Log.e("GIFMGR", "请先调用giftExecute()方法");
        }
    }

    @Override
    public void showGif(String imgUrl, ImageView gifImg) {
        if (giftManager != null) {
            giftManager.showGif(imgUrl, gifImg);
        } else {
            Log.e("GIFMGR", "请先调用giftExecute()方法");
        }
    }

    @Override
    public void setOnGiftListener(final API_GIF.OnGiftListener listener) {

        if (giftManager != null) {
            // Wraps the API_GIF listener in a GiftManager listener so each of the four events is
            // relayed one-to-one; a null listener is still registered and simply swallows events.
            giftManager.setOnGiftListener(new GiftManager.OnGiftListener() {
                @Override
                public void loadDataSuccess() {
                    if (listener != null) {
                        listener.loadDataSuccess();
                    }
                }

                @Override
                public void loadDataFailed() {
                    if (listener != null) {
                        listener.loadDataFailed();
                    }
                }

                @Override
                public void showGiftFailed() {
                    if (listener != null) {
                        listener.showGiftFailed();
                    }
                }

                @Override
                public void showGiftSuccess() {
                    if (listener != null) {
                        listener.showGiftSuccess();
                    }
                }
            });

        } else {
            // A listener set before giftExecute is discarded, not kept for later.
            Log.e("GIFMGR", "请先调用giftExecute()方法");
        }


    }

    @Override
    public Integer gteNowGifShowIndex() {
        if (giftManager != null) {
            return giftManager.gteNowGifShowIndex();
        } else {
            Log.e("GIFMGR", "请先调用giftExecute()方法");
            // -1 signals that giftExecute has not run yet; it is returned boxed as an Integer.
            return -1;
        }

    }

    @Override
    public Integer gteNowBtnShowIndex() {
        if (giftManager != null) {
            return giftManager.gteNowBtnShowIndex();
        } else {
            Log.e("GIFMGR", "请先调用giftExecute()方法");
            return -1;
        }
    }
}
