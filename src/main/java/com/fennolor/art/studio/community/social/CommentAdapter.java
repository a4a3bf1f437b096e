/*
 * Binds a post's comments into rows of avatar, name, text and relative time, and hands profile
 * taps and option taps to a listener. The owner calls setItems with the list, then
 * setActionListener, and calls removeItem after a deletion succeeds. The adapter keeps the list it
 * is given rather than a copy, so removeItem changes the caller's list too. The options button
 * shows only on comments whose author has the same userId as the signed-in user in AppSession.
 */
package com.fennolor.art.studio.community.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.time.AppSession;
import com.fennolor.art.studio.time.TimeFormatter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a post: avatar, name, text and time; highlighted ones stand out, and the user's own
 * have an options button.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {
    private final Context context;
    private List<Comment> items = new ArrayList<>();
    /**
     * May stay null; every click checks it first, so taps before setActionListener do nothing.
     */
    private CommentActionListener listener;

    public interface CommentActionListener {
        void onProfileClick(User user, int position);

        void onCommentOptionsClick(View anchor, Comment comment, int position);
    }

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Comment> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setActionListener(CommentActionListener listener) {
        this.listener = listener;
    }

    public void removeItem(int position) {
        // Removes from the shared list and animates only that row, rather than rebinding
        // everything.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_comment_social, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Comment comment = items.get(position);
        final User author = comment.author;
        // A comment without an author shows an empty name and the placeholder avatar, and its
        // options stay hidden.
        holder.name.setText(author == null ? "" : author.getDisplayName());
        holder.content.setText(comment.content);
        holder.time.setText(TimeFormatter.formatRelativeTime(context, comment.dateTime));
        Picasso.with(context).load(author == null ? null : author.avatarUrl).placeholder(R.drawable.ic_avatar_user_2)
                .error(R.drawable.ic_avatar_user_2).into(holder.avatar);
        // Rows are recycled, so both colours must be set each time. Setting only the highlight
        // would leave an old highlight on a reused row.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, comment.isHighlight() ? R.color.place_holder_even : R.color.white));
        View.OnClickListener openProfile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition is read at click time, not the bound position, so a row
                    // still reports the right index after earlier rows have been removed.
                    listener.onProfileClick(author, holder.getAdapterPosition());
                }
            }
        };
        holder.avatar.setOnClickListener(openProfile);
        holder.name.setOnClickListener(openProfile);
        // Both the author and the session user must be present. The check then compares ids, so a
        // logged-out user never sees options.
        boolean own = author != null && AppSession.currentUser != null && AppSession.currentUser.userId.equals(author.userId);
        // GONE, not INVISIBLE, so the row closes the gap when the button is hidden.
        holder.options.setVisibility(own ? View.VISIBLE : View.GONE);
        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentOptionsClick(v, comment, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView content;
        final TextView time;
        final View options;

        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imv_comment_avatar);
            name = itemView.findViewById(R.id.txt_comment_name);
            content = itemView.findViewById(R.id.txt_comment_content);
            time = itemView.findViewById(R.id.txt_comment_time);
            options = itemView.findViewById(R.id.imb_comment_options);
        }
    }
}
