package com.dravaren.basesdk.service.basecloud;

import com.dravaren.basesdk.service.base.IBaseService;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.BookResourceLibraryUpdateCallback;
import com.dravaren.basesdk.service.basecloud.callback.BookSaveReasonCallback;
import com.dravaren.basesdk.service.basecloud.callback.CommonConfigCallback;
import com.dravaren.basesdk.service.basecloud.callback.DeviceParamsCallback;
import com.dravaren.basesdk.service.basecloud.callback.EdgeConfigCallback;
import com.dravaren.basesdk.service.basecloud.callback.FeedbackCallback;
import com.dravaren.basesdk.service.basecloud.callback.GetBookFingerDataCallback;
import com.dravaren.basesdk.service.basecloud.callback.ListBookRepoPriorityCallback;
import com.dravaren.basesdk.service.basecloud.callback.LoginCallback;
import com.dravaren.basesdk.service.basecloud.callback.QRCodeAuthCallback;
import com.dravaren.basesdk.service.basecloud.callback.RecognizeCallback;
import com.dravaren.basesdk.service.basecloud.callback.UploadReadRecordCallback;
import com.dravaren.basesdk.service.basecloud.callback.VersionCheckCallback;

import java.util.HashMap;

/**
 * Cloud-facing module. Each asynchronous call reports through its own callback with a success
 * method and a fail method. reLoginSync returns its result directly. getBookInfo takes bookId as a
 * String, while getBookFingerData, getListBookRepoPriority and updateBookRepo take an int, so
 * callers must convert between them.
 */
public interface IBaseCloudService extends IBaseService {

    /**
     * Descriptor string under which this service is identified.
     */
    String SERVICE_DESCRIPTOR = "base-cloud";

    /**
     * 获取 token
     *
     * @return token
     */
    String getToken();

    /**
     * 获取 cookies http header
     *
     * @return cookies http header
     */
    String getCookiesHeader();

    /**
     * 同步登录
     *
     * @return 登录成功返回 true， 登录失败返回 false
     */
    boolean reLoginSync();

    /**
     * 登录
     *
     * @param username 用户名
     * @param pass     密码
     * @param captchaId 签名
     * @param captcha 验证码
     * @param callback 回调
     */
    void login(String username, String pass, String captchaId, String captcha, LoginCallback callback);

    /**
     * 图像识别
     *
     * @param image    图像数据
     * @param query    算法平台指定的 query 参数
     * @param lastPreX 上次指尖位置的 x 坐标
     * @param lastPreY 上次指尖位置的 y 坐标
     * @param callback 回调
     */
    void recognizeImage(byte[] image, HashMap<String, String> query, float lastPreX, float lastPreY, RecognizeCallback callback);

    /**
     * 获取公共参数配置
     *
     * @param commonConfigCallback 回调
     */
    void getCommonConfig(CommonConfigCallback commonConfigCallback);

    /**
     * 获取书本信息
     *
     * @param bookId            书本ID
     * @param bookInfoCallback 回调
     */
    void getBookInfo(String bookId, BookInfoCallback bookInfoCallback);

    /**
     * 上传阅读记录
     *
     * @param record                    阅读记录
     * @param uploadReadRecordCallback 回调
     */
    void uploadReadRecord(String record, UploadReadRecordCallback uploadReadRecordCallback);

    /**
     * 获取授权
     *
     * @param appID    应用 APPID
     * @param deviceID 设备 DEVICEID
     * @param code     扫码得到的二维码内容
     * @param callback 回调
     */
    void getLicense(String appID, String deviceID, String code, QRCodeAuthCallback callback);

    /**
     * 获取点读验证参数
     *
     * @param bookId                 书籍id
     * @param securityId             书籍 securityId
     * @param bookFingerDataCallback 回调
     */
    void getBookFingerData(int bookId, String securityId, GetBookFingerDataCallback bookFingerDataCallback);

    /**
     * 提交反馈信息
     *
     * @param deviceType   设备类型
     * @param userDeviceId 设备 ID
     * @param image        反馈图片
     * @param callback     回调
     */
    void userFeedBack(String deviceType, String userDeviceId, byte[] image, FeedbackCallback callback);

    /**
     * 获取设备配置参数
     *
     * @param callback 回调
     */
    void getDeviceParams(DeviceParamsCallback callback);

    /**
     * 获取边缘服务器配置
     *
     * @param openId 用户 openId
     */
    void getEdgeConfig(String openId, EdgeConfigCallback callback);

    /**
     * 保存即读即听缓存
     */
    void bookSaveReason(String openId, String isbn, String reason, BookSaveReasonCallback callback);

    /**
     * 版本更新检查
     *
     * @param version  应用版本号
     * @param callback 回调
     */
    void appVerCheck(String version, VersionCheckCallback callback);

    /**
     * 获取书籍资源库优先级信息
     *
     * @param openId  用户 openId
     * @param bookId  书籍id
     * @param callback 回调
     */
    void getListBookRepoPriority(String openId, int bookId, ListBookRepoPriorityCallback callback);

    /**
     * 更新书籍资源库
     *
     * @param openId  用户 openId
     * @param bookId  书籍id
     * @param repoId  资源库id
     * @param callback  回调
     */
    void updateBookRepo(String openId, int bookId, int repoId, BookResourceLibraryUpdateCallback callback);

}
