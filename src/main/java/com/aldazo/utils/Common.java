/*
 * Collects the client's shared constants: JSON field keys, request-name strings, integer codes for
 * which headline request ran and how a list is being paged, subject layout types, and URL prefixes
 * built from one base address plus APPTYPE. Only some of them are read here. ParserUtil and
 * HttpUtil use TRUE, STATE, VALUE, LISTNEWS, UPDATE_MESSAGE and the News field keys to read
 * responses. Every value is a public static final field, so the class carries no state and needs
 * no instance.
 */
package com.aldazo.utils;

/**
 * 用于公用参数的类
 */
public class Common {

	/*********************************** String *******************************/

	/**
	 * 服务开启标识
	 */
	public static final String TRUE = "true";
	/**
	 * Only TRUE is compared in HttpUtil and ParserUtil, with an exact, case-sensitive equals. A
	 * State of "True", "1" or this FALSE value therefore lands in the failure path alike.
	 */
	public static final String FALSE = "false";

	/**
	 * 推送消息对象KEY
	 */
	public static final String MESSAGE = "Message";

	/**
	 * 集合对象 KEY
	 */
	public static final String VALUE = "Value";
	/**
	 * 集合列表key
	 */
	public static final String DISPLAY = "Display";

	/**
	 * 栏目编号
	 */
	public static final String ID = "Id";

	/**
	 * 栏目名称
	 */
	public static final String NAME = "Name";
	/**
	 * 栏目名称
	 */
	public static final String COLUMN = "column";
	/**
	 * 栏目列表名称
	 */
	public static final String COLUMNLIST = "ColumnList";
	
	/**
	 * APP类型
	 */
	public static final String APPTYPE = "1";

	/**
	 * 应用类型
	 */
	public static final String CTYPE = "cType";

	/**
	 * 标题名称
	 */
	public static final String CTITLE = "cTitle";

	/**
	 * 标题图片
	 */
	public static final String CIMAGE = "cImage";

	/**
	 * 栏目属性
	 */
	public static final String CINFO = "cInfo";

	/**
	 * APP内TAB名称
	 */
	public static final String CNAME = "cName";

	/**
	 * Category flags are carried as the strings "1" and "0", not as booleans or ints. CATETRUE has
	 * the same text as APPTYPE, but the two are separate constants, so changing one leaves the
	 * other alone.
	 */
	public static final String CATETRUE = "1";
	public static final String CATEFALSE = "0";

	/**
	 * 分页数
	 */
	public static final String PAGES = "Pages";

	/**
	 * 栏目ID 0表示首页
	 */
	public static final String CID = "Cid";

	/**
	 * 标题名称
	 */
	public static final String STITLE = "sTitle";

	/**
	 * 标题描述
	 */
	public static final String SINFO = "sInfo";

	/**
	 * 标题图
	 */
	public static final String SIMAGE = "sImage";

	/**
	 * 子栏目ID
	 */
	public static final String SONCID = "cid";

	/**
	 * 标题创建时间
	 */
	public static final String STIME = "sTime";
	/**
	 * 专题标题ID
	 */
	public static final String SID = "sid";

	/**
	 * 请求操作的方法名
	 */
	public static final String LISTNEWS = "ListNews";

	/**
	 * 单个资讯的方法名
	 */
	public static final String INFO = "info";

	/**
	 * 微报的方法名
	 */
	public static final String MICROREPORTS = "microReports";
	/**
	 * 搜索的方法名
	 */
	public static final String SEARCH = "SearchNews";
	/**
	 * 操作类型
	 */
	public static final String STATE = "State";

	public static final String NEWS = "News";
	/**
	 * MEMBERLOGIN and WBBPLMEMBERLOGIN below hold different texts, so they are not interchangeable
	 * keys.
	 */
	public static final String MEMBERLOGIN = "test";

	/**
	 * 专题model
	 */
	public static final String SPECIALTOPICMODEL = "specialTopicModel";

	/**
	 * 专题列表
	 */
	public static final String SUBJECT_GETSPECIALTOPICLIST = "GetSpecialTopicList";
	/**
	 * 专题标题预览
	 */
	public static final String SUBJECT_SPECIALTOPIC = "SpecialTopic";
	/**
	 * 专题标题预览
	 */
	public static final String SUBJECT_GETSPECIALTOPICDetail = "GetSpecialTopicDetail";

	public static final String WBBPLMEMBERLOGIN = "MemberLogin";
	/**
	 * 判断是否有新数据
	 */
	public static final String isNews = "isnews";

	/**
	 * 判断版本是否更新
	 */
	public static final String isUsed = "isused";
	/**
	 * 判断微报为更新
	 */
	public static final String isWBB = "iswbb";

	/**
	 * HttpUtil reads this key with getString when State is not "true" and turns its text into the
	 * FailException message. A reply without it makes getString throw, and that JSONException
	 * reaches onFailure instead. It shares its text with MESSAGE, but editing one does not change
	 * the other.
	 */
	public static final String UPDATE_MESSAGE = "Message";
	public static final String UPDATE_APP_URL = "appUrl";

	/**
	 * 用户相关
	 */
	public static final String USERNAME = "userName";
	public static final String USERPWD = "userPwd";
	public static final String USER = "user";

