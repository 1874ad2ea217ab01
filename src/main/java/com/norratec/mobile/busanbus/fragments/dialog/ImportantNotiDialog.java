/*
 * Shows a notice with an HTML title and body and a single OK button, and can refuse to close on
 * back press or an outside touch. The caller must call setDialogView before showing it. That
 * method stores the values as fragment arguments, onCreate copies them into fields, and
 * onCreateView builds the ViewHolder. The ViewHolder renders the texts with Html.fromHtml, and
 * onCreateView then applies the cancelable flag.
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

public class ImportantNotiDialog extends DialogFragment {
    private ViewHolder mViewHolder = null;
    private String dialogTitle;
    private String dialogContent;
    private boolean isBackgroundClickDismiss;

    /**
     * Looks up the three views and fills them from the fields onCreate set, so it must run after
     * onCreate; OK is the only way out when the dialog is not cancelable.
     */
    class ViewHolder {
        TextView title;
        TextView description;
        Button button_ok;

        public ViewHolder(View view) {
            if (title == null) {
                title = (TextView) view.findViewById(R.id.title);
                // Html.fromHtml turns tags such as <b> or <br> in the text into styling and line
                // breaks.
                title.setText(Html.fromHtml(dialogTitle));
            }

            if (description == null) {
                description = (TextView) view.findViewById(R.id.description);
                description.setText(Html.fromHtml(dialogContent));
            }

            if (button_ok == null) {
                button_ok = (Button) view.findViewById(R.id.button_ok);
                button_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
    }

    public ImportantNotiDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_android_important_noti, container, false);
        initViews(view);

        // With false, back press and touches outside do nothing, which leaves the OK button as the
        // only way to close.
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
        // getArguments() is null unless setDialogView ran first, so showing the dialog without it
        // throws here.
        dialogTitle = getArguments().getString("title");
        dialogContent = getArguments().getString("content");
        isBackgroundClickDismiss = getArguments().getBoolean("isBackgroundClickDismiss");
    }
}
