/*
 * Declares the Retrofit contract for the app's backend. Each suspend method maps one HTTP verb and
 * relative path to a call whose response is decoded into ApiEnvelope, with the typed payload as
 * its parameter. Retrofit builds the implementation from these annotations, so the path templates,
 * query names and body types written here are the wire format. @Path arguments fill placeholders,
 * @Query and @QueryMap arguments become URL parameters, @Body objects pass through the configured
 * converter, and @Multipart methods send file parts. Kotlin default arguments let callers omit
 * paging values, and nullable query arguments left null are dropped from the URL.
 */
package com.torlarix.android.data

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * No path has a leading slash, so Retrofit resolves each one against the base URL's path: with a
 * base path ending in api/, "user" resolves to api/user. Retrofit.Builder rejects a base URL whose
 * path lacks the trailing slash. Because every method is suspend, a non-2xx status is thrown as
 * HttpException and a transport failure as IOException at the call site, rather than being
 * reported inside the envelope.
 */
interface ApiService {
    @GET("common/home") suspend fun home(): ApiEnvelope<HomeData>
    @GET("common/menus") suspend fun profileMenus(): ApiEnvelope<ProfileMenus>
    @GET("wechat/sync") suspend fun wechatSync(): ApiEnvelope<WechatSyncOverview>
    /**
     * platform is a required non-null query parameter, so it is always present in the URL and
     * passed through as given.
     */
    @GET("wechat/authorization-url") suspend fun wechatAuthorizationUrl(@Query("platform") platform: String): ApiEnvelope<WechatAuthorizationUrl>
    @DELETE("wechat/authorization") suspend fun revokeWechatAuthorization(@Query("platform") platform: String): ApiEnvelope<String>
    /**
     * communityId fills the path segment and platform stays in the query, so arguments 42 and p
     * produce wechat/sync/42?platform=p.
     */
    @POST("wechat/sync/{communityId}") suspend fun publishWechatContent(@Path("communityId") communityId: Long, @Query("platform") platform: String): ApiEnvelope<WechatPublishRecord>
    @GET("merchant-app/overview") suspend fun merchantOverview(): ApiEnvelope<MerchantOverview>
    /**
     * page defaults to 1 and limit to 30. Both are non-null, so both are always sent; callers pass
     * them only to move past the first page or change its size.
     */
    @GET("merchant-app/products") suspend fun merchantProductList(@Query("page") page: Int = 1, @Query("limit") limit: Int = 30): ApiEnvelope<PageResult<Product>>
    @GET("merchant-app/orders") suspend fun merchantOrderList(@Query("page") page: Int = 1, @Query("limit") limit: Int = 30): ApiEnvelope<PageResult<StoreOrder>>
    @GET("agreement/{key}") suspend fun agreement(@Path("key") key: String): ApiEnvelope<AgreementContent>
    @GET("settings/features") suspend fun features(): ApiEnvelope<FeatureSettings>
    @GET("app/version") suspend fun appVersion(): ApiEnvelope<AppVersionInfo>
    /**
     * The POST carries no body; type and extension travel only in the query string.
     */
    @POST("upload/qiniu/sts") suspend fun qiniuCredential(@Query("type") type: String, @Query("extension") extension: String): ApiEnvelope<QiniuCredential>

    /**
     * All four sign-in calls decode to the same LoginResult type, so a single handler can process
     * the outcome of any of them.
     */
    @POST("auth/login") suspend fun login(@Body request: LoginRequest): ApiEnvelope<LoginResult>
    @POST("auth/verify") suspend fun sendSms(@Body request: SmsSendRequest): ApiEnvelope<SmsSendResult>
    @POST("auth/smslogin") suspend fun loginSms(@Body request: SmsLoginRequest): ApiEnvelope<LoginResult>
    @POST("auth/wechat") suspend fun wechatLogin(@Body request: SocialLoginRequest): ApiEnvelope<LoginResult>
    @POST("auth/alipay") suspend fun alipayLogin(@Body request: SocialLoginRequest): ApiEnvelope<LoginResult>
    @GET("auth/alipay-auth-info") suspend fun alipayAuthInfo(): ApiEnvelope<AlipayAuthInfo>
    @GET("auth/rsa-public-key") suspend fun rsaPublicKey(): ApiEnvelope<RsaPublicKey>
    @POST("logout") suspend fun logout(): ApiEnvelope<String>

