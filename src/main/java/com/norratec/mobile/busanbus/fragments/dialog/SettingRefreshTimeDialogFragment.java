/*
 * Offers a choice of refresh interval (none, 15, 30 or 60) and reports the pick to a listener
 * given to the constructor. onCreate closes the dialog when no listener is set, and onCreateDialog
 * builds a plain dialog that keeps its title bar. onCreateView inflates the layout, wires each
 * button through a ViewHolder and sets the dialog title. Each interval button passes its
 * REFRESH_TIME_TYPE to the listener and then dismisses; cancel dismisses without calling it.
 */
package com.norratec.mobile.busanbus.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.utils.SharedPreferenceManager;

public class SettingRefreshTimeDialogFragment extends DialogFragment {

    /**
     * The receiver stores or applies the chosen interval; it is not called on cancel.
     */
    public interface OnRefreshTimeItemClickListener {
        void onClickRefreshItem(SharedPreferenceManager.REFRESH_TIME_TYPE type);
    }

    /**
     * Null in a dialog the system recreated, since only the one-argument constructor sets it.
     */
    private OnRefreshTimeItemClickListener mOnRefreshTimeItemClickListener = null;
    private ViewHolder mViewHolder;

    class ViewHolder {
        Button button_no;
        Button button_15;
        Button button_30;
        Button button_60;
        Button button_cancel;

        public ViewHolder(View view) {
            button_no = (Button) view.findViewById(R.id.button_no);
            button_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Report first, then close, so the listener sees the choice while the dialog
                    // is still attached; the listener is non-null because onCreate dismisses
                    // dialogs without one.
                    mOnRefreshTimeItemClickListener.onClickRefreshItem(SharedPreferenceManager.REFRESH_TIME_TYPE.REFRESH_NONE);
                    dismiss();
                }
            });

            button_15 = (Button) view.findViewById(R.id.button_15);
            button_15.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnRefreshTimeItemClickListener.onClickRefreshItem(SharedPreferenceManager.REFRESH_TIME_TYPE.REFRESH_15);
                    dismiss();
                }
            });

            button_30 = (Button) view.findViewById(R.id.button_30);
            button_30.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnRefreshTimeItemClickListener.onClickRefreshItem(SharedPreferenceManager.REFRESH_TIME_TYPE.REFRESH_30);
                    dismiss();
                }
            });

            button_60 = (Button) view.findViewById(R.id.button_60);
            button_60.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnRefreshTimeItemClickListener.onClickRefreshItem(SharedPreferenceManager.REFRESH_TIME_TYPE.REFRESH_60);
                    dismiss();
                }
            });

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
    public SettingRefreshTimeDialogFragment() {
    }

    public SettingRefreshTimeDialogFragment(OnRefreshTimeItemClickListener listener) {
        mOnRefreshTimeItemClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mOnRefreshTimeItemClickListener == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_set_refresh_time, container, false);
        // Built on every call, so a rebuilt view gets its own buttons wired again.
        mViewHolder = new ViewHolder(view);
        initViews(view);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Unlike the other dialogs, this one does not request FEATURE_NO_TITLE, so the title set
        // in initViews is shown. Because onCreateView returns a view, DialogFragment puts that
        // view in the dialog in place of this layout, so the buttons wired by the ViewHolder are
        // the ones shown.
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_set_refresh_time);
        return dialog;
    }

    private void initViews(View view) {
        // getDialog() is non-null here because DialogFragment creates the dialog before it calls
        // onCreateView.
        getDialog().setTitle("Refresh Time 설정");
    }
}
