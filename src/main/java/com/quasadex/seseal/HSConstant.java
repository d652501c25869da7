/*
 * Holds the shared constants of the seal code. These are negative status codes, each paired with a
 * message string; small integer sets for seal data type, version, host-info kind, content
 * encoding, user type and seal status; and bit flags that mark which verification checks a result
 * covers. Nothing is computed here, and every value is a compile-time constant that callers
 * compare or combine.
 */
package com.quasadex.seseal;

/**
 * 该类用于存放公共变量，常量等信息
 *
 */
public class HSConstant {
	// 验证状态：成功
	public static final int VERIFY_SUCCESS = 0;

	// 验证电子印章
	public static final int HSR_VERIFY_SIGNATURE = -2146500580;
	public static final String HSR_VERIFY_SIGNATURE_MSG = "电子签名验证失败";
	/**
	 * Shares its message text with HSR_SEAL_SIGNATURE_DIGEST_MSG, so only the code, not the
	 * message, tells these two digest failures apart.
	 */
	public static final int HSR_VERIFY_SIGNATURE_DIGEST = -2146500515;
	public static final String HSR_VERIFY_SIGNATURE_DIGEST_MSG = "签名摘要错误";


	// 验证印章版本类型
	public static final int HSR_SEAL_VERSION_TYPE_ERROR = -2146500512;
	public static final String HSR_SEAL_VERSION_TYPE_ERROR_MSG = "签章版本与应用程序版本不一致";

	// 验证电子印章
	public static final int HSR_INVALID_SEAL_BINDING = -2146500526;
	public static final String HSR_INVALID_SEAL_BINDING_MSG = "无效的签章证书绑定";

	// 验证电子印章状态
	public static final int HSR_SEAL_STATUS = -2146500518;
	public static final String HSR_SEAL_STATUS_MSG = "签章状态错误";

	// 验证电子印章日期
	public static final int HSR_SEAL_INVALID_DATE = -2146500516;
	public static final String HSR_SEAL_INVALID_DATE_MSG = "签章已过期或未生效";

	// 验证印章结果信息
	public static final int HSR_SEAL_RESULT_FORMAT = -2146500520;
	public static final String HSR_SEAL_RESULT_FORMAT_MSG = "签章结果格式错误";

	// 验证印章是否被篡改
	public static final int HSR_SEAL_FALSIFIED_CODE = -2146500517;
	public static final String HSR_SEAL_FALSIFIED_MSG = "签章已被篡改";

	// 验证印章签名摘要是否被篡改
	public static final int HSR_SEAL_SIGNATURE_DIGEST = -2146500514;
	public static final String HSR_SEAL_SIGNATURE_DIGEST_MSG = "签名摘要错误";

	// 验证时间戳，摘要数据是否篡改
	public static final int HSR_TS_DIGEST = -2146500558;
	public static final String HSR_TS_DIGEST_MSG = "摘要数据与时间戳不匹配";

	// 验证时间戳，状态信息
	public static final int HSR_TS_STATUS = -2146500559;
	public static final String HSR_TS_STATUS_MSG = "时间戳状态无效";

	// 验证时间戳，签名信息
	public static final int HSR_TS_VERIFY_SIGNATURE = -2146500553;
	public static final String HSR_TS_VERIFY_SIGNATURE_MSG = "时间戳签名验证失败";

	// 验证时间戳，没有签名
	public static final int HSR_TS_NO_SIGNED = -2146500567;
	public static final String HSR_TS_NO_SIGNED_MSG = "时间戳没有签名";

	// 验证证书是否符合证书链
	public static final int HSR_CERT_VERIFY_CHAIN = -2146697212;
	public static final String HSR_CERT_VERIFY_CHAIN_MSG = "不是合法的证书";

	// 验证证书日期
	public static final int HSR_CERT_VERIFY_DATE_INVALID = -2146697214;
	public static final String HSR_CERT_VERIFY_DATE_INVALID_MSG = "证书已过期或未生效";