    @GET("user") suspend fun user(): ApiEnvelope<User>
    @POST("user/change/info") suspend fun updateUser(@Body request: UpdateUserRequest): ApiEnvelope<User>
    @GET("user/sign/info") suspend fun signInfo(): ApiEnvelope<SignInfo>
    @POST("user/sign/create") suspend fun signIn(): ApiEnvelope<SignResult>
    /**
     * resetPassword and changePassword hit different endpoints and take different request types,
     * so they are not interchangeable.
     */
    @POST("user/change_pwd") suspend fun resetPassword(@Body request: ResetPasswordRequest): ApiEnvelope<String>
    @POST("user/change/password") suspend fun changePassword(@Body request: ChangePasswordRequest): ApiEnvelope<String>

    @GET("store/product/category/lst") suspend fun categories(): ApiEnvelope<List<Category>>
    /**
     * Each map entry becomes one query parameter, so mapOf("page" to "2", "limit" to "20") yields
     * ?page=2&limit=20, and an empty map adds none. Retrofit throws on a null key or value, which
     * the non-null String types already exclude.
     */
    @GET("product/spu/lst") suspend fun products(@QueryMap filters: Map<String, String>): ApiEnvelope<PageResult<Product>>
    @GET("points/home") suspend fun pointsHome(): ApiEnvelope<PointsHome>
    /**
     * Unlike most list calls here, the default page size is 40 rather than 30.
     */
    @GET("points/lst") suspend fun pointsProducts(@Query("page") page: Int = 1, @Query("limit") limit: Int = 40): ApiEnvelope<PageResult<Product>>
    @GET("product/spu/recommend") suspend fun recommended(@Query("page") page: Int = 1, @Query("limit") limit: Int = 30): ApiEnvelope<PageResult<Product>>
    @GET("store/product/detail/{id}") suspend fun productDetail(@Path("id") id: Long): ApiEnvelope<ProductDetail>
    @GET("diy") suspend fun diy(): ApiEnvelope<DiyResponse>
    @GET("diy/coupon") suspend fun diyCoupons(@Query("limit") limit: Int = 10): ApiEnvelope<CouponList>
    /**
     * Retrofit omits every nullable argument left null, so passing only limit = 8 sends just
     * limit=8. origin_lat and origin_lng are independent, so supplying one without the other sends
     * only that one.
     */
    @GET("diy/spu") suspend fun diyProducts(
        @Query("product_ids") ids: String?,
        @Query("mer_cate_id") categoryId: Long?,
        @Query("order") order: String?,
        @Query("limit") limit: Int,
        @Query("origin_lat") originLat: Double? = null,
        @Query("origin_lng") originLng: Double? = null,
    ): ApiEnvelope<DiyProductList>

    /**
     * saveStorefront posts the whole StorefrontRequest and storefront reads by user id. Product
     * membership changes separately through the two calls below, which share one path but use POST
     * and DELETE.
     */
    @POST("storefront") suspend fun saveStorefront(@Body request: StorefrontRequest): ApiEnvelope<StorefrontData>
    @GET("storefront/{uid}") suspend fun storefront(@Path("uid") uid: Long): ApiEnvelope<StorefrontData>
    @POST("storefront/products/{productId}") suspend fun addStorefrontProduct(@Path("productId") productId: Long): ApiEnvelope<String>
    @DELETE("storefront/products/{productId}") suspend fun deleteStorefrontProduct(@Path("productId") productId: Long): ApiEnvelope<String>

