/*
 * Turns a handwritten bitmap into a PDFSign or into a TX seal bound to a certificate, and converts
 * certificate files for that. getSealB64 goes through getCertB64, which calls createCert to copy
 * the key entries of a BKS keystore into a temporary PKCS12 file and then reads the first signing
 * certificate from it with getCertificate; getSealB64 deletes that file and builds an HSSeal valid
 * for the current day. flushCert imports a PKCS12 file into a per-CN file device, and the
 * remaining static helpers read a whole file into memory.
 */
package com.quasadex.pdf.seal.written.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.hebca.crypto.FileType;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.config.CryptoConfigFactory;
import com.hebca.crypto.enroll.alipay.Base64;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.SESealUtilFactory;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.quasadex.seseal.tx.seal.written.HSCert;
import com.quasadex.seseal.tx.seal.written.HSSeal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

/**
 * Builds handwritten signature objects and converts certificate files for them.
 */
public class SealMaker {
	/**
	 * The temporary pfx path is set by createCert and deleted by getSealB64 once the certificate
	 * has been read.
	 */
	static String pfxCertPath = null;
	/**
	 * Marks the result as a handwritten signature, type 1, with handwriting and bound to the given
	 * certificate, and stores the bitmap as Base64 PNG with its size in millimetres.
	 */
	public static PDFSign getSign(PDFCert pdfcert, Bitmap bitmap, float scale, Context context) {
		// 手写签名对象
		PDFSign pdfSign = new PDFSign();
		pdfSign.setVersion(1);
		pdfSign.setAuthType(1);
		pdfSign.setHaveAutograph();
		pdfSign.setCert(pdfcert);
		pdfSign.setCertName(pdfcert.getCertCommonName());

		// Sizes are truncated. Example: a 348 px wide bitmap gives 348 * 25.4 / 86.974 ≈ 101.6, so
		// 101 at scale 1 and 50 at scale 2.
		int		mmWidth		= (int)(bitmap.getWidth() * 25.4f / 86.974f / scale);
		int		mmHeight		= (int)(bitmap.getHeight() * 25.4f / 86.974f / scale);

		pdfSign.setHeight(mmHeight);
		pdfSign.setWidth(mmWidth);
		pdfSign.setPictureType("png");

		// 将手写图片写入缓存输入流
		ByteArrayOutputStream autographOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, autographOutputStream);

