/*
 * Declares the Retrofit HTTP endpoints the app calls: account and authentication, home, albums,
 * media, channels, search, follows, playlists, comments, payments, gift codes and ads. Each method
 * maps one relative path onto the Retrofit base URL. All but refreshToken return RxJava Singles,
 * which send the request when subscribed and emit either the converted body or an error. Most
 * request bodies are plain string maps rather than typed objects, so the caller chooses the field
 * names.
 */
package app.api

import com.google.gson.JsonElement
import com.garlavan.dependency.data.model.AdsModel
import com.garlavan.dependency.data.model.BaseListModel
import com.garlavan.dependency.data.model.CategoryModel
import com.garlavan.dependency.data.model.CheckUserExistModel
import com.garlavan.dependency.data.model.GiftCodeModel
import com.garlavan.dependency.data.model.HomeModel
import com.garlavan.dependency.data.model.InvoiceModel
import com.garlavan.dependency.data.model.LikeModel
import com.garlavan.dependency.data.model.MediaModel
import com.garlavan.dependency.data.model.PaymentPackageModel
import com.garlavan.dependency.data.model.PlayListModel
import com.garlavan.dependency.data.model.SearchModel
import com.garlavan.dependency.data.model.TokenModel
import com.garlavan.dependency.data.model.VersionModel
import com.garlavan.dependency.data.model.album.AlbumModel
import com.garlavan.dependency.data.model.album.CommentModel
import com.garlavan.dependency.data.model.channel.ChannelModel
import com.garlavan.dependency.data.model.channel.ChannelSearchModel
import com.garlavan.dependency.data.model.payment.CafebazaarCallbackModel
import com.garlavan.dependency.data.model.user.UserModel
import com.garlavan.dependency.data.model.vas.VasModel

