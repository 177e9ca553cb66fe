/*
 * Extension helpers for collections, maps, arrays and Bundles. They count matches, build debug
 * strings, fold a list into a string and copy a Bundle or map into a HashMap or a pair list.
 */
package com.syroza.internetofthings.utility

import android.os.Bundle

/**
 * Matching uses ==, which is equals, so equal but distinct objects are counted.
 */
fun <E> Collection<E>.getCountOf(element: E) : Int{
    var count = 0

    for (it in this)
        if(it == element)
            count+=1

    return  count
}

fun List<*>.print(): String{
    var string = "["
    for(s in this) string += "\t$s,"

    // Removes the comma after the last element before the bracket closes.
    string = string.substring(0, string.length - 1)

    return string + "]"
}

/**
 * Each value is formatted with List.print and each entry is followed by a comma, which the
 * substring then trims from the last one.
 */
fun Map<*, List<*>>.print(): String{
    var string = "{\n"
    this.forEach {
        (k, v) -> string += "\t$k : ${v.print()},"
    }

    string = string.substring(0, string.length - 1)

    return string + "\n}"
}

fun Array<*>.print(): String{
    var string = "["
    for(s in this) string += "$s,"

    string = string.substring(0, string.length - 1)

    return string + "]"
}

fun Map<String, String>.printStr(): String{
    var string = "{\n"
    this.forEach {
        (k, v) -> string += "\t$k : $v,\n"
    }

    string = string.substring(0, string.length - 1)

    return string + "\n}"
}


/**
 * Throws on an empty list. With the default "", every element is folded in order starting from the
 * empty string; for example, ["a","b"] with { acc, s -> acc + s } gives "ab".
 */
fun <T : Any> ArrayList<T>.reduceToString(initial: String = "", operation: (String, T) -> String): String{
    val iterator = this.iterator()
    if (!iterator.hasNext()) throw UnsupportedOperationException("Empty collection can't be reduced.")
    var accumulator = initial
    // a non-empty initial value skips the first element
    if(accumulator != "") iterator.next()
    while (iterator.hasNext()) {
        accumulator = operation(accumulator, iterator.next())
    }
    return accumulator
}

fun <F> Bundle.toHashMap(): HashMap<String, F> {
    val map = HashMap<String, F>()
    val iterator = this.keySet().iterator()
    while (iterator.hasNext()) {
        val key = iterator.next()!!
        // The cast to F is unchecked, so a mismatched value fails only where it is later read as
        // F.
        map.put(key, this.get(key) as F)
    }

    return map
}

fun <E : Any, F : Any> Map<E, F>.toPairList(): ArrayList<Pair<E, F>> {
    val list = ArrayList<Pair<E, F>>()
    // associateBy runs only for its side effect of appending each entry as a Pair, and the map it
    // returns is discarded.
    this.entries.associateBy({it.key}, {list.add(Pair(it.key, it.value))})
    return list
}
