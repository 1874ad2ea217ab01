package com.norratec.mobile.busanbus.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Small popup menu shown at an anchor view, one text row per ActionItem. It remembers the list
 * row it was opened for and hands that position back with the chosen item.
 */
public class QuickAction implements PopupWindow.OnDismissListener {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId, int listPosition);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context mContext;
    private final LinearLayout mTrack;
    private final PopupWindow mWindow;
    private final ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

    private OnActionItemClickListener mItemClickListener = null;
    private OnDismissListener mDismissListener = null;
    private int mListPosition;

    /**
     * orientation is a LinearLayout orientation: 1 (VERTICAL) stacks the items, 0 puts them in a
     * row.
     */
    public QuickAction(Context context, int orientation) {
        mContext = context;
        mTrack = new LinearLayout(context);
        mTrack.setOrientation(orientation);

        // Focusable, with a background, so a touch outside or back closes the popup.
        mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        mWindow.setOutsideTouchable(true);
        mWindow.setOnDismissListener(this);
    }

    public void addActionItem(final ActionItem action) {
        // The index is fixed when the item is added, so pos is the item's place in the popup.
        final int pos = mActionItems.size();
        mActionItems.add(action);

        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        TextView row = new TextView(mContext);
        row.setText(action.getTitle());
        row.setTextColor(Color.WHITE);
        row.setTextSize(16);
        row.setPadding(padding * 2, padding, padding * 2, padding);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId(), mListPosition);
                }
                mWindow.dismiss();
            }
        });
        mTrack.addView(row);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * The list row this popup is for. It is passed back unchanged as listPosition.
     */
    public void setListPosition(int listPosition) {
        mListPosition = listPosition;
    }

    /**
     * Shows the popup just below the anchor.
     */
    public void show(View anchor) {
        mWindow.showAsDropDown(anchor);
    }

    @Override
    public void onDismiss() {
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }
}
