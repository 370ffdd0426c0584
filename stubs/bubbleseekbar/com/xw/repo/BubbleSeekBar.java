// Stand-in for BubbleSeekBar (com.xw.repo): a seek bar over a float range [bsb_min, bsb_max] in bsb_section_count steps, with its
// listener.
package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Extends the platform SeekBar and uses its thumb and track, whereas the library's BubbleSeekBar
 * is a plain View that draws its own track and bubble.
 */
public class BubbleSeekBar extends SeekBar {
    private float min = 0f, max = 100f;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] names = {"bsb_min", "bsb_max", "bsb_section_count"};
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++) ids[i] = context.getResources().getIdentifier(names[i], "attr", context.getPackageName());
        int[] sorted = ids.clone();
        java.util.Arrays.sort(sorted);
        int steps = 10;
        if (attrs != null && sorted[0] != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, sorted);
            min = a.getFloat(java.util.Arrays.binarySearch(sorted, ids[0]), min);
            max = a.getFloat(java.util.Arrays.binarySearch(sorted, ids[1]), max);
            steps = a.getInt(java.util.Arrays.binarySearch(sorted, ids[2]), steps);
            a.recycle();
        }
        // Progress is stored as a step index from 0 to the section count, so the value only moves
        // in whole sections; the library slides continuously unless set to snap to sections.
        setMax(steps);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int p, boolean fromUser) {
                if (listener == null) return;
                listener.onProgressChanged(BubbleSeekBar.this, Math.round(getProgressFloat()), getProgressFloat(), fromUser);
            }
            @Override public void onStartTrackingTouch(SeekBar s) {}
            @Override public void onStopTrackingTouch(SeekBar s) {
                if (listener == null) return;
                listener.getProgressOnActionUp(BubbleSeekBar.this, Math.round(getProgressFloat()), getProgressFloat());
                listener.getProgressOnFinally(BubbleSeekBar.this, Math.round(getProgressFloat()), getProgressFloat(), true);
            }
        });
    }

    public float getProgressFloat() {
        return min + (max - min) * getProgress() / getMax();
    }

    public void setProgress(float progress) {
        setProgress(Math.round((progress - min) * getMax() / (max - min)));
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public OnProgressChangedListener getOnProgressChangedListener() {
        return listener;
    }

    public interface OnProgressChangedListener {
        default void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {}

        default void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {}

        default void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {}
    }
}
