/*
 * Hosts a full-screen editor that fits a loaded photo into a chosen frame pattern, lets the user
 * drag, pinch, rotate and flip it, and layers stickers and text over it before exporting one image
 * file. onCreate reads the photo path and size limits from the intent extras, builds the
 * EditorView and wires the footer buttons through myClickHandler and switchPage to the pages of a
 * ViewFlipper. Crop, blur, effect, overlay and sticker-shop fragments change the shared bitmaps:
 * sourceBitmap, editedBitmap (preferred when valid) and the frame pair
 * overlayBitmap/backgroundBitmap. Each gesture edits imageMatrix, and the sticker container is
 * then realigned from it. Saving first passes a write-storage permission check, then SaveImageTask
 * renders the editor and each sticker into a new bitmap and shares, finishes or opens the save
 * screen.
 */
package com.fennolor.art.studio.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.adapter.CardPagerAdapter;
import com.fennolor.art.studio.adapter.pattern.PatternManager;
import com.fennolor.art.studio.ads.AdListener;
import com.fennolor.art.studio.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.fennolor.art.studio.h.CropFragment;
import com.fennolor.art.studio.data.FrameData;
import com.fennolor.art.studio.filter.EffectFragment;
import com.fennolor.art.studio.filter.FilterFragment;
import com.fennolor.art.studio.filter.StickerShopFragment;
import com.fennolor.art.studio.cuteraser.BlurEraserFragment;
import com.fennolor.art.studio.community.analytics.Analytics;
import com.fennolor.art.studio.ui.PreferenceUtils;
import com.fennolor.art.studio.ui.TutorialHelper;
import com.fennolor.art.studio.effect.EffectParams;
import com.fennolor.art.studio.image.loader.BitmapLoader;
import com.fennolor.art.studio.sticker.EraserDialog;
import com.fennolor.art.studio.sticker.EraserView;
import com.fennolor.art.studio.model.GalleryItem;
import com.fennolor.art.studio.sticker.PatternSelectListener;
import com.fennolor.art.studio.sticker.StickerData;
import com.fennolor.art.studio.sticker.StickerSelectionManager;
import com.fennolor.art.studio.sticker.StickerView;
import com.fennolor.art.studio.task.BackgroundTask;
import com.fennolor.art.studio.text.DecorateData;
import com.fennolor.art.studio.text.TransformMatrix;
import com.fennolor.art.studio.text.DecorateView;
import com.fennolor.art.studio.text.FontList;
import com.fennolor.art.studio.text.TextData;
import com.fennolor.art.studio.text.TextStickerView;
import com.fennolor.art.studio.utils.AppDialogs;
import com.fennolor.art.studio.utils.AppState;
import com.fennolor.art.studio.utils.AppUtils;
import com.fennolor.art.studio.widget.RotationDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The activity is the PatternSelectListener for sticker and color picks; addStickerView turns a
 * picked gallery item into a StickerView, while the color callbacks do nothing here.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
@RuntimePermissions
public class FrameEditorActivity extends FragmentActivity implements PatternSelectListener {

    /**
     * Index-aligned with footerButtons in selectFooterButton: entry i is the icon of button i when
     * it is not selected, and the matching entry of whiteFooterIcons is used when it is. Both
     * arrays hold six entries, one per footer button.
     */
    private static final int[] pinkFooterIcons = new int[]{R.drawable.ic_overlay,
            R.drawable.ic_frame_pink, R.drawable.ic_tool_pink, R.drawable.ic_sticker_pink,
            R.drawable.ic_blend_pink, R.drawable.collage_blur_pink};
    private static final int[] whiteFooterIcons = new int[]{R.drawable.ic_overlay_white,
            R.drawable.ic_frame_white, R.drawable.ic_tool_white, R.drawable.ic_sticker_white,
            R.drawable.ic_blend_white, R.drawable.ic_blur_white};
    /**
     * Default only; onCreate overwrites it with the MAX_SIZE extra and passes it to
     * BitmapLoader.loadScaledBitmap as the size limit for the decoded photo.
     */
    int maxSize = 600;
    /**
     * Save mode codes. saveAndLog passes one to SaveImageTask, whose onPostExecute compares
     * saveMode against these fields: 4 shows a toast, scans and finishes, 5 shares the file to a
     * fixed app package, 3 opens SaveActivity after an interstitial ad.
     */
    int saveQuitAction = 4;
    int shareAction = 5;
    int saveAction = 3;
    EditorView editorView;
    // Allow us pass it into text manager
    FragmentActivity fragmentHost = this;
    Context context = this;
    RelativeLayout mainLayout;
    /**
     * Crop, blur and drawing use editedBitmap in place of sourceBitmap only while this is 0 or 2
     * and editedBitmap is set and not recycled.
     */
    int sourceMode = 2;
    Bitmap sourceBitmap;
    /**
     * Set in onCreate to 140 dp in pixels; EditorView.updateViewSize subtracts it from the screen
     * height to get viewHeight.
     */
    float menuHeight;
    RecyclerView patternRecycler;
    ViewFlipper viewFlipper;
    /**
     * Container into which FontList places its text-editing fragments; onCreate brings it above
     * the footer and header so those fragments receive touches.
     */
    int fragmentContainerId = R.id.pip_text_view_fragment_container;
    FontList textManager;
    FrameLayout stickerContainer;
    StickerSelectionManager stickerSelection;
    Matrix imageMatrix; // the matrix changed by gestures
    Matrix frameMatrix; // models the transformation of frame region
    Matrix stickerMatrix = new Matrix(); // the combined matrix
    Matrix tempMatrix = new Matrix();
    /**
     * Maps backgroundBitmap to the screen (scale, then offsetX/offsetY); rebuilt in resetTransform
     * and also used for hitBounds and as the pinch pivot in getScaleCenter.
     */
    Matrix sourceMatrix;
    // Store current frame image
    Bitmap overlayBitmap;
    /**
     * Opaque black mask the size of the frame bitmap, made by createBlackBackground; drawContent
     * draws the photo over it with SRC_IN, so the photo shows only inside the mask's rectangle.
     */
    Bitmap backgroundBitmap;
    // result of the blur and effect filters
    Bitmap editedBitmap;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    /**
     * Id of the footer button whose page is open, or -1; myClickHandler closes the page when the
     * same id is clicked again.
     */
    private int selectedTool;
    private int orientation;
    /**
     * Measured once by the global layout listener in onCreate; while it is 0, resetTransform falls
     * back to the header_height dimension.
     */
    private int footerHeight;
    /**
     * Smart-banner height in pixels; resetTransform subtracts it from the usable height and adds
     * half of it to the vertical centre offset.
     */
    private float adHeight;
    private CropFragment cropFragment;

    /**
     * Reuses the fragment found under the tag "blur_fragment" if one is attached, otherwise
     * creates and adds one. Either way the listener is bound again and the fragment gets
     * editedBitmap when that is valid for the current sourceMode, or sourceBitmap otherwise.
     */
    private void showBlurFragment() {
        // click blur button
        FrameLayout blurLayout = findViewById(R.id.blur_fragment_container);
        // Raises the container above the editor and footer so the fragment placed in it is drawn
        // on top and gets touches.
        blurLayout.bringToFront();

        blurFragment = (BlurEraserFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");
        if (blurFragment == null) {
            blurFragment = BlurEraserFragment.newInstance("blur");
            blurFragment.setEditorListener(blurListener);
            if (editedBitmap != null && !editedBitmap.isRecycled() && (sourceMode == 0 || sourceMode == 2)) {
                blurFragment.setBitmap(editedBitmap);
            } else {
                blurFragment.setBitmap(sourceBitmap);
            }
            blurFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.blur_fragment_container, blurFragment, "blur_fragment");
            // commitAllowingStateLoss lets the add go through instead of throwing if the activity
            // state was already saved.
            transaction.commitAllowingStateLoss();
        } else {
            // if fragment is not null just set new bitmap
            blurFragment.setEditorListener(blurListener);
            // check if editBitmap is null and can be changed
            if (editedBitmap != null && !editedBitmap.isRecycled() && (sourceMode == 0 || sourceMode == 2)) {
                blurFragment.setBitmap(editedBitmap);
            } else {
                blurFragment.setBitmap(sourceBitmap);
            }
        }
    }

    private LinearLayout colorContainer;
    private RecyclerView colorRecycler;
    private LinearLayout patternContainer;
    private PatternManager patternManager;

