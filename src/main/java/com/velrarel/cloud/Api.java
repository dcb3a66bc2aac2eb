/*
 * Wraps the Retrofit interface IApi in an asynchronous client that reports through ApiCallback and
 * turns every RetrofitError into a CloudApiError carrying one numeric code. The constructor sets
 * up Gson parsing, per-type response validation, OkHttp transport and threading. Each public
 * method then builds the request body or passes the auth header through. Its failure handler calls
 * mapRetrofitErrorToCloudApiErrorCode with a flag saying whether a 401 means an expired session or
 * a login-style error carried in the body. The two file downloads are synchronous and return the
 * raw Response.
 */
package com.velrarel.cloud;

import androidx.annotation.Nullable;

import com.velrarel.cloud.model.AuthData;
import com.velrarel.cloud.model.Block;
import com.velrarel.cloud.model.BodyAuthorize;
import com.velrarel.cloud.model.BodyAuthorizeFacebook;
import com.velrarel.cloud.model.BookReadingSession;
import com.velrarel.cloud.model.BookResponse;
import com.velrarel.cloud.model.CloudApiError;
import com.velrarel.cloud.model.Library;
import com.velrarel.cloud.model.UserBooksDetails;
import com.velrarel.cloud.model.UserInfo;
import com.velrarel.cloud.validation.AuthDataResponseValidator;
import com.velrarel.cloud.validation.BookResponseValidator;
import com.velrarel.cloud.validation.LibraryResponseValidator;
import com.velrarel.cloud.validation.UserBooksDetailsResponseValidator;
import com.facebook.stetho.okhttp.StethoInterceptor;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.OkHttpClient;

