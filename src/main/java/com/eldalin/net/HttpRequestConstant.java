/*
 * Builds the server endpoint URLs by appending each PHP script name to one base URL, all computed
 * once when the class is first loaded. The base comes from the eldalin.host system property, with
 * a built-in default, so that property must be set before any field here is first read. The
 * endpoint fields are public static but not final, so any code can reassign one at runtime.
 */
package com.eldalin.net;

/**
 * HOST_URL is not a compile-time constant, so field initialisers run in textual order and it must
 * stay declared above the endpoints; declared after them, each endpoint would be built from null
 * and start with the text "null".
 */
public class HttpRequestConstant {

	/**
	 * Private constructor: the class only holds static strings and is never instantiated.
	 */
	private HttpRequestConstant() {

	}

	/**
	 * Read once at class initialisation, so changing the eldalin.host property later alters no
	 * endpoint below. The value must end with '/' because script names are appended directly, e.g.
	 * base 'x/' plus 'login.php' gives 'x/login.php', while base 'x' would give 'xlogin.php'.
	 */
	private static final String HOST_URL = System.getProperty("eldalin.host", "http://203.0.113.1/trainingkids/");
	/** 获取城市信息 **/
	public static String GET_CITY_INFO = HOST_URL + "city.php";
	/** 发送验证码的连接 ，短信接口 **/
	public static String GET_CODE = HOST_URL + "sms_webservice.php";
	/** 登录 **/
	public static String LOGIN = HOST_URL + "login.php";
	/** 用户名注册验证 **/
	public static String REGISTER_CHECK = HOST_URL + "register_check.php";
	/** 上传用户的经度纬度位置等信息 **/
	public static String UPDATE_LOCATION = HOST_URL + "update_location.php";
	/** 用户注册 **/
	public static String REGISTER = HOST_URL + "register.php";
	/** 用户信息修改 **/
	public static String MODIF_USERINFO = HOST_URL + "change_userinfo.php";
	/** 修改密码 **/
	public static String MODIF_PASSWORD = HOST_URL + "change_password.php";
	/** 修改手机号 **/
	public static String MODIF_PHONE = HOST_URL + "change_phone.php";
	/** 找回密码 **/
	public static String RETRIEV_PASSWORD = HOST_URL + "retrieve_password.php";
	/** 实名认证 **/
	public static String MINGSHI_AUTH = HOST_URL + "certificate.php";
	/** 获取用户信息 **/
	public static String GET_USERINFO = HOST_URL + "personal_info.php";

	/** 获取新消息 **/
	public static String GET_NEW_MSG = HOST_URL + "my_info.php";
	/** 获取某用户首页 **/
	public static String GET_USER_PAGE = HOST_URL + "personal_page.php";

	/** 获取画图主题标签 **/
	public static String GET_LABLES = HOST_URL + "lables.php";
	/** 发送作品 **/
	public static String SEND_ZUOPIN = HOST_URL + "sent.php";
	/** 首页获取数据，所有的 **/
	public static String GET_ZUOPIN = HOST_URL + "home.php";
	/** 获取关注接口，按分组 **/
	public static String GET_ZUOPIN_GROUP = HOST_URL + "home_group.php";
	/** 点击查看这个作品的信息 **/
	public static String GET_ZUOPIN_INFO = HOST_URL + "article_detail.php";

	/** 附近的创客。 **/
	public static String GET_NEARBY = HOST_URL + "vicinity_user.php";
	/** 按创客昵称搜索用户。 **/
	public static String SEARCH_USER = HOST_URL + "vicinity_search.php";

	/** 获取评论 **/
	public static String GET_COMMENT = HOST_URL + "show_comment.php";
	/** 点赞这个作品 **/
	public static String ADD_ZAN_ZUOPIN = HOST_URL + "up_articl.php";
	/** 点赞这个评论 **/
	public static String ADD_ZAN_COMMENT = HOST_URL + "up_comment.php";
	/** 转发这个作品 **/
	public static String ZHUAN = HOST_URL + "share.php";
	/** 提交评论 **/
	public static String SEND_COMMENT = HOST_URL + "sent_comment.php";
	/** 我的评论（我发出去的评论） **/
	public static String GET_MY_COMMENT = HOST_URL + "my_comment.php";
	/** 评论我的（他人对我发出去的作品的评论） **/
	public static String GET_COMMENT_MY = HOST_URL + "comment_me.php";
	/** 谁赞了我。 **/
	public static String GET_WHO_ZAN_ME = HOST_URL + "show_up_me.php";
	/** 新消息数清零。 **/
	public static String UPDATE_NEW_MSG_NUM = HOST_URL + "new_info.php";

	/** 首页获取关注或关注的分组。 **/
	public static String GET_GROUP = HOST_URL + "show_focus_group.php";
	/** 设置主页显示哪个关注分组的作品。 **/
	public static String MODIF_GROUP = HOST_URL + "focus_group_change.php";
	/** 加关注，取消关注 **/
	public static String GUANZHU = HOST_URL + "focus.php";
	/** 获取关注列表 **/
	public static String GET_GUANZHU = HOST_URL + "my_focus.php";
	/** 获取粉丝列表。 **/
	public static String GET_FANS = HOST_URL + "my_fans.php";
	/** 改变关注用户的分组名。 **/
	public static String MODIF_GUANZHU_GROUP = HOST_URL + "change_focus_group.php";
	/** 移除粉丝。 **/
	public static String DEL_FANSE = HOST_URL + "remove_fans.php";

	/** 删除作品。 **/
	public static String DEL_ZUOPIN = HOST_URL + "delete_articl.php";
	/** 删除转发的作品。 **/
	public static String DEL_ZHUAN = HOST_URL + "delete_share.php";
	/** 删除我的评论。 **/
	public static String DEL_MY_COMMENT = HOST_URL + "delete_my_comment.php";
	/** 删除“评论我的”。 **/
	public static String DEL_COMMENT_MY = HOST_URL + "delete_comment_me.php";

	/** 获取广场图片数据**/
	public static String GET_GUANGCHANG_IMAGE = HOST_URL + "piazza.php";
	/** 获取广场图片分类数据 **/
	public static String GET_GUANGCHANG_TYPE = HOST_URL + "piazza_lables.php";
	/** 获取广场热门作品数据 **/
	public static String GET_HOT_ZUOPIN = HOST_URL + "piazza_top_articl.php";
	/** 获取广场热门用户数据 **/
	public static String GET_HOT_USER = HOST_URL + "piazza_top_members.php";
	/** 获取活动信息 **/
	public static String GET_HUODONG = HOST_URL + "piazza_activities.php";
	/** 获取活动详情 **/
	public static String GET_HUODONG_INFO = HOST_URL + "piazza_activities_detail.php";
	/** 意见反馈 **/
	public static String SEND_FEEDBACK = HOST_URL + "sent_opinion.php";
	/** 版本更新 **/
	public static String UPDATE_VERSION = HOST_URL + "version.php";

}
