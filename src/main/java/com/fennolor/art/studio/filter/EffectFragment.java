/*
 * Shows the photo and hosts a FilterFragment child that renders the light and texture choices;
 * each render replaces the preview and is kept for Apply. setBitmap may run before or after the
 * view exists. Before, the bitmap and params wait for onCreateView; after, they go straight to the
 * preview and the child. Apply and Close report through the callback, which must be set before
 * either button is tapped.
 */
package com.fennolor.art.studio.filter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.effect.EffectParams;

/**
 * The adjust screen: a preview of the photo with the light and texture panel of a FilterFragment
 * under it. Apply hands back the rendered photo and its settings.
 */
public class EffectFragment extends Fragment {
    private Bitmap sourceBitmap;
    private EffectParams params = new EffectParams();
    private FilterFragment filterFragment;
    private ImageView preview;
    private Bitmap rendered;
    private EffectCallback effectCallback;

    public interface EffectCallback {
        void onClose();

        void onApply(Bitmap result, EffectParams params);
    }

    public interface PanelListener {
        void onPanelSelected(int tab);
    }

    public interface PanelItem {
    }

    public void setBitmap(Bitmap bitmap, EffectParams effectParams) {
        sourceBitmap = bitmap;
        // Keeps a copy so the panel's edits never change the caller's params.
        params = new EffectParams(effectParams);
        // Drops any render of the previous photo so Apply cannot return it.
        rendered = null;
        if (preview != null) {
            preview.setImageBitmap(bitmap);
            filterFragment.replacePreview(bitmap);
            filterFragment.applyEffectParams(params);
        }
    }

    public void setEffectCallback(EffectCallback callback) {
        effectCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effect, container, false);
        preview = view.findViewById(R.id.imv_effect_preview);
        preview.setImageBitmap(sourceBitmap);
        filterFragment = new FilterFragment();
        Bundle args = new Bundle();
        // The child reads its starting params from this argument key.
        args.putParcelable(getString(R.string.effect_parameter_bundle_name), params);
        filterFragment.setArguments(args);
        if (sourceBitmap != null) {
            filterFragment.setSourceBitmap(sourceBitmap);
        }
        filterFragment.setListener(new FilterFragment.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bmp) {
                rendered = bmp;
                preview.setImageBitmap(bmp);
            }
        });
        // commitNow attaches the child before this method returns, so later setBitmap calls reach
        // a child that already has its view.
        getChildFragmentManager().beginTransaction().replace(R.id.fml_effect_filter_container, filterFragment).commitNow();
        view.findViewById(R.id.btn_effect_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends out a mutable ARGB_8888 copy of the last render so the receiver owns it;
                // with no render yet, the unchanged source is returned.
                Bitmap result = rendered != null ? rendered.copy(Bitmap.Config.ARGB_8888, true) : sourceBitmap;
                // The params come from the panel's current state, not from the ones passed in
                // through setBitmap.
                effectCallback.onApply(result, new EffectParams(filterFragment.effectParams));
            }
        });
        view.findViewById(R.id.btn_effect_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectCallback.onClose();
            }
        });
        return view;
    }

    /** The panel's buttons reach the panel through the activity's click handler. */
    public void myClickHandler(View view) {
        filterFragment.onMenuClick(view.getId());
    }

    /** True when the panel went back to its menu; otherwise the host closes this screen. */
    public boolean handleBackPress() {
        return filterFragment != null && filterFragment.handleBack();
    }
}
