// Stand-in for dmax's SpotsDialog (a loading dialog with animated spots): a small working replacement whose Builder
// gives a plain android.app.AlertDialog showing a spinning ProgressBar beside the message, built in code.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class SpotsDialog {
    private SpotsDialog() {}

    public static final class Builder {
        private Context context;
        private String message;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialog build() {
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            text.setText(message);
            text.setPadding(padding, 0, 0, 0);
            row.addView(text);
            return new AlertDialog.Builder(context).setView(row).create();
        }
    }
}
