/*
 * Supplies a GridView with square color swatches: a first "none" cell, then six 16-step ramps (red
 * to yellow, green, cyan, blue, purple and back toward red) and a 24-step white-to-black ramp, 121
 * entries in all. getItem hands back the packed color int for a position. getView draws the first
 * cell as an image on a transparent background and every other cell as a plain background color.
 */
package com.fennolor.art.studio.text;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cas.emoji.background.editor.R;

import java.util.ArrayList;
import java.util.List;

public class ColorGridAdapter extends BaseAdapter {

  /**
   * Read from the colorGridColumnWidth dimension and used as both width and height of every cell,
   * so swatches are square.
   */
  int columnWidth;
  private Context context;
  /**
   * Index 0 holds the color passed to the constructor, and grid positions map one-to-one to
   * indices here.
   */
  private List<Integer> colors = new ArrayList<Integer>();

  public ColorGridAdapter(Context context, int nonePreviewColor) {
    this.context = context;
    colors.add(nonePreviewColor);

    columnWidth = (int) context.getResources().getDimension(
        R.dimen.colorGridColumnWidth);

    // Red - yellow
    for (int i = 0; i <= 255; i += 16) {
      // Each ramp adds 16 colors: the rising loops run 0, 16, ..., 240 and the falling loops run
      // 255, 239, ..., 15.
      colors.add(Color.rgb(255, i, 0));
    }

    // yellow - green
    for (int i = 255; i >= 0; i -= 16) {
      colors.add(Color.rgb(i, 255, 0));
    }

    // green - cyan
    for (int i = 0; i <= 255; i += 16) {
      colors.add(Color.rgb(0, 255, i));
    }

    // cyan - blue
    for (int i = 255; i >= 0; i -= 16) {
      colors.add(Color.rgb(0, i, 255));
    }

    // blue - purple
    for (int i = 0; i <= 255; i += 16) {
      colors.add(Color.rgb(i, 0, 255));
    }

    // purple - red
    for (int i = 255; i >= 0; i -= 16) {
      colors.add(Color.rgb(255, 0, i));
    }

    // white - black
    for (int i = 255; i >= 0; i -= 11) {
      // Steps of 11 give 255, 244, ..., 2, which is 24 grays, so pure black is not reached.
      colors.add(Color.rgb(i, i, i));
    }
  }

  @Override
  public Integer getItem(int position) {
    return colors.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every item reports id 0, so click handlers must rely on the position.
    return 0;
  }

  @Override
  public int getCount() {
    return colors.size();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ImageView imageView;

    if (convertView == null) {
      // A recycled view is reused as it is, and only new views get the square layout params.
      imageView = new ImageView(context);
      imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth,
      columnWidth));
    } else {
      imageView = (ImageView) convertView;
    }

    // Position 0 is the "none" cell: its stored color is not drawn, only the color_none image.
    if (position == 0) {
      imageView.setImageResource(R.drawable.color_none);
      imageView.setBackgroundColor(ContextCompat.getColor(context,
      R.color.transparent));
    } else {
      imageView.setImageResource(R.color.transparent);
      imageView.setBackgroundColor(colors.get(position));
    }

    imageView.setId(position);

    return imageView;
  }
}
