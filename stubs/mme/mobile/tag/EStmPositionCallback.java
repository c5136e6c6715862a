// Stand-in for the eStat audience tag SDK (outside SDK): gives the tag the player's position.
package mme.mobile.tag;

public interface EStmPositionCallback {

    int getPosition();
}
