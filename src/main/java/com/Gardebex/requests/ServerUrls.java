/*
 * Each API URL is built by appending a path to SERVER_URL once, when the class initializes, so
 * reassigning SERVER_URL afterwards leaves them unchanged.
 */
package com.Gardebex.requests;

public class ServerUrls {

	public static String SERVER_URL = "http://www.planner-api.example/";

	public static String CONTACTLIST = SERVER_URL + "admin/apis/getContactList";
	public static String HOLIDAYLIST = SERVER_URL + "admin/apis/getHolidayList";
	public static String FEATUREDARTICLES = SERVER_URL + "admin/apis/getFeaturedArticleList";
	public static String ADDCUSTOMER = SERVER_URL + "admin/apis/addCustomer";

	/**
	 * Written out in full, not derived from SERVER_URL.
	 */
	public static String IMAGEPATH = "http://www.planner-api.example/admin/webroot/files/featuredarticles/";
	public static String THUMBPATH = "http://www.planner-api.example/admin/webroot/files/featuredarticles/thumbnails/";

}
