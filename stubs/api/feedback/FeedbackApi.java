// Replacement for the maker's feedback SDK (api.feedback, not available): the feedback screen is the
// device's mail app with a message about this app.
package api.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FeedbackApi {
    private static FeedbackApi instance;
    private final Context context;

    private FeedbackApi(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FeedbackApi getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackApi(context);
        }
        return instance;
    }

    public void init() {
    }

    public void openFeedbackActivity() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
