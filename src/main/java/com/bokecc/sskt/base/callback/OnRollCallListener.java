/*
 * Roll-call callbacks mirroring OnBallotListener but carrying Vote and VoteResult beans.
 */
package com.bokecc.sskt.base.callback;

import com.bokecc.sskt.base.bean.Vote;
import com.bokecc.sskt.base.bean.VoteResult;

public interface OnRollCallListener {
	
	void onStart(Vote vote);
	
	void onStop(String voteId);
	
	void onResult(VoteResult result);
}
