package app.di

import app.repository.api.SchedulerProvider
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

val appModule = Kodein.Module("App Module") {
  // One shared SchedulerProvider; consumers depend on the interface, so another implementation can be
  // bound instead.
  bind<SchedulerProvider>() with singleton { schedulers() }
}

private fun schedulers() = AppSchedulers()
