/*
 * Holds the settings chosen before a quiz: which operation to practise and which multiplication
 * rows are selected. Both are kept in the SavedStateHandle, so they survive recreation of the view
 * model, and are observed as StateFlows. Per-operation statistics and top-three podium maps are
 * fetched from the StatsRepository once, at construction, and passed through unchanged. Each row
 * edit reads the current set, builds a new sorted copy and writes it back under the same key,
 * which updates the flow returned by getSelectedRowsFlow.
 */
package quiz;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.SavedStateHandle;

import app.model.TopThreeScores;

import garvizo.benjamin.timestables.Calculation;

import model.ArithmeticOperation;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import kotlinx.coroutines.flow.StateFlow;

import stats.StatsRepository;

public final class CalculationSettingsViewModel extends AndroidViewModel {
    private final SavedStateHandle savedState;
    private final String calculationTypeKey;
    private final String selectedRowsKey;
    private final Context applicationContext;
    private final StatsRepository repository;

    public CalculationSettingsViewModel(Application application, SavedStateHandle savedStateHandle) {
        super(application);
        this.savedState = savedStateHandle;
        this.calculationTypeKey = "calculationType";
        this.selectedRowsKey = "selectedRows";
        Context applicationContext = this.getApplication().getApplicationContext();
        this.applicationContext = applicationContext;
        this.repository = StatsRepository.Factory.get(applicationContext);
        // The four flows are read once here and the getters return these same objects, so
        // observers see whatever the repository later emits on them.
        this.multiplicationStatsFlow = this.repository.getMultiplicationStatsFlow();
        this.multiplicationPodiums = this.repository.getMultiplicationPodiums();
        this.divisionStatsFlow = this.repository.getDivisionStatsFlow();
        this.divisionPodiums = this.repository.getDivisionPodiums();
    }

    private final StateFlow<HashMap<Calculation, String>> multiplicationStatsFlow;
    private final StateFlow<HashMap<Integer, TopThreeScores>> multiplicationPodiums;
    private final StateFlow<HashMap<Calculation, String>> divisionStatsFlow;
    private final StateFlow<HashMap<Integer, TopThreeScores>> divisionPodiums;

    public final StateFlow<ArithmeticOperation> getCalculationTypeFlow() {
        // Yields MULTIPLICATION until setCalculationType has stored a value; once the key holds a
        // value, the default is ignored.
        return this.savedState.getStateFlow(this.calculationTypeKey, ArithmeticOperation.MULTIPLICATION);
    }

    public final StateFlow<HashMap<Integer, TopThreeScores>> getDivisionPodiums() {
        return this.divisionPodiums;
    }

    public final StateFlow<HashMap<Integer, TopThreeScores>> getMultiplicationPodiums() {
        return this.multiplicationPodiums;
    }

    public final StateFlow<HashMap<Calculation, String>> getDivisionStatsFlow() {
        return this.divisionStatsFlow;
    }

    public final StateFlow<HashMap<Calculation, String>> getMultiplicationStatsFlow() {
        return this.multiplicationStatsFlow;
    }

    public final StateFlow<Set<Integer>> getSelectedRowsFlow() {
        // When nothing is stored yet, the flow starts with the rows 2 to 10 in ascending order;
        // toggleRow and toggleRowGroup both start from this value.
        return this.savedState.getStateFlow(this.selectedRowsKey, SetsKt.sortedSetOf(new Integer[]{2, 3, 4, 5, 6, 7, 8, 9, 10}));
    }

    public final void resetSelectedRows() {
        // Replaces the whole selection, including any rows from 11 to 20, with exactly the rows 2
        // to 10.
        this.savedState.set(this.selectedRowsKey, SetsKt.setOf(new Integer[]{2, 3, 4, 5, 6, 7, 8, 9, 10}));
    }

    public final void setCalculationType(ArithmeticOperation newCalculationType) {
        this.savedState.set(this.calculationTypeKey, newCalculationType);
    }

    public final void toggleRow(int row, boolean selected) {
        // Copies into a new TreeSet, so the stored value is a fresh ascending object rather than
        // an edit of the set the flow already holds. Adding a row that is already present, or
        // removing an absent one, leaves the contents unchanged but still writes them back.
        // Example: {2, 3} with toggleRow(5, true) becomes {2, 3, 5}.
        TreeSet treeSet = new TreeSet(this.getSelectedRowsFlow().getValue());
        if (selected) {
            treeSet.add(row);
        } else {
            treeSet.remove(row);
        }
        this.savedState.set(this.selectedRowsKey, treeSet);
    }

    // lowerRows selects the rows 2 to 10, otherwise the rows 11 to 20
    public final void toggleRowGroup(boolean lowerRows, boolean selected) {
        // Only one of the two branches below runs for a given lowerRows, and rows outside the
        // chosen group are kept. Example: {2, 3, 12} with toggleRowGroup(true, false) removes 2 to
        // 10 and stores {12}.
        TreeSet treeSet = new TreeSet(this.getSelectedRowsFlow().getValue());
        if (lowerRows) {
            if (selected) {
                treeSet.addAll(CollectionsKt.listOf(new Integer[]{2, 3, 4, 5, 6, 7, 8, 9, 10}));
            } else {
                treeSet.removeAll(CollectionsKt.listOf(new Integer[]{2, 3, 4, 5, 6, 7, 8, 9, 10}));
            }
        }
        if (!lowerRows) {
            if (selected) {
                treeSet.addAll(CollectionsKt.listOf(new Integer[]{11, 12, 13, 14, 15, 16, 17, 18, 19, 20}));
            } else {
                treeSet.removeAll(CollectionsKt.listOf(new Integer[]{11, 12, 13, 14, 15, 16, 17, 18, 19, 20}));
            }
        }
        this.savedState.set(this.selectedRowsKey, treeSet);
    }
}
