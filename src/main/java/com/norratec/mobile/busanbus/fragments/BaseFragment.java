/*
 * Base for the app's fragments. It caches the hosting activity, cast to MainActivity, in onCreate
 * and gives no-op defaults for action-bar setup, back handling and activity results, which
 * subclasses override.
 */
package com.norratec.mobile.busanbus.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norratec.mobile.busanbus.MainActivity;

public class BaseFragment extends Fragment {

    public MainActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (MainActivity)getActivity();
    }

    public void initActionBar() {}
    public boolean onBackPressed() { return false;}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
