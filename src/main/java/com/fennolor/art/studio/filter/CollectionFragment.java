/*
 * Shows a two-column grid of device images whose stored path contains the app's directory string,
 * grouped by media bucket. onResume runs the cycle: it saves the grid's scroll state, rebuilds the
 * album list from MediaStore in loadAlbums, sets a new ImageGridAdapter over the first album, then
 * restores the scroll position. Tapping an image opens a full-screen pager over the same list, and
 * closing the pager calls onResume again to reload. The back button and onBackPressed share
 * handleBack, which either returns to a visible FilterFragment or calls the close listener.
 */
package com.fennolor.art.studio.filter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.adapter.ImageGridAdapter;
import com.fennolor.art.studio.fragment.ImagePagerFragment;
import com.fennolor.art.studio.ads.AdLoader;
import com.fennolor.art.studio.community.analytics.Analytics;
import com.fennolor.art.studio.ui.PreferenceUtils;
import com.fennolor.art.studio.helper.ScreenNavigator;
import com.fennolor.art.studio.model.AlbumItem;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.utils.AppUtils;
import com.fennolor.art.studio.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment {
    Activity activity;
    ImageGridAdapter adapter;
    /**
     * Albums in the order each bucket first appears in the query, followed by one extra album
     * whose images are the covers; the adapter and the full-screen view both read index 0.
     */
    List<AlbumItem> albums;
    View backButton;
    View.OnClickListener backClickListener = new BackClickListener();
    OnCloseListener closeListener;
    private AlertDialog.Builder deleteDialogBuilder;
    private GridLayoutManager gridLayoutManager;
    /**
     * Scroll state saved in onResume before the reload and restored by RestoreScrollRunnable after
     * the new adapter is set.
     */
    Parcelable layoutState;
    private RecyclerView recyclerView;

    public interface OnCloseListener {
        void onClose();
    }

    class ItemClickListener implements ImageGridAdapter.OnItemClickListener {
        @Override 
        public void onItemClick(View view, int position) {
            CollectionFragment.this.openFullScreen(position);
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override 
        public void onClick(View view) {
            // The id check limits this listener to the header back button, even if it is attached
            // to other views.
            if (view.getId() == R.id.gallery_header_back_button) {
                CollectionFragment.this.handleBack();
            }
        }
    }

    /**
     * Rebuilds the images of the album at position by walking its id, orientation and path lists
     * together. loadAlbums appends to the three lists together, so they have the same length. Each
     * item gets an empty name, a count of 0 and false, where cover items get true.
     */
    private List<ImageItem> getAlbumImages(int position) {
        List<ImageItem> items = new ArrayList<>();
        AlbumItem album = this.albums.get(position);
        List<Long> itemId = album.getImageIds();
        List<Integer> itemOrientation = album.getOrientations();
        List<String> itemDataPath = album.getDataPaths();
        for (int i = 0; i < itemId.size(); i++) {
            ImageItem image = new ImageItem(this.activity, "", 0, false, itemId.get(i), itemOrientation.get(i), itemDataPath.get(i));
            items.add(image);
        }
        return items;
    }

    private boolean loadAlbums() {
        boolean hasRows;
        // Replaced on every call, so each reload drops the earlier albums and their ImageItems.
        this.albums = new ArrayList<>();
        // Kept in step with albums, so bucketId.get(i) is the bucket of albums.get(i); both lists
        // are appended to only together, in the new-bucket branch.
        List<Integer> bucketId = new ArrayList<>();
        ContentResolver cr = this.activity.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {"_id", "bucket_display_name", "bucket_id", "_id", "orientation", "_data"};
        // Rows come newest first by date_modified. Each album's first row, which becomes its
        // cover, is therefore its most recently modified image, and albums are ordered by their
        // newest image.
        Cursor query = cr.query(uri, projection, "_data like ? ", new String[]{"%" + getString(R.string.directory) + "%"}, "date_modified DESC");
        // A null cursor or an empty one leaves albums empty; control then passes to the code that
        // runs after the cursor is closed.
        if (query == null || !query.moveToFirst()) {
            hasRows = false;
        } else {
            int itemName = query.getColumnIndex("bucket_display_name");
            int itemBucketId = query.getColumnIndex("bucket_id");
            int itemId = query.getColumnIndex("_id");
            int itemOrientation = query.getColumnIndex("orientation");
            int itemDataPath = query.getColumnIndex("_data");
            // Group the images by bucket into albums
            do {
                AlbumItem temp = new AlbumItem();
                int curBucketId = query.getInt(itemBucketId);
                temp.setBucketId(curBucketId);
                // Example: rows from buckets 7, 9, 7 give albums [7 with two images, 9 with one].
                // The third row finds 7 at index 0 and is appended to that album, so no new album
                // is created.
                if (bucketId.contains(curBucketId)) {
                    int index = bucketId.indexOf(temp.getBucketId());
                    AlbumItem tempAlbum = this.albums.get(index);
                    tempAlbum.getImageIds().add(query.getLong(itemId));
                    tempAlbum.getOrientations().add(query.getInt(itemOrientation));
                    tempAlbum.getDataPaths().add(query.getString(itemDataPath));
                } else {
                    String name = query.getString(itemName);
                    bucketId.add(curBucketId);
                    temp.setName(name);
                    temp.setCoverId(query.getLong(itemId));
                    temp.getImageIds().add(temp.getCoverId());
                    this.albums.add(temp);
                    temp.getOrientations().add(query.getInt(itemOrientation));
                    temp.getDataPaths().add(query.getString(itemDataPath));
                }
            } while (query.moveToNext());
            // The last album holds one cover item per album
            List<ImageItem> albumImages = new ArrayList<>();
            for (int i = 0; i < this.albums.size(); i++) {
                // Each cover item carries the album's name, its image count and the orientation at
                // index 0. That orientation belongs to the cover, because the cover id is added to
                // the lists first.
                albumImages.add(new ImageItem(this.activity, this.albums.get(i).getName(), this.albums.get(i).getImageIds().size(), true, this.albums.get(i).getCoverId(), this.albums.get(i).getOrientations().get(0)));
            }
            // The cover album is appended after the covers are built, so the loop above sees only
            // real buckets; the loop below stops at size - 1 to skip it.
            this.albums.add(new AlbumItem());
            this.albums.get(this.albums.size() - 1).setImages(albumImages);
            for (int i = 0; i < this.albums.size() - 1; i++) {
                this.albums.get(i).setImages(getAlbumImages(i));
            }
            hasRows = true;
        }
        if (query != null) {
            query.close();
        }
        if (hasRows) {
            return true;
        }
        // Reached only when there were no rows. albums is still empty, so this adds a single
        // AlbumItem with an empty image list, and setupAdapter then shows an empty grid. Both
        // paths return true.
        List<ImageItem> albumImages = new ArrayList<>();
        for (int i = 0; i < this.albums.size(); i++) {
            albumImages.add(new ImageItem(this.activity, this.albums.get(i).getName(), this.albums.get(i).getImageIds().size(), true, this.albums.get(i).getCoverId(), this.albums.get(i).getOrientations().get(0)));
        }
        this.albums.add(new AlbumItem());
        this.albums.get(this.albums.size() - 1).setImages(albumImages);
        for (int i = 0; i < this.albums.size() - 1; i++) {
            this.albums.get(i).setImages(getAlbumImages(i));
        }
        return true;
    }

    /**
     * Position indexes albums.get(0), the same list the adapter shows. Closing full screen calls
     * onResume(), which reloads albums and the adapter.
     */
    private void openFullScreen(int position) {
        // The pager receives the same list the grid shows, so position lines up. Its close
        // listener runs onResume, which reloads albums so that changes made in full screen appear
        // in the grid.
        ScreenNavigator.showFullScreen(getActivity(), R.id.fml_collection_fullscreen, (ArrayList) this.albums.get(0).getImages(), position).setOnCloseListener(new ImagePagerFragment.OnCloseListener() {
            @Override 
            public void onClose() {
                CollectionFragment.this.onResume();
            }
        });
        Analytics.logEvent(this.activity, "Collection-FullScreen");
    }

    private void setupAdapter() {
        // loadAlbums always leaves at least one album, so its lists reach the else branch; the
        // empty list covers a zero-size album list.
        if (this.albums.size() <= 0) {
            this.adapter = new ImageGridAdapter(getActivity(), new ArrayList<>());
        } else {
            this.adapter = new ImageGridAdapter(getActivity(), this.albums.get(0).getImages());
        }
        this.adapter.setOnItemClickListener(new ItemClickListener());
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override 
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity supplies the ContentResolver in loadAlbums and the context for each
        // ImageItem.
        this.activity = getActivity();
    }

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_view, container, false);
        this.deleteDialogBuilder = new AlertDialog.Builder(getActivity());
        this.deleteDialogBuilder.setMessage(R.string.delete_image_message);
        this.deleteDialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override 
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        this.backButton = view.findViewById(R.id.gallery_header_back_button);
        this.backButton.setOnClickListener(this.backClickListener);
        this.recyclerView = view.findViewById(R.id.rcv_collection);
        // The span count of 2 matches the 2 given to GridSpacingDecoration, and the 10 dp spacing
        // is converted to pixels for this screen.
        this.gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(2, AppUtils.dpToPx(getActivity(), 10), true));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        FrameLayout fmlSponsored = view.findViewById(R.id.ll_collection_sponsored);
        if (PreferenceUtils.isPremium(getActivity())) {
            // Premium users get no sponsored slot and no ad load.
            fmlSponsored.setVisibility(View.GONE);
        } else {
            AdLoader.loadSponsoredAd(getActivity(), fmlSponsored, 1);
        }
        return view;
    }

    @Override 
    public void onDestroy() {
        super.onDestroy();
    }

    @Override 
    public void onResume() {
        super.onResume();
        int itemFirstPosition = this.gridLayoutManager.findFirstVisibleItemPosition();
        if (this.gridLayoutManager != null) {
            try {
                // Any exception while saving is ignored, and layoutState then keeps its earlier
                // value or stays null.
                this.layoutState = this.gridLayoutManager.onSaveInstanceState();
            } catch (Exception e) {
            }
        }
        // The result of loadAlbums is not checked, and setupAdapter then installs a new adapter on
        // every resume.
        loadAlbums();
        setupAdapter();
        if (!(this.albums == null || itemFirstPosition <= 0 || this.recyclerView == null)) {
            // Posting defers the restore until after the new adapter is set, so the state applies
            // to the fresh items. It is only scheduled when findFirstVisibleItemPosition() returned a position above 0.
            this.recyclerView.post(new RestoreScrollRunnable());
        }
        // The new adapter is told its whole data set changed, which redraws every grid cell.
        this.adapter.notifyDataSetChanged();
    }

    class RestoreScrollRunnable implements Runnable {
        @Override 
        public void run() {
            // When no state was saved, layoutState is null and the grid stays at its default
            // position.
            if (CollectionFragment.this.layoutState != null) {
                CollectionFragment.this.gridLayoutManager.onRestoreInstanceState(CollectionFragment.this.layoutState);
            }
        }
    }

    /**
     * When a FilterFragment is found and its isVisible() is true, back goes to syncSavedParams and this
     * view stays open. Otherwise the close listener fires, if set. Always returns true, so back is
     * always consumed.
     */
    boolean handleBack() {
        FilterFragment filterFragment = ScreenNavigator.findFilterFragment(getActivity());
        if (filterFragment == null || !filterFragment.isVisible()) {
            if (this.closeListener != null) {
                this.closeListener.onClose();
            }
        }
        else {
            filterFragment.syncSavedParams();
        }
        return true;
    }

    public boolean onBackPressed() {
        return handleBack();
    }

    /**
     * Replaces any earlier listener. With null, handleBack calls no close listener when no
     * FilterFragment is visible.
     */
    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
