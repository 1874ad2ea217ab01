/*
 * Shows the information and settings screen. onCreateView inflates the layout, sets up the action
 * bar and builds a ViewHolder that fills every row and wires its clicks. The version row compares
 * the installed version code with a second code read from AppInfo. The theme and refresh-time rows
 * open dialog fragments that call back into onClickTheme and onClickRefreshItem; these update the
 * holder's labels and save the choice. The callbacks go through mViewHolder, so they depend on
 * onCreateView having run first. The remaining rows start chooser intents for email and sharing.
 */
package com.norratec.mobile.busanbus.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norratec.mobile.busanbus.MainActivity;
import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.fragments.dialog.SettingRefreshTimeDialogFragment;
import com.norratec.mobile.busanbus.fragments.dialog.SettingThemeDialogFragment;
import com.norratec.mobile.busanbus.utils.AppInfo;
import com.norratec.mobile.busanbus.utils.SharedPreferenceManager;
import com.norratec.mobile.busanbus.utils.ThemeUtil;

public class MoreRootFragment extends BaseFragment implements SettingThemeDialogFragment.OnThemeItemClickListener, SettingRefreshTimeDialogFragment.OnRefreshTimeItemClickListener {

    /**
     * Inner (non-static) class, so its code and click listeners can call the enclosing fragment's
     * getActivity, getResources, getFragmentManager and startActivity.
     */
    class ViewHolder {

        TextView current_version;
        RelativeLayout new_version_info_layout;
        TextView new_version;

        RelativeLayout contact_theme_setting;
        TextView current_theme;
        RelativeLayout contact_email_layout;
        RelativeLayout ad_email_layout;
        RelativeLayout share_layout;

        RelativeLayout refreshtime_setting;
        TextView current_refresh_time;

        /**
         * Binds every row once, when the view is created. It calls getActivity and
         * getResources, so the fragment must already be attached.
         */
        public ViewHolder(View view) {

            // 현재버전
            final String current_version_str = AppInfo.getInstance(getActivity()).getVersionName();
            final int current_version_code = AppInfo.getInstance(getActivity()).getVersionCode();
            // The row compares against these values as read here. Because the holder is built once
            // per view, later changes show only after the view is created again.
            final int new_version_code = AppInfo.getInstance(getActivity()).getPreferencesNewVersionCode();
            final String new_version_name = AppInfo.getInstance(getActivity()).getPreferencesNewVersionName();

            current_version = view.findViewById(R.id.current_version);
            current_version.setText(current_version_str);

            // 신버전
            new_version_info_layout = view.findViewById(R.id.new_version_info_layout);
            new_version_info_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // startActivity throws ActivityNotFoundException when no app can handle the
                    // store link. The catch keeps the tap from crashing the app; it only prints
                    // the trace.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.norratec.mobile.busanbus"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            new_version = view.findViewById(R.id.new_version);
            try {
                // The first two branches do the same thing: when the installed code is at least
                // the compared code, the label shows the current version in black. Only a higher
                // compared code shows the update label in the ARRIVE color. For example, installed
                // 40 against 42 shows "[업데이트 필요] " plus new_version_name, while 42 against 42
                // shows the current version.
                if (current_version_code > new_version_code) {
                    new_version.setText(current_version_str);
                    new_version.setTextColor(getResources().getColor(R.color.black));

                } else if (current_version_code == new_version_code) {
                    new_version.setText(current_version_str);
                    new_version.setTextColor(getResources().getColor(R.color.black));

                } else {
                    new_version.setText("[업데이트 필요] " + new_version_name);
                    new_version.setTextColor(getResources().getColor(R.color.ARRIVE));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 테마 설정
            contact_theme_setting = view.findViewById(R.id.contact_theme_setting);
            contact_theme_setting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentManager fm = getFragmentManager();

                    // An existing dialog with the same tag is removed in the same transaction that
                    // shows the new one, so repeated taps do not stack two dialogs. show(ft, tag)
                    // adds the dialog and commits the transaction.
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment prev = fm.findFragmentByTag("SettingThemeDialogFragment");
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    // Passing this fragment as the listener means the dialog's choice comes back
                    // to onClickTheme on this instance.
                    DialogFragment newFragment = new SettingThemeDialogFragment(MoreRootFragment.this);
                    newFragment.show(ft, "SettingThemeDialogFragment");
                }
            });

            current_theme = view.findViewById(R.id.current_theme);
            ThemeUtil.BUS_THEME current_theme_value = ThemeUtil.getTheme(getActivity());
            // Builds a label from the enum constant name by removing the "THEME_" prefix and
            // turning underscores into spaces; a constant named THEME_X_Y would show as "X Y".
            current_theme.setText(current_theme_value.toString().replace("THEME_", "").replace("_", " "));
            current_theme.setBackgroundColor(ThemeUtil.getMainColor(getActivity(), current_theme_value));

