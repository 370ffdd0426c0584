// Stand-in for ChipsLayoutManager's IChildGravityResolver: a chip's gravity in its row.
package com.beloo.widget.chipslayoutmanager.gravity;

public interface IChildGravityResolver {
    /** The gravity of the chip at this position. */
    int getItemGravity(int position);
}