    /**
     * tab defaults to "recommend" and is always sent, so the default feed is requested explicitly
     * rather than by leaving the parameter out.
     */
    @GET("videos") suspend fun videos(@Query("page") page: Int = 1, @Query("limit") limit: Int = 30, @Query("tab") tab: String = "recommend"): ApiEnvelope<PageResult<VideoItem>>
    @GET("videos/{id}") suspend fun video(@Path("id") id: Long): ApiEnvelope<VideoItem>
    @GET("videos/author/{uid}") suspend fun authorProfile(@Path("uid") uid: Long): ApiEnvelope<AuthorProfileData>
    @POST("videos") suspend fun createVideo(@Body request: VideoRequest): ApiEnvelope<IdResult>
    @POST("dramas") suspend fun createDrama(@Body request: VideoRequest): ApiEnvelope<IdResult>
    @GET("dramas/earnings") suspend fun dramaEarnings(): ApiEnvelope<DramaEarnings>
    @GET("drama-creator/profile") suspend fun dramaCreatorProfile(): ApiEnvelope<Map<String, @JvmSuppressWildcards Any>>
    @GET("drama-creator/works") suspend fun dramaWorks(): ApiEnvelope<Map<String, @JvmSuppressWildcards Any>>
    @GET("drama-creator/copyrights") suspend fun dramaCopyrights(): ApiEnvelope<List<Map<String, @JvmSuppressWildcards Any>>>
    @POST("drama-creator/copyrights") suspend fun submitDramaCopyright(@Body request: Map<String, @JvmSuppressWildcards Any>): ApiEnvelope<String>
    @GET("drama-creator/scripts") suspend fun dramaScripts(): ApiEnvelope<List<Map<String, @JvmSuppressWildcards Any>>>
    @POST("drama-creator/scripts") suspend fun submitDramaScript(@Body request: Map<String, @JvmSuppressWildcards Any>): ApiEnvelope<String>
    @GET("drama-creator/ips") suspend fun dramaIps(): ApiEnvelope<List<Map<String, @JvmSuppressWildcards Any>>>
    @GET("drama-creator/collaborations") suspend fun dramaCollaborations(): ApiEnvelope<List<Map<String, @JvmSuppressWildcards Any>>>
    @POST("drama-creator/collaborations") suspend fun createDramaCollaboration(@Body request: Map<String, @JvmSuppressWildcards Any>): ApiEnvelope<String>
    /**
     * Retrofit serializes director as the text true or false, and it is always sent.
     */
    @GET("drama-creator/collaborations/applications") suspend fun dramaCollaborationApplications(@Query("director") director: Boolean): ApiEnvelope<List<Map<String, @JvmSuppressWildcards Any>>>
    @POST("drama-creator/collaborations/{id}/apply") suspend fun applyDramaCollaboration(@Path("id") id: Long, @Body request: Map<String, @JvmSuppressWildcards Any>): ApiEnvelope<String>
    @POST("drama-creator/apply") suspend fun applyDramaCreator(@Body request: Map<String, @JvmSuppressWildcards Any>): ApiEnvelope<Map<String, @JvmSuppressWildcards Any>>
    @GET("drama-creator/collaborations/own") suspend fun ownDramaCollaborations(): ApiEnvelope<List<Map<String, @JvmSuppressWildcards Any>>>
    @GET("creator/status") suspend fun creatorStatus(): ApiEnvelope<Map<String, @JvmSuppressWildcards Any>>
    @POST("creator/apply") suspend fun applyCreator(@Body request: Map<String, @JvmSuppressWildcards Any>): ApiEnvelope<Map<String, @JvmSuppressWildcards Any>>
    @GET("videos/{id}/comments") suspend fun comments(@Path("id") id: Long): ApiEnvelope<List<CommentItem>>
    /**
     * Comments reuse ChatSendRequest as their body type, so any change to that class also changes
     * the comment payload.
     */
    @POST("videos/{id}/comments") suspend fun addComment(@Path("id") id: Long, @Body request: ChatSendRequest): ApiEnvelope<Map<String, @JvmSuppressWildcards Any>>
    /**
     * likeVideo, collectVideo and both follow calls send a LikeRequest body and decode a
     * Map<String, Boolean>. likeLive sends no body and returns only a String, so its result cannot
     * be handled the same way.
     */
    @POST("videos/{id}/like") suspend fun likeVideo(@Path("id") id: Long, @Body request: LikeRequest): ApiEnvelope<Map<String, Boolean>>
    @POST("live/{id}/like") suspend fun likeLive(@Path("id") id: Long): ApiEnvelope<String>
    @POST("videos/{id}/collect") suspend fun collectVideo(@Path("id") id: Long, @Body request: LikeRequest): ApiEnvelope<Map<String, Boolean>>
    @POST("videos/author/{uid}/follow") suspend fun followAuthor(@Path("uid") uid: Long, @Body request: LikeRequest): ApiEnvelope<Map<String, Boolean>>
    @POST("live/author/{uid}/follow") suspend fun followLiveAuthor(@Path("uid") uid: Long, @Body request: LikeRequest): ApiEnvelope<Map<String, Boolean>>
    @POST("videos/{id}/share") suspend fun shareVideo(@Path("id") id: Long): ApiEnvelope<ShareResult>
    /**
     * The Boolean map is serialized as a JSON object of booleans, and the reply decodes to the
     * same shape.
     */
    @POST("videos/author/{uid}/notification") suspend fun updateAuthorNotifications(@Path("uid") uid: Long, @Body request: Map<String, Boolean>): ApiEnvelope<Map<String, Boolean>>

