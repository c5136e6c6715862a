/*
 * Interface that exposes a Player, plus hide and shrink requests.
 */
package fr.m6.m6musicplayer.fragment.player;

import com.sollevia.m6.media.Player;

public interface VideoPlayerController {
    Player getPlayer();

    void hidePlayer();

    void reduceVideoSize();
}
