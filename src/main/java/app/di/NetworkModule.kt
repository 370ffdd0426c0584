package app.di

import android.content.Context
import app.api.ApiService
import app.api.AuthInterceptor
import app.api.PreferencesRepository
import f.g.a.e_2
import f.g.a.f_2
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
  // Both dependencies are resolved by type; PreferencesRepository must be bound in the same
  // container or this fails on first use.
  bind<OkHttpClient>() with singleton { buildOkHttpClient(instance(), instance()) }
  bind<Retrofit>() with singleton { buildRetrofit(instance()) }
  bind<ApiService>() with singleton { buildApiService(instance()) }
  bind<e_2>() with singleton {
    // A singleton keeps this Context for the container's lifetime, so it resolves the tag-bound
    // application context, not a shorter-lived one.
    buildReactiveNetwork(instance(tag = "ApplicationContext"))
  }
}

private fun buildApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)

private fun buildReactiveNetwork(context: Context): e_2 =
    e_2.a_4.a(f_2.a(context).apply {
      e(4)
      b(true)
      d(true)
      c(true)
      g(1000)
      f("DownloadActivity")
    }.a())

private fun buildLoggingInterceptor(): HttpLoggingInterceptor =
    HttpLoggingInterceptor().apply { c(HttpLoggingInterceptor.Level.BODY) }

private fun buildOkHttpClient(
    preferencesRepository: PreferencesRepository,
    loggingInterceptor: HttpLoggingInterceptor
): OkHttpClient =
    OkHttpClient.Builder().apply {
      // The single application interceptor receives the logging interceptor rather than OkHttp
      // registering it separately.
      a(AuthInterceptor(preferencesRepository, loggingInterceptor))
      d(30, TimeUnit.SECONDS)
      K(30, TimeUnit.SECONDS)
      J(30, TimeUnit.SECONDS)
      I()
    }.build()

private fun buildRetrofit(okHttpClient: OkHttpClient) =
    Retrofit.Builder().apply {
      // Retrofit rejects a base URL without a trailing slash; relative endpoint paths resolve
      // under it.
      baseUrl("https://backend.example/service/api/")
      b(retrofit2.y.a.a.f())
      a(RxJava2CallAdapterFactory.d())
      client(okHttpClient)
      build()
    }.build()
