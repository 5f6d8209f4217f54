package com.obvizo.v2.core.common.music;

/** Where the player is: what the sound pages and the notification show. */
public enum PlayerStatus { PLAYING, PAUSED, LOADING, STOPPED }
