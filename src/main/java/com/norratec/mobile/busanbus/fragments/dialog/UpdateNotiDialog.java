/*
 * Shows an update prompt with no window title bar. It holds an HTML title and message, a line
 * comparing the installed version name with a newer one read from AppInfo, and two buttons. Cancel
 * only closes the dialog; OK tries to open the app's store listing and then closes the dialog
 * either way. Text and cancelability arrive through setDialogView, which stores them in the
 * fragment arguments. onCreate copies them into fields and onCreateView builds the views through
 * ViewHolder, so setDialogView must be called before the fragment is created.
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
import com.norratec.mobile.busanbus.utils.AppInfo;

public class UpdateNotiDialog extends DialogFragment {
    private ViewHolder mViewHolder = null;

    private String dialogTitle;
    private String dialogContent;
    private boolean isBackgroundClickDismiss;
    
    public UpdateNotiDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must come before the window gets content; the layout has its own title view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_android_update_noti, container, false);
        initViews(layout);
        
        // With false, back presses and outside taps are ignored, leaving the two buttons as the
        // only ways to close.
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
        // Read here because onCreate precedes onCreateView, where ViewHolder uses these values.
        dialogTitle = getArguments().getString("title");
        dialogContent = getArguments().getString("content");
        isBackgroundClickDismiss = getArguments().getBoolean("isBackgroundClickDismiss");
    }

    class ViewHolder {
        TextView title;
        TextView diffText;
        TextView description;

        Button button_cancel;
        Button button_ok;

        public ViewHolder(View v) {
            if (title == null) {
                title = v.findViewById(R.id.title);
                title.setText(Html.fromHtml(dialogTitle));
            }

            if (diffText == null) {
                diffText = v.findViewById(R.id.diffText);

                // getActivity() is non-null here because the holder is built inside onCreateView,
                // while the fragment is attached.
                String prevVersion = AppInfo.getInstance(getActivity()).getVersionName();
                String nextVersion = AppInfo.getInstance(getActivity()).getPreferencesNewVersionName();

                // Renders as, for example, "2.1.0 ▷ 2.2.0": the installed version name, a
                // right-pointing triangle, then the newer name from AppInfo.
                diffText.setText(prevVersion + " \u25b7 " + nextVersion);
            }

            if (description == null) {
                description = v.findViewById(R.id.description);
                description.setText(Html.fromHtml(dialogContent));
            }
            
            if (button_cancel == null) {
                button_cancel = v.findViewById(R.id.button_cancel);
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }

            if (button_ok == null) {
                button_ok = v.findViewById(R.id.button_ok);
                button_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A market: URI needs an installed app that handles it; if none does,
                        // startActivity throws, the error is printed and the dialog still closes
                        // below.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            String url = "market://details?id=com.norratec.mobile.busanbus";
                            intent.setData(Uri.parse(url));

                            startActivity(intent);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        // Outside the try, so the dialog closes whether or not the store opened.
                        dismiss();
                    }
                });
            }
        }
    }
}
