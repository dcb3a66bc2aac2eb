/*
 * Declares the Retrofit 1 endpoints relative to the base URL passed to Api. Methods ending in a
 * Callback are asynchronous and run on Api's worker thread, while the two that return Response are
 * synchronous and streamed. Authenticated endpoints take the full Authorization header value from
 * the caller; the login and password reset endpoints send none.
 */
package com.velrarel.cloud;

import androidx.annotation.Nullable;

import com.velrarel.cloud.model.AuthData;
import com.velrarel.cloud.model.Block;
import com.velrarel.cloud.model.BodyAuthorize;
import com.velrarel.cloud.model.BodyAuthorizeFacebook;
import com.velrarel.cloud.model.BookReadingSession;
import com.velrarel.cloud.model.BookResponse;
import com.velrarel.cloud.model.Library;
import com.velrarel.cloud.model.UserBooksDetails;
import com.velrarel.cloud.model.UserInfo;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Streaming;

public interface IApi {

	String PREFIX = "/api/v3";

	@Headers("Accept: application/json")
	@POST("/oauthsilent/authorize")
	void authorize(@Body BodyAuthorize body, Callback<AuthData> callback);

	@Headers("Accept: application/json")
	@POST("/oauthsilent/facebookauthorize")
	void authorizeFacebook(@Body BodyAuthorizeFacebook body, Callback<AuthData> callback);

	@GET("/api/v3/passwordreset/{email}")
	@Headers("Accept: application/json")
	void resetPassword(@Path("email") String email, Callback<Void> callback);

	@GET("/api/v3/user")
	@Headers("Accept: application/json")
	void getUser(@Header("Authorization") String authHeader, Callback<UserInfo> callback);

	@GET("/api/v3/user/details")
	@Headers("Accept: application/json")
	void getUserBooks(@Header("Authorization") String authHeader, Callback<UserBooksDetails> callback);

	/**
	 * Retrofit leaves a null header value out of the request.
	 */
	@GET("/api/v3/library")
	@Headers("Accept: application/json")
	void getLibrary(@Header("Authorization") @Nullable String authHeader, Callback<Library> callback);

	@DELETE("/api/v3/sample/{sampleBookId}")
	@Headers("Accept: application/json")
	void deleteSample(@Header("Authorization") String authHeader, @Path("sampleBookId") String sampleBookId, Callback<Void> callback);

	@GET("/api/v3/book/info/{bookId}")
	@Headers("Accept: application/json")
	void getBook(@Header("Authorization") @Nullable String authHeader, @Path("bookId") String bookId, Callback<BookResponse> callback);

	@GET("/api/v3/block/{blockId}")
	@Headers("Accept: application/json")
	void getBlock(@Header("Authorization") @Nullable String authHeader, @Path("blockId") String blockId, Callback<Block> callback);

	@GET("/api/v3/sample/{sampleBookId}")
	@Headers("Accept: application/epub")
	@Streaming
	Response getSampleFile(@Header("Authorization") String authHeader, @Path("sampleBookId") String sampleBookId);

	/**
	 * Adds the RPEK header, computed by RpekUtil, alongside the authorization header.
	 */
	@GET("/api/v3/book/{bookId}")
	@Headers("Accept: application/epub")
	@Streaming
	Response getBookFile(@Header("Authorization") String authHeader, @Header("RPEK") String rpekHeader, @Path("bookId") String bookId);

	/**
	 * Posts the whole list as one JSON array body.
	 */
	@Headers("Accept: application/json")
	@POST("/api/v3/statistics/readingsession")
	void saveReadingSession(@Header("Authorization") String authHeader, @Body List<BookReadingSession> stats, Callback<Void> callback);
}
