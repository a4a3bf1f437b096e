/*
 * Layers a pattern bitmap and a second catalog layer onto a source image, shows thumbnail strips
 * for choosing both, and renders the result off the main thread. Thumbnail picks write indices
 * into effectParams. Request callbacks check a per-strip limit and then start a ProcessTask. That
 * task restores workBitmap from sourceBitmap, blends the pattern through blendLayers, draws the
 * textureIndex layer through applyOverlay, and hands workBitmap to the BitmapCallback. A snapshot
 * in savedParams, taken when a panel opens, lets cancel and back restore earlier choices.
 * setSourceBitmap must run before any processing, because the task copies sourceBitmap.
 */
package com.fennolor.art.studio.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.adapter.ThumbnailAdapter;
import com.fennolor.art.studio.task.BackgroundTask;
import com.fennolor.art.studio.utils.AppUtils;
import com.fennolor.art.studio.effect.EffectCatalog;
import com.fennolor.art.studio.effect.EffectParams;
import com.fennolor.art.studio.image.loader.BitmapLoader;

public class FilterFragment extends Fragment {
    /**
     * Static paints shared by every instance; initPaints replaces both each time a fragment's
     * activity is created.
     */
    public static Paint grayPaint;
    /**
     * When set, onCreate reloads EffectCatalog against the new activity.
     */
    static boolean clearOnDetach;
    public static Paint sepiaPaint;
    /**
     * Read only in onCreateView, so setShowNavigation must be called before the view is inflated
     * to have any effect.
     */
    private boolean showNavigation;
    /**
     * True stretches the pattern to the image on each axis, false scales it uniformly to cover; it
     * also decides the style button's label.
     */
    private boolean fitMode;
    private Button styleButton;
    private RelativeLayout changeStyleLayout;
    /**
     * When true, applyToBitmap takes its pattern from patternAssetPath if that is non-null, else
     * from patternResId, instead of the catalog texture at overlayIndex.
     */
    private boolean useFixedPattern;
    private int patternResId;
    private String patternAssetPath;
    /**
     * Lets applyOverlay and ProcessTask draw while the fragment is not added; resource decoding
     * then depends on hostActivity having been set, for example by bindActivity.
     */
    private boolean forceApply;
    public ProgressDialog progressDialog;
    TextView titleLabel;
    Context context;
    Activity hostActivity;
    ViewFlipper controlFlipper;
    ThumbnailAdapter textureAdapter;
    ThumbnailAdapter overlayAdapter;
    /**
     * Snapshot of effectParams taken when a panel opens; syncSavedParams copies it back to undo
     * the panel's changes.
     */
    EffectParams savedParams = new EffectParams();
    /**
     * closeCallback fires from notifyLimitReached, while the other two fire once, in order, at the
     * end of onActivityCreated.
     */
    EffectCatalog.ReadyCallback closeCallback;
    EffectCatalog.ProgressCallback loadCallback;
    EffectCatalog.CompletionCallback readyCallback;
    int currentTab = 0;
    Button[] tabButtons;
    /**
     * Told of tab changes by showTab, but only after onActivityCreated has finished.
     */
    EffectFragment.PanelListener selectionListener;
    /**
     * Current choices, non-null after onActivityCreated or bindActivity: overlayIndex picks the
     * pattern texture when useFixedPattern is false, and textureIndex picks the layer drawn by
     * applyOverlay.
     */
    public EffectParams effectParams;
    boolean processing;
    /**
     * Latest task; startProcessing only replaces it when it is not running, so requests made
     * during a run are dropped rather than queued.
     */
    ProcessTask processTask;
    BitmapCallback listener;
    /**
     * Cached by setSourceBitmap; the pattern loaders compare them with a decoded bitmap's shape to
     * decide whether to rotate it.
     */
    int imageWidth;
    int imageHeight;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    private ViewSwitcher viewSwitcher;
    private Bitmap sourceBitmap;
    /**
     * True until the end of onActivityCreated, which keeps the initial showTab call from notifying
     * selectionListener.
     */
    private boolean initializing = true;
    private int thumbSize = 1000;
    /**
     * Used by blendLayers for every pattern draw; its alpha comes from the seek bar and persists
     * between runs, while its transfer mode is set again on each call.
     */
    private Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Bitmap previewBitmap;
    /**
     * Reused across runs at the source's size and passed to the listener; setSourceBitmap drops it
     * so the next run allocates one matching the new source.
     */
    Bitmap workBitmap;
    /**
     * Makes the first opening of the light panel preselect an overlay.
     */
    private boolean firstLight = true;

