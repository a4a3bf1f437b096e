/*
 * Shows posts in a list whose first row may be a hashtag row, followed by posts added ten at a
 * time from allPosts, with shown counting how many are already in. In the feed, reload reads every
 * user, then loads posts filtered by hashTag and swaps each author for the user just read. In mode
 * 2, it shows the posts given through setPosts. Like and not-funny taps need a signed-in user and
 * write under posts. Comments, likes lists and hashtag feeds are added over the container whose id
 * is viewerId. updated tells the listener on close whether anything changed.
 */
package com.fennolor.art.studio.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.community.fragment.RecentFragment;
import com.fennolor.art.studio.helper.ScreenNavigator;
import com.fennolor.art.studio.p.social.SocialFeedAdapter;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.time.AppSession;
import com.fennolor.art.studio.ui.FollowActions;
import com.fennolor.art.studio.ui.PostLoader;
import com.fennolor.art.studio.ui.ProfileRepository;
import com.fennolor.art.studio.ui.UserStore;
import com.fennolor.art.studio.utils.AppDialogs;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feed: posts newest first, a page at a time, with likes, comments, follows, hashtags and the
 * author's edit menu. With posts handed in (mode 2) it shows those, as a profile's post detail.
 */
public class PostDetailFragment extends Fragment implements SocialFeedAdapter.OnPostActionListener {
    static final int PAGE_SIZE = 10;
    /**
     * Holds an optional List<String> of hashtags at index 0, then Post objects; the adapter reads
     * this same list.
     */
    private final List<Object> items = new ArrayList<>();
    private List<Post> allPosts = new ArrayList<>();
    private List<Post> givenPosts;
    private SocialFeedAdapter adapter;
    private RecyclerView list;
    /**
     * How many of allPosts are already in items; the next page starts there.
     */
    private int shown;
    /**
     * The row to scroll to after the posts given in mode 2 appear.
     */
    private int position;
    /**
     * Used as the id of the container view that comment and hashtag screens are added to, and
     * handed to the login and follow-list helpers.
     */
    private int viewerId;
    /**
     * Mode 2 shows the posts given through setPosts and leaves out the hashtag row; other values
     * load the feed.
     */
    private int mode;
    private int sourceTab;
    private boolean editable = true;
    private boolean showHeader;
    private boolean compactMode;
    /**
     * Set by any like, vote, comment change or delete, and reported through onDetailClosed.
     */
    private boolean updated;
    private String title;
    private DetailListener detailListener;
    private View badge;
    private CommentFragment commentFragment;
    private FollowListFragment likeList;
    /**
     * When set, only posts carrying this tag are loaded, and the hashtag row is left out.
     */
    protected String hashTag;

    public interface DetailListener {
        void onDetailClosed(boolean updated);

        void onPostsUpdated(List<Post> posts);
    }

    /**
     * Sets only header visibility and the scroll row; other options go through the setters before
     * the view is created.
     */
    public static PostDetailFragment newInstance(String userId, boolean showHeader, int position) {
        PostDetailFragment fragment = new PostDetailFragment();
        fragment.showHeader = showHeader;
        fragment.position = position;
        return fragment;
    }

