package cn

import android.util.Log
import org.koin.core.logger.Level
import org.koin.core.logger.Logger

class KoinAndroidLogger(level: Level = Level.INFO) : Logger(level) {
    override fun log(level: Level, msg: String) {
        // Only levels at or above the configured level pass; each is written to Logcat at the
        // message's own level.
        if (this.level <= level) {
            logMessage(msg, level)
        }
    }

    fun logMessage(msg: String, level: Level) {
        when (level) {
            Level.DEBUG -> Log.d("[Koin]", msg)
            Level.INFO -> Log.i("[Koin]", msg)
            Level.ERROR -> Log.e("[Koin]", msg)
            else -> {}
        }
    }
}
