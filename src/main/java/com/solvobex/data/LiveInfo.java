package com.solvobex.data;

/**
 * Plain holder for stream ids and the camera type. All default to zero.
 */
public class LiveInfo {
    public long userGroupId = 0;
    public long streamId = 0;
    public int cameraType = 0;
}
