/*
 * Supplies the tab pager with its pages: each position from 0 to 8 maps to one page fragment, one
 * drawable icon and one localized title. The three lookups switch on the same position constants,
 * so a tab's page, icon and title stay aligned. getCount decides whether the last position can be
 * reached, so the optional page at position 8 is built, titled and shown only when the constructor
 * flag is true. Titles are read through the context passed in at construction.
 */
package com.briratra.pro.view.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galdatia.pro.R;
import com.briratra.pro.view.pager.pages.CheaperPage;
import com.briratra.pro.view.pager.pages.Page;
import com.briratra.pro.view.pager.pages.accounting.debt.DebtPage;
import com.briratra.pro.view.pager.pages.accounting.flow.ExpensePage;
import com.briratra.pro.view.pager.pages.accounting.flow.ProfitPage;
import com.briratra.pro.view.pager.pages.accounting.history.HistoryPage;
import com.briratra.pro.view.pager.pages.accounting.transfer.TransferPage;
import com.briratra.pro.view.pager.pages.cloud.CloudPage;
import com.briratra.pro.view.pager.pages.report.ReportsPage;
import com.briratra.pro.view.pager.pages.sms.SmsPage;

public class GaldatiaPagesAdapter extends FragmentPagerAdapter {

    /**
     * Number of pages that are always shown, at positions 0 to 7. The optional page uses position
     * 8, which equals this count, so it can only ever be appended after the others.
     */
    private final static int PagesCount = 8;
    /**
     * NoTab is not a case in any switch here, so passing it yields a null page, an icon id of 0
     * and a null title.
     */
    public static final int NoTab = -1;
    public static final int ExpenseTab = 0;
    public static final int ProfitTab = 1;
    public static final int TransferTab = 2;
    public static final int DebtTab = 3;
    public static final int HistoryTab = 4;
    public static final int CloudTab = 5;
    public static final int SmsTab = 6;
    public static final int ReportsTab = 7;
    public static final int CheaperTab = 8;
    private Context context;
    /**
     * Fixed at construction, so changing it needs a new adapter; the activity makes one each time
     * it rebuilds the pager.
     */
    private final boolean showCheaperPage;

    public GaldatiaPagesAdapter(FragmentManager fm, Context context, boolean showCheaperPage) {
        super(fm);
        this.context = context;
        this.showCheaperPage = showCheaperPage;
    }

    @Override
    public Fragment getItem(int position) {
        Page fragment = null;
        switch (position) {
            case ExpenseTab:
                fragment = new ExpensePage();
                break;
            case ProfitTab:
                fragment = new ProfitPage();
                break;
            case TransferTab:
                fragment = new TransferPage();
                break;
            case DebtTab:
                fragment = new DebtPage();
                break;
            case HistoryTab:
                fragment = new HistoryPage();
                break;
            case CloudTab:
                fragment = new CloudPage();
                break;
            case SmsTab:
                fragment = new SmsPage();
                break;
            case ReportsTab:
                fragment = new ReportsPage();
                break;
            case CheaperTab:
                fragment = new CheaperPage();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Example: with the flag true this returns 9, which makes position 8 (CheaperTab)
        // reachable; with it false it returns 8 and positions stop at 7.
        return showCheaperPage ? PagesCount + 1 : PagesCount;
    }

    /**
     * Maps a position to a drawable id and returns 0 for any value that matches no tab constant.
     */
    public int getPageIconId(int selectedTab) {
        int resId = 0;
        switch (selectedTab) {
            case ExpenseTab:
                resId = R.drawable.minus;
                break;
            case ProfitTab:
                resId = R.drawable.plus;
                break;
            case TransferTab:
                resId = R.drawable.transfer;
                break;
            case DebtTab:
                resId = R.drawable.debt;
                break;
            case HistoryTab:
                resId = R.drawable.history;
                break;
            case CloudTab:
                resId = R.drawable.cloud;
                break;
            case SmsTab:
                resId = R.drawable.sms;
                break;
            case ReportsTab:
                resId = R.drawable.report;
                break;
            case CheaperTab:
                resId = R.drawable.cheaper;
                break;
        }
        return resId;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
            case ExpenseTab:
                title = getString(R.string.tab_expense);
                break;
            case ProfitTab:
                title = getString(R.string.tab_profit);
                break;
            case TransferTab:
                title = getString(R.string.tab_transfer);
                break;
            case DebtTab:
                title = getString(R.string.tab_debt);
                break;
            case HistoryTab:
                title = getString(R.string.tab_history);
                break;
            case CloudTab:
                title = getString(R.string.tab_dropbox);
                break;
            case SmsTab:
                title = getString(R.string.tab_sms);
                break;
            case ReportsTab:
                title = getString(R.string.tab_reports);
                break;
            case CheaperTab:
                title = getString(R.string.tab_cheaper);
                break;
        }
        return title;
    }

    private String getString(int resource) {
        return context.getString(resource);
    }
}
