/*
 * Reads a single sign-on REST response into a user session with a pull parser. The Status element
 * must hold the success code, because any other status throws SsoErrorException and ends the
 * parse. The token and the creation and expiration times are read from Output. Null is returned
 * when no RestCallResult element is present.
 */
package fr.m6.m6musicplayer.parser;

import fr.m6.m6musicplayer.exception.SsoErrorException;
import fr.m6.m6musicplayer.model.SsoResponseStatus;
import fr.m6.m6musicplayer.model.UserSession;

import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class UserSessionParser extends AbstractPullParser<UserSession> {

	@Override
	protected UserSession parse(XmlPullParser parser) throws Exception {
		UserSession userSession = null;

		while (!this.isEndDocument()) {
			if (this.isStartTag("RestCallResult")) {
				userSession = new UserSession();

				while (!this.isNextEndTag("RestCallResult")) {
					if (this.isStartTag("Status")) {
						int statusId = this.readNextTextAsInt();
                        
						final SsoResponseStatus responseStatus = SsoResponseStatus.getResponseStatus(statusId);
                        // The check happens as soon as Status is read, so values already taken
                        // from an earlier Output are discarded along with the session.
                        if (SsoResponseStatus.SUCCESS != responseStatus) {
                            throw new SsoErrorException(responseStatus);
                        }
                        
					} else if (this.isStartTag("Output")) {
						while (!this.isNextEndTag("Output")) {
							if (this.isStartTag("AuthToken")) {
								userSession.setAuthToken(this.readNextTextAsString());
							} else if (this.isStartTag("Expirationdate")) {
								long expirationDateTimestamp = this.readNextTextAsLong();
								// Timestamps are in seconds and are scaled to milliseconds, so
								// 1000 becomes 1000000 ms after the epoch.
								userSession.setExpirationDate(new Date(expirationDateTimestamp * 1000));
							} else if (this.isStartTag("CreationDate")) {
								long creationDateTimestamp = this.readNextTextAsLong();
								userSession.setCreationDate(new Date(creationDateTimestamp * 1000));
							}
						}
					}
				}
			}

			parser.next();
		}

		return userSession;
	}

}
