// androidx.recyclerview members under the obfuscated names the app's calls use.
package app.compat.recyclerview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.k(listener: RecyclerView.OnScrollListener) = addOnScrollListener(listener)

fun RecyclerView.g1(position: Int) = scrollToPosition(position)

fun LinearLayoutManager.L2(stackFromEnd: Boolean) = setStackFromEnd(stackFromEnd)

@Suppress("DEPRECATION")
fun RecyclerView.ViewHolder.j() = adapterPosition
