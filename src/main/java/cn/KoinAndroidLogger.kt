package cn

import android.util.Log
import org.koin.core.logger.Level
import org.koin.core.logger.Logger

class KoinAndroidLogger(level: Level = Level.INFO) : Logger(level) {
    override fun log(level: Level, msg: String) {
        // Only levels at or above the configured level pass; the shown branch then writes to
        // Logcat only when the configured level is ERROR.
        if (this.level <= level) {
            logMessage(msg)
        }
    }

    fun logMessage(s: String) {
        when (level) {
            Level.ERROR -> Log.e("[Koin]", s)
            else -> {}
        }
    }
}
