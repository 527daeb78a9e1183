/*
 * Concrete widget provider that only names its own component, so the shared updates in WidgetBase
 * reach just its instances.
 */
package com.briratra.pro.view.widget;

import android.content.ComponentName;
import android.content.Context;

public class GaldatiaWidgetProvider extends WidgetBase {

    @Override
    protected ComponentName getWidgetName(Context context) {
        return new ComponentName(context, GaldatiaWidgetProvider.class);
    }
}
