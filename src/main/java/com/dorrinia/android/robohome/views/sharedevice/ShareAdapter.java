/*
 * Feeds a RecyclerView from one of two sources, chosen by the type of the hosting activity. On a
 * ShareMessageActivity it shows MessageManager's invitations in ShareMessageItem views. On a
 * ShareDeviceActivity it shows the view model's device users and invitations in ShareManagerItem
 * views. onCreateViewHolder, getItemCount and onBindViewHolder each repeat the same instanceof
 * check, so they agree with one another only because the activity field is never reassigned. Any
 * other activity type yields zero items.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorrinia.android.robohome.message.MessageManager;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

    private Activity activity;
    private ShareDeviceViewModel viewModel;

    public ShareAdapter(Activity activity, ShareDeviceViewModel viewModel) {
        this.activity = activity;
        this.viewModel = viewModel;
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {
        // The casts below depend on onCreateViewHolder having built the item view that matches
        // this same activity type.
        if (holder != null &&( activity instanceof ShareMessageActivity)) {
            ((ShareMessageItem) holder.view).bindInvitation(MessageManager.getInstance().getInvitations().get(position));
        } else if (holder != null && (activity instanceof ShareDeviceActivity)) {
            // Device users are listed first, followed by the pending invitations.
            final int userCount = viewModel.getDeviceUsers().size();
            final int inviCount = viewModel.getInvitations().size();
            if (userCount != 0 && position < userCount) {
                ((ShareManagerItem) holder.view).bindDeviceUser(viewModel.getDeviceUsers().get(position));
            } else if (inviCount != 0) {
                // Invitations are indexed after the users. With 2 users and 3 invitations,
                // position 4 gives index 2, the third invitation. A position past the combined
                // count binds nothing.
                int index = position - userCount;
                if (index < inviCount) {
                    ((ShareManagerItem) holder.view).bindInvitation(viewModel.getInvitations().get(index));
                }
            }
        }
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // For any other activity type getItemCount returns 0, so no holder is requested and this
        // null branch is not reached.
        return (activity instanceof ShareMessageActivity) ? new ShareViewHolder(new ShareMessageItem(activity)) :
            ((activity instanceof ShareDeviceActivity) ? new ShareViewHolder(new ShareManagerItem(activity, viewModel)) : null);
    }

    @Override
    public int getItemCount() {
        if (activity instanceof ShareMessageActivity) {
            return MessageManager.getInstance().getInvitations().size();
        } else if (activity instanceof ShareDeviceActivity) {
            return viewModel.getDeviceUsers().size() + viewModel.getInvitations().size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id shifts whenever an earlier entry is added
        // or removed.
        return position;
    }

    class ShareViewHolder extends RecyclerView.ViewHolder {
        View view;

        public ShareViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }
    }
}