    /**
     * Looks up the two title buttons on first use, so the view must already exist; index 0 or 1
     * copies that button's text, a negative index leaves the title unchanged.
     */
    private void updateTitle(int tabIndex) {
        if (tabButtons == null) {
            tabButtons = new Button[2];
            tabButtons[0] = (Button) getView().findViewById(R.id.button_light);
            tabButtons[1] = (Button) getView().findViewById(R.id.button_texture);
        }
        if (tabIndex >= 0)
            titleLabel.setText(tabButtons[tabIndex].getText());
    }

    /**
     * Undoes the panel's edits. When effectParams no longer matches the snapshot, it copies the
     * snapshot back, moves both strip selections to match and rerenders. When nothing changed, it
     * skips the rerun.
     */
    public void syncSavedParams() {
        if (effectParams.differsFrom(savedParams)) {
            effectParams.copyFrom(savedParams);
            textureAdapter.setSelectedIndex(effectParams.textureIndex);
            overlayAdapter.setSelectedIndex(effectParams.overlayIndex);
            startProcessing();
        }
    }

    /**
     * Each strip gets its own EffectCatalog loader and two listeners: a selection listener that
     * only records the index, and a request listener that checks the limit and starts a run.
     * Selections are restored from effectParams last, so restored state shows the right
     * thumbnails.
     */
    private void setupRecyclerViews() {
        this.textureAdapter = new ThumbnailAdapter(EffectCatalog.textureThumbs, new TextureRequestListener(), R.color.white_fa, R.color.red_main, thumbSize, EffectCatalog.createLoader(hostActivity));
        this.textureAdapter.setSelectionListener(new IntensityListener());
        this.overlayAdapter = new ThumbnailAdapter(EffectCatalog.overlayThumbs, new OverlayRequestListener(), R.color.white_fa, R.color.red_main, thumbSize, EffectCatalog.createLoader(hostActivity));
        this.overlayAdapter.setSelectionListener(new OverlayListener());

        RecyclerView textureRecycler = (RecyclerView) getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager texManager = new LinearLayoutManager(context);
        texManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        textureRecycler.setLayoutManager(texManager);
        textureRecycler.setAdapter(this.textureAdapter);
        textureRecycler.setItemAnimator(new DefaultItemAnimator());

        RecyclerView overlayRecycler = (RecyclerView) getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager overlayManager = new LinearLayoutManager(context);
        overlayManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        overlayRecycler.setLayoutManager(overlayManager);
        overlayRecycler.setAdapter(this.overlayAdapter);
        overlayRecycler.setItemAnimator(new DefaultItemAnimator());

        this.textureAdapter.setSelectedIndex(effectParams.textureIndex);
        this.overlayAdapter.setSelectedIndex(effectParams.overlayIndex);
    }

