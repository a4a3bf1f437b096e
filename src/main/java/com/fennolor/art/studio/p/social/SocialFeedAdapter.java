/*
 * Turns one mixed list of posts, ad objects from several ad networks, hash tag lists and null ad
 * slots into RecyclerView rows, plus a loading footer row. resolveViewType maps each element's
 * runtime class to an int view type, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder casts the element back and fills that holder. Post rows load a still image with
 * Picasso; a tap on a GIF post switches the same ImageView to an animated Glide load, and the
 * Post's isLoadedGif flag records which of the two it holds. The footer exists only while
 * loadingMore is set, which getItemCount, getItemViewType and showEnd all read. Taps on a post row
 * reach the caller through OnPostActionListener, with the row's adapter position looked up at tap
 * time.
 */
package com.fennolor.art.studio.p.social;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fennolor.art.studio.ads.AdManager;
import com.fennolor.art.studio.community.adapter.CategoryAdapter;
import com.fennolor.art.studio.community.adapter.HashTagAdapter;
import com.fennolor.art.studio.time.AppSession;
import com.fennolor.art.studio.time.TimeFormatter;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.widget.GridSpacingItemDecoration;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

public class SocialFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for every Picasso and Glide call, for string lookups and as the Picasso request tag, so
     * image loads live as long as this context.
     */
    public Context context;
    /**
     * Holds the caller's list itself, not a copy: removeItem mutates it, and each element's class
     * chooses the row type in resolveViewType.
     */
    private List<Object> items;
    /**
     * While true, one extra footer row follows the last item; getItemCount, getItemViewType and
     * showEnd all depend on it.
     */
    private boolean loadingMore;
    /**
     * Once set, any footer still bound shows no progress bar, and showEnd removes the footer if it
     * is showing.
     */
    private boolean endReached;
    /**
     * Corner radius in pixels for Picasso's rounded transformation, read once from a dimension
     * resource; the float is truncated, so 7.5px becomes 7.
     */
    private int cornerRadius;
    private boolean roundedCorners = true;
    private boolean fadeIn = true;
    private boolean showPlaceholderBackground = true;
    private boolean alternateColors = true;
    /**
     * -1 matches no adapter position, so the selected icon stays hidden on every row unless this
     * value changes.
     */
    private int selectedPosition = -1;
    /**
     * Callbacks for a post row; most receive the post and postHolder.getAdapterPosition() read
     * when the tap happens, so the value tracks later inserts and removals.
     */
    public interface OnPostActionListener {
        void onPostClicked(Post post, int pos);
        void onLikeClicked(Post post, int pos);
        void onLikeTotalClicked(Post post, int pos);
        void onCommentsClicked(Post post, int pos);
        void onFollowClicked(Post post, int pos);
        void onEditClicked(View view, Post post, int pos, List<String> hashTags);
        void onAuthorClicked(Post post, int pos);
        void onPostUnauthored(Post post, int pos);
        void onHashTagClicked(String hashTag);
        void onHashTagSelected(String hashTag);
        void onNotFunnyClicked(List<String> hashTags, Post post, int pos);
    }
    /**
     * Read at tap time by every click handler set in onBindViewHolder, so setListener takes effect
     * on bound rows at once, except for caption hash tag clicks, which PostHolder captures when it
     * is created.
     */
    private OnPostActionListener listener;
    /**
     * Switches post rows to Haha labels and icons, a bare like count, and the not-funny button and
     * total.
     */
    private boolean hahaMode;
    /**
     * Edit button shows only when this is true and the signed-in user wrote the post.
     */
    private boolean editable;
    /**
     * True makes post placeholders color resources; false makes them drawable resources.
     */
    private boolean alternateRow = true;
    /**
     * The context must have resources loaded, since the corner radius is read here.
     */
    public SocialFeedAdapter(List<Object> items, Context context) {
        this.items = items;
        this.context = context;
        this.cornerRadius = (int) context.getResources().getDimension(R.dimen.radius_item_main_list);
    }

    /**
     * Includes the footer: with 10 items and loadingMore set this returns 10, the footer's
     * position.
     */
    private int getLastIndex() {
        return getItemCount() - 1;
    }

    /**
     * When the footer shows, clearing loadingMore takes it out of getItemCount, so the footer's old
     * position is now getItemCount(), and it is reported removed.
     */
    public void showEnd() {
        endReached = true;
        if (loadingMore) {
            loadingMore = false;
            notifyItemRemoved(getItemCount());
        }
    }
    /**
     * Removes from the caller's list and then rebinds the rows from index on, so position-based
     * choices (placeholder parity, selected icon) are redone for rows that moved up.
     */
    public void removeItem(int index) {
        items.remove(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, items.size());
    }

    public void setListener(OnPostActionListener listener) {
        this.listener = listener;
    }

    public void setShowPlaceholderBackground(boolean showPlaceholderBackground) {
        this.showPlaceholderBackground = showPlaceholderBackground;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /**
     * Replaces only the list reference; no notification is sent here, and the next getItemCount
     * and bind read the new list.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }

    public void setHahaMode(boolean hahaMode) {
        this.hahaMode = hahaMode;
    }

    public void setAlternateColors(boolean alternateColors) {
        this.alternateColors = alternateColors;
    }

    public void setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Only flips the flag; the footer appears or disappears in getItemCount and getItemViewType on
     * their next call, with no notification sent here.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * Stops a GIF that is playing in a PostHolder and shows the GIF badge again; nothing happens
     * unless the post is marked loaded as a GIF and the view currently holds a running
     * GifDrawable.
     */
    public void pauseGif(Post post, RecyclerView.ViewHolder viewHolder) {
        if (post.isIsLoadedGif() && viewHolder != null && viewHolder instanceof PostHolder) {
            PostHolder postHolder = (PostHolder) viewHolder;
            Drawable drawable = postHolder.previewImage.getDrawable();
            if (drawable != null && drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                if (gifDrawable.isRunning()) {
                    gifDrawable.stop();
                    postHolder.gifLoadingIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Example: 10 items with loadingMore set gives 11 rows, the eleventh being the footer.
     */
    @Override
    public int getItemCount() {
        if (loadingMore) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    /**
     * The footer check comes first because position getItemCount() - 1 equals items.size() while
     * loading, which is past the end of items and would throw in resolveViewType.
     */
    @Override
    public int getItemViewType(int position) {
        if (loadingMore) {
            if (position == getItemCount() - 1) {
                return 2;
            } else {
                return resolveViewType(position);
            }
        } else {
            return resolveViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View type is recomputed from the current list and flags rather than taken from the
        // holder, so the cast below relies on the list not having changed since the holder was
        // created.
        int viewType = getItemViewType(position);
        // The footer stays in place but hides its progress bar once endReached is set.
        if (viewType == 2) {
            LoadingHolder loadingHolder = (LoadingHolder) holder;
            loadingHolder.progressBar.setVisibility(endReached ? View.GONE : View.VISIBLE);
        } else if (viewType == 3) {
            // A null slot still gets an ad holder from resolveViewType, but with no ad object it
            // is left as an unfilled layout.
            if (items.get(position) != null) {
                NativeAd nativeAd = (NativeAd) items.get(position);
                bindFacebookAd((FacebookAdHolder) holder, nativeAd);
            }
        } else if (viewType == 4) {
            if (items.get(position) != null) {
                UnifiedNativeAd unifiedNativeAd = (UnifiedNativeAd) items.get(position);
                AdmobAdHolder adHolder = (AdmobAdHolder) holder;
                // The holder's UnifiedNativeAdView already has its asset views registered in
                // AdmobAdHolder, so binding only copies values in.
                bindAdmobAd(unifiedNativeAd, adHolder.getUnifiedAdView(), adHolder);
            }
        } else if (viewType == 9) {
            if (items.get(position) != null) {
                NativeAdDetails details = (NativeAdDetails) items.get(position);
                StartAppAdHolder adHolder = (StartAppAdHolder) holder;
                // StartApp binding is static and catches its own exceptions, so a bad ad cannot
                // stop the bind.
                bindStartAppAd(context, details, adHolder);
            }
        } else if (viewType == 6) {
            if (items.get(position) != null) {
                Mrec mrec = (Mrec) items.get(position);
                RectangleAdHolder adHolder = (RectangleAdHolder) holder;
                // Clears whichever ad view this recycled holder showed last before hosting the one
                // at this position.
                if (adHolder.adLayout.getChildCount() > 0) {
                    adHolder.adLayout.removeAllViews();
                }
                // The ad may still sit in the holder that showed it before.
                if (mrec.getParent() != null) {
                    ((ViewGroup) mrec.getParent()).removeView(mrec);
                }
                adHolder.adLayout.addView(mrec);
            }
        } else if (viewType == 5) {
            if (items.get(position) != null) {
                AdView adView = (AdView) items.get(position);
                RectangleAdHolder adHolder = (RectangleAdHolder) holder;
                if (adHolder.adLayout.getChildCount() > 0) {
                    adHolder.adLayout.removeAllViews();
                }
                // An Android View can have only one parent, and addView throws
                // IllegalStateException if the AdView is still attached to another row's layout.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adHolder.adLayout.addView(adView);
                // A fresh ad request goes out each time this row is bound, including after
                // scrolling back to it.
                adView.loadAd(new AdRequest.Builder().build());
            }
        } else if (viewType == 8) {
            if (items.get(position) != null) {
                CategoryHolder categoryHolder = (CategoryHolder) holder;
                List hashTagCategories = (List) items.get(position);
                CategoryAdapter categoryAdapter = categoryHolder.adapter;
                // The element is a raw List whose first entry is a HashTagCategory, as
                // resolveViewType checked.
                categoryAdapter.setItems(hashTagCategories);
            }
        } else if (viewType == 7) {
            if (items.get(position) != null) {
                HashTagHolder hashTagHolder = (HashTagHolder) holder;
                List hashTags = (List) items.get(position);
                HashTagAdapter hashTagAdapter = hashTagHolder.adapter;
                // The listener is set on every bind and reads the outer listener field at
                // selection time, forwarding hash tag choices from the inner list to
                // OnPostActionListener.onHashTagSelected.
                hashTagAdapter.setListener(new HashTagAdapter.Listener() {
                    @Override
                    public void onHashTagSelected(String hashTag) {
                        if (listener != null) {
                            listener.onHashTagSelected(hashTag);
                        }
                    }
                });
                hashTagAdapter.setItems(hashTags);
            }
        } else if (viewType == 1) {
            // Every view state on the row is set or reset below because the holder may carry a
            // different post's state from an earlier bind.
            PostHolder postHolder = (PostHolder) holder;
            Post post = (Post) items.get(position);
            // Both values are resource ids, either colors or drawables depending on alternateRow,
            // and serve as Picasso placeholder, error image and view background.
            int placeholderColor;
            int placeholderBackground;
            // With alternateRow and alternateColors true, even positions get place_holder_even and
            // odd positions place_holder_odd; turning alternateColors off makes both
            // place_holder_even.
            if (alternateRow) {
                if (alternateColors) {
                    placeholderColor = R.color.place_holder_odd;
                } else {
                    placeholderColor = R.color.place_holder_even;
                }
                placeholderBackground = R.color.place_holder_even;
            } else {
                if (alternateColors) {
                    placeholderColor = R.drawable.place_holder_item_odd;
                } else {
                    placeholderColor = R.drawable.place_holder_item_even;
                }

                placeholderBackground = R.drawable.place_holder_item_even;
            }
            // A recycled row may still be loading the last post's GIF; that load and its animation
            // end here.
            Glide.with(context).clear(postHolder.previewImage);
            // Also hides a loading animation left running by the previous post's GIF load.
            stopLoading(postHolder.loadingView);
            // Type 1 posts first show Picasso's still decode; the animated GIF is loaded only when
            // the image is tapped, through toggleGif.
            if (post.imageType == 1) {
                // Marks the post as showing a still, so the next tap takes toggleGif's first-load
                // branch instead of looking for a GifDrawable.
                post.setIsLoadedGif(false);
                postHolder.gifLoadingIcon.setVisibility(View.VISIBLE);
                // The still-image path below is the same for both branches; only the GIF badge and
                // the loaded flag differ.
                RequestCreator requestCreator = Picasso.with(context).load(post.imagePath);
                if (requestCreator != null) {
                    // Tagging by context groups every feed image request so Picasso can pause,
                    // resume or cancel them together by that tag.
                    requestCreator.tag(context);
                    // Parity picks the placeholder: position 4 uses placeholderBackground,
                    // position 5 uses placeholderColor.
                    if (position % 2 == 0) {
                        requestCreator.placeholder(placeholderBackground);
                        requestCreator.error(placeholderBackground);
                        if (showPlaceholderBackground) {
                            postHolder.previewImage.setBackgroundResource(placeholderBackground);
                        }
                    } else {
                        requestCreator.placeholder(placeholderColor);
                        requestCreator.error(placeholderColor);
                        if (showPlaceholderBackground) {
                            postHolder.previewImage.setBackgroundResource(placeholderColor);
                        }
                    }
                    // Rounds the decoded bitmap with radius cornerRadius and a margin of 0.
                    if (roundedCorners) {
                        requestCreator.transform(new RoundedCornersTransformation(cornerRadius, 0));
                    }
                    // fit() resizes the bitmap to the ImageView's measured size, deferring the
                    // request until the view has been laid out.
                    if (fadeIn) {
                        requestCreator.fit();
                    }

                    // Picasso now owns the ImageView's drawable until its load completes or is
                    // replaced.
                    requestCreator.into(postHolder.previewImage);
                }

            } else {
                // Non-GIF posts hide the badge, since a tap on them opens the post instead of
                // playing anything.
                postHolder.gifLoadingIcon.setVisibility(View.GONE);
                RequestCreator requestCreator = Picasso.with(context).load(post.imagePath);
                if (requestCreator != null) {
                    requestCreator.tag(context);
                    if (position % 2 == 0) {
                        requestCreator.placeholder(placeholderBackground);
                        requestCreator.error(placeholderBackground);
                        if (showPlaceholderBackground) {
                            postHolder.previewImage.setBackgroundResource(placeholderBackground);

                        }
                    } else {
                        requestCreator.placeholder(placeholderColor);
                        requestCreator.error(placeholderColor);
                        if (showPlaceholderBackground) {
                            postHolder.previewImage.setBackgroundResource(placeholderColor);
                        }
                    }
                    if (roundedCorners) {
                        requestCreator.transform(new RoundedCornersTransformation(cornerRadius, 0));
                    }
                    if (fadeIn) {
                        requestCreator.fit();
                    }
                    requestCreator.into(postHolder.previewImage);
                }
            }
            // A recycled row keeps the last post's author until this post's is bound.
            Picasso.with(context).cancelRequest(postHolder.avatarImage);
            // The default avatar and empty title stay in place when the author has no avatar URL
            // or display name.
            postHolder.avatarImage.setImageResource(R.drawable.ic_avatar_user_2);
            postHolder.avatarImage.setOnClickListener(null);
            postHolder.titleText.setText("");
            postHolder.titleText.setOnClickListener(null);
            // With an author, both avatar and name open the author; with none, the listener is
            // told instead.
            if (post.author != null) {
                String avatarUrl = post.author.avatarUrl;
                if (avatarUrl != null && !avatarUrl.equals("")) {
                    RequestCreator requestCreator = Picasso.with(context).load(post.author.avatarUrl);
                    requestCreator.placeholder(R.drawable.ic_avatar_user_2);
                    requestCreator.error(R.drawable.ic_avatar_user_2);
                    requestCreator.fit();
                    requestCreator.into(postHolder.avatarImage);
                }
                // The title only gets a click handler when there is a name to show; the avatar
                // gets one for any author.
                if (post.author.getDisplayName() != null) {
                    postHolder.titleText.setText(post.author.getDisplayName());
                    postHolder.titleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // getAdapterPosition() is read at tap time and is
                                // RecyclerView.NO_POSITION (-1) if the row is no longer bound to
                                // adapter data.
                                listener.onAuthorClicked(post, postHolder.getAdapterPosition());
                            }
                        }
                    });
                }
                postHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAuthorClicked(post, postHolder.getAdapterPosition());
                        }
                    }
                });
            } else {
                // Called during binding with the bind-time position, so the listener hears about
                // the same post every time its row is bound again.
                if (listener != null) {
                    listener.onPostUnauthored(post, position);
                }
            }
            // An empty caption hides the view rather than leaving a blank line; the caption text
            // is also where PostHolder's hash tag helper finds its tags.
            if (post.caption != null && !post.caption.equals("")) {
                postHolder.captionText.setVisibility(View.VISIBLE);
                postHolder.captionText.setText(post.caption);
            } else {
                postHolder.captionText.setVisibility(View.GONE);
            }
            if (post.dateTime >= 0) {
                postHolder.dateTimeText.setVisibility(View.GONE);
            } else {
                postHolder.dateTimeText.setVisibility(View.VISIBLE);
                postHolder.dateTimeText.setText(TimeFormatter.formatRelativeTime(context, -post.dateTime));
            }
            // GIF posts toggle playback in place; any other post is handed to onPostClicked.
            postHolder.previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (post.imageType == 1) {
                        toggleGif(post, postHolder, true);
                    } else {
                        if (listener != null) {
                            listener.onPostClicked(post, postHolder.getAdapterPosition());
                        }
                    }
                }
            });
            // The selected icon is optional in the layout, so a null view is skipped.
            if (postHolder.selectedIcon != null) {
                if (position == selectedPosition) {
                    postHolder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    postHolder.selectedIcon.setVisibility(View.GONE);
                }
            }
            postHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLikeClicked(post, postHolder.getAdapterPosition());
                    }
                }
            });
            postHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentsClicked(post, postHolder.getAdapterPosition());
                    }
                }
            });
            postHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFollowClicked(post, postHolder.getAdapterPosition());
                    }
                }
            });
            // A null or empty liked list hides both the total and its icon.
            if (post.likedList != null && post.likedList.size() > 0) {
                postHolder.likeTotalText.setVisibility(View.VISIBLE);
                postHolder.likeTotalIcon.setVisibility(View.VISIBLE);
                // Haha mode shows only the number, such as 3; otherwise text like 1 like or 3
                // likes.
                if (hahaMode) {
                    postHolder.likeTotalIcon.setImageResource(R.drawable.ic_haha_total);
                    postHolder.likeTotalText.setText("" + post.likedList.size());
                } else {
                    postHolder.likeTotalIcon.setImageResource(R.drawable.ic_love_press);
                    postHolder.likeTotalText.setText("" + post.likedList.size() + (post.likedList.size() > 1 ? " likes" : " like"));
                }

                postHolder.likeTotalText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLikeTotalClicked(post, postHolder.getAdapterPosition());
                        }
                    }
                });
                postHolder.likeTotalIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLikeTotalClicked(post, postHolder.getAdapterPosition());
                        }
                    }
                });

            } else {
                postHolder.likeTotalText.setVisibility(View.GONE);
                postHolder.likeTotalIcon.setVisibility(View.GONE);
            }
            // Haha mode shows the not-funny button and total; the other mode hides both and uses
            // love icons with Like or Unlike.
            if (hahaMode) {
                postHolder.likeLabel.setText("Haha");
                if (post.isLiked()) {
                    postHolder.likeIcon.setImageResource(R.drawable.ic_haha_pressed);
                } else {
                    postHolder.likeIcon.setImageResource(R.drawable.ic_haha);
                }
                // Hash tags passed to the listener come from the caption shown in this holder at
                // tap time.
                postHolder.notFunnyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onNotFunnyClicked(postHolder.getHashTags(), post, postHolder.getAdapterPosition());
                        }
                    }
                });
                // Without a signed-in user or post author the not-funny icon is always the
                // unpressed one.
                User user = AppSession.currentUser;
                if (user == null) {
                    postHolder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny);
                } else {
                    if (post.author == null) {
                        postHolder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny);
                    } else {
                        if (post.isNotFunnyByCurrentUser(user.userId)) {
                            postHolder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny_pressed);
                        } else {
                            postHolder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny);
                        }
                    }
                }
                postHolder.notFunnyButton.setVisibility(View.VISIBLE);
                // A count of 0 or less hides the total layout; 4 shows the text 4.
                int notFunnyCount = post.getNotFunnyCount();
                if (notFunnyCount > 0) {
                    postHolder.notFunnyTotalText.setText("" + notFunnyCount);
                    postHolder.notFunnyTotalLayout.setVisibility(View.VISIBLE);

                } else {
                    postHolder.notFunnyTotalLayout.setVisibility(View.GONE);
                }
            } else {
                postHolder.notFunnyTotalLayout.setVisibility(View.GONE);
                postHolder.notFunnyButton.setVisibility(View.GONE);
                if (post.isLiked()) {
                    postHolder.likeIcon.setImageResource(R.drawable.ic_loved);
                    postHolder.likeLabel.setText("Unlike");
                } else {
                    postHolder.likeIcon.setImageResource(R.drawable.ic_love);
                    postHolder.likeLabel.setText("Like");
                }
            }
            // Example: 1 comment gives 1 comment, 2 gives 2 comments; an empty or null list hides
            // both the count and the separator dot.
            if (post.commentList != null && post.commentList.size() > 0) {
                postHolder.commentCountText.setVisibility(View.VISIBLE);
                postHolder.dotText.setVisibility(View.VISIBLE);
                postHolder.commentCountText.setText("" + post.commentList.size() + (post.commentList.size() <= 1 ? " comment" : " comments"));
                postHolder.commentCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCommentsClicked(post, postHolder.getAdapterPosition());
                        }
                    }
                });
            } else {
                postHolder.commentCountText.setVisibility(View.GONE);
                postHolder.dotText.setVisibility(View.GONE);
            }
            // Signed-out users see Follow on every post; signed-in users never see it on their own
            // posts or on posts without an author.
            User user = AppSession.currentUser;
            if (user == null) {
                postHolder.followButton.setVisibility(View.VISIBLE);
                postHolder.followButton.setText(context.getResources().getString(R.string.follow));
            } else {
                if (post.author == null) {
                    postHolder.followButton.setVisibility(View.GONE);
                } else if (post.author.userId.equals(user.userId)) {
                    postHolder.followButton.setVisibility(View.GONE);
                } else {
                    // Following or Follow depends on whether the author lists the current user as
                    // a follower.
                    if (post.author.isFollowedByUser(AppSession.currentUser.userId)) {
                        postHolder.followButton.setVisibility(View.VISIBLE);
                        postHolder.followButton.setText(context.getResources().getString(R.string.following));
                    } else {
                        postHolder.followButton.setVisibility(View.VISIBLE);
                        postHolder.followButton.setText(context.getResources().getString(R.string.follow));
                    }
                }
            }
            // All four conditions must hold: a signed-in user, a post author, the two user ids
            // equal, and editable set.
            if (AppSession.currentUser != null && post.author != null && AppSession.currentUser.userId.equals(post.author.userId) && editable) {
                postHolder.editButton.setVisibility(View.VISIBLE);
                postHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEditClicked(v, post, postHolder.getAdapterPosition(), postHolder.getHashTags());
                        }
                    }
                });
            } else {
                postHolder.editButton.setVisibility(View.GONE);
            }
            // The post layout's own ad slot is hidden on every post row.
            postHolder.adLayout.setVisibility(View.GONE);
        }
    }

    // View types: 1 post, 2 loading footer, 3 Facebook native ad, 4 AdMob unified ad,
    // 5 AdMob banner, 6 StartApp Mrec, 7 hash tag text list, 8 hash tag category list, 9 StartApp native ad.
    private int resolveViewType(int position) {
        // A null element is an ad slot whose type depends on which network AdManager reports at
        // bind time.
        Object object = items.get(position);
        if (object == null) {
            if (AdManager.getInstance().isMediaAdmob()) {
                return 4;
            } else {
                return 3;
            }
        } else if (object instanceof AdView) {
            return 5;
        } else if (object instanceof Mrec) {
            return 6;
        } else if (object instanceof NativeAdDetails) {
            return 9;
        } else if (object instanceof UnifiedNativeAd) {
            return 4;
        } else if (object instanceof NativeAd) {
            return 3;
        } else if (object instanceof List) {
            List list = (List) object;
            // An empty list or one whose first entry is not a HashTagCategory becomes a hash tag
            // text strip, type 7; later entries are not checked.
            if (list != null && list.size() > 0 && list.get(0) instanceof HashTagCategory) {
                return 8;
            } else {
                return 7;
            }
        } else {
            // Any other object is treated as a Post and is cast to one in onBindViewHolder.
            return 1;
        }
    }

    /**
     * Each view type maps to one layout; anything not listed, including type 1, becomes a post
     * row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_social_bottom, parent, false);
            return new LoadingHolder(view);
        }
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_social_ads, parent, false);
            return new FacebookAdHolder(view);
        }
        if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_social_ads_admob_unified, parent, false);
            return new AdmobAdHolder(view);
        }
        // Both banner kinds share one holder whose adLayout receives the ad view at bind time.
        if (viewType == 5 || viewType == 6) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_social_ads_rectangle, parent, false);
            return new RectangleAdHolder(view);
        }
        if (viewType == 9) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_social_ads_startapp, parent, false);
            return new StartAppAdHolder(view);
        }
        // Types 7 and 8 inflate the same layout; both holders cast its root view to a
        // RecyclerView, so that layout's root must be one.
        if (viewType == 8) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_social_hash_tag_text, parent, false);
            return new CategoryHolder(view);
        }
        if (viewType == 7) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_social_hash_tag_text, parent, false);
            return new HashTagHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_social, parent, false);
        // The listener passed here is fixed for this holder's caption hash tag clicks; a later
        // setListener does not reach holders created before it.
        return new PostHolder(view, listener);
    }

    /**
     * Fills the Facebook native ad views and then registers the row for impressions and clicks.
     */
    private void bindFacebookAd(FacebookAdHolder adHolder, NativeAd nativeAd) {
        // Detaches the ad from any row it was registered on before, since the same NativeAd may be
        // bound again after recycling.
        nativeAd.unregisterView();

        // Set the Text.
        adHolder.titleText.setText(nativeAd.getAdvertiserName());
        if (adHolder.bodyText != null) {
            adHolder.bodyText.setText(nativeAd.getAdBodyText());
        }
        // bodyText is checked for null above, so the layout may omit it; the other views are used
        // without a check.
        adHolder.socialContextText.setText(nativeAd.getAdSocialContext());
        // INVISIBLE keeps the button's space when the ad has no call to action, so the row height
        // does not change.
        adHolder.ctaButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        adHolder.ctaButton.setText(nativeAd.getAdCallToAction());
        adHolder.sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        // Only an empty container gets an AdChoicesView, so rebinding a recycled holder does not
        // stack several of them.
        if(adHolder.adChoicesContainer.getChildCount() <= 0 ) {
            AdChoicesView adChoicesView = new AdChoicesView(adHolder.itemView.getContext(), nativeAd, true);
            adHolder.adChoicesContainer.addView(adChoicesView, 0);
        }
        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        // Only the title and call-to-action button are clickable; the whole item view, media and
        // icon are passed separately to registerViewForInteraction.
        clickableViews.add(adHolder.titleText);
        clickableViews.add(adHolder.ctaButton);
        nativeAd.registerViewForInteraction(
                adHolder.itemView,
                adHolder.mediaView,
                adHolder.iconView,
                clickableViews);
    }

    /**
     * Copies each AdMob asset into the views AdmobAdHolder registered, then hands the ad to the
     * view last.
     */
    private void bindAdmobAd(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView, AdmobAdHolder adHolder) {
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());

        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

        // A missing icon leaves its space (INVISIBLE) rather than collapsing the layout.
        com.google.android.gms.ads.formats.NativeAd.Image icon = unifiedNativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // With neither price nor store, all three views stay INVISIBLE, keeping their space; with
        // only one, the dot and the missing field collapse to GONE.
        if (unifiedNativeAd.getPrice() == null && unifiedNativeAd.getStore() == null) {
            adHolder.dotText.setVisibility(View.INVISIBLE);
            adView.getPriceView().setVisibility(View.INVISIBLE);
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            // The dot separates price from store, so it shows only when both exist; example: price
            // set, store null gives dot GONE, price visible, store GONE.
            if (unifiedNativeAd.getPrice() == null || unifiedNativeAd.getStore() == null) {
                adHolder.dotText.setVisibility(View.GONE);
            } else {
                adHolder.dotText.setVisibility(View.VISIBLE);
            }
            if (unifiedNativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.GONE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
            }
            if (unifiedNativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
            }
        }

        // The rating is a Double from the ad and RatingBar takes a float.
        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Loads the icon and main image with Picasso, fills the texts and registers the container; any
     * exception is printed and the row stays as filled so far.
     */
    private static void bindStartAppAd(Context context, NativeAdDetails details, StartAppAdHolder adHolder) {
        try {
            if (details != null) {
                Picasso.with(context).load(details.getSecondaryImageUrl()).into(adHolder.appIconView);
                Picasso.with(context).load(details.getImageUrl()).into(adHolder.mediaImage);
                adHolder.headlineText.setText(details.getTitle());
                adHolder.bodyText.setText(details.getDescription());
                // The call-to-action label is chosen here from isApp, not taken from the ad.
                adHolder.ctaButton.setText(details.isApp() ? "Install" : "Open");
                // The whole container is registered, so a tap anywhere in it counts as an ad
                // click.
                details.registerViewForInteraction(adHolder.adContainer);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays the looping loading.json animation from assets and makes it visible; a null view, when
     * the layout lacks it, is ignored.
     */
    private void showLoading(LottieAnimationView lottieAnimationView) {
        if (lottieAnimationView != null) {
            lottieAnimationView.setAnimation("loading.json");
            lottieAnimationView.loop(true);
            lottieAnimationView.playAnimation();
            lottieAnimationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only hides the view; the animation is not cancelled, unlike stopLoading.
     */
    private void hideLoading(LottieAnimationView lottieAnimationView) {
        if (lottieAnimationView != null) {
            lottieAnimationView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the view and cancels its animation; used when a row is rebound and when a GIF load
     * ends.
     */
    private void stopLoading(LottieAnimationView lottieAnimationView) {
        if (lottieAnimationView != null) {
            lottieAnimationView.setVisibility(View.GONE);
            lottieAnimationView.cancelAnimation();
        }
    }

    /**
     * Drives GIF playback for one post row from its isLoadedGif flag and the drawable the
     * ImageView holds.
     */
    private void toggleGif(Post post, PostHolder holder, boolean shouldStop) {
        // Flag set means a Glide GIF load was started for this post; it is cleared on bind and on
        // load failure.
        if (post.isIsLoadedGif()) {
            Drawable drawable = holder.previewImage.getDrawable();
            // The flag is set but nothing is shown, so the GIF is requested again, this time with
            // a placeholder color while it loads.
            if (drawable == null) {
                post.setIsLoadedGif(true);
                holder.gifLoadingIcon.setVisibility(View.GONE);
                showLoading(holder.loadingView);
                RequestBuilder<GifDrawable> requestBuilder = Glide.with(context).asGif();
                requestBuilder.load(post.imagePath);
                // Placeholder and error are both place_holder_even, so a failed load looks like an
                // empty row.
                requestBuilder.apply(new RequestOptions().placeholder(R.color.place_holder_even).error(R.color.place_holder_even));
                requestBuilder.listener(gifLoadListener(post, holder));
                requestBuilder.into(holder.previewImage);

            } else {
                // Any drawable that is not a GifDrawable, such as the still shown before the GIF
                // arrives, makes the tap do nothing.
                if (drawable instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) drawable;
                    // Running plus shouldStop pauses and brings back the badge; a stopped GIF
                    // always restarts, whatever shouldStop is.
                    if (gifDrawable.isRunning()) {
                        if (shouldStop) {
                            gifDrawable.stop();
                            hideLoading(holder.loadingView);
                            holder.gifLoadingIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        gifDrawable.start();
                        hideLoading(holder.loadingView);
                        holder.gifLoadingIcon.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // First tap on a GIF post: the flag is set before the load so a second tap goes to the
            // branches above, and the listener clears it again if the load fails.
            post.setIsLoadedGif(true);
            showLoading(holder.loadingView);
            holder.gifLoadingIcon.setVisibility(View.GONE);
            RequestBuilder<GifDrawable> requestBuilder = Glide.with(context).asGif();
            requestBuilder.load(post.imagePath);
            // Only an error image is set here, unlike the reload branch above.
            requestBuilder.apply(new RequestOptions().error(R.color.place_holder_even));
            requestBuilder.listener(gifLoadListener(post, holder));
            requestBuilder.into(holder.previewImage);
        }
    }

    /**
     * Returning false leaves Glide to set the result or its failure handling on the target. Either
     * result stops the loading animation; a failure shows the badge again, and a tap tries again.
     */
    private RequestListener<GifDrawable> gifLoadListener(final Post post, final PostHolder holder) {
        return new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                // Clearing the flag sends the next tap back to the first-load branch of toggleGif.
                post.setIsLoadedGif(false);
                stopLoading(holder.loadingView);
                holder.gifLoadingIcon.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                // Success leaves isLoadedGif set, so later taps find the GifDrawable and toggle
                // it.
                stopLoading(holder.loadingView);
                return false;
            }
        };
    }

    /**
     * Holds the Facebook native ad views looked up once per inflated row; bodyText may be null and
     * bindFacebookAd allows for that.
     */
    public static class FacebookAdHolder extends RecyclerView.ViewHolder {
        LinearLayout adChoicesContainer;
        ImageView iconView;
        TextView titleText;
        com.facebook.ads.MediaView mediaView;
        TextView socialContextText;
        TextView bodyText;
        TextView sponsoredLabel;
        Button ctaButton;

        public FacebookAdHolder(View view) {
            super(view);
            adChoicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices_container);
            iconView = (ImageView) view.findViewById(R.id.native_ad_icon);
            titleText = (TextView) view.findViewById(R.id.native_ad_title);
            mediaView = (com.facebook.ads.MediaView) view.findViewById(R.id.native_ad_media);
            socialContextText = (TextView) view.findViewById(R.id.native_ad_social_context);
            bodyText = (TextView) view.findViewById(R.id.native_ad_body);
            sponsoredLabel = (TextView) view.findViewById(R.id.native_ad_sponsored_label);
            ctaButton = (Button) view.findViewById(R.id.native_ad_call_to_action);
        }
    }

    /**
     * The footer row; its progress bar is hidden once endReached is set.
     */
    public static class LoadingHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public LoadingHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.pgb_item_social_bottom);
        }
    }

    /**
     * Registers each AdMob asset view with the UnifiedNativeAdView once, so every bind only has to
     * set values.
     */
    public static class AdmobAdHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView unifiedAdView;
        private TextView dotText;

        public AdmobAdHolder(View itemView) {
            super(itemView);

            unifiedAdView = itemView.findViewById(R.id.ad_view);
            MediaView mediaView = unifiedAdView.findViewById(R.id.ad_media);
            unifiedAdView.setMediaView(mediaView);
            // The ad's media content is added into the MediaView at runtime, so this listener
            // sizes each ImageView child as it arrives.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView mediaChild = (ImageView) child;
                        // Fixes the image height from a dimension resource and center-crops,
                        // trimming ad images taller or wider than that height.
                        mediaChild.getLayoutParams().height = (int) parent.getContext().getResources().getDimension(R.dimen.max_height_media_view_admob);
                        mediaChild.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mediaChild.requestLayout();
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });

            // Register the view used for each individual asset.
            unifiedAdView.setHeadlineView(unifiedAdView.findViewById(R.id.ad_headline));
            // Each asset view must be a child of unifiedAdView, since they are found through it;
            // bindAdmobAd casts them to TextView, Button, ImageView and RatingBar.
            unifiedAdView.setBodyView(unifiedAdView.findViewById(R.id.ad_body));
            unifiedAdView.setCallToActionView(unifiedAdView.findViewById(R.id.ad_call_to_action));
            unifiedAdView.setIconView(unifiedAdView.findViewById(R.id.ad_app_icon));
            unifiedAdView.setPriceView(unifiedAdView.findViewById(R.id.ad_price));
            unifiedAdView.setStarRatingView(unifiedAdView.findViewById(R.id.ad_stars));
            unifiedAdView.setStoreView(unifiedAdView.findViewById(R.id.ad_store));
            unifiedAdView.setAdvertiserView(unifiedAdView.findViewById(R.id.ad_advertiser));

            // The separator between price and store, looked up on the row rather than registered
            // with the ad view.
            dotText = itemView.findViewById(R.id.txt_item_social_ad_dot);
        }

        public UnifiedNativeAdView getUnifiedAdView() {
            return unifiedAdView;
        }
    }

    /**
     * Holds the StartApp ad views; every asset view is looked up inside adContainer, which is also
     * the view registered for clicks.
     */
    public static class StartAppAdHolder extends RecyclerView.ViewHolder {
        private LinearLayout adContainer;
        private ImageView appIconView;
        private TextView headlineText;
        private TextView bodyText;
        private ImageView mediaImage;
        private Button ctaButton;

        public StartAppAdHolder(View view) {
            super(view);
            // Cast implicitly to LinearLayout, so the view with this id must be one in this
            // layout.
            adContainer = view.findViewById(R.id.ad_view);
            appIconView = adContainer.findViewById(R.id.ad_app_icon);
            headlineText = adContainer.findViewById(R.id.ad_headline);
            bodyText = adContainer.findViewById(R.id.ad_body);
            mediaImage = adContainer.findViewById(R.id.ad_media);
            ctaButton = adContainer.findViewById(R.id.ad_call_to_action);
        }
    }

    /**
     * A horizontal strip of hash tags whose own adapter is created once per holder and given new
     * items on each bind.
     */
    public static class HashTagHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        HashTagAdapter adapter;

        public HashTagHolder(View itemView) {
            super(itemView);
            // The inflated root itself is the RecyclerView, so a layout with a different root
            // fails this cast.
            recyclerView = (RecyclerView) itemView;
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            adapter = new HashTagAdapter(R.layout.item_feed_hash_tag_text);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * A horizontal strip of hash tag categories; its adapter and decoration are set once per
     * holder.
     */
    public static class CategoryHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        CategoryAdapter adapter;

        public CategoryHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView;
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            adapter = new CategoryAdapter(itemView.getContext());
            recyclerView.setAdapter(adapter);
            // The spacing decoration is added in the constructor, not on bind, so recycling never
            // adds a second one.
            int rowSpacing = (int) itemView.getContext().getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(rowSpacing, 1));
        }
    }

    /**
     * Shared by AdMob banners and StartApp Mrecs; adLayout is emptied and refilled with the
     * position's ad view on every bind.
     */
    public static class RectangleAdHolder extends RecyclerView.ViewHolder {
        LinearLayout adLayout;

        public RectangleAdHolder(View view) {
            super(view);
            adLayout = view.findViewById(R.id.ll_item_social_ad_rectangle);
        }
    }

    /**
     * Holds a post row's views, found once per inflated row, and the hash tag helper attached to
     * its caption.
     */
    public static class PostHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private TextView titleText;
        private TextView captionText;
        private TextView dateTimeText;
        private RelativeLayout likeButton;
        private RelativeLayout commentButton;
        private TextView likeTotalText;
        private TextView commentCountText;
        private Button followButton;
        private ImageView avatarImage;
        private ImageView likeTotalIcon;
        private TextView likeLabel;
        private ImageView likeIcon;
        private TextView dotText;
        private ImageButton editButton;
        private ImageView selectedIcon;
        private Switch hideSwitch;
        private ImageView gifLoadingIcon;
        private LottieAnimationView loadingView;
        /**
         * Colors hash tags in the caption and reports taps on them; it also supplies the caption's
         * tags to the edit and not-funny callbacks.
         */
        private HashTagHelper hashTagHighlighter;
        private RelativeLayout notFunnyButton;
        private ImageView notFunnyIcon;
        private LinearLayout notFunnyTotalLayout;
        private TextView notFunnyTotalText;
        private LinearLayout adLayout;
        private Button addMoreLikeButton;
        private Switch hideCategorySwitch;
        private LinearLayout hideCategoryLayout;

        /**
         * listener is captured here only for caption hash tag clicks; every other click goes
         * through the adapter's listener field at tap time.
         */
        public PostHolder(View itemView, OnPostActionListener listener) {
            super(itemView);
            previewImage = (ImageView) itemView.findViewById(R.id.imv_item_social_preview);
            titleText = (TextView) itemView.findViewById(R.id.txt_item_social_title);
            captionText = (TextView) itemView.findViewById(R.id.txt_item_social_caption);
            dateTimeText = (TextView) itemView.findViewById(R.id.txt_social_date_time);
            likeButton = (RelativeLayout) itemView.findViewById(R.id.btn_item_social_like);
            commentButton = (RelativeLayout) itemView.findViewById(R.id.btn_item_social_comment);
            likeTotalText = (TextView) itemView.findViewById(R.id.txt_item_social_like_total);
            commentCountText = (TextView) itemView.findViewById(R.id.txt_item_social_comment);
            followButton = (Button) itemView.findViewById(R.id.btn_item_social_follow);
            avatarImage = (ImageView) itemView.findViewById(R.id.imv_social_avatar);
            likeTotalIcon = (ImageView) itemView.findViewById(R.id.imv_item_social_like_total);
            likeLabel = (TextView) itemView.findViewById(R.id.txt_item_social_like_btn);
            likeIcon = (ImageView) itemView.findViewById(R.id.imv_item_social_like_btn);
            dotText = (TextView) itemView.findViewById(R.id.txt_item_social_dot);
            editButton = (ImageButton) itemView.findViewById(R.id.imv_item_social_edit_post);
            selectedIcon = (ImageView) itemView.findViewById(R.id.imv_item_selected);
            hideSwitch = (Switch) itemView.findViewById(R.id.swc_item_social_hide);
            gifLoadingIcon = (ImageView) itemView.findViewById(R.id.imv_item_social_gif_loading);
            loadingView = itemView.findViewById(R.id.lav_item_social_loading);
            notFunnyButton = (RelativeLayout) itemView.findViewById(R.id.btn_item_social_not_funny);
            notFunnyIcon = (ImageView) itemView.findViewById(R.id.imv_item_social_not_funny);
            notFunnyTotalLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_social_not_funny_total);
            notFunnyTotalText = (TextView) itemView.findViewById(R.id.txt_item_social_not_funny_total);

            adLayout = itemView.findViewById(R.id.ll_item_social_ad);
            addMoreLikeButton = itemView.findViewById(R.id.btn_item_social_add_more_like);
            hideCategorySwitch = (Switch) itemView.findViewById(R.id.swc_item_social_hide_category);
            hideCategoryLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_social_hide_category);
            // The highlight color is resolved from the row's context once, when the holder is
            // created.
            hashTagHighlighter = HashTagHelper.Creator.create(ContextCompat.getColor(itemView.getContext(), R.color.hash_tag_highlight), new HashTagHelper.OnHashTagClickListener() {
                @Override
                public void onHashTagClicked(String hashTag) {
                    if (listener != null) {
                        listener.onHashTagClicked(hashTag);
                    }
                }
            });
            // Attaches the helper to the caption view, so it works on whatever text
            // onBindViewHolder later sets there.
            hashTagHighlighter.handle(captionText);
        }

        /**
         * Reads the tags from the caption text currently in this holder, so it reflects the last
         * bound post.
         */
        private List<String> getHashTags() {
            return hashTagHighlighter.getAllHashTags();
        }
    }
}
