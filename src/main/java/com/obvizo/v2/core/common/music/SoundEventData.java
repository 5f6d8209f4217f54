package com.obvizo.v2.core.common.music;

/** An event of the player, for the sound it concerns. */
public class SoundEventData {

	private final SoundEventType mEventType;
	private final PlayerSound mSound;

	public SoundEventData(SoundEventType eventType, PlayerSound sound) {
		mEventType = eventType;
		mSound = sound;
	}

	public SoundEventType getEventType() {
		return mEventType;
	}

	public PlayerSound getSound() {
		return mSound;
	}
}
