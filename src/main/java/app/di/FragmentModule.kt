/*
 * Declares a named Kodein module that holds no bindings.
 */
package app.di

import org.kodein.di.Kodein

val fragmentModule = Kodein.Module("Fragment Module") {
}
