/*
 * An image downloader for Universal Image Loader that lets a caller request a member's avatar by
 * user name instead of by direct image address. When the extra is a Map with "getStreamFromMember"
 * set to true and the URI is http or https, the URI's userName, width and height query parameters
 * drive a getMember call on the REST client. The returned Avatar value is then turned into an
 * image URL by Utils.getImgUrl and fetched through the inherited network download. Every other
 * request goes to the base class unchanged.
 */
package com.rallato.srig.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.zaldara.epic.yixin.data.dto.request.GetMemberRequest;
import com.zaldara.epic.yixin.data.dto.response.BaseResponse;
import com.zaldara.epic.yixin.data.dto.response.GetMemberResponse;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094_;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class GetUserAvatarImageDownloader extends BaseImageDownloader{
    /**
     * Created by init from both constructors, so it is set before getStream can run.
     */
    private Appmsgsrv8094 mAppmsgsrv8094;
    public GetUserAvatarImageDownloader(Context context) {
        super(context);
        init();
    }

    public GetUserAvatarImageDownloader(Context context, int connectTimeout,
            int readTimeout) {
        super(context, connectTimeout, readTimeout);
        init();
    }

    private void init() {
        mAppmsgsrv8094 = new Appmsgsrv8094_();
    }

    @Override
    public InputStream getStream(String imageUri, Object extra)
            throws IOException {
        System.out.println("######################################################");
        System.out.println("getStream() imageUri:" + imageUri);
        System.out.println("getStream() extra:" + extra);
        // A null extra fails instanceof, so requests without a Map always take the default path.
        if (extra instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>)extra;
            System.out.println("map:"+map);
            // A missing key gives null, which Boolean.TRUE.equals rejects; a value of another type
            // would throw ClassCastException here.
            Boolean b = (Boolean)map.get("getStreamFromMember");
            if (Boolean.TRUE.equals(b)) {
                // Only http and https are redirected, because UriComponentsBuilder.fromHttpUrl
                // below accepts only http URLs.
                if (ImageDownloader.Scheme.HTTP == ImageDownloader.Scheme.ofUri(imageUri)
                        || ImageDownloader.Scheme.HTTPS == ImageDownloader.Scheme.ofUri(imageUri)) {
                    return getStreamFromMember(imageUri, extra);
                }
            }
        }

        return super.getStream(imageUri, extra);
    }

    // Resolves the member's avatar from the userName/width/height query parameters, then downloads it
    protected InputStream getStreamFromMember(String imageUri, Object extra) throws IOException {
        System.out.println("getStreamFromMember() imageUri:" + imageUri);
        System.out.println("getStreamFromMember() extra:" + extra);
        try {

            UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(imageUri);
            UriComponents uc = ucb.build();
            MultiValueMap<String, String> qp = uc.getQueryParams();
            final String userName = qp.getFirst("userName");
            final String width = qp.getFirst("width");
            final String height = qp.getFirst("height");

            // Missing or non-numeric sizes become 0 through parseInt instead of failing the
            // download.
            Integer integerWidth = parseInt(width);
            Integer integerHeight = parseInt(height);

            GetMemberRequest request = new GetMemberRequest();
            // The member lookup carries the shared base request from CacheUtils, built from the
            // downloader's context.
            request.BaseRequest = CacheUtils.getBaseRequest(context);
            request.UserName = userName;
            // A blocking call made on whatever thread invoked getStream.
            GetMemberResponse response = mAppmsgsrv8094.getMember(request);
            if (response != null
                    && response.BaseResponse != null
                    && response.BaseResponse.Ret == BaseResponse.RET_OK
                    && response.Member != null) {
                System.out.println("getStreamFromMember() avatar:" + response.Member.Avatar);
                return getStreamFromNetwork(
                        Utils.getImgUrl(response.Member.Avatar, integerWidth, integerHeight),
                        extra);
            } else { //网络请求不成功
                // A failed lookup returns null rather than throwing, so only exceptions are turned
                // into IOException.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null or text such as "abc", which becomes
     * 0; "120" gives 120.
     */
    private static int parseInt(final String string) {
        try {
            return Integer.parseInt(string);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
