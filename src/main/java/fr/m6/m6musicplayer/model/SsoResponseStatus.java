/*
 * Turns the integer codes returned by the SSO module into named statuses through
 * getResponseStatus.
 */
package fr.m6.m6musicplayer.model;

/**
 * To encapsulate the response statuses of the SSO module.
 */
public enum SsoResponseStatus {
    // responses codes OK
    SUCCESS,

    // technical error codes
    ERROR_TECHNICAL_PROBLEM, ERROR_BAD_REQUEST,

    // authentication error codes
    ERROR_WRONG_CREDENTIALS, ERROR_WRONG_USER_RIGHT, ERROR_MAXIMUM_DEVICES_REACHED,

    // token validity check errors
    ERROR_TOKEN_EXPIRED, ERROR_INVALID_TOKEN,

    // unknown error code
    ERROR_UNKNOWN;

    /**
     * Both 1 and 0 count as success, and -1 to -7 map one-to-one onto the error constants in
     * declaration order. Example: -5 gives ERROR_MAXIMUM_DEVICES_REACHED. Any other code, such as
     * 2 or -8, gives ERROR_UNKNOWN.
     */
    public static SsoResponseStatus getResponseStatus(final int responseCode) {
        final SsoResponseStatus result;

        switch (responseCode) {
            case 1:
            case 0:
                result = SUCCESS;
                break;
            case -1:
                result = ERROR_TECHNICAL_PROBLEM;
                break;
            case -2:
                result = ERROR_BAD_REQUEST;
                break;
            case -3:
                result = ERROR_WRONG_CREDENTIALS;
                break;
            case -4:
                result = ERROR_WRONG_USER_RIGHT;
                break;
            case -5:
                result = ERROR_MAXIMUM_DEVICES_REACHED;
                break;
            case -6:
                result = ERROR_TOKEN_EXPIRED;
                break;
            case -7:
                result = ERROR_INVALID_TOKEN;
                break;
            default:
                result = ERROR_UNKNOWN;
                break;
        }

        return result;
    }
}
