package com.lorvetix.myapplication;

/**
 * 应用资源类，包含颜色、可绘制对象、ID、布局、字符串、样式和 XML 资源定义。
 * 该类由 Android 资源编译工具自动生成。
 */
public final class R {
    private R() {}

    /**
     * 颜色资源 ID 定义。
     */
    public static final class color {
        private color() {}
        /** 农业深绿色 */
        public static int agriculture_dark_green = 2131034139;
        /** 农业绿色 */
        public static int agriculture_green = 2131034140;
        /** 农业浅绿色 */
        public static int agriculture_light_green = 2131034141;
        /** 黑色 */
        public static int black = 2131034148;
        /** 灰色 */
        public static int gray = 2131034209;
        /** 叶子绿色 */
        public static int leaf_green = 2131034212;
        /** 紫色 200 */
        public static int purple_200 = 2131034847;
        /** 紫色 500 */
        public static int purple_500 = 2131034848;
        /** 紫色 700 */
        public static int purple_700 = 2131034849;
        /** 天空蓝色 */
        public static int sky_blue = 2131034856;
        /** 土壤棕色 */
        public static int soil_brown = 2131034857;
        /** 阳光黄色 */
        public static int sun_yellow = 2131034858;
        /** 青色 200 */
        public static int teal_200 = 2131034865;
        /** 青色 700 */
        public static int teal_700 = 2131034866;
        /** 白色 */
        public static int white = 2131034869;
    }

    /**
     * Drawable 资源 ID 定义。
     */
    public static final class drawable {
        private drawable() {}
        /** 农业背景 */
        public static int agriculture_background = 2131165304;
        /** 农业按钮 */
        public static int agriculture_button = 2131165305;
        /** 圆形按钮背景 */
        public static int circular_button_background = 2131165316;
        /** 分隔线 */
        public static int fenge = 2131165322;
        /** 历史记录背景 */
        public static int history_background = 2131165323;
        /** 农业图标 */
        public static int ic_agriculture = 2131165324;
        /** 返回箭头图标 */
        public static int ic_arrow_back = 2131165325;
        /** 下拉箭头图标 */
        public static int ic_arrow_drop_down = 2131165327;
        /** 音频关闭图标 */
        public static int ic_audio_off = 2131165328;
        /** 音频开启图标 */
        public static int ic_audio_on = 2131165329;
        /** 日历图标 */
        public static int ic_calendar = 2131165330;
        /** 勾选图标 */
        public static int ic_check = 2131165337;
        /** 删除图标 */
        public static int ic_delete = 2131165340;
        /** 批量删除图标 */
        public static int ic_delete_multiple = 2131165341;
        /** 错误图标 */
        public static int ic_error = 2131165342;
        /** 历史记录为空图标 */
        public static int ic_history_empty = 2131165343;
        /** 图像占位符图标 */
        public static int ic_image_placeholder = 2131165344;
        /** 信息图标 */
        public static int ic_info = 2131165345;
        /** 启动器背景 */
        public static int ic_launcher_background = 2131165347;
        /** 启动器前景 */
        public static int ic_launcher_foreground = 2131165348;
        /** 升序排序图标 */
        public static int ic_sort_asc = 2131165357;
        /** 双向排序图标 */
        public static int ic_sort_both = 2131165358;
        /** 降序排序图标 */
        public static int ic_sort_desc = 2131165359;
        /** 成功图标 */
        public static int ic_success = 2131165360;
        /** 上传图标 */
        public static int ic_upload = 2131165361;
        /** 加载动画 */
        public static int loading_animation = 2131165362;
        /** 加载圆圈 */
        public static int loading_circle = 2131165363;
        /** 消息背景 */
        public static int message_background = 2131165386;
        /** 植物装饰 */
        public static int plant_decoration = 2131165438;
        /** 弹出窗口背景 */
        public static int popup_background = 2131165439;
        /** 屏幕截图 */
        public static int screenshot = 2131165440;
        /** 屏幕截图背景 */
        public static int screenshot_background = 2131165441;
        /** 裁剪后的屏幕截图背景 */
        public static int screenshot_background_crop = 2131165442;
        /** 填充模式的屏幕截图背景 */
        public static int screenshot_background_fill = 2131165443;
        /** 最终屏幕截图背景 */
        public static int screenshot_background_final = 2131165444;
        /** 适应模式的屏幕截图背景 */
        public static int screenshot_background_fit = 2131165445;
        /** 智能屏幕截图背景 */
        public static int screenshot_background_smart = 2131165446;
        /** 标题背景 */
        public static int title_background = 2131165448;
    }

