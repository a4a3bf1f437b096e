/*
 * Hosts the cut-eraser tool panel: brush size and hardness sliders, eraser, redraw and zoom tool
 * buttons, and undo/redo buttons, forwarding slider values and tool choices to an EraserPresenter
 * and undo/redo taps to an UndoRedoListener. The presenter talks back through the EraserView
 * methods to enable or disable undo and redo. A local broadcast with action
 * "toggle-broadcastintent" rebinds the eraser and redraw clicks through applyToggleMode.
 * setPresenter must run before onCreateView, because onCreateView calls selectEraser, whose
 * clearSelection calls the presenter without a null check.
 */
package com.fennolor.art.studio.cuteraser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cas.emoji.background.editor.R;

public class CutEraserFragment extends Fragment implements EraserView {

    /**
     * Initial slider positions read from the arguments in onCreate; they stay 0 when the fragment
     * was built without arguments.
     */
    int size;
    int hardness;

    SeekBar hardnessSeekBar;
    SeekBar sizeSeekBar;
    TextView hardnessCountText;
    TextView sizeCountText;
    EraserPresenter presenter;
    ImageView undoButton;
    ImageView redoButton;
    LinearLayout eraserLayout;
    LinearLayout redrawLayout;
    LinearLayout zoomLayout;
    ImageButton eraserButton;
    ImageButton redrawButton;
    ImageButton zoomButton;
    TextView eraserText;
    TextView redrawText;
    View rootView;
    /**
     * May be null, in which case undo and redo taps do nothing.
     */
    UndoRedoListener listener;
    private ToggleReceiver toggleReceiver;
    /**
     * Captured in onCreate so the receiver is registered and unregistered on the same
     * LocalBroadcastManager instance.
     */
    private FragmentActivity activity;
    /**
     * Called at the end of onCreateView, after the initial setProgress calls, so the starting size
     * and hardness update only the labels and are not sent to the presenter; later changes, from
     * the user or from code, reach the presenter.
     */
    private void setupSeekBarListeners() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeCountText.setText(String.valueOf(progress));
                presenter.onSizeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports the end of a drag apart from the per-step onSizeChanged calls, so the
                // presenter can tell intermediate values from the final one.
                presenter.onSizeTouchEnd();
            }
        });

        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardnessCountText.setText(String.valueOf(progress));
                presenter.onHardnessChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.onHardnessTouchEnd();
            }
        });
    }


    /**
     * Stores the values in the arguments Bundle rather than in fields, so they survive the
     * framework recreating the fragment and are read back in onCreate.
     */
    public static CutEraserFragment newInstance(int size, int hardness) {
        CutEraserFragment cutEraserFragment=new CutEraserFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("size", size);
        bundle.putInt("hardness", hardness);
        cutEraserFragment.setArguments(bundle);
        return cutEraserFragment;
    }
    private void registerToggleReceiver() {

        // A new receiver is made on each view creation and paired with the unregister in
        // onDestroyView, so toggle broadcasts are only handled while the buttons exist.
        toggleReceiver = new CutEraserFragment.ToggleReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("toggle-broadcastintent");
        LocalBroadcastManager
                .getInstance(activity)
                .registerReceiver(toggleReceiver, intentFilter);

    }
    /**
     * Guarded because the presenter can call this before onCreateView has found the button or
     * after the view is gone.
     */
    @Override
    public void setRedoEnabled(boolean enabled) {
        if (redoButton != null)
            redoButton. setEnabled(enabled);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            size = getArguments().getInt("size");
            hardness = getArguments().getInt("hardness");
        }
        this.activity = getActivity();
    }
     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cut_eraser_fragment, container, false);
        hardnessCountText = rootView.findViewById(R.id.tvHardnessCount);
        sizeCountText = rootView.findViewById(R.id.tvSizeCount);
        sizeSeekBar = rootView.findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar = rootView.findViewById(R.id.seekbar_hardness_cut);
        // Example: newInstance(30, 50) shows both sliders and labels at 30 and 50 when the panel
        // opens.
        sizeSeekBar.setProgress(size);
        hardnessSeekBar.setProgress(hardness);
        sizeCountText.setText(String.valueOf(size));
        hardnessCountText.setText(String.valueOf(hardness));
        undoButton = rootView.findViewById(R.id.btn_eraser_undo_cut);
        redoButton = rootView.findViewById(R.id.btn_eraser_redo_cut);
        eraserLayout = rootView.findViewById(R.id.layout_eraser);
        redrawLayout = rootView.findViewById(R.id.layout_redraw);
        zoomLayout = rootView.findViewById(R.id.layout_zoom);
        zoomButton = rootView.findViewById(R.id.btn_zoom_cut);
        eraserButton = rootView.findViewById(R.id.btn_eraser_cut);
        redrawButton = rootView.findViewById(R.id.btn_redraw_cut);
        eraserText = rootView.findViewById(R.id.tvEraser);
        redrawText = rootView.findViewById(R.id.tvRedraw);
        // Highlights the eraser as the starting tool and enables canvas touch through the
        // presenter.
        selectEraser();
        // Both start disabled until the presenter reports history through setUndoEnabled or
        // setRedoEnabled.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        undoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUndo();
                }
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRedo();
                }
            }
        });

        // Attaches again each time the view is created, so presenter calls such as setUndoEnabled
        // reach the newly found buttons.
        if (presenter != null) presenter.attachView(this);
        eraserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onEraseSelected();
                selectEraser();
            }
        });
        redrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onRedrawSelected();
                selectRedraw();
            }
        });
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onEraseSelected();
                selectEraser();
            }
        });
        redrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onRedrawSelected();
                selectRedraw();
            }
        });
        // Zoom has no presenter tool call; selectZoom only turns canvas touch off and disables
        // undo and redo.
        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectZoom();
            }
        });
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectZoom();
            }
        });

        setupSeekBarListeners();
        registerToggleReceiver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Must use the same activity and receiver that registerToggleReceiver used, or the
        // receiver would stay registered after the view is gone.
        LocalBroadcastManager
                .getInstance(activity).unregisterReceiver(toggleReceiver);
        super.onDestroyView();
    }

    // In toggle mode the eraser and redraw controls swap their presenter actions.
    public void applyToggleMode(boolean isToggleMode) {

        // Example: with toggle mode on, tapping redraw calls onEraseSelected yet highlights
        // redraw, and tapping eraser calls onRedrawSelected yet highlights the eraser; the else
        // branch restores the bindings set in onCreateView.
        if (isToggleMode) {
            redrawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.onEraseSelected();
                    selectRedraw();
                }
            });
            redrawLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.onEraseSelected();
                    selectRedraw();
                }
            });
            eraserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.onRedrawSelected();
                    selectEraser();
                }
            });
            eraserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.onRedrawSelected();
                    selectEraser();
                }
            });

        } else {
            eraserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.onEraseSelected();
                    selectEraser();
                }
            });
            redrawLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.onRedrawSelected();
                    selectRedraw();
                }
            });
            eraserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.onEraseSelected();
                    selectEraser();
                }
            });
            redrawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.onRedrawSelected();
                    selectRedraw();
                }
            });
        }
        // Re-apply the current tool with the new actions.
        if (eraserButton.isSelected()) {
            // performClick runs the listener just installed, so the presenter receives the action
            // the highlighted tool now maps to; if eraser is highlighted and toggle mode turns on,
            // it gets onRedrawSelected while the eraser stays highlighted. When zoom is selected
            // neither branch runs and nothing is re-sent.
            eraserButton.performClick();
        } else if (redrawButton.isSelected()) {
            redrawButton. performClick();
        }
    }
    /**
     * Only changes the highlight and canvas touch; the presenter's tool method is called by the
     * click listeners, not here.
     */
    public void selectEraser() {
        clearSelection();
        eraserButton.setSelected(true);
    }

    public void selectRedraw() {
        clearSelection();
        redrawButton.setSelected(true);
    }

    /**
     * Turns canvas touch back on every time, so selectZoom must call this before disabling touch,
     * not after.
     */
    public void clearSelection() {
        redrawButton.setSelected(false);
        eraserButton.setSelected(false);
        zoomButton.setSelected(false);
        presenter.setCanvasTouchEnabled(true);
    }

    /**
     * Attaches the view at once, before the buttons may exist, which is why the undo and redo
     * setters check for null.
     */
    public void setPresenter(CutEraserFragment.EraserPresenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    public void setListener(UndoRedoListener listener) {
        this.listener = listener;
    }

    /**
     * Undo and redo are disabled here and are not turned back on by selecting another tool in this
     * class; that depends on the presenter calling the EraserView setters.
     */
    public void selectZoom() {
        clearSelection();
        zoomButton.setSelected(true);
        presenter.setCanvasTouchEnabled(false);
        setUndoEnabled(false);
        setRedoEnabled(false);
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        if (undoButton != null)
            undoButton.setEnabled(enabled);
    }


    /**
     * Receives slider progress values, the end of each slider drag, the chosen tool and whether
     * the canvas should accept touch; attachView hands it this fragment as the EraserView.
     */
    public interface EraserPresenter {
        void attachView(EraserView view);
        void onSizeChanged(int progress);
        void onSizeTouchEnd();
        void onHardnessChanged(int progress);
        void onHardnessTouchEnd();
        void onEraseSelected();
        void onRedrawSelected();
        void setCanvasTouchEnabled(boolean enabled);
    }

    /**
     * An inner class so it can call applyToggleMode on the enclosing fragment; a missing or empty
     * action is ignored, and a missing "isToggle" extra means normal mode.
     */
    class ToggleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (TextUtils.isEmpty(intent.getAction()))
                    return;
                if (intent.getAction().equals("toggle-broadcastintent")) {
                    boolean isToggle = intent.getBooleanExtra("isToggle", false);
                    applyToggleMode(isToggle);
                }
            }
        }
    }
}