    @GET("live") suspend fun liveRooms(@Query("page") page: Int = 1, @Query("limit") limit: Int = 30): ApiEnvelope<PageResult<LiveRoom>>
    @GET("live/recommend") suspend fun recommendedLiveRooms(@Query("page") page: Int = 1, @Query("limit") limit: Int = 30): ApiEnvelope<PageResult<LiveRoom>>
    @GET("live/search") suspend fun searchLiveRooms(@Query("keyword") keyword: String): ApiEnvelope<PageResult<LiveRoom>>
    @GET("live/{id}") suspend fun liveRoom(@Path("id") id: Long): ApiEnvelope<LiveRoom>
    @POST("live") suspend fun createLive(@Body request: LiveRoomRequest): ApiEnvelope<IdResult>
    /**
     * updateLiveSettings returns the full LiveRoom after the change, whereas startLive and endLive
     * return only a String.
     */
    @POST("live/{id}/settings") suspend fun updateLiveSettings(@Path("id") id: Long, @Body settings: Map<String, @JvmSuppressWildcards Any>): ApiEnvelope<LiveRoom>
    @POST("live/{id}/start") suspend fun startLive(@Path("id") id: Long): ApiEnvelope<String>
    @POST("live/{id}/end") suspend fun endLive(@Path("id") id: Long): ApiEnvelope<String>
    /**
     * afterId defaults to 0 and, being non-null, is always sent. Nothing here tracks the last id
     * received, so any cursor must be kept by the caller.
     */
    @GET("live/{id}/messages") suspend fun liveMessages(@Path("id") id: Long, @Query("afterId") afterId: Long = 0): ApiEnvelope<List<LiveMessage>>
    @POST("live/{id}/messages") suspend fun sendLiveMessage(@Path("id") id: Long, @Body request: MessageRequest): ApiEnvelope<String>
    @Multipart @POST("live/{id}/moderation/frame") suspend fun uploadLiveFrame(@Path("id") id: Long, @Part file: MultipartBody.Part): ApiEnvelope<Map<String, @JvmSuppressWildcards Any>>
    @POST("live/{id}/products/{productId}") suspend fun addLiveRoomProduct(@Path("id") id: Long, @Path("productId") productId: Long): ApiEnvelope<String>
    /**
     * Removal is a POST to a path ending in delete, not a DELETE verb as in
     * deleteStorefrontProduct.
     */
    @POST("live/{id}/products/{productId}/delete") suspend fun deleteLiveProduct(@Path("id") id: Long, @Path("productId") productId: Long): ApiEnvelope<String>

    @GET("notifications") suspend fun notifications(@Query("page") page: Int = 1, @Query("limit") limit: Int = 30): ApiEnvelope<PageResult<SocialNotification>>
    @POST("notifications/{id}/read") suspend fun readNotification(@Path("id") id: Long): ApiEnvelope<String>
    @POST("notifications/read-all") suspend fun readAllNotifications(): ApiEnvelope<String>
    @GET("notifications/unread-count") suspend fun unreadNotifications(): ApiEnvelope<Map<String, @JvmSuppressWildcards Long>>

    /**
     * Both uploads decode to Map<String, String>, so the caller reads the result by map key.
     */
    @Multipart @POST("upload/video") suspend fun uploadVideo(@Part file: MultipartBody.Part): ApiEnvelope<Map<String, String>>
    @Multipart @POST("upload/image") suspend fun uploadImage(@Part file: MultipartBody.Part): ApiEnvelope<Map<String, String>>

    @POST("videos/text") suspend fun createTextPost(@Body request: TextPostRequest): ApiEnvelope<IdResult>

    @GET("user/address/lst") suspend fun addresses(): ApiEnvelope<List<Address>>
    @GET("user/address/detail/{id}") suspend fun address(@Path("id") id: Long): ApiEnvelope<Address>
    @POST("user/address/create") suspend fun saveAddress(@Body request: AddressRequest): ApiEnvelope<Address>
    @POST("user/address/delete/{id}") suspend fun deleteAddress(@Path("id") id: Long): ApiEnvelope<String>
    @POST("user/address/update/{id}") suspend fun setDefaultAddress(@Path("id") id: Long): ApiEnvelope<String>

