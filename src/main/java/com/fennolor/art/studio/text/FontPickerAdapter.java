/*
 * Adapter that preloads one Typeface per font name and shows each in a row inflated from
 * item_row_text_sticker. The row count comes from the loaded list rather than from the
 * ArrayAdapter's own items, which are never added.
 */
package com.fennolor.art.studio.text;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cas.emoji.background.editor.R;

import java.util.ArrayList;

public class FontPickerAdapter extends ArrayAdapter<ClipData.Item> {

  ArrayList<Typeface> fonts = new ArrayList<Typeface>();

  public FontPickerAdapter(Context context, int layout, String[] names) {
    super(context, layout);

    // preload typefaces
    for (String name : names) {
      // Names whose typeface loads as null are skipped, so the list can be shorter than names.
      Typeface tf = FontLoader.load(context, name);

      if (tf != null) {
        fonts.add(tf);
      }
    }
  }

  @Override
  public int getCount() {
    return fonts.size();
  }

  @Override
  public View getView(int position, View convertView,
  ViewGroup parent) {
    View row = convertView;

    if (row == null) {
      LayoutInflater inflater = (LayoutInflater) getContext()
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      row = inflater.inflate(R.layout.item_row_text_sticker, parent, false);
    }

    TextView textView = (TextView) row.findViewById(R.id.item_text);

    // Only the typeface changes per row; the row's text stays whatever the layout gives it.
    textView.setTypeface(fonts.get(position));

    return row;
  }
}
