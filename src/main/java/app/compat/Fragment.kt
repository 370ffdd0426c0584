// androidx.fragment members under the obfuscated names the app's calls use.
package app.compat

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

fun DialogFragment.E1() = dialog

fun DialogFragment.J1(style: Int, theme: Int) = setStyle(style, theme)

fun Fragment.l() = activity

fun DialogFragment.L1(manager: FragmentManager, tag: String?) = show(manager, tag)

fun DialogFragment.C1() = dismiss()

fun Fragment.s() = parentFragmentManager
