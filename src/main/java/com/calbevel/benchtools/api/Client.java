/*
 * Declares the backend calls the app makes through Retrofit 1. Each method is a form-encoded POST:
 * its @Field parameters become the body fields, and its last Callback parameter receives the
 * reply, parsed into the named response type. ClientFactory.makeClient builds an instance whose
 * requests go under the API root and carry an extra dti=2 query parameter. Several methods share
 * one path and differ only in the fields they send. Four login variants post to /mlogin, image and
 * video uploads both post to /mputimage, and /mbtgetchem, /mbtjournal, /mbtgetprotoclannotations
 * and /mbtannotateprotocol each serve two or more methods.
 */
package com.calbevel.benchtools.api;

import com.calbevel.benchtools.journal.album.ImageUpload;
import com.calbevel.benchtools.journal.album.ThumbUpload;
import com.calbevel.benchtools.journal.album.VideoUpload;
import com.calbevel.benchtools.labchat.ChatIDResponse;
import com.calbevel.benchtools.labchat.EnableChatDelta;
import com.calbevel.benchtools.labchat.PeopleResponse;
import com.calbevel.benchtools.molarity.MolarityResponse;
import com.calbevel.benchtools.protocols.reponse.AnnotationList;
import com.calbevel.benchtools.protocols.reponse.AnnotationVote;
import com.calbevel.benchtools.protocols.reponse.NewAnnotation;
import com.calbevel.benchtools.pubchase.api.ArticleSearchResult;
import com.calbevel.benchtools.pubchase.api.Essays;
import com.calbevel.benchtools.pubchase.api.LibraryIDs;
import com.calbevel.benchtools.pubchase.api.PDFUpload;
import com.calbevel.benchtools.pubchase.api.ScienceDelta;
import com.calbevel.benchtools.settings.RegisterInfo;
import com.calbevel.benchtools.settings.UserInfo;
import com.calbevel.benchtools.settings.ValidateTwitter;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Backend API calls, invoked through the Retrofit library. Results are
 * delivered asynchronously to the Callback passed as the last argument.
 */
public interface Client {

    /**
     * Sends an authentication request
     */
    @FormUrlEncoded
    @POST("/mlogin")
    public void authenticate(@Field("uid") String uid,
            @Field("zll") String zll, @Field("zlp") String zlp,
            Callback<LoginResponse> response);

    /**
     * Sends an authentication twitter request
     */
    @FormUrlEncoded
    @POST("/mlogin")
    public void authenticate_twitter(@Field("uid") String uid,
            @Field("zll") String zll, @Field("token") String token,
            @Field("twitter") String twitterId,
            @Field("first_name") String firstName,
            @Field("last_name") String lastName,
            @Field("img_url") String imgUrl, Callback<LoginResponse> response);

    /**
     * Sends an authentication facebook request
     */
    @FormUrlEncoded
    @POST("/mlogin")
    public void authenticate_facebook(@Field("uid") String uid,
            @Field("zll") String zll, @Field("facebook") String facebookId,
            @Field("first_name") String firstName,
            @Field("last_name") String lastName,
            @Field("img_url") String imgUrl, Callback<LoginResponse> response);

    /**
     * Sends an authentication google+ request
     */
    @FormUrlEncoded
    @POST("/mlogin")
    public void authenticate_google(@Field("uid") String uid,
            @Field("zll") String zll, @Field("googleplus") String googlePlusId,
            @Field("first_name") String firstName,
            @Field("last_name") String lastName,
            @Field("img_url") String imgUrl, Callback<LoginResponse> response);

    /**
     * register account request
     */
    @FormUrlEncoded
    @POST("/mregister")
    public void registeraccount(@Field("uid") String uid,
            @Field("ufn") String ufn, @Field("zll") String zll,
            @Field("zlp") String zlp, @Field("app") final int newslattersub,
            Callback<RegisterInfo> response);

    /**
     * save user info
     */
    @FormUrlEncoded
    @POST("/msaveuserinfo")
    public void saveuserinfo(@Field("uid") String uid,
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("affiliation") String affiliation,
            @Field("email") String email, @Field("password") String password,
            Callback<UserInfo> response);

    /**
     * mvalidate_twitter request
     */
    @FormUrlEncoded
    @POST("/mvalidate_twitter")
    public void mvalidateTwitter(@Field("uid") String uid,
            @Field("twitter") String twitter, @Field("token") String token,
            Callback<ValidateTwitter> response);

