/*
 * Runs the app's home screen. It wires the action buttons and a four-tab bottom bar (home, feeds,
 * leaderboard, profile), and selectTab switches which fragment container is shown. Sticker and
 * frame lists and ads load either at once or after a broadcast reports that background data is
 * ready. Picking a sticker, frame or edit mode stores the choice in the pending-selection fields,
 * and openPicker then requests storage permission through the generated dispatcher and starts an
 * image chooser. onActivityResult hands the result to an ImagePicker whose listener calls
 * launchFrameEditor, which copies the pending fields into the editor intent and clears them;
 * social tabs first pass LaunchChecker, and a database listener on the signed-in user raises a
 * snackbar for unseen notifications.
 */
package com.fennolor.art.studio.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.adapter.PatternOverlayAdapter;
import com.fennolor.art.studio.ads.AdLoadCallback;
import com.fennolor.art.studio.ads.AdLoader;
import com.fennolor.art.studio.ads.NativeAdCallback;
import com.fennolor.art.studio.ads.fragment.BaseFragment;
import com.fennolor.art.studio.ads.fragment.SponsoredAdFragment;
import com.fennolor.art.studio.ads.sync.SyncState;
import com.fennolor.art.studio.collage.CollageGalleryFragment;
import com.fennolor.art.studio.community.analytics.Analytics;
import com.fennolor.art.studio.community.fragment.LeaderBoardFragment;
import com.fennolor.art.studio.fragment.LoginFragment;
import com.fennolor.art.studio.community.fragment.NotificationFragment;
import com.fennolor.art.studio.fragment.PostDetailFragment;
import com.fennolor.art.studio.fragment.ProfileFragment;
import com.fennolor.art.studio.community.fragment.RecentFragment;
import com.fennolor.art.studio.time.AppSession;
import com.fennolor.art.studio.ui.LaunchChecker;
import com.fennolor.art.studio.ui.PreferenceUtils;
import com.fennolor.art.studio.ui.ProfileRepository;
import com.fennolor.art.studio.ui.TutorialHelper;
import com.fennolor.art.studio.favorite.FavoriteStickers;
import com.fennolor.art.studio.favorite.FrameRepository;
import com.fennolor.art.studio.filter.BuyPremiumDialogFragment;
import com.fennolor.art.studio.filter.BuyPremiumFragment;
import com.fennolor.art.studio.filter.CollectionFragment;
import com.fennolor.art.studio.filter.FilterFragment;
import com.fennolor.art.studio.model.GalleryItem;
import com.fennolor.art.studio.gallery.PatternSelectListener;
import com.fennolor.art.studio.image.loader.BitmapLoader;
import com.fennolor.art.studio.helper.ScreenNavigator;
import com.fennolor.art.studio.helper.picker.ImagePicker;
import com.fennolor.art.studio.network.AdsNetwork;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.utils.AppDialogs;
import com.fennolor.art.studio.utils.AppState;
import com.fennolor.art.studio.utils.AppUtils;
import com.fennolor.art.studio.util.PathResolver;
import com.fennolor.art.studio.widget.GridSpacingItemDecoration;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

// Activity hiển thị màn hình chính của ứng dụng
@RuntimePermissions
public class MainActivity extends AppCompatActivity implements PatternSelectListener {

    /**
     * Request code for the camera capture started by openCamera. Its image is read back from the
     * fixed temp file rather than from the returned data, so onActivityResult skips the data-URI
     * orientation step for this code.
     */
    private static final int CAMERA_REQUEST = 54;
    /**
     * Request code for the gallery chooser whose result goes to photoPicker and from there to the
     * frame editor. Every sticker, frame, favorite, edit and shop-return choice uses this code,
     * whatever its name suggests.
     */
    private static final int CAMERA_REQUEST_CODE = 123;
    /**
     * Request code for the chooser whose result goes to instantSharePicker, which opens
     * SaveActivity instead of the editor.
     */
    private static final int INSTANT_SHARE_REQUEST_CODE = 1905;
    /**
     * Request codes for the sticker shop and the frame shop. Both results carry the chosen pack
     * name in the same "is_use_sticker" extra, and the code alone decides whether it becomes a
     * sticker or a frame pack.
     */
    private static final int OPEN_SHOP_REQUEST_CODE = 2911;
    private static final int OPEN_FRAME_SHOP_REQUEST_CODE = 3011;
    /**
     * Any return from the frame editor, whatever its result code, shows an interstitial ad.
     */
    private static final int EDITOR_REQUEST_CODE = 404;
    /**
     * Length of the indicator and button arrays and the row count of tabIcons; index 0 is home, 1
     * feeds, 2 leaderboard and 3 profile, matching the positions selectTab accepts.
     */
    private static final int NAVIGATION_ITEMS_COUNT = 4;

    /**
     * Set by markLeaderBoardPending. The next leaderboard tab click reloads an existing fragment
     * once and clears it; creating a new fragment also clears it because a fresh one needs no
     * reload.
     */
    private boolean leaderBoardPending;

    // Nhận kết quả xử lý dữ liệu nền
    private StatusReceiver statusReceiver;

    /**
     * Created by initPickers and recreated in onActivityResult if null. launchFrameEditor reads
     * photoPicker.imagePath, which the camera path also writes directly.
     */
    private ImagePicker photoPicker;
    private ImagePicker instantSharePicker;

    /**
     * Set the first time loadStickerAndFrameLists runs, so a second call from the broadcast does
     * not add another spacing decoration or adapter to the same RecyclerViews.
     */
    private boolean stickerListLoaded;

    /**
     * Fragment containers that selectTab shows or hides; onBackPressed also checks their
     * visibility, because a hidden tab keeps its fragment attached.
     */
    private FrameLayout leaderBoardFragmentContainer;
    private FrameLayout feedsFragmentContainer;
    private FrameLayout profileFragmentContainer;

    private View navigationBar;
    /**
     * Small badge on the feeds button, hidden once the feeds tab opens or hideFeedBadge runs.
     */
    private View feedBadge;
    /**
     * Filled lazily on the first selectTab call, indexed by tab position.
     */
    private View[] selectedIndicators;
    private ImageButton[] navButtons;

    private Snackbar snackbar;
    private LaunchChecker launchChecker;

    // Các biến tiếp theo xác định lựa chọn hiện tại của người dùng để chuyển cho trình chỉnh sửa
    private int selectedTab = 0;
    /**
     * Analytics label logged by launchFrameEditor when it starts the editor, then cleared there.
     * resetPendingSelection does not touch it.
     */
    private String pendingSource;
    private String selectedSticker;
    /**
     * A value of -1 means nothing chosen. selectedFrameType receives -2 from the edit button, -3
     * from the frame button and the openButton extra, 0 for a default favorite frame and 2 for a
     * frame pack, and the editor gets it as is.
     */
    private int selectedStickerPos = -1;
    private int selectedFrameType = -1;
    private int selectedFramePos = -1;
    private String selectedFramePack;

    /**
     * One row per tab position. selectTab puts column 1 on the newly selected button and restores
     * column 0 on the previously selected one.
     */
    private int[][] tabIcons = {
            {R.drawable.ic_home_main_pink, R.drawable.ic_home_main_white},
            {R.drawable.ic_feeds_pink, R.drawable.ic_feeds_white},
            {R.drawable.ic_leader_board_pink, R.drawable.ic_leader_board_white},
            {R.drawable.ic_profile_main_pink, R.drawable.ic_profile_main_white}
    };

