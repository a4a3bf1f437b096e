/*
 * Builds the crop screen in three lifecycle steps: onAttach keeps the host activity as the
 * context, onCreateView inflates the layout and schedules a short scroll of the footer strip, and
 * onStart creates a CropView sized to the screen around cropBitmap and wires every button. All
 * fourteen buttons share one click listener that forwards to myClickHandler, which tells mode
 * buttons apart from the OK, apply and cancel buttons by view id. The mode index is kept in two
 * places, cropView's mode and the highlighted entry of buttons, and each mode click updates both
 * together. The ready flag and the listener field are shared state read by the apply and cancel
 * paths.
 */
package com.fennolor.art.studio.h;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cas.emoji.background.editor.R;

/**
 * Crop screen where eleven mode buttons drive cropView and OK, apply and cancel report back
 * through listener. setBitmap and setListener must be called before onStart runs.
 */
public class CropFragment extends Fragment {

	/**
	 * context and activity refer to the same object, both taken from getActivity() in onAttach;
	 * context is what CropView is built with.
	 */
	Context context;
	Activity activity;
	CropView cropView;
	/**
	 * onStart resets this to null before building CropView, so the view always receives a null
	 * path and works from cropBitmap instead.
	 */
	String imagePath;
	Bitmap cropBitmap;
	/**
	 * Becomes true only in onStart, after cropView exists. Until then applyCrop and notifyCancel ignore
	 * clicks.
	 */
	boolean ready = false;
	/**
	 * Receives the result; cancel(), applyCrop and notifyCancel call it without a null check, so a
	 * missing listener throws on those paths.
	 */
	CropListener listener;

	/**
	 * onApply receives the four edges read from cropView at the moment of the click.
	 */
	public interface CropListener {
		void onCancel();
		void onApply(int left, int top, int right, int bottom);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
		this.activity = getActivity();
	}

	/**
	 * Index i holds the button for crop mode i. The array size, the lookups in onStart and the branches
	 * in myClickHandler must all agree.
	 */
	Button[] buttons;
	/**
	 * One shared instance serves the eleven mode buttons plus OK, apply and cancel; dispatch
	 * happens by view id in myClickHandler.
	 */
	View.OnClickListener clickListener = new CropButtonListener();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With the instance retained across configuration changes, fields such as cropBitmap and
		// listener keep their values when the activity is recreated.
		setRetainInstance(true);
		View view = inflater.inflate(R.layout.fragment_crop, container, false);
		final HorizontalScrollView sv = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
		final LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_fragment_crop_footer);

		// scroll past the first item, then back to the start
		sv.postDelayed(new Runnable() {
			@Override
			public void run() {
				sv.scrollTo(ll.getChildAt(0).getMeasuredWidth(), 0);
			}
		}, 500);
		sv.postDelayed(new Runnable() {
			@Override
			public void run() {
				sv.fullScroll(HorizontalScrollView.FOCUS_LEFT);
			}
		}, 1500);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		imagePath = null;
		ready = true;

		// The screen's full pixel width and height are passed as the view's bounds, together with
		// the bitmap from setBitmap and the constant 1.
		cropView = new CropView(context, imagePath,
				getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels, cropBitmap,1);
		// WRAP_CONTENT together with both centre rules places the crop view in the middle of its
		// container.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		RelativeLayout cropViewContainer = (RelativeLayout) getView().findViewById(R.id.crop_view_container);
		cropViewContainer.addView(cropView, params);
		// Ids button1 to button11 fill indices 0 to 10; a lookup that returns null would throw in
		// the loop below when the listener is set.
		buttons = new Button[11];
		buttons[0] = getView().findViewById(R.id.button1);
		buttons[1] = getView().findViewById(R.id.button2);
		buttons[2] = getView().findViewById(R.id.button3);
		buttons[3] = getView().findViewById(R.id.button4);
		buttons[4] = getView().findViewById(R.id.button5);
		buttons[5] = getView().findViewById(R.id.button6);
		buttons[6] = getView().findViewById(R.id.button7);
		buttons[7] = getView().findViewById(R.id.button8);
		buttons[8] = getView().findViewById(R.id.button9);
		buttons[9] = getView().findViewById(R.id.button10);
		buttons[10] = getView().findViewById(R.id.button11);
		for (Button b : buttons) {
			b.setOnClickListener(clickListener);
		}

		Button buttonOK = getView().findViewById(R.id.button_ok);
		buttonOK.setOnClickListener(clickListener);
		getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
		getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

		// The initial state matches on both sides: button 0 highlighted and cropView in mode 0.
		highlightButton(0);
		cropView.setMode(0);
	}


	/**
	 * Unlike notifyCancel, this path skips the ready check and calls the listener directly.
	 */
	public void cancel() {
		listener.onCancel();
	}

	public void setBitmap(Bitmap bitmap) {
		cropBitmap = bitmap;
	}

	public void setListener(CropListener listener) {
		this.listener = listener;
	}

	/**
	 * Resets all eleven buttons to the plain border and dark text, then restyles only the chosen
	 * one, so exactly one stays highlighted; an index outside 0 to 10 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	void highlightButton(int buttonIndex) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setBackgroundResource(R.drawable.crop_border);
			buttons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
		}
		buttons[buttonIndex].setBackgroundResource(R.drawable.crop_border_selected);
		buttons[buttonIndex].setTextColor(ContextCompat.getColor(getActivity(), R.color.white_fa));
	}

	class CropButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			myClickHandler(view);
		}
	}

	/**
	 * Each mode button sets the same index on cropView and in highlightButton, so button4 gives
	 * mode 3 and highlight 3; any id that matches no branch is ignored.
	 */
	public void myClickHandler(View view) {
		int id = view.getId();
		if (id == R.id.button1) {
			cropView.setMode(0);
			highlightButton(0);
		} else if (id == R.id.button2) {
			cropView.setMode(1);
			highlightButton(1);
		} else if (id == R.id.button3) {
			cropView.setMode(2);
			highlightButton(2);
		} else if (id == R.id.button4) {
			cropView.setMode(3);
			highlightButton(3);
		} else if (id == R.id.button5) {
			cropView.setMode(4);
			highlightButton(4);
		} else if (id == R.id.button6) {
			cropView.setMode(5);
			highlightButton(5);
		} else if (id == R.id.button7) {
			cropView.setMode(6);
			highlightButton(6);
		} else if (id == R.id.button8) {
			cropView.setMode(7);
			highlightButton(7);
		} else if (id == R.id.button9) {
			cropView.setMode(8);
			highlightButton(8);
		} else if (id == R.id.button10){
			cropView.setMode(9);
			highlightButton(9);
		} else if (id == R.id.button11) {
			cropView.setMode(10);
			highlightButton(10);
		} else if (id == R.id.button_ok || id == R.id.button_apply_action) {
			applyCrop();
		} else if (id == R.id.button_cancel_action) {
			notifyCancel();
		}
	}

	private void applyCrop() {
		if (ready) {
			// The edges are read at click time, so they reflect the latest selection made in
			// cropView.
			listener.onApply(cropView.getLeftPos(),
					cropView.getTopPos(),
					cropView.getRightPos(),
					cropView.getBottomPos());
		}
	}

	private void notifyCancel() {
		if (ready) {
			listener.onCancel();
		}
	}

}
