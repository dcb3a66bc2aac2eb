package com.gallelio.network;

import com.gallelio.model.LocatorWithText;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * FolioServer's search routes, relative to the book's address on the server.
 */
public interface R2StreamerApi {

    @GET("search/text-position")
    Call<List<LocatorWithText>> searchTextPosition(@Query("spineIndex") int spineIndex,
                                                   @Query("offsets") List<Integer> offsets);

    @GET("search/highlight")
    Call<ResponseBody> searchHighlight(@Query("spineIndex") int spineIndex, @Query("query") String query,
                                       @Query("offset") int offset);
}
