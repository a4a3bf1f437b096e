/*
 * Keeps a list of picked image file paths and redraws them as a thumbnail grid after each pick. On
 * Done it draws them into one JPEG of square cells in the cache directory. The fragment then
 * removes itself and feeds the JPEG's file URI to MainActivity.onActivityResult under the home
 * screen's edit request code. The selection limit should be set before the view is created.
 */
package com.fennolor.art.studio.collage;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.image.loader.BitmapLoader;
import com.fennolor.art.studio.helper.picker.ImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The collage: the user picks up to the limit of photos, sees them in a grid, and Done hands the
 * grid on as one photo, as the home screen's photo picker does, so it opens in the editor.
 */
public class CollageGalleryFragment extends Fragment {
    public static final int DEFAULT_MAX_SELECTION = 4;
    /** The home screen's request code for a photo to edit. */
    private static final int EDIT_PHOTO_REQUEST = 123;
    /**
     * Request code for the system content picker started by the add button.
     */
    private static final int PICK_REQUEST = 1701;
    /**
     * Side of each collage cell in pixels, so a collage is always 1200 pixels wide.
     */
    private static final int CELL = 600;

    private int maxSelection = DEFAULT_MAX_SELECTION;
    private boolean firstBunch;
    private boolean cellImageFromCollection;
    private boolean changingImage;
    /**
     * File paths in pick order; the order fixes each photo's grid cell.
     */
    private final List<String> picked = new ArrayList<>();
    private GridLayout grid;
    private TextView count;

    public void setFirstBunch(boolean firstBunch) { this.firstBunch = firstBunch; }
    public void setCellImageFromCollection(boolean fromCollection) { cellImageFromCollection = fromCollection; }
    public void setChangingImage(boolean changing) { changingImage = changing; }
    public void setMaxSelection(int max) { maxSelection = max; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collage_gallery, container, false);
        grid = view.findViewById(R.id.grd_collage_photos);
        count = view.findViewById(R.id.txt_collage_count);
        view.findViewById(R.id.imb_collage_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        view.findViewById(R.id.btn_collage_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multiple selection lets the picker return several images through ClipData.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.collage_pick)), PICK_REQUEST);
            }
        });
        view.findViewById(R.id.btn_collage_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        showPicked();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful replies to this fragment's own pick are handled.
        if (requestCode != PICK_REQUEST || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // A multi-pick arrives as ClipData; a single pick may come only through getData.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            // Checked before each add: with 3 picked and a limit of 4, choosing 3 more keeps one,
            // shows the limit toast once and drops the rest.
            if (picked.size() >= maxSelection) {
                Toast.makeText(getActivity(), getString(R.string.collage_limit, maxSelection), Toast.LENGTH_SHORT).show();
                break;
            }
            ImagePicker picker = new ImagePicker(getActivity());
            // Each URI is wrapped in its own Intent so ImagePicker can resolve it to a file path;
            // a URI that yields no path is skipped.
            picker.handleResult(new Intent().setData(uri));
            if (picker.imagePath != null) {
                picked.add(picker.imagePath);
            }
        }
        showPicked();
    }

    private void showPicked() {
        grid.removeAllViews();
        // Half the screen width, used both as the thumbnail size and as the decode size, so two
        // thumbnails span the screen.
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        for (String path : picked) {
            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(BitmapLoader.loadFromFile(path, width));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = width;
            params.height = width;
            grid.addView(image, params);
        }
        count.setText(getString(R.string.collage_count, picked.size(), maxSelection));
    }

    /** Two or more photos: draws them two to a row and hands the result on to be edited. */
    private void done() {
        // A collage needs at least two photos; with fewer, nothing is drawn.
        if (picked.size() < 2) {
            Toast.makeText(getActivity(), R.string.collage_need_two, Toast.LENGTH_SHORT).show();
            return;
        }
        int columns = 2;
        // Rows round up: 3 photos give (3 + 1) / 2 = 2 rows and a 1200 x 1200 bitmap whose last
        // cell stays white.
        int rows = (picked.size() + 1) / columns;
        Bitmap collage = Bitmap.createBitmap(CELL * columns, CELL * rows, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < picked.size(); i++) {
            Bitmap photo = BitmapLoader.loadFromFile(picked.get(i), CELL * 2);
            // A photo that fails to load leaves its cell white rather than aborting the collage.
            if (photo == null) {
                continue;
            }
            // Centre square crop: an 800 x 600 photo gives side 600 and source rectangle (100, 0,
            // 700, 600), which is scaled into the 600-pixel cell.
            int side = Math.min(photo.getWidth(), photo.getHeight());
            Rect src = new Rect((photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, (photo.getWidth() + side) / 2, (photo.getHeight() + side) / 2);
            // Index to cell: i = 3 lands in column 1, row 1, at (600, 600).
            int left = (i % columns) * CELL;
            int top = (i / columns) * CELL;
            canvas.drawBitmap(photo, src, new Rect(left, top, left + CELL, top + CELL), null);
        }
        // The timestamp gives each collage its own cache file.
        File file = new File(getActivity().getCacheDir(), "collage_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            collage.compress(Bitmap.CompressFormat.JPEG, 92, out);
        } catch (IOException e) {
            // If writing fails, the screen stays open and nothing is handed on.
            return;
        }
        // Captured before removal, because a removed fragment can lose its activity reference.
        MainActivity activity = (MainActivity) getActivity();
        onBackPressed();
        // Calls the activity's result handler directly, as if the photo picker had returned this
        // file URI.
        activity.onActivityResult(EDIT_PHOTO_REQUEST, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    public void onBackPressed() {
        // Allowing state loss lets the removal go through even after the activity has saved its
        // state.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
