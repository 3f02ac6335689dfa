/*
 * Keeps the server endpoint URLs as public static templates and fills their placeholders with
 * String.format in matching getters. Templates use %d for page and category numbers and %s for ids
 * and keywords, and arguments fill them in the order the getter lists them. The fields are not
 * final, so code elsewhere can reassign a template and every later getter call uses the new text.
 */
package com.aldazo.utils;

/**
 * 接口URL
 */
public class NetURL {

	/** 获取栏目列表 **/
	public static String categoryList = "http://api.newsapp.example/News/ListNewsType/";
	/** 获取首页头条资讯 **/
	public static String homeHeadlineTop = "http://api.newsapp.example/News/ListHomeTopNews/1";
	/** 获取首页资讯列表 注意有两个参数 Pages ，HomeNewNum，翻页时替换HomeNewNum **/
	public static String homeHeadlineList = "http://api.newsapp.example/News/ListHomeNews/10/%d";
	/** 获取栏目头条资讯 **/
	public static String channelTop = "http://api.newsapp.example/News/GetChannelTopNews/1/%d";
	/** 获取栏目资讯列表 注意有两个参数 newsType，Pages ，Num，翻页时替换Num **/
	public static String channelList = "http://api.newsapp.example/News/ListChannelNews/%d/10/%d";
	/** 完全离线模式获取首页头条资讯 **/
	public static String homeHeadlineTopOffline = "http://api.newsapp.example/News/ListHomeTopNewsOffline/1";
	/** 完全离线模式获取首页资讯列表 **/
	public static String homeHeadlineListOffline = "http://api.newsapp.example/News/ListHomeNewsOffline/10/1";
	/** 完全离线模式获取栏目头条资讯 **/
	public static String channelTopOffline = "http://api.newsapp.example/News/GetChannelTopNewsOffline/1/%d";
	/** 完全离线模式获取栏目资讯列表 注意有两个参数 newsType，Pages ，Num，翻页时替换Num **/
	public static String channelListOffline = "http://api.newsapp.example/News/ListChannelNewsOffline/%d/10/%d";
	/** 微报列表 **/
	public static String microReportsList = "http://api.newsapp.example/News/ListMicroReports/1/10/%d";
	/** 获取微报 **/
	public static String microReports = "http://api.newsapp.example/News/GetMicroReports/1/%s";
	/** 检测版本更新 **/
	public static String versionUpdate = "http://api.newsapp.example/update/V2";
	/** 搜索 **/
	public static String searchNews = "http://api.newsapp.example/News/SearchNews/%s/10/%d";
	/** 专题列表 **/
	public static String specialTopic = "http://api.newsapp.example/SpecialTopic/GetSpecialTopicList/1/10/%d";
	/** 解析专题 **/
	public static String specialTopicDetail = "http://api.newsapp.example/SpecialTopic/GetSpecialTopicDetail/1/%s/";
	/** 获取新闻详细 **/
	public static String newsDetail = "http://api.newsapp.example/News/GetNewsDetail/1/%s";
	/** 新闻评论列表 **/
	public static String newsCommentList = "http://api.newsapp.example/News/GetNewsCommentList/%s/10/%d";
	/** 提交新闻评论 **/
	public static String submitComment = "http://api.newsapp.example/News/SubmitComment/1";
	/** 用户登录 **/
	public static String login = "http://api.newsapp.example/user/login";
	/** 用户协议 **/
	public static String userAgreement = "http://www.portal.example/agreement.shtml";

	public static String getCategoryList() {
		return categoryList;
	}

	public static String getHomeHeadlineTop() {
		return homeHeadlineTop;
	}

	/**
	 * pageIndex fills the only %d, after the fixed 10 segment: pageIndex 3 gives a path ending
	 * ListHomeNews/10/3.
	 */
	public static String getHomeHeadlineList(int pageIndex) {
		return String.format(homeHeadlineList, pageIndex);
	}

	public static String getChannelTop(int newsType) {
		return String.format(channelTop, newsType);
	}

	/**
	 * newsType fills the first %d and pageIndex the second: (5, 2) gives a path ending
	 * ListChannelNews/5/10/2. Swapping the arguments swaps the segments.
	 */
	public static String getChannelList(int newsType, int pageIndex) {
		return String.format(channelList, newsType, pageIndex);
	}

	public static String getHomeHeadlineTopOffline() {
		return homeHeadlineTopOffline;
	}

	/**
	 * Takes no page number; the template's last segments are fixed, so each call asks for the same
	 * page.
	 */
	public static String getHomeHeadlineListOffline() {
		return homeHeadlineListOffline;
	}

	public static String getChannelTopOffline(int newsType) {
		return String.format(channelTopOffline, newsType);
	}

	/**
	 * Same argument order as getChannelList: category first, page second.
	 */
	public static String getChannelListOffline(int newsType, int pageIndex) {
		return String.format(channelListOffline, newsType, pageIndex);
	}

	public static String getMicroReportsList(int pageIndex) {
		return String.format(microReportsList, pageIndex);
	}

	/**
	 * %s inserts newsId exactly as given, and a null id becomes the text null in the path.
	 */
	public static String getMicroReports(String newsId) {
		return String.format(microReports, newsId);
	}

	public static String getVersionUpdate() {
		return versionUpdate;
	}

	/**
	 * The keyword goes into the path verbatim, with no URL encoding here, so spaces or slashes
	 * reach the request unchanged.
	 */
	public static String getSearchNews(String keyword, int pageIndex) {
		return String.format(searchNews, keyword, pageIndex);
	}

	public static String getSpecialTopic(int pageIndex) {
		return String.format(specialTopic, pageIndex);
	}

	/**
	 * The template ends in a slash, so topic 42 gives a path ending GetSpecialTopicDetail/1/42/.
	 */
	public static String getSpecialTopicDetail(String topicId) {
		return String.format(specialTopicDetail, topicId);
	}

	public static String getNewsDetail(String newsId) {
		return String.format(newsDetail, newsId);
	}

	/**
	 * newsId fills the %s, and pageIndex fills the %d after the fixed 10 segment.
	 */
	public static String getNewsCommentList(String newsId, int pageIndex) {
		return String.format(newsCommentList, newsId, pageIndex);
	}

	public static String getSubmitComment() {
		return submitComment;
	}

	public static String getLogin() {
		return login;
	}

	public static String getUserAgreement() {
		return userAgreement;
	}

}
