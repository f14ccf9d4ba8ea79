/*
 * Retrofit service interface with two GET calls: one fetches a single news item by id, the other
 * fetches the powerwall cards, and both send a country query parameter.
 */
package com.allefen.sdk.cloud;

import com.allefen.sdk.Cards;
import com.allefen.sdk.model.News;
import com.allefen.sdk.util.CountryCode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NewsResourceClient {
	
	@GET("/news/{id}")
	Call<News> getNews(@Path("id") String newsId, @Query("country") CountryCode country);
	
	@GET("/powerwall/cards")
	Call<Cards> getPowerwallCards(@Query("country") CountryCode country);
}
