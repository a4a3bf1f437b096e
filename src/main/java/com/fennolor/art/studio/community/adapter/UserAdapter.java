/*
 * Binds two parallel lists, users and one detail line per user, to rows with an avatar, name and
 * detail. The users list sets the row count. A tap passes the user and its current position to the
 * listener.
 */
package com.fennolor.art.studio.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.social.model.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Users in a list: avatar, name and a line about them; a tap opens the user.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.Holder> {
    private final Context context;
    private List<User> users = new ArrayList<>();
    private List<String> details = new ArrayList<>();
    private OnUserClickListener listener;

    public interface OnUserClickListener {
        void onUserClick(User user, int position);
    }

    public UserAdapter(Context context) {
        this.context = context;
    }

    /**
     * details must have at least as many entries as users, matched by index; both lists are kept
     * as given.
     */
    public void setUsers(List<User> users, List<String> details) {
        this.users = users;
        this.details = details;
        notifyDataSetChanged();
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_social_user, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final User user = users.get(position);
        holder.name.setText(user.getDisplayName());
        holder.detail.setText(details.get(position));
        // The same default avatar shows while loading and when the URL is missing or fails.
        Picasso.with(context).load(user.avatarUrl).placeholder(R.drawable.ic_avatar_user_2).error(R.drawable.ic_avatar_user_2).into(holder.avatar);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time and can be -1 if the row was removed.
                    listener.onUserClick(user, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Looks up the three views once per row, so binding does not search again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView detail;

        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imv_social_user_avatar);
            name = itemView.findViewById(R.id.txt_social_user_name);
            detail = itemView.findViewById(R.id.txt_social_user_detail);
        }
    }
}
