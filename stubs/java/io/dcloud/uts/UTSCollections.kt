/*
 * Stand-in for the uni-app x runtime's array and map types and its console (see UTSAndroid.kt).
 */
package io.dcloud.uts

open class UTSArray<T>(items: Collection<T>) : ArrayList<T>(items)

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray(items.asList())

/**
 * A map built from [key, value] pairs.
 */
open class Map<K, V>(entries: Iterable<Iterable<*>>) : LinkedHashMap<K, V>() {
    init {
        for (entry in entries) {
            val pair = entry.toList()
            @Suppress("UNCHECKED_CAST")
            put(pair[0] as K, pair[1] as V)
        }
    }
}

object console {
    @JvmStatic
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}
