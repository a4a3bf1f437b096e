/*
 * Takes a collection of user ids, loads each user's record separately and fills a list whose rows
 * show each user's follower count. Tapping a row opens a profile over the activity and remembers
 * it. The back button and handleBack then close that profile first and only later remove this
 * list. A follow change made inside a profile is gathered in followChanged and reported when the
 * list closes. setUserIds must run before the view is created.
 */
package com.fennolor.art.studio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.community.adapter.UserAdapter;
import com.fennolor.art.studio.helper.ScreenNavigator;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.time.AppSession;
import com.fennolor.art.studio.ui.ProfileRepository;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The users of a follower, following or likes list; a tap opens that user's profile.
 */
public class FollowListFragment extends Fragment {
    private Collection<String> userIds = new ArrayList<>();
    private int sourceTab;
    /**
     * Once set, it stays true for the life of this fragment.
     */
    private boolean followChanged;
    private ProfileFragment profileFragment;
    private final List<User> users = new ArrayList<>();
    private UserAdapter adapter;

    public void setUserIds(Collection<String> userIds, int sourceTab) {
        this.userIds = userIds;
        this.sourceTab = sourceTab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_list, container, false);
        ((TextView) view.findViewById(R.id.txt_follow_list_title)).setText(getString(R.string.people_count, userIds.size()));
        view.findViewById(R.id.imb_follow_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        RecyclerView list = view.findViewById(R.id.rcv_follow_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new UserAdapter(getActivity());
        adapter.setOnUserClickListener(new UserAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(User user, int position) {
                if (getActivity() instanceof MainActivity) {
                    // Opens the profile with mode 0, marked as the viewer's own when the tapped id
                    // equals the signed-in user's id.
                    profileFragment = ScreenNavigator.openProfile((MainActivity) getActivity(), user, user.userId, sourceTab, 0, null, false,
                            AppSession.currentUser != null && AppSession.currentUser.userId.equals(user.userId), new ProfileFragment.BackListener() {
                                @Override
                                public void onBack() {
                                    // Reads the field when back fires, so it removes the profile
                                    // opened last.
                                    getActivity().getSupportFragmentManager().beginTransaction().remove(profileFragment).commitAllowingStateLoss();
                                }
                            });
                }
            }
        });
        list.setAdapter(adapter);
        for (String id : userIds) {
            // Sends one request per id; users are appended as answers arrive, so their order may
            // differ from the order of the ids.
            ProfileRepository.loadUser(id, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    User user = dataSnapshot.getValue(User.class);
                    // Skips ids with no record and any answer that arrives after the fragment left
                    // its activity, since getString needs the activity.
                    if (user != null && isAdded()) {
                        users.add(user);
                        // Rebuilds the counts for the whole list each time so that each detail
                        // lines up with the user at the same index. With three ids, the adapter is
                        // updated three times, growing to three rows.
                        List<String> details = new ArrayList<>();
                        for (User u : users) {
                            details.add(getString(R.string.followers_count, u.followerList.size()));
                        }
                        adapter.setUsers(users, details);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
        return view;
    }

    /** Closes the list; true when a follow changed while it was open. */
    public boolean handleBack() {
        if (profileFragment != null && profileFragment.isVisible()) {
            // With nothing open on it, the profile ends in the back listener above, which removes it.
            followChanged |= profileFragment.handleBackPress();
            return followChanged;
        }
        // Without an open profile, the list removes itself; commitAllowingStateLoss lets this run
        // even after the activity saved its state.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        return followChanged;
    }
}
