/*
 * Assembles a ScheduledService on each get from an ads object and a ScheduledExecutorService taken
 * from the two providers, plus the shared background executor. Before building, it requires that
 * the root executor and the default background executor are non-null.
 */
package unnamed;

import java.util.concurrent.ScheduledExecutorService;

public final class ScheduledServiceFactory implements InstanceFactory {
    public final AdsModule module;
    public final InstanceProvider adsProvider;
    public final InstanceProvider schedulerProvider;

    public ScheduledServiceFactory(AdsModule module, ProviderHandle adsProvider, ProviderHandle schedulerProvider) {
        this.module = module;
        this.adsProvider = adsProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public final ScheduledService get() {
        // The root executor is only checked here, not passed on.
        Checks.requireNonNull(this.module.outer.root.executor);
        com.google.android.gms.internal.ads.g ads = (com.google.android.gms.internal.ads.g) this.adsProvider.get();
        ScheduledExecutorService scheduledExecutorService = (ScheduledExecutorService) this.schedulerProvider.get();
        BackgroundExecutor backgroundExecutor = ExecutorDefaults.background;
        Checks.requireNonNull(backgroundExecutor);
        return new ScheduledService(ads, scheduledExecutorService, backgroundExecutor);
    }
}
