/*
 * The course list reply body inside BaseResp: only a total count.
 */
package com.melsanor.commonlib.data.study;

public class CourseResp {
    public int total;
}
