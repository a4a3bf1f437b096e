/*
 * Runs an image erase-and-blur editing screen: it inflates the layout, wraps the supplied bitmap
 * in a MaskDrawView inside the preview area, and swaps an eraser-tool tab and a blur tab into the
 * content frame. onCreateView must run its steps in order: initViews builds the callbacks and tab
 * fragments, setupButtons wires the clicks, then scaleBitmaps resizes the bitmap to screen width
 * and creates maskView. Brush size and hardness are kept in the "setting" SharedPreferences; they
 * are read at startup and written whenever a slider changes or a preview is drawn. Slider
 * callbacks from the eraser tab drive maskView and show a short-lived brush preview image, and the
 * blur tab's callback sets maskView's blur. Save passes maskView's bitmap to the EditorListener.
 */
package com.fennolor.art.studio.cuteraser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

import cas.emoji.background.editor.R;

public class BlurEraserFragment extends Fragment {

    /**
     * Host callbacks: onClose gets true from requestClose and false from the back button, and
     * onSave receives the bitmap taken from maskView.
     */
    public interface EditorListener{
        void onClose(boolean hasContent);
        void onSave(Bitmap bitmap);
    }
    private CutEraserFragment eraserFragment;
    private BlurLevelFragment blurFragment;
    /**
     * When the blur tab is selected, both flags are set; each then swallows exactly one later size
     * or hardness callback and clears itself.
     */
    boolean skipStrokeCallback = false;
    boolean skipBlurCallback = false;
    private EditorListener editorListener;
    /**
     * Taken from the container in onCreateView, so readSetting and saveSetting only work once the
     * view is being created.
     */
    private Context context;
    TabLayout tabLayout;
    private TextView headerText;

    FrameLayout contentFrame;

    private FragmentActivity activity;
    private ImageButton backButton;

    private ImageButton saveButton;
    private RelativeLayout previewLayout;
    private ImageView previewImage;
    private LinearLayout toggleButton;
    private MaskDrawView maskView;
    /**
     * Set through setBitmap, then replaced by a copy scaled to screen width in scaleBitmaps;
     * maskView is built from the scaled copy.
     */
    private Bitmap originalBitmap;
    private Bitmap maskBitmap;
    private View rootView;
    BlurLevelFragment.BlurChangeListener blurListener;
    private CutEraserFragment.EraserPresenter eraserCallback;


    public BlurEraserFragment() {
    }

    /**
     * The mode string is stored under the "mode" key, and onCreate reads it back.
     */
    public static BlurEraserFragment newInstance(String mode) {
        BlurEraserFragment frag = new BlurEraserFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        frag.setArguments(args);
        return frag;
    }

