package com.TortaRen.ChinaAlbanianNews.media

/**
 * The player events AudioService reports to its listener and MediaManager hands on.
 */
enum class MediaIncident {
    MediaPrepared,
    MediaError,
    /**
     * On this, MediaManager moves to the next playlist item, if any.
     */
    MediaFinish,
    BufferingStart,
    BufferingEnd,
    MediaPlay,
    MediaPause,
    MediaUpdate
}