            // 문의 하기
            contact_email_layout = view.findViewById(R.id.contact_email_layout);
            contact_email_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both email rows send the same address and put the current version in the
                    // body. They differ only in the subject and the chooser title.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");

                    i.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{"contact@app-support.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "[부산버스][문의]");
                    i.putExtra(Intent.EXTRA_TEXT, "v" + current_version_str + "\n\n");
                    startActivity(Intent.createChooser(i, "[문의]"));
                }
            });

            ad_email_layout = view.findViewById(R.id.ad_email_layout);
            ad_email_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");

                    i.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{"contact@app-support.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "[부산버스][광고문의]");
                    i.putExtra(Intent.EXTRA_TEXT, "v" + current_version_str + "\n\n");
                    startActivity(Intent.createChooser(i, "[광고문의]"));
                }
            });

            // 공유 하기
            share_layout = view.findViewById(R.id.share_layout);
            share_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shares a plain-text store link through the system chooser, and startActivity
                    // is not wrapped in a try block here.
                    Intent msg = new Intent(Intent.ACTION_SEND);
                    msg.addCategory(Intent.CATEGORY_DEFAULT);
                    msg.putExtra(Intent.EXTRA_SUBJECT, "부산 버스!");
                    msg.putExtra(Intent.EXTRA_TEXT, "http://market.android.com/details?id=com.norratec.mobile.busanbus");
                    msg.putExtra(Intent.EXTRA_TITLE, "부산 버스!");
                    msg.setType("text/plain");
                    startActivity(Intent.createChooser(msg, "부산버스 공유하기"));
                }
            });

            // 자동 새로고침 시간 설정
            refreshtime_setting = view.findViewById(R.id.refreshtime_setting);
            refreshtime_setting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentManager fm = getFragmentManager();

                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment prev = fm.findFragmentByTag("SettingRefreshTimeDialogFragment");
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    DialogFragment newFragment = new SettingRefreshTimeDialogFragment(MoreRootFragment.this);
                    newFragment.show(ft, "SettingRefreshTimeDialogFragment");
                }
            });

            current_refresh_time = view.findViewById(R.id.current_refresh_time);
            // Strips "REFRESH_" from the enum name. NONE shows "사용 안함" (not used); any other value
            // shows the remaining text followed by "초" (seconds), so a constant named REFRESH_30
            // would read "30초".
            String current_refreshtime_str = SharedPreferenceManager.getRefreshTimeType(getActivity()).toString().replace("REFRESH_", "");
            if (current_refreshtime_str == null || current_refreshtime_str.equals("NONE")) {
                current_refresh_time.setText("사용 안함");
            } else {
                current_refresh_time.setText(current_refreshtime_str + "초");
            }
        }
    }

    /**
     * Set in onCreateView and read by both dialog callbacks to update their labels.
     */
    private ViewHolder mViewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_root, container, false);

        // Runs before the holder is built and uses mActivity, which BaseFragment sets in onCreate;
        // onCreate runs before onCreateView.
        initActionBar();

        mViewHolder = new ViewHolder(view);
        return view;
    }

    @Override
    public void initActionBar() {
        mActivity.setTitle("정보");
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mActivity.getSupportActionBar().setHomeButtonEnabled(false);
        // Declares that this fragment has an options menu, then asks the activity to rebuild its
        // menu for this screen.
        setHasOptionsMenu(true);
        mActivity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onClickTheme(ThemeUtil.BUS_THEME theme) {
        // Updates the label at once with the same name-to-text rule as the holder, saves the theme
        // through ThemeUtil, and then recolors the host activity's action bar.
        mViewHolder.current_theme.setText(theme.toString().replace("THEME_", "").replace("_", " "));
        mViewHolder.current_theme.setBackgroundColor(ThemeUtil.getMainColor(getActivity(), theme));
        ThemeUtil.setTheme(getActivity(), theme);

        ((MainActivity) getActivity()).setActionBarColor(theme);
    }

    @Override
    public void onClickRefreshItem(SharedPreferenceManager.REFRESH_TIME_TYPE refresh_type) {
        // Uses the same label rule as the holder. The label changes first, and then setRefreshTime
        // stores the chosen type.
        String selectedType = refresh_type.toString().replace("REFRESH_", "");
        if (selectedType == null || selectedType.equals("NONE")) {
            mViewHolder.current_refresh_time.setText("사용 안함");
        }
        else {
            mViewHolder.current_refresh_time.setText(selectedType + "초");
        }

        SharedPreferenceManager.setRefreshTime(getActivity(), refresh_type);
    }
}
