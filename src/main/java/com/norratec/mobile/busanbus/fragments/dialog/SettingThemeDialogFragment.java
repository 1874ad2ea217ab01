package com.norratec.mobile.busanbus.fragments.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.utils.ThemeUtil;

/**
 * Lets the user pick a colour theme, one button per theme. The choice goes to the listener; this
 * class stores nothing itself.
 */
public class SettingThemeDialogFragment extends DialogFragment {

    public interface OnThemeItemClickListener {
        void onClickTheme(ThemeUtil.BUS_THEME theme);
    }

    private OnThemeItemClickListener mOnThemeItemClickListener = null;
    private ViewHolder mViewHolder;

    class ViewHolder {
        LinearLayout linearlayout_theme_list;
        Button button_cancel;

        public ViewHolder(View view) {
            linearlayout_theme_list = (LinearLayout) view.findViewById(R.id.linearlayout_theme_list);
            // One button per theme, in enum order, labelled and coloured as that theme. The label
            // follows the rule MoreRootFragment uses, e.g. THEME_BLUE_GREY shows "BLUE GREY".
            for (final ThemeUtil.BUS_THEME theme : ThemeUtil.BUS_THEME.values()) {
                Button button = new Button(view.getContext());
                button.setText(theme.toString().replace("THEME_", "").replace("_", " "));
                button.setTextColor(Color.WHITE);
                button.setBackgroundColor(ThemeUtil.getMainColor(view.getContext(), theme));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener hears the choice before the dialog closes. Cancel closes
                        // without calling it.
                        mOnThemeItemClickListener.onClickTheme(theme);
                        dismiss();
                    }
                });
                linearlayout_theme_list.addView(button);
            }

            button_cancel = (Button) view.findViewById(R.id.button_cancel);
            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * The system recreates the dialog through this constructor, without its listener, after the
     * app was restored; such a dialog closes at once.
     */
    public SettingThemeDialogFragment() {
    }

    /**
     * Choices are reported only to this listener instance.
     */
    public SettingThemeDialogFragment(OnThemeItemClickListener listener) {
        mOnThemeItemClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mOnThemeItemClickListener == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_set_theme, container, false);
        mViewHolder = new ViewHolder(view);
        initViews(view);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain dialog keeps its title bar, so the title set in initViews is shown.
        return new Dialog(getActivity());
    }

    private void initViews(View view) {
        getDialog().setTitle("테마 설정");
    }
}
