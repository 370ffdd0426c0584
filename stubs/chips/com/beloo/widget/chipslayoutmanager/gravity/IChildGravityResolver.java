// Stand-in for ChipsLayoutManager's IChildGravityResolver (under the name the app calls): a chip's gravity in its row.
package com.beloo.widget.chipslayoutmanager.l;

public interface n_2 {
    /** The gravity of the chip at this position. */
    int a(int position);
}
