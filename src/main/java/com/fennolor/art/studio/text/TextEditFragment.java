/*
 * Screen for writing or editing a text sticker. It copies incoming TextData, mirrors it in a
 * TextStickerEditText, and lets a toolbar switch between the soft keyboard and panels for fonts,
 * text color and background color, plus an alignment toggle and a confirm button. Each input
 * listener writes into the fragment's own textData and then refreshes editText from it, so
 * textData is the state the listeners share. onCreateView must run first, because it finds the
 * views and sets the textData that the listeners and onResume use. Confirming passes textData to
 * OnTextConfirmListener and hides the keyboard.
 */
package com.fennolor.art.studio.text;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.widget.TextStickerEditText;

public class TextEditFragment extends Fragment {

  /**
   * Live preview of the text; the listeners below keep its color, background, typeface and gravity
   * in step with textData.
   */
  TextStickerEditText editText;

  /**
   * The text data used for drawing
   */
  TextData textData;

  View.OnClickListener clickListener = new ToolbarClickListener();

  SeekBar.OnSeekBarChangeListener seekBarListener = new OpacityChangeListener();

  View bgColorContainer;

  View colorContainer;

  ImageView keyboardButton;

  ImageView fontButton;

  ImageView colorButton;

  ImageView bgColorButton;

  ImageView okButton;

  ImageView alignButton;

  GridView fontGrid;

  GridView colorGrid;

  GridView bgColorGrid;

  FontPickerAdapter fontAdapter;

  /**
   * Tab ids double as indices into toolbarButtons, so they must stay 0 to 3.
   */
  int TAB_KEYBOARD = 0;

  int TAB_FONT = 1;

  int TAB_COLOR = 2;

  int TAB_BG_COLOR = 3;

  Activity activity;

  /**
   * Current alignment code used by applyAlignment: 1 is center, 2 is right, and any other value is
   * left.
   */
  int alignment = 0;

  /**
   * Holds only the four tab buttons, so the align and ok buttons are never highlighted.
   */
  View toolbarButtons[] = new View[4];

  OnTextConfirmListener listener;

