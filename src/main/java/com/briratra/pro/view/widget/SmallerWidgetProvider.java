/*
 * A second widget provider that returns its own component, so WidgetBase refreshes only this
 * provider's widgets.
 */
package com.briratra.pro.view.widget;

import android.content.ComponentName;
import android.content.Context;

public class SmallerWidgetProvider extends WidgetBase {
    @Override
    protected ComponentName getWidgetName(Context context) {
        return new ComponentName(context, SmallerWidgetProvider.class);
    }
}
