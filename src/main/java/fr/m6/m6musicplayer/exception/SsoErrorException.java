/*
 * Checked exception that may carry an SsoResponseStatus; the no-argument constructor leaves it
 * null, so getErrorType can return null.
 */
package fr.m6.m6musicplayer.exception;

import fr.m6.m6musicplayer.model.SsoResponseStatus;

public class SsoErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    private SsoResponseStatus mSsoResponseStatus;
    
    public SsoErrorException() {
        super();
    }
    
    public SsoErrorException(SsoResponseStatus ssoResponseStatus) {
        super();
        mSsoResponseStatus = ssoResponseStatus;
    }
   
    public SsoResponseStatus getErrorType() {
        return mSsoResponseStatus;
    }

}
