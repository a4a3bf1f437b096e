/*
 * Shows a post's comments in a vertical list and lets the user post new comments, delete comments,
 * and open commenters' profiles. The caller must set the post and user through setPostAndUser
 * before the view is built, because onCreateView reads post.commentList immediately. Loading,
 * posting and deleting all go through CommentService callbacks. While any of them runs, the input
 * and post button are disabled and the loading view is shown, and setLoading switches that state
 * back afterwards. commentsChanged records posts and deletes so handleBackPress can report them,
 * and profileFragment tracks an opened profile so back presses reach it first.
 */
package com.fennolor.art.studio.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.community.analytics.Analytics;
import com.fennolor.art.studio.community.social.CommentAdapter;
import com.fennolor.art.studio.time.AppSession;
import com.fennolor.art.studio.community.ui.CommentService;
import com.fennolor.art.studio.ui.LoadingView;
import com.fennolor.art.studio.helper.ScreenNavigator;
import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.utils.AppDialogs;
import com.fennolor.art.studio.utils.AppUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommentFragment extends Fragment implements CommentAdapter.CommentActionListener {
    private EditText commentInput;
    private ImageButton postButton;
    private CommentAdapter commentAdapter;
    private LoadingView loadingIndicator;
    private Post post;
    private User user;
    private MainActivity mainActivity;
    private Activity activity;
    /**
     * Profile opened from a comment row. handleBackPress forwards to it while it is visible, and
     * its back listener removes it.
     */
    private ProfileFragment profileFragment;
    private LinearLayoutManager layoutManager;
    /**
     * Only passed through to ScreenNavigator.openProfile, together with sourceMode and canEdit.
     */
    private int sourceType;
    /**
     * Ids of comments to mark as highlighted once they load. Null or empty skips the marking.
     */
    private List<String> highlightIds;
    private boolean canEdit;
    /**
     * Set when a post is attempted, before its result is known, and when a delete succeeds.
     * handleBackPress returns it.
     */
    private boolean commentsChanged;
    private int sourceMode;

    public static CommentFragment newInstance() {
        return new CommentFragment();
    }

    /**
     * Linear scan that compares each id to comment.commentId with equals, so a comment whose id is
     * null never matches. The cost grows with the number of comments times the number of ids.
     */
    private boolean isHighlighted(Comment comment, List<String> highlightIds) {
        for (String id : highlightIds) {
            if (id.equals(comment.commentId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True disables the input and the post button and shows the indicator; false re-enables them
     * and hides it.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            commentInput.setEnabled(false);
            postButton.setEnabled(false);
            loadingIndicator.show();
        } else {
            commentInput.setEnabled(true);
            postButton.setEnabled(true);
            loadingIndicator.hide();
        }
    }

    @Override
    public void onProfileClick(User user, int position) {
        User currentUser = AppSession.currentUser;
        // Opens the profile unless it belongs to the signed-in user
        if (currentUser == null || user != null && !currentUser.userId.equals(user.userId)) {
            if (mainActivity != null) {
                mainActivity.showNavigationBar();
                // Passes the current source and edit settings through. The returned fragment is
                // kept so back handling can reach it and the listener below can remove it.
                profileFragment = ScreenNavigator.openProfile(mainActivity, user, user.userId, sourceType, sourceMode, null,
                        false, canEdit, new ProfileFragment.BackListener() {
                    @Override
                    public void onBack() {
                        // Hides the navigation bar again, since it was shown on the way into the
                        // profile. The profile is then removed with commitAllowingStateLoss, so
                        // removal still runs after state has been saved.
                        if (mainActivity != null) {
                            mainActivity.hideNavigationBar();
                            FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                            transaction.remove(profileFragment);
                            transaction.commitAllowingStateLoss();
                        }
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_comment_social, container, false);
        activity = getActivity();
        RecyclerView recyclerView = view.findViewById(R.id.rcv_comment_social_list);
        commentInput = view.findViewById(R.id.edt_comment_social_comment);
        postButton = view.findViewById(R.id.imv_comment_social_post_btn);
        // The input stays disabled until comments load, so nothing can be posted before the list
        // exists.
        commentInput.setEnabled(false);
        postButton.setEnabled(false);

        loadingIndicator = new LoadingView();
        loadingIndicator.attach(activity, (ViewGroup) view, -1);
        loadingIndicator.show();

        CommentService commentService = new CommentService();
        // The callback builds the adapter and list manager and re-enables input. Until it runs,
        // commentAdapter and layoutManager are still null.
        commentService.loadComments(post.commentList, new CommentService.CommentsCallback() {
            @Override
            public void onCommentsLoaded(List<Comment> comments) {
                // On a null list only a toast is shown. The input stays disabled and the loading
                // view keeps showing.
                if (comments == null) {
                    Toast.makeText(
                            activity,
                            getString(R.string.exception_unexpected),
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                commentAdapter = new CommentAdapter(activity);
                Collections.sort(comments, new Comparator<Comment>() {
                    @Override
                    public int compare(final Comment object1, final Comment object2) {
                        // The inner ternary orders newest first and the * -1 flips it, so comments
                        // end up oldest first. For example, dateTime 100 vs 200 gives 1 * -1 = -1,
                        // which puts 100 ahead.
                        return (object1.dateTime < object2.dateTime ? 1 : object1.dateTime > object2.dateTime ? -1 : 0) * -1;
                    }
                });

                // Highlight flags are set on the comment objects before they are handed to the
                // adapter.
                if (highlightIds != null) {
                    if (highlightIds.size() > 0) {
                        for (Comment comment : comments) {
                            if (isHighlighted(comment, highlightIds)) {
                                comment.setHighlight(true);
                            }
                        }
                    }
                }

                commentAdapter.setItems(comments);

                // The fragment itself handles profile and options clicks from every row.
                commentAdapter.setActionListener(CommentFragment.this);
                layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                recyclerView.setAdapter(commentAdapter);
                recyclerView.setLayoutManager(layoutManager);
                androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration =
                        new androidx.recyclerview.widget.DividerItemDecoration(
                                recyclerView.getContext(),
                                layoutManager.getOrientation());
                recyclerView.addItemDecoration(dividerItemDecoration);
                // With oldest first, the last index is the newest comment, so the list opens
                // scrolled to it. An empty list skips the scroll, since index -1 would be out of
                // range.
                if (comments.size() > 0) {
                    layoutManager.scrollToPosition(comments.size() - 1);
                }
                commentInput.setEnabled(true);
                postButton.setEnabled(true);
                loadingIndicator.hide();
            }
        });

        //post your comment to the post
        postButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This check is still needed because the load callback enables the button
                // regardless of what the input holds.
                if (commentInput.getText() == null || TextUtils.isEmpty(commentInput.getText().toString())) {
                    commentInput.setError(getString(R.string.error_field_required));
                    commentInput.requestFocus();
                    return;
                }

                // Set before the result is known, so even a failed post makes handleBackPress
                // return true.
                commentsChanged = true;
                setLoading(true);
                // The text and the current time in milliseconds are read here, before the input is
                // cleared below.
                CommentService.postComment(post, commentInput.getText().toString(), System.currentTimeMillis(), user, new CommentService.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            // The adapter is refreshed from post.commentList, and its last index
                            // is reported as the inserted row and scrolled to.
                            commentAdapter.setItems(post.commentList);
                            commentAdapter.notifyItemInserted(post.commentList.size() - 1);
                            if (post.commentList.size() > 0) {
                                layoutManager.scrollToPosition(post.commentList.size() - 1);
                            }
                            Analytics.logEvent(activity, "FeedTag", "Comment");
                        } else {
                            Toast.makeText(
                                    activity,
                                    getString(R.string.exception_unexpected),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Runs on both outcomes, so the input is re-enabled after success or
                        // failure.
                        setLoading(false);
                    }
                });

                // The input is cleared as soon as the request is started, not when it completes.
                commentInput.getText().clear();
                AppUtils.hideKeyboard(activity);
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the post button enabled only while the input holds text.
                if (TextUtils.isEmpty(commentInput.getText())) {
                    postButton.setEnabled(false);
                } else {
                    postButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Stays disabled until text is typed or the load callback enables it.
        postButton.setEnabled(false);

        // The navigation bar is hidden only when the host is MainActivity. Otherwise mainActivity
        // stays null and every later navigation-bar call is skipped.
        if (activity != null && activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
            mainActivity.hideNavigationBar();
        }
        return view;
    }

    /**
     * When profileFragment exists and isVisible() is true, the back press goes to it and false is
     * returned. Otherwise this fragment is removed, and true is returned only if comments were
     * posted or deleted.
     */
    public boolean handleBackPress() {
        if (profileFragment != null && profileFragment.isVisible()) {
            profileFragment.handleBackPress();
        } else {
            if (mainActivity != null) {
                mainActivity.showNavigationBar();
            }
            // Calls getActivity() directly, so this must run while the fragment is attached.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
            if (commentsChanged) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCommentOptionsClick(View anchorView, final Comment comment, final int position) {
        // Only the delete item is acted on, yet every item click returns true and is consumed.
        PopupMenu popupMenu = new PopupMenu(activity, anchorView);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.edit_post_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_edit_post_delete) {
                    AppDialogs.showConfirmDialog(activity,
                            getString(R.string.confirm_dialog_button),
                            getString(R.string.delete_comment_message_dialog_button),
                            getString(R.string.delete_dialog_button),
                            true,
                            true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming starts the delete. The position captured when the
                                    // menu opened is the one removed from the adapter on success.
                                    setLoading(true);
                                    CommentService.deleteComment(post, comment, new CommentService.ResultCallback() {
                                        @Override
                                        public void onResult(boolean success) {
                                            if (success) {
                                                if (commentAdapter != null) {
                                                    commentAdapter.removeItem(position);
                                                }
                                                commentsChanged = true;
                                            } else {
                                                Toast.makeText(
                                                        activity,
                                                        getString(R.string.cannot_delete_comment),
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                            setLoading(false);
                                        }
                                    });
                                    // Logged as soon as the delete is confirmed, before its result
                                    // is known.
                                    Analytics.logEvent(activity, "FeedTag", "DeleteComment");
                                }
                            });
                }
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Must be called before onCreateView, which reads post.commentList. The sourceType set here
     * and the one from setSourceType overwrite each other, so the later call wins.
     */
    public void setPostAndUser(Post post, User user, int sourceType) {
        this.post = post;
        this.user = user;
        this.sourceType = sourceType;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Stored by reference and read only when comments load.
     */
    public void setHighlightIds(List<String> highlightIds) {
        this.highlightIds = highlightIds;
    }

    public void setSourceMode(int sourceMode) {
        this.sourceMode = sourceMode;
    }
}
