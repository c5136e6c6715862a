/*
 * Shows a dialog for writing and sending a tweet, prefilled with a start text that one of the
 * factory methods builds: a run of hashtags with a space after each, or an @mention of a tweet's
 * author. The start text is stored in the fragment arguments, read in onCreate and placed in the
 * edit box in onCreateView, where a watcher keeps the remaining-characters counter in step. The
 * send button starts a loader that posts the box's text. A success closes the dialog with a
 * confirmation toast, while a failure keeps it open with an error toast. The account avatar from
 * TwitterManager is loaded once the activity exists.
 */
package fr.m6.m6musicplayer.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.helper.AnalyticsHelper;
import fr.m6.m6musicplayer.helper.UniversalImageLoaderHelper;
import fr.m6.m6musicplayer.loader.SendTwitterMessageLoader;
import fr.m6.m6musicplayer.twitter.TwitterManager;

import java.util.List;

import twitter4j.Status;

public class TwitterSendMessageDialogFragment extends DialogFragment {


    /**
     * One send loader exists at a time, and this id ties the send button's click to these
     * callbacks.
     */
    private static final int SEND_MESSAGE_LOADER_ID = 27;

    private String mInitialText;

    private EditText mEditText;

    private ImageView mAvatar;

    private TextView mRemainingChars;

    private static final String ARG_DEBUT_STRING = "ARG_DEBUT_STRING";

    private static final String REMAINING_CHARS_FORMAT = "%d";

    /**
     * The input filter enforces this cap, and the remaining-characters count is measured from it.
     */
    private static final int TWITTER_MAX_CHARS = 140;

    private LoaderManager.LoaderCallbacks<Boolean> mSendMessageLoaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean isSuccess) {
            // Destroying the finished loader makes the next click's initLoader build a new loader
            // with the text then in the box. Without this, initLoader would reuse the old loader
            // and its old text.
            getLoaderManager().destroyLoader(SEND_MESSAGE_LOADER_ID);
            if (isSuccess) {
                AnalyticsHelper.sendEvent(getActivity(), "envoi_post_twitter_success");
                Toast.makeText(getActivity(), R.string.livefeed_message_sent, Toast.LENGTH_SHORT).show();
                dismiss();
            } else {
                Toast.makeText(getActivity(), R.string.livefeed_send_message_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            // The text is captured when the loader is created, so edits made after the click are
            // not sent.
            return new SendTwitterMessageLoader(getActivity(), mEditText.getText().toString());
        }
    };

    public static TwitterSendMessageDialogFragment newInstance(List<String> listSharedHash) {
        StringBuilder sb = new StringBuilder(listSharedHash.size()*2);
        for (String sharedHash : listSharedHash) {
            // Each tag gets a trailing space, so the list ["#a", "#b"] yields "#a #b ", ready for
            // more text.
            sb.append(sharedHash).append(" ");
        }
        return newInstance(sb.toString());
    }

    public static TwitterSendMessageDialogFragment newInstance(Status tweetToAnswer) {
        // The trailing space separates the mention from whatever the user types next.
        return newInstance("@"+ tweetToAnswer.getUser().getScreenName() + " ");
    }

    public static TwitterSendMessageDialogFragment newInstance(String prefixString) {
        TwitterSendMessageDialogFragment dialogFragment = new TwitterSendMessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEBUT_STRING, prefixString);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public TwitterSendMessageDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInitialText = getArguments().getString(ARG_DEBUT_STRING);

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.twitter_send_message_dialog_fragment, null);

        mEditText = (EditText) view.findViewById(R.id.message);
        mAvatar = (ImageView) view.findViewById(R.id.avatar);

        // The watcher is added only after this call, so it does not fire for the prefilled text.
        mEditText.setText(mInitialText);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts down from 140: with 12 characters in the box the counter shows 128.
                mRemainingChars.setText(String.format(REMAINING_CHARS_FORMAT, TWITTER_MAX_CHARS - s.length()));
            }
        });
        // Puts the cursor after the prefilled text so typing continues it.
        mEditText.setSelection(mInitialText.length());
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TWITTER_MAX_CHARS)});

        mRemainingChars = (TextView) view.findViewById(R.id.remaining_chars);
        // The counter is set here for the prefilled text, because the watcher fires only on later
        // edits. For example, an 8-character mention gives 132.
        mRemainingChars.setText(String.format(REMAINING_CHARS_FORMAT, TWITTER_MAX_CHARS - mEditText.getEditableText().length()));

        View sendMessageButton = view.findViewById(R.id.send);
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLoaderManager().initLoader(SEND_MESSAGE_LOADER_ID, null, mSendMessageLoaderCallbacks);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String avatarUrl = TwitterManager.getInstance().getTwitterInfos(getActivity()).getAvatarUrl();

        // The placeholder drawable is passed along with the URL to the image-loading helper.
        UniversalImageLoaderHelper.loadImageAfterLayout(avatarUrl, mAvatar, R.drawable.twitter_avatar_placeholder);
    }
}
