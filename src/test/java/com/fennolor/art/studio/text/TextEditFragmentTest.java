/*
 * Tests TextEditFragment and TextData under Robolectric. The first test clicks through the
 * fragment's views and reads the TextData that OnTextConfirmListener receives. The second sends a
 * TextData through Java serialisation and compares the copy's text, paint and both matrices.
 */
package com.fennolor.art.studio.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import cas.emoji.background.editor.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextEditFragmentTest {

    /**
     * Stays null until onTextConfirmed fires; JUnit makes a fresh instance for each test method.
     */
    private TextData confirmed;

    @Test
    public void okRefusesEmptyTextAndConfirmsTypedTextWithItsStyle() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        TextEditFragment fragment = new TextEditFragment();
        fragment.setArguments(new Bundle());
        fragment.setOnTextConfirmListener(new TextEditFragment.OnTextConfirmListener() {
            @Override
            public void onTextConfirmed(TextData textData) {
                confirmed = textData;
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        View root = fragment.getView();

        // With the EditText still empty, OK must not confirm and must show the enter-text toast
        // instead.
        root.findViewById(R.id.text_lib_ok).performClick();
        assertNull(confirmed);
        assertEquals(activity.getString(R.string.canvas_text_enter_text), ShadowToast.getTextOfLatestToast());

        ((EditText) root.findViewById(R.id.text_lib_edittext)).setText("Hello");
        GridView colors = root.findViewById(R.id.gridViewColor);
        // Grid items are clicked by position with a null view; colour position 1 is expected to
        // give Color.RED, and font position 2 the name FontList.names[2].
        colors.performItemClick(null, 1, 0);
        // One click on the align control is expected to switch the paint to Paint.Align.CENTER.
        root.findViewById(R.id.text_lib_align).performClick();
        GridView fonts = root.findViewById(R.id.gridview_font);
        fonts.performItemClick(null, 2, 0);
        root.findViewById(R.id.text_lib_ok).performClick();

        assertEquals("Hello", confirmed.text);
        assertEquals(Color.RED, confirmed.paint.getColor());
        assertEquals(Paint.Align.CENTER, confirmed.paint.getTextAlign());
        assertEquals(FontList.names[2], confirmed.getFontName());
    }

    @Test
    public void textDataKeepsPaintAndMatricesAcrossSerialisation() throws Exception {
        TextData data = new TextData(33f);
        data.text = "Saved";
        // The assertion below expects the paint to be Color.GREEN after this call.
        data.getColor(Color.GREEN);
        data.paint.setTextAlign(Paint.Align.RIGHT);
        data.getMatrix().setTranslate(10, 20);
        data.updateMatrix(new android.graphics.Matrix());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(data);
        // android.graphics.Paint and Matrix are not Serializable, so equal values in the copy show
        // that TextData writes and restores their state itself.
        TextData copy = (TextData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("Saved", copy.text);
        assertEquals(Color.GREEN, copy.paint.getColor());
        // The size 33 comes from the constructor argument and is compared with zero tolerance.
        assertEquals(33f, copy.paint.getTextSize(), 0f);
        assertEquals(Paint.Align.RIGHT, copy.paint.getTextAlign());
        assertEquals(data.getMatrix(), copy.getMatrix());
        assertEquals(data.getSavedMatrix(), copy.getSavedMatrix());
    }
}
