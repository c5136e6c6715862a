/*
 * Serializable pair of a Twitter screen name and avatar address, set once by the constructor; only
 * the avatar has a getter.
 */
package fr.m6.m6musicplayer.twitter;

import java.io.Serializable;

/**
 * The signed-in Twitter user's screen name and avatar address, stored in a file by TwitterManager.
 */
public class TwitterInfos implements Serializable {

    /**
     * Kept fixed so that stored files keep reading back after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    private String mName;

    private String mAvatarUrl;

    public TwitterInfos(String name, String avatarUrl) {
        mName = name;
        mAvatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }
}
