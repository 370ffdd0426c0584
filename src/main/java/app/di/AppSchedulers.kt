/*
 * Implements SchedulerProvider with RxJava's Android main-thread scheduler and its shared I/O
 * scheduler, both looked up through getters on every read.
 */
package app.di

import app.repository.api.SchedulerProvider
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AppSchedulers : SchedulerProvider {
  override val mainScheduler: Scheduler
    get() = AndroidSchedulers.mainThread()

  override val ioScheduler: Scheduler
    get() = Schedulers.io()
}
