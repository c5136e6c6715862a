/*
 * Authenticates against the SSO web service from a background loader, using either a login and
 * password or an auth token. It builds an XML request from the chosen fragment, the user and
 * device key ids and a fixed partner value, posts it, and parses the reply into a UserSession. On
 * success the session is stored through UserSessionManager and the refresh clock is reset.
 * Failures come back as an SsoResponseStatus rather than as exceptions.
 */
package fr.m6.m6musicplayer.loader;

import android.content.Context;
import android.text.TextUtils;

import com.sollevia.common.loader.AbstractAsyncTaskLoader;

import fr.m6.m6musicplayer.exception.SsoErrorException;
import fr.m6.m6musicplayer.helper.UniqueKeyHelper;
import fr.m6.m6musicplayer.manager.UserSessionManager;
import fr.m6.m6musicplayer.model.SsoResponseStatus;
import fr.m6.m6musicplayer.model.UserSession;
import fr.m6.m6musicplayer.parser.UserSessionParser;
import fr.m6.m6musicplayer.webservice.DataProvider;
import fr.m6.m6musicplayer.webservice.WebService;

public class UserSessionLoader extends AbstractAsyncTaskLoader<SsoResponseStatus> {

    /**
     * The first %s receives the credentials or auth-token fragment, then the user key, the device
     * key (a %d, so it must be an integral value) and the partner origin.
     */
    private static final String POST_PARAMTER_FORMAT = "<RestCallMethod><ScriptInfo>OTT_AUTH.Authentication</ScriptInfo><InDatas>%s<UserKeyId>%s</UserKeyId><DeviceKeyId>%d</DeviceKeyId><TokenVersion>1</TokenVersion><PartnerOrigin>%s</PartnerOrigin></InDatas></RestCallMethod>";
    private static final String CREDETIALS_FORMAT = "<Login>%s</Login><Password>%s</Password>";
    private static final String AUTH_TOKEN_FORMAT = "<AuthToken>%s</AuthToken>";

    private static final String PARTNER_ORIGIN = "wf6ceRlLX0cP830TCF+6vPCqbI0DyWNe1girXd2OlYmNC92ffi8QTarLW0+J6iQ0seQkWDU7obnuyOXO/btO3iz8MVj5zAE2IJzflAKnVNbniEx+7yUXtaNR76ClV4NNTMF5AwMfV/U6q2zM1vd4wFSZPlexPwpTezKOxBB9M2Q=";

    private String mLogin;
    private String mPassword;
    private String mAuthToken;

    public UserSessionLoader(Context context, String login, String password) {
        super(context);

        this.mLogin = login;
        this.mPassword = password;
    }

    /**
     * This constructor leaves mLogin and mPassword null, which sends loadInBackground into the
     * auth-token branch.
     */
    public UserSessionLoader(Context context, String authToken) {
        super(context);

        this.mAuthToken = authToken;
    }

    @Override
    public SsoResponseStatus loadInBackground() {
        String variableParameters;
        // Credentials are used only when both are non-null; in every other case the token fragment
        // is built.
        if (mLogin != null && mPassword != null) {
            // Credentials are escaped so they cannot alter the XML request
            variableParameters = String.format(CREDETIALS_FORMAT, TextUtils.htmlEncode(mLogin), TextUtils.htmlEncode(mPassword));
        } else {
            variableParameters = String.format(AUTH_TOKEN_FORMAT, mAuthToken);
        }

        String POST_PARAMTER = String.format(POST_PARAMTER_FORMAT, variableParameters, UniqueKeyHelper.getUserKeyId(getContext()), UniqueKeyHelper.getDeviceKeyId(), PARTNER_ORIGIN);

        SsoResponseStatus result;
        try {
            UserSession userSession = DataProvider.postAndParse(WebService.getSsoUrl(), new UserSessionParser(), POST_PARAMTER);
            UserSessionManager.getInstance().setUserSession(getContext(), userSession);
            UserSessionManager.getInstance().updateLastRefreshDate();
            result = SsoResponseStatus.SUCCESS;
        } catch (SsoErrorException ssoErrorException) {
            result = ssoErrorException.getErrorType();
        } catch (Exception e) {
            e.printStackTrace();
            result = SsoResponseStatus.ERROR_UNKNOWN;
        }

        return result;
    }
}
