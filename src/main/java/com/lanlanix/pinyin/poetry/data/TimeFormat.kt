package com.lanlanix.pinyin.poetry.data

/**
 * Milliseconds as "mm:ss", e.g. 83000 gives "01:23".
 */
fun Int.formatTime(): String = "%02d:%02d".format(this / 60000, this / 1000 % 60)
