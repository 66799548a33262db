/*
 * Retrofit interface of the plant handbook API. Null query arguments are left out of the URL, so
 * the server sees only the filters a caller sets. createFlowerBaodianApi needs NetworkManager.init
 * to have run.
 */
package com.example.androidemptyproject.net.api

import com.example.androidemptyproject.net.http.NetworkManager
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface FlowerBaodianApi {

    @GET("baodian/modules")
    suspend fun getModules(): FlowerListData<FlowerModuleDto>

    @GET("baodian/categories")
    suspend fun getCategories(
        @Query("moduleCode") moduleCode: String,
    ): FlowerListData<FlowerCategoryDto>

    @GET("baodian/articles")
    suspend fun getArticles(
        @Query("moduleCode") moduleCode: String?,
        @Query("categoryId") categoryId: Int?,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): FlowerArticleListData

    @GET("baodian/articles/{id}")
    suspend fun getArticle(@Path("id") id: Int): FlowerArticleDto

    @GET("baodian/calendar")
    suspend fun getCalendar(
        @Query("moduleCode") moduleCode: String,
        @Query("month") month: Int?,
        @Query("region") regionName: String?,
    ): FlowerListData<FlowerCalendarRowDto>
}

fun createFlowerBaodianApi(): FlowerBaodianApi = NetworkManager.createService()
