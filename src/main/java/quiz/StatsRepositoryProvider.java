package quiz;

import android.app.Application;
import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import stats.StatsRepository;

/**
 * Initializer for the repository lazy. It runs on the first getRepository() call and builds the
 * repository from the application context.
 */
final class StatsRepositoryProvider extends Lambda implements Function0 {
    final Application application;

    StatsRepositoryProvider(Application application) {
        super(0);
        this.application = application;
    }

    @Override
    public final StatsRepository invoke() {
        StatsRepository.Factory factory = StatsRepository.Factory;
        Context context = this.application.getApplicationContext();
        return factory.get(context);
    }
}
