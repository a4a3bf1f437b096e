/*
 * Shows posts in a RecyclerView. Each cell is inflated from the given layout and sized to the
 * width and height set beforehand; Picasso loads its image cropped to fill, and a tap goes to the
 * click listener with the post and its current position. The setters only store values, so they
 * must be called before cells are created, and a list swapped in through setItems shows only after
 * the caller calls a notify method.
 */
package com.fennolor.art.studio.p.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.social.model.Post;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A grid of posts: their images, and their like counts when the user info is shown.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.Holder> {
    private List<Post> items;
    private final Context context;
    private final int itemLayout;
    /**
     * Read only when a cell is created, so a later change resizes only new cells; a value never
     * set leaves cells 0 by 0.
     */
    private float imageWidth;
    private float imageHeight;
    private boolean showUserInfo;
    private PostClickListener clickListener;

    public interface PostClickListener {
        void onPostClick(Post post, int position);
    }

    public PostAdapter(List<Post> items, Context context, int itemLayout) {
        this.items = items;
        this.context = context;
        this.itemLayout = itemLayout;
    }

    public void setImageWidth(float width) {
        imageWidth = width;
    }

    public void setImageHeight(float height) {
        imageHeight = height;
    }

    public void setClickListener(PostClickListener listener) {
        clickListener = listener;
    }

    public void setShowUserInfo(boolean show) {
        showUserInfo = show;
    }

    public void setItems(List<Post> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        // The cast truncates the float, so 120.8 becomes a 120-pixel cell.
        view.getLayoutParams().width = (int) imageWidth;
        view.getLayoutParams().height = (int) imageHeight;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Post post = items.get(position);
        // fit needs the view's size, so the load waits until the view is laid out; centerCrop then
        // fills the view and cuts off the overflow, with the placeholder color shown meanwhile.
        Picasso.with(context).load(post.imagePath).placeholder(R.color.place_holder_even).fit().centerCrop().into(holder.image);
        holder.likes.setVisibility(showUserInfo ? View.VISIBLE : View.GONE);
        // The count is the number of keys in likedList, one per user who liked the post.
        holder.likes.setText(String.valueOf(post.likedList.size()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at tap time because the bound position may have shifted
                    // after inserts or removals; it is NO_POSITION (-1) while the item is pending
                    // removal.
                    clickListener.onPostClick(post, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView likes;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv_profile_social_post);
            likes = itemView.findViewById(R.id.txt_profile_social_likes);
        }
    }
}