    private void initViews() {

        headerText = rootView.findViewById(R.id.textView_header);
        contentFrame = rootView.findViewById(R.id.content);
        backButton = rootView.findViewById(R.id.btnBack);
        saveButton = rootView.findViewById(R.id.btnSave);

        previewLayout = (RelativeLayout) rootView.findViewById(R.id.linear);
        previewImage = (ImageView) rootView.findViewById(R.id.copedImage);
        tabLayout = rootView.findViewById(R.id.tablayout_cut);
        toggleButton = rootView.findViewById(R.id.btn_toggle);
        // Callbacks must exist before setupTabs, which hands eraserCallback and blurListener to
        // the child fragments; with the calls reversed, those fragments would receive null.
        createCallbacks();
        setupTabs(tabLayout);

        // View heights are zero until layout has run, so the fit is computed on the first global
        // layout. The listener removes itself so it runs only once, and by then scaleBitmaps has
        // created maskView.
        contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // From API 16 the listener is removed with removeOnGlobalLayoutListener; older
                // releases only have the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    contentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                int displayHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
                // Example: display 1920, content frame 400, tabs 120, header 150 leaves 1250 px
                // for the image.
                int availableHeight = displayHeight - contentFrame.getHeight() - tabLayout.getHeight() - headerText.getHeight();

                int imageHeight = originalBitmap.getHeight();
                // A taller image is scaled to the available height and centred horizontally.
                // Example: a 1080×1500 image with 1250 px available gives a scale of about 0.833,
                // a scaled width of 900, and translateX (1080−900)/2 = 90.
                if (imageHeight > availableHeight) {
                    float scale = (float) availableHeight / imageHeight;
                    maskView.setScale(scale);
                    float translateX = (displayWidth - originalBitmap.getWidth() * scale) / 2;
                    maskView.setTranslate(translateX);
                }
                else {
                    // An image that already fits is not scaled; only the vertical offset from
                    // computeFitScale is applied.
                    float fitOffset = BlurEraserFragment.this.computeFitScale();
                    BlurEraserFragment.this.maskView.setCavasMatrix(fitOffset);
                }
            }
        });
    }

    private void removeFromPreview(View view) {
        previewLayout.removeView(view);
    }

    /**
     * Type 0 writes "size" and any other type writes "hardness"; apply() saves asynchronously, and
     * reads in this process see the new value at once.
     */
    private void saveSetting(int type, int value) {
        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (type == 0) {
            editor.putInt("size", value);
        } else {
            editor.putInt("hardness", value);
        }
        editor.apply();
    }

    /**
     * Both tab fragments are created once here and reused on every tab switch. Position 0 shows
     * the eraser and any other position shows the blur tab. The eraser tab is shown first.
     */
    private void setupTabs(final TabLayout tabLayout) {


        this.eraserFragment = CutEraserFragment.newInstance(readSetting(0), readSetting(1));
        this.eraserFragment.setPresenter(this.eraserCallback);

        this.blurFragment = new BlurLevelFragment();
        this.blurFragment.setInitialValue(100);
        this.blurFragment.setBlurListener(this.blurListener);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    // Coming back to the eraser tab always puts maskView back into erase mode, not
                    // restore mode.
                    maskView.setRestore(false);
                    showFragment(eraserFragment);
                } else {
                    showFragment(blurFragment);
                    skipStrokeCallback = true;
                    skipBlurCallback = true;
                }
                // Any brush preview left over from the previous tab is taken off the screen.
                removeStaleImage();
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        this.showFragment(this.eraserFragment);


    }

    public void showFragment(Fragment fragment){
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The tabs are this fragment's children, so they go with it. Each call replaces whatever
        // occupies R.id.content.
        transaction.replace(R.id.content, fragment, "fragmentBlur");
        // commit() is asynchronous, so the new child fragment is not attached when this method
        // returns.
        transaction.commit();
    }

    private void updatePreview(int type, int value) {
        // The image view is detached before it is added again, because addView throws
        // IllegalStateException for a view that already has a parent.
        removeFromPreview(previewImage);
        Bitmap previewBitmap = null;
        if (type == 0) {
            previewBitmap = createSizePreview(value);
        } else  {
            previewBitmap = createEraserPreview(value);
        }

        previewImage.setImageBitmap(previewBitmap);
        addToPreview(previewImage);
    }
    private void addToPreview(View view) {
        previewLayout.addView(view);
    }
    /**
     * The stroke width comes from the saved size. With DST_IN and a paint alpha of 0, the
     * destination under the stroke is multiplied by zero and cleared, and a blur mask filter
     * feathers the edge of the cleared band.
     */
    private Paint createEraserPaint(int blurValue) {
        int strokeWidth = readSetting(0);

        Paint paint = new Paint();
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Values of 100 or more, and of 0 or less, draw a hard edge. Between them the blur radius
        // is 1.8·width·(100−v)/200; for example width 50 and v 80 give 1.8·50·20/200 = 9.
        if (blurValue >= 100 || blurValue <= 0) {
            paint.setMaskFilter(null);
        } else if (blurValue > 0) {
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter((1.8f * strokeWidth * (100 - blurValue)) / 200, BlurMaskFilter.Blur.NORMAL);
            paint.setMaskFilter(blurMaskFilter);
        } else {
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter((strokeWidth * 1.8f) / 2, BlurMaskFilter.Blur.NORMAL);
            paint.setMaskFilter(blurMaskFilter);
        }
        return paint;
    }

    private void removeStaleImage() {
        // Looks through the preview children and removes the image view if it is attached, so the
        // brush preview disappears.
        for (int i = 0; i < previewLayout.getChildCount(); i++) {
            View childView = previewLayout.getChildAt(i);
            if (childView == previewImage) {
                removeFromPreview(previewImage);
            }
        }
    }

    // Vertical offset that centres the image in the space left below the header and tabs.
    private float computeFitScale() {

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int tabHeight = tabLayout.getHeight();
        int viewHeight = contentFrame.getHeight();
        int header = rootView.findViewById(R.id.pip_header_cut).getHeight();
        int imageHeight = originalBitmap.getHeight();
        int availableHeight = screenHeight - tabHeight - viewHeight - header;

        // Example: screen 1920, tabs 120, content 400, header 150 leaves 1250; an 800 px image
        // gives (1250−800)/2 = 225.
        return (availableHeight - imageHeight) / 2;
    }

    /**
     * Must run after setupTabs because it links eraserFragment both ways: eraserFragment receives
     * undo-state updates, and it is handed maskView's undo click handler. The starting stroke
     * width and blur come from the saved settings.
     */
    private void initMaskView() {
        this.maskView = new MaskDrawView(this.getContext(), originalBitmap, true);
        maskView.setOnUndoStateListener(this.eraserFragment);
        maskView.setStrokeWidth(readSetting(0));
        maskView.setBlurRadius(readSetting(1));
        eraserFragment.setListener(maskView.getOnUndoClick());
        addToPreview(maskView);
    }

    /**
     * Must be called before the view is created, because onCreateView reads originalBitmap through
     * scaleBitmaps.
     */
    public void setBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
    }

    /**
     * Width becomes the screen width and height keeps the aspect ratio. Example: 2000×1500 on a
     * 1080 px screen gives ratio 1.333 and height 810. Filtering is off, so the scaling is
     * nearest-neighbour.
     */
    private void scaleBitmaps() {
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        double aspectRatio = (double) originalWidth / originalHeight;
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        originalBitmap = Bitmap.createScaledBitmap(originalBitmap, screenWidth, (int) (screenWidth / aspectRatio), false);

        if(maskBitmap != null)
        {
            int maskWidth = maskBitmap.getWidth();
            int maskHeight = maskBitmap.getHeight();
            double maskAspectRatio = (double) maskWidth / maskHeight;
            maskBitmap = Bitmap.createScaledBitmap(maskBitmap, screenWidth, (int) (screenWidth / maskAspectRatio), false);
        }

        initMaskView();
    }
    /**
     * Type 0 reads "size" and any other type reads "hardness"; both default to 50.
     */
    private int readSetting(int type) {
        SharedPreferences sharedPref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (type == 0) {
            return sharedPref.getInt("size", 50);
        }
        return sharedPref.getInt("hardness", 50);
    }

    void onSaveButtonClicked(View v) {

            Bitmap bitmapOut = maskView.getOriginalBitmap();
            editorListener.onSave(bitmapOut);
    }

    void onBackButtonClicked(View v) {
        if(editorListener != null)
        editorListener.onClose(false);
    }

    /**
     * Switches maskView between mode 1 and mode 2; any mode other than 1 goes to 1. A local
     * broadcast then reports isToggle true when the new mode is 2.
     */
    void onToggleButtonClicked(View v) {

        Intent intent = new Intent("toggle-broadcastintent");
        intent.setAction("toggle-broadcastintent");

        if(maskView.getMode() == 1)
        {
            maskView.setMode(2);
            intent.putExtra("isToggle", true);
        }
        else{
            maskView.setMode(1);
            intent.putExtra("isToggle", false);
        }

        // The broadcast goes out only if an activity was cached in onAttach or onCreate.
        if(activity != null) LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * The anonymous classes read maskView only when they fire, so building them before maskView
     * exists works as long as no callback comes before scaleBitmaps.
     */
    private void createCallbacks(){
        this.eraserCallback = new CutEraserFragment.EraserPresenter() {
            // Lifting a finger off the size slider or the hardness slider hides the brush preview.
            public void onSizeTouchEnd() {
                BlurEraserFragment.this.removeFromPreview(BlurEraserFragment.this.previewImage);
            }

            public void onHardnessTouchEnd() {
                BlurEraserFragment.this.removeFromPreview(BlurEraserFragment.this.previewImage);
            }

            public void attachView(EraserView view) {
            }

            public void onRedrawSelected() {
                BlurEraserFragment.this.maskView.setRestore(true);
            }

            public void onEraseSelected() {
                BlurEraserFragment.this.maskView.setRestore(false);
            }

            // Unless suppressed, a new size updates the stroke, saves it and shows the size
            // preview; when suppressed, the call only clears the flag.
            public void onSizeChanged(int strokeSize) {
                if (!BlurEraserFragment.this.skipStrokeCallback) {
                    BlurEraserFragment.this.maskView.setStrokeWidth(strokeSize);
                    BlurEraserFragment.this.saveSetting(0, strokeSize);
                    BlurEraserFragment.this.updatePreview(0, strokeSize);
                } else {
                    BlurEraserFragment.this.skipStrokeCallback = false;
                }
            }

            public void onHardnessChanged(int blurValue) {
                if (!BlurEraserFragment.this.skipBlurCallback) {
                    BlurEraserFragment.this.maskView.setBlurRadius(blurValue);
                    BlurEraserFragment.this.saveSetting(1, blurValue);
                    BlurEraserFragment.this.updatePreview(1, blurValue);
                } else {
                    BlurEraserFragment.this.skipBlurCallback = false;
                }
            }

            // The flag is inverted: enabling canvas touch turns zoom state off, and disabling it
            // turns zoom state on.
            public void setCanvasTouchEnabled(boolean enabled) {
                BlurEraserFragment.this.maskView.setStateZoom(!enabled);
            }
        };
        this.blurListener = new BlurLevelFragment.BlurChangeListener() {
            public void onBlurChanged(int blurValue) {
                // The blur tab's seek value goes straight to maskView's blur bitmap.
                BlurEraserFragment.this.maskView.setBlurBitmap(blurValue);
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is cached only once and kept for the broadcast in onToggleButtonClicked.
        if(activity == null)
        {
            activity = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // the mode argument is read but not used
            getArguments().getString("mode", "null");
        }
        if(activity == null)
        {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_blur_eraser_new, container, false);
        context = container.getContext();
        initViews();

        setupButtons();
        // Runs last because initMaskView needs eraserFragment from setupTabs and previewLayout
        // from initViews.
        scaleBitmaps();
        return rootView;
    }


    public void setEditorListener(EditorListener listener) {
        this.editorListener = listener;
    }

    public void requestClose(){
        // Signals close with hasContent true; it does nothing if no listener is set.
        if(editorListener != null)
            editorListener.onClose(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupButtons() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveButtonClicked(v);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonClicked(v);
            }
        });
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleButtonClicked(v);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        editorListener = null;
        rootView = null;
        maskView.release();
    }



    /**
     * Example: blurValue 60 gives blurSize 80 and blur 0.02. With size 50 the bitmap is 100 px,
     * radius 50−50·0.02 = 49, and hardness 60 is saved. A value of 0 or 1 draws as 54.
     */
    public Bitmap createEraserPreview(int blurValue) {
        int blurSize = blurValue / 2;
        if (blurSize < 1) blurSize = 4;
        blurSize = 50 + blurSize;
        float blur = (100 - blurSize) * 0.001f;
        int strokeSize = readSetting(0) * 2;
        int maxBlurWidth = 1;
        float startOffset = (float) (strokeSize / 2) / maxBlurWidth;
        float radius = strokeSize / 2 - startOffset * blur;
        float x = strokeSize / 2;
        float y = strokeSize / 2;
        // A solid circle is drawn first and copied into bitmapOut; the eraser stroke then traces
        // the circle's rim, clearing a soft band that shows the hardness.
        Bitmap bitmapAddBlur = Bitmap.createBitmap(strokeSize, strokeSize, Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(bitmapAddBlur);
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        myCanvas.drawCircle(x, y, radius, paint);
        Bitmap bitmapOut = Bitmap.createBitmap(bitmapAddBlur.getWidth(), bitmapAddBlur.getHeight(), bitmapAddBlur.getConfig());
        Canvas newCanvas = new Canvas(bitmapOut);
        Path path = new Path();
        path.addCircle(x, y, radius, Path.Direction.CW);
        newCanvas.drawBitmap(bitmapAddBlur, 0, 0, null);
        newCanvas.drawPath(path, createEraserPaint(blurSize));
        // The raw blurValue is saved as hardness, not the derived blurSize.
        saveSetting(1, blurValue);
        return bitmapOut;
    }

    public Bitmap createSizePreview(int strokeSize) {
        // Sizes under 5 are raised to 5, and the bitmap gets a 10 px margin. For example, 30 gives
        // a 40 px bitmap with a radius-15 circle at (20, 20).
        if (strokeSize < 5) {
            strokeSize = 5;
        }
        int bitmapSize = strokeSize + 10;
        Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f, strokeSize / 2.0f, paint);
        // The clamped size is what gets saved, so an input of 3 is stored as 5.
        saveSetting(0, strokeSize);
        return bitmap;
    }
}
