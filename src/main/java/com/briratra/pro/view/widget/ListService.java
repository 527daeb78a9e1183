/*
 * Supplies the widget list's rows by creating a ListItemsFactory from the application context and
 * the incoming intent.
 */
package com.briratra.pro.view.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class ListService extends RemoteViewsService{

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListItemsFactory(getApplicationContext(), intent);
    }

}
