package app.di

/** fragmentModule under the name BaseFragment imports. */
object FragmentModule {
    val module get() = fragmentModule
}
