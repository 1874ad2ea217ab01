/*
 * Asks the user to review the app, showing an HTML title and body with cancel and OK buttons. As
 * with the notice dialog, setDialogView must be called before showing. That method stores the
 * texts and the cancelable flag as arguments, onCreate reads them back, and onCreateView builds
 * the ViewHolder and applies the flag. OK opens the app's store page through a market: URI and
 * closes the dialog; cancel only closes it.
 */
package com.norratec.mobile.busanbus.fragments.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norratec.mobile.busanbus.R;

public class ReviewNotiDialog extends DialogFragment {
    private ViewHolder mViewHolder = null;
    private String dialogTitle;
    private String dialogContent;
    private boolean isBackgroundClickDismiss;

    /**
     * Built after onCreate, so the title and content fields are already filled when it renders
     * them.
     */
    class ViewHolder {
        TextView title;
        TextView description;
        Button button_cancel;
        Button button_ok;

        public ViewHolder(View view) {
            if (title == null) {
                title = (TextView) view.findViewById(R.id.title);
                title.setText(Html.fromHtml(dialogTitle));
            }

            if (description == null) {
                description = (TextView) view.findViewById(R.id.description);
                description.setText(Html.fromHtml(dialogContent));
            }

            if (button_cancel == null) {
                button_cancel = (Button) view.findViewById(R.id.button_cancel);
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
            if (button_ok == null) {
                button_ok = (Button) view.findViewById(R.id.button_ok);
                button_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // startActivity throws ActivityNotFoundException when no installed app
                        // handles market: links; catching and logging it lets the tap still close
                        // the dialog.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The id is this app's own package, so the page opened is its own
                            // listing.
                            intent.setData(Uri.parse("market://details?id=com.norratec.mobile.busanbus"));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not the store page opened.
                        dismiss();
                    }
                });
            }
        }
    }

    public ReviewNotiDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_android_review_noti, container, false);
        initViews(view);

        // With false, back press and outside touches are ignored, and only the two buttons close
        // the dialog.
        this.setCancelable(isBackgroundClickDismiss);
        return view;
    }

    private void initViews(View view) {
        if (mViewHolder == null)
            mViewHolder = new ViewHolder(view);
    }

    public void setDialogView(String title, String description, boolean isBackgroundClickDismiss) {
        // Kept in the arguments, which the system hands back when it recreates the dialog.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", description);
        args.putBoolean("isBackgroundClickDismiss", isBackgroundClickDismiss);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless setDialogView ran first, and this line would then throw.
        dialogTitle = getArguments().getString("title");
        dialogContent = getArguments().getString("content");
        isBackgroundClickDismiss = getArguments().getBoolean("isBackgroundClickDismiss");
    }
}
