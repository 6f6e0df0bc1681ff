// Stand-in for Votifier's VotifierEvent: fired for a vote typed at the console.
package com.vexsoftware.votifier.model;

public class VotifierEvent {
	private final Vote vote;

	public VotifierEvent(Vote vote) {
		this.vote = vote;
	}

	public Vote getVote() {
		return vote;
	}
}