	// 验证证书
	public static final int HSR_CERT_VERIFY_ERROR = -2146697208;
	public static final String HSR_CERT_VERIFY_ERROR_MSG = "证书验证失败";

	// 验证证书状态
	public static final int HSR_CERT_VERIFY_STATUS = -2146697209;
	public static final String HSR_CERT_VERIFY_STATUS_MSG = "证书状态无效";

	// 连接验证服务器失败
	public static final int HSR_CERT_VERIFY_SERVER_CONNECT = -2146631681;
	public static final String HSR_CERT_VERIFY_SERVER_CONNECT_MSG = "连接验证服务器失败";

	// 签章数据类型
	public static final int SEAL_DATA_TYPE_TX = 0;
	public static final int SEAL_DATA_TYPE_GM = 1; // GM/T
	public static final int SEAL_DATA_TYPE_PKCS7 = 2; // PKCS7

	// 签章版本
	public static final int SEAL_VERSION_OFFLINE = 1; // 离线版本印章
	public static final int SEAL_VERSION_ONLINE = 2; // 在线版本印章

	// 签名时采用的主机信息
	public static final int CERT_UNIQUE_TYPE_1 = 1; // 计算机名
	public static final int CERT_UNIQUE_TYPE_2 = 2; // IP地址
	public static final int CERT_UNIQUE_TYPE_3 = 3; // MAC地址
	public static final int CERT_UNIQUE_TYPE_4 = 4; // 签章证书序列号

	// 签章内容编码类型
	public static final int CONTENT_ENCODE_NONBASE64 = 1; // 非Base64编码
	public static final int CONTENT_ENCODE_BASE64 = 2; // Base64编码

	// 电子签章使用者类型
	public static final int SEAL_USER_TYPE_1 = 0; // 企业
	public static final int SEAL_USER_TYPE_2 = 1; // 个人

	// 电子印章状态
	public static final int SEAL_STATUS_INUSE = 1; // 使用中
	public static final int SEAL_STATUS_DISABLED = 2; // 停用
	public static final int SEAL_STATUS_REPEALED = 3; // 吊销
	public static final int SEAL_STATUS_NONE = 4; // 未生效

	// 验证结果赋值位
	public final static int VT_SEAL_SIGNATURE = 0x1; // 签章电子签名
	public final static int VT_SEAL_ISSUER_CERT = 0x2; // 签章证书颁发者证书
	/**
	 * The date bit is 0x8 and the status bit below it is 0x4, so the listing order does not follow
	 * the bit order.
	 */
	public final static int VT_SEAL_DATE = 0x8; // 签章证书日期
	public final static int VT_SEAL_STATUS = 0x4; //签章证书状态
	public final static int VT_SEAL_RESULT_SIGNATURE = 0x100; // 数字签名
	public final static int VT_SEAL_CERT_BINDING = 0x200; // 数字证书绑定
	public final static int VT_TIMESTAMP_STATUS = 0x10; // 时间戳状态
	public final static int VT_TIMESTAMP_SIGNATURE = 0x20; // 时间戳签名
	public final static int VT_TIMESTAMP_CERT = 0x40; // 时间戳证书
	public final static int VT_TIMESTAMP_DIGEST = 0x80; // 时间戳摘要
	/**
	 * Bits 0x400, 0x800, 0x4000 and 0x8000 are not assigned in this class, so a new flag can take
	 * one of them without colliding.
	 */
	public final static int VT_SEAL_RESULT_SIGNATURE_DIGEST = 0x2000;// 数字签名摘要值
	
	public final static int VT_USER_CERT = 0x1000; // 用户证书
	public final static int VT_SEAL_SIGNATURE_DIGEST = 0x10000; // 签动时签章数字签名摘要值
	public final static int VT_SEAL_VERSION_TYPE = 0x20000; // 验证签章版本类型

	// AES密钥
	public final static String AES_KEY = "REPLACE_WITH_KEY";
	
	//配置文件路径.
	public final static String CONFIG_FILENAME_PATH = "/seseal.properties";

}