    @GET("user/cart/lst") suspend fun cart(): ApiEnvelope<CartData>
    @GET("user/cart/count") suspend fun cartCount(): ApiEnvelope<Int>
    @POST("user/cart/create") suspend fun addCart(@Body request: CartAddRequest): ApiEnvelope<IdResult>
    @POST("user/cart/change/{id}") suspend fun changeCart(@Path("id") id: Long, @Body request: CartChangeRequest): ApiEnvelope<String>
    /**
     * deleteCart removes items listed in an IdsRequest body, while changeCart addresses a single
     * item through the path.
     */
    @POST("user/cart/delete") suspend fun deleteCart(@Body request: IdsRequest): ApiEnvelope<String>
    @POST("user/cart/clear") suspend fun clearCart(): ApiEnvelope<String>
    @POST("coupon/receive/{id}") suspend fun receiveCoupon(@Path("id") id: Long): ApiEnvelope<String>

    /**
     * previewOrder and createOrder take the same OrderRequest, so a request checked with the
     * preview can be sent unchanged to create the order.
     */
    @POST("v2/order/check") suspend fun previewOrder(@Body request: OrderRequest): ApiEnvelope<OrderPreview>
    @POST("v2/order/create") suspend fun createOrder(@Body request: OrderRequest): ApiEnvelope<IdResult>
    /**
     * When keyword is null, which is the default, Retrofit drops it and the URL is just
     * taxi/orders.
     */
    @GET("taxi/orders") suspend fun taxiOrders(@Query("keyword") keyword: String? = null): ApiEnvelope<List<TaxiOrder>>
    @POST("taxi/orders") suspend fun createTaxiOrder(@Body request: Map<String, @JvmSuppressWildcards Any>): ApiEnvelope<TaxiOrder>
    /**
     * Payment details go as a String-only map, unlike the Any-valued maps used to create or quote
     * a taxi order.
     */
    @POST("taxi/orders/{id}/pay") suspend fun payTaxiOrder(@Path("id") id: Long, @Body request: Map<String, String>): ApiEnvelope<TaxiOrder>
    @POST("taxi/orders/{id}/cancel") suspend fun cancelTaxiOrder(@Path("id") id: Long): ApiEnvelope<TaxiOrder>
    /**
     * lat and lng are always sent, formatted with toString, so 31.2 goes out as 31.2 but 0.0001
     * goes out as 1.0E-4.
     */
    @GET("taxi/location") suspend fun taxiLocation(@Query("lat") lat: Double, @Query("lng") lng: Double): ApiEnvelope<TencentPlace>
    @GET("taxi/cities") suspend fun taxiCities(): ApiEnvelope<List<TencentCity>>
    @POST("taxi/quote") suspend fun taxiQuote(@Body request: Map<String, @JvmSuppressWildcards Any>): ApiEnvelope<TaxiQuote>
    @GET("taxi/places") suspend fun taxiPlaces(@Query("city") city: String, @Query("keyword") keyword: String): ApiEnvelope<List<TencentPlace>>
    @GET("taxi/driver/status") suspend fun taxiDriverStatus(): ApiEnvelope<TaxiDriver>
    @POST("taxi/driver/apply") suspend fun applyTaxiDriver(@Body request: Map<String, @JvmSuppressWildcards Any>): ApiEnvelope<TaxiDriver>
    @POST("taxi/driver/online") suspend fun taxiDriverOnline(@Body request: Map<String, Boolean>): ApiEnvelope<String>
    @GET("taxi/driver/orders") suspend fun taxiDriverOrders(): ApiEnvelope<List<TaxiOrder>>
    /**
     * action is a free-form path segment. Retrofit percent-encodes it, so a value containing /
     * becomes %2F and cannot add extra segments.
     */
    @POST("taxi/driver/orders/{id}/{action}") suspend fun taxiDriverAction(@Path("id") id: Long, @Path("action") action: String): ApiEnvelope<TaxiOrder>
    /**
     * status is nullable and has no default, so callers must always pass it; null drops it from
     * the URL. keyword defaults to null and is dropped unless given.
     */
    @GET("order/list") suspend fun orders(
        @Query("status") status: Int?,
        @Query("keyword") keyword: String? = null,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 30,
    ): ApiEnvelope<PageResult<StoreOrder>>
    /**
     * unpaidOrders and groupOrder read GroupOrder records, a different type from the StoreOrder
     * returned by orders and order.
     */
    @GET("order/group_order_list") suspend fun unpaidOrders(@Query("page") page: Int = 1, @Query("limit") limit: Int = 30): ApiEnvelope<PageResult<GroupOrder>>
    @GET("order/group_order_detail/{id}") suspend fun groupOrder(@Path("id") id: Long): ApiEnvelope<GroupOrder>
    @GET("order/receipt/{id}") suspend fun orderReceipt(@Path("id") id: Long): ApiEnvelope<OrderReceipt>
    /**
     * payOrder starts a payment with a PayRequest body, and syncPayment queries the same order id
     * with no body. Both decode to PaymentResult, so either result can feed the same status
     * handling.
     */
    @POST("order/pay/{id}") suspend fun payOrder(@Path("id") id: Long, @Body request: PayRequest): ApiEnvelope<PaymentResult>
    @POST("order/pay/{id}/sync") suspend fun syncPayment(@Path("id") id: Long): ApiEnvelope<PaymentResult>
    @POST("order/cancel/{id}") suspend fun cancelOrder(@Path("id") id: Long): ApiEnvelope<String>
    @POST("order/del/{id}") suspend fun deleteOrder(@Path("id") id: Long): ApiEnvelope<String>
    @GET("order/detail/{id}") suspend fun order(@Path("id") id: Long): ApiEnvelope<StoreOrder>
    @POST("order/take/{id}") suspend fun takeOrder(@Path("id") id: Long): ApiEnvelope<String>
    @POST("reply/{id}") suspend fun replyOrderProduct(@Path("id") id: Long, @Body request: ReviewRequest): ApiEnvelope<String>
    /**
     * channel defaults to "app" and is always sent.
     */
    @GET("pay/config") suspend fun paymentOptions(@Query("channel") channel: String = "app"): ApiEnvelope<List<PaymentOption>>

