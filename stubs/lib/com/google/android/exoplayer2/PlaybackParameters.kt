// Stand-in for ExoPlayer 2 (not served by any registry here): the playback speed.
package com.google.android.exoplayer2

class PlaybackParameters(val speed: Float)
