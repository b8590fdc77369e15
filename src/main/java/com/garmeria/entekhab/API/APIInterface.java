/*
 * Declares the portal's HTTP endpoints as a Retrofit interface, which ApiClient turns into an
 * implementation whose calls return Gson-converted models. Most endpoints share the
 * /{lang}/webservice/{type}/ prefix, so callers pass a language code and a response type;
 * ApiClient passes "json". A few fixed paths bypass that prefix. GET methods fetch lists or single
 * items, while the POST methods send form fields or multipart parts and read back a SendResponse
 * or a raw object.
 */
package com.garmeria.entekhab.API;

import com.garmeria.entekhab.model.BodyModel;
import com.garmeria.entekhab.model.CategoryModel;
import com.garmeria.entekhab.model.CommentModel;
import com.garmeria.entekhab.model.NewsModel;
import com.garmeria.entekhab.model.ServiceModel;
import com.garmeria.entekhab.model.SourcesModel;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

/**
 * Every path starts with a slash, so Retrofit resolves it against the host root and drops any path
 * segment in the base URL.
 */
public interface APIInterface {

    @GET("/update-android")
    Call<UpdateResponse> getUpdate();

    @GET("/{lang}/webservice/{type}/cats")
    Call<List<CategoryModel>> getAllCategory(@Path("lang") String language, @Path("type") String type);

    @GET("/{lang}/webservice/{type}/services")
    Call<List<ServiceModel>> getService(@Path("lang") String language, @Path("type") String type);

    @GET("/{lang}/webservice/{type}/sources")
    Call<List<SourcesModel>> getSources(@Path("lang") String language, @Path("type") String type);

    /**
     * The page number sits in the path, so paging means one call per page; the category variant
     * below works the same way.
     */
    @GET("/{lang}/webservice/{type}/news/service/{service_id}/{page}")
    Call<List<NewsModel>> getServiceAllNews(@Path("lang") String language, @Path("type") String type, @Path("service_id") long service_id, @Path("page") int page);


    @GET("/{lang}/webservice/{type}/news/cat/{cat_id}/{page}")
    Call<List<NewsModel>> getCategoryAllNews(@Path("lang") String language, @Path("type") String type, @Path("cat_id") long cat_id, @Path("page") int page);


    @GET("/{lang}/webservice/{type}/news/info/{cid}")
    Call<NewsModel> getNews(@Path("lang") String language, @Path("type") String type, @Path("cid") int cid);

    /**
     * Unlike getNews, the type segment is fixed to json here and cid is a long rather than an int.
     */
    @GET("/{lang}/webservice/json/news/{cid}")
    Call<BodyModel> getNewsBody(@Path("lang") String language, @Path("cid") long cid);

    @GET("/{lang}/webservice/{type}/comments/{cid}")
    Call<List<CommentModel>> fetchComments(@Path("lang") String language, @Path("type") String type,@Path("cid") long cid);

    /**
     * Retrofit URL-encodes the query as a path value, so spaces or slashes in the search text are
     * escaped rather than splitting the path.
     */
    @GET("/{lang}/webservice/{type}/search/{query}")
    Call<List<NewsModel>> sendSearch(@Path("lang") String language, @Path("type") String type, @Path("query") String query);

    @GET("/{lang}/webservice/{type}/contactus")
    Call<List<DeptResponse>> getDept(@Path("lang") String language, @Path("type") String type);

    @GET("/{lang}/webservice/{type}/most/{data_type}")
    Call<List<NewsModel>> getMost(@Path("lang") String language, @Path("type") String type, @Path("data_type") String data_type);

    @FormUrlEncoded
    @POST("/{lang}/webservice/{type}/comments/{cid}")
    Call<SendResponse> sendComment(@Path("lang") String language, @Path("type") String type,@Path("cid") long cid,@Field("comment_id") int comment_id, @Field("comment_name") String comment_name,
                                   @Field("comment_mail") String comment_mail, @Field("comment_message") String comment_message);

    @FormUrlEncoded
    @POST("/{lang}/webservice/{type}/contactus")
    Call<SendResponse> sendFeed(@Path("lang") String language, @Path("type") String type, @Field("contact_name") String contact_name, @Field("contact_mail") String contact_mail,
                                @Field("contact_message") String contact_message, @Field("department_id") int department_id);

    @FormUrlEncoded
    @POST("/token")
        Call<Object>sendLogin(@Field("username") String username, @Field("password") String password);

    /**
     * Multipart upload to a fixed fa path; each map entry becomes one part named by its key, and
     * the caller supplies the cookie header.
     */
    @Multipart
    @POST("/fa/webservice/json/news/submit/anonymous")
    Call<SendResponse> sendReport(@PartMap Map<String, RequestBody> parts,@Header("Cookie") String cookie);




}
