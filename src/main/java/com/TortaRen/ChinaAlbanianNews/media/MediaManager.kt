package com.TortaRen.ChinaAlbanianNews.media

class MediaManager
