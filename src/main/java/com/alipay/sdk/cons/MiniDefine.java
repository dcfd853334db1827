/*
 * Gathers the string keys and literal values this package exchanges, from form and layout
 * attributes to card, keyboard and request fields, as public static final String constants that
 * other code reads by name rather than repeating the text. Each is a compile-time constant, so
 * Java copies its value into every class that uses it, and a changed value reaches only the
 * classes recompiled afterwards. Several names share one value. For example, NAME and CARD_NAME
 * both hold "name", so code that compares strings cannot tell which constant produced a match.
 */
package com.alipay.sdk.cons;

/**
 * Holds no instance state and no methods. Every member is a static String read through the class
 * name, so there is no setup or call order to respect.
 */
public class MiniDefine {
	/**
	 * 提交时使用参数之值
	 */
	public final static String VALUE = "value";
	/**
	 * 公共状态
	 */
	public final static String STATUS = "status";
	/**
	 * 异常信息
	 */
	public final static String MSG = "msg";
	/**
	 * 表单标识
	 */
	public final static String FORM = "form";
	/**
	 * 可重用模版返回
	 */
	public final static String BACK = "back";
	/**
	 * 模版标识
	 */
	public final static String SUBFORMS = "subforms";
	/**
	 * 模版标识
	 */
	public final static String TEMP_GROUP = "tempGroup";
	/**
	 * 函数标识
	 */
	public final static String ONLOAD = "onload";
	/**
	 * 块标识
	 */
	public final static String BLOCKS = "blocks";
	
	/**
	 * VAL holds "val", a different key from VALUE's "value". Matching is on the exact text, so the
	 * two are not interchangeable.
	 */
	public final static String VAL = "val";
	
	/**
	 * 控件标识
	 */
	public final static String ACTION = "action";
	/**
	 * 解绑卡标识
	 */
	public final static String UNBINDING = "unbinding";
	
	/**
	 * 设为支付习惯标识
	 */
	public final static String SET_PAY_HABIT = "setPayHabit";
	
	/**
	 * 设置支付习惯
	 */
	public final static String SET_HABIT_CHANNELS = "setHabitChannels";
	/**
	 * 组件id
	 */
	public final static String NAME = "name";
	/**
	 * 控件类型
	 */
	public final static String TYPE = "type";
	/**
	 * 组
	 */
	public final static String COMPONENT = "component";
	/**
	 * 间距
	 */
	public final static String PADDING = "padding";
	/**
	 * 边
	 */
	public final static String MARGIN = "margin";
	/**
	 * 块
	 */
	public final static String BLOCK = "block";
	/**
	 * 取值类型
	 */
	public final static String DISPLAY = "display";
	/**
	 * 图片
	 */
	public final static String IMAGE = "image";

	/**
	 * SIZE holds "size". Like every key here, it matches only that exact, case-sensitive text.
	 */
	public final static String SIZE = "size";
	/**
	 * 颜色
	 */
	public final static String COLOR = "color";
	/**
	 * 标签
	 */
	public final static String LABEL = "label";
	/**
	 * 按钮
	 */
	public final static String BUTTON = "button";
	/**
	 * 文字提示
	 */
	public final static String  HINT= "hint";
	/**
	 * 下划线控制
	 */
	public final static String UNDERLINE = "underline";

	/**
	 * CROSSLINE, UNDERLINE and OVERLINE are three distinct values, one per line style, and none of
	 * them stands in for another.
	 */
	public final static String CROSSLINE = "crossline";
	
	/**
	 * 粘性文字标识
	 */
	public final static String TEXT_ALIGN = "text-align";

	/**
	 * OVERLINE shares its value with no other constant in this class, unlike SCROLL and
	 * OVERFLOW_SCROLL, which both hold "scroll".
	 */
	public final static String OVERLINE = "overline";
	/**
	 * 默认值
	 */
	public final static String DEFAULT = "default";
	/**
	 * 位置
	 */
	public final static String ALIGN = "align";
	/**
	 * 位置
	 */
	public final static String VERTICAL_ALIGN = "vertical-align";
	
