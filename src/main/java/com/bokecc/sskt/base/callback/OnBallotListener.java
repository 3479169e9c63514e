/*
 * Callbacks for a ballot's lifecycle: start with the Ballot, stop by vote id, then the result.
 */
package com.bokecc.sskt.base.callback;

import com.bokecc.sskt.base.bean.Ballot;
import com.bokecc.sskt.base.bean.BallotResult;

public interface OnBallotListener {
	
	void onStart(Ballot ballot);
	
	void onStop(String voteId);
	
	void onResult(BallotResult result);
}
