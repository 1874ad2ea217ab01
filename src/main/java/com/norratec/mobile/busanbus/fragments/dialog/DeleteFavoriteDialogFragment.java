/*
 * Asks the user to confirm deleting one saved favorite (a route, a station, or a route at a
 * station) and, on OK, removes it from the personal database and tells the hosting fragment. The
 * caller passes the favorite and host through the three-argument constructor. onCreate closes the
 * dialog when the host is missing, and onCreateDialog drops the window title. onCreateView
 * inflates the layout and hands it to initViews, which builds a ViewHolder and fills the label.
 * The OK handler picks the delete call by favorite type, notifies the host, then dismisses; cancel
 * only dismisses.
 */
package com.norratec.mobile.busanbus.fragments.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norratec.mobile.busanbus.R;
import com.norratec.mobile.busanbus.constants.BusConstants;
import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.entity.FavoriteResult;
import com.norratec.mobile.busanbus.fragments.BaseFragment;

public class DeleteFavoriteDialogFragment extends DialogFragment {
    private ViewHolder mViewHolder = null;
    private FavoriteResult mFavoriteResult;
    /**
     * Host to notify after a delete; only the three-argument constructor sets it, so it is null in
     * a dialog the system recreated.
     */
    private DeleteFavoriteDialogFragment.OnDeleteFavoriteListener mHost = null;
    Context context;

    /**
     * Implemented by the host fragment so it can reload its list once the row is gone; called only
     * from the OK button, never on cancel.
     */
    public interface OnDeleteFavoriteListener {
        void onDeleteFavorite();
    }

    /**
     * Looks up the label and both buttons and wires their clicks; built once per fragment by
     * initViews.
     */
    class ViewHolder {
        TextView dialog_delete_favorite_name;
        Button dialog_delete_favorite_button_ok;
        Button dialog_delete_favorite_cancel;

        public ViewHolder(final View view) {
            dialog_delete_favorite_name = (TextView) view.findViewById(R.id.dialog_delete_favorite_name);
            dialog_delete_favorite_button_ok = (Button) view.findViewById(R.id.dialog_delete_favorite_button_ok);
            dialog_delete_favorite_cancel = (Button) view.findViewById(R.id.dialog_delete_favorite_cancel);

            dialog_delete_favorite_button_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each type is keyed differently: a route by routeId, a station by stationId,
                    // a route-station pair by both ids. A type matching none of the three deletes
                    // nothing, yet the host is still notified below.
                    if (mFavoriteResult.favoriteType == BusConstants.FavoriteType.FAVORITE_ROUTE)
                        DBManager.getInstance(getActivity().getApplicationContext(), "BusanPersonalData.db").deletePersonalRouteFavorite(mFavoriteResult.routeId);
                    else if (mFavoriteResult.favoriteType == BusConstants.FavoriteType.FAVORITE_STATION)
                        DBManager.getInstance(getActivity().getApplicationContext(), "BusanPersonalData.db").deletePersonalStationFavorite(mFavoriteResult.stationId);
                    else if (mFavoriteResult.favoriteType == BusConstants.FavoriteType.FAVORITE_ROUTE_STATION)
                        DBManager.getInstance(getActivity().getApplicationContext(), "BusanPersonalData.db").deletePersonalRouteStationFavorite(mFavoriteResult.routeId, mFavoriteResult.stationId);

                    // Notify before dismissing, so the host refreshes while this dialog still
                    // holds its favorite; mHost is non-null here because onCreate dismisses
                    // dialogs without one.
                    mHost.onDeleteFavorite();
                    dismiss();
                }
            });

            dialog_delete_favorite_cancel.setOnClickListener(new View.OnClickListener() {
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
    public DeleteFavoriteDialogFragment() {
    }

    public DeleteFavoriteDialogFragment(FavoriteResult favoriteResult, BaseFragment parent, Context context) {
        mFavoriteResult = favoriteResult;
        // The cast throws ClassCastException at construction if parent does not implement
        // OnDeleteFavoriteListener.
        mHost = (DeleteFavoriteDialogFragment.OnDeleteFavoriteListener) parent;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mHost also stands for the favorite, since only the three-argument constructor sets them,
        // and it sets both together.
        if (mHost == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is added, which is why it is done
        // here, before the fragment's view goes into the dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_favorite, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        if (mViewHolder == null)
            mViewHolder = new ViewHolder(view);

        // Label by type: route "100" gives "100 번 버스"; station "City Hall" with number "05712"
        // gives "City Hall [05712] "; the pair puts the station on the first line and the route on
        // the second. An unknown type leaves the layout's own text.
        if (mFavoriteResult.favoriteType == BusConstants.FavoriteType.FAVORITE_ROUTE) {
            mViewHolder.dialog_delete_favorite_name.setText(mFavoriteResult.routeNum + " 번 버스");
        } else if (mFavoriteResult.favoriteType == BusConstants.FavoriteType.FAVORITE_STATION) {
            mViewHolder.dialog_delete_favorite_name.setText(mFavoriteResult.stationName + " [" + mFavoriteResult.stationNum + "] ");
        } else if (mFavoriteResult.favoriteType == BusConstants.FavoriteType.FAVORITE_ROUTE_STATION) {
            mViewHolder.dialog_delete_favorite_name.setText(mFavoriteResult.stationName + "[" + mFavoriteResult.stationNum + "]\n" + mFavoriteResult.routeNum + " 번 버스");
        }
    }
}