	/**
	 * 键盘类型
	 */
	public final static String KEYBOARD = "keyboard";
	 /**
     * 在线卡表单验证
     */
    public final static String CARD_VALIDATE = "card_validate";
    /**
     * 支付设备cvv
     */
    public final static String CVV = "cvv";
	/**
	 * 控件参数
	 */
	public final static String PARAMS = "params";
	/**
	 * 高度
	 */
	public final static String HEIGHT = "height";
	/**
	 * 超出控制
	 */
	public final static String OVERFLOW = "overflow";
	/**
	 * 滚动
	 */
	public final static String SCROLL = "scroll";

	/**
	 * 时间控件
	 */
	public final static String TIME = "time";
	/**
	 * 真
	 */
	public final static String TRUE = "true";
	/**
	 * 方向
	 */
	public final static String DIRECTION = "direction";
	/**
	 * 宽
	 */
	public final static String WIDTH = "width";

	/**
	 * 显示提示信息
	 */
	public final static String TIP = "tip";
	/**
	 * 确认
	 */
	public final static String CONFIRM = "confirm";

	/**
	 * WINDOW holds "window", and no other constant here has this value.
	 */
	public final static String WINDOW = "window";
	/**
	 * 图片地址
	 */
	public final static String ALT = "alt";
	/**
	 * 禁用
	 */
	public final static String DISABLE = "disable";
	/**
	 * 编码提交
	 */
	public final static String ENCODED = "encoded";
	/**
	 * 格式化显示
	 */
	public final static String FORMAT = "format";
	/**
	 * 格式化类型
	 */
	public final static String FORMAT_TYPE = "format_type";
	/**
	 * 格式化错误信息
	 */
	public final static String FORMAT_MSG = "format_msg";
	/**
	 * 宽校验
	 */
	public final static String VERIFY_WEAK = "verifyweak";
	/**
	 * 焦点设置
	 */
	public final static String CURSOR = "cursor";
	/**
	 * 必填项
	 */
	public final static String MUST = "must";
	/**
	 * 全屏表单
	 */
	public final static String FULLSCREEN = "fullscreen";
	/**
	 * 左移动右移动 
	 */
	public final static String SHADOW = "shadow";
	/**
	 * 退出验证
	 */
	public final static String EXIT = "exit";
	/**
	 * 阅读信息标识
	 */
	public final static String SMS_READ = "smsread";
	/**
	 * 模版
	 */
	public final static String TEMPLATE = "template";
	/**
	 * 验证规则
	 */
	public final static String RULES = "rules";
	/**
	 * 阅读时间
	 */
	public final static String READ_TIME = "readTime";
	/**
	 * 隐藏
	 */
	public final static String HIDDEN = "hidden";
	/**
	 * 右显示
	 */
	public final static String RIGHT = "right";
	/**
	 * 左显示

	 */
	public final static String LEFT = "left";
	/**
	 * 居中显示
	 */
	public final static String CENTER = "center";
	/**
	 * 自动调整
	 */
	public final static String AUTO = "auto";
	/**
	 * 编号
	 */
	public final static String TID = "tid";
	
	/**
	 * 数字键盘
	 */
	public final static String KEYBOARD_NUM = "num";
	/**
	 * 英文键盘
	 */
	public final static String KEYBOARD_EN = "en";
	/**
	 * 证书键盘
	 */
	
	public static final String KEYBOARD_CERT = "cert";
	
	
	/**
	 * KEYBOARD_PINYIN holds "pinyin" and, with KEYBOARD_NUM, KEYBOARD_EN, KEYBOARD_CERT and
	 * KEYBOARD_EMAIL, forms the set of five KEYBOARD_ values. Their texts all differ, so all five
	 * can be case labels in one switch.
	 */
	public final static String KEYBOARD_PINYIN = "pinyin";
	
	/**
	 * 邮箱键盘
	 */
	public static final String KEYBOARD_EMAIL = "email";
	/**
	 * 点击事件
	 */
	public final static String ONCLICK = "onclick";
	/**
	 * 内容
	 */
	public final static String CONTENT = "content";
	/**
	 * 标题
	 */
	public final static String TITLE = "title";
	/**
	 * 子标题
	 */
	public final static String SUBTITLE = "subtitle";
	/**
	 * 标题背景
	 */
	public final static String TITLE_BG = "titlebg";
	/**
	 * 文字
	 */
	public final static String TEXT = "text";
	/**
	 * 表单名称
	 */
	public final static String FORM_NAME = "form_name";
	/**
	 * 同时提交
	 */
	public final static String TOGETHER = "together";
	/**
	 * 允许返回
	 */
	public final static String ALLOW_BACK = "allowBack";
	/**
	 * 描述
	 */
	public final static String DESC = "desc";
	/**
	 * 显示卡后四位
	 */
	public final static String CARD_NO_LAST4 = "cardNoLast4";
	/**
	 * 显示卡标识
	 */
	public final static String SIGN_ID = "signId";
	/**
	 * 显示所有卡列表
	 */
	public final static String ALL_CARDS = "allCards";
	/**
	 * 添加卡标识列表
	 */
	public final static String ADD_CARD = "addCard";
	/**
	 * 显示卡类型
	 */
	public final static String CARD_TYPE = "cardType";
	/**
	 * 卡Logo
	 */
	public final static String LOGO_URL = "logoUrl";
	/**
	 * 名字
	 */
	public final static String CARD_NAME = "name";
	
