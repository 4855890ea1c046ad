/*
 * Zero-argument function that fetches the StatsRepository for the application's context.
 * PracticeViewModel wraps it in a Kotlin lazy holder, which calls invoke at first use.
 */
package quiz;

import android.app.Application;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import stats.StatsRepository;

final class StatsRepositoryProvider extends Lambda implements Function0 {
    final Application application;

    StatsRepositoryProvider(Application application) {
        super(0);
        this.application = application;
    }

    @Override
    public final StatsRepository invoke() {
        return StatsRepository.Factory.get(this.application.getApplicationContext());
    }
}
