/*
 * Holds the top bar image size used by app settings.
 */
package org.sybelix

class AppConsts {
    val TOP_BAR_IMAGE_SIZE = 32
}
