/*
 * No-argument, no-result callback; as a fun interface, a lambda can implement it.
 */
package org.brisarex

fun interface ActivityChooserCallback {
    fun onChoose()
}