    /**
     * reset account password
     */
    @FormUrlEncoded
    @POST("/mresetpassword")
    public void mresetpassword(@Field("uid") String uid,
            Callback<ResponseRequest> response);

    /**
     * get vendors
     */
    @FormUrlEncoded
    @POST("/mbtgetvendors")
    public void mgetvendors(@Field("uid") String uid,
            Callback<VendorDelta> response);

    /**
     * mputimage request
     */
    @FormUrlEncoded
    @POST("/mputimage")
    public void mputimage(@Field("uid") String uid, @Field("ofn") String file,
            Callback<ImageUpload> response);

    /**
     * Posts an image's file id to /mverifyimage as the int field fid, which Retrofit writes into
     * the form body as decimal text, so 42 becomes fid=42. The callback receives the reply parsed
     * as a ResponseRequest. mremoveimage sends the same field name as a String, so a caller
     * holding the id as text passes it unchanged there but must parse it to an int here.
     */
    @FormUrlEncoded
    @POST("/mverifyimage")
    public void mverifyimage(@Field("uid") String uid, @Field("fid") int fid,
            Callback<ResponseRequest> response);

    /**
     * Mirrors mverifyimage for videos: the same uid and int fid fields go to /mverifyvideo, and
     * the reply is parsed as a ResponseRequest. The video upload itself goes through mputvideo,
     * which posts to /mputimage and parses the reply as VideoUpload rather than ImageUpload, so
     * one path feeds two response types.
     */
    @FormUrlEncoded
    @POST("/mverifyvideo")
    public void mverifyvideo(@Field("uid") String uid, @Field("fid") int fid,
            Callback<ResponseRequest> response);

    /**
     * Posts to /mremoveimage with fid declared as a String rather than the int used by the verify
     * calls. Retrofit sends the text exactly as given, so the caller decides its format. The reply
     * is parsed as a ResponseRequest.
     */
    @FormUrlEncoded
    @POST("/mremoveimage")
    public void mremoveimage(@Field("uid") String uid, @Field("fid") String fid,
            Callback<ResponseRequest> response);

    /**
     * mputthumb request
     */
    @FormUrlEncoded
    @POST("/mputthumb")
    public void mputthumb(@Field("uid") String uid, @Field("ofn") String file,
            @Field("fid") int fid, Callback<ThumbUpload> response);

    /**
     * Posts a thumbnail's int file id to /mverifythumb. mputthumb already sends an int fid
     * alongside the file name, so the same field name appears on both the put and the verify call.
     * The reply here is parsed as a ResponseRequest rather than a ThumbUpload.
     */
    @FormUrlEncoded
    @POST("/mverifythumb")
    public void mverifythumb(@Field("uid") String uid, @Field("fid") int fid,
            Callback<ResponseRequest> response);

    /**
     * mputpdf request
     */
    @FormUrlEncoded
    @POST("/mputpdf")
    public void mputpdf(@Field("uid") String uid, @Field("ofn") String file,
            @Field("aid") String aid, Callback<PDFUpload> response);

    /**
     * Posts both the int file id fid and the String article id aid to /mverifypdf. aid is the same
     * field mputpdf sends, and addarticle and removearticle send it too, each time as a String.
     * The reply is parsed as a ResponseRequest.
     */
    @FormUrlEncoded
    @POST("/mverifypdf")
    public void mverifypdf(@Field("uid") String uid, @Field("fid") int fid,
            @Field("aid") String aid, Callback<ResponseRequest> response);

    /**
     * video upload request, sent to the mputimage endpoint
     */
    @FormUrlEncoded
    @POST("/mputimage")
    public void mputvideo(@Field("uid") String uid, @Field("ofn") String file,
            Callback<VideoUpload> response);

    /**
     * createchemical
     */
    @FormUrlEncoded
    @POST("/mbtsetchem")
    public void createchemical(@Field("uid") String uid,
            @Field("mod") String mod, @Field("del") String del,
            Callback<Object> response);

    /**
     * deletechemical
     */
    @FormUrlEncoded
    @POST("/mbtdelchem")
    public void deletechemical(@Field("uid") String uid,
            @Field("name") String name, @Field("linfor") String linfor,
            @Field("time") int time, Callback<Object> response);