    /**
     * Creates the FilterFragment once and binds it straight to the activity; it works on
     * sourceBitmap, and each result it reports becomes editedBitmap. postInvalidate is used
     * because it may be called from any thread, unlike invalidate.
     */
    private void initOverlayFragment() {
        if (overlayFragment == null) {
            overlayFragment = new FilterFragment();
            overlayFragment.setSourceBitmap(sourceBitmap);
            // Overlay processing and the blend seek bar in onCreate both go through this fragment
            // via setOverlay, startProcessing and setBlendAlpha.
            overlayFragment.setForceApply(true);
            overlayFragment.bindActivity(this);
            overlayFragment.setListener(new FilterFragment.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    editedBitmap = bitmap;
                    editorView.postInvalidate();
                }
            });
        }
    }

    /**
     * Confirming the dialog calls finish() with no save; dismissing it leaves the editor as it is.
     */
    private void showDiscardDialog() {
        AppDialogs.showConfirmDialog(this,
                null,
                getString(R.string.discard_unsave_change),
                getString(R.string.discard),
                true, true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
    }

    /**
     * true means no frame is in use: the transparent-photo row is hidden and the label reads
     * transparent photo. false means a frame is shown: the row is visible and the label reads
     * transparent frame.
     */
    private void updateTransparentLabel(boolean makeTransparentPhoto) {
        if (makeTransparentPhoto) {
            transparentPhotoLayout.setVisibility(View.GONE);
            transparentFrameText.setText(getString(R.string.transparent_photo));
        } else {
            transparentPhotoLayout.setVisibility(View.VISIBLE);
            transparentFrameText.setText(getString(R.string.transparent_frame));
        }
    }

    private LinearLayout transparentPhotoLayout;
    private TextView transparentFrameText;

    private EffectParams filterSettings;

    private StickerView selectedSticker;
    private FrameLayout stickerEditLayout;
    private FrameLayout eraserLayout;
    private LinearLayout stickerOptionsLayout;
    private LinearLayout eraserOptionsLayout;
    private LinearLayout transparentOptionsLayout;
    private SeekBar opacitySeekBar;

    /**
     * Returns at once when no eraser is active, so myClickHandler can call it before every click.
     * With isApplied the erased bitmap replaces the sticker's bitmap; in both cases the sticker
     * gets back the eraser's alpha, which showEraserView had set to 0.
     */
    private void finishStickerEdit(boolean isApplied) {
        if (eraserView == null) return;
        if (isApplied) { // If we apply we will update new bitmap for sticker
            selectedSticker.stickerBitmap = eraserView.getSourceBitmap();
        }
        // Runs before the eraser view is removed and cleared, because its alpha value is read
        // here.
        selectedSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        eraserLayout.removeView(eraserView);
        eraserView = null;
        eraserOptionsLayout.setVisibility(View.GONE);
        stickerOptionsLayout.setVisibility(View.VISIBLE);
    }

    private EraserView eraserView;

    /**
     * Puts an EraserView over the selected sticker and sets the sticker's alpha to 0, so only the
     * eraser's copy is visible while editing. Undo and redo start disabled, and undoRedoListener
     * enables them as the eraser reports history.
     */
    private void showEraserView() {
        eraserView = new EraserView(this, selectedSticker);
        eraserView.setUndoRedoStageChangeListener(undoRedoListener);
        eraserLayout.addView(eraserView);
        selectedSticker.setBitmapAlpha(0);
        eraserOptionsLayout.setVisibility(View.VISIBLE);
        stickerOptionsLayout.setVisibility(View.GONE);
        // Disable undo and redo
        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);
        findViewById(R.id.pip_header).bringToFront();
    }

    /**
     * Swaps the color list for the pattern list. patternContainer is set in initPatternList, so
     * that must have run first.
     */
    private void hideColorContainer() {
        if (colorContainer == null) {
            colorContainer = findViewById(R.id.color_container);
        }
        colorContainer.setVisibility(View.INVISIBLE);
        patternContainer.setVisibility(View.VISIBLE);
    }

    private void selectPipTool() {
        selectedTool = R.id.button_pip;
        switchPage(1);
    }

    private Button[] footerButtons;

    /**
     * Finds the six footer buttons on the first call. The previous button gets its plain
     * background, pink icon and grey text, then the new index is highlighted in red with a white
     * icon. For example, going from 2 to 3 resets button 2 and highlights button 3, and
     * selectedFooterIndex becomes 3.
     */
    private void selectFooterButton(int index) {
        if (footerButtons == null) {
            footerButtons = new Button[6];
            footerButtons[0] = findViewById(R.id.button_frame_overlay);
            footerButtons[1] = findViewById(R.id.button_pip);
            footerButtons[2] = findViewById(R.id.button_pip_layout);
            footerButtons[3] = findViewById(R.id.button_pip_sticker);
            footerButtons[4] = findViewById(R.id.button_pip_blender);
            footerButtons[5] = findViewById(R.id.button_pip_blur);
        }

        // -1 means no button is highlighted yet, so there is nothing to reset.
        if (selectedFooterIndex >= 0) {
            // reset the previously selected button
            Button button = footerButtons[selectedFooterIndex];
            button.setBackgroundResource(R.drawable.collage_footer_button);
            button.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(this, pinkFooterIcons[selectedFooterIndex]),
                    null,
                    null);
            button.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        }
        // switchPage(7) passes -1, which only clears the old highlight; any index outside 0..5
        // leaves all buttons plain.
        if (index >= 0 && index < whiteFooterIcons.length) {
            footerButtons[index].setBackgroundResource(R.color.red_main);
            footerButtons[index].setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(this, whiteFooterIcons[index]),
                    null, null);
            footerButtons[index].setTextColor(ContextCompat.getColor(this, R.color.white_fa));
        }
        selectedFooterIndex = index;
    }

    /**
     * Adds a meme caption in the Impact font above or below the photo. desiredDownOffset
     * simplifies to 2*padding + textHeight, so the top caption sits at offsetY + textHeight +
     * padding/2 and the bottom one at offsetY + scaledHeight - padding/2. With a 1080 px wide
     * screen, padding is about 77.1; a 60 px high text goes at offsetY + 98.6.
     */
    private void addMemeText(String memeText, boolean top) {
        TextData textData = new TextData(getResources().getDimension(R.dimen.frame_make_meme));
        textData.setFont("fonts/impact.ttf", this);
        textData.text = memeText;
        float yOffset;
        float offsetY = editorView.offsetY;
        // The padding scales with the screen width: one fourteenth of it.
        float padding = getResources().getDisplayMetrics().widthPixels / 14f;
        // find offsets
        Rect tBounds = new Rect();
        textData.paint.getTextBounds(textData.text, 0, textData.text.length(), tBounds);
        float desiredDownOffset = offsetY + padding
                - (offsetY - tBounds.height() - padding);
        if (top) {
            yOffset = offsetY + (desiredDownOffset - padding * 3f / 2f);
        } else {
            yOffset = offsetY + (editorView.scaledHeight - padding / 2f);
        }
        // -1 is passed as the x position and yOffset as the y position of the new text sticker.
        textManager.addText(
                fragmentHost,
                stickerContainer,
                textData,
                fragmentContainerId, -1, yOffset);
    }

    /**
     * A non-null pair stores the frame and its mask, recycling the bitmaps they replace, and
     * records the index; a negative index is stored as 0. A null bitmap switches to plain-photo
     * mode by setting selectedPatternIndex to -1, which changes drawing, touch handling and
     * export.
     */
    private void setPatternImages(int index, Bitmap top, Bitmap bottom) {
        if (index < 0) {
            index = 0;
        }
        if (top != null && bottom != null) {
            selectedPatternIndex = index;
            // Keep current frame image pattern
            if (overlayBitmap != null) {
                // The old frame bitmap is recycled before its field is replaced, because this
                // activity owns both frame bitmaps.
                overlayBitmap.recycle();
            }
            overlayBitmap = top;

            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
            }
            backgroundBitmap = bottom;

            // resetTransform runs after both fields are assigned, because it sizes the layout from
            // overlayBitmap and backgroundBitmap.
            if (editorView != null) {
                editorView.resetTransform();
                editorView.invalidate();
            }
            AppUtils.onFrameSelected(context);
        } else {
            // -1 makes drawContent draw the photo alone and makes onTouchEvent ignore drags.
            selectedPatternIndex = -1;
            if (editorView != null) {
                editorView.resetTransform();
                editorView.invalidate();
            }
        }
    }

    /**
     * Both paths remove the crop fragment with a plain commit; applying first crops sourceBitmap
     * in the editor, then drops the fragment's bitmap reference.
     */
    CropFragment.CropListener cropListener = new CropFragment.CropListener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(cropFragment);
            transaction.commit();
        }

        @Override
        public void onApply(int left, int top, int right, int bottom) {
            editorView.cropImage(left, top, right, bottom);
            cropFragment.setBitmap(null);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(cropFragment);
            transaction.commit();
        }
    };

    /**
     * Same reuse-or-create pattern as showBlurFragment, under the tag "crop_fragment": the
     * listener is bound again and the bitmap is chosen the same way.
     */
    void showCropFragment() {
        // click crop button
        FrameLayout cropLayout = findViewById(R.id.crop_fragment_container);
        cropLayout.bringToFront();
        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setListener(cropListener);
            if (editedBitmap != null && !editedBitmap.isRecycled() && (sourceMode == 0 || sourceMode == 2)) {
                cropFragment.setBitmap(editedBitmap);
            } else {
                cropFragment.setBitmap(sourceBitmap);
            }
            cropFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.crop_fragment_container, cropFragment, "crop_fragment");
            transaction.commitAllowingStateLoss();
        } else {
            cropFragment.setListener(cropListener);
            if (editedBitmap != null && !editedBitmap.isRecycled() && (sourceMode == 0 || sourceMode == 2)) {
                cropFragment.setBitmap(editedBitmap);
            } else {
                cropFragment.setBitmap(sourceBitmap);
            }
        }
    }

    /**
     * Only type 0 (asset path) and type 2 (file path) items make a sticker; any other type is
     * ignored with no message. A null decode shows an error toast instead.
     */
    @Override
    public void addStickerView(GalleryItem item, int position) {
        // The remove and scale handle icons are decoded once and shared by every StickerView made
        // here.
        if (removeIcon == null) {
            removeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.remove_text);
        }
        if (scaleIcon == null) {
            scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.scale_text);
        }
        // Each new sticker gets the container's selection manager and the edit-mode listener, is
        // selected (which deselects the others), and is then added; the container's
        // HierarchyHandler attaches its touch-up handler.
        if (item.getType() == 0) {
            Bitmap bm = BitmapLoader.loadFromAssets(getResources(), item.assetPath, -1);
            if (bm != null) {
                StickerView stickerView = new StickerView(this, bm, null, removeIcon, scaleIcon, item.assetPath, null);
                stickerView.setTextAndStickerSelectedListner(StickerSelectionManager.from(stickerContainer));
                // add listener to show eraser and transparent menu
                stickerView.setStickerViewEditModeListener(stickerEditListener);
                selectSticker(stickerView);
                stickerContainer.addView(stickerView);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }

        } else if (item.getType() == 2) {
            Bitmap bm = BitmapLoader.loadFromFile(item.sdcardPath, -1);
            if (bm != null) {
                StickerView stickerView = new StickerView(this, bm, null, removeIcon, scaleIcon, item.assetPath, item.sdcardPath);
                stickerView.setTextAndStickerSelectedListner(StickerSelectionManager.from(stickerContainer));
                // add listener to show eraser and transparent menu
                stickerView.setStickerViewEditModeListener(stickerEditListener);
                selectSticker(stickerView);
                stickerContainer.addView(stickerView);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs only while effectFragment is null. It looks for an attached fragment under the tag
     * "FULL_FRAGMENT" before creating one, then hides it, so the fragment stays attached but
     * unseen until toggleEffectFragment(true). Exceptions from the commits are swallowed.
     */
    void showEffectFragment() {
        if (effectFragment == null) {
            // Finding it by tag picks up a fragment that is already attached, such as after
            // recreation; only that reused one gets the current bitmap and filterSettings here.
            effectFragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (effectFragment == null) {
                effectFragment = new EffectFragment();
                effectFragment.setArguments(getIntent().getExtras());
                try {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.pip_effect_fragment_container, effectFragment, "FULL_FRAGMENT");
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {

                }
            } else {
                // if fragment is not null just set new bitmap
                effectFragment.setBitmap(sourceBitmap, filterSettings);
            }
            // The hide runs both for a new and for a found fragment.
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(effectFragment);
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
            }

            // onClose only hides the panel. onApply stores the filtered bitmap as editedBitmap and
            // keeps a copy of its params, so the next showAdjustmentFragment reopens with the same
            // settings.
            effectFragment.setEffectCallback(new EffectFragment.EffectCallback() {
                @Override
                public void onClose() {
                    toggleEffectFragment(false);
                    editorView.postInvalidate();
                }

                @Override
                public void onApply(Bitmap result, EffectParams effectParams) {
                    editedBitmap = result;
                    editorView.setFilterSettings(effectParams);
                    editorView.postInvalidate();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.hide(effectFragment);
                    transaction.commitAllowingStateLoss();
                    editorView.postInvalidate();
                }
            });
            findViewById(R.id.pip_effect_fragment_container).bringToFront();
        }
    }

    /**
     * Adds the sticker shop fragment once into its fixed-height container; later calls do nothing
     * while the field is set.
     */
    void showShopFragment() {
        if (shopFragment == null) {
            shopFragment = (StickerShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (shopFragment == null) {
                shopFragment = new StickerShopFragment();
                shopFragment.setArguments(getIntent().getExtras());
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fml_sticker_shop_container, shopFragment, "ShopFragmentTab");
                transaction.commit();
            }
        }
    }

    /**
     * Only StickerView children are deselected; text views in the same container keep their state.
     */
    void selectSticker(StickerView stickerView) {
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View v = stickerContainer.getChildAt(i);
                if (v != null) {
                    if (v instanceof StickerView) {
                        ((StickerView) v).setViewSelected(false);
                    }
                }
            }
        }
        stickerView.setViewSelected(true);
    }

    /**
     * For each child that has a saved matrix, sets the view's matrix to its data matrix followed
     * by stickerMatrix, so stickers and text follow the photo's moves. Callers pass
     * getCombinedMatrix(), which returns stickerMatrix itself, so m and stickerMatrix are the same
     * object here.
     */
    void updateStickerMatrices(Matrix m) {
        if (m != null) {
            if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
                int childCount = stickerContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // The cast requires every child of the container to be a DecorateView, the
                    // same rule HierarchyHandler relies on.
                    DecorateView view = (DecorateView) stickerContainer.getChildAt(i);
                    DecorateData data = view.getData();
                    TransformMatrix last = data.getSavedMatrix();
                    if (last != null) {
                        // update text view matrix
                        view.setMatrix(last);
                        // The new matrix is built from the view's data matrix with stickerMatrix
                        // applied after it.
                        TransformMatrix newMatrix = new TransformMatrix(data.getMatrix());
                        newMatrix.postConcat(stickerMatrix);
                        view.setMatrix(newMatrix);
                        view.postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Returns a fully opaque black bitmap of the source's size; it serves as the SRC_IN mask that
     * limits the photo to the frame's rectangle.
     */
    public Bitmap createBlackBackground(Bitmap src) {
        Bitmap b = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.BLACK);
        return b;
    }

    /**
     * Copies imageMatrix into the shared stickerMatrix. tempMatrix was just reset to identity, so
     * the result equals imageMatrix. The same object is returned on every call, so a caller must
     * not keep it across calls.
     */
    Matrix getCombinedMatrix() {
        stickerMatrix.reset();
        tempMatrix.reset();
        stickerMatrix.set(imageMatrix);
        // postConcat with an identity matrix leaves stickerMatrix unchanged.
        stickerMatrix.postConcat(tempMatrix);
        return stickerMatrix;
    }

    /**
     * Needs effectFragment, which onCreate creates through showEffectFragment; the fragment gets
     * the current source and the last applied filter settings before it is shown.
     */
    public void showAdjustmentFragment() {
        effectFragment.setBitmap(sourceBitmap, filterSettings);
        toggleEffectFragment(true);
    }

    /**
     * onClick target for the footer, header and tool buttons. Each click first drops any eraser
     * session without applying it and deselects the sticker being edited.
     */
    public void myClickHandler(View view) {
        // finishStickerEdit returns at once when no eraser is active.
        finishStickerEdit(false);
        if (selectedSticker != null) {
            selectedSticker.setViewSelected(false);
        }
        int id = view.getId();
        // A second click on the open tool closes its page. Tools that open a fragment set
        // selectedTool to -1, so a click on them always reopens it.
        if (selectedTool == id) {
            switchPage(7);
            selectedTool = -1;
        } else {
            if (id == R.id.button_frame_overlay) {
                switchPage(0);
                selectedTool = id;
                Analytics.logEvent(this, "Frame-Overlay");
            } else if (id == R.id.button_pip_sticker) {
                switchPage(3);
                selectedTool = id;
                // The sticker tutorial runs 1000 ms after the page switch. If no item view is
                // found, the flag stays unset and a later click tries again.
                if (!PreferenceUtils.isStickerTutorialShown(this)) {
                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Asks for the item view with arguments 0 and 6.
                            View menuItem = shopFragment.getStickerItemView(0, 6);
                            if (menuItem != null) {
                                TutorialHelper.showTutorial(
                                        FrameEditorActivity.this,
                                        menuItem,
                                        getString(R.string.tutorial_select_sticker_title),
                                        getString(R.string.tutorial_select_sticker),
                                        true);
                                PreferenceUtils.setStickerTutorialShown(FrameEditorActivity.this, true);
                            }
                        }
                    }, 1000);
                }
                Analytics.logEvent(this, "Frame-Sticker");
            } else if (id == R.id.button_pip_text) {
                switchPage(7);
                if (textManager != null) {
                    textManager.openTextEditor(
                            fragmentHost,
                            stickerContainer,
                            fragmentContainerId);
                }
                selectedTool = -1;
                Analytics.logEvent(this, "Frame-Text");
            } else if (id == R.id.button_pip_adj) {
                switchPage(7);
                showAdjustmentFragment();
                selectedTool = -1;
                Analytics.logEvent(this, "Frame-Adjustment");
            } else if (id == R.id.button_pip) {
                switchPage(1);
                selectedTool = id;
                Analytics.logEvent(this, "Frame-FrameBtn");
            } else if (id == R.id.button_save_pip_image) {
                // The dispatcher calls saveAndLog(saveAction) once WRITE_EXTERNAL_STORAGE is
                // granted, and uses showPermissionDialog as the rationale when one is needed.
                FrameEditorActivityPermissionsDispatcher.saveAndLogWithPermissionCheck(this, saveAction);
            } else if (id == R.id.button_cancel_pip_image) {
                showDiscardDialog();
            } else if (id == R.id.button_pip_layout) {
                switchPage(2);
                selectedTool = id;
                Analytics.logEvent(this, "Frame-Tool");
            } else if (id == R.id.button_straighten_rotate_left) {
                // applyAction codes: 3 rotates -90, 2 rotates +90, 4 flips horizontally, 5 flips
                // vertically, 0 resets the fit; each works about the photo's centre on screen.
                editorView.applyAction(3);
            } else if (id == R.id.button_straighten_rotate_right) {
                editorView.applyAction(2);
            } else if (id == R.id.button_straighten_flip_horizontal) {
                editorView.applyAction(4);
            } else if (id == R.id.button_straighten_flip_vertical) {
                editorView.applyAction(5);
            } else if (id == R.id.nocrop_center) {
                // Action 0 calls resetTransform, which drops every pan, zoom, rotation and flip.
                editorView.applyAction(0);
            } else if (id == R.id.button_pip_crop) {
                switchPage(7);
                showCropFragment();
                selectedTool = -1;
                Analytics.logEvent(this, "Frame-Crop");
            } else if (id == R.id.button_pip_blur) {
                switchPage(7);
                showBlurFragment();
                selectedTool = -1;
                Analytics.logEvent(this, "Frame-Blur");
            } else if (id == R.id.button_pip_blender) {
                switchPage(4);
                selectedTool = id;
                Analytics.logEvent(this, "Frame-Transparent");
            } else if (id == R.id.button_collage_pattern_download) {
                // The frame shop opens only with a network connection and a loaded catalog that
                // lists frame packs; otherwise the same connection-error toast is shown.
                if (!AppUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                } else {
                    // launch frame shop
                    if (AppState.catalog == null
                            || AppState.catalog.getFramePacks() == null) {
                        Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                    } else {
                        Analytics.logEvent(this, "Frame-FrameShop");
                        Intent i = new Intent(this, ShopActivity.class);
                        i.putExtra("is_frame_shop", true);
                        // The 2312 result is handled in onActivityResult, which reloads the
                        // pattern list and selects the returned frame.
                        startActivityForResult(i, 2312);
                    }
                }
            } else if (id == R.id.rlt_fragment_sticker_shop) {
                // Same checks for the sticker shop, which returns with request code 2311.
                if (!AppUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                } else {
                    if (AppState.catalog == null
                            || AppState.catalog.getStickerPacks() == null) {
                        Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                    } else {
                        Analytics.logEvent(this, "Frame-StickerShop");
                        Intent i = new Intent(this, ShopActivity.class);
                        i.putExtra("is_frame_shop", false);
                        startActivityForResult(i, 2311);
                    }
                }
            } else if (id == R.id.hide_color_container) {
                hideColorContainer();
            } else {
                // Other ids are passed to the effect fragment while effectFragment.isVisible() holds.
                if (effectFragment != null && effectFragment.isVisible()) {
                    effectFragment.myClickHandler(view);
                }
            }
        }
    }

    /**
     * Builds a new PatternManager, and with it a new adapter, on each call. Callers must then set
     * patternManager.adapter on patternRecycler again, as onCreate and onActivityResult do.
     * colorContainer must already be found, because it is passed in.
     */
    void initPatternList() {
        if (colorRecycler == null) {
            colorRecycler = findViewById(R.id.recyclerView_color);
            LinearLayoutManager llmColor = new LinearLayoutManager(context);
            llmColor.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorRecycler.setLayoutManager(llmColor);

        }

        // The two colors go to the manager as the highlight (white) and accent (red) colors for
        // the pattern lists.
        int colorHighlight = getResources().getColor(R.color.white_fa);
        int colorAccent = getResources().getColor(R.color.red_main);
        patternContainer = findViewById(R.id.pattern_container);
        // A new PatternSelectionHandler receives frame picks and turns them into setPatternImages
        // calls.
        patternManager = new PatternManager(this, new PatternSelectionHandler(), patternContainer, colorContainer,
                colorRecycler, colorHighlight, colorAccent);
        patternManager.init(this, colorHighlight, colorAccent, true);
    }

    private int selectedFooterIndex = -1;

    /**
     * Starts the save task before logging the event; shareAction starts the task but logs no
     * event.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void saveAndLog(int saveAction) {
        new SaveImageTask().execute(saveAction);
        // The parameter shadows the saveAction field, so this.saveAction is the constant 3.
        if (saveAction == this.saveAction) {
            Analytics.logEvent(this, "Frame-SaveNormal");
        } else if (saveAction == saveQuitAction) {
            Analytics.logEvent(this, "Frame-SaveQuit");
        }
    }


    /**
     * Handles results only with RESULT_OK and non-null data; any other result leaves the editor
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sticker shop: reload the sticker lists when a download finished, then open the pack
        // named in "is_use_sticker" if that is non-empty.
        if (requestCode == 2311) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    boolean downloaded = data.getBooleanExtra("is_download_completed", false);
                    if (downloaded) {
                        if (shopFragment != null) {
                            shopFragment.reloadStickers();
                        }
                    }
                    String selectedStickerList
                            = data.getStringExtra("is_use_sticker");
                    if (selectedStickerList != null && !selectedStickerList.equals("")) {
                        if (shopFragment != null) {
                            shopFragment.selectStickerPack(selectedStickerList);
                        }
                    }
                }
            }
        } else if (requestCode == 2312) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Frame shop: a finished download rebuilds PatternManager, so the recycler
                    // gets the new adapter before notifyDataSetChanged.
                    boolean hasFrame = data.getBooleanExtra("is_download_completed", false);
                    if (hasFrame) {
                        // reload because server frame has been changed
                        initPatternList();
                        // need to reload data
                        patternRecycler.setAdapter(patternManager.adapter);
                        // Refreshes the list with the reloaded frame data.
                        patternManager.adapter.notifyDataSetChanged();
                    }
                    String selectedFrame = data.getStringExtra("is_use_sticker");
                    if (selectedFrame != null && !selectedFrame.equals("")) {
                        // The index is cleared before selectSdcardPattern, whose callback sets it
                        // again through setPatternImages when a frame bitmap arrives.
                        selectedPatternIndex = -1;
                        patternManager.selectSdcardPattern(selectedFrame);
                    }
                }
            }
        }
    }

    /**
     * Each press steps back one level, in this order: sticker edit panels, crop, blur, text
     * editor, effect panel, color list on page 0, any open footer page, then open text editor,
     * sticker selection and text selection. Only when none apply is the discard dialog shown.
     */
    @Override
    public void onBackPressed() {
        // While the sticker edit area is showing, back only leaves it: transparency goes back to
        // the options, the eraser is dropped without applying, and the options deselect the
        // sticker.
        if (eraserLayout.isShown()) {
            // check if edit sticker is show
            if (transparentOptionsLayout.isShown()) {
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                transparentOptionsLayout.setVisibility(View.GONE);
            } else if (eraserOptionsLayout.isShown()) {
                finishStickerEdit(false);
            } else if (stickerOptionsLayout.isShown()) {
                if (selectedSticker != null) {
                    selectedSticker.setViewSelected(false);
                }
            }
            return;
        }
        // Creates either manager if it is still null, so the checks below do not fail on a null
        // field.
        if (stickerSelection == null) {
            stickerSelection = new StickerSelectionManager();
        }
        if (textManager == null) {
            textManager = new FontList();
        }
        // cancel and requestClose go through each fragment's own close path, which ends in the
        // listeners that remove the fragment.
        if (cropFragment != null && cropFragment.isVisible()) {
            cropFragment.cancel();
        } else if (blurFragment != null && blurFragment.isVisible()) {
            blurFragment.requestClose();
        } else if (textManager != null && textManager.handleBackPress(fragmentHost)) {
            // do nothing
        } else if (effectFragment != null && effectFragment.isVisible()) {
            if (!effectFragment.handleBackPress()) {
                toggleEffectFragment(false);
            }
        } else if (viewFlipper.getDisplayedChild() == 0
                && colorContainer.getVisibility() == View.VISIBLE) {
            // On the overlay page the color list is closed before the page itself.
            hideColorContainer();
        } else if (viewFlipper.getDisplayedChild() != 7) {
            // Any footer page other than 7 is closed first; page 7 is the state with no tool panel
            // open.
            switchPage(7);
            selectedTool = -1;
        } else {
            if (textManager != null && textManager.closeEditor(fragmentHost)) {
                // we just cancel edit text sticker if text sticker is showing
                return;
            } else if (stickerSelection != null && stickerSelection.clearSelection()) {
                return;
            } else if (textManager != null && stickerContainer != null) {
                if (FontList.deselectAll(stickerContainer)) {
                    // we just cancel edit text sticker if text sticker is showing
                    return;
                }
            }
            // Reached only when nothing is open or selected.
            showDiscardDialog();
        }
    }

    /**
     * Setup order matters: the photo and screen metrics must exist before EditorView is built,
     * colorContainer before initPatternList, and filterSettings before showEffectFragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and the fullscreen flag are set before super.onCreate and
        // setContentView, since window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        // 140 dp converted to pixels with the display density.
        menuHeight = getResources().getDisplayMetrics().density * 140;
        Bundle b = getIntent().getExtras();
        // The intent must carry extras; the image path, the size limit and the EXIF-style
        // orientation used for decoding are read from them.
        String selectedImagePath = b.getString("selectedImagePath");
        maxSize = b.getInt("MAX_SIZE");
        orientation = b.getInt("orientationImage");
        // Decodes the photo scaled to maxSize and rotated by orientation.
        sourceBitmap = BitmapLoader.loadScaledBitmap(selectedImagePath, maxSize, orientation);
        // A failed decode shows a centred toast and finishes before any view is set up, so later
        // code can assume sourceBitmap is non-null.
        if (sourceBitmap == null) {
            {
                Toast toast = Toast.makeText(context,
                        getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,
                        toast.getXOffset() / 2,
                        toast.getYOffset() / 2);
                toast.show();
            }
            finish();
            return;
        }
        // Calls the empty onBitmapLoaded hook with the decoded photo.
        onBitmapLoaded(sourceBitmap);
        // Get screen size
        WindowManager wm = getWindowManager();
        // screenWidth and screenHeight must be set before EditorView is built, because its
        // constructor and resetTransform read them. API 13 and above use getSize; older versions
        // use the deprecated getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display d = wm.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }
        mainLayout = findViewById(R.id.layout_pip_main);
        // Also read by resetTransform, so it is set before the EditorView is built.
        adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        // At this point no frame is loaded, so the constructor's resetTransform lays out the photo
        // alone.
        editorView = new EditorView(this);
        // add to home
        RelativeLayout.LayoutParams editorParams
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        editorParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Added as a WRAP_CONTENT child centred in the main layout.
        mainLayout.addView(editorView, editorParams);
        viewFlipper = findViewById(R.id.pip_view_flipper);
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        // The overlay fragment must exist before the overlay list and the "_default_overlay" start
        // path below call setOverlay on it.
        initOverlayFragment();
        FrameLayout sponsoredView = findViewById(R.id.ll_frame_sponsored);
        // Premium users get no sponsored slot; others load an ad into it.
        if (PreferenceUtils.isPremium(this)) {
            sponsoredView.setVisibility(View.GONE);
        } else {
            AdLoader.loadSponsoredAd(this, sponsoredView, 1);
        }
        patternRecycler = findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager llmPattern = new LinearLayoutManager(context);
        llmPattern.setOrientation(LinearLayoutManager.HORIZONTAL);

        colorContainer = findViewById(R.id.color_container);

        patternRecycler.setLayoutManager(llmPattern);
        // Needs colorContainer, found just above, and leaves patternManager.adapter ready for the
        // recycler.
        initPatternList();
        patternRecycler.setAdapter(patternManager.adapter);
        patternRecycler.setItemAnimator(new DefaultItemAnimator());

        colorRecycler = findViewById(R.id.recyclerView_color);
        LinearLayoutManager llmColor = new LinearLayoutManager(context);
        llmColor.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(llmColor);
        // start initialize overlay text
        stickerContainer = findViewById(R.id.sticker_view_container);
        // bring to front so user can touch on sticker container

        stickerContainer.bringToFront();
        // listen for decorate views added to the container
        stickerContainer.setOnHierarchyChangeListener(
                new HierarchyHandler());
        // Stays null unless the overlay list is built; the "_default_overlay" path later uses it
        // to scroll to the preselected item.
        LinearLayoutManager overlayLayoutManager = null;
        // create new pattern overlay list and scroll overlay list
        boolean showOverlay = FrameData.overlayItems != null && FrameData.overlayItems.size() > 0;
        // The overlay button and list are set up only when FrameData has overlay items.
        if (showOverlay) {
            // show button overlay
            Button btnOverlay = findViewById(R.id.button_frame_overlay);
            btnOverlay.setVisibility(View.VISIBLE);

            patternAdapter = new CardPagerAdapter(FrameData.overlayItems, this,
                    R.layout.item_overlay_pattern);
            // Items are selectable, and the selected position is kept by the adapter.
            patternAdapter.setShowFavorite(false);
            patternAdapter.setSelectable(true);
            patternAdapter.setOnItemClickListener(new CardPagerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(GalleryItem item, int position) {
                    // Tapping the item already selected does nothing; a new item starts overlay
                    // processing, whose result arrives through onBitmapReady as editedBitmap.
                    if (patternAdapter.getSelectedPosition() != position) {
                        overlayFragment.setOverlay(true, item.assetPath);
                        overlayFragment.startProcessing();
                        patternAdapter.setSelectedPosition(position);
                    }
                }
            });
            // create layout manager
            overlayLayoutManager
                    = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            RecyclerView overlayRecycler = findViewById(R.id.rcv_frame_overlay_list);
            overlayRecycler.setLayoutManager(overlayLayoutManager);
            overlayRecycler.setAdapter(patternAdapter);
            SeekBar seekBar = findViewById(R.id.skb_frame_overlay_transparent);
            AppUtils.styleSeekBar(this, seekBar);
            seekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // The blend alpha is applied only when the finger lifts, so processing
                            // runs once per drag rather than on each progress step.
                            overlayFragment.setBlendAlpha(seekBar.getProgress());
                        }
                    });
        }
        FrameLayout stickerShopFragmentContainer = findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams stickerShopContainerParams
                = stickerShopFragmentContainer.getLayoutParams();
        // shop container contains 2 lines of stickers
        float itemSize = getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size);
        int statusBarHeight = AppUtils.getStatusBarHeight(this);
        // Height for two and a half rows of stickers plus the shop header and the status bar. With
        // an 80 px item, a 48 px header and a 24 px status bar: 160 + 40 + 48 + 24 = 272 px.
        stickerShopContainerParams.height = (int) (2 * itemSize + itemSize / 2 + getResources().getDimension(R.dimen.height_header_sticker_frame) + statusBarHeight);
        stickerShopContainerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        stickerShopFragmentContainer.setLayoutParams(stickerShopContainerParams);
        // set high order for sticker footerLayout fragment
        viewFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        HorizontalScrollView footerScrollView = findViewById(R.id.pip_footer);
        // Measures the footer after its first layout and then unregisters itself, so footerHeight
        // is set once; resetTransform uses the header dimension until then.
        footerScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // gain access to height
                        if (Build.VERSION.SDK_INT
                                >= Build.VERSION_CODES.JELLY_BEAN) {
                            // The listener-removal method was renamed in API 16; older versions
                            // use the old name.
                            footerScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            footerScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        footerHeight = footerScrollView.getHeight();
                    }
                });
        // bringToFront calls stack in call order, so the header, the decoration line and the text
        // fragment container end up above the footer and the flipper.
        footerScrollView.bringToFront();
        // bring overlay on top
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(fragmentContainerId).bringToFront();
        // The managers are created before the restore below and before the meme texts are added.
        textManager = new FontList();
        stickerSelection = new StickerSelectionManager();
        // After recreation, the text fragments and the sticker selection are reattached to the
        // sticker container.
        if (savedInstanceState != null) {
            if (textManager != null) {
                textManager.restoreFragments(fragmentHost, stickerContainer, fragmentContainerId);
            }
            if (stickerSelection != null) {
                stickerSelection.restore(fragmentHost, stickerContainer);
            }
        }
        // add seekBar color filter
        SeekBar overlayColorSeekBar = (SeekBar) findViewById(R.id.skb_pip_foreground);
        overlayColorSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Tints the track of the foreground bar red; its thumb is tinted only on API 16 and above,
        // where getThumb exists.
        overlayColorSeekBar.getProgressDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.red_main),
                android.graphics.PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((SeekBar) findViewById(R.id.skb_pip_foreground)).getThumb().setColorFilter(
                    ContextCompat.getColor(this, R.color.red_main),
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
        SeekBar backgroundSeekBar = findViewById(R.id.skb_pip_background);
        backgroundSeekBar.setOnSeekBarChangeListener(seekBarListener);

        AppUtils.styleSeekBar(this, backgroundSeekBar);
        // add seekbar listener listen to blur value
        SeekBar blurValueSeekBar = (SeekBar) findViewById(R.id.pip_blur_seek_bar);
        blurValueSeekBar.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.styleSeekBar(this, blurValueSeekBar);
        transparentPhotoLayout = findViewById(R.id.ll_frame_transparent_photo);
        transparentFrameText = findViewById(R.id.txt_frame_transparent_frame);
        blurValueText = findViewById(R.id.pip_blur_text_view);
        // Must exist before showEffectFragment, which may pass it to a reused fragment.
        filterSettings = new EffectParams();
        // add all fragment to our activity
        showShopFragment();
        // The effect fragment is attached hidden here, so showAdjustmentFragment can later assume
        // it exists.
        showEffectFragment();
        final Bundle extras = getIntent().getExtras();
        // Meme mode hides the frame button and, when no sticker was preselected, adds the TOP TEXT
        // and BOTTOM TEXT captions; it then closes all panels.
        final boolean isMeme = extras.getBoolean("meme", false);
        if (isMeme) {
            findViewById(R.id.button_pip).setVisibility(View.GONE);
            // TextUtils.isEmpty treats both a missing and an empty sticker name as none.
            if (TextUtils.isEmpty(extras.getString("selectedSticker", null))) {
                addMemeText("TOP TEXT", true);
                addMemeText("BOTTOM TEXT", false);
            }
            switchPage(7);
        } else {
            final String selectedStickerName = extras
                    .getString("selectedSticker", null);
            if (selectedStickerName != null && !selectedStickerName.equals("")) {
                // the default overlay name shows the frame overlay layout
                if (selectedStickerName.equals("_default_overlay")) {
                    // "_default_overlay" opens the overlay page. patternAdapter exists only when
                    // overlays were listed, and the index from selectedStickerPos is used only if
                    // it lies inside FrameData.overlayItems.
                    switchPage(0);
                    if (patternAdapter != null) {
                        int stickerPos = extras.getInt("selectedStickerPos", -1);
                        // -1 (missing extra) skips preselecting an overlay.
                        if (stickerPos >= 0) {
                            // load frame overlay
                            if (FrameData.overlayItems != null
                                    && FrameData.overlayItems.size() > stickerPos) {
                                GalleryItem stickerItem
                                        = FrameData.overlayItems.get(stickerPos);
                                overlayFragment.setOverlay(true, stickerItem.assetPath);
                                overlayFragment.startProcessing();
                                patternAdapter.setSelectedPosition(stickerPos);
                                if (overlayLayoutManager != null) {
                                    overlayLayoutManager.scrollToPosition(stickerPos);
                                }
                            }
                        }
                    }
                } else {
                    // Any other sticker name opens the sticker page.
                    switchPage(3);
                }
                // Both sticker paths close the color list if it is showing.
                if (colorContainer.getVisibility() == View.VISIBLE) {
                    hideColorContainer();
                }
            } else {
                // Select frame
                int selectedFrameType = extras.getInt("selectedFrameType", -1);
                // Frame type 0 selects an asset pack frame by position, 2 selects a frame file by
                // path, -2 starts with no frame (transparent photo), and anything else selects the
                // default pattern.
                String selectedPackFrame = extras.getString("selectedPackFrame", null);
                // The asset position comes from selectedFrameRes, 0 when missing.
                if (selectedFrameType == 0) {
                    int position = extras.getInt("selectedFrameRes", 0);
                    patternManager.selectAssetPattern(selectedPackFrame, position);
                    selectPipTool();
                } else if (selectedFrameType == 2) {
                    // For type 2, selectedPackFrame is used as the frame file path.
                    patternManager.selectSdcardPattern(selectedPackFrame);
                    selectPipTool();
                } else if (selectedFrameType == -2) {
                    // No frame: panels closed and the label set for a transparent photo.
                    switchPage(7);
                    if (colorContainer.getVisibility() == View.VISIBLE) {
                        hideColorContainer();
                    }
                    updateTransparentLabel(true);

                } else {
                    // selectedPatternIndex is still -1 at this point and is passed with 0.
                    patternManager.selectPattern(selectedPatternIndex, 0);
                    selectPipTool();
                }
            }
        }
        // check show tutorial and we show tutorial for new user
        boolean userHasCheckTutorial = PreferenceUtils.isStickerTabTutorialShown(this);
        // scroll the footer as a hint once the sticker tab tutorial has been seen
        if (PreferenceUtils.shouldScrollFooter(this)
                && userHasCheckTutorial) {
            // As a scroll hint, the footer scrolls right by the width of its first visible button
            // after 500 ms (child 0 when the overlay button is shown, child 1 otherwise) and back
            // to the left edge at 1500 ms.
            LinearLayout squareContainer
                    = findViewById(R.id.square_footer_inner_container);
            // The delay lets the children be measured before getMeasuredWidth is read.
            footerScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Child 0 is the overlay button, which is used only when that button was made
                    // visible.
                    int scroll
                            = squareContainer.getChildAt(showOverlay ? 0 : 1).getMeasuredWidth();
                    footerScrollView.scrollTo(scroll, 0);
                }
            }, 500);
            // Returns the footer to the left edge after the hint.
            footerScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerScrollView.fullScroll(View.FOCUS_LEFT);
                }
            }, 1500);
        }
        // First run only: after 1000 ms the sticker tab tutorial points at the sticker button, and
        // the flag is saved right after it is shown.
        if (!userHasCheckTutorial) {
            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                @Override
                public void run() {
                    TutorialHelper.showTutorial(
                            FrameEditorActivity.this,
                            findViewById(R.id.button_pip_sticker),
                            getString(R.string.tutorial_select_sticker_tab_title),
                            getString(R.string.tutorial_select_sticker_tab),
                            true);
                    // Saving the flag here keeps the tutorial from showing again and turns on the
                    // footer scroll hint on later starts.
                    PreferenceUtils.setStickerTabTutorialShown(FrameEditorActivity.this, true);
                }
            }, 1000);
        }
        // add sticker container and eraser container
        stickerEditLayout = findViewById(R.id.fl_sticker_edit);

        // These layouts are looked up last; stickerEditListener, onBackPressed and the eraser
        // methods use them.
        eraserLayout = findViewById(R.id.fl_eraser_sticker);
        stickerOptionsLayout = findViewById(R.id.ll_sticker_edit_option);
        eraserOptionsLayout = findViewById(R.id.ll_sticker_edit_eraser);
        transparentOptionsLayout = findViewById(R.id.ll_sticker_edit_transparent);
        SeekBar stickerSeekBar = findViewById(R.id.seekbar_sticker_opacity);
        AppUtils.styleSeekBar(this, stickerSeekBar);
        // Kept so the transparency button can preset it to the selected sticker's alpha.
        opacitySeekBar = stickerSeekBar;
        stickerSeekBar.setOnSeekBarChangeListener(seekBarListener);

    }

    /**
     * Empty hook; onCreate calls it with the decoded photo before the views are built.
     */
    public void onBitmapLoaded(Bitmap b) {
    }

    /**
     * Recycles the bitmaps this activity owns and clears the fields. The null checks also cover an
     * onCreate that finished early after a failed decode.
     */
    @Override
    public void onDestroy() {
        // recycle bitmap
        if (backgroundBitmap != null) {
            // The field is set to null after recycling, so no later check sees a recycled bitmap
            // through it.
            backgroundBitmap.recycle();
        }
        backgroundBitmap = null;
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }
        overlayBitmap = null;

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        sourceBitmap = null;

        // The pattern bitmap held by PatternManager is recycled as well.
        if (patternManager != null) {
            if (patternManager.patternBitmap != null) {
                patternManager.patternBitmap.recycle();
            }
        }
        super.onDestroy();
    }

    /**
     * Color picks from the PatternSelectListener interface are not acted on in this activity; this
     * method and onColorCodeSelected are empty.
     */
    @Override
    public void onColorSelected(int colorId) {

    }

    @Override
    public void onColorCodeSelected(String colorCode) {

    }

    // class to implement pattern callback
    class PatternSelectionHandler implements
            PatternManager.PatternCallback {
        /**
         * Progress, load-start and bitmap-loaded events are not used; only onPatternSelected
         * changes the editor.
         */
        @Override
        public void onProgressChanged(int progress) {
        }

        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onBitmapLoaded(Bitmap pattern) {

        }

        /**
         * A null pattern clears the frame and shows the transparent-photo label. A frame bitmap
         * comes with a black mask of the same size, made so the photo is clipped to the frame's
         * rectangle.
         */
        @Override
        public void onPatternSelected(int pos, Bitmap pattern) {
            if (pattern == null) {
                setPatternImages(pos, null, null);
                updateTransparentLabel(true);
            } else {
                // A new mask bitmap is made for each selection; setPatternImages recycles the
                // previous one.
                setPatternImages(pos, pattern, createBlackBackground(pattern));
                updateTransparentLabel(false);
            }
        }
    }

    /**
     * onClick target for the sticker edit buttons. The undo, redo, size and hardness buttons need
     * an active eraserView, which only showEraserView creates.
     */
    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            // Opens the eraser over the selected sticker.
            case R.id.btn_sticker_eraser:
                showEraserView();
                break;
            // Switching to transparency presets the seek bar from the sticker's alpha; the bar's
            // listener then applies each change to the sticker live.
            case R.id.btn_sticker_transparent:
                // switch to transparent option
                stickerOptionsLayout.setVisibility(View.GONE);
                // Swaps the options row for the transparency row.
                transparentOptionsLayout.setVisibility(View.VISIBLE);
                // set current sticker Alpha to progress value
                opacitySeekBar.setProgress(selectedSticker.getBitmapAlpha());
                break;
            // Undo and redo act on the eraser's own history; undoRedoListener toggles the buttons
            // as it changes.
            case R.id.btn_eraser_undo:
                eraserView.undo();
                break;
            case R.id.btn_eraser_redo:
                eraserView.redo();
                break;
            // Stroke width and blur radius are floats that are cut to int to seed the dialog; the
            // chosen value is written back through the callback.
            case R.id.btn_sticker_eraser_size:
                // The dialog writes each new size back to the eraser through the callback.
                EraserDialog.show(this, EraserDialog.EraserMode.SIZE, (int) eraserView.getStrokeWidth(), new EraserDialog.ValueCallback() {
                    @Override
                    public void onValueChanged(int value) {
                        eraserView.setStrokeWidth(value);
                    }
                });
                break;
            case R.id.btn_sticker_eraser_hardness:
                EraserDialog.show(this, EraserDialog.EraserMode.HARDNESS, (int) eraserView.getBlurRadius(), new EraserDialog.ValueCallback() {
                    @Override
                    public void onValueChanged(int value) {
                        eraserView.setBlurRadius(value);
                    }
                });
                break;
            // Done applies the erased bitmap to the sticker; back or another tool drops it
            // instead.
            case R.id.btn_eraser_sticker_done:
                finishStickerEdit(true);
                break;
            case R.id.btn_transparent_sticker_done:
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                transparentOptionsLayout.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Passes the result to the permissions dispatcher, which calls saveAndLog when the write
     * permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher matches the request code to the pending save.
        FrameEditorActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Rationale dialog that cannot be dismissed, so the pending request always ends in either
     * proceed or cancel.
     */
    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void showPermissionDialog(final PermissionRequest acceptCallback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(FrameEditorActivity.this);
        builder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                acceptCallback.proceed();
            }
        });
        builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                acceptCallback.cancel();
            }
        });
        builder.setTitle(R.string.permission_education_title);
        // setCancelable(false) keeps the user from leaving the dialog without choosing.
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_write_storage_rationale);
        builder.show();
    }

    // implement blur fragment
    BlurEraserFragment.EditorListener blurListener
            = new BlurEraserFragment.EditorListener() {
        // Saving makes the blurred result the new source photo through setSourceBitmap, which
        // reruns overlay processing and resets the fit; the fragment's bitmap reference is cleared
        // before it is removed.
        @Override
        public void onSave(Bitmap result) {
            // The blurred bitmap becomes sourceBitmap, so later crops and filters start from it.
            editorView.setSourceBitmap(result);
            blurFragment.setBitmap(null);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(blurFragment);
            transaction.commit();
        }

        // Closing, cancelled or not, only removes the fragment and keeps the photo.
        @Override
        public void onClose(boolean cancelled) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(blurFragment);
            transaction.commit();
        }
    };

    private TextView blurValueText;

    /**
     * Runs after onCreate. It creates the managers and finds the sticker container if any is still
     * null, then restores the text sticker state saved in onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (textManager == null) {
            textManager = new FontList();
        }
        if (stickerSelection == null) {
            stickerSelection = new StickerSelectionManager();
        }
        if (stickerContainer == null) {
            stickerContainer = findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
        }
        // Passes the same container and fragment container id used in onCreate.
        if (textManager != null) {
            textManager.restoreInstanceState(fragmentHost, savedInstanceState, stickerContainer, fragmentContainerId, null);
        }
    }

    /**
     * The text sticker state is written before super saves the view and fragment state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Skipped when textManager is null.
        if (textManager != null) {
            textManager.saveInstanceState(outState, stickerContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows an interstitial ad first; SaveActivity opens only when the ad is dismissed and the
     * file path is non-null. The save message extra is passed on, and an analytics event is logged
     * when it is non-empty.
     */
    void shareImage(final String filePath) {
        // SaveActivity is started from the ad listener's onAdDismissed callback.
        AdLoader.showInterstitialAd(
                this, new AdListener() {
                    @Override
                    public void onAdDismissed() {
                        Intent i = new Intent(context, SaveActivity.class);
                        // A null path means no file was written, so nothing is opened.
                        if (filePath != null) {
                            i.putExtra("imagePath", filePath);
                            i.putExtra("is_save_image", true);
                            i.putExtra("folder", getString(R.string.directory));
                            i.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
                            i.putExtra("should_show_ads", !PreferenceUtils.isPremium(context));
                            // Both the intent and its extras are checked before the save message
                            // is read.
                            if (getIntent() != null && getIntent().getExtras() != null) {
                                i.putExtra("saveMessage", getIntent().getExtras().getString("saveMessage"));
                                if (!TextUtils.isEmpty(getIntent().getExtras().getString("saveMessage"))) {
                                    Analytics.logSaveMessage(
                                            FrameEditorActivity.this,
                                            false,
                                            true,
                                            false);
                                }
                            }
                            i.putExtra("show_inter_ad", true);
                            startActivity(i);
                        }
                    }
                });
    }

    /**
     * Draws the photo, clipped to the frame mask and covered by the frame, or the photo alone, and
     * handles the gestures that edit imageMatrix. It also renders the export file. Frame mode
     * allows dragging inside the mask; pinch and rotation go to their detectors on every event.
     */
    class EditorView extends View {
        /**
         * Screen height minus padding, ad, header and footer; the height the content may use when
         * fitted.
         */
        private float availableHeight;
        /**
         * Scale and offsets that fit the photo alone to the screen, used when no frame is
         * selected.
         */
        private float fitScale;
        private float fitTranslateY;
        private float fitTranslateX;
        /**
         * On-screen height of the fitted content; addMemeText uses it to place the bottom caption.
         */
        private float scaledHeight;
        float lastX;
        float lastY;
        /**
         * Screen position of the fitted content's top-left corner; the frame, the mask and the
         * export all start from it.
         */
        float offsetX;
        float offsetY;
        /**
         * Screen size minus the menu area; fitMatrix fills it.
         */
        float viewHeight;
        float viewWidth;
        /**
         * Screen pixels per frame pixel, or per photo pixel when there is no frame, as set by
         * resetTransform.
         */
        private float scale;
        /**
         * Passed to AppUtils.getSaveImageSize, which gives the pixel length of the exported
         * image's longer side.
         */
        int maxDimension = 1280;
        /**
         * Screen-space bounds of the photo, refreshed by applyMatrices.
         */
        RectF imageBounds = new RectF();
        RectF originalBounds = new RectF();
        /**
         * Pointer that drives dragging; replaced on ACTION_POINTER_UP when that pointer lifts.
         */
        private int activePointerId = MotionEvent.INVALID_POINTER_ID;
        /**
         * Screen rectangle of the mask; a drag starts only when ACTION_DOWN lands inside it.
         */
        RectF hitBounds = new RectF();
        /**
         * Alpha set by the foreground seek bar; it paints the frame on top and the photo when no
         * frame is used. Any alpha below 255 makes the export a PNG.
         */
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /**
         * SRC_IN keeps the photo only where the mask already drew pixels inside the saved layer.
         */
        Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /**
         * Reused output of getScaleCenter; it is overwritten on each call.
         */
        float[] centerPoints = new float[2];
        RectF canvasBounds = new RectF();
        /**
         * Set on ACTION_DOWN; while true, moves are ignored so a touch outside the mask cannot
         * drag the photo.
         */
        boolean touchOutside = true;
        /**
         * Alpha set by the background seek bar; it paints the black mask, and any value below 255
         * makes the export a PNG.
         */
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] mapPoints = new float[2];
        PointF centerPoint = new PointF();
        /**
         * The guide lines after imageMatrix is applied, rebuilt on each draw while snapped.
         */
        Path verticalGuideMapped = new Path();
        Path horizontalGuideMapped = new Path();
        /**
         * Set while a rotation is held at a right angle; drawContent shows the guides only then,
         * and lifting a finger clears it.
         */
        boolean snapped = false;
        // Save area to draw
        private RectF imageRect = new RectF();
        /**
         * Detector angle at the last onRotate call; each event rotates by the change from it. It
         * is reset to 0 when a finger lifts.
         */
        float rotationAngle = 0.0f;
        /**
         * Degrees within which a rotation snaps to 0, ±90 or ±180.
         */
        float snapTolerance = 4.0f;
        /**
         * Rotates the photo by the change in detector angle and snaps near right angles.
         * currentAngle - rotationAngle + candidateAngle is the angle after this step. For example,
         * with currentAngle 3, rotationAngle 10 and candidateAngle 8 it is 1, inside the
         * tolerance, so candidateAngle becomes 7 and the photo turns by 3 degrees back to 0.
         */
        RotationDetector.RotationListener rotationListener
                = new RotationDetector.RotationListener() {
            @Override
            public void onRotate(RotationDetector detector) {
                // The detector's total angle for this gesture.
                float candidateAngle = detector.getAngle();
                float currentAngle = getRotationDegrees(imageMatrix);
                // Exact comparison works because getRotationDegrees rounds to whole degrees.
                if (currentAngle == 0.0f ||
                        currentAngle == 90.0f ||
                        currentAngle == 180.0f ||
                        currentAngle == -180.0f ||
                        currentAngle == -90.0f) {
                    // Already straight, keep it while the change stays small
                    float delta = Math.abs(rotationAngle - candidateAngle);
                    // A photo already at a right angle stays put until the gesture moves 4 degrees
                    // or more from rotationAngle, the angle recorded at the last applied step.
                    if (delta < snapTolerance) {
                        snapped = true;
                        return;
                    }
                }
                //Snap to 0 degrees, return straight
                float delta0 = Math.abs(currentAngle - rotationAngle + candidateAngle);
                // Each snap branch picks the candidate that turns the photo exactly onto the
                // target angle, then sets snapped so the guides show.
                if (delta0 < snapTolerance) {
                    //Return flat
                    candidateAngle = rotationAngle - currentAngle;
                    snapped = true;
                } else {
                    //Snap to 90 degrees, return upright
                    float delta90 = Math.abs(90 - (currentAngle - rotationAngle + candidateAngle));
                    // The same test against 90, then 180, -180 and -90 degrees.
                    if (delta90 < snapTolerance) {
                        //Return upright
                        candidateAngle = rotationAngle + 90f - currentAngle;
                        snapped = true;
                    } else {
                        //Snap to 180 degrees, return inverted
                        float delta180 = Math.abs(180 - (currentAngle - rotationAngle + candidateAngle));
                        if (delta180 < snapTolerance) {
                            //Return inverted
                            candidateAngle = rotationAngle + 180 - currentAngle;
                            snapped = true;
                        } else {
                            //Snap to -180 degrees, return inverted
                            float delta_180 = Math.abs(-180 - (currentAngle - rotationAngle + candidateAngle));
                            if (delta_180 < snapTolerance) {
                                //Return inverted
                                candidateAngle = rotationAngle - 180f - currentAngle;

                                snapped = true;
                            } else {
                                //Snap to -90 degrees, return inverted
                                float delta_90 = Math.abs(-90 - (currentAngle - rotationAngle + candidateAngle));
                                if (delta_90 < snapTolerance) {
                                    //Return inverted
                                    candidateAngle = rotationAngle - 90f - currentAngle;
                                    snapped = true;
                                } else {
                                    // Clear snapped state
                                    snapped = false;
                                }
                            }
                        }
                    }
                }
                // Rotates about the photo's centre on screen, so the photo turns in place.
                PointF rotatePoint = getCenterPoint();
                // postRotate by rotationAngle - candidateAngle; the sign matches
                // getRotationDegrees, whose value increases by the same amount.
                imageMatrix.postRotate(rotationAngle - candidateAngle, rotatePoint.x, rotatePoint.y);
                // Records the angle this step was applied at, so the next event rotates only by
                // the new change.
                rotationAngle = candidateAngle;
                invalidate();
            }
        };

        /**
         * Dashed stroke for the snap guides, set up in the constructor.
         */
        Paint guidePaint = new Paint();
        /**
         * Last blur radius applied by applyFilter; asking again for the same radius does nothing.
         */
        public int filterIndex = 0;
        /**
         * Changed by ±90 for each rotate button and reset to 0 by resetTransform.
         */
        private int quarterTurns = 0;
        Path verticalGuide = new Path();
        Path horizontalGuide = new Path();
        /**
         * A copy of the activity's screen width, refreshed in resetTransform.
         */
        float screenWidth;
        private ScaleGestureDetector scaleDetector;
        /**
         * Size of sourceBitmap, read by the guides and the rotation centre; it changes on crop and
         * on a new source.
         */
        float bitmapWidth;
        float bitmapHeight;
        /**
         * Sees every touch event before the pan handling in onTouchEvent.
         */
        private RotationDetector rotationDetector;

        /**
         * Requires sourceBitmap and the activity's screen size to be set first. updateViewSize and
         * resetTransform run before bitmapWidth and bitmapHeight are filled in, so initGuides runs
         * again at the end with the real size.
         */
        public EditorView(Context context) {
            super(context);
            blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            screenWidth = FrameEditorActivity.this.screenWidth;
            // Also builds the guides, still from bitmapWidth and bitmapHeight of 0 at this point.
            updateViewSize();
            resetTransform();
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            // From here the guides and centre points use the photo's real size.
            bitmapWidth = sourceBitmap.getWidth();
            bitmapHeight = sourceBitmap.getHeight();
            rotationDetector = new RotationDetector(rotationListener);
            imageRect.set(0, 0, bitmapWidth, bitmapHeight);
            // dash length of the snapping guides
            float dashLength = FrameEditorActivity.this.screenWidth / 40f;
            //Assign a minimum in case screen info is bad
            dashLength = dashLength > 0 ? dashLength : 5;
            // Dash length is a fortieth of the screen width, with a stroke a sixth of that; a 1080
            // px screen gives 27 px dashes 4.5 px thick. A zero or negative value falls back to 5.
            float strokeWidth = dashLength / 6f;
            strokeWidth = strokeWidth > 0 ? strokeWidth : 5;
            guidePaint.setStrokeWidth(strokeWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));
            guidePaint.setStyle(Paint.Style.STROKE);
            // Rebuilds the guides now that the bitmap size is known.
            initGuides();
        }

        /**
         * Refreshes the photo's screen-space bounds after a drag or pinch, then realigns every
         * sticker and text with the new imageMatrix.
         */
        private void applyMatrices() {
            //Calculate supporting rectangles
            imageBounds.set(0f, 0f, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            // mapRect turns the bitmap-space rectangle into the screen area the photo covers.
            imageMatrix.mapRect(imageBounds);
            // originalBounds stays the unmapped bitmap rectangle.
            originalBounds.set(0f, 0f, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            // getCombinedMatrix equals imageMatrix here.
            updateStickerMatrices(getCombinedMatrix());

        }

        /**
         * Draws frame mode as: mask, then the photo clipped to it with SRC_IN inside one saved
         * layer, then the frame on top. Without a frame it draws the photo alone. Export reuses
         * this method with a canvas matrix already set.
         */
        private void drawContent(Canvas canvas) {
            if (selectedPatternIndex != -1) {
                // The layer covers the whole screen, so content outside it is not composited.
                canvasBounds.set(0, 0, FrameEditorActivity.this.screenWidth, FrameEditorActivity.this.screenHeight);
                if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                    // The separate layer makes SRC_IN use only the mask as its destination, not
                    // whatever was already on the canvas.
                    int sc = canvas.saveLayer(canvasBounds, null, Canvas.ALL_SAVE_FLAG);
                    // The mask is drawn with framePaint, so the background seek bar fades it.
                    canvas.drawBitmap(backgroundBitmap, sourceMatrix, framePaint);
                    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                        if (editedBitmap != null && !editedBitmap.isRecycled() &&
                                (sourceMode == 0 || sourceMode == 2)) {

                            // editedBitmap replaces the photo only when it is valid for the
                            // current sourceMode.
                            canvas.drawBitmap(editedBitmap, imageMatrix, blendPaint);

                        } else {
                            canvas.drawBitmap(sourceBitmap, imageMatrix, blendPaint);
                        }
                    }
                    // Restoring the layer blends the clipped photo onto the canvas.
                    canvas.restoreToCount(sc);
                }
                // The frame goes on top with backgroundPaint, so the foreground seek bar fades it.
                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    canvas.drawBitmap(overlayBitmap, frameMatrix, backgroundPaint);
                }
            } else {
                // if no background , draw src image
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    // The same editedBitmap choice applies without a frame.
                    if (editedBitmap != null && !editedBitmap.isRecycled() &&
                            (sourceMode == 0 || sourceMode == 2)) {
                        canvas.drawBitmap(editedBitmap, imageMatrix, backgroundPaint);
                    } else {
                        canvas.drawBitmap(sourceBitmap, imageMatrix, backgroundPaint);
                    }
                }
            }

            // draw the snapping guides
            if (snapped) {
                // The guides are stored in bitmap space, so imageMatrix maps them onto the photo's
                // centre lines as it turns.
                verticalGuide.transform(imageMatrix, verticalGuideMapped);
                horizontalGuide.transform(imageMatrix, horizontalGuideMapped);
                canvas.drawPath(verticalGuideMapped, guidePaint);
                canvas.drawPath(horizontalGuideMapped, guidePaint);
            }
        }

        /**
         * Renders into a new bitmap whose longer side is fm pixels, using a canvas matrix that
         * moves the content's on-screen top-left to the origin and scales it. Stickers and text
         * are then drawn with their own matrices. The file is written as PNG or JPEG, and its path
         * is returned, or null if writing failed.
         */
        private String exportToFile() {
            Bitmap result;
            float ox, oy, s;
            Canvas canvas;
            int width;
            int height;
            // Target length in pixels of the exported image's longer side.
            int fm = AppUtils.getSaveImageSize(context, maxDimension);
            Matrix tm;
            // Without a frame, the photo's fitted on-screen size sets the output shape.
            if (selectedPatternIndex == -1) {
                float w = sourceBitmap.getWidth();
                float h = sourceBitmap.getHeight();
                // Same fit as resetTransform: the width limit gives the screen-width scale,
                // otherwise the usable-height scale centred across the screen.
                if (isWidthLimited(sourceBitmap)) {
                    s = screenWidth
                            / sourceBitmap.getWidth();
                    ox = (int) ((FrameEditorActivity.this.screenWidth - this.viewWidth) / 2);
                } else {
                    s = availableHeight
                            / sourceBitmap.getHeight();
                    ox = FrameEditorActivity.this.screenWidth / 2f - sourceBitmap.getWidth() * s / 2;
                }
                // Same vertical centring as resetTransform, with half the ad height added.
                oy = (FrameEditorActivity.this.screenHeight + adHeight) / 2 - sourceBitmap.getHeight() * s / 2;
                width = (int) (w * s);
                height = (int) (h * s);
                // s now maps on-screen pixels to output pixels. A 1080 x 720 fitted photo with fm
                // = 1280 gives s of about 1.185 and a 1280 x 853 bitmap.
                s = (float) fm / (float) Math.max(height, width);
                int nw = (int) (width * s);
                int nh = (int) (height * s);
                // A zero result, such as from fm = 0, falls back to the on-screen size.
                result = Bitmap.createBitmap(nw > 0 ? nw : width, nh > 0 ? nh : height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                tm = new Matrix();
                tm.reset();
                // Translate first, then scale, so a point at (ox, oy) on screen lands on the
                // output origin.
                tm.postTranslate(-ox, -oy);
                tm.postScale(s, s);
                canvas.setMatrix(tm);
            } else {
                // In frame mode the output covers the fitted frame, starting at offsetX/offsetY.
                ox = offsetX;
                oy = offsetY;
                float w = overlayBitmap.getWidth();
                float h = overlayBitmap.getHeight();
                // When width-limited, the frame's scale is worked out again from the view size;
                // otherwise the scale from resetTransform is used.
                if (isWidthLimited(overlayBitmap)) {
                    s = Math.min(
                            viewWidth / w,
                            viewHeight / h);
                } else {
                    s = scale;
                }
                width = (int) (w * s);
                height = (int) (h * s);
                // Same rescale to fm as in the branch above.
                s = (float) fm / (float) Math.max(height, width);
                int nw = (int) (width * s);
                int nh = (int) (height * s);
                result = Bitmap.createBitmap(nw > 0 ? nw : width, nh > 0 ? nh : height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                tm = new Matrix();
                tm.reset();
                tm.postTranslate(-ox, -oy);
                tm.postScale(s, s);
                canvas.setMatrix(tm);
            }
            // Draws frame, mask and photo with the same canvas matrix.
            drawContent(canvas);

            // draw stickers and texts with their own matrices
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                // Each child gets a new matrix, so nothing carries over from the previous child.
                Matrix finalMatrix = new Matrix();
                View v = stickerContainer.getChildAt(i);
                // setMatrix replaces the canvas matrix, so each sticker is drawn with its own data
                // matrix followed by the same translate and scale.
                if (v instanceof StickerView) {
                    StickerView stickerView = (StickerView) v;
                    StickerData stickerData = stickerView.getStickerData();
                    // The sticker is drawn at stickerData.left/top with its own paint, so its
                    // alpha is kept.
                    finalMatrix.set(stickerData.getMatrix());
                    finalMatrix.postTranslate(-ox, -oy);
                    finalMatrix.postScale(s, s);
                    // Replaces the canvas matrix outright; the content matrix from above is not
                    // kept.
                    canvas.setMatrix(finalMatrix);
                    // draw sticker here with alpha
                    if (stickerView.stickerBitmap != null
                            && !stickerView.stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(
                                stickerView.stickerBitmap,
                                stickerData.left,
                                stickerData.top,
                                stickerView.paint);
                    }
                } else if (v instanceof TextStickerView) {
                    // Text with a default matrix keeps the identity matrix, so only the export
                    // translate and scale apply.
                    TextStickerView textStickerView = (TextStickerView) v;
                    TextData textViewData = textStickerView.getTextData();
                    // hasDefaultMatrix decides whether the text's own matrix is copied in.
                    if (!textViewData.hasDefaultMatrix()) {
                        finalMatrix.set(textViewData.getMatrix());
                    }
                    finalMatrix.postTranslate(-ox, -oy);
                    finalMatrix.postScale(s, s);
                    canvas.setMatrix(finalMatrix);
                    // FontList draws the text and also receives the screen width.
                    FontList.drawText(canvas, textViewData, FrameEditorActivity.this.screenWidth);
                }
            }
            // Any photo or mask alpha below 255 means the image may have see-through pixels, so
            // PNG is used; otherwise JPEG at quality 90.
            boolean isPNG = false;
            if (FrameEditorActivity.this.editorView.backgroundPaint.getAlpha() < 255
                    || FrameEditorActivity.this.editorView.framePaint.getAlpha() < 255) {
                isPNG = true;
            }
            // Saved under external storage in the app's directory string, named by the current
            // time in milliseconds.
            String filePath
                    = Environment.getExternalStorageDirectory().toString()
                    + getString(R.string.directory)
                    + String.valueOf(System.currentTimeMillis())
                    + (isPNG ? ".png" : ".jpg");
            File file = new File(filePath);
            // Creates missing parent folders; the stream below reports a folder that could not be
            // made.
            file.getParentFile().mkdirs();
            // A file that could not be written gives null, so nothing is shown, shared or scanned.
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                boolean written;
                // compress returns false when encoding fails, which is turned into the IOException
                // below.
                if (isPNG) {
                    written = result
                            .compress(Bitmap.CompressFormat.PNG, 100, fos);
                } else {
                    written = result
                            .compress(Bitmap.CompressFormat.JPEG, 90, fos);
                }
                fos.flush();
                // A failed compress becomes an IOException, so it ends in the same null path as a
                // write error.
                if (!written) {
                    throw new IOException("Could not write " + filePath);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A null result makes SaveImageTask show the failure toast and keep the editor
                // open.
                filePath = null;
            }
            // The render bitmap is recycled whether or not the write worked.
            result.recycle();
            return filePath;
        }

        /**
         * Builds one vertical and one horizontal line through the bitmap centre that run one fifth
         * past each edge. For a 1000 x 800 photo the vertical line runs from (500, -160) to (500,
         * 960).
         */
        private void initGuides() {
            verticalGuide.reset();
            horizontalGuide.reset();
            // Bitmap-space coordinates; drawContent maps them with imageMatrix.
            verticalGuide.moveTo(bitmapWidth / 2f, -bitmapHeight / 5f);
            verticalGuide.lineTo(bitmapWidth / 2f, 6 * bitmapHeight / 5f);
            horizontalGuide.moveTo(-bitmapWidth / 5f, bitmapHeight / 2f);
            horizontalGuide.lineTo(6 * bitmapWidth / 5f, bitmapHeight / 2f);
        }

        /**
         * Returns the photo centre in screen coordinates in a reused PointF, so callers must read
         * it before the next call.
         */
        PointF getCenterPoint() {
            // Maintain the rotation point in float values
            if (centerPoint == null) {
                centerPoint = new PointF();
            }
            if (mapPoints == null) {
                mapPoints = new float[2];
            }
            float midX = bitmapWidth / 2f;
            float midY = bitmapHeight / 2f;
            mapPoints[0] = midX;
            mapPoints[1] = midY;
            // mapPoints turns the bitmap centre into the screen point used as pivot for rotations
            // and flips.
            imageMatrix.mapPoints(mapPoints);
            centerPoint.set(mapPoints[0], mapPoints[1]);
            return centerPoint;
        }

        /**
         * Returns the mask centre on screen, used as pivot for pinch zoom; it reads
         * backgroundBitmap and sourceMatrix and reuses centerPoints.
         */
        float[] getScaleCenter() {
            centerPoints[0] = backgroundBitmap.getWidth() / 2f;
            centerPoints[1] = backgroundBitmap.getHeight() / 2f;
            // sourceMatrix maps the mask centre to the screen.
            sourceMatrix.mapPoints(centerPoints);

            return centerPoints;
        }

        /**
         * Reads the matrix angle as atan2(skewX, scaleX) in whole degrees. After postRotate(-90),
         * scaleX is 0 and skewX is 1, so it returns 90.
         */
        float getRotationDegrees(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            // Rounding to whole degrees is what lets the snap checks compare exact values.
            return (float) Math.round(
                    Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
        }

        /**
         * true when fitting the bitmap to the screen width gives a height within availableHeight.
         * On a 1080 px wide screen, a 1000 x 800 bitmap scales by 1.08 to 864 px, so it is
         * width-limited whenever availableHeight is at least 864.
         */
        public boolean isWidthLimited(Bitmap b) {
            float s = screenWidth / b.getWidth();
            // Uses this view's copy of screenWidth.
            return this.availableHeight >= b.getHeight() * s;
        }


        /**
         * Blurs sourceBitmap with the given radius into editedBitmap. A negative radius is raised
         * to 0, and a radius equal to the last one is skipped.
         */
        public void applyFilter(int progress) {
            if (progress < 0) {
                progress = 0;
            }
            // filterIndex starts at 0, so a first request for radius 0 does nothing.
            if (filterIndex != progress) {
                // apply blur filter
                BlurFactor options = new BlurFactor();
                options.width = FrameEditorActivity.this.sourceBitmap.getWidth();
                options.height = FrameEditorActivity.this.sourceBitmap.getHeight();
                options.radius = progress;
                // The blur always starts from sourceBitmap, so radii do not stack; the previous
                // editedBitmap is replaced.
                editedBitmap = Blur.of(context, sourceBitmap, options);
                postInvalidate();
                // Stored after the blur, so the same radius is skipped next time.
                filterIndex = progress;
            }
        }

        /**
         * Makes src the activity's source photo, reruns overlay processing on it, refreshes the
         * stored size and resets the layout.
         */
        public void setSourceBitmap(Bitmap src) {
            // Assigns the activity's field, which drawing, export, crop and blur all read.
            sourceBitmap = src;
            // The overlay result must be made again for the new source.
            overlayFragment.setSourceBitmap(sourceBitmap);
            overlayFragment.startProcessing();
            bitmapHeight = sourceBitmap.getHeight();
            bitmapWidth = sourceBitmap.getWidth();
            // Action 0 is resetTransform, which refits the photo and realigns the stickers.
            applyAction(0);
        }

        /**
         * Crops sourceBitmap to the given rectangle, cutting right and bottom to the bitmap size.
         * An empty or inverted rectangle changes nothing; otherwise overlay processing, the size
         * fields, the guides and the fit are all refreshed.
         */
        public void cropImage(int left, int top, int right, int bottom) {
            Bitmap src = sourceBitmap;
            // For a 600 px wide bitmap, a right edge of 650 becomes 600.
            right = right > bitmapWidth ? (int) bitmapWidth : right;
            bottom = bottom > bitmapHeight ? (int) bitmapHeight : bottom;
            // Width and height must both be positive before a bitmap is made.
            if ((right - left > 0) && (bottom - top > 0)) {
                sourceBitmap = Bitmap.createBitmap(src, left, top, right - left, bottom - top);
                overlayFragment.setSourceBitmap(sourceBitmap);
                overlayFragment.startProcessing();
                // createBitmap can return the source itself when the crop covers it, so the old
                // bitmap is recycled only when a new one was made.
                if (src != sourceBitmap) {
                    src.recycle();
                }
                bitmapHeight = sourceBitmap.getHeight();
                bitmapWidth = sourceBitmap.getWidth();
                imageRect.set(0, 0, bitmapWidth, bitmapHeight);
                updateViewSize();
                initGuides();
                // Action 0 refits the cropped photo.
                applyAction(0);
            }
        }

        /**
         * Works out the fitted layout from scratch. scale and offsets fit the frame, or the photo
         * when no frame is set. In photo-only mode imageMatrix fits the photo to the screen; in
         * frame mode it scales the photo to cover the mask, then centres it in the mask on screen.
         * sourceMatrix and frameMatrix place the mask and frame.
         */
        public void resetTransform() {
            if (sourceBitmap != null) {
                // Refreshes the view size and guides; quarter turns and the screen width copy are
                // reset with them.
                updateViewSize();
                quarterTurns = 0;
                screenWidth = FrameEditorActivity.this.screenWidth;
                int backgroundWidth;
                int backgroundHeight;
                // prevent divided zero
                if (backgroundBitmap == null) {
                    backgroundWidth = sourceBitmap.getWidth();
                    backgroundHeight = sourceBitmap.getHeight();
                } else {
                    backgroundWidth = backgroundBitmap.getWidth();
                    backgroundHeight = backgroundBitmap.getHeight();
                }
                float fg_width = sourceBitmap.getWidth();
                float fg_height = sourceBitmap.getHeight();
                // Cover ratio: the larger of the two ratios, so the photo fills the mask in both
                // directions. A 2000 x 1000 photo on a 1000 x 1000 mask gives max(0.5, 1) = 1.
                float fgh_ratio = Math.max(
                        backgroundWidth / fg_width,
                        backgroundHeight / fg_height
                );
                float headerSize;
                // Until the footer is measured, the header_height dimension stands in for its
                // height.
                if (footerHeight == 0) {
                    headerSize = getResources().getDimension(R.dimen.header_height);
                } else {
                    headerSize = footerHeight;
                }
                // header_height is subtracted in addition to headerSize.
                availableHeight
                        = FrameEditorActivity.this.screenHeight
                        - getResources().getDimension(R.dimen.frame_editor_padding_bitmap)
                        - adHeight - getResources().getDimension(R.dimen.header_height) - headerSize;
                boolean widthLimited;
                int fg_origin_width;
                int fg_origin_height;
                // Fits the frame when there is one, otherwise the photo.
                if (overlayBitmap == null) {
                    widthLimited = isWidthLimited(sourceBitmap);
                    fg_origin_width = sourceBitmap.getWidth();
                    fg_origin_height = sourceBitmap.getHeight();
                } else {
                    widthLimited = isWidthLimited(overlayBitmap);
                    fg_origin_width = overlayBitmap.getWidth();
                    fg_origin_height = overlayBitmap.getHeight();
                }
                // Width-limited content fills the screen width; otherwise it fills availableHeight
                // and is centred across the screen.
                if (widthLimited) {
                    scale = screenWidth
                            / fg_origin_width;

                    offsetX = (int) ((FrameEditorActivity.this.screenWidth - this.viewWidth) / 2);
                } else {
                    scale = availableHeight
                            / fg_origin_height;

                    offsetX = FrameEditorActivity.this.screenWidth / 2f - fg_origin_width * scale / 2;
                }
                // On-screen height of the fitted content.
                scaledHeight = fg_origin_height * scale;
                // Centred in the screen height plus the ad height. With a 1920 px screen, a 150 px
                // ad and a 1080 px content height: (1920 + 150) / 2 - 540 = 495.
                offsetY = (FrameEditorActivity.this.screenHeight + adHeight) / 2 - scaledHeight / 2;
                //1.matrix to map src bitmap onto background bitmap
                if (selectedPatternIndex == -1) {
                    // imageMatrix is created here when still null, since the constructor's call is
                    // the first use.
                    if (FrameEditorActivity.this.imageMatrix == null) {
                        FrameEditorActivity.this.imageMatrix = new Matrix();
                    }
                    imageMatrix.reset();
                    // Photo-only fit: scale, then centring translate, the same numbers that
                    // exportToFile uses.
                    if (isWidthLimited(sourceBitmap)) {
                        fitScale = screenWidth
                                / sourceBitmap.getWidth();

                        fitTranslateX = (int) ((FrameEditorActivity.this.screenWidth - this.viewWidth) / 2);
                    } else {
                        fitScale = availableHeight
                                / sourceBitmap.getHeight();
                        fitTranslateX = FrameEditorActivity.this.screenWidth / 2f - sourceBitmap.getWidth() *
                                fitScale / 2;
                    }

                    fitTranslateY = (FrameEditorActivity.this.screenHeight + adHeight) / 2 - sourceBitmap.getHeight() *
                            fitScale / 2;

                    // Scale is applied before the translate, so the offsets are in screen pixels.
                    imageMatrix.postScale(fitScale, fitScale);
                    imageMatrix.postTranslate(
                            fitTranslateX,
                            fitTranslateY);
                } else {
                    if (FrameEditorActivity.this.imageMatrix == null) {
                        FrameEditorActivity.this.imageMatrix = new Matrix();
                    }
                    // Frame mode starts from the cover scale in mask pixels; the screen scale and
                    // centring are added below.
                    imageMatrix.reset();
                    imageMatrix.postScale(
                            fgh_ratio,
                            fgh_ratio);
                }

                // align the photo to the center of the background bitmap
                float translateX = -(fg_width
                        * fgh_ratio - backgroundWidth) / 2;
                // Centring offsets in mask pixels. For the 2000 x 1000 photo on the 1000 x 1000
                // mask, translateX = -(2000 - 1000) / 2 = -500 and translateY = 0.
                float translateY = -(fgh_ratio
                        * fg_height - backgroundHeight) / 2;
                // frame
                frameMatrix = new Matrix();
                // The frame is drawn with the fitted scale at the fitted offset.
                frameMatrix.reset();
                frameMatrix.postScale(scale, scale);
                frameMatrix.postTranslate(
                        offsetX,
                        offsetY);
                // photo
                sourceMatrix = new Matrix();
                // The mask uses the same scale and offset as the frame, so the two line up.
                sourceMatrix.reset();
                sourceMatrix.postScale(
                        scale,
                        scale);
                // Takes the photo from mask pixels to screen pixels.
                if (selectedPatternIndex != -1) {
                    imageMatrix.postScale(
                            scale,
                            scale);
                }
                sourceMatrix.postTranslate(
                        offsetX,
                        offsetY);
                // The centring offsets are in mask pixels, so they are multiplied by scale before
                // the screen offset is added.
                if (selectedPatternIndex != -1) {
                    imageMatrix.postTranslate(
                            offsetX + translateX * scale,
                            offsetY + translateY * scale);
                    // hitBounds becomes the mask's screen rectangle, which onTouchEvent tests on
                    // ACTION_DOWN.
                    hitBounds.set(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
                    sourceMatrix.mapRect(hitBounds);
                }
                // Realigns stickers and text with the reset photo.
                updateStickerMatrices(getCombinedMatrix());
            }
        }

        /**
         * Sets m to cover the w x h area over viewWidth x viewHeight, using the larger ratio
         * centred in the view, then shifts it by offsetX/offsetY. applyAction(1) uses it with the
         * mask size.
         */
        void fitMatrix
                (Matrix
                         m, float w, float h) {
            m.reset();
            // translate image to center of screen
            float s = Math.max(
                    viewWidth / w,
                    viewHeight / h
            );
            // Local offsets centre the scaled size in the view; the fields of the same names are
            // added on top.
            float offsetX = (viewWidth - s * w) / 2;
            float offsetY = (viewHeight - s * h) / 2;
            m.postScale(
                    s,
                    s
            );
            m.postTranslate(
                    this.offsetX + offsetX,
                    this.offsetY + offsetY);
        }

        /**
         * Drawing is shared with exportToFile through drawContent.
         */
        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        /**
         * Both detectors see every event, even with no frame. Dragging needs a frame and a touch
         * that began inside the mask. Every event handled in frame mode realigns the stickers and
         * returns true; without a frame it returns false.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Let the ScaleGestureDetector inspect all events.
            scaleDetector.onTouchEvent(event);
            // Rotation events reach rotationListener, which edits imageMatrix on its own.
            rotationDetector.onTouchEvent(event);

            final int action = event.getAction();
            // With no frame, the event is not consumed and panning is off.
            if (selectedPatternIndex == -1) {
                return false;
            }
            switch (action & MotionEvent.ACTION_MASK) {
                // Records the start point and the active pointer, and tests the start against
                // hitBounds.
                case MotionEvent.ACTION_DOWN: {
                    final float x = event.getX();
                    final float y = event.getY();
                    lastX = x;
                    lastY = y;
                    activePointerId = event.getPointerId(0);
                    // Inside means within both the horizontal and the vertical range of the mask
                    // rectangle.
                    if (x >= hitBounds.left && x <= hitBounds.right) {
                        if (y >= hitBounds.top && y <= hitBounds.bottom) {
                            touchOutside = false;
                        } else {
                            touchOutside = true;
                        }
                    } else {
                        touchOutside = true;
                    }
                    break;
                }
                // Moves the photo by the change since the last move of the active pointer.
                case MotionEvent.ACTION_MOVE: {
                    // A touch that started outside the mask is not consumed.
                    if (touchOutside) return false;
                    final int pointerIndex = event.findPointerIndex(activePointerId);

                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    // The change in screen pixels is applied directly with postTranslate.
                    final float dx = x - lastX;
                    final float dy = y - lastY;
                    // postTranslate works in screen space, so the photo follows the finger
                    // whatever its rotation or scale.
                    imageMatrix.postTranslate(dx, dy);
                    applyMatrices();
                    lastX = x;
                    lastY = y;
                    invalidate();
                    break;
                }
                // Lifting the last finger ends the drag and hides the guides.
                case MotionEvent.ACTION_UP:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    snapped = false;
                    break;
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    snapped = false;
                    break;
                }
                // When a second finger lifts, the rotation base resets and, if the lifted one was
                // the active pointer, dragging moves to the other finger so the photo does not
                // jump.
                case MotionEvent.ACTION_POINTER_UP: {
                    // The next rotation gesture starts from an angle of 0 again.
                    rotationAngle = 0.0f;
                    snapped = false;
                    // Extract the index of the pointer that left the touch sensor
                    final int pointerIndex = (action &
                            MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                            MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    // Only a change of the active pointer needs a new start point.
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        // The new start point is the remaining finger's position, so the next move
                        // gives a small delta.
                        lastX = event.getX(newPointerIndex);
                        lastY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
            // Runs for every event handled in frame mode, after any matrix change above.
            updateStickerMatrices(getCombinedMatrix());
            postInvalidate();
            return true;
        }

        /**
         * Applies a numbered action to imageMatrix about the photo's screen centre and then
         * realigns the stickers. 0 resets, 1 fits to the mask, 2 and 3 rotate by ±90, 4 and 5
         * flip; other values change nothing.
         */
        public void applyAction(int action) {
            // The pivot is taken before the action, from the current matrix.
            PointF pivot = getCenterPoint();
            // resetTransform realigns the stickers itself; the call below repeats that.
            if (action == 0) {
                resetTransform();
            } else if (action == 1) {
                // Action 1 reads backgroundBitmap, so it needs a frame to be selected.
                fitMatrix(imageMatrix, FrameEditorActivity.this.backgroundBitmap.getWidth(), FrameEditorActivity.this.backgroundBitmap.getHeight());
            } else if (action == 3) {
                // quarterTurns is kept in degrees: -90 for each left turn, +90 for each right one.
                quarterTurns -= 90;
                imageMatrix.postRotate(-90f, pivot.x, pivot.y);
            } else if (action == 2) {
                quarterTurns += 90;
                imageMatrix.postRotate(90f, pivot.x, pivot.y);
            } else if (action == 4) {
                // A scale of -1 about the pivot mirrors the photo in place.
                imageMatrix.postScale(-1f, 1f, pivot.x, pivot.y);
            } else if (action == 5) {
                imageMatrix.postScale(1f, -1f, pivot.x, pivot.y);
            }
            updateStickerMatrices(getCombinedMatrix());
            postInvalidate();
        }

        /**
         * The view size is the full screen width by the screen height minus menuHeight; the guides
         * are rebuilt with it.
         */
        void updateViewSize() {
            viewWidth = FrameEditorActivity.this.screenWidth;
            // menuHeight is set in onCreate before the EditorView is built.
            viewHeight = FrameEditorActivity.this.screenHeight - menuHeight;
            initGuides();
        }

        /**
         * Keeps a copy of the applied parameters in the activity, so later changes to the object
         * passed in do not affect it.
         */
        void setFilterSettings(EffectParams filterSettings) {
            FrameEditorActivity.this.filterSettings = new EffectParams(filterSettings);
        }

        // Scale detector
        private class ScaleListener
                extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            /**
             * Zooms about the mask centre; each step's factor is held between 0.1 and 5. For
             * example, a raw factor of 7 is applied as 5.
             */
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // calculate scale factor
                float scaleFactor = detector.getScaleFactor();
                // Both branches apply the same clamped scale about the mask centre.
                if (detector.isInProgress()) {
                    float[] points = getScaleCenter();
                    // The factor is per event, so the limit applies to each step, not to the total
                    // zoom.
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    imageMatrix.postScale(scaleFactor, scaleFactor,
                            points[0],
                            points[1]);
                } else {
                    float[] points = getScaleCenter();

                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    imageMatrix.postScale(scaleFactor, scaleFactor,
                            points[0],
                            points[1]);
                }
                // Refreshes the bounds and realigns the stickers after the zoom.
                applyMatrices();
                invalidate();
                return true;
            }
        }

    }
    /**
     * Held while the blur fragment is attached; the listener uses it to remove the fragment.
     */
    private BlurEraserFragment blurFragment;

    /**
     * Shows a progress dialog, exports the image in doInBackground, then acts on saveMode. A null
     * path gives a failure toast; otherwise it saves and quits, shares, or opens the save screen,
     * and the file is passed to the media scanner.
     */
    private class SaveImageTask extends BackgroundTask<Object, Object, Object> {
        // process image
        ProgressDialog progressDialog;
        /**
         * Save mode code from saveAndLog; it stays 0 when no parameters were passed.
         */
        int saveMode = 0;
        /**
         * Set by exportToFile; null when the file could not be written.
         */
        String filePath = null;

        /**
         * The first parameter is the mode passed to execute.
         */
        @Override
        protected Object doInBackground(Object... params) {
            if (params != null) {
                // The Integer passed in is unboxed by the cast.
                saveMode = (int) params[0];
            }
            // Writes the file and keeps its path, or null, for onPostExecute.
            filePath = editorView.exportToFile();
            return null;
        }

        /**
         * Closes the dialog, then handles the result on the UI side.
         */
        @Override
        protected void onPostExecute(Object result) {
            // Errors from dismissing the dialog are ignored so the result is still handled.
            try {
                if (progressDialog != null &&
                        progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
            }

            // A failed export keeps the editor open and says so.
            if (filePath == null) {
                // Returns before any share, finish or scan, so the user can try again.
                Toast.makeText(context, getString(R.string.save_image_failed), Toast.LENGTH_LONG).show();
                return;
            }
            // Save and quit: a centred toast names the folder, the file is scanned, and the
            // activity finishes.
            if (saveMode == saveQuitAction) {
                super.onPostExecute(result);
                // The message is filled in with the directory string.
                Toast toast = Toast.makeText(context,
                        String.format(
                                getString(R.string.save_image_message),
                                getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,
                        toast.getXOffset() / 2,
                        toast.getYOffset() / 2);
                toast.show();

                // Scanning makes the new image visible to other apps.
                new MediaScanner(getApplicationContext(), new File(filePath), null);
                finish();
            } else if (saveMode == shareAction) {
                // support instagram share
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    // On API 24 and above the read-URI permission flag is set so the receiving app
                    // can open the file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // AppUtils.getFileUri builds the URI for the new file.
                    share.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(
                            FrameEditorActivity.this,
                            new File(filePath), false));
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    // setPackage limits the intent to one app; if starting it fails, the catch
                    // falls back to the general share screen.
                    share.setPackage("com.instagram.android");
                    startActivity(share);
                } catch (Exception e) {
                    // Tells the user the target app is missing, then opens the general share
                    // screen.
                    Toast toast = Toast.makeText(context,
                            getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,
                            toast.getXOffset() / 2,
                            toast.getYOffset() / 2);
                    toast.show();
                    // Fallback share through SaveActivity after the ad.
                    shareImage(filePath);
                }
            } else if (saveMode == saveAction) {
                // A normal save goes to the share screen after the interstitial ad.
                shareImage(filePath);
            }
            // lastly we scan all images
            new MediaScanner(getApplicationContext(), new File(filePath), null);

        }

        /**
         * Shows a new progress dialog before the export starts; onPostExecute closes it.
         */
        @Override
        protected void onPreExecute() {
            if (progressDialog != null) {
                progressDialog = null;
            }
            // Any earlier dialog reference was dropped above, and a new one is made for each run.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Saving image ...");
            progressDialog.show();

        }

    }

    /**
     * Adds one file to the media index: it connects on construction, scans once connected, and
     * disconnects when the scan completes.
     */
    final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        /**
         * Never assigned, so it stays null and the scanner infers the type from the file
         * extension.
         */
        private String mimeType;
        private String filePath;
        private MediaScannerConnection scanner;

        /**
         * The mime argument is not stored; the path is kept for onMediaScannerConnected.
         */
        public MediaScanner(Context context, File target, String mime) {
            filePath = target.getAbsolutePath();
            scanner = new MediaScannerConnection(context, this);
            // The scan waits for the connection callback.
            scanner.connect();
        }

        /**
         * Runs when the scanner service is connected.
         */
        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        /**
         * Disconnects after the one scan.
         */
        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }

    /**
     * Shared by four seek bars and routed by id. Sticker opacity and the two layer alphas update
     * on each progress step; the blur bar acts only when the finger lifts.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener
            = new SeekBar.OnSeekBarChangeListener() {
        // update seek bar here
        @Override
        public void onProgressChanged(SeekBar seekBar,
                                      int progress,
                                      boolean fromUser) {
            // The bar's id selects which value it sets.
            int id = seekBar.getId();
            // Progress is used as the sticker's alpha, with no scaling.
            if (id == R.id.seekbar_sticker_opacity) {
                if (selectedSticker != null) {
                    selectedSticker.setBitmapAlpha(progress);
                }
            } else if (id == R.id.skb_pip_background) {
                // The background bar sets the mask's alpha; below 255 it also makes the export a
                // PNG.
                editorView.framePaint.setAlpha(progress);
                editorView.postInvalidate();
            } else if (id == R.id.skb_pip_foreground) {
                // The foreground bar sets the alpha used for the frame and for a photo shown
                // without a frame.
                editorView.backgroundPaint.setAlpha(progress);
                editorView.postInvalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Only the blur bar acts on release, so the blur runs once per drag.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            int progress = seekBar.getProgress();
            // Blur radius is progress / 4, held to 0..25 and cut to an int: progress 60 gives 15,
            // and 120 gives 30, which becomes 25.
            if (id == R.id.pip_blur_seek_bar) {
                // Four steps of the bar make one unit of blur radius.
                float radiusF = progress / 4f;
                // Values above 25 are set to 25, the largest radius used.
                radiusF = radiusF > 25f ? 25f : radiusF;
                radiusF = radiusF < 0f ? 0f : radiusF;
                blurValueText.setText((int) radiusF + "");
                editorView.applyFilter((int) radiusF);
            }
        }
    };

    /**
     * Turns the eraser's undo and redo buttons on and off as the EraserView reports history
     * changes.
     */
    private EraserView.UndoRedoListener undoRedoListener
            = new EraserView.UndoRedoListener() {
        @Override
        public void onRedoEnabled() {
            findViewById(R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoDisabled() {
            findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }

        @Override
        public void onUndoEnabled() {
            findViewById(R.id.btn_eraser_undo).setEnabled(true);
        }

        @Override
        public void onUndoDisabled() {
            findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }
    };

    /**
     * Handle icons decoded on first use by addStickerView and shared by all stickers.
     */
    Bitmap removeIcon, scaleIcon;

    /**
     * Listens on the sticker container, which onCreate raises above the editor. Each added child
     * is cast to DecorateView and given a touch-up handler, so every child must be one.
     */
    class HierarchyHandler implements ViewGroup.OnHierarchyChangeListener {

        /**
         * Called for each view added to the sticker container.
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            // A child that is not a DecorateView would fail this cast.
            DecorateView view = (DecorateView) child;
            view
                    .setOnDecorateViewTouchUp(new TouchUpHandler());
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }

        /**
         * When a sticker or text is released, its data gets the current combined matrix through
         * updateMatrix, the state that updateStickerMatrices builds from as the photo moves.
         */
        class TouchUpHandler implements DecorateView.OnTouchUpListener {
            /**
             * getCombinedMatrix returns the shared stickerMatrix, equal to imageMatrix at this
             * moment.
             */
            @Override
            public void onTouchUp(
                    DecorateData data) {
                // update matrix
                data.updateMatrix(getCombinedMatrix());
            }
        }
    }

    /**
     * Starting edit mode closes any footer page and shows the sticker options for that sticker;
     * ending it clears the selected sticker and hides the edit area.
     */
    private StickerView.StickerEditModeListener stickerEditListener
            = new StickerView.StickerEditModeListener() {
        // Only the options row is shown at first; the eraser and transparency rows stay hidden.
        @Override
        public void onEditModeStart(StickerView stickerView) {
            switchPage(7);
            selectedTool = -1;
            // selectedSticker is what the eraser, opacity bar and transparency button act on.
            selectedSticker = stickerView;
            stickerEditLayout.setVisibility(View.VISIBLE);
            stickerOptionsLayout.setVisibility(View.VISIBLE);
            eraserOptionsLayout.setVisibility(View.GONE);
            transparentOptionsLayout.setVisibility(View.GONE);
            stickerEditLayout.bringToFront();
        }

        // With selectedSticker null, the opacity bar no longer changes any sticker.
        @Override
        public void onEditModeEnd(StickerView stickerView) {
            selectedSticker = null;
            stickerEditLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Created only when overlay items exist; code that uses it checks for null.
     */
    private CardPagerAdapter patternAdapter = null;
    /**
     * Set once by showShopFragment; the sticker tutorial and activity results use it.
     */
    private StickerShopFragment shopFragment;
    /**
     * Set by showEffectFragment in onCreate; toggleEffectFragment and showAdjustmentFragment
     * expect it to be set.
     */
    private EffectFragment effectFragment;
    /**
     * Created in initOverlayFragment; crop and new sources restart its processing.
     */
    private FilterFragment overlayFragment;

    /**
     * Shows flipper page pos and highlights the footer button with the same index. Pages 0 to 5
     * use buttons 0 to 5, page 7 clears the highlight, and other values do nothing. The slide
     * direction depends on the current page: going from 7 to 2 slides in from the left.
     */
    void switchPage(int pos) {
        // Does nothing until onCreate has found the flipper.
        if (viewFlipper != null) {
            int currentView = viewFlipper.getDisplayedChild();
            // The highlight is refreshed even when the page is already shown; the animation runs
            // only on a real change.
            if (pos == 0) {
                selectFooterButton(0);
                // Page 0 always slides in from the left.
                if (currentView != 0) {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                    viewFlipper.setDisplayedChild(0);
                }
            } else if (pos == 1) {
                // Page 1 slides in from the right when coming from page 0 and from the left
                // otherwise.
                selectFooterButton(1);
                if (currentView != 1) {
                    // pattern
                    if (currentView == 0) {
                        // Coming from page 0, the pattern page slides in from the right.
                        viewFlipper.setInAnimation(slideInRight);
                        viewFlipper.setOutAnimation(slideOutLeft);
                    } else {
                        viewFlipper.setInAnimation(slideInLeft);
                        viewFlipper.setOutAnimation(slideOutRight);
                    }

                    viewFlipper.setDisplayedChild(1);
                }
            } else if (pos == 2) {
                // Pages 2 to 5 slide in from the left when coming from the closed state 7, and
                // from the right otherwise.
                selectFooterButton(2);
                if (currentView != 2) {
                    // layout
                    if (currentView == 7) {
                        // From the closed state the page enters from the left.
                        viewFlipper.setInAnimation(slideInLeft);
                        viewFlipper.setOutAnimation(slideOutRight);
                    } else {
                        viewFlipper.setInAnimation(slideInRight);
                        viewFlipper.setOutAnimation(slideOutLeft);
                    }
                    viewFlipper.setDisplayedChild(2);
                }
            } else if (pos == 3) {
                // sticker
                selectFooterButton(3);
                if (currentView != 3) {
                    if (currentView == 7) {
                        viewFlipper.setInAnimation(slideInLeft);
                        viewFlipper.setOutAnimation(slideOutRight);
                    } else {
                        viewFlipper.setInAnimation(slideInRight);
                        viewFlipper.setOutAnimation(slideOutLeft);
                    }
                    viewFlipper.setDisplayedChild(3);
                }
            } else if (pos == 4) {
                // transparency
                selectFooterButton(4);
                if (currentView != 4) {
                    if (currentView == 7) {
                        viewFlipper.setInAnimation(slideInLeft);
                        viewFlipper.setOutAnimation(slideOutRight);
                    } else {
                        viewFlipper.setInAnimation(slideInRight);
                        viewFlipper.setOutAnimation(slideOutLeft);
                    }
                    viewFlipper.setDisplayedChild(4);
                }
            } else if (pos == 5) {
                selectFooterButton(5);
                if (currentView != 5) {
                    if (currentView == 7) {
                        viewFlipper.setInAnimation(slideInLeft);
                        viewFlipper.setOutAnimation(slideOutRight);
                    } else {
                        viewFlipper.setInAnimation(slideInRight);
                        viewFlipper.setOutAnimation(slideOutLeft);
                    }
                    viewFlipper.setDisplayedChild(5);
                }
            } else if (pos == 7) {
                // Page 7 is the closed state: no footer button is highlighted, and the page slides
                // in from the right.
                selectFooterButton(-1);
                if (currentView != 7) {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                    viewFlipper.setDisplayedChild(7);
                }
            }
        }
    }

    /**
     * Set in onCreate before the EditorView is built; layout and export read them through
     * FrameEditorActivity.this.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    /**
     * -1 means no frame is selected; drawing, touch handling, export and resetTransform all branch
     * on it.
     */
    int selectedPatternIndex = -1;

    /**
     * Shows the fragment when effectFragment.isHidden() holds and hides it when effectFragment.isVisible()
     * holds. The container is brought to front in both cases.
     */
    void toggleEffectFragment(boolean show) {
        // Uses commitAllowingStateLoss, so showing or hiding after the state is saved does not
        // throw; a fragment already in the requested state gets no transaction.
        if (show) {
            if (effectFragment.isHidden()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.show(effectFragment);
                transaction.commitAllowingStateLoss();
            }
        }
        // Hiding happens only while the fragment is visible.
        if (!show) {
            if (effectFragment.isVisible()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(effectFragment);
                transaction.commitAllowingStateLoss();
            }
        }
        // Bring effect fragment up
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }
}
