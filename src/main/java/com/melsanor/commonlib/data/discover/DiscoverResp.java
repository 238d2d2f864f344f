/*
 * The discover list reply body inside BaseResp: only a total count.
 */
package com.melsanor.commonlib.data.discover;

public class DiscoverResp {
    public int total;
}
