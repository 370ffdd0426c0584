/*
 * Registers the storage bindings with Kodein: a preferences repository over the default shared
 * preferences, one database, and two repositories that each wrap a DAO of that database.
 */
package app.di

import android.content.Context
import android.preference.PreferenceManager
import app.api.PreferencesRepository
import app.repository.RemainingMediaRepository
import app.repository.SearchRepository
import com.garlavan.dependency.database.GarlavanDatabase
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

/**
 * Data handling system module
 * Contains room database and whatever is necessary
 **/
val storageModule = Kodein.Module("Storage Module") {

    /**
     * Repositories
     **/
    bind<PreferencesRepository>() with singleton {
        // The context is looked up by the tag ApplicationContext, so a Context must be bound under
        // that exact tag. singleton builds the repository once, on first request.
        providePreferencesRepository(instance("ApplicationContext"))
    }

    bind<GarlavanDatabase>() with singleton {
        GarlavanDatabase.getInstance(instance("ApplicationContext"))
    }

    // provider builds a new repository on each injection, but every one wraps a DAO of the single
    // database bound above.
    bind<SearchRepository>() with provider {
        SearchRepository((instance() as GarlavanDatabase).searchDao)
    }

    bind<RemainingMediaRepository>() with provider {
        RemainingMediaRepository((instance() as GarlavanDatabase).remainingMediaDao)
    }
}

/**
 * Providers
 **/
private fun providePreferencesRepository(context: Context): PreferencesRepository {
    return PreferencesRepository(
        PreferenceManager.getDefaultSharedPreferences(context)
    )
}
