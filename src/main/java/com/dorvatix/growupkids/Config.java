/*
 * Holds the app's global settings: the server base address, the relative request path for each
 * server action, and the folders on external storage where images are cached, cropped, taken and
 * saved. Everything is static, so each value is fixed when the class first loads. The folder paths
 * are built from the external storage directory as it is at that moment, and SERVER_IMG_URL copies
 * SERVER_URL once at load, so it does not follow later changes to SERVER_URL.
 */
package com.dorvatix.growupkids;

import android.os.Environment;

/**
 * 服务器地址、接口路径与本地目录
 */
public class Config {

	/**
	 * 服务器地址：系统属性 growupkids.server，缺省为本机
	 */
	public static String SERVER_URL = System.getProperty("growupkids.server", "http://127.0.0.1:8360/");
	/** 图片上传服务器 */
	public static String SERVER_IMG_URL = SERVER_URL;

	public static boolean IS_LOG_OUT = true;

	// 本地目录
	public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/growupkids";
	/** 拍照目录，每个任务一个子目录 TAKE_DIR/任务id；不在 BASE_DIR 里，清除缓存不删拍的照片 */
	public static final String TAKE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GrowUpKidsTake";
	/**
	 * TEMP_CROP_DIR lies inside BASE_DIR, unlike TAKE_DIR and DOWAN_DIR, so anything that deletes
	 * BASE_DIR also removes cropped images.
	 */
	public static final String TEMP_CROP_DIR = BASE_DIR + "/crop";
	/** 保存图片的目录 */
	public static final String DOWAN_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GrowUpKidsPhotos";

	// 用户
	public static final String LOGIN_PHONE_URL = "index.php?s=/User/login";
	public static final String VALIDATE_PHONE_URL = "index.php?s=/User/validatePhone";
	public static final String REGIST_URL = "index.php?s=/User/regist";
	public static final String WECHAT_LOGIN = "index.php?s=/User/wechatLogin";
	public static final String GET_VALIDATE_CODE_URL = "index.php?s=/User/getValidateCode";
	public static final String VALIDATE_CODE_URL = "index.php?s=/User/validateCode";
	public static final String RESET_PAW_URL = "index.php?s=/User/resetPassword";
	public static final String UPDATE_INFO = "index.php?s=/User/updateInfo";
	public static final String UPDATE_OPEN_STATUS = "index.php?s=/User/updateOpenStatus";
	public static final String UPDATE_VATOR = "index.php?s=/User/updateAvatar";
	public static final String FEED_BACK = "index.php?s=/Feedback/add";
	public static final String VERSION_URL = "index.php?s=/Version/android";

	// 任务
	public static final String GET_NEW_ONE = "index.php?s=/Task/getNewOne";
	public static final String GET_TASK_TODO_LIST = "index.php?s=/Task/todoList";
	public static final String GET_TASK_DONE_LIST = "index.php?s=/Task/doneList";
	public static final String GET_LIST_BY_ID = "index.php?s=/TaskPic/getListById";
	public static final String DEL_TASK_PIC = "index.php?s=/TaskPic/del";
	public static final String UPDATERELEASE = "index.php?s=/TaskPic/updateRelease";
	public static final String GETTASK_PICLIST_URL = "index.php?s=/TaskPic/getTaskPicList";
	public static final String GET_PIC_LIST = "index.php?s=/TaskPic/getPicList";

	// 主题
	public static final String GET_FRONT_COVER = "index.php?s=/Themes/getFrontCover";
	public static final String GET_MUSIC_LIST = "index.php?s=/Themes/getMusicList";

	// 相册
	public static final String GENERATE = "index.php?s=/Photo/generate";
	public static final String MY_ALBUM = "index.php?s=/Photo/myAlbum";
	public static final String DEL_MY_ALBUM = "index.php?s=/Photo/del";
	public static final String GETINFOBYPHOTOID = "index.php?s=/Photo/getInfoByPhotoId";

	// 广场
	public static final String GET_SQUARE_HOT = "index.php?s=/Square/hot";
	public static final String GET_SQUARE_CURRENT = "index.php?s=/Square/current";
}
