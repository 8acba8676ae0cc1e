/*
 * Sorts a model name into one of three platform constants by a single letter taken from it.
 */
package com.veltavo.app

object SamsungPlateform {

    private val TYZEN_OS_LIST = listOf("K", "M", "N", "Q", "R", "T", "A", "B", "C")
    private val TRANSITION_OS_LIST = listOf("H", "J")
    private val SAMSUNG_OS_LIST = listOf("D", "E", "F")
    private val ALL_OS_LIST = hashMapOf(
            TYZEN_OS to TYZEN_OS_LIST,
            TRANSITION_OS to TRANSITION_OS_LIST,
            SAMSUNG_OS to SAMSUNG_OS_LIST
    )

    const val TYZEN_OS = "TYZEN_OS"
    const val TRANSITION_OS = "TRANSITION_OS"
    const val SAMSUNG_OS = "SAMSUNG_OS"

    fun getSamsungPlatform(modelName: String): String {
        // UE55KU6000 splits into UE, 55, KU and 6000, giving 'K' and so TYZEN_OS, and UE40H6400
        // gives 'H' and so TRANSITION_OS. A name with fewer than three runs, or an unlisted
        // letter, falls back to TYZEN_OS.
        val platformLetter = "[a-zA-Z]+|\\d+".toRegex().findAll(modelName).elementAtOrNull(2)?.value?.first() ?: ' '
        ALL_OS_LIST.forEach { entry: Map.Entry<String, List<String>> ->
            entry.value.forEach { letter: String ->
                if (letter.contains(platformLetter, true)) return entry.key
            }
        }
        return TYZEN_OS
    }
}
