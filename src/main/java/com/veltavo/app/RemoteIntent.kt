/*
 * Collects compile-time string constants under the com.remote.universal prefix; as const val each
 * is inlined where used, so a changed value reaches other code only when that code is recompiled.
 */
package com.veltavo.app

object RemoteIntent {

    const val INIT_FREE = "com.remote.universal.INIT_FREE"

    const val INIT_SAMSUNG_HJ = "com.remote.universal.INIT_SAMSUNG_HJ"
    const val INIT_PHILIPS_ANDROID = "com.remote.universal.INIT_PHILIPS_ANDROID"
    const val INIT_LG = "com.remote.universal.INIT_LG"
    const val INIT_LG_WEBOS = "com.remote.universal.INIT_LG_WEBOS"
    const val INIT_SONY_ANDROID = "com.remote.universal.INIT_SONY_ANDROID"

    const val REMOTE_INITIALIZED = "com.remote.universal.REMOTE_INITIALIZED"
    const val REMOTE_SEARCH = "com.remote.universal.REMOTE_SEARCH"
    const val REMOTE_CLEARED = "com.remote.universal.REMOTE_CLEARED"
    const val REMOTE_UI_TYPE = "com.remote.universal.REMOTE_UI_TYPE"

}
