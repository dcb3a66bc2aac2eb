/*
 * Adds session handling on top of Api. For each call it reads the current auth header from a
 * CloudManagerDelegate, and it adds the device id and name to logins. It wraps each caller
 * callback in a Proxy that also reports the outcome to the delegate. Failures reach the delegate
 * before the caller, so a session-ending error is handled first, while successes of authorized
 * calls let the delegate extend the session. Book and sample downloads are synchronous and report
 * 401 and 403 to the delegate themselves.
 */
package com.velrarel.cloud;

import android.content.Context;

import com.velrarel.DeviceUuidFactory;
import com.velrarel.Utils;
import com.velrarel.cloud.model.AuthData;
import com.velrarel.cloud.model.Block;
import com.velrarel.cloud.model.Book;
import com.velrarel.cloud.model.BookReadingSession;
import com.velrarel.cloud.model.BookResponse;
import com.velrarel.cloud.model.CloudApiError;
import com.velrarel.cloud.model.Library;
import com.velrarel.cloud.model.UserBooksDetails;
import com.velrarel.cloud.model.UserInfo;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

// High level API, manage state and automatically reports severe errors.
//
// !Important: all methods are proxying retrofit callbacks using android main
// thread which will ensure safe delivery of callback data into main thread.
public class CloudManager {
	private final Context context;
	private Api api;
	private CloudManagerDelegate delegate;

	public CloudManager(Context context, CloudManagerDelegate delegate, Api api) {
		// Holds the application context so the manager does not keep an Activity alive.
		this.context = context.getApplicationContext();
		this.api = api;
		this.delegate = delegate;
	}

	private String getDeviceId() {
		// The device id comes from DeviceUuidFactory and is sent with both login calls.
		return DeviceUuidFactory.getDeviceUuid(context).toString();
	}

    public void resetPassword(String email, final ApiCallback<Void> callback) {
		this.api.resetPassword(email, new Proxy<>(callback, false));
    }

	public void getUserInfo(final ApiCallback<UserInfo> callback) {
		// The header is read at call time, so a request made after a new login uses the new
		// header.
		this.api.getUserInfo(delegate.getAuthHeader(), new Proxy<>(callback, true));
	}

	public void authorize(String login, String password, final ApiCallback<AuthData> callback) {
		this.api.authorize(login, password, getDeviceId(), Utils.getDeviceName(), new Proxy<>(callback, false));
	}

	public void authorizeViaFacebook(String accessToken, final ApiCallback<AuthData> callback) {
		this.api.authorizeViaFacebook(accessToken, getDeviceId(), Utils.getDeviceName(), new Proxy<>(callback, false));
	}

	public void getUserBooksDetails(final ApiCallback<UserBooksDetails> callback) {
		this.api.getUserBooksDetails(delegate.getAuthHeader(), new Proxy<>(callback, true));
	}

	public void getLibrary(final ApiCallback<Library> callback) {
		this.api.getLibrary(delegate.getAuthHeader(), new Proxy<>(callback, true));
	}

	public void saveReadingSession(List<BookReadingSession> bookReadingSessions, final ApiCallback<Void> callback) {
		this.api.saveReadingSession(delegate.getAuthHeader(), bookReadingSessions, new Proxy<>(callback, true));
	}

	public void deleteSample(String sampleBookId, final ApiCallback<Void> callback) {
		this.api.deleteSample(delegate.getAuthHeader(), sampleBookId, new Proxy<>(callback, true));
	}

	public void getBook(String bookId, final ApiCallback<Book> callback) {
		// Unwraps BookResponse to its book field; the Proxy is flagged false, so a successful book
		// fetch reports onSuccess(false).
		this.api.getBook(delegate.getAuthHeader(), bookId, new Proxy<>(new ApiCallback<BookResponse>() {
			@Override
			public void success(BookResponse bookResponse) {
				callback.success(bookResponse.book);
			}

			@Override
			public void failure(CloudApiError error) {
				callback.failure(error);
			}
		}, false));
	}

	public void getBlock(String blockId, final ApiCallback<Block> callback) {
		this.api.getBlock(delegate.getAuthHeader(), blockId, new Proxy<>(new ApiCallback<Block>() {
			@Override
			public void success(Block block) {
				callback.success(block);
			}

			@Override
			public void failure(CloudApiError error) {
				callback.failure(error);
			}
		}, false));
	}

	public Response getSampleFile(String sampleBookId) {
		Response r;
		// A RetrofitError without a response, such as a network failure, is rethrown to the
		// caller; if it has one, that response is used below.
		try {
			r = this.api.getSampleFile(delegate.getAuthHeader(), sampleBookId);
		} catch (RetrofitError e) {
			// Retrofit throws for a status other than 2xx; that response is checked below.
			if (e.getResponse() == null) throw e;
			r = e.getResponse();
		}
	  	// The Response is returned whatever its status, so the caller must check getStatus; both
	  	// 401 and 403 reach the delegate as UNAUTHORIZED_ACCESS_ERROR.
	  	if (r.getStatus() == 401) {
	  		// We need to report errors here because no network callback will happen.
	  		delegate.onError(new CloudApiError(CloudApiError.UNAUTHORIZED_ACCESS_ERROR));
	  	} else if (r.getStatus() == 403) {
			delegate.onError(new CloudApiError(CloudApiError.UNAUTHORIZED_ACCESS_ERROR));
		}

		return r;
	}

	public Response getBookFile(String bookId) {
		// Computed by native code from the book id and sent as the RPEK header.
		String rpek = RpekUtil.rpek(bookId);
		Response r;
		try {
			r = this.api.getBookFile(delegate.getAuthHeader(), rpek, bookId);
		} catch (RetrofitError e) {
			if (e.getResponse() == null) throw e;
			r = e.getResponse();
		}
		if (r.getStatus() == 401) {
			// We need to report errors here because no network callback will happen.
			delegate.onError(new CloudApiError(CloudApiError.UNAUTHORIZED_ACCESS_ERROR));
		} else if (r.getStatus() == 403) {
			delegate.onError(new CloudApiError(CloudApiError.UNAUTHORIZED_ACCESS_ERROR));
		}

		return r;
	}

  /**
   * Inner class so it can reach the outer delegate; callback may be null, in which case only the
   * delegate hears the result.
   */
  private class Proxy<T> implements ApiCallback<T> {
      private final ApiCallback<T> callback;
      private final boolean isAuthorizedRequest;

      public Proxy(ApiCallback<T> callback, boolean isAuthorizedRequest) {
          this.callback = callback;
          this.isAuthorizedRequest = isAuthorizedRequest;
      }

      public void success(T object) {
          if (callback != null) callback.success(object);
          // Runs after the caller's callback; with isAuthorizedRequest true, a delegate such as
          // SessionManager resets its expiry timer.
          delegate.onSuccess(isAuthorizedRequest);
      }

      public void failure(CloudApiError error) {
          // The delegate goes first, so a session ended for UNAUTHORIZED_ACCESS_ERROR is already
          // cleared when the caller handles the failure.
          delegate.onError(error);
          if (callback != null) callback.failure(error);
      }
  }
}
