/* Stand-in for the aakira ExpandableLayout class ExpandableRelativeLayout: expanded = VISIBLE, collapsed = GONE, no animation. */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {
    public ExpandableRelativeLayout(Context context) {
        super(context);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand() {
        setVisibility(VISIBLE);
    }

    public void collapse() {
        setVisibility(GONE);
    }

    public boolean isExpanded() {
        // Derived from visibility, whereas the library keeps its own expanded flag.
        return getVisibility() == VISIBLE;
    }
}
