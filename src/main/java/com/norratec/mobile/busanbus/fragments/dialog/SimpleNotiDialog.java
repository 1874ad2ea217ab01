/*
 * Shows a small notice dialog with no window title bar. It holds an HTML-rendered title and
 * message and one OK button that closes it. A caller passes the text, and whether back or an
 * outside tap may close it, through setDialogView, which stores them in the fragment arguments.
 * onCreate copies them into fields, then onCreateView inflates the layout and lets ViewHolder fill
 * the views from those fields. setDialogView must run before the fragment is created, because
 * onCreate reads the arguments without a null check.
 */
package com.norratec.mobile.busanbus.fragments.dialog;

import android.app.Dialog;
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

public class SimpleNotiDialog extends DialogFragment {
    private ViewHolder mViewHolder = null;

    private String dialogTitle;
    private String dialogContent;
    private boolean isBackgroundClickDismiss;

    public SimpleNotiDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested before the window gets any content, as the platform requires; the layout
        // carries its own title view instead.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_android_simple_noti, container, false);
        initViews(layout);

        // With false, neither back nor a touch outside closes the dialog, so the OK button is the
        // only way out.
        setCancelable(isBackgroundClickDismiss);

        return layout;
    }

    private void initViews(View layout) {
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder(layout);
        }
    }

    public void setDialogView(String title, String description, boolean isBackgroundDismiss) {
        // Kept in the arguments, which the system hands back when it recreates the dialog.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", description);
        args.putBoolean("isBackgroundClickDismiss", isBackgroundDismiss);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so these fields are set by the time ViewHolder reads
        // them.
        dialogTitle = getArguments().getString("title");
        dialogContent = getArguments().getString("content");
        isBackgroundClickDismiss = getArguments().getBoolean("isBackgroundClickDismiss");
    }

    /**
     * An inner rather than static class, so it can read the dialog text fields and call dismiss().
     */
    class ViewHolder {
        TextView title;
        TextView description;

        Button button_ok;

        public ViewHolder(View v) {
            if (title == null) {
                title = v.findViewById(R.id.title);
                title.setText(Html.fromHtml(dialogTitle));
            }

            if (description == null) {
                description = v.findViewById(R.id.description);
                description.setText(Html.fromHtml(dialogContent));
            }

            if (button_ok == null) {
                button_ok = v.findViewById(R.id.button_ok);
                button_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
    }
}
