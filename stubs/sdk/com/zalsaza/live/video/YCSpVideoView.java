// Stand-in for the live media SDK's com.zalsaza.live.video.YCSpVideoView: a view that plays one
// remote stream (only the members the client calls). All implementations extend SolidStreamView.
package com.zalsaza.live.video;

import com.zalsaza.live.YCConstant;

public interface YCSpVideoView {

	void setVisibility(int visibility);

	void release();

	void setPlayListner(PlayNotify.PlayListner listener);

	void setScaleMode(YCConstant.ScaleMode mode);

	void linkToStream(long userGroupId, long streamId);

	void unLinkFromStream(long userGroupId, long streamId);
}
