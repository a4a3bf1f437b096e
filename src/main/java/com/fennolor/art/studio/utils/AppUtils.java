/*
 * Static helpers with no shared state, used across the app. They cover checks on installed apps,
 * the network and picked images, and file and folder handling for packs, temporary images and
 * shared Uris. Also included are memory-based size limits for decoding, dialogs, fonts, keyboard
 * and view styling, and opening the create-post screen. Each method works only on its arguments
 * and the given Context, so they can be called in any order.
 */
package com.fennolor.art.studio.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.community.analytics.Analytics;
import com.fennolor.art.studio.fragment.PostShareFragment;
import com.fennolor.art.studio.model.GalleryItem;
import com.fennolor.art.studio.text.FontLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's shared helpers.
 */
public class AppUtils {

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** "written / total" in KB or MB, e.g. "1.5 MB / 3.0 MB"; the total is left out when unknown. */
    public static String formatProgress(float written, float total) {
        // A total of 0 or less means unknown, so only the written amount is shown.
        return total > 0 ? formatSize(written) + " / " + formatSize(total) : formatSize(written);
    }

    private static String formatSize(float bytes) {
        // Anything from 1,048,576 bytes up is shown in MB. Below that it is shown in KB: 512 bytes
        // gives "0.5 KB", and 1,572,864 bytes gives "1.5 MB".
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", bytes / (1024 * 1024));
        }
        return String.format(Locale.US, "%.1f KB", bytes / 1024);
    }

    /**
     * After a pack is unpacked into targetDir under parentDir: removes the archive, and lifts the
     * files up when the archive held them in one folder of its own.
     */
    public static void handleExtractedFiles(File targetDir, String parentDir) {
        // The archive is expected next to the target folder, named after it with ".io"; for
        // example, packs/hats is paired with packs/hats.io.
        new File(parentDir, targetDir.getName() + ".io").delete();
        File[] children = targetDir.listFiles();
        // Only a single child that is a folder triggers the flattening. For example,
        // hats/inner/a.png moves to hats/a.png, and hats/inner is then deleted.
        if (children != null && children.length == 1 && children[0].isDirectory()) {
            File nested = children[0];
            File[] files = nested.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.renameTo(new File(targetDir, file.getName()));
                }
            }
            // File.delete removes a folder only when it is empty, so inner stays if any rename did
            // not go through.
            nested.delete();
        }
    }

    /** The folder of the app's files on the device: downloaded packs, memes, temporary photos. */
    public static File getFile(Context context, String relativePath, String name, boolean create) {
        File root = context.getExternalFilesDir(null);
        // External app storage is used when available, and internal storage otherwise.
        File dir = new File(root != null ? root : context.getFilesDir(), relativePath);
        if (create) {
            // Only the folder is created, never the named file.
            dir.mkdirs();
        }
        // A null or empty name returns the folder itself.
        return name == null || name.isEmpty() ? dir : new File(dir, name);
    }

    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted first because File.delete cannot remove a folder that still
                // has contents.
                deleteFile(child);
            }
        }
        // The result is for the top file or folder only; failures on children are not reported.
        return file.delete();
    }

    /** The catalog's packs as the lists show them: a downloaded pack opens from the device. */
    public static List<GalleryItem> toGalleryItems(List<GalleryItem> packs) {
        List<GalleryItem> items = new ArrayList<>();
        for (GalleryItem pack : packs) {
            // Copying each pack through a Parcel lets the type be changed without touching the
            // catalog's own objects.
            GalleryItem item = GalleryItem.CREATOR.createFromParcel(parcel(pack));
            // Only status 2 with a stored sdcardPath switches the item to type 2; every other item
            // keeps its type.
            if (item.status == 2 && item.sdcardPath != null) {
                item.type = 2;
            }
            items.add(item);
        }
        return items;
    }

    private static android.os.Parcel parcel(GalleryItem item) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what writeToParcel just wrote.
        parcel.setDataPosition(0);
        return parcel;
    }

    /** The longest side the editor works at: maxSize, or less when memory is short. */
    public static int getMaxImageSize(Context context, int quality, float maxSize) {
        // Side = sqrt(maxMemory / (32 × quality)), with quality below 1 treated as 1. For example,
        // a 268,435,456-byte heap at quality 1 gives sqrt(8,388,608) ≈ 2896.
        double bytesPerSide = Math.sqrt(Runtime.getRuntime().maxMemory() / (4.0 * 8 * Math.max(1, quality)));
        // The result is capped at maxSize, so the 2896 example stays 2896 against a maxSize of
        // 4000 but becomes 2000 against 2000.
        return (int) Math.min(maxSize, bytesPerSide);
    }

    /** The longest side of a saved image: the given default, or less when memory is short. */
    public static int getSaveImageSize(Context context, int defaultSize) {
        // Quality 1 gives the largest memory-based limit, so only the heap or defaultSize can
        // lower it.
        return getMaxImageSize(context, 1, defaultSize);
    }

    /** Frees what it can before the editor decodes its photo. */
    public static void prepareEditorLaunch(Activity activity) {
        // System.gc is only a request, and the runtime may ignore it.
        System.gc();
    }

    /** The rotation in degrees that the photo's EXIF orientation asks for. */
    public static int getImageOrientation(String path) throws IOException {
        if (path == null) {
            return 0;
        }
        // Opening the EXIF data throws IOException for an unreadable file, and that exception
        // propagates to the caller.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        // Normal, undefined, flipped and transposed orientations all give 0.
        return 0;
    }

    public static File getTempImageFile(String name, Context context, String folder, String subFolder) {
        // folder and subFolder are joined as one string with nothing between them, so any
        // separator must already be part of them.
        File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), folder + subFolder);
        dir.mkdirs();
        return new File(dir, name);
    }

    /** A file: Uri, or with asFile false a content: Uri that other apps may open. */
    public static Uri getFileUri(Context context, File file, boolean asFile) {
        if (asFile) {
            return Uri.fromFile(file);
        }
        // The authority must match a FileProvider declared by the app, and the file must lie in
        // its configured paths, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void setTitleFont(Context context, TextView textView) {
        if (textView != null) {
            // A null TextView is ignored.
            textView.setTypeface(FontLoader.load(context, "fonts/impact.ttf"));
        }
    }

    public static void openRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        try {
                            // Tries the store app through its market: scheme first.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // With no app for market: links, the store's web page is opened
                            // instead.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        }
                    }
                })
                .setNegativeButton(R.string.negative_dialog_button, null)
                .show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel; for example, 10 dp at density 2.75 is 27.5, which becomes
        // 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void styleSeekBar(Context context, SeekBar seekBar) {
        ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red_main));
        seekBar.setProgressTintList(tint);
        // The track progress and the thumb share one tint.
        seekBar.setThumbTintList(tint);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An identifier of 0 means the system has no such dimension, giving a height of 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void onFrameSelected(Context context) {
        // Records a "Frame-Selected" event through Analytics.
        Analytics.logEvent(context, "Frame-Selected");
    }

    /** A post image must exist, decode as an image, and stay under 10 MB (5 MB for a GIF). */
    public static boolean isValidPostFile(File file, Context context, boolean isGif) {
        // The size check runs before any decoding. For example, a 6 MB GIF is rejected while a 6
        // MB JPEG passes, and an empty file always fails.
        if (file == null || !file.isFile() || file.length() == 0 || file.length() > (isGif ? 5 : 10) * 1024 * 1024) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the dimensions are read, so no pixel memory is allocated.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // A file the decoder cannot read leaves the width or height non-positive, which fails the
        // check.
        return bounds.outWidth > 0 && bounds.outHeight > 0;
    }

    public static boolean isValidImageUri(Uri uri, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, bounds);
            return bounds.outWidth > 0 && bounds.outHeight > 0;
        } catch (IOException | SecurityException | NullPointerException e) {
            return false;
        }
    }

    /** Opens the create-post screen on the image in the container. */
    public static void openCreatePost(FragmentActivity activity, String imagePath, int containerId, int sourceTab,
                                      String message, String logEvent, PostShareFragment.OnPostCreatedListener listener) {
        PostShareFragment fragment = PostShareFragment.newInstance(imagePath, logEvent, message);
        fragment.setOnPostCreatedListener(listener);
        // Added on top of the container under the tag "PostShareFragment". commitAllowingStateLoss
        // lets this run after the activity has saved its state, at the cost that the fragment may
        // be missing if that state is later restored.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, "PostShareFragment").commitAllowingStateLoss();
    }
}
