/*
 * Operations a player controls component offers: show, hide, toggle, retry and volume refresh.
 */
package fr.m6.m6musicplayer.fragment.player;

public interface PlayerControls {
    void showControls();
    void hideControls();
    void toggleControls();

    void onRetryOnError();

    void updateVolumeView();
}
