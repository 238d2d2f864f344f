/*
 * One discover banner as Gson fills it from the server's JSON.
 */
package com.melsanor.commonlib.data.discover;

public class DiscoverBannerResp {
    public String imageUrl;
    public String linkUrl;
}
