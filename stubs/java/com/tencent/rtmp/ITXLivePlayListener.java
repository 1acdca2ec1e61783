// Stand-in for Tencent LiteAVSDK_Player 5.x (com.tencent.liteav, vendor SDK; not on Maven Central): player events.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    /** event is a PLAY_EVT_* / PLAY_ERR_* code; param holds "EVT_MSG" and, for messages, "EVT_GET_MSG". */
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