    @GET("chat/conversations") suspend fun chatConversations(): ApiEnvelope<List<ChatConversation>>
    /**
     * merId defaults to 0 and, as a non-null Long, is sent as merId=0 rather than omitted.
     */
    @GET("chat/service") suspend fun chatService(@Query("merId") merchantId: Long = 0): ApiEnvelope<ChatServiceInfo>
    @GET("chat/history") suspend fun chatHistory(@Query("merId") merchantId: Long): ApiEnvelope<List<ChatMessage>>
    /**
     * merId goes in the query and the message in the body. The merchant-side send mirrors this,
     * with uid in place of merId.
     */
    @POST("chat/send") suspend fun sendChat(@Query("merId") merchantId: Long, @Body request: ChatSendRequest): ApiEnvelope<String>

    /**
     * Merchant login reuses LoginRequest but decodes to MerchantLoginResult, which is separate
     * from the customer LoginResult.
     */
    @POST("merchant-app/auth/login") suspend fun merchantLogin(@Body request: LoginRequest): ApiEnvelope<MerchantLoginResult>
    @POST("merchant-app/logout") suspend fun merchantLogout(): ApiEnvelope<String>
    @GET("merchant-app/chat/conversations") suspend fun merchantChatConversations(): ApiEnvelope<List<ChatConversation>>
    @GET("merchant-app/chat/history") suspend fun merchantChatHistory(@Query("uid") uid: Long): ApiEnvelope<List<ChatMessage>>
    @POST("merchant-app/chat/send") suspend fun merchantSendChat(@Query("uid") uid: Long, @Body request: ChatSendRequest): ApiEnvelope<String>

    @GET("store/merchant/lst") suspend fun merchants(@Query("page") page: Int = 1, @Query("limit") limit: Int = 30): ApiEnvelope<PageResult<Merchant>>
    @GET("store/merchant/detail/{id}") suspend fun merchant(@Path("id") id: Long): ApiEnvelope<Merchant>
    @GET("product/spu/merchant/{id}") suspend fun merchantProducts(@Path("id") merchantId: Long, @Query("page") page: Int = 1, @Query("limit") limit: Int = 30): ApiEnvelope<PageResult<Product>>
    /**
     * The result is a map of Long values, and this signature does not fix which key holds which
     * value.
     */
    @POST("intention/create") suspend fun createMerchantApplication(@Body request: MerchantApplyRequest): ApiEnvelope<Map<String, Long>>
    @GET("intention/options") suspend fun merchantApplyOptions(): ApiEnvelope<MerchantApplyOptions>
    @GET("intention/lst") suspend fun merchantApplications(): ApiEnvelope<List<MerchantApplication>>
}
