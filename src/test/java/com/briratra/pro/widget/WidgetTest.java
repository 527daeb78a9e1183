/*
 * Tests the home-screen widgets through Robolectric's widget shadow. The first test creates both
 * widget kinds, saves two accounts and an expense, and waits until the views show the total. It
 * then checks the rows ListService's factory builds, the intents of the four buttons, and a row
 * click that opens history. Row clicks are simulated by giving the widget's list a plain adapter
 * over views applied from the factory's RemoteViews, as a launcher would. The second test checks
 * the empty state with no data saved.
 */
package com.briratra.pro.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.briratra.pro.AppTestBase;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.history.PeriodType;
import com.briratra.pro.model.settings.State;
import com.briratra.pro.view.IntentHelper;
import com.briratra.pro.view.main.ActivityRoot;
import com.briratra.pro.view.widget.GaldatiaWidgetProvider;
import com.briratra.pro.view.widget.ListService;
import com.briratra.pro.view.widget.SmallerWidgetProvider;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Calendar;

public class WidgetTest extends AppTestBase {

    @Test
    public void bothWidgetsShowAccountsAndOpenTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int big = widgets.createWidgets(GaldatiaWidgetProvider.class, R.layout.widget, 1)[0];
        int small = widgets.createWidgets(SmallerWidgetProvider.class, R.layout.widget, 1)[0];
        ActivityRoot root = startApp();
        DataFile data = DataFile.getInstance(root);
        data.addAccount("Cash", 100);
        data.addAccount("Card", 50);
        data.addExpense(Calendar.getInstance(), "30", data.getExpenseCats().get(0), "bread", "Cash", new ArrayList<>());
        // The widgets can show the new data only after this save, so the wait below starts here.
        data.saveAndUpdate(root);
        // 100 + 50 - 30 = 120, formatted with a leading space and two decimals; in the output of
        // texts, a newline follows it.
        String total = " 120.00\n";
        // Polls the small widget up to 500 times at 10 ms, about 5 s. The big one is then checked
        // once.
        for (int i = 0; i < 500 && !texts(widgets.getViewFor(small)).startsWith(total); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(texts(widgets.getViewFor(big)).startsWith(total));
        assertTrue(texts(widgets.getViewFor(small)).startsWith(total));

        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(ListService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, big));
        rows.onCreate();
        // There is one row per account: Cash and Card.
        assertEquals(2, rows.getCount());
        View widget = widgets.getViewFor(big);
        ListView list = (ListView) widget.findViewById(R.id.widgetListView);
        final View[] rowViews = {row(rows, 0, list), row(rows, 1, list)};
        // Cash shows 100 - 30 = 70 after the expense, while Card keeps 50.
        assertEquals("Cash\n70.00\n", texts(rowViews[0]));
        assertEquals("Card\n50.00\n", texts(rowViews[1]));

        // Pairs of a button id and the tab its started intent must select: expense 0, profit 1,
        // transfer 2, debt 3.
        int[][] buttons = {{R.id.imageButtonExpense, 0}, {R.id.imageButtonProfit, 1},
                {R.id.imageButtonTransfer, 2}, {R.id.imageButtonDebt, 3}};
        Intent[] opening = new Intent[4];
        for (int[] button : buttons) {
            widget.findViewById(button[0]).performClick();
            idle();
            opening[button[1]] = shadowOf(app).getNextStartedActivity();
            assertEquals(button[1], IntentHelper.getTabToSelect(opening[button[1]]));
        }
        // Starting ActivityRoot from the profit button's intent must open the tab at navigation
        // index 1.
        ActivityRoot opened = Robolectric.buildActivity(ActivityRoot.class, opening[1]).setup().get();
        idle();
        assertEquals(1, opened.getSupportActionBar().getSelectedNavigationIndex());

        // The home screen shows the factory's rows in the widget's list.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rowViews.length; }
            public Object getItem(int position) { return rowViews[position]; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return rowViews[position]; }
        });
        // Measuring and laying out at 400 by 400 makes the list create its children, which
        // getChildAt needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        // Clicks position 1, the Card row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        Intent history = shadowOf(app).getNextStartedActivity();
        // A row click opens the history tab, 4, for account 1 over one day, as the State stored by
        // the click shows.
        assertEquals(4, IntentHelper.getTabToSelect(history));
        State state = new State(app);
        assertEquals(1, state.getHistoryAccount());
        assertEquals(PeriodType.Day, state.getHistoryPeriod());
        assertTrue(history.getComponent().getClassName().endsWith("ActivityRoot"));
    }

    @Test
    public void withoutAccountsTheWidgetShowsARedZero() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidgets(GaldatiaWidgetProvider.class, R.layout.widget, 1)[0];
        TextView total = (TextView) widgets.getViewFor(id).findViewById(R.id.widgetTotalBalance);
        // With no accounts the total reads 0.00, with the same leading space, and is shown in red.
        assertEquals(" 0.00", total.getText().toString());
        assertEquals(Color.RED, total.getCurrentTextColor());
        // An intent without a widget id, on a service never created, still yields a factory, and
        // that factory has no rows.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(ListService.class).get().onGetViewFactory(new Intent());
        rows.onCreate();
        assertEquals(0, rows.getCount());
    }

    /** A row as the home screen's list adapter makes it from the factory. */
    private static View row(RemoteViewsService.RemoteViewsFactory rows, int position, ListView list) {
        RemoteViews row = rows.getViewAt(position);
        // Marks the row as a collection item, as the launcher's adapter does before applying it,
        // so click fill-ins set by the factory are handled as list item clicks.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return row.apply(list.getContext(), list);
    }
}
