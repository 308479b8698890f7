package com.valvovo.flashlight.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.valvovo.flashlight.R;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * Entry point that only forwards to SplashActivity. On models listed in the asset, it first
 * disables its own component.
 */
public class ShortCutAct extends Activity {
    Intent splashIntent;
    private String[] modelList = new String[]{};
    private final String brand="OPPO";
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_cut);


        splashIntent = new Intent(this, SplashActivity.class);

        // The asset holds comma-separated model names and entries are not trimmed. An unreadable
        // asset gives [""], which matches only an empty model name.
        modelList = readAssetText("modles.txt").split(",");

        Toast.makeText(this, Build.MODEL + "", Toast.LENGTH_LONG);
        Log.e("joker", "###########################机型号" + Build.MODEL);
        // Listed models disable this shortcut activity, then open the splash screen
        if (containsIgnoreCase(modelList, Build.MODEL)) {
            ComponentName cn = new ComponentName(ShortCutAct.this, ShortCutAct.class.getName());
            // DONT_KILL_APP keeps the process alive, so the splash start below still runs.
            getPackageManager().setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            finish();
            // NEW_TASK is set in both branches. Here the activity finishes before the launch; in
            // the other branch it finishes after.
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(splashIntent);
        } else {
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(splashIntent);
            finish();
        }
    }

    private static boolean containsIgnoreCase(String[] source, String target) {
        boolean result = false;
        for (String string : source) {
            // A null target never matches.
            if (string.equalsIgnoreCase(target)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private String readAssetText(String asset) {
        String content = "";
        try (InputStream is = getResources().getAssets().open(asset)) {
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            // Convert the buffer into a string.
            content = EncodingUtils.getString(buffer, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
}
