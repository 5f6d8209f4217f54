package com.obvizo.v2.core.common.music;

/** Events of the player that are no state: a sound that played to its end. */
public enum SoundEventType { SOUND_FINISHED }
