/*
 * Lets the user edit the free-text description saved with a favorite route, station, or route at a
 * station, and writes it to the personal database on OK. The caller supplies the favorite and host
 * through the two-argument constructor, and onCreate closes the dialog when no host is set.
 * onCreateView inflates the layout, and initViews fills a label and prefills the edit box with the
 * current description. The OK handler reads the typed text, chooses the update call by favorite
 * type, tells the host to refresh, then dismisses; cancel only dismisses.
 */
package com.norratec.mobile.busanbus.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.FavoriteResult;
import com.norratec.mobile.busanbus.fragments.BaseFragment;

public class ModifyFavoriteDialogFragment extends DialogFragment {
    private ViewHolder mViewHolder = null;
    private FavoriteResult mSearchFavoriteResult;
    /**
     * Host refreshed after a save; null in a dialog the system recreated, since only the
     * two-argument constructor sets it.
     */
    private OnModifyFavoriteListener mHost = null;

    /**
     * Called only after OK has written the new description, never on cancel.
     */
    public interface OnModifyFavoriteListener {
        void onModifyFavorite();
    }

    class ViewHolder {
        TextView dialog_modify_favorite_name;
        EditText dialog_modify_favorite_description;
        Button dialog_modify_favorite_button_ok;
        Button dialog_modify_favorite_cancel;

        public ViewHolder(final View view) {
            dialog_modify_favorite_name = (TextView) view.findViewById(R.id.dialog_modify_favorite_name);
            dialog_modify_favorite_description = (EditText) view.findViewById(R.id.dialog_modify_favorite_description);
            dialog_modify_favorite_button_ok = (Button) view.findViewById(R.id.dialog_modify_favorite_button_ok);
            dialog_modify_favorite_cancel = (Button) view.findViewById(R.id.dialog_modify_favorite_cancel);

            dialog_modify_favorite_button_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog_modify_favorite_description == null)
                        return;

                    // Whatever is in the box is saved as it stands, so clearing it saves an empty
                    // string rather than keeping the old text.
                    String description = dialog_modify_favorite_description.getText().toString();

                    // Ids as in the delete dialog: routeId for a route, stationId for a station,
                    // both for a pair. An unmatched type updates nothing, but the host is still
                    // notified.
                    if (mSearchFavoriteResult.favoriteType == BusConstants.FavoriteType.FAVORITE_ROUTE)
                        DBManager.getInstance(getActivity().getApplicationContext(), "BusanPersonalData.db").updatePersonalRouteFavorite(mSearchFavoriteResult.routeId, description);
                    else if (mSearchFavoriteResult.favoriteType == BusConstants.FavoriteType.FAVORITE_STATION)
                        DBManager.getInstance(getActivity().getApplicationContext(), "BusanPersonalData.db").updatePersonalStationFavorite(mSearchFavoriteResult.stationId, description);
                    else if (mSearchFavoriteResult.favoriteType == BusConstants.FavoriteType.FAVORITE_ROUTE_STATION)
                        DBManager.getInstance(getActivity().getApplicationContext(), "BusanPersonalData.db").updatePersonalRouteStationFavorite(mSearchFavoriteResult.routeId, mSearchFavoriteResult.stationId, description);

                    // Notify before dismissing so the host reloads with the saved text; mHost is
                    // non-null here because onCreate dismisses dialogs without one.
                    mHost.onModifyFavorite();
                    dismiss();
                }
            });

            dialog_modify_favorite_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * The system recreates the dialog through this constructor, without its favorite and host,
     * after the app was restored; such a dialog closes at once.
     */
    public ModifyFavoriteDialogFragment() {
    }

    public ModifyFavoriteDialogFragment(FavoriteResult favoriteResult, BaseFragment parent) {
        mSearchFavoriteResult = favoriteResult;
        // Throws ClassCastException if parent does not implement OnModifyFavoriteListener.
        mHost = (ModifyFavoriteDialogFragment.OnModifyFavoriteListener) parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mHost also marks whether a favorite was supplied, as the constructor only ever sets both
        // together.
        if (mHost == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the fragment's view is placed in the dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_modify_favorite, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        if (mViewHolder == null)
            mViewHolder = new ViewHolder(view);

        if (mSearchFavoriteResult.favoriteType == BusConstants.FavoriteType.FAVORITE_ROUTE) {
            mViewHolder.dialog_modify_favorite_name.setText(mSearchFavoriteResult.routeNum + " 번 버스");
        } else if (mSearchFavoriteResult.favoriteType == BusConstants.FavoriteType.FAVORITE_STATION) {
            mViewHolder.dialog_modify_favorite_name.setText(mSearchFavoriteResult.stationName + " [" + mSearchFavoriteResult.stationNum + "] ");
        } else if (mSearchFavoriteResult.favoriteType == BusConstants.FavoriteType.FAVORITE_ROUTE_STATION) {
            // Unlike the delete dialog, the pair stays on one line, e.g. "City Hall[05712] 100 번
            // 버스".
            mViewHolder.dialog_modify_favorite_name.setText(mSearchFavoriteResult.stationName + "[" + mSearchFavoriteResult.stationNum + "] " + mSearchFavoriteResult.routeNum + " 번 버스");
        }

        // A null description leaves the box as the layout defines it.
        if (mSearchFavoriteResult.description != null) {
            mViewHolder.dialog_modify_favorite_description.setText(mSearchFavoriteResult.description);
            // Puts the cursor after the last character, e.g. at 4 for "home", so typing appends to
            // the old text.
            mViewHolder.dialog_modify_favorite_description.setSelection(mSearchFavoriteResult.description.length());
        }
    }
}
