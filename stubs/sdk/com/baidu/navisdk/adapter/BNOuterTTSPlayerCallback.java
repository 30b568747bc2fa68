// Stand-in for the Baidu navigation's outside speech player hook (com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback).
package com.baidu.navisdk.adapter;

public interface BNOuterTTSPlayerCallback {
	int getTTSState();

	void phoneHangUp();

	void phoneCalling();

	void pauseTTS();

	void resumeTTS();

	void stopTTS();

	int playTTSText(String speech, int preempt);

	void releaseTTSPlayer();

	void initTTSPlayer();
}
