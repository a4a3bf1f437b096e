/*
 * Loads every user once, drops reported ones, then loads all posts and totals the likes for each
 * author. Users are sorted by that total and shown with their rank and score. Ranking runs only if
 * the fragment is still attached when the posts arrive, and a failed users read leaves the list as
 * it was. Tapping a row opens that user's profile, flagged as the viewer's own when it matches the
 * signed-in user.
 */
package com.fennolor.art.studio.community.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.community.adapter.UserAdapter;
import com.fennolor.art.studio.helper.ScreenNavigator;
import com.fennolor.art.studio.i.ViewBindingBase;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.time.AppSession;
import com.fennolor.art.studio.ui.PostLoader;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The users ranked by the likes their posts got; a tap opens the profile.
 */
public class LeaderBoardFragment extends Fragment {
    private ViewBindingBase binding;
    private UserAdapter adapter;
    private int viewerId;

    public void setViewerId(int viewerId) {
        this.viewerId = viewerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_leader_board, container, false);
        binding.leaderBoardList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new UserAdapter(getActivity());
        adapter.setOnUserClickListener(new UserAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(User user, int position) {
                if (getActivity() instanceof MainActivity) {
                    final MainActivity activity = (MainActivity) getActivity();
                    // The second-to-last flag is true only when a user is signed in and is the one
                    // tapped.
                    ScreenNavigator.openProfile(activity, user, user.userId, 2, 0, null, false,
                            AppSession.currentUser != null && AppSession.currentUser.userId.equals(user.userId), null);
                }
            }
        });
        binding.leaderBoardList.setAdapter(adapter);
        reload();
        return binding.getRoot();
    }

    /** Reads the users and the posts again and ranks them. */
    public void reload() {
        // A single read, not a live listener, so the board changes only when reload runs again.
        FirebaseDatabase.getInstance().getReference("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final List<User> users = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    User user = child.getValue(User.class);
                    // Users with reportStatus 1 never appear on the board.
                    if (user != null && user.reportStatus != 1) {
                        users.add(user);
                    }
                }
                new PostLoader().loadPosts(new PostLoader.PostFilter() {
                    @Override
                    public boolean accept(Post post) {
                        // Every post counts toward the totals.
                        return true;
                    }
                }, new PostLoader.PostsCallback() {
                    @Override
                    public void onPostsLoaded(List<Post> posts) {
                        // getString in rank needs an attached fragment, and a null post list
                        // leaves the board unchanged.
                        if (posts != null && isAdded()) {
                            rank(users, posts);
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Orders the users list in place and hands it to the adapter with matching detail lines.
     */
    private void rank(List<User> users, List<Post> posts) {
        final Map<String, Integer> likes = new HashMap<>();
        for (Post post : posts) {
            if (post.author != null) {
                Integer count = likes.get(post.author.userId);
                // Likes add up per author id: posts with 3 and 2 likes give that author 5. Each
                // post's likedList must be non-null here.
                likes.put(post.author.userId, (count == null ? 0 : count) + post.likedList.size());
            }
        }
        // Sorted by total, highest first. Users with no posts score 0, and the stable sort keeps
        // ties in the order the users were read.
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return Integer.compare(score(likes, b), score(likes, a));
            }
        });
        List<String> details = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            // Ranks are 1-based: if B has 7 likes and A has 5, B's line carries rank 1 and 7, and
            // A's carries rank 2 and 5.
            details.add(getString(R.string.leader_board_rank, i + 1, score(likes, users.get(i))));
        }
        adapter.setUsers(users, details);
    }

    private static int score(Map<String, Integer> likes, User user) {
        Integer count = likes.get(user.userId);
        return count == null ? 0 : count;
    }

    public void scrollToPosition(int position) {
        binding.leaderBoardList.scrollToPosition(position);
    }

    /** Back from the leaderboard goes to the home tab. */
    public void onBackPressed() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showHomeTab();
        }
    }
}
