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

public interface IBaseCloudService extends IBaseService {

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
     * @param record   图像数据
     * @param query    算法平台指定的 query 参数
     * @param latitude 设备纬度
     * @param altitude 设备海拔
     * @param callback 回调
     */
    void recognizeImage(byte[] record, HashMap<String, String> query, float latitude, float altitude, RecognizeCallback callback);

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
     * @param os                     系统类型
     * @param bookFingerDataCallback 回调
     */
    void getBookFingerData(int bookId, String os, GetBookFingerDataCallback bookFingerDataCallback);

    /**
     * 提交反馈信息
     *
     * @param desc     反馈描述
     * @param contact  联系方式
     * @param log      日志文件
     * @param callback 回调
     */
    void userFeedBack(String desc, String contact, byte[] log, FeedbackCallback callback);

    /**
     * 获取设备配置参数
     *
     * @param callback 回调
     */
    void getDeviceParams(DeviceParamsCallback callback);

    /**
     * 获取边缘服务器配置
     *
     * @param suffix 服务接口后缀
     */
    void getEdgeConfig(String suffix, EdgeConfigCallback callback);

    /**
     * 保存即读即听缓存
     */
    void bookSaveReason(String audios, String createTimestamp, String real_timestamp, BookSaveReasonCallback callback);

    /**
     * 版本更新检查
     *
     * @param appName  应用 APP NAME
     * @param callback 回调
     */
    void appVerCheck(String appName, VersionCheckCallback callback);

    /**
     * 获取书籍资源库优先级信息
     *
     * @param now  请求标识时间戳
     * @param module  点读模块类型
     * @param callback 回调
     */
    void getListBookRepoPriority(String now, int module, ListBookRepoPriorityCallback callback);

    /**
     * 更新书籍资源库
     *
     * @param bookId  书籍id
     * @param module  点读模块类型
     * @param version  书籍版本
     * @param callback  回调
     */
    void updateBookRepo(String bookId, int module, int version, BookResourceLibraryUpdateCallback callback);

}
