package app.di

import app.repository.api.ScopeProvider
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

val appModule = Kodein.Module("App Module") {
  // One shared ScopeProvider; consumers depend on the interface, so another implementation can be
  // bound instead.
  bind<ScopeProvider>() with singleton { schedulers() }
}

private fun schedulers() = AppSchedulers()
