/*
 * Shows a SeekBar for blur level with a label that mirrors its value, and forwards every progress
 * change to a BlurChangeListener. The bar and label start at 10, and the listener must be set with
 * setBlurListener before the bar can move.
 */
package com.fennolor.art.studio.cuteraser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cas.emoji.background.editor.R;

public class BlurLevelFragment extends Fragment {

    public interface BlurChangeListener{
        void onBlurChanged(int blurLevel);
    }
    public BlurLevelFragment() {
    }

    View rootView;
    SeekBar seekBar;
    TextView valueText;
    /**
     * Assigned through setBlurListener; onProgressChanged calls it without a null check.
     */
    BlurChangeListener blurListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceBundle) {
        rootView = inflater.inflate(R.layout.cut_blur_fragment, container, false);
        seekBar = (SeekBar)rootView.findViewById(R.id.seekbar_blur_cut);
        valueText = (TextView)rootView.findViewById(R.id.tvBlurCount);
        valueText.setText(String.valueOf(10));
        // The starting progress is set before the change listener is attached, so it triggers no
        // onBlurChanged call.
        seekBar.setProgress(10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // The label and the listener update on every progress change; fromUser is ignored,
                // so programmatic changes are forwarded as well.
                valueText.setText(String.valueOf(progress));

                blurListener.onBlurChanged(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return rootView;
    }
    public void setInitialValue(int seekBarInitialValue) {
    }

    public void setBlurListener(BlurChangeListener listener) {
        this.blurListener = listener;
    }

}
