package app.di

import app.repository.api.ScopeProvider
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AppSchedulers : ScopeProvider {
  /**
   * Getters return the RxJava-managed shared schedulers, so no per-instance threads are created.
   */
  override val mainScope: Scheduler
    get() = AndroidSchedulers.mainThread()

  override val ioScope: Scheduler
    get() = Schedulers.io()
}