    /**
     * getchemical
     */
    @FormUrlEncoded
    @POST("/mbtgetchem")
    public void getchemical(@Field("uid") String uid,
            @Field("pid") int symbolscodes, @Field("public") int isPublicCall,
            Callback<MolarityResponse> response);

    /**
     * getchemical with the last timestamp
     */
    @FormUrlEncoded
    @POST("/mbtgetchem")
    public void getchemicalpublic(@Field("uid") String uid,
            @Field("pid") int symbolscodes, @Field("public") int isPublicCall,
            @Field("last") long last, Callback<MolarityResponse> response);

    /**
     * gettopten fields
     */
    @FormUrlEncoded
    @POST("/mtoptenfields")
    public void gettoptenfields(@Field("uid") String uid,
            Callback<ScienceDelta> response);

    /**
     * gettopten articles
     */
    @FormUrlEncoded
    @POST("/mtoptenarticles")
    public void gettoptenarticles(@Field("uid") String uid,
            @Field("fid") String fid, @Field("pid") int pid,
            Callback<ArticleSearchResult> response);

    /**
     * mlibrary get articles
     */
    @FormUrlEncoded
    @POST("/mlibrary")
    public void getlibraryarticles(@Field("uid") String uid,
            @Field("pid") int pid, @Field("key") String key,
            @Field("sor") String sor, Callback<ArticleSearchResult> response);

    /**
     * mtrends get articles recommended
     */
    @FormUrlEncoded
    @POST("/mtrends")
    public void getrecommended(@Field("uid") String uid,
            @Field("sor") String sor, Callback<ArticleSearchResult> response);

    /**
     * msearch search articles
     */
    @FormUrlEncoded
    @POST("/msearch")
    public void getsearcharticles(@Field("uid") String uid,
            @Field("key") String key, @Field("pid") int pid,
            @Field("sor") String sor,
            Callback<ArticleSearchResult> response);

    /**
     * mlibadd article
     */
    @FormUrlEncoded
    @POST("/mlibadd")
    public void addarticle(@Field("uid") String uid, @Field("aid") String aid,
            Callback<ResponseRequest> response);

    /**
     * mlibids get library ids
     */
    @FormUrlEncoded
    @POST("/mlibids")
    public void getlibraryids(@Field("uid") String uid,
            Callback<LibraryIDs> response);

    /**
     * getessays
     */
    @FormUrlEncoded
    @POST("/messays")
    public void getessays(@Field("uid") String uid, @Field("pid") int pid,
            Callback<Essays> response);

    /**
     * remove article
     */
    @FormUrlEncoded
    @POST("/mlibremove")
    public void removearticle(@Field("uid") String uid,
            @Field("aid") String aid, Callback<ResponseRequest> response);

    /**
     * disable chat by user
     */
    @FormUrlEncoded
    @POST("/mdisablechat")
    public void disableChat(@Field("uid") String uid,
            Callback<ChatIDResponse> response);

    /**
     * enable chat by user
     */
    @FormUrlEncoded
    @POST("/menablechat")
    public void enableChat(@Field("uid") String uid,
            Callback<ChatIDResponse> response);

    /**
     * send chat invite
     */
    @FormUrlEncoded
    @POST("/msendinvite")
    public void invitePeople(@Field("uid") String uid,
            @Field("chat_id") String chatID, Callback<ResponseRequest> response);

    /**
     * email chat invite
     */
    @FormUrlEncoded
    @POST("/memailchatinvite")
    public void emailchatinvite(@Field("uid") String uid,
            @Field("emails") String emails, Callback<ResponseRequest> response);

    /**
     * find people
     */
    @FormUrlEncoded
    @POST("/mfindpeople")
    public void searchPeople(@Field("uid") String uid,
            @Field("key") String key, Callback<PeopleResponse> response);

    /**
     * create journal
     */
    @FormUrlEncoded
    @POST("/mbtjournal")
    public void createJournal(@Field("uid") String uid,
            @Field("mod") String mod, @Field("del") String del,
            Callback<ResponseRequest> response);

    /**
     * respond to invite request
     */
    @FormUrlEncoded
    @POST("/mrespondtochatinvite")
    public void respondtochatinvite(@Field("uid") String uid,
            @Field("chat_id") String chatID, @Field("status") final int status,
            Callback<ResponseRequest> response);

    /**
     * unblock chat
     */
    @FormUrlEncoded
    @POST("/mchatunblock")
    public void chatunblock(@Field("uid") String uid,
            @Field("chat_id") String chatID,
            Callback<ResponseRequest> response);

