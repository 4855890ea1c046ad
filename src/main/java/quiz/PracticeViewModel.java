/*
 * Runs one practice round of arithmetic calculations. A start method builds the list of
 * calculations, makes the first one current and keeps the rest in a pool. The caller then
 * alternates nextCalculation and submitAnswer while hasPendingCalculations is true, and finally
 * calls savePodium. Round state lives in plain fields and is mirrored into the SavedStateHandle by
 * the private setters, so the constructor can rebuild it after the view model is recreated.
 * Answers and finished rounds are recorded in the StatsRepository, which is created only on first
 * use.
 */
package quiz;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.SavedStateHandle;

import app.model.CalculationEntity;
import app.model.CalculationOptionsKt;
import app.model.PodiumResult;

import kotlin.collections.CollectionsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.random.Random;

import model.AnswerSource;
import model.ArithmeticOperation;
import model.OperandForm;

import stats.StatsRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class PracticeViewModel extends AndroidViewModel {
    private final SavedStateHandle savedState;
    private final String calculationTypeKey;
    /**
     * Filled on the first getRepository call through StatsRepositoryProvider, not in the
     * constructor.
     */
    private final Lazy repositoryLazy;
    private ArithmeticOperation calculationType;
    private CalculationEntity currentCalculation;
    private ArrayList calculationPool;
    private final String maxCounterKey;
    private final String currentCounterKey;
    private final String currentCalculationKey;
    private final String calculationPoolKey;
    private final String wrongCalculationsKey;
    private final String currentScoreKey;
    private final String selectedRowsKey;
    private final String startTimeKey;
    private int maxCounter;
    private int currentCounter;
    private ArrayList wrongCalculations;
    private int currentScore;
    private ArrayList selectedRows;
    private long startTime;

    public PracticeViewModel(Application application, SavedStateHandle savedStateHandle) {
        super(application);
        this.savedState = savedStateHandle;
        this.calculationTypeKey = "calculationType";
        this.maxCounterKey = "maxCounter";
        this.currentCounterKey = "currentCounter";
        this.currentCalculationKey = "currentCalculation";
        this.calculationPoolKey = "calculationPool";
        this.wrongCalculationsKey = "wrongCalculations";
        this.currentScoreKey = "currentScore";
        this.selectedRowsKey = "selectedRows";
        this.startTimeKey = "startTime";
        this.repositoryLazy = LazyKt.lazy(new StatsRepositoryProvider(application));
        // Each value is read back from saved state with a neutral default: 0 for the counters,
        // score and start time, empty lists, and MULTIPLICATION for the type. Only
        // currentCalculation may stay null.
        Integer storedMaxCounter = (Integer) savedStateHandle.get("maxCounter");
        this.maxCounter = storedMaxCounter != null ? storedMaxCounter.intValue() : 0;
        Integer storedCurrentCounter = (Integer) savedStateHandle.get("currentCounter");
        this.currentCounter = storedCurrentCounter != null ? storedCurrentCounter.intValue() : 0;
        ArrayList storedWrongCalculations = (ArrayList) savedStateHandle.get("wrongCalculations");
        if (storedWrongCalculations == null) {
            storedWrongCalculations = new ArrayList();
        }
        this.wrongCalculations = storedWrongCalculations;
        Integer storedScore = (Integer) savedStateHandle.get("currentScore");
        this.currentScore = storedScore != null ? storedScore.intValue() : 0;
        ArrayList storedRows = (ArrayList) savedStateHandle.get("selectedRows");
        if (storedRows == null) {
            storedRows = new ArrayList();
        }
        this.selectedRows = storedRows;
        Long storedStartTime = (Long) savedStateHandle.get("startTime");
        this.startTime = storedStartTime != null ? storedStartTime.longValue() : 0L;
        ArithmeticOperation storedType = (ArithmeticOperation) savedStateHandle.get(this.calculationTypeKey);
        this.calculationType = storedType == null ? ArithmeticOperation.MULTIPLICATION : storedType;
        this.currentCalculation = (CalculationEntity) savedStateHandle.get(this.currentCalculationKey);
        ArrayList storedPool = (ArrayList) savedStateHandle.get("calculationPool");
        if (storedPool == null) {
            storedPool = new ArrayList();
        }
        this.calculationPool = storedPool;
    }

    /**
     * Each setter updates the field and its saved-state key together; writing only the field would
     * lose the change when state is restored.
     */
    private final void setCalculationPool(ArrayList pool) {
        this.calculationPool = pool;
        this.savedState.set("calculationPool", pool);
    }

    private final void setCalculationType(ArithmeticOperation arithmeticOperation) {
        this.calculationType = arithmeticOperation;
        this.savedState.set("calculationType", arithmeticOperation);
    }

    private final void setCurrentCalculation(CalculationEntity calculationEntity) {
        this.currentCalculation = calculationEntity;
        this.savedState.set("currentCalculation", calculationEntity);
    }

    private final void setCurrentCounter(int counter) {
        this.currentCounter = counter;
        this.savedState.set("currentCounter", counter);
    }

    private final void setCurrentScore(int score) {
        this.currentScore = score;
        this.savedState.set("currentScore", score);
    }

    private final void setMaxCounter(int counter) {
        this.maxCounter = counter;
        this.savedState.set("maxCounter", counter);
    }

    private final void setSelectedRows(ArrayList rows) {
        this.selectedRows = rows;
        this.savedState.set("selectedRows", rows);
    }

    private final void setStartTime(long time) {
        this.startTime = time;
        this.savedState.set("startTime", time);
    }

    private final void setWrongCalculations(ArrayList calculations) {
        this.wrongCalculations = calculations;
        this.savedState.set("wrongCalculations", calculations);
    }

    /**
     * Throws NullPointerException when no round has been started and nothing was restored, because
     * currentCalculation is then null.
     */
    public final CalculationEntity getCurrentCalculation() {
        CalculationEntity value = this.currentCalculation;
        Objects.requireNonNull(value);
        return value;
    }

    public final ArithmeticOperation getCalculationType() {
        return this.calculationType;
    }

    public final int getCurrentCounter() {
        return this.currentCounter;
    }

    public final int getCurrentScore() {
        return this.currentScore;
    }

    public final int getMaxCounter() {
        return this.maxCounter;
    }

    public final ArrayList<Integer> getSelectedRows() {
        return this.selectedRows;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final ArrayList<CalculationEntity> getWrongCalculations() {
        return this.wrongCalculations;
    }

    private final StatsRepository getRepository() {
        return (StatsRepository) this.repositoryLazy.getValue();
    }

    /**
     * The pool excludes the current calculation, so it is already empty while the last calculation
     * is being answered.
     */
    public final boolean hasPendingCalculations() {
        return !this.calculationPool.isEmpty();
    }

    public final CalculationEntity nextCalculation() {
        // Takes the head of the pool, in the order the start method left it. An empty pool throws
        // IndexOutOfBoundsException, so check hasPendingCalculations first.
        CalculationEntity nextCalculation = (CalculationEntity) this.calculationPool.remove(0);
        this.setCurrentCalculation(nextCalculation);
        return nextCalculation;
    }

    public final boolean isDataReady() {
        // Returns the repository's persistStats result as is.
        return this.getRepository().persistStats();
    }

    public final void startCalculations(ArithmeticOperation arithmeticOperation, OperandForm operandForm, AnswerSource answerSource, int row, boolean shuffle, boolean includeZeroAndOne, boolean includeElevenAndTwelve) {
        OperandForm questionForm;
        ArrayList calculations = new ArrayList();
        // The factor runs from 0 or 2 up to 10 or 12 inclusive and is paired with the fixed row.
        // Example: includeZeroAndOne false and includeElevenAndTwelve true give factors 2 to 12,
        // so 11 calculations, maxCounter 11, and 10 left in the pool once the first is taken.
        int factor = !includeZeroAndOne ? 2 : 0;
        int lastFactor = includeElevenAndTwelve ? 12 : 10;
        if (factor <= lastFactor) {
        while (true) {
            // For MIXED, each calculation takes whatever form OperandForm.Companion.getDefault()
            // returns; any other form is used for every calculation.
            questionForm = operandForm == OperandForm.MIXED ? OperandForm.Companion.getDefault() : operandForm;
            // Kotlin default-argument constructor: the mask marks the omitted trailing parameters
            calculations.add(new CalculationEntity(arithmeticOperation, questionForm, answerSource, includeZeroAndOne, includeElevenAndTwelve, factor, row, 0, null, 0, 896, null));
            // The loop ends right after adding lastFactor, so both ends of the range are included.
            if (factor == lastFactor) break;
            ++factor;
        }
        }
        if (shuffle) {
            Collections.shuffle(calculations);
        }
        this.setCalculationType(arithmeticOperation);
        this.setSelectedRows(CollectionsKt.arrayListOf(new Integer[]{row}));
        this.setMaxCounter(calculations.size());
        // The list holds at least nine items here, so removing the first cannot fail. maxCounter
        // is taken before the removal, so it also counts the current calculation.
        this.setCurrentCalculation((CalculationEntity)calculations.remove(0));
        this.setCalculationPool(calculations);
        this.setWrongCalculations(new ArrayList());
        this.setStartTime(System.currentTimeMillis());
    }

    public final void startSelectedCalculations(ArithmeticOperation arithmeticOperation, OperandForm operandForm, AnswerSource answerSource, List list, boolean shuffle, int countPerRow, boolean includeZeroAndOne, boolean includeElevenAndTwelve)  {
        OperandForm questionForm;
        ArrayList calculations = new ArrayList();
        for (Number row : (List<Number>) list) {
            int rowNumber = row.intValue();
            // A fresh factor list is built for each row: 9 factors, 11 with either option, 13 with
            // both.
            ArrayList multiplicationFactors = CollectionsKt.arrayListOf(new Integer[]{2, 3, 4, 5, 6, 7, 8, 9, 10});
            if (includeZeroAndOne) {
                multiplicationFactors.add(0);
                multiplicationFactors.add(1);
            }
            if (includeElevenAndTwelve) {
                multiplicationFactors.add(11);
                multiplicationFactors.add(12);
            }
            // each factor is drawn at most once per row
            for (int i = 0; i < countPerRow; ++i) {
                // countPerRow must not exceed the size of the factor list; once the list is empty,
                // nextInt(0, 0) throws IllegalArgumentException. Example: rows [3, 7] with
                // countPerRow 5 give 10 calculations, five per row.
                int operand = ((Number) multiplicationFactors.remove(Random.Default.nextInt(0, multiplicationFactors.size()))).intValue();
                questionForm = operandForm == OperandForm.MIXED ? OperandForm.Companion.getDefault() : operandForm;
                calculations.add(new CalculationEntity(arithmeticOperation, questionForm, answerSource, includeZeroAndOne, includeElevenAndTwelve, operand, rowNumber, 0, null, 0, 896, null));
            }
        }
        // Always shuffled here, so calculations from different rows are interleaved. An empty row
        // list or a countPerRow of 0 leaves the list empty, and the remove(0) below then throws
        // IndexOutOfBoundsException.
        Collections.shuffle(calculations);
        this.setCalculationType(arithmeticOperation);
        // All given rows are stored, but savePodium later uses only the first.
        this.setSelectedRows(new ArrayList<Number>(list));
        this.setMaxCounter(calculations.size());
        this.setCurrentCalculation((CalculationEntity)calculations.remove(0));
        this.setCalculationPool(calculations);
        this.setWrongCalculations(new ArrayList());
        this.setStartTime(System.currentTimeMillis());
    }

    public final void submitAnswer(int enteredResult, boolean answered) {
        // Does nothing when there is no current calculation. Otherwise the attempt is recorded in
        // the repository, and the counter advances whether or not answered is true.
        CalculationEntity calculation = this.currentCalculation;
        if (calculation != null) {
            this.getRepository().recordAnswer(calculation.getCalculationType(), CalculationOptionsKt.toCalculation(calculation), answered);
            this.setCurrentCounter(this.currentCounter + 1);
            // When answered is true the score rises. Otherwise the entered result is kept on the
            // calculation and the calculation is appended to the wrong list, which savePodium
            // counts.
            if (answered) {
                this.setCurrentScore(this.currentScore + 1);
            } else {
                calculation.setEnteredResult(enteredResult);
                this.wrongCalculations.add(calculation);
            }
        }
    }

    public final PodiumResult savePodium() {
        // Elapsed time since the round started, in seconds. A start 95,500 ms ago gives 95.5; a
        // start 2,000,000 ms ago gives 2000, which the cap turns into 1800.
        double seconds = ((double) System.currentTimeMillis() - this.getStartTime()) / 1000;
        // elapsed time is capped at 30 minutes
        double cappedSeconds = seconds < 1800 ? seconds : 1800;
        // The podium is keyed by the operation and the first selected row, so getSelectedRows must
        // not be empty.
        PodiumResult podium = this.getRepository().recordPodium(this.getCalculationType(), ((Number) this.getSelectedRows().get(0)).intValue(), cappedSeconds, this.getWrongCalculations().size());
        // A rank of 0 means the podium was not stored; the result is returned anyway.
        if (podium.getRank() == 0) {
            Log.e(PracticeViewModel.class.getSimpleName(), "The Podium could not be stored.");
        }
        return podium;
    }
}
