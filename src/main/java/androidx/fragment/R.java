package androidx.fragment;

/**
 * Fragment 资源类，包含动画、动画器、属性等资源定义。
 * 该类由 Android 资源编译工具自动生成。
 */
@SuppressWarnings("all")
public final class R {
    private R() {}

    /**
     * 动画资源 ID 定义。
     */
    public static final class anim {
        private anim() {}
        /** Fragment 快出慢入插值动画 */
        public static int fragment_fast_out_extra_slow_in = 2130771996;
    }

    /**
     * 动画器资源 ID 定义。
     */
    public static final class animator {
        private animator() {}
        /** Fragment 关闭进入动画 */
        public static int fragment_close_enter = 2130837507;
        /** Fragment 关闭退出动画 */
        public static int fragment_close_exit = 2130837508;
        /** Fragment 淡入动画 */
        public static int fragment_fade_enter = 2130837509;
        /** Fragment 淡出动画 */
        public static int fragment_fade_exit = 2130837510;
        /** Fragment 打开进入动画 */
        public static int fragment_open_enter = 2130837511;
        /** Fragment 打开退出动画 */
        public static int fragment_open_exit = 2130837512;
    }

    /**
     * 属性资源 ID 定义。
     */
    public static final class attr {
        private attr() {}
        /** 透明度属性 */
        public static int alpha = 2130903086;
        /** 字体文件属性 */
        public static int font = 2130903546;
        /** 字体提供者授权属性 */
        public static int fontProviderAuthority = 2130903548;
        /** 字体提供者证书属性 */
        public static int fontProviderCerts = 2130903549;
        /** 字体提供者加载策略属性 */
        public static int fontProviderFetchStrategy = 2130903550;
        /** 字体提供者加载超时属性 */
        public static int fontProviderFetchTimeout = 2130903551;
        /** 字体提供者包名属性 */
        public static int fontProviderPackage = 2130903552;
        /** 字体提供者查询属性 */
        public static int fontProviderQuery = 2130903553;
        /** 字体样式属性 */
        public static int fontStyle = 2130903555;
        /** 字体变体设置属性 */
        public static int fontVariationSettings = 2130903556;
        /** 字体粗细属性 */
        public static int fontWeight = 2130903557;
        /** TTC 字体索引属性 */
        public static int ttcIndex = 2130904245;
    }

    /**
     * 颜色资源 ID 定义。
     */
    public static final class color {
        private color() {}
        /** 通知操作颜色过滤器 */
        public static int notification_action_color_filter = 2131034837;
        /** 通知图标背景颜色 */
        public static int notification_icon_bg_color = 2131034838;
        /** Material 光主题水波纹颜色 */
        public static int ripple_material_light = 2131034851;
        /** Material 光主题次要文字颜色 */
        public static int secondary_text_default_material_light = 2131034853;
    }

    /**
     * 尺寸资源 ID 定义。
     */
    public static final class dimen {
        private dimen() {}
        /** Compat 按钮水平内边距 */
        public static int compat_button_inset_horizontal_material = 2131099734;
        /** Compat 按钮垂直内边距 */
        public static int compat_button_inset_vertical_material = 2131099735;
        /** Compat 按钮水平填充 */
        public static int compat_button_padding_horizontal_material = 2131099736;
        /** Compat 按钮垂直填充 */
        public static int compat_button_padding_vertical_material = 2131099737;
        /** Compat 控件圆角 */
        public static int compat_control_corner_material = 2131099738;
        /** Compat 通知大图标最大高度 */
        public static int compat_notification_large_icon_max_height = 2131099739;
        /** Compat 通知大图标最大宽度 */
        public static int compat_notification_large_icon_max_width = 2131099740;
        /** 通知操作图标尺寸 */
        public static int notification_action_icon_size = 2131100420;
        /** 通知操作文字尺寸 */
        public static int notification_action_text_size = 2131100421;
        /** 通知大圆形边距 */
        public static int notification_big_circle_margin = 2131100422;
        /** 通知内容起始边距 */
        public static int notification_content_margin_start = 2131100423;
        /** 通知大图标高度 */
        public static int notification_large_icon_height = 2131100424;
        /** 通知大图标宽度 */
        public static int notification_large_icon_width = 2131100425;
        /** 通知主列顶部填充 */
        public static int notification_main_column_padding_top = 2131100426;
        /** 通知媒体窄边距 */
        public static int notification_media_narrow_margin = 2131100427;
        /** 通知右侧图标尺寸 */
        public static int notification_right_icon_size = 2131100428;
        /** 通知右侧区域顶部填充 */
        public static int notification_right_side_padding_top = 2131100429;
        /** 通知小图标背景填充 */
        public static int notification_small_icon_background_padding = 2131100430;
        /** 通知大视图小图标尺寸 */
        public static int notification_small_icon_size_as_large = 2131100431;
        /** 通知副标题文字尺寸 */
        public static int notification_subtext_size = 2131100432;
        /** 通知顶部填充 */
        public static int notification_top_pad = 2131100433;
        /** 通知大文字顶部填充 */
        public static int notification_top_pad_large_text = 2131100434;
    }

