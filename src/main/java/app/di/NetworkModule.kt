/*
 * Registers the network stack in Kodein as singletons, so each object is built once per container.
 * The objects are built in a chain: the logging interceptor and a PreferencesRepository from the
 * container feed the OkHttpClient, which backs Retrofit, which generates ApiService. A Fetch
 * download manager is built separately from a tagged Context.
 */
package app.di

import android.content.Context
import app.api.ApiService
import app.api.AuthInterceptor
import app.api.PreferencesRepository
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

val networkModule = Kodein.Module("Network Module") {

  bind<HttpLoggingInterceptor>() with singleton { buildLoggingInterceptor() }
  bind<OkHttpClient>() with singleton { buildOkHttpClient(instance(), instance()) }
  bind<Retrofit>() with singleton { buildRetrofit(instance()) }
  bind<ApiService>() with singleton { buildApiService(instance()) }
  bind<Fetch>() with singleton {
    // Needs a Context bound with the tag "ApplicationContext"; an untagged Context binding will
    // not match.
    buildFetch(instance(tag = "ApplicationContext"))
  }
}

private fun buildApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)

private fun buildFetch(context: Context): Fetch =
    Fetch.Impl.getInstance(FetchConfiguration.Builder(context).apply {
      // At most four downloads run at the same time.
      setDownloadConcurrentLimit(4)
      enableAutoStart(true)
      enableLogging(true)
      enableRetryOnNetworkGain(true)
      // The interval is in milliseconds, so progress is reported once per second.
      setProgressReportingInterval(1000)
      setNamespace("DownloadActivity")
    }.build())

private fun buildLoggingInterceptor(): HttpLoggingInterceptor =
    HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }

private fun buildOkHttpClient(
    preferencesRepository: PreferencesRepository,
    loggingInterceptor: HttpLoggingInterceptor
): OkHttpClient =
    OkHttpClient.Builder().apply {
      // The logging interceptor is not added to the client directly; it reaches the client only
      // through AuthInterceptor.
      addInterceptor(AuthInterceptor(preferencesRepository, loggingInterceptor))
      connectTimeout(30, TimeUnit.SECONDS)
      writeTimeout(30, TimeUnit.SECONDS)
      readTimeout(30, TimeUnit.SECONDS)
      build()
    }.build()

private fun buildRetrofit(okHttpClient: OkHttpClient) =
    Retrofit.Builder().apply {
      // Retrofit rejects a base URL that does not end in "/", so a URL set through the system
      // property must end with one.
      baseUrl(baseUrl())
      addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
      addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      client(okHttpClient)
      build()
    }.build()

/**
 * The server's base URL; the system property "garlavan.api.url" points it at another server.
 */
internal fun baseUrl(): String = System.getProperty("garlavan.api.url") ?: "https://backend.example/service/api/"