import java.util.List;
import java.util.concurrent.Executors;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.MainThreadExecutor;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class Api {
	/**
	 * Retrofit proxy created in the constructor; every request goes through it.
	 */
	private IApi api;

	public Api(String apiBaseUrl) {
		// IDENTITY keeps JSON keys exactly equal to Java field names, so a model field must be
		// spelled like the server key, case included.
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
		GsonConverterExtended gsonConverter = new GsonConverterExtended(gson);
		// Validators run after parsing for the matching response type; an exception they raise
		// surfaces as the RetrofitError cause checked in the error mapper.
		gsonConverter.addModelValidators(
				new LibraryResponseValidator(),
				new AuthDataResponseValidator(),
				new UserBooksDetailsResponseValidator(),
				new BookResponseValidator());

		OkHttpClient okHttpClient = new OkHttpClient();
		// As a network interceptor, Stetho observes each request as it is sent over the wire.
		okHttpClient.networkInterceptors().add(new StethoInterceptor());
		OkClient okClient = new OkClient(okHttpClient);

		// One worker thread runs the HTTP calls, so asynchronous requests queue and run one at a
		// time; callbacks are posted to the Android main thread, and logging is off.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(apiBaseUrl)
				.setConverter(gsonConverter)
				.setClient(okClient)
				.setExecutors(Executors.newFixedThreadPool(1), new MainThreadExecutor())
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.build();
		api = restAdapter.create(IApi.class);
	}

	/**
	 * Login call: it passes false because a 401 here carries a reason code in the body and does
	 * not mean an expired session.
	 */
	public void authorize(String login, String password, String deviceId, String deviceName, final ApiCallback<AuthData> callback) {
		api.authorize(new BodyAuthorize(login, password, deviceId, deviceName), new Callback<AuthData>() {
			@Override
			public void success(AuthData authData, Response response) {
				callback.success(authData);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.failure(mapRetrofitErrorToCloudApiErrorCode(error, false));
			}
		});
	}

	public void authorizeViaFacebook(String accessToken, String deviceId, String deviceName, final ApiCallback<AuthData> callback) {
		api.authorizeFacebook(new BodyAuthorizeFacebook(accessToken, deviceId, deviceName), new Callback<AuthData>() {
			@Override
			public void success(AuthData authData, Response response) {
				callback.success(authData);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.failure(mapRetrofitErrorToCloudApiErrorCode(error, false));
			}
		});
	}

	/**
	 * Also sent without a header, so a 401 body is read for code -7, which maps to
	 * UNABLE_TO_RESET_PASSWORD.
	 */
	public void resetPassword(String email, final ApiCallback<Void> callback) {
		api.resetPassword(email, new Callback<Void>() {
			@Override
			public void success(Void aVoid, Response response) {
				callback.success(aVoid);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.failure(mapRetrofitErrorToCloudApiErrorCode(error, false));
			}
		});
	}

	/**
	 * Authorized requests pass true, so any 401 becomes UNAUTHORIZED_ACCESS_ERROR without the body
	 * being read.
	 */
	public void getUserInfo(String authHeader, final ApiCallback<UserInfo> callback) {
		api.getUser(authHeader, new Callback<UserInfo>() {
			@Override
			public void success(UserInfo userInfo, Response response) {
				callback.success(userInfo);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.failure(mapRetrofitErrorToCloudApiErrorCode(error, true));
			}
		});
	}

	public void getUserBooksDetails(String authHeader, final ApiCallback<UserBooksDetails> callback) {
		api.getUserBooks(authHeader, new Callback<UserBooksDetails>() {
			@Override
			public void success(UserBooksDetails userBooksDetails, Response response) {
				callback.success(userBooksDetails);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.failure(mapRetrofitErrorToCloudApiErrorCode(error, true));
			}
		});
	}

	public void getLibrary(@Nullable String authHeader, final ApiCallback<Library> callback) {
		api.getLibrary(authHeader, new Callback<Library>() {
			@Override
			public void success(Library library, Response response) {
				callback.success(library);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.failure(mapRetrofitErrorToCloudApiErrorCode(error, true));
			}
		});
	}

	public void deleteSample(String authHeader, String sampleBookId, final ApiCallback<Void> callback) {
		api.deleteSample(authHeader, sampleBookId, new Callback<Void>() {
			@Override
			public void success(Void aVoid, Response response) {
				callback.success(aVoid);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.failure(mapRetrofitErrorToCloudApiErrorCode(error, true));
			}
		});
	}

	/**
	 * Passes false even though a header may be sent, so a 401 is decoded from the body and not
	 * treated as session expiry; a 403 still maps to UNAUTHORIZED_ACCESS_ERROR.
	 */
	public void getBook(@Nullable String authHeader, String bookId, final ApiCallback<BookResponse> callback) {
		api.getBook(authHeader, bookId, new Callback<BookResponse>() {
			@Override
			public void success(BookResponse bookResponse, Response response) {
				callback.success(bookResponse);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.failure(mapRetrofitErrorToCloudApiErrorCode(error, false));
			}
		});
	}

	public void getBlock(@Nullable String authHeader, String blockId, final ApiCallback<Block> callback) {
		api.getBlock(authHeader, blockId, new Callback<Block>() {
			@Override
			public void success(Block block, Response response) {
				callback.success(block);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.failure(mapRetrofitErrorToCloudApiErrorCode(error, false));
			}
		});
	}

	/**
	 * Synchronous: it blocks the calling thread and throws RetrofitError on failure instead of
	 * going through the error mapper; the streamed body is left for the caller to read.
	 */
	public Response getSampleFile(String authHeader, String sampleBookId) {
		return api.getSampleFile(authHeader, sampleBookId);
	}

	public Response getBookFile(String authHeader, String rpek, String bookId) {
		return api.getBookFile(authHeader, rpek, bookId);
	}

	public void saveReadingSession(String authHeader, List<BookReadingSession> stats, final ApiCallback<Void> callback) {
		api.saveReadingSession(authHeader, stats, new Callback<Void>() {
			@Override
			public void success(Void aVoid, Response response) {
				callback.success(aVoid);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.failure(mapRetrofitErrorToCloudApiErrorCode(error, true));
			}
		});
	}

	/**
	 * Builds the code in stages, and each later check overwrites an earlier one, so the HTTP
	 * status wins over the error kind. Example: a CONVERSION error with a 500 response first
	 * becomes INVALID_RESPONSE_DATA_ERROR, then SERVER_ERROR. Statuses other than 401, 403, 404
	 * and 500 keep whatever the kind-based checks chose.
	 */
	private CloudApiError mapRetrofitErrorToCloudApiErrorCode(RetrofitError error, boolean isAuthorizedRequest) {
		// Unknown error.
		int code = CloudApiError.UNEXPECTED_ERROR;

		if (error.getKind() == RetrofitError.Kind.NETWORK) {
			// Network error.
			code = CloudApiError.NETWORK_ERROR;
		}

		// Unexpected response data. Retrofit hands a JSON syntax error on wrapped in its
		// ConversionException.
		if (error.getCause() instanceof JsonSyntaxException || error.getKind() == RetrofitError.Kind.CONVERSION) {
			code = CloudApiError.INVALID_RESPONSE_DATA_ERROR;
		}

		// Covers an InvalidCloudDataException thrown during conversion, for example by a model
		// validator, which Retrofit reports as the cause.
		if (error.getCause() instanceof InvalidCloudDataException) {
			code = CloudApiError.INVALID_RESPONSE_DATA_ERROR;
		}

		// HTTP code error dependent part.
		Response r = error.getResponse();
		if (r != null) {
			int httpCode = r.getStatus();

			if (httpCode == 401) {
				if (isAuthorizedRequest) {
					// Session expired.
					code = CloudApiError.UNAUTHORIZED_ACCESS_ERROR;
				} else {
					try {
						// Parses the 401 body as an object with an error field; for example, body
						// code -4 yields INVALID_CREDENTIALS_ERROR. A null enclosure or null error
						// throws NullPointerException, which the catch below turns into
						// UNEXPECTED_ERROR.
						ApiErrorEnclosure errorEnclosure = (ApiErrorEnclosure) error.getBodyAs(ApiErrorEnclosure.class);
						switch (errorEnclosure.error.code) {
							case -2:
								code = CloudApiError.DEVICE_LIMIT_EXCEED_ERROR;
								break;
							case -4:
								code = CloudApiError.INVALID_CREDENTIALS_ERROR;
								break;
							case -7:
								code = CloudApiError.UNABLE_TO_RESET_PASSWORD;
								break;
							// Any other body code keeps the code chosen by the kind checks,
							// normally UNEXPECTED_ERROR.
							default:
								break;
						}
					} catch (Exception e) {
						// Unreadable error body is reported as unknown error.
						code = CloudApiError.UNEXPECTED_ERROR;
					}
				}

			} else if (httpCode == 403) {
				// A 403 maps to the session-ending code whatever the value of isAuthorizedRequest.
				code = CloudApiError.UNAUTHORIZED_ACCESS_ERROR;
			} else if (httpCode == 404) {
				// Resource not found.
				code = CloudApiError.RESOURCE_NOT_FOUND_ERROR;
			} else if (httpCode == 500) {
				// Server error.
				code = CloudApiError.SERVER_ERROR;
			}
		}

		return new CloudApiError(code);
	}
}
