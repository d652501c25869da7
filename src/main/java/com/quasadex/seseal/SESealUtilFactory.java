/*
 * Maps a seal data type to the tool that makes and parses that format, with a new instance on each
 * call.
 */
package com.quasadex.seseal;

import com.quasadex.seseal.gm.seal.GMSealUtil;
import com.quasadex.seseal.tx.seal.TXSealUtil;

/**
 * 印章工具工厂: HSConstant.SEAL_DATA_TYPE_TX (0) gives the TX format, SEAL_DATA_TYPE_GM (1) the
 * GM/T format. Other types have no tool and give null.
 */
public class SESealUtilFactory {
	public static ISESealUtil getInstance(int sealDataType) {
		if (HSConstant.SEAL_DATA_TYPE_TX == sealDataType) {
			return new TXSealUtil();
		}
		if (HSConstant.SEAL_DATA_TYPE_GM == sealDataType) {
			return new GMSealUtil();
		}
		// Every other type ends here, so callers must check for null before use.
		return null;
	}
}