    public void setPosts(List<Post> posts) { givenPosts = posts; }
    public void setViewerId(int viewerId) { this.viewerId = viewerId; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setMode(int mode) { this.mode = mode; }
    public void setSourceTab(int sourceTab) { this.sourceTab = sourceTab; }
    public void setShowHeader(boolean showHeader) { this.showHeader = showHeader; }
    public void setDetailListener(DetailListener listener) { detailListener = listener; }
    public void setCompactMode(boolean compactMode) { this.compactMode = compactMode; }
    /** Nothing here differs for a detail opened from a profile. */
    public void setFromProfile(boolean fromProfile) { }
    public void setTitle(String title) { this.title = title; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_detail, container, false);
        view.findViewById(R.id.rlt_post_detail_header).setVisibility(showHeader ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.txt_post_detail_title)).setText(title != null ? title : getString(R.string.feeds));
        view.findViewById(R.id.imb_post_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        badge = view.findViewById(R.id.vie_post_detail_badge);
        list = view.findViewById(R.id.rcv_post_detail_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        adapter = new SocialFeedAdapter(items, getActivity());
        adapter.setEditable(editable);
        adapter.setListener(this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires once the last row is on screen and posts remain. For example, with 25
                // posts, 10 shown and the hashtag row present, reaching row 10 adds the next ten.
                if (layoutManager.findLastVisibleItemPosition() >= items.size() - 1 && shown < allPosts.size()) {
                    showNextPage();
                }
            }
        });
        reload();
        return view;
    }

    /** Reads the posts again, with their authors, and shows the first page. */
    public void reload() {
        if (givenPosts != null && mode == 2) {
            // Copies the given list so that deletions here leave the caller's list alone.
            allPosts = new ArrayList<>(givenPosts);
            showFirstPage();
            list.scrollToPosition(position);
            return;
        }
        FirebaseDatabase.getInstance().getReference("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Keyed by each user record's child key, which is looked up below with the post
                // author's userId.
                final Map<String, User> users = new HashMap<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    User user = child.getValue(User.class);
                    if (user != null) {
                        users.put(child.getKey(), user);
                    }
                }
                new PostLoader().loadPosts(new PostLoader.PostFilter() {
                    @Override
                    public boolean accept(Post post) {
                        // A null hashTag accepts every post.
                        return hashTag == null || post.hashTags.contains(hashTag);
                    }
                }, new PostLoader.PostsCallback() {
                    @Override
                    public void onPostsLoaded(List<Post> posts) {
                        // The answer can come after the fragment left its activity; in that case
                        // it is dropped.
                        if (posts == null || !isAdded()) {
                            return;
                        }
                        for (Post post : posts) {
                            if (post.author != null) {
                                // Replaces the author saved with the post by the current user
                                // record of the same id. An id with no record sets author to null,
                                // and author-based taps then do nothing for that post.
                                post.author = users.get(post.author.userId);
                            }
                        }
                        allPosts = posts;
                        showFirstPage();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void showFirstPage() {
        items.clear();
        shown = 0;
        // The hashtag row comes only from categories whose type is not 0, and only in the full
        // feed, never with a tag filter or in mode 2.
        if (hashTag == null && mode != 2 && AppSession.config != null && AppSession.config.hashTagCategory != null) {
            List<String> tags = new ArrayList<>();
            for (HashTagCategory category : AppSession.config.hashTagCategory) {
                if (category.type != 0) {
                    tags.addAll(category.hashTagList);
                }
            }
            if (!tags.isEmpty()) {
                items.add(tags);
            }
        }
        adapter.notifyDataSetChanged();
        // Starts the first page after clearing; for example, 25 posts give items [tags, p0..p9]
        // with shown at 10.
        showNextPage();
    }

    private void showNextPage() {
        // Appends up to PAGE_SIZE posts after those already shown. With 25 posts, the pages are
        // 0-9, 10-19 and 20-24, after which the adapter shows its end row.
        int end = Math.min(allPosts.size(), shown + PAGE_SIZE);
        // Inserted rows start after whatever is already in items, the hashtag row included.
        int start = items.size();
        items.addAll(allPosts.subList(shown, end));
        shown = end;
        adapter.notifyItemRangeInserted(start, end - start);
        if (shown < allPosts.size()) {
            adapter.setLoadingMore(true);
        } else {
            adapter.showEnd();
        }
    }

    public void refreshPosts() {
        adapter.notifyDataSetChanged();
    }

    /** The user followed (true) or unfollowed follower: its posts show the new state. */
    public void updateFields(String userId, String followerId, boolean followed) {
        // Adds followerId with true to, or removes it from, each matching author's follower map;
        // posts with no author are skipped.
        for (Object item : items) {
            if (item instanceof Post && ((Post) item).author != null && ((Post) item).author.userId.equals(userId)) {
                if (followed) {
                    ((Post) item).author.followerList.put(followerId, true);
                } else {
                    ((Post) item).author.followerList.remove(followerId);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setBadgeVisibility(int visibility) {
        if (badge != null) {
            badge.setVisibility(visibility);
        }
    }

    /** Comments or a likes list opened from here take the back press first; true when one did. */
    private boolean closeOpenList() {
        if (commentFragment != null && commentFragment.isVisible()) {
            // A comment screen that reports a change marks this screen updated and redraws the
            // posts.
            if (commentFragment.handleBackPress()) {
                updated = true;
                adapter.notifyDataSetChanged();
            }
            return true;
        }
        if (likeList != null && likeList.isVisible()) {
            // Its result is not used here; the back press is consumed either way.
            likeList.handleBack();
            return true;
        }
        return false;
    }

    public void hideDetail() {
        // Closes the detail through the listener only when no comments or likes screen was open;
        // without a listener, nothing else happens.
        if (!closeOpenList() && detailListener != null) {
            detailListener.onDetailClosed(updated);
        }
    }

    /** In a detail, back closes it; in the feed it goes home. */
    public void onBackPressed() {
        if (closeOpenList()) {
            return;
        }
        // A detail reports to its listener, a mode 2 screen without one removes itself, and the
        // feed switches the main activity to its home tab.
        if (detailListener != null || mode == 2) {
            if (detailListener != null) {
                detailListener.onDetailClosed(updated);
            } else {
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        } else if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showHomeTab();
        }
    }

    /**
     * True when no user is signed in; it then opens login, and a successful login reloads the
     * posts.
     */
    private boolean needsLogin() {
        if (AppSession.currentUser != null) {
            return false;
        }
        ScreenNavigator.showLogin(getActivity(), new LoginFragment.LoginListener() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess() {
                reload();
            }
        }, viewerId);
        return true;
    }

    /**
     * Flips the signed-in user's mark in the local map and at posts/<postId>/<list>/<uid>: a
     * present mark is removed, an absent one is set to true, so liking twice leaves no mark. Only
     * that row redraws. It needs a signed-in user, so callers check needsLogin first.
     */
    private void toggle(Map<String, Boolean> marks, String list, Post post, int pos) {
        String uid = AppSession.currentUser.userId;
        if (marks.containsKey(uid)) {
            marks.remove(uid);
            FirebaseDatabase.getInstance().getReference("posts").child(post.postId).child(list).child(uid).removeValue();
        } else {
            marks.put(uid, true);
            FirebaseDatabase.getInstance().getReference("posts").child(post.postId).child(list).child(uid).setValue(true);
        }
        updated = true;
        adapter.notifyItemChanged(pos);
    }

    @Override
    public void onPostClicked(Post post, int pos) {
    }

    @Override
    public void onLikeClicked(Post post, int pos) {
        if (!needsLogin()) {
            toggle(post.likedList, "likedList", post, pos);
        }
    }

    @Override
    public void onNotFunnyClicked(List<String> hashTags, Post post, int pos) {
        if (!needsLogin()) {
            toggle(post.notFunnyList, "notFunnyList", post, pos);
        }
    }

    @Override
    public void onLikeTotalClicked(Post post, int pos) {
        // Kept so that the next back press closes this list first.
        likeList = ScreenNavigator.openFollowList(getActivity(), viewerId, sourceTab, post.likedList, null, compactMode);
    }

    @Override
    public void onCommentsClicked(Post post, int pos) {
        if (needsLogin()) {
            return;
        }
        // Kept so that the next back press goes to the comments first; the comment screen may edit
        // only when this one is editable.
        commentFragment = CommentFragment.newInstance();
        commentFragment.setPostAndUser(post, AppSession.currentUser, sourceTab);
        commentFragment.setSourceType(sourceTab);
        commentFragment.setCanEdit(editable);
        getActivity().getSupportFragmentManager().beginTransaction().add(viewerId, commentFragment, "CommentFragment").commitAllowingStateLoss();
    }

    @Override
    public void onFollowClicked(final Post post, final int pos) {
        if (needsLogin() || post.author == null) {
            return;
        }
        FollowActions.OnFollowChangedListener listener = new FollowActions.OnFollowChangedListener() {
            @Override
            public void onFollowChanged(boolean followed) {
                updateFields(post.author.userId, AppSession.currentUser.userId, followed);
            }
        };
        // The author's local follower map decides between follow and unfollow; the listener then
        // updates every listed post by that author.
        if (post.author.isFollowedByUser(AppSession.currentUser.userId)) {
            ProfileRepository.unfollowUser(post.author, AppSession.currentUser, listener);
        } else {
            ProfileRepository.followUser(post.author, AppSession.currentUser, listener);
        }
    }

    @Override
    public void onAuthorClicked(Post post, int pos) {
        if (post.author != null && getActivity() instanceof MainActivity) {
            // Opens the profile in this screen's mode, marked as the viewer's own when the author
            // is the signed-in user.
            ScreenNavigator.openProfile((MainActivity) getActivity(), post.author, post.author.userId, sourceTab, mode, null, false,
                    AppSession.currentUser != null && AppSession.currentUser.userId.equals(post.author.userId), null);
        }
    }

    /** A post whose author is gone leaves the list. */
    @Override
    public void onPostUnauthored(final Post post, int pos) {
        // Runs on a later main-thread turn and finds the post by identity at that point, since pos
        // may no longer match its row.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int index = items.indexOf(post);
                if (index >= 0) {
                    adapter.removeItem(index);
                }
            }
        });
    }

    @Override
    public void onEditClicked(View view, final Post post, final int pos, List<String> hashTags) {
        PopupMenu menu = new PopupMenu(getActivity(), view);
        menu.getMenuInflater().inflate(R.menu.edit_post_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the delete item acts, and only after a confirm; every item click is
                // reported as handled.
                if (item.getItemId() == R.id.menu_edit_post_delete) {
                    AppDialogs.showConfirmDialog(getActivity(), null, getString(R.string.delete_post_message),
                            getString(R.string.delete_dialog_button), true, true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deletePost(post);
                                }
                            });
                }
                return true;
            }
        });
        menu.show();
    }

    private void deletePost(Post post) {
        // Deletes the post node, then removes the id from the signed-in user's list, lowers their
        // post count without going below 0, and saves the user.
        FirebaseDatabase.getInstance().getReference("posts").child(post.postId).removeValue();
        User user = AppSession.currentUser;
        user.postIdList.remove(post.postId);
        user.postCount = Math.max(0, user.postCount - 1);
        UserStore.save(user);
        // The post leaves both the full list and the shown rows; the listener gets the remaining
        // posts.
        allPosts.remove(post);
        int index = items.indexOf(post);
        if (index >= 0) {
            adapter.removeItem(index);
        }
        updated = true;
        if (detailListener != null) {
            detailListener.onPostsUpdated(allPosts);
        }
    }

    @Override
    public void onHashTagClicked(String hashTag) {
        onHashTagSelected(hashTag);
    }

    @Override
    public void onHashTagSelected(String hashTag) {
        // Lower-cases the tag with Locale.US so the result does not depend on the device language;
        // for example, "Cats" opens the "cats" feed.
        RecentFragment recent = RecentFragment.newInstance(hashTag.toLowerCase(java.util.Locale.US));
        recent.setViewerId(viewerId);
        getActivity().getSupportFragmentManager().beginTransaction().add(viewerId, recent, "RecentFragment").commitAllowingStateLoss();
    }
}
