/*
 * Builds and runs a share menu. shareWithType stores the content to share, reads one GmuConfig per
 * channel, creates an IShareWidget for each enabled channel and passes each one its config.
 * showShareDialog then lists those widgets in an ActionSheetDialog, and a tapped item calls
 * shareByIndex with its position. shareByChannel skips the menu: it builds one widget for a named
 * channel from the configMap that initWidgets filled, building that map first if needed. All state
 * sits on the instance from getInstance, so each shareWithType replaces the widget list, config
 * map and content of the previous call.
 */
package com.wellebex.share.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.plugin.ClassManager;
import com.wellebex.share.consts.WidgetNameConstants;
import com.wellebex.share.dialog.ActionSheetDialog;
import com.wellebex.share.utils.CheckClientUtil;
import com.wellebex.share.utils.MessageUtils;
import com.wellebex.share.widget.CopyShareWidget;
import com.wellebex.share.widget.IShareCallBack;
import com.wellebex.share.widget.IShareWidget;
import com.wellebex.share.widget.MoreShareWidget;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager {

    /**
     * 网页分享
     */
    public static final String WEBPAGE = "webpage";
    /**
     * 图片分享
     */
    public static final String IMAGE = "image";
    /**
     * 文件分享
     */
    public static final String FILE = "file";
    /**
     * 微信会话界面
     */
    public static final String WEIXIN = "weixin";
    /**
     * 微博分享
     */
    public static final String WEIBO = "weibo";
    /**
     * QQ分享
     */
    public static final String QQ = "qq";
    /**
     * 钉钉分享
     */
    public static final String DINGTALK = "dingtalk";
    /**
     * 微信朋友圈
     */
    public static final String WEIXIN_TIMELINE = "weixin_timeline";
    /**
     * 系统分享
     */
    public static final String SYSTEM = "system";
    private static final String tag = "ShareManager";

    /**
     * Created lazily by getInstance and then reused, so widgets, configMap, content and callBack
     * carry over from one share to the next.
     */
    private static ShareManager instance;

    /**
     * Set by shareWithType, and by shareByChannel when configMap is still null; initWidgets, the
     * dialog, the toasts and widget init all read this stored value.
     */
    private Context context;
    /**
     * List order is menu order, and a widget's position is the index its dialog item passes to
     * shareByIndex. initWidgets rebuilds the list on every shareWithType.
     */
    private ArrayList<IShareWidget> widgets;
    /**
     * Keyed by the display name each widget is constructed with (QQ, 微信, 朋友圈, 微博, 钉钉, 复制, 更多), so
     * a widget's getName() must equal its key exactly. 复制 and 更多 both point at the same system
     * config.
     */
    private HashMap<String, GmuConfig> configMap;
    /**
     * The most recently shown dialog, kept so dismissShareDialog and the item click listener can
     * close it.
     */
    private ActionSheetDialog actionSheetDialog;

    /**
     * title, content, url and bitmap are the shared content. shareByIndex may fill empty ones from
     * a config's inputParams, and such filled values stay for later clicks until the next
     * shareWithType.
     */
    private String title;
    private String content;
    private String url;
    private Bitmap bitmap;

    /**
     * 分享类型 网页、图片、文件
     */
    private String shareType = WEBPAGE;
    /**
     * 分享回调
     */
    private IShareCallBack callBack;

    /**
     * 获取单例
     *
     * @return ShareManager
     */
    public synchronized static ShareManager getInstance() {
        // The method is synchronized, but nothing else in the class is, so the share calls that
        // follow are expected to come from one thread.
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * 分享接口
     *
     * @param context 上下文对象
     * @param title   分享标题
     * @param url     分享链接
     * @param comment 分享描述
     * @param pic     分享图片
     */
    public void share(Context context, String title, String url, String comment, Bitmap pic) {
        //未知类型时，需要明确给出
        shareWithType(context, title, url, comment, pic, WEBPAGE);
    }

    /**
     * Stores the content, then rebuilds widgets and configMap for it. It does not show anything:
     * call showShareDialog afterwards, and call addWidget in between if extra widgets are needed.
     * A null or empty type falls back to WEBPAGE; for example, passing "" gives shareType
     * "webpage".
     */
    public void shareWithType(Context context, String title, String url, String comment, Bitmap pic, String type) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.content = comment;
        this.bitmap = pic;
        // shareType must be set before initWidgets runs, because initWidgets leaves out the 更多
        // widget when the type is FILE.
        if (!TextUtils.isEmpty(type)) {
            this.shareType = type;
        } else {
            this.shareType = WEBPAGE;
        }
        // Widgets must exist before configureWidgets can look up each widget's config by name, so
        // these two calls can't be swapped.
        initWidgets();
        configureWidgets();
    }

    /**
     * 初始化分享组件列表
     */
    private void initWidgets() {
        // Fresh collections on each call, so widgets added earlier with addWidget and config
        // entries from an earlier share are dropped.
        widgets = new ArrayList<IShareWidget>();
        configMap = new HashMap<String, GmuConfig>();

        // A null result means that channel has no config, and its block below is skipped. The
        // legacy fallback further down runs only when the four social configs (QQ, 微信, 微博, 钉钉) are
        // all null; systemConfig plays no part in that test.
        GmuConfig qqConfig = GmuManager.getInstance().parseGmuConfig("gmu://socialqq");
        GmuConfig weixinConfig = GmuManager.getInstance().parseGmuConfig("gmu://socialwechat");
        GmuConfig weiboConfig = GmuManager.getInstance().parseGmuConfig("gmu://socialweibo");
        GmuConfig dingDingConfig = GmuManager.getInstance().parseGmuConfig("gmu://socialdingtalk");
        GmuConfig systemConfig = GmuManager.getInstance().parseGmuConfig("gmu://socialsystem");

        //QQ
        if (qqConfig != null) {
            // Only this QQ block checks config for null. The 微信, 微博, 钉钉 and system blocks below
            // call has() on their config directly.
            JSONObject config = qqConfig.getConfig();
            qqConfig.getInputParams();
            // The entry is stored before the appId check, so configMap can hold QQ even when no QQ
            // widget is listed. shareByChannel looks only at the map entry, not at the widget
            // list.
            configMap.put("QQ", qqConfig);

            if (config != null && config.has("qq_appId")
                    && config.optString("qq_appId").length() > 0) {

                // With judgeAppIsInstalled true, the widget is added only if the client is found
                // installed. If the flag is false or absent, the widget is added without checking.
                if (config.has("judgeAppIsInstalled") && config.optBoolean("judgeAppIsInstalled")) {
                    if (CheckClientUtil.isQQInstalled(context)) {
                        // The widget class is looked up by name through ClassManager and built
                        // through its (String name, int id) constructor. Any exception from
                        // lookup, constructor or cast is printed and swallowed, so the channel
                        // just doesn't appear in the menu.
                        Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                        Constructor<?> mConstructor;
                        try {
                            mConstructor = clazz.getConstructor(String.class, int.class);
                            // The name "QQ" has to match the configMap key above and the name
                            // checks in shareByIndex and shareByChannel.
                            IShareWidget widget = (IShareWidget) mConstructor.newInstance("QQ", WidgetNameConstants.QQ);
                            widgets.add(widget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                    Constructor<?> mConstructor;
                    try {
                        mConstructor = clazz.getConstructor(String.class, int.class);
                        IShareWidget widget = (IShareWidget) mConstructor.newInstance("QQ", WidgetNameConstants.QQ);
                        widgets.add(widget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //微信
        if (weixinConfig != null) {
            JSONObject config = weixinConfig.getConfig();
            // This entry is stored before the wechat_appKey check, so it can exist without any 微信
            // widget.
            configMap.put("微信", weixinConfig);

            //微信会话
            if (config.has("wechat_appKey")
                    && config.optString("wechat_appKey").length() > 0) {

                // Only the exact string "false" turns session sharing off; optString turns a JSON
                // boolean false into "false", so that works too. A missing key, "true", or a value
                // such as "no" all keep the 微信 widget.
                if (!config.has("shareWeixinSession") || !config.optString("shareWeixinSession").equals("false")) {
                    if (config.has("judgeAppIsInstalled") && config.optBoolean("judgeAppIsInstalled")) {
                        if (CheckClientUtil.isWeixinInstalled(context)) {
                            Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                            Constructor<?> mConstructor;
                            try {
                                mConstructor = clazz.getConstructor(String.class, int.class);
                                IShareWidget widget = (IShareWidget) mConstructor.newInstance("微信", WidgetNameConstants.WEIXIN);
                                widgets.add(widget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                        Constructor<?> mConstructor;
                        try {
                            mConstructor = clazz.getConstructor(String.class, int.class);
                            IShareWidget widget = (IShareWidget) mConstructor.newInstance("微信", WidgetNameConstants.WEIXIN);
                            widgets.add(widget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                //朋友圈
                if (!config.has("shareWeixinFriend") || !config.optString("shareWeixinFriend").equals("false")) {
                    configMap.put("朋友圈", weixinConfig);

                    if (config.has("judgeAppIsInstalled") && config.optBoolean("judgeAppIsInstalled")) {
                        if (CheckClientUtil.isWeixinInstalled(context)) {
                            Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                            Constructor<?> constructor;
                            try {
                                constructor = clazz.getConstructor(String.class, int.class);
                                IShareWidget widget = (IShareWidget) constructor.newInstance("朋友圈", WidgetNameConstants.WEIXIN_TIMELINE);
                                widgets.add(widget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                        Constructor<?> constructor;
                        try {
                            constructor = clazz.getConstructor(String.class, int.class);
                            IShareWidget widget = (IShareWidget) constructor.newInstance("朋友圈", WidgetNameConstants.WEIXIN_TIMELINE);
                            widgets.add(widget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        //微博
        if (weiboConfig != null) {
            JSONObject config = weiboConfig.getConfig();
            configMap.put("微博", weiboConfig);

            // Requires a non-empty weibo_appKey. The install check and reflective construction
            // follow the same pattern as QQ above.
            if (config.has("weibo_appKey")
                    && config.optString("weibo_appKey").length() > 0) {

                if (config.has("judgeAppIsInstalled") && config.optBoolean("judgeAppIsInstalled")) {
                    if (CheckClientUtil.isWeiboInstalled(context)) {
                        Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                        Constructor<?> mConstructor;
                        try {
                            mConstructor = clazz.getConstructor(String.class, int.class);
                            IShareWidget widget = (IShareWidget) mConstructor.newInstance("微博", WidgetNameConstants.WEIBO);
                            widgets.add(widget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                    Constructor<?> mConstructor;
                    try {
                        mConstructor = clazz.getConstructor(String.class, int.class);
                        IShareWidget widget = (IShareWidget) mConstructor.newInstance("微博", WidgetNameConstants.WEIBO);
                        widgets.add(widget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //钉钉
        if (dingDingConfig != null) {
            JSONObject config = dingDingConfig.getConfig();
            configMap.put("钉钉", dingDingConfig);

            // Requires a non-empty dingtalk_appKey. The install check and reflective construction
            // follow the same pattern as QQ above.
            if (config.has("dingtalk_appKey")
                    && config.optString("dingtalk_appKey").length() > 0) {

                if (config.has("judgeAppIsInstalled") && config.optBoolean("judgeAppIsInstalled")) {
                    if (CheckClientUtil.isDingTalkInstalled(context)) {
                        Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                        Constructor<?> mConstructor;
                        try {
                            mConstructor = clazz.getConstructor(String.class, int.class);
                            IShareWidget widget = (IShareWidget) mConstructor.newInstance("钉钉", WidgetNameConstants.DINGTALK);
                            widgets.add(widget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                    Constructor<?> mConstructor;
                    try {
                        mConstructor = clazz.getConstructor(String.class, int.class);
                        IShareWidget widget = (IShareWidget) mConstructor.newInstance("钉钉", WidgetNameConstants.DINGTALK);
                        widgets.add(widget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        //系统
        if (systemConfig != null) {
            JSONObject config = systemConfig.getConfig();
            // Both system widgets look up this one config: configureWidgets and shareByIndex find
            // it by the widget name, and shareByChannel reads it through the 更多 key.
            configMap.put("复制", systemConfig);
            configMap.put("更多", systemConfig);
            //复制
            if (config.has("showCopyUrl") && config.optBoolean("showCopyUrl", false)) {
                widgets.add(new CopyShareWidget("复制", WidgetNameConstants.COPY));
            }
            //系统分享
            if ((!config.has("disableSystemShare") || !config.optBoolean("disableSystemShare", true)) && !shareType.equals(FILE)) {
                widgets.add(new MoreShareWidget("更多", WidgetNameConstants.MORE));
            }
        }

        //此处代码定位降级的兼容性逻辑
        //----------------------------------------------------------------------------------------
        if (qqConfig == null && weixinConfig == null && weiboConfig == null && dingDingConfig == null) {
            // The three-argument parseGmuConfig lookup by the plain name "share", used only on
            // this legacy path.
            GmuConfig shareConfig = GmuManager.getInstance().parseGmuConfig("share", null, null);
            if (shareConfig != null) {
                JSONObject config = shareConfig.getConfig();
                JSONObject inputParams = shareConfig.getInputParams();
                //兼容inputParams为null
                if (inputParams == null) {
                    inputParams = new JSONObject();
                }
                if (config == null) {
                    config = new JSONObject();
                }
                // Unlike the opt* calls above, getString and getBoolean throw JSONException on a
                // value of the wrong type. For example, judgeAppIsInstalled set to "yes" throws.
                // That skips the rest of this block (later channels, copy, 更多 and the content
                // fill-ins), and the throw is caught at the bottom.
                try {
                    //优先构造微信
                    if (config.has("wechat_appKey")
                            && config.getString("wechat_appKey").length() > 0) {
                        // Each channel gets a new GmuConfig holding only its own key, copied from
                        // the legacy config. That config is what configureWidgets later passes to
                        // the widget.
                        JSONObject wechatConfig_session = new JSONObject();
                        wechatConfig_session.put("wechat_appKey", config.optString("wechat_appKey"));
                        configMap.put("微信", new GmuConfig(wechatConfig_session));

                        //朋友圈,注意用不同的gmuConfig
                        JSONObject wechatConfig_friends = new JSONObject();
                        wechatConfig_friends.put("wechat_appKey", config.optString("wechat_appKey"));
                        configMap.put("朋友圈", new GmuConfig(wechatConfig_friends));

                        // Same session and timeline switches as the main path, read here from the
                        // legacy config.
                        if (!config.has("shareWeixinSession") || !config.getString("shareWeixinSession").equals("false")) {
                            if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled")) {
                                if (CheckClientUtil.isWeixinInstalled(context)) {
                                    Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                                    Constructor<?> mConstructor;
                                    try {
                                        mConstructor = clazz.getConstructor(String.class, int.class);
                                        IShareWidget widget = (IShareWidget) mConstructor.newInstance("微信", WidgetNameConstants.WEIXIN);
                                        widgets.add(widget);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                                Constructor<?> mConstructor;
                                try {
                                    mConstructor = clazz.getConstructor(String.class, int.class);
                                    IShareWidget widget = (IShareWidget) mConstructor.newInstance("微信", WidgetNameConstants.WEIXIN);
                                    widgets.add(widget);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (!config.has("shareWeixinFriend") || !config.getString("shareWeixinFriend").equals("false")) {
                            if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled")) {
                                if (CheckClientUtil.isWeixinInstalled(context)) {
                                    Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                                    Constructor<?> mConstructor;
                                    try {
                                        mConstructor = clazz.getConstructor(String.class, int.class);
                                        IShareWidget widget = (IShareWidget) mConstructor.newInstance("朋友圈", WidgetNameConstants.WEIXIN_TIMELINE);
                                        widgets.add(widget);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                                Constructor<?> mConstructor;
                                try {
                                    mConstructor = clazz.getConstructor(String.class, int.class);
                                    IShareWidget widget = (IShareWidget) mConstructor.newInstance("朋友圈", WidgetNameConstants.WEIXIN_TIMELINE);
                                    widgets.add(widget);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    //构造QQ
                    if (config.has("qq_appId")
                            && config.getString("qq_appId").length() > 0) {
                        JSONObject qqKeyJson = new JSONObject();
                        qqKeyJson.put("qq_appId", config.optString("qq_appId"));
                        configMap.put("QQ", new GmuConfig(qqKeyJson));

                        if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled")) {
                            if (CheckClientUtil.isQQInstalled(context)) {
                                Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                                Constructor<?> mConstructor;
                                try {
                                    mConstructor = clazz.getConstructor(String.class, int.class);
                                    IShareWidget widget = (IShareWidget) mConstructor.newInstance("QQ", WidgetNameConstants.QQ);
                                    widgets.add(widget);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                            Constructor<?> mConstructor;
                            try {
                                mConstructor = clazz.getConstructor(String.class, int.class);
                                IShareWidget widget = (IShareWidget) mConstructor.newInstance("QQ", WidgetNameConstants.QQ);
                                widgets.add(widget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //构造微博
                    if (config.has("weibo_appKey")
                            && config.getString("weibo_appKey").length() > 0) {
                        JSONObject weiboKeyJson = new JSONObject();
                        weiboKeyJson.put("weibo_appKey", config.optString("weibo_appKey"));
                        configMap.put("微博", new GmuConfig(weiboKeyJson));

                        if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled")) {
                            if (CheckClientUtil.isWeiboInstalled(context)) {
                                Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                                Constructor<?> mConstructor;
                                try {
                                    mConstructor = clazz.getConstructor(String.class, int.class);
                                    IShareWidget widget = (IShareWidget) mConstructor.newInstance("微博", WidgetNameConstants.WEIBO);
                                    widgets.add(widget);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                            Constructor<?> mConstructor;
                            try {
                                mConstructor = clazz.getConstructor(String.class, int.class);
                                IShareWidget widget = (IShareWidget) mConstructor.newInstance("微博", WidgetNameConstants.WEIBO);
                                widgets.add(widget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //构造钉钉
                    if (config.has("dingtalk_appKey")
                            && config.getString("dingtalk_appKey").length() > 0) {
                        JSONObject dingTalkKeyJson = new JSONObject();
                        dingTalkKeyJson.put("dingtalk_appKey", config.optString("dingtalk_appKey"));
                        configMap.put("钉钉", new GmuConfig(dingTalkKeyJson));

                        if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled")) {
                            if (CheckClientUtil.isDingTalkInstalled(context)) {
                                Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                                Constructor<?> mConstructor;
                                try {
                                    mConstructor = clazz.getConstructor(String.class, int.class);
                                    IShareWidget widget = (IShareWidget) mConstructor.newInstance("钉钉", WidgetNameConstants.DINGTALK);
                                    widgets.add(widget);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                            Constructor<?> mConstructor;
                            try {
                                mConstructor = clazz.getConstructor(String.class, int.class);
                                IShareWidget widget = (IShareWidget) mConstructor.newInstance("钉钉", WidgetNameConstants.DINGTALK);
                                widgets.add(widget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The legacy config serves both system widgets, so configureWidgets finds it
                    // under either name.
                    configMap.put("复制", shareConfig);
                    configMap.put("更多", shareConfig);
                    //复制
                    if (config.has("showCopyUrl") && config.getBoolean("showCopyUrl")) {
                        widgets.add(new CopyShareWidget("复制", WidgetNameConstants.COPY));
                    }
                    //系统分享
                    if ((!config.has("disableSystemShare") || !config.getBoolean("disableSystemShare")) && !shareType.equals(FILE)) {
                        widgets.add(new MoreShareWidget("更多", WidgetNameConstants.MORE));
                    }

                    // For webpage shares, an empty title, content or url is filled from the legacy
                    // inputParams here, at build time. On the main path this happens later, in
                    // shareByIndex. For example, a null title with inputParams {"title":"A"}
                    // becomes "A".
                    if (shareType.equals(WEBPAGE) && TextUtils.isEmpty(title) && inputParams.has("title") && inputParams.getString("title").length() > 0) {
                        title = inputParams.getString("title");
                    }
                    if (shareType.equals(WEBPAGE) && TextUtils.isEmpty(content) && inputParams.has("content") && inputParams.getString("content").length() > 0) {
                        content = inputParams.getString("content");
                    }
                    if (shareType.equals(WEBPAGE) && TextUtils.isEmpty(url) && inputParams.has("url") && inputParams.getString("url").length() > 0) {
                        url = inputParams.getString("url");
                    }
                    //设置分享形式
                    if (TextUtils.isEmpty(shareType)) {
                        if (inputParams.has("type") && inputParams.getString("type").length() > 0) {
                            shareType = inputParams.getString("type");
                        }
                    }
                    //设置分享的图片
                    if (bitmap == null || bitmap.isRecycled()) {
                        if (inputParams.has("image") && inputParams.getString("image").length() > 0) {
                            try (InputStream image = context.getAssets().open(String.format("gmu/gmu_icon/%s.png", inputParams.getString("image")))) {
                                bitmap = BitmapFactory.decodeStream(image);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        //----------------------------------------------------------------------------------------
    }

    /**
     * 设置分享组件参数
     */
    private void configureWidgets() {
        // widgets is null until initWidgets has run once.
        if (widgets == null) {
            return;
        }
        // Each widget gets the config stored under its own name, so every widget in the list needs
        // a configMap entry. Widgets added later by addWidget are not passed through here.
        for (IShareWidget widget : widgets) {
            widget.init(context, configMap.get(widget.getName()).getConfig());
        }
    }

    /**
     * 添加自定义分享组件
     */
    public void addWidget(IShareWidget widget) {
        // Does nothing before a successful shareWithType, or when that call listed no widgets.
        // Call it after shareWithType and before showShareDialog. The added widget is not
        // initialised with any config here.
        if (widgets == null || widgets.size() <= 0) {
            return;
        }
        // 检查是否存在已有相同的标识
        if (widgets.contains(widget)) {
            return;
        }

        // 如果最后一项是'更多' 那就位于‘更多’的左侧 否则就按照添加顺序
        if (widgets.get(widgets.size() - 1) instanceof MoreShareWidget && "更多".equals(widgets.get(widgets.size() - 1).getName())) {

            // 拿到最后一个 而肯定是 MoreShareWidget
            IShareWidget moreWidget = widgets.remove(widgets.size() - 1);

            // 加入自己需要添加的分享组件
            widgets.add(widget);

            // 最后将 moreWidget 添加
            widgets.add(moreWidget);
        } else {
            widgets.add(widget);
        }
    }

    /**
     * 显示分享选择对话框
     */
    public void showShareDialog() {
        // Nothing is shown before shareWithType, or when no channel was enabled.
        if (widgets == null) {
            return;
        }

        if (widgets.size() > 0) {
            // A new dialog is built on each call and replaces the stored reference, so
            // dismissShareDialog affects only the newest one.
            actionSheetDialog = new ActionSheetDialog(context);
            actionSheetDialog.setTitle("分享到");
            for (IShareWidget widget : widgets) {
                // The item carries its widget's position (the first indexOf match) as both its id
                // and its listener index. shareByIndex reads widgets when the item is tapped, so
                // changing the list while the dialog is open changes which widget a tap uses.
                actionSheetDialog.addItem(actionSheetDialog.new ActionItem(widget.getName(), widget.getIcon(), widgets.indexOf(widget), new OnSelectShareClickListener(widgets.indexOf(widget))));
            }
            actionSheetDialog.show();
        }
    }

    /**
     * Click handler for one dialog item. It holds only the list position, not the widget itself.
     */
    private class OnSelectShareClickListener implements View.OnClickListener {
        private int index;

        public OnSelectShareClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Closes the sheet first, so it is gone before the chosen channel opens its own screen
            // or intent.
            dismissShareDialog();
            shareByIndex(index);
        }

    }

    /**
     * 设置分享回调
     *
     * @param callBack 回调
     */
    public void setCallBack(IShareCallBack callBack) {
        // Stored on the shared instance and used by every later share until replaced.
        // shareByChannel sets it to null after reporting a failure, so a new callback must be set
        // before the next share.
        this.callBack = callBack;
    }

    /**
     * 根据索引分享
     *
     * @param index 索引
     */
    private void shareByIndex(int index) {
        if (widgets == null) {
            return;
        }

        // An index past the end shows a toast and returns without telling callBack.
        if (widgets.size() <= index) {
            MessageUtils.showToast(context, "分享失败");
            return;
        }

        // Fills content at click time from the chosen widget's config, using the same rules as the
        // legacy fill-ins in initWidgets. Because the fields themselves are written, a value
        // filled for one channel stays when another item is tapped later.
        if (configMap != null) {
            GmuConfig gmuConfig = configMap.get(widgets.get(index).getName());
            if (gmuConfig != null) {
                JSONObject gmuConfigInputParams = gmuConfig.getInputParams();
                //兼容gmuConfigInputParams为null
                if (gmuConfigInputParams != null) {
                    if (shareType.equals(WEBPAGE) && TextUtils.isEmpty(title) && gmuConfigInputParams.has("title") && gmuConfigInputParams.optString("title").length() > 0) {
                        title = gmuConfigInputParams.optString("title");
                    }
                    if (shareType.equals(WEBPAGE) && TextUtils.isEmpty(content) && gmuConfigInputParams.has("content") && gmuConfigInputParams.optString("content").length() > 0) {
                        content = gmuConfigInputParams.optString("content");
                    }
                    if (shareType.equals(WEBPAGE) && TextUtils.isEmpty(url) && gmuConfigInputParams.has("url") && gmuConfigInputParams.optString("url").length() > 0) {
                        url = gmuConfigInputParams.optString("url");
                    }
                    //设置分享形式
                    if (TextUtils.isEmpty(shareType)) {
                        if (gmuConfigInputParams.has("type") && gmuConfigInputParams.optString("type").length() > 0) {
                            shareType = gmuConfigInputParams.optString("type");
                        }
                    }
                    //设置分享的图片
                    if (bitmap == null || bitmap.isRecycled()) {
                        // Asset name to path works as in initWidgets; for example, "share" opens
                        // gmu/gmu_icon/share.png.
                        if (gmuConfigInputParams.has("image") && gmuConfigInputParams.optString("image").length() > 0) {
                            try (InputStream image = context.getAssets().open(String.format("gmu/gmu_icon/%s.png", gmuConfigInputParams.optString("image")))) {
                                bitmap = BitmapFactory.decodeStream(image);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        // 微博 and QQ widgets are not executed directly. A static actionStart on an activity class,
        // looked up by name, gets the context, title, url, content, bitmap, shareType, callBack
        // and widget in that order. invoke takes null as the receiver because the method is
        // static. Any reflection failure is only printed, and callBack is not told.
        IShareWidget widget = widgets.get(index);
        // 微博单独处理
        if (widget.getName() == "微博") {
            Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.activity.WBShareActivity");
            Method method;
            try {
                method = clazz.getDeclaredMethod("actionStart", Context.class, String.class, String.class, String.class, Bitmap.class, String.class, IShareCallBack.class, IShareWidget.class);
                method.invoke(null, context, title, url, content, bitmap, shareType, callBack, widget);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (widget.getName() == "QQ") { //qq单独处理
            Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.activity.QQShareActivity");
            Method method;
            try {
                method = clazz.getDeclaredMethod("actionStart", Context.class, String.class, String.class, String.class, Bitmap.class, String.class, IShareCallBack.class, IShareWidget.class);
                method.invoke(null, context, title, url, content, bitmap, shareType, callBack, widget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // init with the content and setCallBack must both come before execute, which performs
            // the share using what they set.
            widgets.get(index).init(context, title, url, content, bitmap, shareType);
            widgets.get(index).setCallBack(callBack);
            widgets.get(index).execute();
        }
    }

    /**
     * 隐藏分享选择对话框
     */
    public void dismissShareDialog() {
        // Dismisses only when a dialog exists and is showing, so it is harmless to call at any
        // time.
        if (actionSheetDialog != null && actionSheetDialog.isShowing()) {
            actionSheetDialog.dismiss();
        }
    }

    /**
     * 分享到指定渠道
     *
     * @param channel  分享方式
     * @param context  上下文对象
     * @param title    分享标题
     * @param url      分享url
     * @param comment  分享内容
     * @param pic      分享图片
     * @param shareType   可空 ”webpage” 或 ”image”
     */
    public void shareByChannel(String channel, Context context, String title, String url, String comment, Bitmap pic, String shareType) {
        // A null context or empty channel ends the call here: a toast, then shareFailed, then
        // callBack is cleared. Every failure exit below follows the same pattern.
        if (context == null || TextUtils.isEmpty(channel)) {
            MessageUtils.showToast(context, "内部错误，分享失败");
            if (callBack != null){
                callBack.shareFailed();
                callBack = null;
            }
            return;
        }

        // Builds configMap on first use, so a channel can be shared without an earlier
        // shareWithType. initWidgets reads the stored context, so this call's context is stored
        // first; it uses the stored shareType, not this argument.
        if (configMap == null) {
            //兼容
            this.context = context;
            initWidgets();
        }

        //既兼容老版本又兼容未知类型(默认为网页)
        if (TextUtils.isEmpty(shareType)) {
            shareType = "webpage";
        }

        // configMap is still null if the shared instance has never been set up and initWidgets
        // failed to create it. In that case the call returns without any toast or callback.
        if (configMap != null) {
            try {
                JSONObject channelConfig;
                IShareWidget widget = null;
                // A branch runs only when the channel name matches and that channel's config entry
                // exists. Otherwise control falls through to the 错误的分享渠道名 branch at the end.
                if (channel.equals(DINGTALK) && configMap.get("钉钉") != null) {
                    channelConfig = configMap.get("钉钉").getConfig();
                    JSONObject inputParams = configMap.get("钉钉").getInputParams();
                    if (inputParams != null) {
                        // Unlike shareByIndex, a non-empty type in inputParams overrides the
                        // caller's type. For example, an argument of "image" with inputParams type
                        // "webpage" becomes "webpage", and the title, content and url fill-ins
                        // then apply.
                        if (inputParams.has("type")) {
                            String tempstr = inputParams.optString("type");
                            if (!TextUtils.isEmpty(tempstr)) {
                                shareType = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(title)) {
                            String tempstr = inputParams.optString("title");
                            if (!TextUtils.isEmpty(tempstr)) {
                                title = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(comment)) {
                            String tempstr = inputParams.optString("content");
                            if (!TextUtils.isEmpty(tempstr)) {
                                comment = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(url)) {
                            String tempstr = inputParams.optString("url");
                            if (!TextUtils.isEmpty(tempstr)) {
                                url = tempstr;
                            }
                        }
                        // The image fallback writes only the local pic. The bitmap field and the
                        // other fields are left as they were.
                        if (pic == null || pic.isRecycled()) {
                            try {
                                String tempstr = inputParams.optString("image");
                                if (!TextUtils.isEmpty(tempstr)) {
                                    try (InputStream image = context.getAssets().open(String.format("gmu/gmu_icon/%s.png", tempstr))) {
                                        pic = BitmapFactory.decodeStream(image);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    // With judgeAppIsInstalled true and no client found, the call fails before any
                    // widget is built. getBoolean on a non-boolean value throws instead, and the
                    // outer catch reports that as an internal error.
                    if (channelConfig.has("judgeAppIsInstalled") && channelConfig.getBoolean("judgeAppIsInstalled")) {
                        if (!CheckClientUtil.isDingTalkInstalled(context)) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if (callBack != null){
                                callBack.shareFailed();
                                callBack = null;
                            }
                            return;
                        }
                    }
                    // If lookup or construction fails, the exception is printed and widget stays
                    // null. The later widget.init call then throws, and the outer catch shows 内部错误
                    // and reports shareFailed.
                    Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                    Constructor<?> constructor;
                    try {
                        constructor = clazz.getConstructor(String.class, int.class);
                        widget = (IShareWidget) constructor.newInstance("钉钉", WidgetNameConstants.DINGTALK);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (channel.equals(WEIXIN_TIMELINE) && configMap.get("朋友圈") != null) {
                    channelConfig = configMap.get("朋友圈").getConfig();
                    JSONObject inputParams = configMap.get("朋友圈").getInputParams();
                    if (inputParams != null) {
                        if (inputParams.has("type")) {
                            String tempstr = inputParams.optString("type");
                            if (!TextUtils.isEmpty(tempstr)) {
                                shareType = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(title)) {
                            String tempstr = inputParams.optString("title");
                            if (!TextUtils.isEmpty(tempstr)) {
                                title = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(comment)) {
                            String tempstr = inputParams.optString("content");
                            if (!TextUtils.isEmpty(tempstr)) {
                                comment = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(url)) {
                            String tempstr = inputParams.optString("url");
                            if (!TextUtils.isEmpty(tempstr)) {
                                url = tempstr;
                            }
                        }
                        if (pic == null || pic.isRecycled()) {
                            try {
                                String tempstr = inputParams.optString("image");
                                if (!TextUtils.isEmpty(tempstr)) {
                                    try (InputStream image = context.getAssets().open(String.format("gmu/gmu_icon/%s.png", tempstr))) {
                                        pic = BitmapFactory.decodeStream(image);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    if (channelConfig.has("judgeAppIsInstalled") && channelConfig.getBoolean("judgeAppIsInstalled")) {
                        if (!CheckClientUtil.isWeixinInstalled(context)) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if (callBack != null){
                                callBack.shareFailed();
                                callBack = null;
                            }
                            return;
                        }
                    }
                    Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                    Constructor<?> constructor;
                    try {
                        constructor = clazz.getConstructor(String.class, int.class);
                        widget = (IShareWidget) constructor.newInstance("朋友圈", WidgetNameConstants.WEIXIN_TIMELINE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (channel.equals(QQ) && configMap.get("QQ") != null) {
                    channelConfig = configMap.get("QQ").getConfig();
                    JSONObject inputParams = configMap.get("QQ").getInputParams();
                    if (inputParams != null) {
                        if (inputParams.has("type")) {
                            String tempstr = inputParams.optString("type");
                            if (!TextUtils.isEmpty(tempstr)) {
                                shareType = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(title)) {
                            String tempstr = inputParams.optString("title");
                            if (!TextUtils.isEmpty(tempstr)) {
                                title = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(comment)) {
                            String tempstr = inputParams.optString("content");
                            if (!TextUtils.isEmpty(tempstr)) {
                                comment = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(url)) {
                            String tempstr = inputParams.optString("url");
                            if (!TextUtils.isEmpty(tempstr)) {
                                url = tempstr;
                            }
                        }

                        if (pic == null || pic.isRecycled()) {
                            try {
                                String tempstr = inputParams.optString("image");
                                if (!TextUtils.isEmpty(tempstr)) {
                                    try (InputStream image = context.getAssets().open(String.format("gmu/gmu_icon/%s.png", tempstr))) {
                                        pic = BitmapFactory.decodeStream(image);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (channelConfig.has("judgeAppIsInstalled") && channelConfig.getBoolean("judgeAppIsInstalled")) {
                        if (!CheckClientUtil.isQQInstalled(context)) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if (callBack != null){
                                callBack.shareFailed();
                                callBack = null;
                            }
                            return;
                        }
                    }
                    Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                    Constructor<?> constructor;
                    try {
                        constructor = clazz.getConstructor(String.class, int.class);
                        widget = (IShareWidget) constructor.newInstance("QQ", WidgetNameConstants.QQ);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (channel.equals(WEIBO) && configMap.get("微博") != null) {
                    channelConfig = configMap.get("微博").getConfig();
                    JSONObject inputParams = configMap.get("微博").getInputParams();
                    if (inputParams != null) {
                        if (inputParams.has("type")) {
                            String tempstr = inputParams.optString("type");
                            if (!TextUtils.isEmpty(tempstr)) {
                                shareType = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(title)) {
                            String tempstr = inputParams.optString("title");
                            if (!TextUtils.isEmpty(tempstr)) {
                                title = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(comment)) {
                            String tempstr = inputParams.optString("content");
                            if (!TextUtils.isEmpty(tempstr)) {
                                comment = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(url)) {
                            String tempstr = inputParams.optString("url");
                            if (!TextUtils.isEmpty(tempstr)) {
                                url = tempstr;
                            }
                        }
                        if (pic == null || pic.isRecycled()) {
                            try {
                                String tempstr = inputParams.optString("image");
                                if (!TextUtils.isEmpty(tempstr)) {
                                    try (InputStream image = context.getAssets().open(String.format("gmu/gmu_icon/%s.png", tempstr))) {
                                        pic = BitmapFactory.decodeStream(image);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (channelConfig.has("judgeAppIsInstalled") && channelConfig.getBoolean("judgeAppIsInstalled")) {
                        if (!CheckClientUtil.isWeiboInstalled(context)) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if (callBack != null){
                                callBack.shareFailed();
                                callBack = null;
                            }
                            return;
                        }
                    }
                    Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                    Constructor<?> constructor;
                    try {
                        constructor = clazz.getConstructor(String.class, int.class);
                        widget = (IShareWidget) constructor.newInstance("微博", WidgetNameConstants.WEIBO);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (channel.equals(WEIXIN) && configMap.get("微信") != null) {
                    channelConfig = configMap.get("微信").getConfig();
                    JSONObject inputParams = configMap.get("微信").getInputParams();
                    if (inputParams != null) {
                        if (inputParams.has("type")) {
                            String tempstr = inputParams.optString("type");
                            if (!TextUtils.isEmpty(tempstr)) {
                                shareType = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(title)) {
                            String tempstr = inputParams.optString("title");
                            if (!TextUtils.isEmpty(tempstr)) {
                                title = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(comment)) {
                            String tempstr = inputParams.optString("content");
                            if (!TextUtils.isEmpty(tempstr)) {
                                comment = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(url)) {
                            String tempstr = inputParams.optString("url");
                            if (!TextUtils.isEmpty(tempstr)) {
                                url = tempstr;
                            }
                        }
                        if (pic == null || pic.isRecycled()) {
                            try {
                                String tempstr = inputParams.optString("image");
                                if (!TextUtils.isEmpty(tempstr)) {
                                    try (InputStream image = context.getAssets().open(String.format("gmu/gmu_icon/%s.png", tempstr))) {
                                        pic = BitmapFactory.decodeStream(image);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (channelConfig.has("judgeAppIsInstalled") && channelConfig.getBoolean("judgeAppIsInstalled")) {
                        if (!CheckClientUtil.isWeixinInstalled(context)) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if (callBack != null){
                                callBack.shareFailed();
                                callBack = null;
                            }
                            return;
                        }
                    }
                    Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                    Constructor<?> constructor;
                    try {
                        constructor = clazz.getConstructor(String.class, int.class);
                        widget = (IShareWidget) constructor.newInstance("微信", WidgetNameConstants.WEIXIN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (channel.equals(SYSTEM) && configMap.get("更多") != null) {
                    channelConfig = configMap.get("更多").getConfig();
                    JSONObject inputParams = configMap.get("更多").getInputParams();
                    if (inputParams != null) {
                        if (inputParams.has("type")) {
                            String tempstr = inputParams.optString("type");
                            if (!TextUtils.isEmpty(tempstr)) {
                                shareType = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(title)) {
                            String tempstr = inputParams.optString("title");
                            if (!TextUtils.isEmpty(tempstr)) {
                                title = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(comment)) {
                            String tempstr = inputParams.optString("content");
                            if (!TextUtils.isEmpty(tempstr)) {
                                comment = tempstr;
                            }
                        }
                        if (shareType.equals("webpage") && TextUtils.isEmpty(url)) {
                            String tempstr = inputParams.optString("url");
                            if (!TextUtils.isEmpty(tempstr)) {
                                url = tempstr;
                            }
                        }
                        if (pic == null || pic.isRecycled()) {
                            try {
                                String tempstr = inputParams.optString("image");
                                if (!TextUtils.isEmpty(tempstr)) {
                                    try (InputStream image = context.getAssets().open(String.format("gmu/gmu_icon/%s.png", tempstr))) {
                                        pic = BitmapFactory.decodeStream(image);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // getBoolean also accepts the strings "true" and "false". Any other
                    // non-boolean value throws JSONException, which the outer catch turns into
                    // shareFailed.
                    if (channelConfig.has("disableSystemShare") && channelConfig.getBoolean("disableSystemShare")) {
                        MessageUtils.showToast(context, "打开系统分享有误，原因:配置了disableSystemShare或使用分享文件");
                        if (callBack != null){
                            callBack.shareFailed();
                            callBack = null;
                        }
                        return;
                    }
                    if (shareType.equals(FILE)) {
                        MessageUtils.showToast(context, "打开系统分享有误，原因:配置了disableSystemShare或使用分享文件");
                        if (callBack != null){
                            callBack.shareFailed();
                            callBack = null;
                        }
                        return;
                    }
                    widget = new MoreShareWidget("更多", WidgetNameConstants.MORE);
                } else {
                    MessageUtils.showToast(context, "错误的分享渠道名");
                    if (callBack != null){
                        callBack.shareFailed();
                        callBack = null;
                    }
                    return;
                }

                // The config goes in first, as configureWidgets does for menu widgets. The content
                // reaches either actionStart or the six-argument init below.
                widget.init(context, channelConfig);
                // 微博单独处理
                if (widget.getName() == "微博") {
                    Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.activity.WBShareActivity");
                    Method method;
                    try {
                        method = clazz.getDeclaredMethod("actionStart", Context.class, String.class, String.class, String.class, Bitmap.class, String.class, IShareCallBack.class, IShareWidget.class);
                        method.invoke(null, context, title, url, comment, pic, shareType, callBack, widget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (widget.getName() == "QQ") {
                    Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.activity.QQShareActivity");
                    Method method;
                    try {
                        method = clazz.getDeclaredMethod("actionStart", Context.class, String.class, String.class, String.class, Bitmap.class, String.class, IShareCallBack.class, IShareWidget.class);
                        method.invoke(null, context, title, url, comment, pic, shareType, callBack, widget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // init with content, then the callback, then execute: the same order as a menu
                    // tap in shareByIndex.
                    widget.init(context, title, url, comment, pic, shareType);
                    widget.setCallBack(callBack);
                    widget.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessageUtils.showToast(context, "内部错误，分享失败");
                if (callBack != null){
                    callBack.shareFailed();
                    callBack = null;
                }
            }
        }

    }

}