    /**
     * remove from chat
     */
    @FormUrlEncoded
    @POST("/mremovefromchat")
    public void removefromchat(@Field("uid") String uid,
            @Field("chat_id") String chatID, @Field("status") final int status,
            Callback<ResponseRequest> response);

    /**
     * update journal
     */
    @FormUrlEncoded
    @POST("/mbtjournal")
    public void updateJournal(@Field("uid") String uid,
            @Field("giveAll") final int giveAll,
            Callback<JournalDeltaResponse> response);

    /**
     * save settings
     */
    @FormUrlEncoded
    @POST("/msettings")
    public void setsettingspub(@Field("uid") String uid,
            @Field("dcs") final int dcs, @Field("pcs") final int pcs,
            Callback<Object> response);

    /**
     * maff request
     */
    @FormUrlEncoded
    @POST("/maff")
    public void setmaff(@Field("uid") String uid,
            @Field("vendor") final String vendor,
            @Field("payload") final int payload, Callback<Object> response);

    /**
     * get annotations of a step
     */
    @FormUrlEncoded
    @POST("/mbtgetprotoclannotations")
    public void getprotocolannotationsS(@Field("uid") String uid,
            @Field("pid") final int pid, @Field("sid") final int sid,
            @Field("vid") final String vid,
            @Field("public") String isPublicCall,
            Callback<AnnotationList> response);

    /**
     * get annotations
     */
    @FormUrlEncoded
    @POST("/mbtgetprotoclannotations")
    public void getprotocolannotations(@Field("uid") String uid,
            @Field("pid") final int pid, @Field("vid") final String vid,
            @Field("public") String isPublicCall,
            Callback<AnnotationList> response);

    /**
     * save annotation of a step
     */
    @FormUrlEncoded
    @POST("/mbtannotateprotocol")
    public void saveannotation(@Field("uid") String uid,
            @Field("pid") final int pid, @Field("sid") final int sid,
            @Field("vid") final String vid,
            @Field("public") String isPublicCall,
            @Field("note") final String note, Callback<NewAnnotation> response);

    /**
     * save annotation
     */
    @FormUrlEncoded
    @POST("/mbtannotateprotocol")
    public void saveannotation(@Field("uid") String uid,
            @Field("pid") final int pid, @Field("vid") final String vid,
            @Field("public") String isPublicCall,
            @Field("note") final String note, Callback<NewAnnotation> response);

    /**
     * Shares /mbtannotateprotocol with both saveannotation overloads. It sends the same pid, vid,
     * public and note fields as the overload without sid, plus the int aid of the annotation, and
     * parses the reply as a ResponseRequest instead of a NewAnnotation. isPublicCall is a String
     * field here, while getchemical sends its public field as an int.
     */
    @FormUrlEncoded
    @POST("/mbtannotateprotocol")
    public void editannotation(@Field("uid") String uid,
            @Field("pid") final int pid, @Field("vid") final String vid,
            @Field("public") String isPublicCall, @Field("aid") final int aid,
            @Field("note") final String note, Callback<ResponseRequest> response);

    /**
     * /mbtdelannotation
     */
    @FormUrlEncoded
    @POST("/mbtdelannotation")
    public void removeannotation(@Field("uid") String uid,
            @Field("pid") final int pid, @Field("vid") final String vid,
            @Field("public") String isPublicCall, @Field("aid") final int aid,
            Callback<ResponseRequest> response);

    /**
     * Posts an int vote to /mbtvoteannotation for the annotation named by aid, under the given
     * pid, vid and public fields. These are the same four identifying fields that removeannotation
     * and editannotation take. The reply is parsed as an AnnotationVote.
     */
    @FormUrlEncoded
    @POST("/mbtvoteannotation")
    public void voteannotation(@Field("uid") String uid,
            @Field("pid") final int pid, @Field("vid") final String vid,
            @Field("public") String isPublicCall, @Field("aid") final int aid,
            @Field("vote") final int vote, Callback<AnnotationVote> response);

    /**
     * Sends only the uid field to /mgetchatinfo and parses the reply as an EnableChatDelta, the
     * only method here with that response type. enableChat and disableChat return a ChatIDResponse
     * instead.
     */
    @FormUrlEncoded
    @POST("/mgetchatinfo")
    public void getchatinfo(@Field("uid") String uid,
            Callback<EnableChatDelta> response);

}