    /**
     * Shimmer placeholder over the ad area. It stops and hides once an ad loads or the fallback ad
     * fails; onPause and onResume stop and restart the shimmer only while it is still visible.
     */
    private ShimmerFrameLayout socialContainer;
    private View progressDialog;

    /**
     * Non-null while registered with ProfileRepository. listenToUser uses it to avoid registering
     * twice, and removeUserListener clears it.
     */
    private ValueEventListener userValueListener;

    /**
     * Orientation read from the last picked or captured image, 0 by default and after a read
     * failure. It is passed to both the editor and SaveActivity.
     */
    private int imageOrientation = 0;

    private NotificationFragment notificationFragment;
    private View rootView;

    /**
     * Set by showThumbnails so that onPatternSelected knows whether a thumbnail pick is a frame
     * pack or a sticker.
     */
    private boolean thumbnailFrameMode;

    /**
     * True for 2000 ms after a back press that fell through to the exit prompt; a second press in
     * that window finishes the activity.
     */
    boolean backPressedOnce = false;

    private Handler backHandler;

    /**
     * Kiểm tra xem có nên hiển thị popup "Make Meme" không
     * @return true nếu popup đã được hiển thị, false nếu không
     */
    private boolean showMakeMemeIfDue() {
        // Premium users, and a missing make-meme config or URL on the application, skip the popup
        // without touching the counter.
        boolean signedIn = PreferenceUtils.isPremium(this);
        if (((MainApplication) getApplication()).makeMemeConfig == null || TextUtils.isEmpty(((MainApplication) getApplication()).makeMemeUrl) || signedIn)
            return false;

        // số lẻ - hiển thị "Make Meme", số chẵn - không hiển thị
        int remind = PreferenceUtils.getMakeMemeCount(this);

        // Worked example: stored count 0 is even, so nothing shows and 1 is stored; on the next
        // launch 1 is odd, so the popup shows and 2 is stored. At 9 it shows and 10 is stored; 10
        // is even and never incremented, so the popup stops for good.
        if (remind % 2 != 0) {
            if (remind < 10) {
                PreferenceUtils.setMakeMemeCount(
                        this, remind + 1);
            }
            ScreenNavigator.showMakeMeme(this, R.id.fml_main_make_meme_fragment);
            return true;
        }
        if (remind < 10) {
            PreferenceUtils.setMakeMemeCount(
                    this, remind + 1);
        }
        return false;
    }

    /**
     * Handles launch-intent extras. It runs last in onCreate, because openProfileTab needs
     * launchChecker and selectTab needs the containers bound in bindNavigation.
     */
    private void handleLaunchExtras() {
        if (getIntent() == null) {
            return;
        }
        // openButton starts the chooser in frame mode (-3) with an empty selection. Otherwise
        // openProfile opens the profile tab without logging the home-button analytics event.
        if (getIntent().getBooleanExtra("openButton", false)) {
            resetPendingSelection();
            selectedFrameType = -3;
            openPicker(CAMERA_REQUEST_CODE);
        } else if (getIntent().getBooleanExtra("openProfile", false)) {
            openProfileTab(false);
        }
    }

