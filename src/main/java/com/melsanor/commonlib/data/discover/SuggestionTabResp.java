/*
 * One suggestion tab from the server: a numeric id and name.
 */
package com.melsanor.commonlib.data.discover;

public class SuggestionTabResp {
    public int id;
    public String name;
}
