/*
 * Interface that sets a float volume and reports volume as an int.
 */
package fr.m6.m6musicplayer.fragment.player;

public interface VideoVolumeManager {
    void setVolume(float volume);

    int getVolumePercentage();
}
