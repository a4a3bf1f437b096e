/*
 * Copies the signed-in user's notifications, sorts them newest first, marks each one seen and
 * saves the user. It then lists them through UserAdapter, with the message as the name and a
 * relative time as the detail. A tap looks up the notification by row position and loads its post,
 * shown alone in a post detail screen, or failing that its sender's profile.
 * AppSession.currentUser must be set before the view is created.
 */
package com.fennolor.art.studio.community.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.community.adapter.UserAdapter;
import com.fennolor.art.studio.fragment.PostDetailFragment;
import com.fennolor.art.studio.helper.ScreenNavigator;
import com.fennolor.art.studio.i.NotificationBaseBinding;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.time.AppSession;
import com.fennolor.art.studio.time.TimeFormatter;
import com.fennolor.art.studio.ui.ProfileRepository;
import com.fennolor.art.studio.ui.UserStore;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The signed-in user's notifications, newest first; a tap opens its post, or else the profile of
 * who it came from. Opening the list marks them seen.
 */
public class NotificationFragment extends Fragment {
    private NotificationBaseBinding binding;
    private int viewerId;

    public void setViewerId(int viewerId) {
        this.viewerId = viewerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_notification, container, false);
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A copy, so sorting never reorders the user's own list. The Notification objects are
        // shared, so marking them seen below changes the stored user.
        final List<Notification> notifications = new ArrayList<>(AppSession.currentUser.notificationsList);
        Collections.sort(notifications, new Comparator<Notification>() {
            @Override
            public int compare(Notification a, Notification b) {
                // Newest first: times 200 and 100 are ordered as 200, 100.
                return Long.compare(b.getDateTime(), a.getDateTime());
            }
        });
        // An empty list shows the looping empty animation instead.
        if (notifications.isEmpty()) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.emptyAnimation.setAnimation("em.json");
            binding.emptyAnimation.loop(true);
            binding.emptyAnimation.playAnimation();
        }
        List<User> senders = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        for (Notification notification : notifications) {
            // Each row reuses User to carry the sender id and, in displayName, the notification
            // message, so UserAdapter can draw it.
            User sender = new User();
            sender.userId = notification.userId;
            sender.displayName = notification.message;
            senders.add(sender);
            lines.add(TimeFormatter.formatRelativeTime(getActivity(), notification.getDateTime()));
            // Opening the list marks every notification seen, whether or not the user scrolls to
            // it.
            notification.seen = true;
        }
        // Persists the seen flags once, after the loop.
        UserStore.save(AppSession.currentUser);
        UserAdapter adapter = new UserAdapter(getActivity());
        adapter.setUsers(senders, lines);
        adapter.setOnUserClickListener(new UserAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(User user, int position) {
                // Row positions match the sorted notifications list, since both were built in the
                // same order.
                open(notifications.get(position));
            }
        });
        binding.notificationList.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.notificationList.setAdapter(adapter);
        return binding.getRoot();
    }

    private void open(final Notification notification) {
        // Navigation needs MainActivity; from any other host, a tap does nothing.
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }
        final MainActivity activity = (MainActivity) getActivity();
        // A post id takes precedence over a user id; with neither, the tap does nothing.
        if (notification.postId != null) {
            // The spinner shows during the post read and hides on both success and cancellation.
            binding.progressBar.setVisibility(View.VISIBLE);
            FirebaseDatabase.getInstance().getReference("posts").child(notification.postId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    binding.progressBar.setVisibility(View.GONE);
                    Post post = dataSnapshot.getValue(Post.class);
                    // A missing post or a detached fragment ends the tap with no screen change.
                    if (post != null && isAdded()) {
                        // The detail screen gets a one-post list for the signed-in user, in mode 2
                        // with its header shown.
                        PostDetailFragment detail = PostDetailFragment.newInstance(AppSession.currentUser.userId, true, 0);
                        List<Post> posts = new ArrayList<>();
                        posts.add(post);
                        detail.setPosts(posts);
                        detail.setViewerId(viewerId);
                        detail.setMode(2);
                        detail.setShowHeader(true);
                        ScreenNavigator.openPostDetail(activity, viewerId, detail);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    binding.progressBar.setVisibility(View.GONE);
                }
            });
        } else if (notification.userId != null) {
            ProfileRepository.loadUser(notification.userId, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    User user = dataSnapshot.getValue(User.class);
                    // A missing user record or a detached fragment leaves the tap without effect.
                    if (user != null && isAdded()) {
                        ScreenNavigator.openProfile(activity, user, user.userId, 1, 0, null, false, false, null);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    public void onBackPressed() {
        // Removal allows state loss, so back works even after the activity has saved its state.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