    /**
     * Drawable 资源 ID 定义。
     */
    public static final class drawable {
        private drawable() {}
        /** 通知操作背景 */
        public static int notification_action_background = 2131165425;
        /** 通知背景 */
        public static int notification_bg = 2131165426;
        /** 低优先级通知背景 */
        public static int notification_bg_low = 2131165427;
        /** 低优先级通知普通背景 */
        public static int notification_bg_low_normal = 2131165428;
        /** 低优先级通知按压背景 */
        public static int notification_bg_low_pressed = 2131165429;
        /** 普通优先级通知背景 */
        public static int notification_bg_normal = 2131165430;
        /** 普通优先级通知按压背景 */
        public static int notification_bg_normal_pressed = 2131165431;
        /** 通知图标背景 */
        public static int notification_icon_background = 2131165432;
        /** 通知模板图标背景 */
        public static int notification_template_icon_bg = 2131165434;
        /** 通知模板低优先级图标背景 */
        public static int notification_template_icon_low_bg = 2131165435;
        /** 通知磁贴背景 */
        public static int notification_tile_bg = 2131165436;
        /** 通知面板图标背景 */
        public static int notify_panel_notification_icon_bg = 2131165437;
    }

    /**
     * ID 资源 ID 定义。
     */
    public static final class id {
        private id() {}
        /** 可点击无障碍操作 span */
        public static int accessibility_action_clickable_span = 2131230735;
        /** 无障碍自定义操作 0 */
        public static int accessibility_custom_action_0 = 2131230736;
        /** 无障碍自定义操作 1 */
        public static int accessibility_custom_action_1 = 2131230737;
        /** 无障碍自定义操作 10 */
        public static int accessibility_custom_action_10 = 2131230738;
        /** 无障碍自定义操作 11 */
        public static int accessibility_custom_action_11 = 2131230739;
        /** 无障碍自定义操作 12 */
        public static int accessibility_custom_action_12 = 2131230740;
        /** 无障碍自定义操作 13 */
        public static int accessibility_custom_action_13 = 2131230741;
        /** 无障碍自定义操作 14 */
        public static int accessibility_custom_action_14 = 2131230742;
        /** 无障碍自定义操作 15 */
        public static int accessibility_custom_action_15 = 2131230743;
        /** 无障碍自定义操作 16 */
        public static int accessibility_custom_action_16 = 2131230744;
        /** 无障碍自定义操作 17 */
        public static int accessibility_custom_action_17 = 2131230745;
        /** 无障碍自定义操作 18 */
        public static int accessibility_custom_action_18 = 2131230746;
        /** 无障碍自定义操作 19 */
        public static int accessibility_custom_action_19 = 2131230747;
        /** 无障碍自定义操作 2 */
        public static int accessibility_custom_action_2 = 2131230748;
        /** 无障碍自定义操作 20 */
        public static int accessibility_custom_action_20 = 2131230749;
        /** 无障碍自定义操作 21 */
        public static int accessibility_custom_action_21 = 2131230750;
        /** 无障碍自定义操作 22 */
        public static int accessibility_custom_action_22 = 2131230751;
        /** 无障碍自定义操作 23 */
        public static int accessibility_custom_action_23 = 2131230752;
        /** 无障碍自定义操作 24 */
        public static int accessibility_custom_action_24 = 2131230753;
        /** 无障碍自定义操作 25 */
        public static int accessibility_custom_action_25 = 2131230754;
        /** 无障碍自定义操作 26 */
        public static int accessibility_custom_action_26 = 2131230755;
        /** 无障碍自定义操作 27 */
        public static int accessibility_custom_action_27 = 2131230756;
        /** 无障碍自定义操作 28 */
        public static int accessibility_custom_action_28 = 2131230757;
        /** 无障碍自定义操作 29 */
        public static int accessibility_custom_action_29 = 2131230758;
        /** 无障碍自定义操作 3 */
        public static int accessibility_custom_action_3 = 2131230759;
        /** 无障碍自定义操作 30 */
        public static int accessibility_custom_action_30 = 2131230760;
        /** 无障碍自定义操作 31 */
        public static int accessibility_custom_action_31 = 2131230761;
        /** 无障碍自定义操作 4 */
        public static int accessibility_custom_action_4 = 2131230762;
        /** 无障碍自定义操作 5 */
        public static int accessibility_custom_action_5 = 2131230763;
        /** 无障碍自定义操作 6 */
        public static int accessibility_custom_action_6 = 2131230764;
        /** 无障碍自定义操作 7 */
        public static int accessibility_custom_action_7 = 2131230765;
        /** 无障碍自定义操作 8 */
        public static int accessibility_custom_action_8 = 2131230766;
        /** 无障碍自定义操作 9 */
        public static int accessibility_custom_action_9 = 2131230767;
        /** 操作容器ID */
        public static int action_container = 2131230778;
        /** 操作分隔线ID */
        public static int action_divider = 2131230780;
        /** 操作图片ID */
        public static int action_image = 2131230781;
        /** 操作文本ID */
        public static int action_text = 2131230787;
        /** 操作列表ID */
        public static int actions = 2131230788;
        /** 异步加载ID */
        public static int async = 2131230802;
        /** 阻塞加载ID */
        public static int blocking = 2131230813;
        /** 计时器ID */
        public static int chronometer = 2131230845;
        /** 对话框按钮ID */
        public static int dialog_button = 2131230881;
        /** 永久有效ID */
        public static int forever = 2131230927;
        /** Fragment容器视图标签ID */
        public static int fragment_container_view_tag = 2131230928;
        /** 图标ID */
        public static int icon = 2131230946;
        /** 图标组ID */
        public static int icon_group = 2131230947;
        /** 信息ID */
        public static int info = 2131230957;
        /** 斜体ID */
        public static int italic = 2131230961;
        /** 第一行ID */
        public static int line1 = 2131230972;
        /** 第三行ID */
        public static int line3 = 2131230973;
        /** 普通ID */
        public static int normal = 2131231053;
        /** 通知背景ID */
        public static int notification_background = 2131231055;
        /** 通知主列ID */
        public static int notification_main_column = 2131231056;
        /** 通知主列容器ID */
        public static int notification_main_column_container = 2131231057;
        /** 右侧图标ID */
        public static int right_icon = 2131231106;
        /** 右侧区域ID */
        public static int right_side = 2131231107;
        /** 特效控制器视图标签ID */
        public static int special_effects_controller_view_tag = 2131231149;
        /** 无障碍操作标签ID */
        public static int tag_accessibility_actions = 2131231172;
        /** 无障碍可点击 span 标签ID */
        public static int tag_accessibility_clickable_spans = 2131231173;
        /** 无障碍标题标签ID */
        public static int tag_accessibility_heading = 2131231174;
        /** 无障碍窗格标题标签ID */
        public static int tag_accessibility_pane_title = 2131231175;
        /** 屏幕阅读器可聚焦标签ID */
        public static int tag_screen_reader_focusable = 2131231179;
        /** 过渡组标签ID */
        public static int tag_transition_group = 2131231181;
        /** 未处理按键事件管理器标签ID */
        public static int tag_unhandled_key_event_manager = 2131231182;
        /** 未处理按键监听器标签ID */
        public static int tag_unhandled_key_listeners = 2131231183;
        /** 文本ID */
        public static int text = 2131231185;
        /** 第二文本ID */
        public static int text2 = 2131231186;
        /** 时间ID */
        public static int time = 2131231215;
        /** 标题ID */
        public static int title = 2131231216;
        /** 视图树生命周期所有者ID */
        public static int view_tree_lifecycle_owner = 2131231239;
        /** 视图树已保存状态注册表所有者ID */
        public static int view_tree_saved_state_registry_owner = 2131231241;
        /** 视图树 ViewModel 存储所有者ID */
        public static int view_tree_view_model_store_owner = 2131231242;
        /** 可见移除 Fragment 视图标签ID */
        public static int visible_removing_fragment_view_tag = 2131231244;
    }