	/**
	 * 新闻TopicInfo
	 * */
	public static final String NewsId = "NewsId";
	/**
	 * ParserUtil.getNewsList reads each of these keys with optString, so a key absent from an item
	 * gives an empty string rather than an error. Matching is case-sensitive and the casing here
	 * is mixed, such as NewsId beside TopicID, so each key must equal the server's field name
	 * letter for letter.
	 */
	public static final String TopicID = "TopicID";
	public static final String NewsTitle = "NewsTitle";
	public static final String NewsImage = "NewsImage";
	public static final String NewsType = "NewsType";
	public static final String NewsInfo = "NewsInfo";
	public static final String NewsCreateTime = "NewsCreateTime";
	public static final String NewsFrom = "NewsFrom";
	public static final String NewsAuthor = "NewsAuthor";
	public static final String NewsEditor = "NewsEditor";
	public static final String NewsContent = "NewsContent";
	/**
	 * Video is also copied onto each News by getNewsList. The keys from START onward are not read
	 * in ParserUtil.
	 */
	public static final String Video = "Video";
	public static final String START = "Start";
	/**
	 * Comment keys mix a lowercase start (comment, listNewsComment) with an uppercase one
	 * (CommentState and the rest), and JSON lookup by these keys is case-sensitive.
	 */
	public static final String COMMENT = "comment";
	public static final String LISTNEWSCOMMENT = "listNewsComment";
	public static final String COMMENTSTATE = "CommentState";
	public static final String COMMENTCONTENT = "CommentContent";
	public static final String COMMENTTIME = "CommentTime";

	/**
	 * 主题（字体黑色，背景白色）
	 */
	public static final String THEME_DEFAULT = "default";
	/**
	 * 主题（字体白色，背景黑色）
	 */
	public static final String THEME_NIGHT = "night";

	/**
	 * 修改主题的广播
	 */
	public static final String changeTheme = "changeTheme";

	/*********************************** int ******************************/
	/**
	 * 已请求首页头条
	 */
	public static final int isHomeRequesting = 0;
	/**
	 * 已请求栏目头条
	 */
	public static final int isCategoryRequesting = 1;

	/**
	 * 非翻页
	 */
	public static final int list_normal = -1;
	/**
	 * 上拉刷新
	 */
	public static final int list_refresh = 0;
	/**
	 * 下拉翻页
	 */
	public static final int list_requestformore = 1;
	/**
	 * 专题类型1（一幅图）
	 */
	public static final int subjectTypeOne = 1;
	/**
	 * 专题类型2（多幅图上下布局）
	 */
	public static final int subjectTypeTwo = 2;
	/**
	 * 专题类型3（多幅图左右布局）
	 */
	public static final int subjectTypeThree = 3;

	/*********************************** URL ******************************/
	public static final String baseUrl = "http://api.newsapp.example/";
    
	/**
	 * 版本升级
	 */
	public static final String postUpdataBaseUrl = baseUrl + "update/";

	/**
	 * 意见反馈
	 */
	public static final String postFeedbackBaseUrl = postUpdataBaseUrl + "Feedback/" + APPTYPE;

	/**
	 * 注册新闻
	 */
	public static final String postRegisterBaseUrl = baseUrl + "user/Register/" + APPTYPE;
	/**
	 * 登入新闻
	 */
	public static final String postLoginBaseUrl = baseUrl + "user/login";

	/**
	 * 提交评论新闻
	 * */
	public static final String postPinLunBaseUrl = baseUrl + "News/SubmitComment/" + APPTYPE;

	/*********************************** 接口方法名 ******************************/
	/** 获取栏目列表 **/
	public static final String NEWS_LISTNEWSTYPE = "ListNewsType";
	/** 获取首页头条资讯 **/
	public static final String NEWS_LISTHOMETOPNEWS = "ListHomeTopNews";
	/** 获取首页资讯列表 **/
	public static final String NEWS_LISTHOMENEWS = "ListHomeNews";
	/** 获取栏目头条资讯 **/
	public static final String NEWS_GETCHANNELTOPNEWS = "GetChannelTopNews";
	/** 获取栏目资讯列表 **/
	public static final String NEWS_LISTCHANNELNEWS = "ListChannelNews";
	/** 完全离线模式获取首页头条资讯 **/
	public static final String NEWS_LISTHOMETOPNEWSOFFLINE = "ListHomeTopNewsOffline";
	/** 完全离线模式获取首页资讯列表 **/
	public static final String NEWS_LISTHOMENEWSOUTLINE = "ListHomeNewsOffline";
	/** 完全离线模式获取栏目头条资讯 **/
	public static final String NEWS_GETCHANNELTOPNEWSOFFLINE = "GetChannelTopNewsOffline";
	/** 完全离线模式获取栏目资讯列表 **/
	public static final String NEWS_LISTCHANNELNEWSOUTLINE = "ListChannelNewsOffline";
	/** 微报列表 **/
	public static final String NEWS_LISTMICROREPORTS = "ListMicroReports";
	/** 获取微报 **/
	public static final String NEWS_GETMICROREPORTS = "GetMicroReports";

	/** 获取新闻详细 **/
	public static final String NEWS_GETNEWSDETAIL = "GetNewsDetail";
	/** 新闻评论列表 **/
	public static final String NEWS_GETNEWSCOMMENTLIST = "GetNewsCommentList";
	/** 提交新闻评论 **/
	public static final String NEWS_SUBMITCOMMENT = "SubmitComment";
	/** 用户登录 **/
	public static final String USER_LOGIN = "login";
	/** 用户注册 **/
	public static final String USER_REGISTER = "Register";
}
