/*
 * Shows a grid of memes and sends the chosen one to FrameEditorActivity after an interstitial ad.
 * A meme not yet on disk is downloaded on tap; its download state is kept on the Meme and its row
 * is redrawn at each change. A ready meme item opens the editor directly. Any other ready item is
 * stored in selectedMeme, and the user then picks a gallery photo, which returns through
 * onActivityResult and the ImagePicker to openEditor. setMemes and setMemeMode must be called
 * before the view is built.
 */
package com.fennolor.art.studio.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.ads.AdListener;
import com.fennolor.art.studio.ads.AdLoader;
import com.fennolor.art.studio.community.social.MemeAdapter;
import com.fennolor.art.studio.ui.PreferenceUtils;
import com.fennolor.art.studio.helper.picker.ImagePicker;
import com.fennolor.art.studio.network.FileDownloader;
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.utils.AppUtils;
import com.fennolor.art.studio.widget.GridSpacingDecoration;

import java.io.File;
import java.util.List;

public class MemeChooserFragment extends Fragment implements MemeAdapter.OnMemeClickListener {
    private FragmentActivity activity;
    /**
     * Receives the gallery result through onActivityResult and calls back once imagePath is set.
     */
    private ImagePicker photoPicker;
    private RecyclerView recyclerView;
    private List<Meme> memes;
    private boolean memeMode;
    /**
     * Item tapped before the gallery pick. openEditor reads its file name when the edit is not a
     * meme.
     */
    private Meme selectedMeme;
    private MemeAdapter adapter;

    @Override
    public void onDownloadStateChanged(boolean isDownloading, int pos) {

    }

    private void setupPhotoPicker() {
        photoPicker = new ImagePicker(activity);
        photoPicker.setOnImagePickedListener(new ImagePicker.OnImagePickedListener() {
            @Override
            public void onImagePicked() {
                // Picked photos always go in as non-meme, so the editor receives the sticker
                // extras taken from selectedMeme.
                openEditor(photoPicker.imagePath, false);
            }
        });
    }

    private void openEditor(final String path, final boolean isMeme) {
        // The editor is started inside onAdDismissed, so it opens only when AdLoader reports the
        // ad as dismissed.
        AdLoader.showInterstitialAd(activity, new AdListener() {
            @Override
            public void onAdDismissed() {
                int maxSize = AppUtils.getMaxImageSize(activity, 1, 1500.0f);
                Intent intent = new Intent(activity, FrameEditorActivity.class);
                intent.putExtra("selectedImagePath", path);
                intent.putExtra("isSession", false);
                intent.putExtra("MAX_SIZE", maxSize);
                // The meme extra is true on both paths. isMeme only chooses between the sticker
                // extras with #troll and the #meme save message.
                intent.putExtra("meme", true);
                if (!isMeme) {
                    intent.putExtra("selectedSticker", "Troll");
                    intent.putExtra("name", selectedMeme.getFileName());
                    intent.putExtra("saveMessage", "#troll");
                } else {
                    intent.putExtra("saveMessage", "#meme");
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1609 is the request code used by pickImageFromGallery. Cancelled or unrelated results
        // are ignored.
        if (requestCode == 1609 && resultCode == FragmentActivity.RESULT_OK) {
            photoPicker.handleResult(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_view, container, false);
        activity = getActivity();

        (view.findViewById(R.id.gallery_header_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        ((TextView)view.findViewById(R.id.textView_header)).setText("Choose photo");

        recyclerView = view.findViewById(R.id.rcv_collection);

        int count;
        float decoration;

        // Meme mode uses 3 columns and the other mode 4, each with its own spacing dimension.
        if (memeMode) {
            count = 3;
            decoration =
                    getResources()
                            .getDimension(
                                    R.dimen.item_make_meme_choose_meme_decoration);
        } else {
            count = 4;
            decoration =
                    getResources()
                            .getDimension(
                                    R.dimen.item_make_meme_choose_troll_decoration);
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), count);
        recyclerView.addItemDecoration(
                new GridSpacingDecoration(count, (int) decoration, true));
        SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, each notifyItemChanged for a download-state update rebinds
        // the row without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        setupPhotoPicker();

        // Screen width minus count + 1 gaps, shared across count columns. For example, a
        // 1080-pixel screen with 3 columns and 12-pixel spacing gives (1080 - 48) / 3 = 344 pixels
        // per item.
        float itemWidth =
                (getResources().getDisplayMetrics().widthPixels
                        - (count + 1) * decoration)
                        / count;

        adapter = new MemeAdapter(activity, R.layout.item_make_meme_title, R.layout.item_make_meme_choose);

        adapter.setItemWidth((int) itemWidth);
        adapter.setHasStableIds(true);

        adapter.setItems(memes);

        adapter.setOnMemeClickListener(this);
        recyclerView.setAdapter(adapter);

        FrameLayout adsLayout = (FrameLayout) view.findViewById(R.id.ll_collection_sponsored);
        // Premium users get no sponsored ad, and the ad container is hidden instead.
        if (PreferenceUtils.isPremium(activity)) {
            adsLayout.setVisibility(View.GONE);
        } else {
            AdLoader.loadSponsoredAd(getActivity(), adsLayout, 1);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onMemeClicked(final Meme meme, final int position) {
        // Download type 2 marks a file already on disk, 0 one not yet fetched and 1 one
        // downloading, as set below. Taps on an item in state 1 match neither branch and do
        // nothing.
        if (meme.getDownloadType() == 2) {
            if (meme.isMeme()) {
                openEditor(meme.getStorageFile(activity).getAbsolutePath(), true);
            } else {
                selectedMeme = meme;
                pickImageFromGallery();
            }
        } else if (meme.getDownloadType() == 0) {
            // The parent directory is created first so the response handler can write the storage
            // file.
            if (!meme.getStorageFile(activity).getParentFile().isDirectory()) {
                meme.getStorageFile(activity).getParentFile().mkdirs();
            }
            // Set to 1 and redrawn before the request starts, so the row shows the change and
            // further taps are ignored.
            meme.setDownloadType(1);
            adapter.notifyItemChanged(position);
            FileDownloader.download(activity,
                    meme.getUrl(activity, meme.isMeme()),
                    null,
                    new com.loopj.android.http.FileAsyncHttpResponseHandler(meme.getStorageFile(activity)) {
                        @Override
                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, File file) {
                            Toast.makeText(
                                    activity,
                                    R.string.download_failure,
                                    Toast.LENGTH_SHORT)
                                    .show();
                            // Failure resets the state to 0, so the next tap retries the download.
                            meme.setDownloadType(0);
                            adapter.notifyItemChanged(position);
                        }

                        @Override
                        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, File file) {
                            // Marked as on disk, so the next tap opens it.
                            meme.setDownloadType(2);
                            adapter.notifyItemChanged(position);
                        }
                    });
        }
    }

    public boolean goBack() {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
        return true;
    }

    public void pickImageFromGallery() {
        Intent intent = new Intent();
        // Sets the type as image/*. This ensures only components of type image are selected
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // 1609 ties the result back to onActivityResult. If no app can answer the chooser, a
            // toast is shown instead.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1609);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(
                    activity,
                    getString(R.string.save_image_lib_no_gallery),
                    Toast.LENGTH_LONG)
                    .show();
        }

    }

    public void setMemeMode(boolean memeMode) {
        this.memeMode = memeMode;
    }

    public void setMemes(List<Meme> memes) {
        this.memes = memes;
    }
}
