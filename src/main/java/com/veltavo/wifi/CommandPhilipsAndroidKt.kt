/*
 * Holds the character set for random device ids and the signing key.
 */
@file:JvmName("CommandPhilipsAndroidKt")

package com.veltavo.wifi

const val ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm"
const val SECRET_KEY = "ZmVaw4ZGCTZcVjdO5En87hlOTIAkoP0nA0VxbhWXj3AMm7nFyFBX/JGg6ihhmzrLTSFsWk7U9JDBzWsaaolImB=="
