/*
 * Serializable bean for the session token and its two dates; of these, only the token has a
 * getter.
 */
package fr.m6.m6musicplayer.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The SSO session: its token and the dates the server gave it.
 */
public class UserSession implements Serializable {

    /**
     * Kept fixed so that a stored session still deserializes while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String authToken;

    private Date creationDate;

    private Date expirationDate;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