    /**
     * Rebuilds both static paints on every call, replacing any earlier instances.
     */
    public static void initPaints() {
        sepiaPaint = new Paint();
        ColorMatrix sepiaColorMatrix = new ColorMatrix();
        // Each of the first three rows gives one output channel as a weighted sum of input red,
        // green and blue; the fourth row passes alpha through unchanged.
        sepiaColorMatrix.set(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1});
        ColorMatrixColorFilter sepiaColorFilter = new ColorMatrixColorFilter(sepiaColorMatrix);
        sepiaPaint.setColorFilter(sepiaColorFilter);
        grayPaint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        grayPaint.setColorFilter(filter);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Saved state wins over fragment arguments, so after recreation the user's choices replace
        // the original arguments; a fresh default covers neither being present.
        if (savedState != null) {
            effectParams = savedState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        } else if (getArguments() != null) {
            effectParams = getArguments().getParcelable(getString(R.string.effect_parameter_bundle_name));
        }
        if (effectParams == null)
            effectParams = new EffectParams();
        context = getActivity();
        hostActivity = getActivity();
        initPaints();
        setupRecyclerViews();
        viewSwitcher = (ViewSwitcher) getView().findViewById(R.id.viewswitcher);
        controlFlipper = (ViewFlipper) getView().findViewById(R.id.control_container);
        slideInLeft = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_out_right);
        titleLabel = (TextView) getView().findViewById(R.id.lib_current_adjustmen_label);
        // Prepares the flipper for currentTab while initializing is still true, so no listener is
        // notified.
        showTab(currentTab);
        // showTab brought the panel child forward; this puts the menu child back so the fragment
        // opens on the menu.
        viewSwitcher.setDisplayedChild(1);
        updateTitle(currentTab);
        if (loadCallback != null) loadCallback.onProgress();
        if (readyCallback != null) readyCallback.onComplete();
        // From here on showTab reports tab changes to selectionListener.
        initializing = false;
    }

    /**
     * The bitmap must be non-null because its size is read at once. Clearing workBitmap makes the
     * next run copy the new source instead of drawing it onto a bitmap sized for the old one.
     */
    public void setSourceBitmap(Bitmap bm) {
        sourceBitmap = bm;
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        workBitmap = null;
    }

    /**
     * Also recycles the old preview unless it was already recycled, so callers must not keep using
     * it.
     */
    public void replacePreview(Bitmap bm) {
        setSourceBitmap(bm);
        if (previewBitmap != null && !previewBitmap.isRecycled())
            previewBitmap.recycle();
        previewBitmap = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        hostActivity = getActivity();
    }

    public void setListener(BitmapCallback listener) {
        this.listener = listener;
    }

    public void setForceApply(boolean force) {
        forceApply = force;
    }

    public void setSelectionListener(EffectFragment.PanelListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * progressDialog is cleared so the first run creates a dialog bound to the current context.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (clearOnDetach)
            EffectCatalog.reload(getActivity());
        progressDialog = null;
    }

    /** A pattern from the app's assets, blended like the patterns of setPatternMode. */
    public void setOverlay(boolean useFixed, String assetPath) {
        useFixedPattern = useFixed;
        patternAssetPath = assetPath;
    }

    /**
     * Leaves patternAssetPath untouched, and applyToBitmap prefers a non-null asset path, so a
     * path set earlier through setOverlay still takes precedence over resId.
     */
    public void setPatternMode(boolean useFixed, int resId) {
        useFixedPattern = useFixed;
        patternResId = resId;
    }

    /**
     * Copies rather than keeps the caller's object, then moves the selections and rerenders.
     */
    public void applyEffectParams(EffectParams params) {
        effectParams.copyFrom(params);
        refreshEffect();
    }

    /**
     * The null checks let this run before setupRecyclerViews has created the adapters.
     */
    void refreshAdapters() {
        if (textureAdapter != null)
            textureAdapter.setSelectedIndex(effectParams.textureIndex);
        if (overlayAdapter != null)
            overlayAdapter.setSelectedIndex(effectParams.overlayIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.horizontal_fragment_filter, container, false);
        LinearLayout textureLayout = (LinearLayout) rootView.findViewById(R.id.ll_fragment_effect_navigation);
        // showNavigation and fitMode are read only here, so the navigation row and the style label
        // reflect whatever was set before inflation.
        if (showNavigation) {
            textureLayout.setVisibility(View.VISIBLE);
        } else {
            textureLayout.setVisibility(View.GONE);
        }
        styleButton = (Button) rootView.findViewById(R.id.btn_filter_change_style);
        changeStyleLayout = (RelativeLayout) rootView.findViewById(R.id.rlt_filter_change_style);
        SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.skb_filter_transparent);
        AppUtils.styleSeekBar(hostActivity, seekBar);
        // Only the end of a drag calls setBlendAlpha, giving one rerender per gesture instead of
        // one per progress step.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setBlendAlpha(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        if (fitMode) {
            styleButton.setText("Fit");
        } else {
            styleButton.setText("Scale");
        }
        return rootView;
    }

    /**
     * Listeners are told about tab changes only after setup, so the initial call from
     * onActivityCreated does not fire one. Moving to a higher flipper child slides in from the
     * right, and moving to a lower one slides in from the left. Tabs 4 through 12 all share child
     * 4 and have no title button, so the title stays.
     */
    void showTab(int tabIndex) {
        if (!initializing) {
            if (selectionListener != null)
                selectionListener.onPanelSelected(tabIndex);
        }
        // Every call brings the panel child forward, including the early returns where the flipper
        // already shows the target.
        viewSwitcher.setDisplayedChild(0);
        int currentIndex = controlFlipper.getDisplayedChild();
        if (tabIndex == 0) {
            updateTitle(0);
            if (currentIndex == 0) {
                return;
            }
            controlFlipper.setInAnimation(slideInLeft);
            controlFlipper.setOutAnimation(slideOutRight);
            controlFlipper.setDisplayedChild(0);
        }
        if (tabIndex == 1) {
            updateTitle(1);
            if (currentIndex == 1) {
                return;
            }
            if (currentIndex == 0) {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            } else {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            }
            controlFlipper.setDisplayedChild(1);
        }
        if (tabIndex == 2) {
            updateTitle(0);
            if (currentIndex == 2) {
                return;
            }
            if (currentIndex == 3 || currentIndex == 4) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            }
            controlFlipper.setDisplayedChild(2);
        }
        if (tabIndex == 3) {
            updateTitle(1);
            if (currentIndex == 3) {
                return;
            }
            if (currentIndex == 4) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            }
            controlFlipper.setDisplayedChild(3);
        }
        if ((tabIndex == 4) || (tabIndex == 6) || (tabIndex == 7) || (tabIndex == 5) || (tabIndex == 8) || (tabIndex == 9) || (tabIndex == 10) || (tabIndex == 11) || (tabIndex == 12)) {
            updateTitle(-1);
            if (currentIndex != 4) {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
                controlFlipper.setDisplayedChild(4);
            }
        }
    }

    /**
     * Paint alpha runs from 0, transparent, to 255, opaque, and the progress is passed straight
     * in; the change reaches the image through the rerun in refreshEffect.
     */
    public void setBlendAlpha(int opacity) {
        blendPaint.setAlpha(opacity);
        refreshEffect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setShowNavigation(boolean show) {
        showNavigation = show;
    }

    void notifyLimitReached() {
        if (closeCallback != null)
            closeCallback.onReady();
    }

    /**
     * Only acts while the panel child is showing: it restores the snapshot, returns to the menu
     * and reports true so the back press is consumed. On the menu it returns false and leaves back
     * handling to the caller.
     */
    public boolean backToMenu() {
        if (viewSwitcher.getDisplayedChild() != 0)
            return false;
        syncSavedParams();
        viewSwitcher.setDisplayedChild(1);
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stored under the same key that onActivityCreated reads, so the choices survive
        // recreation.
        bundle.putParcelable(getString(R.string.effect_parameter_bundle_name), effectParams);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Reads both selections from the adapters rather than trusting the selection listeners, so
     * effectParams holds both strips before the run starts.
     */
    void commitParams() {
        effectParams.textureIndex = textureAdapter.getSelectedIndex();
        effectParams.overlayIndex = overlayAdapter.getSelectedIndex();
        startProcessing();
    }

    /**
     * Mode 0 draws with OVERLAY, mode 2 with no transfer mode (ordinary source-over), and any
     * other value with SCREEN. The overlay is drawn from the top-left corner into baseLayer, which
     * must be mutable. With fit it is stretched per axis to exactly the base size. Otherwise both
     * axes take the larger ratio, so the overlay covers the base and anything past the right or
     * bottom edge is clipped.
     */
    @SuppressLint("NewApi")
    public void blendLayers(Bitmap overlayLayer, Bitmap baseLayer, int mode, boolean fit) {
        blendPaint.setFilterBitmap(true);
        PorterDuff.Mode blendMode = PorterDuff.Mode.SCREEN;
        if (mode == 0)
            blendMode = PorterDuff.Mode.OVERLAY;
        PorterDuffXfermode xfermode = new PorterDuffXfermode(blendMode);
        if (mode == 2)
            xfermode = null;
        blendPaint.setXfermode(xfermode);
        Matrix localMatrix = new Matrix();
        float sx = (float) baseLayer.getWidth() / (float) overlayLayer.getWidth();
        float sy = (float) baseLayer.getHeight() / (float) overlayLayer.getHeight();
        localMatrix.reset();
        Canvas canvas = new Canvas(baseLayer);
        if (fit) {
            localMatrix.postScale(sx, sy);
        } else {
            // Example: base 1000x500 and overlay 500x500 give sx 2 and sy 1; fit draws 1000x500,
            // while cover scales by 2 to 1000x1000 and loses the bottom half.
            float maxScale = Math.max(sx, sy);
            localMatrix.postScale(maxScale, maxScale);
        }
        canvas.drawBitmap(overlayLayer, localMatrix, blendPaint);
    }

    public boolean handleBack() {
        return backToMenu();
    }

    public void startProcessing() {
        // A new task is created each time because a BackgroundTask instance is executed once here
        // and then replaced.
        if ((processTask == null) || (processTask.getState() != BackgroundTask.TaskState.RUNNING)) {
            processTask = new ProcessTask();
            try {
                // Failures to start are swallowed and not retried, so that request produces no
                // render.
                processTask.execute();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Index 0 means no layer. The catalog's blendModes entry picks MULTIPLY or OVERLAY, with
     * OVERLAY falling back to MULTIPLY at API level 10 and below; any other entry uses SCREEN. The
     * layer is stretched per axis to fill activityBitmap and drawn with its own paint, so the
     * seek-bar alpha does not affect it.
     */
    @SuppressLint("NewApi")
    public void applyOverlay(Bitmap activityBitmap, int index, boolean fullSize) {
        if (index == 0) {
            return;
        }
        if (!(isAdded() || forceApply)) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PorterDuff.Mode blendMode = PorterDuff.Mode.SCREEN;
        if (EffectCatalog.blendModes[index] == EffectCatalog.blendMultiply) {
            blendMode = PorterDuff.Mode.MULTIPLY;
        } else if ((EffectCatalog.blendModes[index] == EffectCatalog.blendOverlay) && (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)) {
            blendMode = PorterDuff.Mode.OVERLAY;
        } else if ((EffectCatalog.blendModes[index] == EffectCatalog.blendOverlay) && (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)) {
            blendMode = PorterDuff.Mode.MULTIPLY;
        }
        PorterDuffXfermode xfermode = new PorterDuffXfermode(blendMode);
        paint.setXfermode(xfermode);
        Matrix matrix = new Matrix();
        Bitmap overlayBitmap;
        // fullSize decodes the textureThumbs entry at full resolution; otherwise the overlayResIds
        // entry is decoded, possibly downsampled.
        if (fullSize) {
            overlayBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), EffectCatalog.textureThumbs[index]);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // An inSampleSize of 2 halves each dimension, a quarter of the pixels, whenever
            // EffectCatalog reports a budget of at most 10240000.
            if (EffectCatalog.memoryBudget() > 10240000D) {
                options.inSampleSize = 1;
            } else {
                options.inSampleSize = 2;
            }
            overlayBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), EffectCatalog.overlayResIds[index], options);
        }
        float sx = (float) activityBitmap.getWidth() / (float) overlayBitmap.getWidth();
        float sy = (float) activityBitmap.getHeight() / (float) overlayBitmap.getHeight();
        matrix.reset();
        Canvas canvas = new Canvas(activityBitmap);
        matrix.postScale(sx, sy);
        canvas.drawBitmap(overlayBitmap, matrix, paint);
        // The decoded layer is recycled right after drawing, since only this call holds it.
        if ((overlayBitmap != null) && (activityBitmap != overlayBitmap))
            overlayBitmap.recycle();
    }

    /**
     * Panels 2 and 3 reuse the titles of buttons 0 and 1, as showTab does. tabButtons must already
     * be filled by updateTitle, and only negative indices and 0 to 3 map to a title.
     */
    public String getTabTitle(int index) {
        if (index < 0) return "Effect";
        if (index == 3) index = 1;
        else if (index == 2) index = 0;
        return tabButtons[index].getText().toString();
    }

    /**
     * The no_pattern_frame resource means no pattern and yields null, which applyToBitmap skips.
     * Otherwise it decodes at ARGB_8888, copies to that config if the decoder chose another, and
     * recycles each replaced intermediate.
     */
    Bitmap loadPatternBitmap(int resId) {
        if (resId == R.drawable.no_pattern_frame)
            return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (EffectCatalog.memoryBudget() > 10240000D)
            opts.inSampleSize = 1;
        else
            opts.inSampleSize = 2;
        Bitmap source = BitmapFactory.decodeResource(hostActivity.getResources(), resId, opts);
        if (source.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap converted = source.copy(Bitmap.Config.ARGB_8888, false);
            if (converted != source) {
                source.recycle();
            }
            source = converted;
        }
        int bmWidth = source.getWidth();
        int bmHeight = source.getHeight();
        // Rotates by 90 degrees when the pattern's orientation disagrees with the image's: a
        // 600x800 portrait image with an 800x600 pattern gets a 600x800 pattern. Square images or
        // patterns never rotate, because neither strict comparison holds.
        if ((imageHeight > imageWidth && bmHeight < bmWidth) || (imageHeight < imageWidth && bmHeight > bmWidth)) {
            Matrix rotation = new Matrix();
            rotation.postRotate(90);
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotation, true);
            if (rotated != source) {
                source.recycle();
            }
            source = rotated;
        }
        return source;
    }

    /**
     * Checks only isAdded, so forceApply does not help here. Index 0 and out-of-range indices
     * return null, meaning no pattern. Otherwise the catalog texture is normalised to ARGB_8888
     * and rotated to the image's orientation, as in loadPatternBitmap.
     */
    Bitmap loadTextureBitmap(int index) {
        if (!isAdded())
            return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (EffectCatalog.memoryBudget() > 10240000D)
            opts.inSampleSize = 1;
        else
            opts.inSampleSize = 2;
        if (index <= 0 || index >= EffectCatalog.textureResIds.length)
            return null;
        Bitmap textureBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), EffectCatalog.textureResIds[index], opts);
        if (textureBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap converted = textureBitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (converted != textureBitmap) {
                textureBitmap.recycle();
            }
            textureBitmap = converted;
        }
        int bmWidth = textureBitmap.getWidth();
        int bmHeight = textureBitmap.getHeight();
        if ((imageHeight > imageWidth && bmHeight < bmWidth) || (imageHeight < imageWidth && bmHeight > bmWidth)) {
            Matrix rotation = new Matrix();
            rotation.postRotate(90);
            Bitmap rotated = Bitmap.createBitmap(textureBitmap, 0, 0, textureBitmap.getWidth(), textureBitmap.getHeight(), rotation, true);
            if (rotated != textureBitmap) {
                textureBitmap.recycle();
            }
            textureBitmap = rotated;
        }
        return textureBitmap;
    }

    /**
     * Supplies the activity that resource decoding reads without the fragment being attached, and
     * starts from default params.
     */
    public void bindActivity(Activity activity) {
        hostActivity = activity;
        context = activity;
        effectParams = new EffectParams();
    }

    /**
     * A static flag shared by every instance; while it is set, both request listeners ignore the
     * adapters' limits.
     */
    public void setCompareMode(boolean isCompare) {
        EffectCatalog.compareMode = isCompare;
    }

    public void onMenuClick(int id) {
        // Every button except cancel snapshots first, so cancel restores the state from when the
        // panel was opened.
        if (id != R.id.button_lib_cancel) {
            savedParams.copyFrom(effectParams);
        }
        if (id == R.id.button_light) {
            changeStyleLayout.setVisibility(View.VISIBLE);
            showTab(2);
            // Only the first opening of the light panel preselects overlay 1 and renders it; later
            // openings keep the current choice.
            if (firstLight) {
                effectParams.overlayIndex = 1;
                refreshEffect();
            }
            firstLight = false;
        } else if (id == R.id.button_texture) {
            changeStyleLayout.setVisibility(View.GONE);
            showTab(3);
        } else if (id == R.id.button_filter_reset) {
            resetFilter();
        } else if (id == R.id.button_lib_cancel) {
            syncSavedParams();
            viewSwitcher.setDisplayedChild(1);
        } else if (id == R.id.button_lib_ok) {
            viewSwitcher.setDisplayedChild(1);
        } else if (id == R.id.btn_filter_change_style) {
            // Toggles between stretch and cover for blendLayers and rerenders with the new mode.
            if (fitMode) {
                fitMode = false;
                styleButton.setText("Scale");
            } else {
                fitMode = true;
                styleButton.setText("Fit");
            }
            refreshEffect();
        }
    }

    /**
     * Restores the snapshot when it differs, then shows the menu.
     */
    public void finishEditing() {
        syncSavedParams();
        viewSwitcher.setDisplayedChild(1);
    }

    /**
     * Makes the current params the new snapshot and shows the menu, so a later syncSavedParams
     * finds nothing to undo.
     */
    public void revertAndClose() {
        savedParams.copyFrom(effectParams);
        viewSwitcher.setDisplayedChild(1);
    }

    /**
     * Resets and rerenders, moving both strips to the reset selections.
     */
    void resetFilter() {
        effectParams.reset();
        refreshEffect();
    }

    /**
     * Resets and moves the selections without starting a render, unlike resetFilter.
     */
    void resetAndRefresh() {
        effectParams.reset();
        refreshAdapters();
        clearPreview();
    }

    /**
     * Preview clearing and adapter updates come before the run, so the strips already match
     * effectParams when rendering starts.
     */
    void refreshEffect() {
        clearPreview();
        refreshAdapters();
        startProcessing();
    }

    /**
     * Returns only 1 (SCREEN in blendLayers) or 2 (plain draw, for index 2), so blendLayers' mode
     * 0, OVERLAY, is never chosen through this method.
     */
    static int blendModeFor(int textureIndex) {
        if (textureIndex == 2)
            return 2;
        return 1;
    }

    public void setItemListener(EffectFragment.PanelItem item) {
        // not implemented
    }

    void clearPreview() {
        // empty hook
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bmp);
    }

    /**
     * Records a tap on the overlay strip without rendering; the request listener decides whether a
     * render follows.
     */
    class OverlayListener implements ThumbnailAdapter.ItemSelectionListener {
        @Override
        public void onItemSelected(int index) {
            effectParams.overlayIndex = index;
        }
    }

    /**
     * The limit check is inclusive: with a limit of 5, index 5 renders and index 6 calls
     * notifyLimitReached instead.
     */
    class OverlayRequestListener implements ThumbnailAdapter.ItemRequestListener {
        @Override
        public void onItemRequested(int index) {
            if ((EffectCatalog.compareMode) || (index <= overlayAdapter.limit)) {
                commitParams();
            } else {
                notifyLimitReached();
            }
        }
    }

    class TextureRequestListener implements ThumbnailAdapter.ItemRequestListener {
        @Override
        public void onItemRequested(int index) {
            if ((EffectCatalog.compareMode) || (index <= textureAdapter.limit)) {
                commitParams();
            } else {
                notifyLimitReached();
            }
        }
    }

    /**
     * Records the texture strip's choice into textureIndex, which applyOverlay later uses.
     */
    class IntensityListener implements ThumbnailAdapter.ItemSelectionListener {
        @Override
        public void onItemSelected(int index) {
            effectParams.textureIndex = index;
        }
    }

    class ProcessTask extends BackgroundTask<Void, Void, Void> {
        Matrix matrix = new Matrix();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        @Override
        protected void onPreExecute() {
            // The dialog is created once and reused across runs; errors while showing it are
            // ignored so rendering still proceeds.
            processing = true;
            try {
                if (progressDialog == null)
                    progressDialog = new ProgressDialog(context);
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Without an attached fragment or forceApply, the run ends early and the listener is
            // not called.
            if (!isAdded() && !forceApply) {
                processing = false;
                return null;
            }
            // Restoring workBitmap from sourceBitmap before each run keeps effects from piling
            // onto the previous result.
            if (workBitmap == null) {
                workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                Canvas workCanvas = new Canvas(workBitmap);
                workCanvas.drawBitmap(sourceBitmap, 0, 0, new Paint());
            }
            Canvas workCanvas = new Canvas(workBitmap);
            workCanvas.drawBitmap(sourceBitmap, 0, 0, new Paint());
            // Checked again after the copy, which may take a while, in case the fragment was
            // detached meanwhile.
            if (!isAdded() && !forceApply) {
                cancel(true);
                processing = false;
                return null;
            }
            applyToBitmap(workBitmap);
            return null;
        }

        /**
         * The listener receives the fragment's own workBitmap, which the next run overwrites in
         * place, and listener must be set whenever the fragment is added or forceApply is on.
         */
        @Override
        protected void onPostExecute(Void param) {
            processing = false;
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (isAdded() || forceApply) {
                listener.onBitmapReady(workBitmap);
            }
        }

        /**
         * Draws in a fixed order: the pattern first, through blendLayers with the seek-bar alpha,
         * then the catalog layer at textureIndex through applyOverlay on top.
         */
        void applyToBitmap(Bitmap bitmap) {
            Bitmap pattern = null;
            if (useFixedPattern)
                pattern = patternAssetPath != null ? BitmapLoader.loadFromAssets(hostActivity.getResources(), patternAssetPath, -1) : loadPatternBitmap(patternResId);
            else
                pattern = loadTextureBitmap(effectParams.overlayIndex);
            if ((pattern != null) && (!pattern.isRecycled())) {
                // Above API level 10 a present pattern is always blended; at or below it the draw
                // depends on the overlay strip's current selection.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    blendLayers(pattern, bitmap, blendModeFor(effectParams.overlayIndex), fitMode);
                } else if (blendModeFor(overlayAdapter.getSelectedIndex()) != 0)
                    blendLayers(pattern, bitmap, blendModeFor(effectParams.overlayIndex), fitMode);
            }
            applyOverlay(bitmap, effectParams.textureIndex, false);
            Canvas canvas = new Canvas(bitmap);
            Paint alpha = new Paint();
            canvas.drawBitmap(bitmap, 0, 0, alpha);
        }
    }
}