  @Override
  public void onActivityCreated(Bundle bundle) {
    super.onActivityCreated(bundle);

    // When the fragment is already visible at this point, the keyboard is toggled and then
    // explicitly requested for editText.
    if (isVisible()) {
      ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).
      toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_IMPLICIT_ONLY);
      InputMethodManager imm = (InputMethodManager) getActivity()
      .getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent,
  Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_canvas_texview, parent, false);
    // Stored so the listeners can reach system services after creation.
    activity = getActivity();
    SeekBar textOpacitySeek = (SeekBar) view.findViewById(R.id.seekbar_text_color_opacity);
    // Both opacity bars share one listener, which tells them apart by view id.
    textOpacitySeek.setOnSeekBarChangeListener(seekBarListener);
    SeekBar bgOpacitySeek = (SeekBar) view.findViewById(R.id.seekbar_text_background_color_opacity);
    bgOpacitySeek.setOnSeekBarChangeListener(seekBarListener);

    keyboardButton = (ImageView) view.findViewById(R.id.text_lib_keyboard);
    fontButton = (ImageView) view.findViewById(R.id.text_lib_font);
    colorButton = (ImageView) view.findViewById(R.id.text_lib_color);
    bgColorButton = (ImageView) view.findViewById(R.id.text_lib_bg_color);
    alignButton = (ImageView) view.findViewById(R.id.text_lib_align);
    okButton = (ImageView) view.findViewById(R.id.text_lib_ok);

    toolbarButtons[TAB_KEYBOARD] = keyboardButton;
    toolbarButtons[TAB_FONT] = fontButton;
    toolbarButtons[TAB_COLOR] = colorButton;
    toolbarButtons[TAB_BG_COLOR] = bgColorButton;

    keyboardButton.setOnClickListener(clickListener);
    fontButton.setOnClickListener(clickListener);
    colorButton.setOnClickListener(clickListener);
    bgColorButton.setOnClickListener(clickListener);
    alignButton.setOnClickListener(clickListener);
    okButton.setOnClickListener(clickListener);

    editText = (TextStickerEditText) view.findViewById(R.id.text_lib_edittext);
    // Adds flags to whatever input type the layout set, turning off suggestions.
    editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        | InputType.TYPE_TEXT_VARIATION_FILTER);
    TextData data = null;
    Rect bounds = null;
    Bundle args = getArguments();

    // A "text_data" argument means an existing sticker is being edited; otherwise a new one is
    // built.
    if (args != null) {
      data = (TextData) args.getSerializable("text_data");

      if (data == null) {
        bounds = new Rect();
        // New text starts at the myFontSize dimension.
        data = new TextData(activity.getResources().getDimension(R.dimen.myFontSize));
        float widthScreen = getResources().getDisplayMetrics().widthPixels;
        float heightScreen = getResources().getDisplayMetrics().heightPixels;
        String textToMeasure = "Preview Text";
        data.paint.getTextBounds(textToMeasure, 0, textToMeasure.length(), bounds);
        // Centers the measured width of "Preview Text". On a 1080-pixel-wide screen with bounds
        // 401 wide, integer division gives 200, so x = 540 - 200 = 340. y sits at a third of the
        // screen height.
        data.x = widthScreen / 2.0F - bounds.width() / 2;
        data.y = heightScreen / 3.0F;
        editText.setText("");
        // The fragment works on its own TextData, filled by copyFrom, rather than on the argument
        // object.
        textData = new TextData();
        textData.copyFrom(data);
      }
      else {
        textData = new TextData();
        textData.copyFrom(data);

        // The placeholder is not written into the field, so editing starts from an empty box; the
        // match is case-sensitive here.
        if (!textData.text.equals("Preview Text")) {
          editText.setText(textData.text, TextView.BufferType.EDITABLE);
        }

        // Needs textData already set, since applyAlignment writes the paint's alignment into it.
        applyAlignment(AlignUtils.alignmentOf(textData.paint));
        editText.setTextColor(textData.paint.getColor());

        if (textData.getFontName() != null) {
          // The font name is re-applied to the copy, and the typeface is loaded separately for the
          // preview. A null load keeps editText's current typeface.
          textData.setFont(textData.getFontName(), activity);
          Typeface tf = FontLoader.load(activity, textData.getFontName());

          if (tf != null) {
            editText.setTypeface(tf);
          }
        }

        // Restores both opacity bars from the stored alphas so they match the sticker.
        bgOpacitySeek.setProgress(textData.getBackgroundAlpha());
        textOpacitySeek.setProgress(textData.paint.getAlpha());
        editText.setBackgroundColor(textData.getBackgroundColor());
      }
    }

    colorContainer = view.findViewById(R.id.gridViewColorContainer);
    bgColorContainer = view.findViewById(R.id.gridViewBackgroundColorContainer);
    fontGrid = (GridView) view.findViewById(R.id.gridview_font);
    // The font grid lists FontList.names, and FontItemClickListener later indexes the same array
    // by position.
    fontAdapter = new FontPickerAdapter(activity, R.layout.item_row_text_sticker, FontList.names);
    fontGrid.setAdapter(fontAdapter);
    fontGrid.setOnItemClickListener(new FontItemClickListener());
    RelativeLayout container = (RelativeLayout) view.findViewById(R.id.text_lib_container);
    RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.text_lib_main_layout);
    // Detects the soft keyboard by comparing the layout height with the visible window frame. A
    // gap above 150 pixels is taken as the keyboard height and given to the container, so the
    // panels take the keyboard's place: a 1800-high layout with 1000 visible gives 800. The
    // inequality check avoids a fresh requestLayout on every layout pass.
    mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
    new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        int heightDiff = mainLayout.getHeight();
        Rect rect = new Rect();
        mainLayout.getWindowVisibleDisplayFrame(rect);
        heightDiff = heightDiff - (rect.bottom - rect.top);

        if (heightDiff > 150) {
          if (container.getLayoutParams().height != heightDiff) {
            container.getLayoutParams().height = heightDiff;
            container.requestLayout();
          }
        }
      }
    });
    // The watcher is added only after the setText calls above, so restoring or clearing the text
    // does not rewrite textData.text.
    editText.requestFocus();
    editText.addTextChangedListener(new TextChangeWatcher());
    editText.setFocusableInTouchMode(true);
    // Touching the edit text switches back to the keyboard tab
    editText.setOnTouchListener(new EditTouchListener());

    InputMethodManager imm = (InputMethodManager) activity
    .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(editText, 0);
    bgColorGrid = (GridView) view.findViewById(R.id.gridViewBackgroundColor);
    // The background grid's first cell carries TextData.defaultColor and the text grid's first
    // cell carries white; both are drawn as the "none" image.
    bgColorGrid.setAdapter(new ColorGridAdapter(activity, TextData.defaultColor));
    bgColorGrid.setOnItemClickListener(new BgColorItemClickListener());
    colorGrid = (GridView) view.findViewById(R.id.gridViewColor);
    colorGrid.setAdapter(new ColorGridAdapter(activity, Color.WHITE));
    colorGrid.setOnItemClickListener(new ColorItemClickListener());

    return view;
  }

  @Override
  public void onDestroy() {
    //release to clean memory
    if (fontAdapter != null) {
      if (fontAdapter.fonts != null) {
        int len = fontAdapter.fonts.size();

        for (int i = 0; i < len; i++) {
          fontAdapter.fonts.set(i, null);
        }
      }

      fontAdapter.fonts = null;
    }

    super.onDestroy();
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Focus returns to editText each time the fragment resumes, which needs onCreateView to have
    // set editText.
    editText.requestFocus();
  }

  /**
   * The first branch picks center or left, and the second overrides with right for code 2. So 2
   * gives right, 1 gives center, and 0 or any other value gives left. The code is stored in
   * alignment so the toolbar cycle continues from it.
   */
  void applyAlignment(int align) {
    alignment = align;
    int gravity;
    Paint.Align paintAlign;
    int icon;

    if (align == 1) {
      paintAlign = Paint.Align.CENTER;
      gravity = Gravity.CENTER;
      icon = R.drawable.ic_text_lib_align_center;
    }
    else {
      paintAlign = Paint.Align.LEFT;
      gravity = Gravity.LEFT;
      icon = R.drawable.ic_text_lib_align_left;
    }

    if (align == 2) {
      paintAlign = Paint.Align.RIGHT;
      gravity = Gravity.RIGHT;
      icon = R.drawable.ic_text_lib_align_right;
    }

    editText.setGravity(gravity);
    textData.paint.setTextAlign(paintAlign);
    alignButton.setImageResource(icon);
  }

  public void setOnTextConfirmListener(OnTextConfirmListener l) {
    listener = l;
  }

  /**
   * Resets all four tab buttons to the selector, then paints the chosen one with the pressed
   * color; selectedIndex must be 0 to 3.
   */
  void highlightToolbarButton(int selectedIndex) {
    if (toolbarButtons != null) {
      for (View v : toolbarButtons) {
        v.setBackgroundResource(R.drawable.text_lib_toolbar_button_selector);
      }

      toolbarButtons[selectedIndex].setBackgroundResource(R.color.text_toolbar_button_bg_pressed);
    }
  }

  /**
   * The keyboard tab hides all three panels, and each other tab shows only its own panel. Values
   * outside 0 to 3 change nothing.
   */
  void showTab(int tab) {
    if (tab == TAB_KEYBOARD) {
      fontGrid.setVisibility(View.GONE);
      colorContainer.setVisibility(View.GONE);
      bgColorContainer.setVisibility(View.GONE);
      highlightToolbarButton(TAB_KEYBOARD);
    }
    else if (tab == TAB_FONT) {
      fontGrid.setVisibility(View.VISIBLE);
      colorContainer.setVisibility(View.GONE);
      bgColorContainer.setVisibility(View.GONE);
      highlightToolbarButton(TAB_FONT);
    }
    else if (tab == TAB_COLOR) {
      fontGrid.setVisibility(View.GONE);
      colorContainer.setVisibility(View.VISIBLE);
      bgColorContainer.setVisibility(View.GONE);
      highlightToolbarButton(TAB_COLOR);
    }
    else if (tab == TAB_BG_COLOR) {
      fontGrid.setVisibility(View.GONE);
      colorContainer.setVisibility(View.GONE);
      bgColorContainer.setVisibility(View.VISIBLE);
      highlightToolbarButton(TAB_BG_COLOR);
    }
  }

  class ColorItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The grid's stored color is passed through textData.getColor, and the result is shown on
      // the preview.
      int color = textData.getColor((Integer) colorGrid.getItemAtPosition(position));
      editText.setTextColor(color);
    }
  }

  class BgColorItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The value is read back from textData rather than taken raw from the grid, so the preview
      // shows whatever textData holds after the change.
      textData.setBackgroundColor((Integer) bgColorGrid.getItemAtPosition(position));
      editText.setBackgroundColor(textData.getBackgroundColor());
    }
  }

  class EditTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Returning false lets EditText still handle the touch, placing the cursor and taking focus
      // as usual.
      if (MotionEvent.ACTION_UP == event.getAction()) {
        showTab(TAB_KEYBOARD);
      }

      return false;
    }
  }

  class ToolbarClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      int id = view.getId();

      // The three panel tabs hide the keyboard first so it does not cover the panel. The keyboard
      // tab hides the panels and forces the keyboard on.
      if (id == R.id.text_lib_font) {
        InputMethodManager inputManager = (InputMethodManager) activity.
        getSystemService(Service.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        showTab(TAB_FONT);
      }
      else if (id == R.id.text_lib_keyboard) {
        showTab(TAB_KEYBOARD);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
      }
      else if (id == R.id.text_lib_color) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Service.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        showTab(TAB_COLOR);
      }
      else if (id == R.id.text_lib_bg_color) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Service.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        showTab(TAB_BG_COLOR);
      }
      else if (id == R.id.text_lib_align) {
        // Cycles 0, 1, 2 and back to 0: from right (2), the next tap gives 3 % 3 = 0, which is
        // left.
        alignment++;
        alignment = alignment % 3;
        applyAlignment(alignment);
      }
      else if (id == R.id.text_lib_ok) {
        // textData.text is kept by TextChangeWatcher, which stores "Preview Text" for an empty
        // field. This check therefore rejects an empty field and any case variant of the
        // placeholder, such as "preview text", and shows a toast instead.
        String s = textData.text;

        if ((s.compareToIgnoreCase("Preview Text") == 0) || s.length() == 0) {
          if (activity == null) {
            activity = getActivity();
          }

          Toast toast = Toast.makeText(activity, getString(R.string.canvas_text_enter_text), Toast.LENGTH_LONG);
          // Centers the toast and halves its default offsets.
          toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
          toast.show();
        }
        else {
          if (s.length() == 0) {
            textData.text = "Preview Text";
          }
          else {
            textData.text = s;
          }

          if (listener != null) {
            // The listener receives the fragment's textData object itself.
            listener.onTextConfirmed(textData);
          }

          // The keyboard is hidden only after a successful confirm.
          InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Service.INPUT_METHOD_SERVICE);
          inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
      }
    }
  }

  class TextChangeWatcher implements TextWatcher {

    @Override
    public void afterTextChanged(Editable editable) { }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // An empty field is stored as the placeholder "Preview Text", which the ok button and
      // onCreateView treat as no text.
      String str = s.toString();
      if ((str.compareToIgnoreCase("") != 0)) {
        str = s.toString();
      }
      else {
        str = "Preview Text";
      }
      textData.text = str;
    }

  }

  class OpacityChangeListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      int id = seekBar.getId();
      if (id == R.id.seekbar_text_color_opacity) {
        // Only values from 0 to 255 are used as alpha; any other value is ignored.
        if (progress >= 0 && progress <= 255) {
          // Alpha is set on the paint and the full color is then read back, so the preview gets
          // color and alpha together.
          textData.paint.setAlpha(progress);
          editText.setTextColor(textData.paint.getColor());
        }
      }
      else if (id == R.id.seekbar_text_background_color_opacity) {
        if (progress >= 0 && progress <= 255) {
          textData.setBackgroundAlpha(progress);
          editText.setBackgroundColor(textData.getBackgroundColor());
        }
      }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

  }

  class FontItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Loads by the clicked position in FontList.names, the same array the adapter was built
      // from. setFont records the name even when the typeface load returns null.
      Typeface tf = FontLoader.load(activity, FontList.names[position]);

      if (tf != null) {
        editText.setTypeface(tf);
      }

      textData.setFont(FontList.names[position], activity);
    }
  }

  /**
   * Called from the ok button with the edited textData, once it holds real text.
   */
  public interface OnTextConfirmListener {
    void onTextConfirmed(TextData textData);
  }
}