import io.reactivex.Single

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    @POST("auth/register-vas")
    fun registerVas(@Body body: Map<String, String>): Single<JsonElement>

    @Multipart
    @POST("auth/avatar")
    fun uploadAvatar(
        @Part name: MultipartBody.Part
    ): Single<Any>

    @POST("auth/change-password")
    fun changePassword(@Body body: Map<String, String?>): Single<TokenModel>

    /**
     * Wrapping the result in Response makes the Single succeed for any HTTP status, so callers
     * must check isSuccessful themselves. Endpoints with a plain body type fail with an HTTP error
     * on non-2xx replies instead.
     */
    @POST("auth/forget-password/send")
    fun sendForgetPasswordCode(@Body body: Map<String, String?>): Single<Response<Void>>

    @POST("auth/forget-password")
    fun forgetPassword(@Body body: Map<String, String?>): Single<TokenModel>

    @POST("auth/verification/send")
    fun sendVerification(@Body body: Map<String, String?>): Single<Any>

    @POST("auth/user/status")
    fun checkUserStatus(@Body body: Map<String, String?>): Single<CheckUserExistModel>

    @POST("auth/verification/user")
    fun verifyUser(@Body body: Map<String, String?>): Single<TokenModel>

    @POST("auth/login")
    fun login(@Body body: Map<String, String?>): Single<TokenModel>

    @GET("auth/user")
    fun getUser(): Single<UserModel>

    @PUT("auth/user")
    fun updateUser(@Body body: Map<String, String?>): Single<UserModel>

    @POST("auth/register")
    fun register(@Body body: Map<String, String?>): Single<JsonElement>

    @GET("ads")
    fun getAds(): Single<AdsModel>

    @POST("like/media/{mediaId}")
    fun likeMedia(
        @Path("mediaId") mediaId: String?
    ): Single<LikeModel>

    @POST("comment")
    fun postComment(@Body body: Map<String, String?>): Single<CommentModel>

    /**
     * Retrofit leaves null query values out of the URL, so passing null for page or perPage lets
     * the server use its own defaults.
     */
    @GET("follow/followings")
    fun getFollowings(
        @Query("page") page: Int?,
        @Query("perPage") perPage: Int?
    ): Single<BaseListModel<ChannelModel>>

    @GET("follow/followers")
    fun getFollowers(
        @Query("page") page: Int?,
        @Query("perPage") perPage: Int?
    ): Single<BaseListModel<ChannelModel>>

    /**
     * This endpoint sends channel_slug as a form-encoded field, not through the body converter
     * that the map-based endpoints use.
     */
    @FormUrlEncoded
    @POST("follow")
    fun follow(
        @Field("channel_slug") channelSlug: String?
    ): Single<Any>

    /**
     * Retrofit URL-encodes the slug before putting it into the path segment, so slugs with
     * reserved characters still form a valid URL.
     */
    @DELETE("follow/{channel_slug}")
    fun unfollow(
        @Path("channel_slug") channelSlug: String?
    ): Single<Any>

    @GET("package")
    fun getPaymentPackages(@Query("market") market: String?): Single<BaseListModel<PaymentPackageModel>>

    /**
     * The market is sent twice, in the body map and as a query parameter, matching
     * getPaymentPackages, which filters by the same market query.
     */
    @POST("invoice")
    fun createInvoice(@Body body: Map<String, String?>, @Query("market") market: String?): Single<InvoiceModel>

    @POST("playlist/media")
    fun addMediaToPlaylist(@Body body: Map<String, String?>): Single<Any>

    /**
     * Like deletePlaylist, this returns the raw Response, so success means a completed HTTP
     * exchange and not necessarily a 2xx status.
     */
    @DELETE("playlist/{playlistId}/media/{mediaId}")
    fun removeMediaFromPlaylist(
        @Path("playlistId") playlistId: Long,
        @Path("mediaId") mediaId: Int
    ): Single<Response<Void>?>

    @POST("cafe-bazar/callback")
    fun cafeBazaarCallback(@Body body: Map<String, String?>): Single<CafebazaarCallbackModel>

    @GET("gift-code/{giftCode}")
    fun getGiftCode(@Path("giftCode") giftCode: String): Single<GiftCodeModel>

    @DELETE("playlist/{playlistId}")
    fun deletePlaylist(@Path("playlistId") playlistId: Long): Single<Response<Void?>>

    @GET("category")
    fun getCategories(): Single<CategoryModel>

    @GET("version")
    fun getVersion(): Single<VersionModel>

    @GET("channel/{slog}")
    fun getChannel(@Path("slog") slog: String): Single<ChannelModel>

    @GET("home")
    fun getHome(): Single<HomeModel>

    @POST("vas")
    fun getVas(): Single<VasModel>

    @POST("vas/verify")
    fun verifyVas(@Body body: Map<String, String?>): Single<TokenModel>

    @POST("playlist")
    fun createPlaylist(@Body body: Map<String, String?>): Single<PlayListModel>

    @GET("playlist")
    fun getPlaylists(
        @Query("page") page: Int?,
        @Query("perPage") perPage: Int?
    ): Single<BaseListModel<PlayListModel>>

    @GET("comment/album/{albumId}")
    fun getAlbumComments(
        @Path("albumId") albumId: Long
    ): Single<BaseListModel<CommentModel>>

    @GET("album/{id}")
    fun getAlbum(@Path("id") id: Long): Single<AlbumModel>

    /**
     * Kotlin callers that omit arguments send scope=all and sort_direction=desc. For example,
     * getAlbums(page = 2) requests album?page=2&scope=all&sort_direction=desc. Passing null
     * explicitly drops that parameter.
     */
    @GET("album")
    fun getAlbums(
        @Query("page") page: Int? = null,
        @Query("perPage") perPage: Int? = null,
        @Query("category_id") categoryId: Int? = null,
        @Query("title") title: String? = null,
        @Query("keyword") keyword: String? = null,
        @Query("podcaster") podcaster: String? = null,
        @Query("scope") scope: String? = "all",
        @Query("sort_direction") sort_direction: String? = "desc",
        @Query("channel_id") channelId: String? = null
    ): Single<BaseListModel<AlbumModel>>

    /**
     * perPage defaults to 100, so a call with only albumId asks for up to 100 media items in one
     * page.
     */
    @GET("media")
    fun getMedia(
        @Query("album_id") albumId: Long? = null,
        @Query("playlist_id") playlistId: Long? = null,
        @Query("user_id") userId: Int? = null,
        @Query("page") page: Int? = null,
        @Query("perPage") perPage: Int? = 100
    ): Single<BaseListModel<MediaModel>>

    @GET("search")
    fun search(
        @Query("page") page: Int?,
        @Query("perPage") perPage: Int?,
        @Query("keyword") keyword: String?
    ): Single<SearchModel>

    @GET("channel")
    fun searchChannels(
        @Query("page") page: Int? = null,
        @Query("perPage") perPage: Int? = null,
        @Query("title") title: String? = null
    ): Single<ChannelSearchModel>

    /**
     * The provider fills the path segment and defaults to google. Other providers need an explicit
     * value.
     */
    @POST("auth/social/redirect/{provider}")
    fun loginWithSocial(
        @Path("provider") provider: String = "google",
        @Body body: Map<String, String?>
    ): Single<TokenModel>

    /**
     * Unlike the other endpoints, this returns a Retrofit Call, so nothing is sent until the
     * caller runs execute() (blocking) or enqueue().
     */
    @POST("auth/refresh-token")
    fun refreshToken(@Body body: Map<String, String>): Call<TokenModel>
}
