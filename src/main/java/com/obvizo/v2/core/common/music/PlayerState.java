package com.obvizo.v2.core.common.music;

/** The player's status, for the sound it concerns (null when none). */
public class PlayerState {

	private final PlayerStatus mStatus;
	private final PlayerSound mSound;

	public PlayerState(PlayerStatus status, PlayerSound sound) {
		mStatus = status;
		mSound = sound;
	}

	public PlayerStatus getStatus() {
		return mStatus;
	}

	public PlayerSound getSound() {
		return mSound;
	}
}
