/*
 * Helpers for views: a dp to pixel conversion based on screen density, Glide image loading that
 * uses one drawable as both placeholder and error image, padding and icon helpers for text views,
 * and two dialogs. CustomDialog keeps every setting in fields and builds an AlertDialog from them
 * only when showDialog runs, so setNegativeLabel and other settings must come before that call;
 * hideDialog dismisses the dialog that showDialog last built. CustomProgressDialog is a single
 * instance, made on first use and shared by every caller, that holds at most one ProgressDialog at
 * a time.
 */
package com.belvidex.BodyMind.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class LayoutUtilities {

    /**
     * Multiplies by the display density and rounds to the nearest pixel; for example, 16 dp at
     * density 2.625 gives 42 px, and 8 dp at density 1.5 gives 12 px.
     */
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void loadImageWithGlide(Activity activity, int placeholder, String url, ImageView imageView, RequestOptions options) {
        Drawable placeholderDrawable = ContextCompat.getDrawable(activity, placeholder);
        // Because the same drawable is passed as both placeholder and error image, a bad or
        // missing url leaves the placeholder in the view instead of an empty one.
        Glide.with(activity).load(url).apply(options.placeholder(placeholderDrawable).error(placeholderDrawable)).into(imageView);
    }

    /**
     * Pads the text on both sides so that the view is widthDp wide, whatever its text.
     */
    public static void setDynamicPaddingWidthFixedWidth(Context context, TextView textView, int widthDp) {
        // The text is measured in pixels with the view's current paint, and half of what is left
        // over goes on each side. For example, widthDp 100 at density 2 gives 200 px; with 120 px
        // of text, each side gets 40. Text wider than the target gets 0 padding, and the view
        // grows past widthDp.
        int textWidth = (int) textView.getPaint().measureText(textView.getText().toString());
        int padding = Math.max(0, (dp2px(context, widthDp) - textWidth) / 2);
        textView.setPadding(padding, textView.getPaddingTop(), padding, textView.getPaddingBottom());
    }

    public static void setLeftDrawable(Context context, TextView textView, int drawableRes, int sizePx) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // setCompoundDrawables draws a drawable only inside the bounds it carries, so the bounds
        // are set first to a sizePx square at the origin.
        drawable.setBounds(0, 0, sizePx, sizePx);
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * A message dialog: title, message, an optional icon, positive and negative buttons, and a
     * column of buttons, one per label, each with its background and listener.
     */
    public static class CustomDialog {
        private Activity activity;
        private String title, message;
        private String positiveLabel, negativeLabel;
        private OnClickListener positiveListener, negativeListener;
        private int iconRes;
        private ArrayList<String> buttonLabels;
        private ArrayList<Integer> buttonBackgrounds;
        private ArrayList<OnClickListener> buttonListeners;
        private AlertDialog dialog;

        public CustomDialog(Activity activity, String title, String message) {
            // This form has no buttons and no icon; setNegativeLabel can add a button afterwards,
            // before showDialog.
            _construct(activity, title, message, null, null, null, null, 0, null, null, null);
        }

        /**
         * Each option is stored as given. A null label or list, or an iconRes of 0, means
         * showDialog leaves that part out.
         */
        public void _construct(Activity activity, String title, String message,
                               String positiveLabel, OnClickListener positiveListener,
                               String negativeLabel, OnClickListener negativeListener,
                               int iconRes, ArrayList<String> buttonLabels,
                               ArrayList<Integer> buttonBackgrounds, ArrayList<OnClickListener> buttonListeners) {
            this.activity = activity;
            this.title = title;
            this.message = message;
            this.positiveLabel = positiveLabel;
            this.positiveListener = positiveListener;
            this.negativeLabel = negativeLabel;
            this.negativeListener = negativeListener;
            this.iconRes = iconRes;
            this.buttonLabels = buttonLabels;
            this.buttonBackgrounds = buttonBackgrounds;
            this.buttonListeners = buttonListeners;
        }

        public CustomDialog setNegativeLabel(String label, OnClickListener listener) {
            negativeLabel = label;
            negativeListener = listener;
            return this;
        }

        public void showDialog() {
            // A new builder is made on every call, so calling showDialog again shows a second
            // dialog and hideDialog then reaches only the newer one.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
            if (iconRes != 0)
                builder.setIcon(iconRes);
            if (positiveLabel != null)
                builder.setPositiveButton(positiveLabel, (d, which) -> { if (positiveListener != null) positiveListener.onClick(null); });
            if (negativeLabel != null)
                builder.setNegativeButton(negativeLabel, (d, which) -> { if (negativeListener != null) negativeListener.onClick(null); });
            // The three lists are read at the same index i, so buttonBackgrounds and
            // buttonListeners need at least as many entries as buttonLabels.
            if (buttonLabels != null) {
                LinearLayout column = new LinearLayout(activity);
                column.setOrientation(LinearLayout.VERTICAL);
                column.setPadding(dp2px(activity, 16), 0, dp2px(activity, 16), 0);
                for (int i = 0; i < buttonLabels.size(); i++) {
                    Button button = new Button(activity);
                    button.setText(buttonLabels.get(i));
                    button.setTextColor(Color.WHITE);
                    button.setBackgroundResource(buttonBackgrounds.get(i));
                    button.setOnClickListener(buttonListeners.get(i));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = dp2px(activity, 8);
                    column.addView(button, params);
                }
                builder.setView(column);
                // These buttons do not close the dialog, and Back or a tap outside cannot close it
                // either, so a button's listener or hideDialog must dismiss it.
                builder.setCancelable(false);
            }
            // show() returns the dialog it displayed; it is kept for hideDialog.
            dialog = builder.show();
        }

        public void hideDialog() {
            if (dialog != null)
                dialog.dismiss();
        }
    }

    /**
     * The one progress dialog of the app; a new showProgress replaces the one shown.
     */
    public static class CustomProgressDialog {
        private static CustomProgressDialog instance;
        private ProgressDialog progressDialog;

        public static CustomProgressDialog getInstance() {
            if (instance == null)
                instance = new CustomProgressDialog();
            return instance;
        }

        public void showProgress(Context context, String message, boolean cancelable) {
            // Dismissing the current dialog first keeps at most one dialog open, and no earlier
            // dialog is left on screen without a reference.
            hideProgress();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        }

        public void hideProgress() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Clearing the reference turns a second hideProgress into a no-op.
            progressDialog = null;
        }
    }
}
