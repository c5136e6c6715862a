/*
 * Runs the sign-in screen. The Connect button, or the keyboard's done key, checks both fields,
 * shows a progress dialog and starts a UserSessionLoader that returns an SsoResponseStatus. When
 * the loader finishes it is destroyed and the dialog is dismissed; success opens MainActivity and
 * forwards any deep link, while failure shows a mapped error dialog. A layout listener swaps the
 * title, the subtitle and the two password-recovery links depending on whether the soft keyboard
 * appears open. Dialog work from the loader callbacks is posted through mHandler, whose queue is
 * cleared in onDestroy.
 */
package fr.m6.m6musicplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.fragment.dialog.ErrorDialogFragment;
import fr.m6.m6musicplayer.fragment.dialog.ProgressDialogFragment;
import fr.m6.m6musicplayer.helper.AnalyticsHelper;
import fr.m6.m6musicplayer.helper.EStatHelper;
import fr.m6.m6musicplayer.loader.UserSessionLoader;
import fr.m6.m6musicplayer.model.EStatTagEnum;
import fr.m6.m6musicplayer.model.SsoResponseStatus;

public class LoginActivity extends FragmentActivity {

	/**
	 * Reused on every attempt; because the loader is destroyed on completion, the next initLoader
	 * call builds a fresh one from the current field values instead of returning the old result.
	 */
	private final static int LOADER_ID = 5;

	/**
	 * Opened in an external viewer by either password-recovery view.
	 */
	private final static String PASSWORD_RECOVERY_URL = "http://espaceclient.canalplus.canal-plus.com/pass/authenticate.php?pass=pwdreinit_gene_gene&pass_target=http%3A%2F%2Fespaceclient.canalplus.canal-plus.com%2Fsecure%2F0%2Faccueil%2Fpid3181-accueil.html";
	/**
	 * Assigned just before the loader starts, so it is set whenever dismissProgressDialog runs.
	 */
	private ProgressDialogFragment mProgressDialogFragment;

	/**
	 * Caches the views looked up in onCreate; cleared in onDestroy.
	 */
	private static class ViewHolder {
		View rootView;
		EditText username;
		EditText password;
		View connection;
		View passwordRecovery1;
		View passwordRecovery2;
		TextView loginSubtitle;
		TextView loginTitle;
	}