    /**
     * ID 资源 ID 定义。
     */
    public static final class id {
        private id() {}
        /** 背景图像视图 ID */
        public static int backgroundImageView = 2131230807;
        /** 音频切换按钮 ID */
        public static int btnAudioToggle = 2131230819;
        /** 返回按钮 ID */
        public static int btnBack = 2131230820;
        /** 批量删除按钮 ID */
        public static int btnBatchDelete = 2131230821;
        /** 确认删除按钮 ID */
        public static int btnConfirmDelete = 2131230822;
        /** 作物选择按钮 ID */
        public static int btnCropSelector = 2131230823;
        /** 历史记录按钮 ID */
        public static int btnHistory = 2131230824;
        /** 按价格排序按钮 ID */
        public static int btnSortPrice = 2131230825;
        /** 拍照按钮 ID */
        public static int btnTakePhoto = 2131230826;
        /** 删除按钮 ID */
        public static int buttonDelete = 2131230827;
        /** 选择复选框 ID */
        public static int checkBoxSelect = 2131230841;
        /** 全选复选框 ID */
        public static int checkBoxSelectAll = 2131230842;
        /** 图像消息类型 ID */
        public static int imageMessageType = 2131230952;
        /** 图像产品 ID */
        public static int imageProduct = 2131230953;
        /** 批量操作布局 ID */
        public static int layoutBatchActions = 2131230967;
        /** 空状态布局 ID */
        public static int layoutEmptyState = 2131230968;
        /** 作物选项列表 ID */
        public static int listCropOptions = 2131230975;
        /** 加载进度条 ID */
        public static int loadingProgress = 2131230978;
        /** 主容器 ID */
        public static int mainContainer = 2131230980;
        /** 价格图表 ID */
        public static int priceChart = 2131231094;
        /** 价格数据表 ID */
        public static int priceDataTable = 2131231095;
        /** 历史记录回收视图 ID */
        public static int recyclerViewHistory = 2131231101;
        /** 公司名称文本 ID */
        public static int textCompanyName = 2131231187;
        /** 作物基本信息文本 ID */
        public static int textCropBasicInfo = 2131231188;
        /** 作物描述文本 ID */
        public static int textCropDescription = 2131231189;
        /** 作物 ID 文本 ID */
        public static int textCropId = 2131231190;
        /** 作物名称文本 ID */
        public static int textCropName = 2131231191;
        /** 作物新闻文本 ID */
        public static int textCropNews = 2131231192;
        /** 日期标题文本 ID */
        public static int textDateHeader = 2131231193;
        /** 消息内容文本 ID */
        public static int textMessageContent = 2131231195;
        /** 消息时间文本 ID */
        public static int textMessageTime = 2131231196;
        /** 价格文本 ID */
        public static int textPrice = 2131231197;
        /** 价格预览文本 ID */
        public static int textPricePreview = 2131231198;
        /** 产品名称文本 ID */
        public static int textProductName = 2131231199;
        /** 识别时间文本 ID */
        public static int textRecognitionTime = 2131231200;
        /** 已选计数文本 ID */
        public static int textSelectedCount = 2131231201;
    }

    /**
     * 布局资源 ID 定义。
     */
    public static final class layout {
        private layout() {}
        /** 详情活动布局 ID */
        public static int activity_detail = 2131427356;
        /** 历史记录活动布局 ID */
        public static int activity_history = 2131427357;
        /** 主活动布局 ID */
        public static int activity_main = 2131427358;
        /** 作物选项项目布局 ID */
        public static int item_crop_option = 2131427377;
        /** 日期标题项目布局 ID */
        public static int item_date_header = 2131427378;
        /** 历史记录项目布局 ID */
        public static int item_history_record = 2131427379;
        /** 消息项目布局 ID */
        public static int item_message = 2131427380;
        /** 价格行项目布局 ID */
        public static int item_price_row = 2131427381;
        /** 作物选择器弹出布局 ID */
        public static int popup_crop_selector = 2131427439;
    }

    /**
     * Mipmap 资源 ID 定义。
     */
    public static final class mipmap {
        private mipmap() {}
        /** 启动器 Mipmap ID */
        public static int ic_launcher = 2131558400;
        /** 启动器前景 Mipmap ID */
        public static int ic_launcher_foreground = 2131558401;
        /** 启动器圆形 Mipmap ID */
        public static int ic_launcher_round = 2131558402;
    }

    /**
     * 字符串资源 ID 定义。
     */
    public static final class string {
        private string() {}
        /** 应用名称字符串 ID */
        public static int app_name = 2131689500;
        /** 设备管理器描述字符串 ID */
        public static int device_admin_description = 2131689519;
        /** 设备管理器标签字符串 ID */
        public static int device_admin_label = 2131689520;
        /** 需要设备管理器字符串 ID */
        public static int device_admin_required = 2131689521;
        /** 启用设备管理器字符串 ID */
        public static int enable_device_admin = 2131689522;
        /** 亭模式已禁用字符串 ID */
        public static int kiosk_mode_disabled = 2131689531;
        /** 亭模式已启用字符串 ID */
        public static int kiosk_mode_enabled = 2131689532;
    }

    /**
     * 样式资源 ID 定义。
     */
    public static final class style {
        private style() {}
        /** 主题应用程序样式 */
        public static int Theme_MyApplication = 2131755633;
        /** 全屏主题样式 */
        public static int Theme_MyApplication_Fullscreen = 2131755634;
    }

    /**
     * XML 资源 ID 定义。
     */
    public static final class xml {
        private xml() {}
        /** 备份规则 XML ID */
        public static int backup_rules = 2131886080;
        /** 数据提取规则 XML ID */
        public static int data_extraction_rules = 2131886081;
        /** 设备管理 XML ID */
        public static int device_admin = 2131886082;
        /** 文件路径 XML ID */
        public static int file_paths = 2131886083;
        /** 网络安全配置 XML ID */
        public static int network_security_config = 2131886084;
    }
}