    /**
     * 整数资源 ID 定义。
     */
    public static final class integer {
        private integer() {}
        /** 状态栏通知信息最大数量 */
        public static int status_bar_notification_info_maxnum = 2131296323;
    }

    /**
     * 布局资源 ID 定义。
     */
    public static final class layout {
        private layout() {}
        /** 自定义对话框布局ID */
        public static int custom_dialog = 2131427359;
        /** 通知操作布局ID */
        public static int notification_action = 2131427433;
        /** 通知操作墓碑布局ID */
        public static int notification_action_tombstone = 2131427434;
        /** 通知模板自定义大布局ID */
        public static int notification_template_custom_big = 2131427435;
        /** 通知模板图标组布局ID */
        public static int notification_template_icon_group = 2131427436;
        /** 通知模板部分计时器布局ID */
        public static int notification_template_part_chronometer = 2131427437;
        /** 通知模板部分时间布局ID */
        public static int notification_template_part_time = 2131427438;
    }

    /**
     * 字符串资源 ID 定义。
     */
    public static final class string {
        private string() {}
        /** 状态栏通知信息溢出提示 */
        public static int status_bar_notification_info_overflow = 2131689644;
    }

    /**
     * 样式资源 ID 定义。
     */
    public static final class style {
        private style() {}
        /** Compat 通知文字样式 */
        public static int TextAppearance_Compat_Notification = 2131755459;
        /** Compat 通知信息文字样式 */
        public static int TextAppearance_Compat_Notification_Info = 2131755460;
        /** Compat 通知第二行文字样式 */
        public static int TextAppearance_Compat_Notification_Line2 = 2131755461;
        /** Compat 通知时间文字样式 */
        public static int TextAppearance_Compat_Notification_Time = 2131755462;
        /** Compat 通知标题文字样式 */
        public static int TextAppearance_Compat_Notification_Title = 2131755463;
        /** Compat 通知操作容器样式 */
        public static int Widget_Compat_NotificationActionContainer = 2131755822;
        /** Compat 通知操作文字样式 */
        public static int Widget_Compat_NotificationActionText = 2131755823;
    }

