/*
 * Holds a single base address used for downloads.
 */
package com.selmeria.base

object BaseConfig {

    const val DOWNLOAD_URL = "https://docs.example/"

}
