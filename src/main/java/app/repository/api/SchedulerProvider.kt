/*
 * Supplies the RxJava schedulers for main-thread and background IO work.
 */
package app.repository.api

import io.reactivex.Scheduler

interface SchedulerProvider {
    val mainScheduler: Scheduler
    val ioScheduler: Scheduler
}