    /**
     * 样式化属性资源 ID 定义。
     */
    public static final class styleable {
        private styleable() {}
        /** ColorStateListItem 属性数组 */
        public static int[] ColorStateListItem = { 16843173, 16843551, 16844359, 2130903086, 2130903650 };
        /** ColorStateListItem_android_color */
        public static int ColorStateListItem_android_color = 0;
        /** ColorStateListItem_android_alpha */
        public static int ColorStateListItem_android_alpha = 1;
        /** ColorStateListItem_android_lStar */
        public static int ColorStateListItem_android_lStar = 2;
        /** ColorStateListItem_alpha */
        public static int ColorStateListItem_alpha = 3;
        /** ColorStateListItem_lStar */
        public static int ColorStateListItem_lStar = 4;
        /** FontFamily 属性数组 */
        public static int[] FontFamily = { 2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554 };
        /** FontFamily_fontProviderAuthority */
        public static int FontFamily_fontProviderAuthority = 0;
        /** FontFamily_fontProviderCerts */
        public static int FontFamily_fontProviderCerts = 1;
        /** FontFamily_fontProviderFetchStrategy */
        public static int FontFamily_fontProviderFetchStrategy = 2;
        /** FontFamily_fontProviderFetchTimeout */
        public static int FontFamily_fontProviderFetchTimeout = 3;
        /** FontFamily_fontProviderPackage */
        public static int FontFamily_fontProviderPackage = 4;
        /** FontFamily_fontProviderQuery */
        public static int FontFamily_fontProviderQuery = 5;
        /** FontFamily_fontProviderSystemFontFamily */
        public static int FontFamily_fontProviderSystemFontFamily = 6;
        /** FontFamilyFont 属性数组 */
        public static int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903546, 2130903555, 2130903556, 2130903557, 2130904245 };
        /** FontFamilyFont_android_font */
        public static int FontFamilyFont_android_font = 0;
        /** FontFamilyFont_android_fontWeight */
        public static int FontFamilyFont_android_fontWeight = 1;
        /** FontFamilyFont_android_fontStyle */
        public static int FontFamilyFont_android_fontStyle = 2;
        /** FontFamilyFont_android_ttcIndex */
        public static int FontFamilyFont_android_ttcIndex = 3;
        /** FontFamilyFont_android_fontVariationSettings */
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        /** FontFamilyFont_font */
        public static int FontFamilyFont_font = 5;
        /** FontFamilyFont_fontStyle */
        public static int FontFamilyFont_fontStyle = 6;
        /** FontFamilyFont_fontVariationSettings */
        public static int FontFamilyFont_fontVariationSettings = 7;
        /** FontFamilyFont_fontWeight */
        public static int FontFamilyFont_fontWeight = 8;
        /** FontFamilyFont_ttcIndex */
        public static int FontFamilyFont_ttcIndex = 9;
        /** Fragment 属性数组 */
        public static int[] Fragment = { 16842755, 16842960, 16842961 };
        /** Fragment_android_name */
        public static int Fragment_android_name = 0;
        /** Fragment_android_id */
        public static int Fragment_android_id = 1;
        /** Fragment_android_tag */
        public static int Fragment_android_tag = 2;
        /** FragmentContainerView 属性数组 */
        public static int[] FragmentContainerView = { 16842755, 16842961 };
        /** FragmentContainerView_android_name */
        public static int FragmentContainerView_android_name = 0;
        /** FragmentContainerView_android_tag */
        public static int FragmentContainerView_android_tag = 1;
        /** GradientColor 属性数组 */
        public static int[] GradientColor = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        /** GradientColor_android_startColor */
        public static int GradientColor_android_startColor = 0;
        /** GradientColor_android_endColor */
        public static int GradientColor_android_endColor = 1;
        /** GradientColor_android_type */
        public static int GradientColor_android_type = 2;
        /** GradientColor_android_centerX */
        public static int GradientColor_android_centerX = 3;
        /** GradientColor_android_centerY */
        public static int GradientColor_android_centerY = 4;
        /** GradientColor_android_gradientRadius */
        public static int GradientColor_android_gradientRadius = 5;
        /** GradientColor_android_tileMode */
        public static int GradientColor_android_tileMode = 6;
        /** GradientColor_android_centerColor */
        public static int GradientColor_android_centerColor = 7;
        /** GradientColor_android_startX */
        public static int GradientColor_android_startX = 8;
        /** GradientColor_android_startY */
        public static int GradientColor_android_startY = 9;
        /** GradientColor_android_endX */
        public static int GradientColor_android_endX = 10;
        /** GradientColor_android_endY */
        public static int GradientColor_android_endY = 11;
        /** GradientColorItem 属性数组 */
        public static int[] GradientColorItem = { 16843173, 16844052 };
        /** GradientColorItem_android_color */
        public static int GradientColorItem_android_color = 0;
        /** GradientColorItem_android_offset */
        public static int GradientColorItem_android_offset = 1;
    }
}