	private ViewHolder mViewHolder;
	/**
	 * Created with the activity on the main thread, so posted runnables run there.
	 */
	private Handler mHandler = new Handler();

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_activity);
		mViewHolder = new ViewHolder();
		mViewHolder.rootView = findViewById(R.id.root_view);
		mViewHolder.username = (EditText) findViewById(R.id.username);
		mViewHolder.password = (EditText) findViewById(R.id.password);
		mViewHolder.connection = findViewById(R.id.connection);
		mViewHolder.passwordRecovery1 = findViewById(R.id.password_recovery_1);
		mViewHolder.passwordRecovery2 = findViewById(R.id.password_recovery_2);
		mViewHolder.loginSubtitle = (TextView) findViewById(R.id.login_subtitle);
		mViewHolder.loginTitle = (TextView) findViewById(R.id.login_title);

		mViewHolder.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Compares the window's root height with this layout's height; e.g. a 1920-pixel
				// root and a 1100-pixel layout give 820, which is above 100, so the compact layout
				// with recovery link 1 and no title is shown.
				int heightDiff = mViewHolder.rootView.getRootView().getHeight() - mViewHolder.rootView.getHeight();
				if (heightDiff > 100) { // A large height difference is taken as the soft keyboard being shown.
					mViewHolder.passwordRecovery1.setVisibility(View.VISIBLE);
					mViewHolder.passwordRecovery2.setVisibility(View.GONE);
					mViewHolder.loginTitle.setVisibility(View.GONE);
					mViewHolder.loginSubtitle.setVisibility(View.GONE);
				} else {
					mViewHolder.passwordRecovery1.setVisibility(View.GONE);
					mViewHolder.passwordRecovery2.setVisibility(View.VISIBLE);
					mViewHolder.loginTitle.setVisibility(View.VISIBLE);
					mViewHolder.loginSubtitle.setVisibility(View.VISIBLE);
				}
			}
		});
		mViewHolder.connection.setOnClickListener(mOnConnectionClick);
		mViewHolder.passwordRecovery1.setOnClickListener(mOnPasswordRecoveryClick);
		mViewHolder.passwordRecovery2.setOnClickListener(mOnPasswordRecoveryClick);
		mViewHolder.loginSubtitle.setMovementMethod(LinkMovementMethod.getInstance());
		int color = getResources().getColor(R.color.light_blue);
		String subtitleStart = getString(R.string.login_subtitle_start);
		// Only the first subtitleStart.length() characters get the light blue color; e.g. a
		// 12-character start colors indices 0 to 11 and the rest keeps the default color.
		Spannable loginSubTitle = new SpannableString(subtitleStart + getString(R.string.login_subtitle));
		loginSubTitle.setSpan(new ForegroundColorSpan(color), 0, subtitleStart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mViewHolder.loginSubtitle.setText(loginSubTitle);

		mViewHolder.password.setOnEditorActionListener(mOnEditorActionListener);
		EStatHelper.sendHit(EStatTagEnum.LOGIN);
		AnalyticsHelper.startActivity(this, "ecranconnexion");
	}

	/**
	 * Analytics
	 */
	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsHelper.endActivity(getApplicationContext());
	}

	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Check if the user clicked on the validation key.
			if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
					|| actionId == EditorInfo.IME_ACTION_DONE) {
				// Either an Enter key event or the IME done action (&& binds before ||) reuses the
				// Connect click, so validation and loading go through one path.
				mViewHolder.connection.performClick();
				return true;
			}
			return false;
		}
	};

	private OnClickListener mOnConnectionClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// An empty username or password shows an error dialog and starts nothing.
			if (areLoginFieldsValid()) {
				mProgressDialogFragment = ProgressDialogFragment.newInstance(getString(R.string.login_connection_in_progress));
				mProgressDialogFragment.show(getSupportFragmentManager(), "ProgressDialogFragment");

				// Login using user session loader.
				getSupportLoaderManager().initLoader(LOADER_ID, null, mUserSessionLoaderCallbacks);
			}
		}
	};

	private OnClickListener mOnPasswordRecoveryClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(PASSWORD_RECOVERY_URL));
			startActivity(intent);
		}
	};

	private boolean areLoginFieldsValid() {
		String username = mViewHolder.username.getText().toString();
		String password = mViewHolder.password.getText().toString();

		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			showErrorDialog(getString(R.string.error_mandatory_fields));
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mViewHolder = null;
		// Drops any still-queued dismiss or error runnables so they never run after the activity
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	//*******************************
	// Internals
	//*******************************

	private LoaderCallbacks<SsoResponseStatus> mUserSessionLoaderCallbacks = new LoaderCallbacks<SsoResponseStatus>() {

		@Override
		public Loader<SsoResponseStatus> onCreateLoader(int id, Bundle args) {
			// Credentials are read from the fields when the loader is created, which happens on
			// each attempt because the previous loader was destroyed.
			return new UserSessionLoader(getApplicationContext(), mViewHolder.username.getText().toString(), mViewHolder.password.getText()
					.toString());
		}

		@Override
		public void onLoadFinished(Loader<SsoResponseStatus> loader, SsoResponseStatus error) {

			// Destroying the loader first lets a failed attempt be retried with new credentials.
			getSupportLoaderManager().destroyLoader(LOADER_ID);

			dismissProgressDialog();

			// Any status other than SUCCESS takes the error path.
			if (error == SsoResponseStatus.SUCCESS) {
				goToNextScreen();
			} else {
				showErrorMessag(error);
			}
		}

		@Override
		public void onLoaderReset(Loader<SsoResponseStatus> loader) {
		}
	};

	private void goToNextScreen() {
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		// A deep link passed in under SplashActivity's extra key is copied to MainActivity's
		// intent under the same key.
		Uri deeplinkUri = getIntent().getParcelableExtra(SplashActivity.EXTRA_DEEPLINK_URI);
		if (deeplinkUri != null) {
			intent.putExtra(SplashActivity.EXTRA_DEEPLINK_URI, deeplinkUri);
		}
		startActivity(intent);
		// Finishing removes the login screen, so going back from MainActivity does not return
		// here.
		finish();
	}

	private void showErrorMessag(final SsoResponseStatus error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// -1 means no message: statuses not listed, such as SUCCESS, hit the default case
				// and show no dialog.
				int resId = -1;
				Log.i("APPSTUDIO", "error = " + error);
				switch (error) {
				case ERROR_UNKNOWN:
				case ERROR_TOKEN_EXPIRED:
				case ERROR_TECHNICAL_PROBLEM:
				case ERROR_BAD_REQUEST:
				case ERROR_INVALID_TOKEN:
					resId = R.string.error_generic;
					break;
				case ERROR_WRONG_CREDENTIALS:
					resId = R.string.error_wrong_credentials;
					break;
				case ERROR_WRONG_USER_RIGHT:
					resId = R.string.error_wrong_right;
					break;
				case ERROR_MAXIMUM_DEVICES_REACHED:
					resId = R.string.error_maximum_devices_reached;
					break;
				default:
					break;
				}

				if (resId != -1) {
					showErrorDialog(getString(resId));
				}
			}
		});
	}

	private void dismissProgressDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressDialogFragment.dismiss();
			}
		});
	}

	private void showErrorDialog(String error) {
		ErrorDialogFragment dialogFragment = ErrorDialogFragment.newInstance(error);
		// Shown under ErrorDialogFragment.TAG through the support fragment manager; used for both
		// field validation and loader errors.
		dialogFragment.show(getSupportFragmentManager(), ErrorDialogFragment.TAG);
	}
}