    /**
     * Opens the address with a generic VIEW intent and lets the system pick a handler.
     */
    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * If the social app's package is installed with a version code at or above the fixed
     * threshold, the page opens through the app's own URI scheme wrapping the page address. A
     * missing package, an older version or any other exception falls back to openUrl.
     */
    private void openFacebookPage() {
        String url = "https://social.example/studio-page";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.facebook.katana", 0);
            if (packageInfo.versionCode >= 3002850) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://facewebmodal/f?href=" + url)));
                return;
            }
            openUrl(url);
        } catch (PackageManager.NameNotFoundException e) {
            openUrl(url);
        } catch (Exception e) {
            openUrl(url);
        }
    }

    /**
     * Runs LaunchChecker first; all tab work happens in onSuccess, and onFailure does nothing.
     * fromHomeButton only decides whether the analytics event is logged.
     */
    private void openProfileTab(final boolean fromHomeButton) {
        launchChecker.startChecks(this, 21, true, progressDialog, true, new LaunchChecker.LaunchCallback() {
            @Override
            public void onSuccess() { // gọi bởi launchChecker nếu kiểm tra vượt qua
                if (AppSession.currentUser == null) {
                    // With no signed-in user, login is shown in the register container. A
                    // successful login refreshes any post detail and the leaderboard, starts the
                    // user listener, then shows the profile on tab 3.
                    ScreenNavigator.showLogin(MainActivity.this, new LoginFragment.LoginListener() {
                        @Override
                        public void onSuccess() {
                            PostDetailFragment postDetailFragment = ScreenNavigator.findPostDetailFragment(MainActivity.this);
                            if (postDetailFragment != null) postDetailFragment.reload();
                            reloadLeaderBoard();
                            listenToUser();
                            ScreenNavigator.showProfile(MainActivity.this, AppSession.currentUser, R.id.fml_main_profile_fragment, R.id.fml_main_register_fragment, true, true);
                            selectTab(3);
                        }

                        @Override
                        public void onFailure() {
                        }
                    }, R.id.fml_main_register_fragment);
                    // Runs right after login is shown, not after it completes, so the home tab
                    // sits behind the login screen until the listener switches to profile.
                    selectTab(0);
                } else {
                    // No profile fragment yet, so one is created for the current user; otherwise
                    // the existing fragment only gets the user and recounted numbers, keeping its
                    // state.
                    if (ScreenNavigator.findProfileFragment(MainActivity.this) == null) {
                        selectTab(3);
                        if (fromHomeButton)
                            Analytics.logEvent(MainActivity.this, "HomeButton", "ProfileTag");
                        ScreenNavigator.showProfile(MainActivity.this, AppSession.currentUser, R.id.fml_main_profile_fragment, R.id.fml_main_register_fragment, true, true);
                    } else {
                        // fragment hồ sơ đã tồn tại: chỉ cập nhật dữ liệu người dùng
                        selectTab(3);
                        if (fromHomeButton)
                            Analytics.logEvent(MainActivity.this, "HomeButton", "ProfileTag");
                        final ProfileFragment profileFragment = ScreenNavigator.findProfileFragment(MainActivity.this);
                        if (profileFragment != null) {
                            profileFragment.setUser(AppSession.currentUser, AppSession.currentUser.userId);
                            profileFragment.updateCounts();
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }


    private void openShopTab(boolean frameShopOnly, boolean emitShopClick) {
        openShopActivity(frameShopOnly, emitShopClick);
    }

    /**
     * Records the mode before showing the thumbnails, because onPatternSelected later receives
     * only the item and position.
     */
    private void showThumbnails(List<GalleryItem> galleryItems, int position, boolean isFrame) {
        thumbnailFrameMode = isFrame;
        ScreenNavigator.showThumbnails(this, R.id.fml_main_thumb_fragment, galleryItems, position, isFrame);
    }

    /**
     * Clears the sticker and frame choice so a new pick never carries over an older one.
     * pendingSource is left as is and is cleared by launchFrameEditor.
     */
    private void resetPendingSelection() {
        selectedSticker = null;
        selectedFramePos = -1;
        selectedFramePack = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
    }

    // Chọn tab điều hướng và hiển thị container fragment tương ứng
    private void selectTab(int position) {
        // Both arrays are looked up on first use, so bindNavigation must have run first and
        // assigned the container fields that the next block uses.
        if (selectedIndicators == null) {
            selectedIndicators = new View[NAVIGATION_ITEMS_COUNT];
            selectedIndicators[0] = findViewById(R.id.vie_main_home_selected);
            selectedIndicators[1] = findViewById(R.id.vie_main_feed_selected);
            selectedIndicators[2] = findViewById(R.id.vie_main_leader_board_selected);
            selectedIndicators[3] = findViewById(R.id.vie_main_profile_selected);
        }

        if (navButtons == null) {
            navButtons = new ImageButton[NAVIGATION_ITEMS_COUNT];
            navButtons[0] = findViewById(R.id.btn_main_home);
            navButtons[1] = findViewById(R.id.btn_main_feed);
            navButtons[2] = findViewById(R.id.btn_main_leader_board);
            navButtons[3] = findViewById(R.id.btn_main_profile);
        }

        // Position 0 hides all three containers so the home content beneath them shows; each other
        // position shows only its own container.
        if (position == 0) {
            feedsFragmentContainer.setVisibility(View.INVISIBLE);
            profileFragmentContainer.setVisibility(View.INVISIBLE);
            leaderBoardFragmentContainer.setVisibility(View.INVISIBLE);
        } else if (position == 1) {
            feedsFragmentContainer.setVisibility(View.VISIBLE);
            profileFragmentContainer.setVisibility(View.INVISIBLE);
            leaderBoardFragmentContainer.setVisibility(View.INVISIBLE);
        } else if (position == 3) {
            feedsFragmentContainer.setVisibility(View.INVISIBLE);
            profileFragmentContainer.setVisibility(View.VISIBLE);
            leaderBoardFragmentContainer.setVisibility(View.INVISIBLE);
        } else if (position == 2) {
            feedsFragmentContainer.setVisibility(View.INVISIBLE);
            profileFragmentContainer.setVisibility(View.INVISIBLE);
            leaderBoardFragmentContainer.setVisibility(View.VISIBLE);
        }
        // The previous tab is dimmed before the new one is lit, so selecting the current tab again
        // simply re-lights it. Example: selectedTab 1 and position 3 hide indicator 1, give button
        // 1 icon row 1 column 0, then show indicator 3 with icon row 3 column 1. A position
        // outside 0..3 throws ArrayIndexOutOfBoundsException here.
        selectedIndicators[selectedTab].setVisibility(View.INVISIBLE);
        navButtons[selectedTab].setImageResource(tabIcons[selectedTab][0]);
        selectedIndicators[position].setVisibility(View.VISIBLE);
        navButtons[position].setImageResource(tabIcons[position][1]);
        selectedTab = position;

    }

    private void inflateLayout() {
        setContentView(R.layout.activity_main);
    }

    /**
     * Rationale dialog the permissions library shows before asking again for
     * READ_EXTERNAL_STORAGE. It cannot be cancelled, so the user must either proceed with the
     * request or cancel it.
     */
    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE})
    void showPermissionDialog(final PermissionRequest permissionCallback) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);

        builder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                permissionCallback.proceed();
            }
        });

        builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                permissionCallback.cancel();
            }
        });
        builder.setTitle(R.string.permission_education_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_education_message);
        builder.show();
    }

    // Tải quảng cáo gốc; nếu không thành công thì gọi loadFallbackNativeAd.
    private void loadNativeAds() {
        AdLoader.loadNativeAd(this, (ViewGroup) findViewById(R.id.rlt_main_ads_native), new AdLoadCallback() {
            @Override
            public void onAdFailed(String response) {
                loadFallbackNativeAd();
            }

            @Override
            public void onAdLoaded() {
                socialContainer.stopShimmer();
                socialContainer.setVisibility(View.GONE);

                findViewById(R.id.rlt_main_ads_native).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Premium users get neither the sponsored label nor its container. Others get a
     * SponsoredAdFragment at full width with corner radius 16, and no view to hide (-1).
     */
    private void loadSponsoredAd() {
        View sponsored = findViewById(R.id.ll_main_sponsored);
        TextView txt_sponsored = findViewById(R.id.txt_main_sponsored);

        if (PreferenceUtils.isPremium(this)) {
            txt_sponsored.setVisibility(View.GONE);
            sponsored.setVisibility(View.GONE);
        } else {
            showAdFragment(new SponsoredAdFragment(), true, 16, R.id.ll_main_sponsored, -1);
        }
    }

    // Tải quảng cáo bản địa dự phòng.
    private void loadFallbackNativeAd() {
        // The same container as the primary native ad, reused for the fallback.
        final RelativeLayout appTopBar = findViewById(R.id.rlt_main_ads_native);

        AdLoader.loadFallbackNativeAd(this, appTopBar, 2, new NativeAdCallback() {

            @Override
            public void onAdLoaded() {
                socialContainer.stopShimmer();
                socialContainer.setVisibility(View.GONE);
                appTopBar.setVisibility(View.VISIBLE);

                // The title image is hidden only when the fallback ad loads. On failure the
                // shimmer stops and the ad container keeps whatever visibility it had.
                View title = findViewById(R.id.imv_main_title);
                title.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailed() {
                socialContainer.stopShimmer();
                socialContainer.setVisibility(View.GONE);
            }
        });
    }


    // Hiển thị hướng dẫn nút camera cho người dùng mới
    private void showTutorialIfNeeded() {
        // The camera tutorial only shows for a first open with no signed-in user, after a 1000 ms
        // delay so the target view is laid out. Every other case marks the home, sticker and
        // sticker-tab tutorials as shown, so returning users never see them.
        if (!PreferenceUtils.isHomeTutorialShown(this)) {
            if (AppSession.currentUser == null && PreferenceUtils.getOpenCount(this) <= 0) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TutorialHelper.showTutorial(MainActivity.this, findViewById(R.id.ll_main_camera), getString(R.string.tutorial_select_camera_title), getString(R.string.tutorial_select_camera), false);
                        // The flag is only set inside the delayed task, so if the task never runs
                        // the tutorial is offered again on the next launch.
                        PreferenceUtils.setHomeTutorialShown(MainActivity.this, true);
                    }
                }, 1000L);
            } else {
                PreferenceUtils.setHomeTutorialShown(this, true);
                PreferenceUtils.setStickerTutorialShown(this, true);
                PreferenceUtils.setStickerTabTutorialShown(this, true);
            }
        }
    }

    private void bindNavigation() {
        // These container fields must be set before any selectTab call, which reads them without
        // null checks.
        feedsFragmentContainer = findViewById(R.id.fml_main_feeds_fragment);
        profileFragmentContainer = findViewById(R.id.fml_main_profile_fragment);
        leaderBoardFragmentContainer = findViewById(R.id.fml_main_leader_board_fragment);

        ImageButton feed_nav = findViewById(R.id.btn_main_feed);
        feed_nav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the profile and leaderboard buttons, the feeds button passes LaunchChecker
                // before switching tabs; a failed check leaves the current tab as it is.
                launchChecker.startChecks(MainActivity.this, 21, true, progressDialog, true, new LaunchChecker.LaunchCallback() {
                    @Override
                    public void onSuccess() { // gọi bởi launchChecker nếu kiểm tra vượt qua
                        // Feeds are created only when no post detail fragment exists yet, so
                        // returning to the tab keeps the existing feed state.
                        if (ScreenNavigator.findPostDetailFragment(MainActivity.this) == null) {
                            ScreenNavigator.showFeeds(MainActivity.this, R.id.fml_main_feeds_fragment, R.id.fml_main_register_fragment, true, true, null, 0, 0, getString(R.string.feeds), null);
                        }
                        selectTab(1);
                        feedBadge.setVisibility(View.GONE);
                        Analytics.logEvent(MainActivity.this, "HomeButton", "FeedTag");
                    }

                    @Override
                    public void onFailure() {
                    }
                });

            }
        });

        ImageButton profile_nav = findViewById(R.id.btn_main_profile);
        profile_nav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileTab(true);
            }
        });

        ImageButton home_nav = findViewById(R.id.btn_main_home);
        home_nav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHomeTab();
                Analytics.logEvent(MainActivity.this, "HomeButton", "HomeTag");

            }
        });

        View leader_board_nav = findViewById(R.id.btn_main_leader_board);
        leader_board_nav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                launchChecker.startChecks(MainActivity.this, 21, true, progressDialog, true, new LaunchChecker.LaunchCallback() {
                    @Override
                    public void onSuccess() { // gọi bởi launchChecker nếu kiểm tra vượt qua
                        // The leaderboard opens only when the config marks it active. When it is
                        // inactive, a non-empty maintenance message is shown in a dialog; with an
                        // empty message the click does nothing.
                        if (AppSession.config.leaderBoardActive) {
                            LeaderBoardFragment leaderBoardFragment = ScreenNavigator.findLeaderBoardFragment(MainActivity.this);
                            if (leaderBoardFragment == null) {
                                ScreenNavigator.showLeaderBoard(MainActivity.this, R.id.fml_main_leader_board_fragment, R.id.fml_main_register_fragment);
                                leaderBoardPending = false;
                            } else {
                                // An existing fragment reloads only when markLeaderBoardPending
                                // was called since the last visit.
                                if (leaderBoardPending) {
                                    leaderBoardPending = false;
                                    leaderBoardFragment.reload();

                                }
                            }
                            selectTab(2);
                            Analytics.logEvent(MainActivity.this, "HomeButton", "LeaderBoardTag");
                        } else if (!TextUtils.isEmpty(AppSession.config.leaderBoardMaintenanceMessage)) {
                            AppDialogs.showConfirmDialog(MainActivity.this, "Maintenance", AppSession.config.leaderBoardMaintenanceMessage, "OK", true, false, null);
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }

        });
    }

    private void loadStickerAndFrameLists() {
        // The flag is set before the network and catalog check, so a call that finds no network or
        // an incomplete catalog is not retried by a later call.
        if (stickerListLoaded) {
            return;
        }
        stickerListLoaded = true;
        RecyclerView stickersRecycler = findViewById(R.id.rcv_main_sticker_list);
        final RecyclerView framesRec;
        framesRec = findViewById(R.id.rcv_main_frame_list);

        // Both lists are built only with a network connection and a catalog that has both sticker
        // and frame packs. Otherwise only the sponsored label is hidden, and the lists keep their
        // layout-defined visibility.
        if (AppUtils.isNetworkAvailable(this) && (AppState.catalog != null) && (AppState.catalog.getStickerPacks() != null) && (AppState.catalog.getFramePacks() != null)) {
            findViewById(R.id.txt_main_sticker_pack_title).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_main_frame_title).setVisibility(View.VISIBLE);
            stickersRecycler.setVisibility(View.VISIBLE);
            framesRec.setVisibility(View.VISIBLE);

            // Hình dán
            LinearLayoutManager stickerLayoutManager
                    = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

            int spacing = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
            List<GalleryItem> stickerThumbs = AppUtils.toGalleryItems(AppState.catalog.getStickerPacks());
            stickersRecycler.setLayoutManager(stickerLayoutManager);
            stickersRecycler.addItemDecoration(new GridSpacingItemDecoration(spacing, 1));

            PatternOverlayAdapter stickersAdapter = new PatternOverlayAdapter(stickerThumbs, this, R.layout.item_sticker_main);
            stickersAdapter.setFullSize(true);
            stickersAdapter.setOnItemClickListener(new PatternOverlayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(GalleryItem item, int position) {
                    resetPendingSelection();

                    // Type 1 items open a thumbnail browser for the pack at that position. Any
                    // other type counts as a direct pick: its name becomes the sticker and the
                    // chooser opens.
                    if (item.getType() == 1) {
                        Analytics.logEvent(MainActivity.this, "HomeButton", "StickerPacks");
                        showThumbnails(stickerThumbs, position, false);
                    } else {
                        pendingSource = "StickerPacks";
                        selectedSticker = item.getName();
                        openPicker(CAMERA_REQUEST_CODE);
                    }
                }
            });

            // The shop tile opens the sticker shop without the shop-button analytics event.
            stickersAdapter.setShopButtonEnabled(true);
            stickersAdapter.setOnShopClickListener(new PatternOverlayAdapter.OnShopClickListener() {
                @Override
                public void onShopClick(GalleryItem item) {
                    openShopTab(false, false);
                }
            });

            stickersRecycler.setAdapter(stickersAdapter);
            // Khung hình
            List<GalleryItem> frameThumbs = AppUtils.toGalleryItems(AppState.catalog.getFramePacks());

            int frameSpacing = (int) getResources().getDimension(R.dimen.padding_main_frame_list);
            LinearLayoutManager frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            framesRec.setLayoutManager(frameLayoutManager);
            framesRec.addItemDecoration(new GridSpacingItemDecoration(frameSpacing, 1));
            PatternOverlayAdapter framesAdapter = new PatternOverlayAdapter(frameThumbs, this, R.layout.item_frame_main);

            framesAdapter.setFullSize(true);

            framesAdapter.setOnItemClickListener(new PatternOverlayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(GalleryItem item, int position) {
                    resetPendingSelection();

                    if (item.getType() == 1) {
                        Analytics.logEvent(MainActivity.this, "HomeButton", "FramePacks");
                        // Same handling as the sticker list, except that a direct pick becomes a
                        // frame pack of type 2 and the thumbnails open in frame mode.
                        showThumbnails(frameThumbs, position, true);
                    } else {
                        pendingSource = "FramePacks";
                        selectedFrameType = 2;
                        selectedFramePack = item.getName();
                        openPicker(CAMERA_REQUEST_CODE);
                    }
                }
            });

            framesAdapter.setShopButtonEnabled(true);
            framesAdapter.setOnShopClickListener(new PatternOverlayAdapter.OnShopClickListener() {
                @Override
                public void onShopClick(GalleryItem item) {
                    // The frame list's shop tile opens the frame page of the shop.
                    openShopTab(true, false);
                }
            });


            framesRec.setAdapter(framesAdapter);


        } else {
            TextView txt_sponsored = findViewById(R.id.txt_main_sponsored);
            txt_sponsored.setVisibility(View.GONE);
        }
    }

    private void onPhotoReady() {
        launchFrameEditor();
    }

    /**
     * The shop opens only after the catalog's sticker packs have loaded; before that a wait toast
     * shows. The page flag picks both the extra and the request code, so onActivityResult can tell
     * a sticker choice from a frame choice.
     */
    private void openShopActivity(boolean openFramePage, boolean trackAnalytics) {
        if ((AppState.catalog != null) && (AppState.catalog.getStickerPacks() != null)) { //chỉ mở cửa hàng nếu danh mục đã tải xong
            if (trackAnalytics) {
                Analytics.logEvent(this, "HomeButton", "ShopBtn");
            }
            Intent i = new Intent(this, ShopActivity.class);
            if (openFramePage) {
                i.putExtra("is_frame_shop", true);
                startActivityForResult(i, OPEN_FRAME_SHOP_REQUEST_CODE);
            } else {
                i.putExtra("is_frame_shop", false);
                startActivityForResult(i, OPEN_SHOP_REQUEST_CODE);
            }

        } else {
            Toast.makeText(this, getString(R.string.wait_for_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces fragmentId's content with the ad fragment only when the network is up. Offline, the
     * container is hidden and the optional fallback view (-1 for none) is shown; a cornerRadius of
     * 0 or less leaves the fragment's default.
     */
    protected void showAdFragment(BaseFragment adFragment, boolean useMaxWidth, int cornerRadius, int fragmentId, int viewToHideId) {
        final View fragmentContainer = findViewById(fragmentId);
        final View viewToHide;
        if (viewToHideId != -1) {
            viewToHide = findViewById(viewToHideId);
        } else {
            viewToHide = null;
        }

        if (AppUtils.isNetworkAvailable(this)) {
            if (fragmentContainer != null) fragmentContainer.setVisibility(View.VISIBLE);
            if (viewToHide != null) viewToHide.setVisibility(View.GONE);
            if (useMaxWidth) adFragment.enableMaxWidth();
            if (cornerRadius > 0) adFragment.setCornerRadius(cornerRadius);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(fragmentId, adFragment, null);
            transaction.commit();
        } else {
            if (fragmentContainer != null) fragmentContainer.setVisibility(View.GONE);
            if (viewToHide != null) viewToHide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Container for the gallery and collage fragments, kept in a protected method so subclasses
     * can return another id.
     */
    protected int getGalleryContainerId() {
        return R.id.fml_main_gallery_fragment_container;
    }

    /**
     * The generated dispatcher calls openCollageEditor once READ_EXTERNAL_STORAGE is granted. The
     * first argument arrives there as firstBunch.
     */
    public void openCollage(boolean isPanningMode, boolean isCellImageFromCollection, boolean isChangingImage) {
        MainActivityPermissionsDispatcher.openCollageEditorWithPermissionCheck(this, isPanningMode, isCellImageFromCollection, isChangingImage);
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE})
    public void openCollageEditor(boolean firstBunch, boolean isCellImageFromCollection, boolean isChangingImage) {
        Analytics.logEvent(this, "HomeButton", "CollageBtn");
        CollageGalleryFragment collageGalleryFrag;
        collageGalleryFrag = ScreenNavigator.showCollageGallery(this, getGalleryContainerId(), true);

        collageGalleryFrag.setFirstBunch(firstBunch);
        collageGalleryFrag.setCellImageFromCollection(isCellImageFromCollection);
        collageGalleryFrag.setChangingImage(isChangingImage);
        // The default selection limit is applied only when the cell image does not come from a
        // collection.
        if (!isCellImageFromCollection) {
            collageGalleryFrag.setMaxSelection(CollageGalleryFragment.DEFAULT_MAX_SELECTION);
        }


    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE})
    public void openGallery() {
        Analytics.logEvent(this, "HomeButton", "GalleryBtn");
        ScreenNavigator.showGallery(this, getGalleryContainerId(), true);
    }


    /**
     * The request id passes unchanged to openGalleryChooser, and through it to onActivityResult,
     * which decides which picker handles the result.
     */
    public void openPicker(int requestId) {
        MainActivityPermissionsDispatcher.openGalleryChooserWithPermissionCheck(this, requestId);
    }

    private void onSyncFailed() {
    }

    /**
     * Asks for any image through ACTION_GET_CONTENT wrapped in a chooser; if no app can handle it,
     * a toast replaces the chooser.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE})
    public void openGalleryChooser(int requestCode) {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    public void refreshProfileFragment() {
        PostDetailFragment postDetailFragment = ScreenNavigator.findPostDetailFragment(this);
        if (postDetailFragment != null) {
            postDetailFragment.reload();
        }
    }

    /**
     * Reads AppSession.currentUser.userId, so callers must make sure a user is signed in;
     * onDestroy checks this before calling.
     */
    public void removeUserListener() {
        if (userValueListener != null && !TextUtils.isEmpty(AppSession.currentUser.userId)) {
            ProfileRepository.removeValueListener(AppSession.currentUser.userId, userValueListener);
            userValueListener = null;
        }
    }

    /** Follows the signed-in user, so that notifications it has not seen show the snackbar. */
    private void listenToUser() {
        // Returns early with no user or when a listener is already registered, so onResume can
        // call this on every resume without duplicates.
        if (AppSession.currentUser == null || userValueListener != null) {
            return;
        }
        userValueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                if (user == null || AppSession.currentUser == null) {
                    return;
                }
                // The in-memory list is replaced on every change, so the pruning in onDestroy
                // works on the latest notifications.
                AppSession.currentUser.notificationsList = user.notificationsList;
                // Stops at the first unseen notification, so each data change shows the snackbar
                // at most once. With no snackbar (no root view), nothing shows.
                for (Notification notification : user.notificationsList) {
                    if (!notification.seen && snackbar != null) {
                        snackbar.show();
                        break;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        ProfileRepository.addValueListener(AppSession.currentUser.userId, userValueListener);
    }

    public void reloadLeaderBoard() {
        LeaderBoardFragment leaderBoardFragment = ScreenNavigator.findLeaderBoardFragment(this);
        if (leaderBoardFragment != null) {
            leaderBoardFragment.reload();
        }
    }

    public void scrollLeaderBoard(int position) {
        LeaderBoardFragment leaderBoardFragment = ScreenNavigator.findLeaderBoardFragment(this);
        if (leaderBoardFragment != null) {

            leaderBoardFragment.scrollToPosition(position);

        }
    }

    /**
     * Defers the reload to the next leaderboard tab click instead of reloading now.
     */
    public void markLeaderBoardPending() {
        leaderBoardPending = true;
    }

    public void showHomeTab() {
        // selectTab(0) already hides all three containers; the lines after it set the same state
        // again.
        selectTab(0);
        feedsFragmentContainer.setVisibility(View.INVISIBLE);
        leaderBoardFragmentContainer.setVisibility(View.INVISIBLE);
        profileFragmentContainer.setVisibility(View.INVISIBLE);
    }

    public void showSocialLoader() {
        progressDialog.setVisibility(View.VISIBLE);
    }

    public void showNavigationBar() {
        navigationBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPatternSelected(GalleryItem item, int position) {
        // Type 1 items are ignored here. For others, thumbnailFrameMode decides whether the name
        // becomes a frame pack of type 2 or a sticker, and the chooser opens.
        resetPendingSelection();

        if (item.getType() != 1) {
            if (thumbnailFrameMode) {
                selectedFrameType = 2;
                selectedFramePack = item.getName();
            } else {
                selectedSticker = item.getName();
            }

            openPicker(CAMERA_REQUEST_CODE);
        }
    }

    /**
     * Builds the editor intent from photoPicker.imagePath, the last orientation and the pending
     * selection. Sticker extras are sent only with a sticker and frame extras only with a frame
     * pack, while the frame type always goes. Example: a frame-pack pick sends pack name, frame
     * position -1 and type 2.
     */
    protected void launchFrameEditor() {

        int maxSize = AppUtils.getMaxImageSize(this, 1, 1500.0F);
        Intent i = new Intent(getApplicationContext(), FrameEditorActivity.class);
        i.putExtra("selectedImagePath", photoPicker.imagePath);
        i.putExtra("isSession", false);
        i.putExtra("MAX_SIZE", maxSize);
        i.putExtra("orientationImage", imageOrientation);

        if (selectedSticker != null) {
            i.putExtra("selectedSticker", selectedSticker);
            i.putExtra("selectedStickerPos", selectedStickerPos);
        }

        if (selectedFramePack != null) {
            i.putExtra("selectedPackFrame", selectedFramePack);
            i.putExtra("selectedFrameRes", selectedFramePos);
        }

        i.putExtra("selectedFrameType", selectedFrameType);

        if (!TextUtils.isEmpty(pendingSource)) {
            Analytics.logEvent(this, "HomeButton", pendingSource);
        }
        AppUtils.prepareEditorLaunch(this);
        startActivityForResult(i, EDITOR_REQUEST_CODE);

        // Clears the selection after starting the editor so the next pick starts empty, including
        // pendingSource, which resetPendingSelection leaves alone.
        selectedSticker = null;
        selectedFramePos = -1;
        selectedFramePack = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
        pendingSource = null;
    }

    public void updateProfileFields(final String field, final String value, boolean updateBadge) {
        final PostDetailFragment postDetailFragment = ScreenNavigator.findPostDetailFragment(this);
        if (postDetailFragment != null) {
            postDetailFragment.updateFields(field, value, updateBadge);
        }
    }


    public void saveRecentProfileChange() {
        // Puts the pending change first in the profile's list when the fragment exists. It is
        // cleared either way, so it is never added later.
        if (AppSession.pendingProfileChange != null) {
            final ProfileFragment profileFragment = ScreenNavigator.findProfileFragment(this);
            if (profileFragment != null) {
                profileFragment.addPost(AppSession.pendingProfileChange, 0);
            }
            AppSession.pendingProfileChange = null;
        }
    }


    public void showPermissionDialogAlt(PermissionRequest permissionCallback) {
        showPermissionDialog(permissionCallback);
    }

    /**
     * Results fall into one branch in this order: chooser, instant share, camera, sticker shop,
     * frame shop, editor. Only codes that match none of these reach the login fragment.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        Uri selectedImageURI;
        String imagePath;
        super.onActivityResult(requestCode, resultCode, data);
        // initPickers also runs in onCreate; this guard makes sure the handlers below never see a
        // null picker.
        if (photoPicker == null) {
            initPickers();
        }

        // For any successful result except CAMERA_REQUEST that carries a data URI, the path and
        // EXIF orientation are read before the pickers run. This lets launchFrameEditor and
        // SaveActivity pick up imageOrientation. If reading fails, the orientation is 0.
        if (resultCode == RESULT_OK && requestCode != CAMERA_REQUEST) {
            if (data != null && data.getData() != null) {
                selectedImageURI = data.getData();
                imagePath = PathResolver.getPath(this, selectedImageURI);
                try {
                    imageOrientation = AppUtils.getImageOrientation(imagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    imageOrientation = 0;
                }
            }
        }

        LoginFragment loginFragment = ScreenNavigator.findLoginFragment(this);

        // Cancelled results for the two chooser codes are ignored, leaving any pending selection
        // in place.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                photoPicker.handleResult(data);
            }
        } else if (requestCode == INSTANT_SHARE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                instantSharePicker.handleResult(data);
            }

        } else if (requestCode == CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                // The capture was written to the same temp file name openCamera used, chosen by
                // the same API-level test, so both places must stay in step.
                pendingSource = "CameraBtn";

                File photo;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photo = AppUtils.getTempImageFile("tmppic209.jpg", this, "", "");
                } else {
                    photo = new File(Environment.getExternalStorageDirectory(), "tmppic209.jpg");
                }
                Uri selectedPhotoURI = AppUtils.getFileUri(this, photo, true);

                try {
                    imageOrientation = AppUtils.getImageOrientation(photo.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    imageOrientation = 0;
                }
                photoPicker.imagePath = selectedPhotoURI.getPath();

                // chỉ mở trình chỉnh sửa khi ảnh chụp đọc được
                if (photoPicker.imagePath != null && BitmapLoader.loadScaledBitmap(photoPicker.imagePath, AppUtils.getMaxImageSize(this, 1, 1500.0F), imageOrientation) != null) {
                    launchFrameEditor();
                }
            }

        } else if (requestCode == OPEN_SHOP_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                final String stickerUsedFromShop = data.getStringExtra("is_use_sticker");
                // A missing or empty pack name does nothing. Otherwise the sticker shop's choice
                // becomes the sticker, and the frame shop's (below) a frame pack of type 2, before
                // the chooser opens.
                if ((stickerUsedFromShop != null) && !stickerUsedFromShop.equals("")) {

                    resetPendingSelection();
                    selectedSticker = stickerUsedFromShop;
                    openPicker(CAMERA_REQUEST_CODE);
                }
            }
        } else if (requestCode == OPEN_FRAME_SHOP_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                final String frameUsedFromShop = data.getStringExtra("is_use_sticker");
                if ((frameUsedFromShop != null) && !frameUsedFromShop.equals("")) {

                    resetPendingSelection();
                    selectedFrameType = 2;
                    selectedFramePack = frameUsedFromShop;
                    openPicker(CAMERA_REQUEST_CODE);
                }
            }
        } else if (requestCode == EDITOR_REQUEST_CODE) {
            // Runs for every editor return, including cancelled ones.
            AdLoader.showInterstitialAd(this, null);
        } else if (loginFragment != null) {
            loginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // All fragments are looked up first, then the first visible one in this priority order
        // takes the press. Profile, post detail and leaderboard also need their container shown,
        // since a hidden tab keeps its fragment visible to the fragment manager.
        FilterFragment filterFragment = ScreenNavigator.findFilterFragment(this);
        CollectionFragment collectionFragment = ScreenNavigator.findCollectionFragment(this);
        ProfileFragment profileFragment = ScreenNavigator.findProfileFragment(this);
        PostDetailFragment postDetailFragment = ScreenNavigator.findPostDetailFragment(this);
        LoginFragment loginFragment = ScreenNavigator.findLoginFragment(this);
        CollageGalleryFragment collageFragment = ScreenNavigator.findCollageGalleryFragment(this);
        LeaderBoardFragment leaderBoardFragment = ScreenNavigator.findLeaderBoardFragment(this);
        RecentFragment recentFragment = ScreenNavigator.findRecentFragment(this);
        BuyPremiumFragment buyPremiumFragment = ScreenNavigator.findBuyPremiumFragment(this);
        BuyPremiumDialogFragment buyPremiumDialogFragment = ScreenNavigator.findBuyPremiumDialogFragment(this);

        if (collageFragment != null && collageFragment.isVisible()) {
            collageFragment.onBackPressed();
        } else if (filterFragment != null && filterFragment.isVisible()) {
            filterFragment.handleBack();
        } else if (collectionFragment != null && collectionFragment.isVisible()) {
            collectionFragment.onBackPressed();
        } else if (profileFragment != null && profileFragment.isVisible() && profileFragmentContainer.getVisibility() == View.VISIBLE) {
            profileFragment.handleBackPress();
        } else if (postDetailFragment != null && postDetailFragment.isVisible() && feedsFragmentContainer.getVisibility() == View.VISIBLE) {
            postDetailFragment.onBackPressed();
        } else if (leaderBoardFragment != null && leaderBoardFragment.isVisible() && leaderBoardFragmentContainer.getVisibility() == View.VISIBLE) {
            leaderBoardFragment.onBackPressed();
        } else if (loginFragment != null && loginFragment.isVisible()) {
            // Leaving login also returns to the home tab, because opening login had moved the bar
            // there.
            loginFragment.onBackPressed();
            showHomeTab();
        } else if (notificationFragment != null && notificationFragment.isVisible()) {
            notificationFragment.onBackPressed();
        } else if (recentFragment != null && recentFragment.isVisible()) {
            recentFragment.onBackPressed();
        } else if (buyPremiumFragment != null && buyPremiumFragment.isVisible()) {
            buyPremiumFragment.dismiss();
        } else if (buyPremiumDialogFragment != null && buyPremiumDialogFragment.isVisible()) {
            buyPremiumDialogFragment.dismiss();
        } else {
            // With nothing else to close, the first press shows a toast and arms backPressedOnce
            // for 2000 ms; a second press in that window finishes the activity.
            if (backPressedOnce) {
                finish();
            } else {
                backPressedOnce = true;
                Toast.makeText(this, R.string.save_image_lib_press_back, Toast.LENGTH_SHORT).show();
                backHandler = new Handler();

                backHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad network base URL is set before any ad loads below.
        AdsNetwork.setBaseUrl("https://ads.example/content/ads/");
        inflateLayout();
        launchChecker = new LaunchChecker();

        socialContainer = findViewById(R.id.sfl_main_social_container);
        if (SyncState.status == 0) { // dữ liệu chưa sẵn sàng: chờ broadcast kết quả xử lý
            // The broadcast action and default category must match what the background process
            // sends; status values are read in StatusReceiver.
            IntentFilter filter = new IntentFilter("com.fennolor.art.studio.PROCESS_RESPONSE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            statusReceiver = new StatusReceiver();
            registerReceiver(statusReceiver, filter);
        } else {
            // Data is already available, so the lists and ads load at once instead of waiting for
            // the broadcast.
            loadStickerAndFrameLists();
            loadNativeAds();
            loadSponsoredAd();


        }

        // Pickers must exist before any button can start a chooser.
        initPickers();

        progressDialog = findViewById(R.id.rlt_dialog_progress);
        feedBadge = findViewById(R.id.vie_home_feed_badge);
        navigationBar = findViewById(R.id.fml_main_navigation_bar);
        rootView = findViewById(R.id.rlt_main_root);
        if (rootView != null) {
            // The snackbar exists only when the root view is found, and listenToUser checks it for
            // null. Its action opens the notification fragment and stores it so onBackPressed can
            // close it.
            snackbar = Snackbar.make(rootView, "You have new notifications", 5000);
            snackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notificationFragment = ScreenNavigator.showNotifications(MainActivity.this, R.id.fml_main_notification_fragment, R.id.fml_main_register_fragment, true);
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.color_main));
        }

        AppUtils.setTitleFont(this, (TextView) findViewById(R.id.txt_main_title));

        // Checked once per activity creation, so the counter advances once per launch of this
        // screen.
        showMakeMemeIfDue();

        // Khởi tạo các nút
        View rate_us = findViewById(R.id.imb_main_rate);
        rate_us.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AppUtils.openRateDialog(MainActivity.this);
                Analytics.logEvent(MainActivity.this, "HomeButton", "RateBtn");
            }
        });

        View shop_nav = findViewById(R.id.imb_main_shop);
        shop_nav.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                openShopTab(false, true);
            }
        });
        View fb_page = findViewById(R.id.imb_main_fb_page);
        if (fb_page != null) {
            fb_page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFacebookPage();
                    Analytics.logEvent(MainActivity.this, "HomeButton", "FbBtn");
                }
            });
        }

        // The premium purchase button is always hidden on this screen.
        findViewById(R.id.imb_main_buy_premium).setVisibility(View.GONE);

        View camera_btn = findViewById(R.id.rlt_main_camera_btn);
        if (camera_btn != null) {
            camera_btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The camera button uses CAMERA_REQUEST, so its result is read from the temp
                    // file rather than through photoPicker.
                    openCamera(CAMERA_REQUEST);
                }
            });

        }
        View btn_main_collection = findViewById(R.id.rlt_main_collection_btn);
        btn_main_collection.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The collection button opens the in-app gallery through the permission
                // dispatcher, not the system chooser.
                MainActivityPermissionsDispatcher.openGalleryWithPermissionCheck(MainActivity.this);
            }
        });

        View instant_share_rlt = findViewById(R.id.rlt_main_btn_share_intant);
        if (instant_share_rlt != null) {
            instant_share_rlt.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    openPicker(INSTANT_SHARE_REQUEST_CODE);
                }
            });
        }

        View editPane_rlt = findViewById(R.id.rlt_main_edit_btn);
        if (editPane_rlt != null) {
            editPane_rlt.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    resetPendingSelection();
                    // Edit mode: an empty selection with frame type -2 and the EditBtn analytics
                    // label.
                    selectedFrameType = -2;
                    pendingSource = "EditBtn";

                    openPicker(CAMERA_REQUEST_CODE);
                }
            });
        }

        View collagePane_rlt = findViewById(R.id.rlt_main_collage_btn);
        collagePane_rlt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                openCollage(false, false, false);
            }
        });

        View framePane_rlt = findViewById(R.id.rlt_main_frame_btn);
        framePane_rlt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                resetPendingSelection();
                // Frame mode: frame type -3 with the FramesBtn analytics label.
                selectedFrameType = -3;
                pendingSource = "FramesBtn";

                openPicker(CAMERA_REQUEST_CODE);
            }
        });

        // Favorite content
        RecyclerView favoriteRecycler = findViewById(R.id.rcv_main_favorite_list);

        if (favoriteRecycler != null) {

            int frameSpacing = (int) getResources().getDimension(R.dimen.padding_main_frame_list);
            PatternOverlayAdapter favoriteAdapter = new PatternOverlayAdapter(FrameRepository.frames, this, R.layout.item_frame_main);

            favoriteAdapter.setFullSize(true);

            favoriteAdapter.setOnItemClickListener(new PatternOverlayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(GalleryItem item, int position) {
                    resetPendingSelection();
                    pendingSource = "OurFavorite";

                    // When there are at least as many favorite stickers as frames, the tapped
                    // position picks the sticker pack and its stored position. With exactly one
                    // favorite pack it is used for every tile, and the tile position is kept only
                    // if usePositionIndex is set. Otherwise the tile is frame number position of
                    // the default frame pack with type 0. With one favorite and one frame, the
                    // first case wins.
                    if (FavoriteStickers.items != null && (FavoriteStickers.items.size() >= FrameRepository.frames.size())) {
                        selectedSticker = FavoriteStickers.items.get(position).getPackName();
                        selectedStickerPos = FavoriteStickers.items.get(position).getPosition();
                        openPicker(CAMERA_REQUEST_CODE);
                    } else if (FavoriteStickers.items != null && (FavoriteStickers.items.size() == 1)) { // chỉ có một gói hình dán yêu thích
                        selectedSticker = FavoriteStickers.items.get(0).getPackName();
                        if (FavoriteStickers.usePositionIndex) {
                            selectedStickerPos = position;
                        }
                        openPicker(CAMERA_REQUEST_CODE);
                    } else {
                        selectedFramePos = position;
                        selectedFrameType = 0;
                        selectedFramePack = "_default_frame";
                        openPicker(CAMERA_REQUEST_CODE);
                    }
                }
            });
            favoriteRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            favoriteRecycler.addItemDecoration(new GridSpacingItemDecoration(frameSpacing, 1));
            favoriteRecycler.setAdapter(favoriteAdapter);
        }

        // Offline, the sponsored area is hidden and a looping no-connection animation and label
        // are shown instead.
        if (!AppUtils.isNetworkAvailable(this)) {
            View sponsored = findViewById(R.id.ll_main_sponsored);
            TextView txt_sponsored = findViewById(R.id.txt_main_sponsored);
            txt_sponsored.setVisibility(View.GONE);
            sponsored.setVisibility(View.GONE);

            LottieAnimationView noInternetAnimation = findViewById(R.id.lav_main_no_internet_connect);
            noInternetAnimation.setVisibility(View.VISIBLE);
            noInternetAnimation.setAnimation("no.json");
            noInternetAnimation.loop(true);
            noInternetAnimation.playAnimation();
            TextView txtNoInternetConnect = findViewById(R.id.txt_main_no_internet_connect);
            txtNoInternetConnect.setVisibility(View.VISIBLE);

        }

        // The navigation bar starts hidden, and the bottom panel gets the margin from
        // disable_social_margin_bottom_main.
        hideNavigationBar();
        LinearLayout layout = findViewById(R.id.ll_main_bottom_panel);

        int disableSocialMarginBottom = (int) getResources().getDimension(R.dimen.disable_social_margin_bottom_main);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        params.setMargins(0, 0, 0, disableSocialMarginBottom);
        layout.setLayoutParams(params);

        // Binds the containers and tab buttons; selectTab and handleLaunchExtras both rely on this
        // having run.
        bindNavigation();

        showTutorialIfNeeded();

        handleLaunchExtras();

    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onPackChanged(String stickerRecent) {

    }

    /**
     * Status 1 builds the lists, and status 2 calls onSyncFailed, which does nothing. Any status,
     * including a missing one (-1), then loads the sponsored ad and the native ads.
     */
    public class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", -1);
            if (status == 1) {
                loadStickerAndFrameLists();
            } else if (status == 2) {
                onSyncFailed();
            }
            loadSponsoredAd();
            loadNativeAds();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, which happens only when data was not ready at
        // launch.
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }

        if (AppSession.currentUser != null) {
            removeUserListener();
            long timestamp;
            Notification noti;
            boolean userChanged = false;
            // xóa các thông báo đã quá hạn
            for (int i = AppSession.currentUser.notificationsList.size() - 1; i >= 0; --i) {
                noti = AppSession.currentUser.notificationsList.get(i);
                // Entries with no positive time are kept. Others are removed once their age in
                // milliseconds exceeds AppSession.getNotificationLifetime().
                if (noti.getDateTime() > 0) {
                    timestamp = System.currentTimeMillis() - noti.getDateTime();
                    if (noti != null && timestamp > AppSession.getNotificationLifetime()) {
                        AppSession.currentUser.notificationsList.remove(i);
                        userChanged = true;
                    }
                }
            }
            // The user is saved only when something was removed, and the save's callbacks ignore
            // both success and failure.
            if (userChanged) {
                ProfileRepository.saveUser(AppSession.currentUser, new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot data) {
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops the placeholder animation while paused; onResume restarts it only if the
        // placeholder is still visible.
        if (socialContainer != null && socialContainer.getVisibility() == View.VISIBLE) {
            socialContainer.stopShimmer();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes results to the generated dispatcher, which then runs or skips the methods marked
        // with NeedsPermission.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the user listener whenever the screen resumes; listenToUser returns early if
        // one is already registered.
        listenToUser();
        if (socialContainer != null && socialContainer.getVisibility() == View.VISIBLE) {
            socialContainer.startShimmer();
        }
    }

    public void showPermissionDialogLegacy(PermissionRequest permissionCallback) {
        showPermissionDialog(permissionCallback);
    }

    public void refreshProfileData() {
        PostDetailFragment postDetailFragment = ScreenNavigator.findPostDetailFragment(this);
        if (postDetailFragment != null) {
            postDetailFragment.refreshPosts();
        }
    }

    public void hideFeedBadge() {
        feedBadge.setVisibility(View.GONE);
        PostDetailFragment postDetailFragment = ScreenNavigator.findPostDetailFragment(this);
        if (postDetailFragment != null) {
            postDetailFragment.setBadgeVisibility(View.GONE);
        }
    }

    public void hideProgress() {
        progressDialog.setVisibility(View.GONE);
    }

    public void hideNavigationBar() {
        navigationBar.setVisibility(View.GONE);
    }

    /**
     * photoPicker leads to EditorOpenCallback, then onPhotoReady and launchFrameEditor.
     * instantSharePicker opens SaveActivity with the picked path, the last read orientation and
     * ads turned off for premium users.
     */
    public void initPickers() {
        photoPicker = new ImagePicker(this);
        photoPicker.setOnImagePickedListener(new EditorOpenCallback());
        instantSharePicker = new ImagePicker(this);
        instantSharePicker.setOnImagePickedListener(new ImagePicker.OnImagePickedListener() {
            @Override
            public void onImagePicked() {
                Analytics.logEvent(MainActivity.this, "HomeButton", "InstantShareBtn");
                //prepare for SaveActivity
                Intent i = new Intent(MainActivity.this, SaveActivity.class);
                i.putExtra("imagePath", instantSharePicker.imagePath);
                i.putExtra("folder", getString(R.string.directory));
                i.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
                i.putExtra("should_show_ads", !PreferenceUtils.isPremium(MainActivity.this));
                i.putExtra("show_inter_ad", true);
                i.putExtra("orientationImage", imageOrientation);

                startActivity(i);
            }
        });
    }

    /**
     * On Android N and later the temp file comes from AppUtils and the intent grants read access
     * to the URI; older versions use the external storage root. If no camera app exists, a long
     * toast is shown instead.
     */
    public void openCamera(int requestCode) {
        try {

            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                photo = AppUtils.getTempImageFile("tmppic209.jpg", this, "", "");
            } else {
                photo = new File(Environment.getExternalStorageDirectory(), "tmppic209.jpg");
            }


            final Uri uri = AppUtils.getFileUri(this, photo, false);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            startActivityForResult(captureIntent, requestCode);
        } catch (ActivityNotFoundException anfe) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.photo_activity_no_camera), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Listener for photoPicker that sends each picked image to the frame editor.
     */
    class EditorOpenCallback implements ImagePicker.OnImagePickedListener {

        @Override
        public void onImagePicked() {
            MainActivity.this.onPhotoReady();
        }
    }
}
