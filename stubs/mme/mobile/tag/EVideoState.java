// Stand-in for the eStat audience tag SDK (outside SDK): the video states a streaming tag reports.
package mme.mobile.tag;

public enum EVideoState {
    PLAYING, PAUSED, STOPPED
}