	/**
	 * 请求地址
	 */
	public final static String HOST = "host";
	/**
	 * 参数标识
	 */
	public final static String REQUEST_PARAMS = "params";

	/**
	 * ENCTYPE holds "enctype" and sits among the request constants HOST, REQUEST_PARAMS and
	 * REQUEST_PARAM. REQUEST_PARAMS holds "params" while REQUEST_PARAM holds "request_param", so
	 * the similar names do not mean similar texts.
	 */
	public final static String ENCTYPE = "enctype";
	/**
	 * 请求参数
	 */
	public final static String REQUEST_PARAM = "request_param";
	/**
	 * 校验
	 */
	public final static String VALIDATE = "validate";
	/**
	 * 加密类型
	 */
	public final static String HTTPS = "https";
	/**
	 * 表单提交
	 */
	public final static String FORM_SUBMIT = "formSubmit";
	/**
	 * 名称空间
	 */
	public final static String NAMESPACE = "namespace";
	/**
	 * 接口版本
	 */
	public final static String API_VERSION = "apiVersion";
	/**
	 * 接口名字
	 */
	public final static String API_NAME = "apiName";
	
	/**
	 * GUIDE holds "guide", and no other constant here has this value.
	 */
	public final static String GUIDE = "guide";
	
	/**
	 * MD5 is only the key text "md5", and nothing in this class computes a digest.
	 */
	public final static String MD5 = "md5";
	/**
	 * 明细
	 */
	public final static String DETAIL = "detail";
	/**
	 * 正常状态
	 */
	public final static String STATE_NORMAL = "normal";
	/**
	 * 悬浮状态
	 */
	public final static String STATE_HOVER = "hover";
	/**
	 * 禁用状态
	 */
	public final static String STATE_DISABLE = "disable";
	/**
	 * 标签
	 */
	public final static String ELEMENT_LABEL = "label";
	/**
	 * 图片
	 */
	public final static String ELEMENT_IMAGE = "image";
	
	/**
	 * 安全设置
	 */
	public final static String CASHIER_INIT = "cashier-init";
	/**
	 * 银行卡列表
	 */
	public final static String CASHIER_CARD_NO = "cashier-card-no";
	
	/**
	 * 菜单
	 */
	public final static String MENU = "menu";
	/**
	 * 小红点
	 */
	public final static String RED_POINT = "redpoint";
	/**
	 * 支付密码
	 */
	public final static String CASHIER_SET_SPWD = "cashier-setspwd";
	/**
	 * 范围覆盖
	 */
	public final static String OVERFLOW_SCROLL = "scroll";
	/**
	 * 返回键禁用
	 */
	public final static String DISABLE_BACK = "disableBack";
	/**
	 * 指纹校验
	 */
	public final static String FINGERPRINT = "fingerprint";
	/**
	 * 样式
	 */
	
	public final static String STYLE = "style";
	
	/**
	 * SUBMIT holds "submit", which is distinct from FORM_SUBMIT's "formSubmit".
	 */
	public final static String SUBMIT ="submit";
	
	/**
	 * BUTTON_TYPE holds the same "button" as BUTTON. Java rejects duplicate case constants, so the
	 * two cannot both be case labels in one switch.
	 */
	public final static String BUTTON_TYPE ="button"; 
	
	/**
	 * BOTTOM holds "bottom", alongside LEFT, RIGHT and CENTER, and the four texts all differ.
	 */
	public final static String BOTTOM = "bottom";
	/**
	 * 文字装饰
	 */
	public final static String TEXT_DECORATION = "text-decoration";
}
