/*
 * Compile-time constants shared across the app: a debug switch, a cache directory name, string
 * keys for stored login and child details, user-class codes, and server base addresses joined with
 * page action paths. Every value is a String except isDebug. Because they are final and built only
 * by concatenating other constants, the joined addresses are fixed when compiled.
 */
package com.telnorix.risk.utils;

/**
 * 全局常量
 */
public class Constant {

    /**
     * 开发或测试时候置为true，发布置为false
     */
    public static final boolean isDebug = false;

    /**
     * 微信AppID
     */
    public static final String APPID_WEIXIN = "YOUR_WEIXIN_APP_ID";
    /**
     * 网络缓存目录
     */
    public static final String CACHEDIR = "anQ/cache";

    /**
     * 登录共享信息
     */
    public static final String LOGIN_SHARED = "loginshared";

    /**
     * 登录ID
     **/
    public static final String LOGIN_USERID = "userid";
    //管理员ID
    public static final String LOGIN_ADMINID = "adminid";
    //机构ID
    public static final String LOGIN_ORGID = "orgid";
    //机构名称
    public static final String LOGIN_ORGNAME = "orgname";
    //岗位名称
    public static final String LOGIN_POSTNAME = "postname";
    //岗位ID
    public static final String LOGIN_POSTID = "postid";
    //欢迎词
    public static final String LOGIN_WELCOMEWORD = "welcomeWord";

    //员工编号
    public static final String LOGIN_STAFFNO = "staffno";

    /**
     * 登录账号
     **/
    public static final String LOGIN_USERNAME = "username";
    // 身份信息
    public static final String LOGIN_USERINFO = "userinfo";

    //授权码
    public static final String LOGIN_PKEY = "pkey";

    /**
     * 登录密码
     **/
    public static final String LOGIN_PASSWORD = "password";
    /**
     * 登录邮箱
     **/
    public static final String LOGIN_EMAIL = "email";
    /**
     * 文件存储路径
     **/
    public static final String LOGIN_PHOTOPATH = "photopath";

    /**
     * 角色对象
     **/
    public static final String LOGIN_ROLEOBJECT = "roleobject";
    /**
     * 用户类别（1：老师，2：家长）
     **/
    public static final String LOGIN_USERCLASS = "userclass";
    /**
     * 服务器地址
     **/
    public static final String LOGIN_SERVERADDRESS = "serverAddress";

    /**
     * 当前宝宝的照片
     **/
    public static final String LOGIN_LASTPHOTO = "lastphoto";
    /**
     * 当前宝宝的姓名
     **/
    public static final String LOGIN_BABYNAME = "babyname";
    /**
     * 当前宝宝的性别
     **/
    public static final String LOGIN_BABYSEX = "babysex";
    /**
     * 当前宝宝的头像
     **/
    public static final String LOGIN_BABYPHOTO = "babyphoto";
    /**
     * 当前宝宝的id
     **/
    public static final String LOGIN_STUDENTID = "studentid";

    /**
     * LOGIN_CLASSNAME and LOGIN_SEX continue the LOGIN_ key set. Each key text differs from every
     * other key in this class, so values stored under different keys cannot collide.
     */
    public static final String LOGIN_CLASSNAME = "classname";

    public static final String LOGIN_SEX = "sex";

    /**
     * 用户类别（1：老师，2：家长）
     **/
    public static final String USERCLASS_TEACHER = "1";
    /**
     * The user-class codes are strings, not ints, so a value stored under LOGIN_USERCLASS must be
     * compared with equals: "2".equals(value) identifies a parent and "1" a teacher.
     */
    public static final String USERCLASS_PARENT = "2";


    /**
     * SERVER_COMMON_URL below is SERVER_FRONT with phone/ appended, and URL_FEEDBACK and
     * URL_PROBLEM append an action path to it. Names such as USERCENTER_URL hold only the relative
     * action, so a caller must prepend SERVER_COMMON_URL, as MainActivityLoadURL does.
     */
    public static final String LOGIN_COURSE = "course";

    // -----后台正式服务器地址-----
    // 前端
    public static final String SERVER_FRONT = "http://mobile.example/";
    // 后台
    public static final String SERVER_BDP_URL = "http://backend.example";
    // 手机前端公共链接
    public static final String SERVER_COMMON_URL = SERVER_FRONT + "phone/";

    /**
     * 个人中心
     **/
    public static final String USERCENTER_URL = "personcenter.action";
    /**
     * 安全间
     **/
    public static final String SAFEROOM_URL = "tosecurityroom.action";
    /**
     * 亲子知识
     **/
    public static final String KNOWLEDGE_URL = "tohnowledgemenu.action";
    /**
     * 家长首页
     */
    public static final String PARENT_INDEX_URL = "toparentindex.action";


    /**
     * 反馈建议界面
     */
    public static final String URL_FEEDBACK = SERVER_COMMON_URL
            + "sugforphone.action";

    /**
     * 常见问题界面
     */
    public static final String URL_PROBLEM = SERVER_COMMON_URL
            + "phonefaq!faq.action?forwordurl=android/parent.html";


    /**
     * 协议
     */
    public static final String URL_AGREEMENT = SERVER_FRONT + "agreement";

}