		pdfSign.setPicture(Base64.encode(autographOutputStream.toByteArray()));
		return pdfSign;
	}

	/**
	 * Returns "" if the certificate cannot be loaded and null if makeSeal throws, so callers must
	 * handle both.
	 */
	public static String getSealB64(String pfxpath, Bitmap bitmap, float scale, Context context) {
		HSCert cert = null;

		try {
			// getCertB64 writes the temporary pfx and sets pfxCertPath, so the deletion below
			// removes the file written by this call.
			cert = new HSCert(getCertB64(context, pfxpath));
		} catch (Exception e) {
			// Any failure to build or parse the certificate ends here with an empty string, before
			// the bitmap is touched.
			return "";
		}

		// 删除p12证书缓存文件
		if (pfxCertPath != null) {
			File pfxCert = new File(pfxCertPath);
			pfxCert.delete();
			pfxCertPath = null;
		}
		// 将手写图片写入缓存输入流
		ByteArrayOutputStream autographOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, autographOutputStream);
		// The same PNG bytes as in getSign, Base64-encoded for makeSeal.
		String autographBase64 = Base64.encode(autographOutputStream.toByteArray());

		// 获取图片的大小

		int		mmWidth		= (int)(bitmap.getWidth() * 25.4f / 86.974f / scale);
		// Example: a 174 px high bitmap at scale 1 gives 174 * 25.4 / 86.974 ≈ 50.8, so 50.
		int		mmHeight		= (int)(bitmap.getHeight() * 25.4f / 86.974f / scale);

		HSSeal seal = new HSSeal();

		seal.setUsedAuthId(0);
		seal.setUnitId(0);

		seal.setSealType(0);

		// A single timestamp feeds the serial, issue date and creation date so they agree.
		final Date curr = new Date();
		// The serial is the creation time in milliseconds, so two seals made in the same
		// millisecond share it.
		seal.setSealSn(curr.getTime() + "");
		seal.setSealCn(seal.getSealName() + System.currentTimeMillis());
		seal.setSealStorageType(0);
		seal.setSealStatus(1);
		seal.setSealIssueDate(curr);
		seal.setSealCreatetime(curr);
		// Validity runs from 00:00:00 to 23:59:59 of the current local day.
		final Calendar calendar = Calendar.getInstance();
		// Only hour, minute and second are set; milliseconds stay as in curr. Example: made at
		// 14:30:12 gives a start of 00:00:00 that day.
		calendar.setTime(curr);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		seal.setSealStartDate(calendar.getTime());

		calendar.setTime(curr);
		//凌晨0点以后生成，当天23:59:59前有效
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);


		// Example: made at 14:30:12 expires at 23:59:59 the same day, so SealSignature.check
		// rejects signatures timed after that.
		seal.setSealExpiryDate(calendar.getTime());

		seal.setSealCreator(0);
		seal.setSealDataType(0);

		seal.setSealName("手写签批");
		seal.setSealOwner("签批用户");
		// Example: scale 1.5 gives 144 dpi.
		seal.setSealImgDpi((int) (96f * scale));
		String sealB64 = null;
		try {
			TXSealUtil util = (TXSealUtil) SESealUtilFactory.getInstance(HSConstant.SEAL_DATA_TYPE_TX);
			// The handwritten PNG, its millimetre size and the certificate go into a TX-format
			// seal under the fixed issuer name; on failure the stack trace is printed and null is
			// returned.
			sealB64 = util.makeSeal("CN=HeBeiRSACA,C=CN", seal, cert, autographBase64, mmWidth, mmHeight, "png");
			autographOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sealB64;
	}
	/**
	 * 生成证书到文件存储系统
	 * @return 生成的pfx证书文件路径
	 * @throws Exception
	 */
	public static String createCert(Context context, String certpath) throws Exception {
		// 初始化crypto
		ProviderManager pm = ProviderManager.Factory.getInstance(context);

		// Providers are added and initialized only the first time. Later calls reuse them.
		if (!pm.isInited()) {
			// Providers come from the app's crypto.xml asset.
			pm.addProviders(CryptoConfigFactory.getInstance(context).create(context, context.getAssets().open("crypto.xml")).createProviders());

			pm.initialize();
			pm.setContext(context);
		}

		// The whole source file is read into memory; it must be a BKS keystore that opens with the
		// same password as the output.
		byte	data[] = readFileToByteArray(new File(certpath));

		final FileManager fm = FileManager.getInstance(context);
		String password		= "123456";
		// Every call writes the same temp.pfx and overwrites the previous one.
		String pfxcert_path = fm.rootPath + "pfxcert/temp.pfx";

		KeyStore srcKeyStore = KeyStore.getInstance("BKS", "BC2");
		InputStream srcInStream = new ByteArrayInputStream(data);
		srcKeyStore.load(srcInStream, password.toCharArray());

		KeyStore pfxKeyStore = KeyStore.getInstance("PKCS12", "BC2");
		// Loading null creates an empty PKCS12 store to receive the entries.
		pfxKeyStore.load(null, password.toCharArray());

		// Only key entries are copied, each with its chain, and they stay under the same password
		// as the source.
		Enumeration<String> enumeration = srcKeyStore.aliases();
		while (enumeration.hasMoreElements()) {
			String alias = enumeration.nextElement();
			if (srcKeyStore.isKeyEntry(alias)) {
				Key key = srcKeyStore.getKey(alias, password.toCharArray());
				Certificate[] chain = srcKeyStore.getCertificateChain(alias);
				pfxKeyStore.setKeyEntry(alias, key, password.toCharArray(), chain);
			}
		}
		File pfxCert = new File(pfxcert_path);
		OutputStream out = new FileOutputStream(pfxCert);
		// The store overwrites temp.pfx in the pfxcert folder that FileManager created.
		pfxKeyStore.store(out, password.toCharArray());

		srcInStream.close();
		out.close();

		// Recorded so getSealB64 can delete the file once the certificate has been read.
		pfxCertPath = pfxcert_path;
		return pfxcert_path;
	}

	public static void flushCert(Context context, HSCert cert, String certpath) throws Exception {
		// 初始化crypto
		ProviderManager pm = ProviderManager.Factory.getInstance(context);

		if (!pm.isInited()) {
			pm.addProviders(CryptoConfigFactory.getInstance(context).create(context, context.getAssets().open("crypto.xml")).createProviders());

			pm.initialize();
			pm.setContext(context);
		}
		String cn = cert.getSubject(7); // 提取通用名字段(CN)

		// If a keystore already exists for this CN, nothing is re-imported.
		File bksKeyStore = new File(FileManager.rootPath + cn + ".keystore");
		// The path uses rootPath, which is set only after FileManager.getInstance has run, for
		// example through an earlier createCert.
		if (bksKeyStore.exists()) {
			return;
		}

		// 获取pfx证书文件流
		byte	data[] = readFileToByteArray(new File(certpath));
		// 输入密码
		String password = "123456";

		// 生成过程
		pm.createFileDeviceWithPKCS12(cn, FileType.BKS, data, password, ProviderManager.FileDevicePosition.SDCard);
		// The provider manager is finalized only after an import; the early return above leaves it
		// initialized.
		ProviderManager.Factory.getInstance(context).finalize();
	}


	/**
	 * 读取证书文件BASE64编码
	 * @param certpath 证书文件绝对路径
	 * @return 证书文件编码后的字符串
	 * @throws Exception
	 */
	public static String getCertB64(Context context, String certpath) throws Exception {
		// 生成pfx证书文件
		String pfxcertPath = createCert(context, certpath);
		// 读取证书文件流
		FileInputStream fis = new FileInputStream(pfxcertPath);
		// 解析证书
		Certificate cert = getCertificate(fis, "123456");
		// getKeyStore has already closed this stream on success, so this is a second close.
		fis.close();
		return Base64.encode(cert.getEncoded()); // 返回Base64编码后的证书字符串
	}


	/**
	 * Returns the first certificate whose keyUsage bit 0 (digitalSignature) is set, and throws if
	 * none has it.
	 */
	public static Certificate getCertificate(InputStream in, String pwd) throws Exception {
		Certificate resultCert = null;

		KeyStore keyStore = getKeyStore(in, pwd);
		Enumeration enumeration = keyStore.aliases();
		X509Certificate cert = null;
		while (enumeration.hasMoreElements()) {
			// Every alias is examined, including ones that hold only a certificate.
			cert = (X509Certificate) keyStore.getCertificate((String) enumeration.nextElement());
			if (cert.getKeyUsage()[0]) {
				break;
			} else {
				// Reset so that ending the loop without a match leaves null and triggers the
				// exception below.
				cert = null;
			}
		}
		if (cert != null) {
			resultCert = cert;
		} else {
			throw new Exception("证书文件中中未获取签名证书，请检查");
		}

		return resultCert;
	}

	/**
	 * The stream is closed only on success. Any failure becomes one generic exception, with the
	 * cause only printed.
	 */
	public static KeyStore getKeyStore(InputStream in, String pwd) throws Exception {
		KeyStore resultKeyStore = null;

		try {
			// Uses the default PKCS12 provider, not BC2 as in createCert.
			resultKeyStore = KeyStore.getInstance("PKCS12");
			resultKeyStore.load(in, pwd.toCharArray());
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("证书格式或密码错误");
		}

		return resultKeyStore;
	}
	public static FileInputStream openInputStream(File file) throws IOException {
		// The checks run in order existence, directory, readability, so a missing file always gets
		// FileNotFoundException.
		if (!file.exists()) {
			throw new FileNotFoundException("File '" + file + "' does not exist");
		} else if (file.isDirectory()) {
			throw new IOException("File '" + file + "' exists but is a directory");
		} else if (!file.canRead()) {
			throw new IOException("File '" + file + "' cannot be read");
		} else {
			return new FileInputStream(file);
		}
	}
	/**
	 * Byte arrays are int-indexed, so larger sizes are rejected before the cast.
	 */
	public static byte[] toByteArray(InputStream input, long size) throws IOException {
		if (size > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("Size cannot be greater than Integer max value: " + size);
		} else {
			return toByteArray(input, (int)size);
		}
	}

	/**
	 * The stream is closed in finally even when reading throws.
	 */
	public static byte[] readFileToByteArray(File file) throws IOException {
		InputStream input = null;

		byte[] data;
		try {
			input = openInputStream(file);
			// The size is taken from file.length() before reading; if the file shrinks meanwhile
			// the read throws, and if it grows only that many bytes are read.
			data = toByteArray(input, file.length());
		} finally {
			if (input != null) {
				input.close();
			}
		}

		return data;
	}
	/**
	 * read may return fewer bytes than asked, so it loops. A stream that ends early throws rather
	 * than returning a partial array, and size 0 returns an empty array without reading.
	 */
	public static byte[] toByteArray(InputStream input, int size) throws IOException {
		if (size < 0) {
			throw new IllegalArgumentException("Size must be equal or greater than zero: " + size);
		} else if (size == 0) {
			return new byte[0];
		} else {
			byte[] data = new byte[size];
			int offset = 0;
			while (offset < size) {
				int read = input.read(data, offset, size - offset);
				if (read == -1)
					break;
				offset += read;
			}

			if (offset != size) {
				// Example: size 10 with a stream holding 6 bytes reads 6, then gets -1, and throws
				// with current 6, expected 10.
				throw new IOException("Unexpected readed size. current: " + offset + ", excepted: " + size);
			} else {
				return data;
			}
		}
	}
}
