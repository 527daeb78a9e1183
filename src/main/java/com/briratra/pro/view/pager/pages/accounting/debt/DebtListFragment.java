package com.briratra.pro.view.pager.pages.accounting.debt;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.pro.view.pager.TabActionBarActivity;
import com.briratra.pro.view.pager.pages.UpdateObserver;

import java.util.ArrayList;
import java.util.List;

public class DebtListFragment extends UpdateObserver implements AdapterView.OnItemClickListener{

    private LinearLayout borrowLayout;
    private LinearLayout lentLayout;

    private ListView debtListIBorrowed;
    private ListView debtListILent;

    private TextView debtSummary;

    private DebtSummaryViewer viewer;

    @Override
    public void notifyMe() {
        update();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_debt_list;
    }

    @Override
    protected void initOnViewCreated(View rootView) {
        debtListIBorrowed = (ListView) rootView.findViewById(R.id.listViewIBorrowed);
        debtListILent = (ListView) rootView.findViewById(R.id.listViewILent);

        debtSummary = (TextView) rootView.findViewById(R.id.textViewDebtSummary);
        viewer = new DebtSummaryViewer(getActivity());

        borrowLayout = (LinearLayout) rootView.findViewById(R.id.borrowLayout);
        lentLayout = (LinearLayout) rootView.findViewById(R.id.lentLayout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from whichever list was tapped, so one handler serves both lists.
        Debt debtToEdit = (Debt) parent.getItemAtPosition(position);

        DebtDialogViewer repayDialog = new DebtDialogViewer();
        repayDialog.showDialog((TabActionBarActivity) getActivity(), debtToEdit);
    }

    @Override
    protected void update() {
        // Any NullPointerException is dropped, for example from list views that are still null
        // before initOnViewCreated, and the screen keeps its previous contents.
        try {
            initRecordsList();
        } catch (NullPointerException ignored) {}
    }

    @Override
    public int getPageId() {
        return -1;
    }

    private void initRecordsList() {
        List<Debt> debts = dataFile.getDebtSheet().getAllRecords();
        // Alarms are rebuilt from the full, unfiltered record list on every refresh.
        DebtAlarmManager debtAlarmManager = new DebtAlarmManager(getActivity());
        debtAlarmManager.createDebtAlarms(debts);

        List<Debt> iBorrowed = getDebtsByType(debts, DebtType.IBorrowed);
        initList(debtListIBorrowed, iBorrowed);
        List<Debt> iLent = getDebtsByType(debts, DebtType.ILent);
        initList(debtListILent, iLent);

        setListProportions(iBorrowed, iLent);

        updateTotalInfo(debts);
    }

    private void setListProportions(List<Debt> iBorrowed, List<Debt> iLent) {
        float borrowWeight = getWeight(iBorrowed.size(), iLent.size());
        float lentWeight = 1 - borrowWeight;
        // A height of 0 with a weight lets the weights alone split the parent's space. The two
        // weights always add up to 1.
        borrowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, borrowWeight));
        lentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, lentWeight));
    }

    /**
     * Gives the first list's share of the space. It is 0.5 when both lists are empty and 0.1 or
     * 0.9 when only one is empty. Otherwise it is the first list's proportion of the total, kept
     * within 0.2 to 0.8. For example, sizes 3 and 1 give 0.75, sizes 1 and 9 give 0.1 raised to
     * 0.2, and sizes 9 and 1 give 0.9 lowered to 0.8.
     */
    private float getWeight(int firstSize, int secondSize) {
        float weight;
        int sum = firstSize + secondSize;
        if (sum == 0) {
            weight = 0.5f;
        } else if (firstSize == 0) {
            weight = 0.1f;
        } else if (secondSize == 0) {
            weight = 0.9f;
        } else {
            weight = (float) firstSize / sum;
            if (weight < 0.5) {
                weight = Math.max(0.2f, (float) firstSize / sum);
            } else {
                weight = Math.min(0.8f, weight);
            }
        }
        return weight;
    }

    /**
     * Keeps the records of exactly this type in their original order, so records of any other type
     * appear in neither list.
     */
    private List<Debt> getDebtsByType(List<Debt> debts, DebtType debtType) {
        List<Debt> result = new ArrayList<>();
        for(Debt debt : debts) {
            if (debt.getDebtType() == debtType) {
                result.add(debt);
            }
        }
        return result;
    }

    private void updateTotalInfo(List<Debt> debts) {
        viewer.setTotalView(debtSummary, debts);
    }

    private void initList(ListView listView, List<Debt> debts) {
        DebtsAdapter adapter = new DebtsAdapter(getActivity(), debts);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
}
